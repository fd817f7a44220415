/*
 * Builds three local photos as FileEntity items, passes them with the extras the list screen sets,
 * and opens GalleryUrlActivity at the third one. It waits for the pager to reach that item, then
 * checks the counter text, that a loaded image replaces the placeholder, and that the delete
 * button is hidden.
 */
package com.zenvitor.touchgallery;

import static com.zenvitor.MediaTestFiles.photo;
import static com.zenvitor.MediaTestFiles.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.welrira.entity.FileEntity;
import com.zenvitor.view.MyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** A Novatek photo opens the photo pager at its position (graphics as the app's start draws them). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryUrlActivityTest {

    @Test
    public void opensThePhotoPagerAtTheTappedPhoto() throws Exception {
        File dir = Files.createTempDirectory("photos").toFile();
        ArrayList<FileEntity> photos = new ArrayList<>();
        // Three entries, IMG_0000.JPG to IMG_0002.JPG; both path and url hold the local path.
        for (int i = 0; i < 3; i++) {
            File f = photo(dir, "IMG_000" + i + ".JPG");
            FileEntity e = new FileEntity();
            e.setName(f.getName());
            e.setPath(f.getPath());
            e.setUrl(f.getPath());
            photos.add(e);
        }
        // the extras FileListActivity puts
        Bundle bundle = new Bundle();
        bundle.putSerializable("listData", photos);
        bundle.putString("name", "IMG_0002.JPG");
        bundle.putString("url", photos.get(2).getUrl());
        // Zero-based, so 2 is the last of the three photos.
        bundle.putInt("position", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryUrlActivity.class).putExtras(bundle);
        GalleryUrlActivity activity = Robolectric.buildActivity(GalleryUrlActivity.class, intent).setup().get();

        final MyViewPager pager = activity.findViewById(R.id.advert_view_pager);
        // The adapter may be set after setup returns, so both the adapter and the current item are
        // polled.
        waitFor(() -> pager.getAdapter() != null && pager.getCurrentItem() == 2);
        assertEquals(3, pager.getAdapter().getCount());
        // The label is position + 1 over the count: item 2 of 3 shows "3/3".
        assertEquals("3/3", ((TextView) activity.findViewById(R.id.advert_view_text)).getText().toString());
        // the photo replaces the placeholder (Glide fades it in)
        waitFor(() -> ((ImageView) pager.findViewById(R.id.image)).getDrawable() instanceof TransitionDrawable);
        // its delete would speak Ambarella to a Novatek camera or to the phone
        assertEquals(View.GONE, activity.findViewById(R.id.delete).getVisibility());
    }
}
