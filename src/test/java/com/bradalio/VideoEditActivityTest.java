/*
 * Drives the edit screen and then its add screen in one Robolectric test. The intent the edit
 * screen starts is read from its shadow and used to build the add screen, so the two screens run
 * in sequence without a launcher.
 */
package com.bradalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.dawnwin.brica.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The edit screen's window and grid; the add cell and its rows. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    @Test
    public void addCellOpensTheAddScreenWhoseRowsAnswer() {
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class).setup().get();
        LiveWindow window = edit.findViewById(R.id.videoedit_livewindow);
        // Integer division must give a 1280:720 shape, for example a width of 480 gives
        // 480*720/1280 = 270.
        assertEquals(window.getWidth() * 720 / 1280, window.getHeight());
        GridView grid = edit.findViewById(R.id.videoedit_gl);
        // The grid holds exactly one cell before any clip is added.
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(VideoEditAddFileActivity.class.getName(), next.getComponent().getClassName());

        VideoEditAddFileActivity add = Robolectric.buildActivity(VideoEditAddFileActivity.class, next).setup().get();
        ListView rows = add.findViewById(R.id.listview);
        assertEquals(4, rows.getAdapter().getCount());
        // Clicking row 1 of the four rows must show the "照片" toast and finish the add screen.
        rows.performItemClick(null, 1, 1);
        assertEquals("照片", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
    }
}
