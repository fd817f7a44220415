/*
 * Uses MediaTestFiles to make a 3 s clip in DCIM/BPRO5 and checks that UtilityAdapter reports it
 * as 3000 ms. It re-encodes the clip into the app's Cpath folder and pumps until the job stops
 * running. Then it opens MediaPreviewActivity on the output and waits for PLVideoView to play. The
 * test checks duration and title, and that sharing starts a chooser around ACTION_SEND whose
 * stream URI opens to a file of the same size.
 */
package com.zenvitor.edit.activity;

import static com.zenvitor.MediaTestFiles.bpro5;
import static com.zenvitor.MediaTestFiles.clip;
import static com.zenvitor.MediaTestFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.pili.pldroid.player.widget.PLVideoView;
import com.welrira.CameraApplication;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The downloaded edit-mode clip is re-encoded with the family
 * screens' ffmpeg command (job "0", polled), then MediaPreviewActivity plays it and shares it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPreviewActivityTest {

    @Test
    public void playsAndSharesTheReencodedClip() throws Exception {
        File clip = clip(bpro5(), "EDIT_0001.MP4", 3);
        // The info JSON gives duration in seconds as a string; times 1000 and cast to int,
        // 3.000000 becomes 3000.
        String duration = new JSONObject(UtilityAdapter.FFmpegVideoGetInfo(clip.getPath())).getString("duration");
        assertEquals(3000, (int) (Float.valueOf(duration) * 1000.0));
        // The output name is built from the application's static Cpath and fileAddMP4.
        final File out = new File(CameraApplication.Cpath + "/compress1" + CameraApplication.fileAddMP4);
        UtilityAdapter.FFmpegRun("0", "ffmpeg -i " + clip + " -strict -2 -vcodec libx264 -preset ultrafast -crf 24 -acodec aac "
                + "-ar 44100 -ac 2 -b:a 96k -s 640x352 -aspect 16:9 " + out);
        waitFor(() -> !UtilityAdapter.FFmpegIsRunning("0"));
        // The transcode time must fall within 200 ms of 3000.
        assertEquals(3000, UtilityAdapter.FFmpegVideoGetTransTime(0), 200);

        Intent it = new Intent(RuntimeEnvironment.getApplication(), MediaPreviewActivity.class);
        it.putExtra("file_name", "EDIT_0001.MP4");
        it.putExtra("path", out.getPath());
        MediaPreviewActivity activity = Robolectric.buildActivity(MediaPreviewActivity.class, it).setup().get();
        final PLVideoView video = activity.findViewById(R.id.media_player_video);
        // Playback starts asynchronously, so the looper is pumped until the view reports playing.
        waitFor(video::isPlaying);
        // The player's duration may differ from 3000 by at most 100 ms.
        assertEquals(3000, video.getDuration(), 100);
        assertEquals("EDIT_0001.MP4", ((TextView) activity.findViewById(R.id.media_player_title)).getText().toString());

        activity.findViewById(R.id.media_player_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The size read through the content resolver equals the file's length, showing the shared
        // URI points at the re-encoded file.
        assertEquals(out.length(), activity.getContentResolver().openFileDescriptor(shared, "r").getStatSize());
    }
}
