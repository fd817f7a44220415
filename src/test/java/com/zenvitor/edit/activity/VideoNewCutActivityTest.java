/*
 * Drives VideoNewCutActivity under Robolectric on a generated 30 s clip. open builds the launch
 * intent and waits for the time label to fill in. The tests then press the trim, back and load
 * buttons and move the selection window, either by touch events or by setting its leftMargin.
 * Segments are counted as extra children of one layout. The first test follows a cut through the
 * export to VideoPlayerActivity and then exports again to the same output file; the second checks
 * each refusal and undoes every segment until the screen finishes.
 */
package com.zenvitor.edit.activity;

import static com.zenvitor.MediaTestFiles.bpro5;
import static com.zenvitor.MediaTestFiles.clip;
import static com.zenvitor.MediaTestFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.pili.pldroid.player.widget.PLVideoView;
import com.zenvitor.MediaTestFiles;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The freedom-mode clip is cut into 10 s segments and joined. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the app's start draws: the thumbnail strip decodes real frames
public class VideoNewCutActivityTest {
    /**
     * Set by open; a second open in the same test replaces all three, and close only tears down
     * the one in place then.
     */
    private ActivityController<VideoNewCutActivity> controller;
    private VideoNewCutActivity activity;
    private RelativeLayout window;

    /**
     * Makes a clip of the given length named CLIP.MP4 in the bpro5 folder, then launches the
     * screen with its name, full path and length. A filled time label is the sign that the screen
     * has loaded the clip.
     */
    private void open(int seconds) throws Exception {
        File clip = clip(bpro5(), "CLIP.MP4", seconds);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), VideoNewCutActivity.class);
        it.putExtra("file_path", "CLIP.MP4");
        it.putExtra("path", clip.getPath());
        // Milliseconds as a long, so 30 gives 30000L.
        it.putExtra("file_duration", seconds * 1000L);
        controller = Robolectric.buildActivity(VideoNewCutActivity.class, it).setup();
        activity = controller.get();
        // The selection window; its layout width and leftMargin are what the tests read and move.
        window = activity.findViewById(R.id.video_new_cut_relative1);
        final TextView time = activity.findViewById(R.id.video_new_cut_txt_time);
        waitFor(() -> time.getText().length() > 0);
    }

    @After
    public void close() {
        // Both null when open never ran, so the && guard keeps a test that failed early from
        // throwing here too.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The tests treat four children of this layout as always there, so 0 means no segment and 5
     * children mean one.
     */
    private int segments() {
        return ((ViewGroup) activity.findViewById(R.id.relativeLayout8)).getChildCount() - 4;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * A down at x 0, then a move and an up at dx, all with event time 0; drag(w) shifts the window
     * one width to the right, clear of the segment already cut.
     */
    private void drag(int dx) {
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dx, 0, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dx, 0, 0));
    }

    /**
     * Binds a fresh holder at the given position instead of reading the laid-out children, which
     * may not all exist yet. The casts assume each item is an ImageView holding a BitmapDrawable.
     */
    private static Bitmap thumbnail(MyRecyclerView strip, int position) {
        RecyclerView.ViewHolder holder = strip.getAdapter().createViewHolder(strip, 0);
        strip.getAdapter().bindViewHolder(holder, position);
        return ((BitmapDrawable) ((ImageView) holder.itemView).getDrawable()).getBitmap();
    }

    @Test
    public void cutsTwoSegmentsAndPlaysTheJoinedClip() throws Exception {
        open(30);
        final PLVideoView video = activity.findViewById(R.id.VideoView);
        final MyRecyclerView strip = activity.findViewById(R.id.recyclerview_horizontal);
        // The sameAs checks below read positions 0 to 2, so at least three thumbnails must exist.
        waitFor(() -> video.isPlaying() && strip.getAdapter().getItemCount() >= 3);
        // each step of the strip shows its own moment of the moving clip
        assertFalse(thumbnail(strip, 0).sameAs(thumbnail(strip, 1)));
        assertFalse(thumbnail(strip, 1).sameAs(thumbnail(strip, 2)));

        // The window's width in pixels; against the display width it gives the seconds one segment
        // spans.
        int w = window.getLayoutParams().width;
        click(R.id.edit_trim);
        // A trim at the same place is refused with the repeat toast, and the count stays at 1.
        click(R.id.edit_trim);
        assertEquals(activity.getString(R.string.edit_repeat_trim), ShadowToast.getTextOfLatestToast());
        assertEquals(1, segments());
        drag(w);
        // After the drag the trim adds a second segment; back then removes it, and trimming again
        // at the same place brings it back, so 2 is counted.
        click(R.id.edit_trim);
        click(R.id.edit_back);
        click(R.id.edit_trim);
        assertEquals(2, segments());

        // Export starts on worker threads; peek leaves the intent queued so getNextStartedActivity
        // below can still take it.
        click(R.id.edit_load);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        File out = new File(bpro5(), "CLIP_out.MP4");
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(out.getPath(), next.getStringExtra("path"));
        ProgressBar bar = activity.findViewById(R.id.uploadbar);
        // A full bar shows the export ran to its end before the next screen was started.
        assertEquals(bar.getMax(), bar.getProgress());
        assertTrue(activity.isFinishing());
        // two windows of about 10 s each, side by side (stream copy cuts at key frames)
        assertEquals(2 * w * 30.0 / activity.getWindowManager().getDefaultDisplay().getWidth(), MediaTestFiles.duration(out), 2.0);

        // The duration check above turns pixels into seconds: if w were 120 px on a 360 px
        // display, each window would cover a third of 30 s, so two give 20 s, within 2 s.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, next).setup().get();
        final PLVideoView result = player.findViewById(R.id.media_player_video);
        waitFor(result::isPlaying);
        // The file's length in seconds times 1000 must match the player's milliseconds within 100
        // ms.
        assertEquals(MediaTestFiles.duration(out) * 1000, result.getDuration(), 100);

        // the same clip cut again, into one segment: its output replaces the first
        open(30);
        click(R.id.edit_trim);
        click(R.id.edit_load);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // A single window, 10 s under the same numbers; it is read from the same CLIP_out.MP4
        // path, so the second export wrote over the first.
        assertEquals(w * 30.0 / activity.getWindowManager().getDefaultDisplay().getWidth(), MediaTestFiles.duration(out), 2.0);
    }

    @Test
    public void refusesOverlapsMoreThanThirteenAndEmptyExport() throws Exception {
        open(30);
        int w = window.getLayoutParams().width;
        // Loading with nothing cut shows the no-trim toast and leaves the progress layout hidden.
        click(R.id.edit_load);
        assertEquals(activity.getString(R.string.edit_no_trim), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_progress).getVisibility());

        // For each i after the first, the window is first set half a width back so that it
        // overlaps the last segment, which is refused with the count still i, and then set at i*w
        // to be cut. For i = 1 the margin w/2 is refused and the margin w is accepted.
        for (int i = 0; i < 13; i++) {
            if (i > 0) {
                ((RelativeLayout.LayoutParams) window.getLayoutParams()).leftMargin = i * w - w / 2;
                click(R.id.edit_trim);
                assertEquals(activity.getString(R.string.edit_repeat_trim), ShadowToast.getTextOfLatestToast());
                assertEquals(i, segments());
            }
            ((RelativeLayout.LayoutParams) window.getLayoutParams()).leftMargin = i * w;
            click(R.id.edit_trim);
        }
        assertEquals(13, segments());
        // The thirteenth cut hides the window, and a further trim only shows the limit toast.
        assertEquals(View.GONE, window.getVisibility());
        click(R.id.edit_trim);
        assertEquals(activity.getString(R.string.edit_trim_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(13, segments());

        // Undoing one segment brings the window back.
        click(R.id.edit_back);
        assertEquals(12, segments());
        assertEquals(View.VISIBLE, window.getVisibility());
        for (int i = 0; i < 12; i++) {
            click(R.id.edit_back);
        }
        assertEquals(0, segments());
        // Back with no segments left finishes the screen.
        click(R.id.edit_back);
        assertTrue(activity.isFinishing());
    }
}
