/*
 * Drives the camera file screen against the camera from the shared test setup. The screen lists
 * photos and clips in a grid, fetches thumbnails, opens a viewer on tap, downloads or deletes a
 * long-press selection, and reloads on resume. Camera commands and thumbnail fetches run on worker
 * threads, so each check waits through waitFor, which idles the main looper between tries.
 */
package com.tortetec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dawnwin.brica.R;
import com.welrira.CameraApplication;
import com.welrira.entity.SendCmdParseEntity;
import com.zenvitor.filedownload.FileDownLoadActivity;
import com.zenvitor.util.ThreadPoolProxyFactory;
import com.zenvitor.touchgallery.GalleryUrlActivity;
import com.zenvitor.videoplay.PLVideoViewSimpleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest extends NovatekTestSupport {

    @Test
    public void listsShowsDownloadsAndDeletesCameraFiles() throws Exception {
        // Commands go through the app's own sender; these three leave one photo and one clip on
        // the card, and each of the grid's two tabs then shows one of them.
        String base = "http://192.168.1.254/?custom=1&cmd=";
        SendCmdParseEntity.sendCommand(base + "1001", 1001);
        SendCmdParseEntity.sendCommand(base + "2001&par=1", 2001);
        SendCmdParseEntity.sendCommand(base + "2001&par=0", 2001);
        // The test relies on cam.files() listing the clip first and the photo second.
        final File photo = cam.files().get(1);
        final File clip = cam.files().get(0);

        final FileListActivity a = Robolectric.buildActivity(FileListActivity.class).setup().get();
        final GridView grid = (GridView) a.findViewById(R.id.photo_wall);
        // The grid opens on the photo tab, so only the one photo is counted.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // Building a cell asks for its thumbnail; the wait holds until that file has been written
        // with some bytes.
        View cell = grid.getAdapter().getView(0, null, grid);
        waitFor(() -> new File(CameraApplication.THUMB_DOWNLOAD_PATH, photo.getName()).length() > 0);

        grid.performItemClick(cell, 0, 0);
        Intent show = shadowOf(a).getNextStartedActivity();
        assertEquals(GalleryUrlActivity.class.getName(), show.getComponent().getClassName());
        // The viewer gets the photo's URL on the camera host under CARDV/PHOTO, not a local path.
        assertEquals("http://" + cam.host() + "/CARDV/PHOTO/" + photo.getName(), show.getStringExtra("url"));

        ((RadioButton) a.findViewById(R.id.segment_tv_video)).setChecked(true);
        assertEquals(1, grid.getAdapter().getCount());
        cell = grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(cell, 0, 0);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PLVideoViewSimpleActivity.class.getName(), play.getComponent().getClassName());
        // The player likewise gets the clip's URL under CARDV/MOVIE.
        assertEquals("http://" + cam.host() + "/CARDV/MOVIE/" + clip.getName(), play.getStringExtra("videoPath"));

        // A long press selects the clip, so the download button hands exactly that one item to the
        // download screen.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 0, 0);
        a.findViewById(R.id.downPhoto).performClick();
        Intent down = shadowOf(a).getNextStartedActivity();
        assertEquals(FileDownLoadActivity.class.getName(), down.getComponent().getClassName());
        assertEquals(1, ((List<?>) down.getSerializableExtra("download")).size());

        // The edit toggle asks for confirmation; once it is confirmed, only the selected clip
        // leaves the card and the grid, and the photo file remains.
        a.findViewById(R.id.editToggle).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> cam.files().size() == 1 && grid.getAdapter().getCount() == 0);
        assertTrue(photo.exists());
    }

    /** A cell reused for another photo shows neither the last photo's thumbnail nor its selection. */
    @Test
    public void reusedCellShowsOnlyItsOwnPhoto() throws Exception {
        // Two commands leave two photos, so a cell built for position 0 can then be reused for
        // position 1.
        SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=1001", 1001);
        SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=1001", 1001);
        ActivityController<FileListActivity> c = Robolectric.buildActivity(FileListActivity.class).setup();
        final GridView grid = (GridView) c.get().findViewById(R.id.photo_wall);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // Lets fetches started by the grid's own layout finish, so deleting the files below leaves
        // none in flight that could rewrite them.
        Thread.sleep(500); // thumbnails the grid itself asked for
        for (File f : cam.files()) {
            new File(CameraApplication.THUMB_DOWNLOAD_PATH, f.getName()).delete();
        }
        // With the thumbnails deleted, the cell must fetch again, so its drawable changes once the
        // download lands.
        View cell = grid.getAdapter().getView(0, null, grid);
        final ImageView thumb = (ImageView) cell.findViewById(R.id.photo_pb);
        final Drawable before = thumb.getDrawable();
        waitFor(() -> thumb.getDrawable() != before);
        Drawable first = thumb.getDrawable();
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 0, 0);
        // After the long press, photo_bg becomes visible as the selection mark.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.photo_bg).getVisibility());

        new File(CameraApplication.THUMB_DOWNLOAD_PATH, cam.files().get(0).getName()).delete();
        // Reusing the selected cell for the unselected second photo must drop both the first
        // drawable and the mark.
        grid.getAdapter().getView(1, cell, grid);
        assertNotSame(first, thumb.getDrawable());
        assertEquals(View.GONE, cell.findViewById(R.id.photo_bg).getVisibility());
        c.pause();
    }

    /** A reload on resume changes what the grid shows only on the main thread. */
    @Test
    public void reloadReachesTheGridOnlyOnTheMainThread() throws Exception {
        SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=1001", 1001);
        ActivityController<FileListActivity> c = Robolectric.buildActivity(FileListActivity.class).setup();
        final GridView grid = (GridView) c.get().findViewById(R.id.photo_wall);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=1001", 1001);
        // The resume reloads after a second photo was added in the meantime.
        c.pause().resume();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolProxyFactory.getNormalThreadPoolProxy();
        // Sleeping without idling the main looper lets the reload's worker finish while nothing
        // posted to the main thread can run; the count staying at 1 shows that the worker did not
        // change the adapter itself.
        do {
            Thread.sleep(200); // the reload's worker, the main looper held
        } while (pool.getActiveCount() > 0);
        assertEquals(1, grid.getAdapter().getCount());
        // Once waitFor idles the looper, the posted update arrives and the grid shows both photos.
        waitFor(() -> grid.getAdapter().getCount() == 2);
    }
}
