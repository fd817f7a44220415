/*
 * Checks the screen that lists files already downloaded to the phone. Two files made through
 * MediaTestFiles in the bpro5 folder appear in one list ordered by modification time, newest
 * first. Tapping the clip opens the video player with its absolute path, and tapping the photo
 * opens the gallery.
 */
package com.tortetec.example;

import static com.zenvitor.MediaTestFiles.bpro5;
import static com.zenvitor.MediaTestFiles.clip;
import static com.zenvitor.MediaTestFiles.photo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvitor.touchgallery.GalleryUrlActivity;
import com.zenvitor.videoplay.PLVideoViewSimpleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The downloaded files are listed, newest first, and open in the viewers. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileActivityTest {

    @Test
    public void listsDownloadedFilesAndOpensThem() throws Exception {
        File video = clip(bpro5(), "MOV_0005.MP4", 1);
        File image = photo(bpro5(), "IMG_0006.JPG");
        // The photo gets the later time, 1100000000000 against 1000000000000 ms, so it must be
        // item 0 and the clip item 1.
        video.setLastModified(1000000000000L);
        image.setLastModified(1100000000000L);

        LocalFileActivity activity = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("IMG_0006.JPG", list.getAdapter().getItem(0));

        list.performItemClick(null, 1, 1);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PLVideoViewSimpleActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), play.getStringExtra("videoUrl"));

        list.performItemClick(null, 0, 0);
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryUrlActivity.class.getName(), show.getComponent().getClassName());
        // Position 0 matches the tapped photo, which is first in the list and also the only photo.
        assertEquals(0, show.getIntExtra("position", -1));
    }
}
