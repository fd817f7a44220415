/*
 * Drives the live-view screen against the camera: connecting from the connect screen, recording
 * clips and taking photos, edit mode that records a short clip and downloads it for the media
 * editor, resolution, exposure and mode changes, camera events, Wi-Fi loss, and leaving through
 * the back key. Tests open the screen through start(), which waits until the live URL and the top
 * labels hold the camera's values. Mode changes go through pickMode, which runs the mode picker as
 * its own activity and feeds its result back. The settings the camera received are read back
 * through cam.setting, and its card through cam.files.
 */
package com.tortetec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dawnwin.brica.R;
import com.tortetec.util.Util;
import com.welrira.ConnectActivity;
import com.welrira.DialogActivity;
import com.welrira.entity.UploadMsgCollect;
import com.zenvitor.activity.UploadActivity;
import com.zenvitor.edit.activity.MediaPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest extends NovatekTestSupport {

    /**
     * Opens the screen with no intent, as when it is started directly.
     */
    private VideoActivity start() throws Exception {
        return start(null);
    }

    /**
     * Set by start(Intent) so a test can pause and resume the same activity.
     */
    private ActivityController<VideoActivity> controller;

    /** Opens the live screen (with the intent that opened it) and waits for the end of its status read. */
    private VideoActivity start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        final VideoActivity a = controller.get();
        // The screen counts as ready only once the live URL points at the camera's host and both
        // the resolution and the maximum record time labels show the camera's values.
        waitFor(() -> Util.movie_url.equals("http://" + cam.host() + "/live/movie")
                && text(a, R.id.textView_top_resolution).equals("1080P 30fps")
                && text(a, R.id.textView_top_max_record_time).equals("02:23:09"));
        return a;
    }

    /** The mode picker, as the mode button opens it, with one mode tapped. */
    private void pickMode(VideoActivity a, int viewId) {
        a.findViewById(R.id.button_mode_switch).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        // The picker is built from the very intent the mode button started, so it sees the same
        // extras; its result is then delivered to the live screen, as Android does when an
        // activity returns.
        SelectModeActivity s = Robolectric.buildActivity(SelectModeActivity.class, pick).setup().get();
        s.findViewById(viewId).performClick();
        shadowOf(a).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    /** Edit mode: records the ten-second clip and waits for the question whether to edit it. */
    private VideoActivity editClipAsked() throws Exception {
        final VideoActivity a = start();
        pickMode(a, R.id.edit_iv);
        a.findViewById(R.id.button_record).performClick();
        // The question appears only after the recording, so the wait holds until an alert dialog
        // exists and is showing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return a;
    }

    /** The app's start: the connect button tries each family in turn (the others on a closed port) up to Novatek's 3001. */
    @Test
    public void connectButtonReachesTheCameraAndOpensLiveView() throws Exception {
        // Binding port 0 gets a free port, and closing it at once leaves a port on which nothing
        // listens, so each other camera family's connection attempt is refused.
        ServerSocket s = new ServerSocket(0);
        String closed = String.valueOf(s.getLocalPort());
        s.close();
        for (String name : new String[]{"brica.icatch.host", "brica.amba.host", "brica.allwinner.host"}) {
            System.setProperty(name, "127.0.0.1");
        }
        for (String name : new String[]{"brica.icatch.port", "brica.amba.port", "brica.amba.dataport", "brica.allwinner.port"}) {
            System.setProperty(name, closed);
        }
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // The probes run off the main thread, so the test waits for the started intent and then
        // reuses it to open the live screen.
        final ConnectActivity c = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        c.findViewById(R.id.wifi_connect).performClick();
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent live = shadowOf(c).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), live.getComponent().getClassName());

        VideoActivity a = start(live);
        // The connect path leaves the camera in video mode, value 1 for 3001, and the mode label
        // agrees.
        assertEquals("1", cam.setting("3001"));
        assertEquals(a.getString(R.string.mode_video), text(a, R.id.current_modle));
        // the live picture is the link of the camera's 2019 reply, and the camera gets the phone's date
        String played = null;
        // Keeps the last log line that starts the player, so a later restart with another URL
        // would be the one compared.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("vlc startPlay uri:")) {
                played = item.msg;
            }
        }
        assertEquals("vlc startPlay uri:" + Util.movie_url, played);
        LocalDate today = LocalDate.now();
        // The date is compared as year-month-day with no zero padding, so a single-digit month is
        // written as 3, not 03.
        waitFor(() -> (today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth()).equals(cam.setting("3005")));
    }

    @Test
    public void recordsAClipWithRunningTimeThenTakesAPhoto() throws Exception {
        // The screen adds a usage record to this collector on each press, and the records are
        // counted at the end.
        ConnectActivity.upMsgC = new UploadMsgCollect(); // as the connect screen makes it
        final VideoActivity a = start();
        a.findViewById(R.id.button_record).performClick();
        // Recording shows a running time; the wait holds until it has reached one second.
        waitFor(() -> cam.isRecording() && text(a, R.id.record_time).equals("00:00:01"));
        a.findViewById(R.id.button_record).performClick();
        // the app clears its recording flag (record time hidden) only after the camera's reply
        waitFor(() -> !cam.isRecording() && cam.files().size() == 1
                && a.findViewById(R.id.record_time).getVisibility() == View.INVISIBLE);
        assertTrue(cam.files().get(0).getName().endsWith(".MP4"));

        pickMode(a, R.id.photo_iv);
        // Free space is 8 GiB (8 << 30 = 8589934592 bytes) less the clip, and in photo mode the
        // label shows free bytes divided by 2000000: a 589934592-byte clip leaves 8000000000 bytes
        // and shows 4000.
        final long free1 = (8L << 30) - cam.files().get(0).length();
        waitFor(() -> "0".equals(cam.setting("3001"))
                && text(a, R.id.textView_top_max_record_time).equals(String.valueOf(free1 / 2000000)));
        a.findViewById(R.id.button_record).performClick();
        waitFor(() -> cam.files().size() == 2);
        // The photo's size is taken off as well, and the label must be recomputed from the new
        // free space.
        final long free2 = free1 - cam.files().get(1).length();
        waitFor(() -> text(a, R.id.textView_top_max_record_time).equals(String.valueOf(free2 / 2000000)));
        assertEquals(3, ConnectActivity.upMsgC.getUpOperationC().size()); // a usage record for each press: start, stop, photo
    }

    @Test
    public void editModeRecordsTenSecondsThenDownloadsTheClipForEditing() throws Exception {
        final VideoActivity a = editClipAsked();
        // Edit mode sends value 2 for 3001.
        assertEquals("2", cam.setting("3001"));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), edit.getComponent().getClassName());
        File clip = cam.files().get(0);
        assertEquals(clip.getName(), edit.getStringExtra("file_name"));
        // The clip is downloaded under DCIM/BPRO5 on external storage at the camera's full length.
        File got = new File(Environment.getExternalStorageDirectory(), "DCIM/BPRO5/" + clip.getName());
        assertEquals(clip.length(), got.length());

        // back from the preview, a second edit clip: the preview gets that clip, re-encoded anew
        controller.pause().resume();
        // The first round's dialog is kept so that the wait below can tell the second round's
        // question from it.
        final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Milliseconds are rounded down to a whole second (12345678 becomes 12345000), so a file
        // time kept at second precision still compares as not earlier.
        final long second = System.currentTimeMillis() / 1000 * 1000;
        a.findViewById(R.id.button_record).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        edit = shadowOf(a).getNextStartedActivity();
        assertEquals(cam.files().get(1).getName(), edit.getStringExtra("file_name"));
        // The file handed over by path must have been written after this round began, which shows
        // it is not the first round's file reused.
        assertTrue(new File(edit.getStringExtra("path")).lastModified() >= second);
    }

    /** An edit clip that cannot be fetched, no file list, a list without a clip: each time back to video mode. */
    @Test
    public void editModeWithoutAClipGoesBackToVideoMode() throws Exception {
        final VideoActivity a = editClipAsked();
        // Deleting the clip on the card makes the download fail; the app then shows the failure
        // toast, returns the camera to video mode and starts no editor.
        cam.files().get(0).delete();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> a.getString(R.string.dialog_failed).equals(ShadowToast.getTextOfLatestToast()) && "1".equals(cam.setting("3001")));
        assertNull(shadowOf(a).peekNextStartedActivity());

        // The first reply is empty and the second lists only a photo, so neither gives a clip to
        // edit.
        for (String list : new String[]{"", "<LIST><ALLFile><File><NAME>A.JPG</NAME><FPATH>A:\\CARDV\\PHOTO\\A.JPG</FPATH>"
                + "<SIZE>1</SIZE><TIMECODE>1</TIMECODE><TIME>2024/01/01 12:00:00</TIME></File></ALLFile></LIST>"}) {
            cam.setReply("3015", list);
            final int shown = ShadowToast.shownToastCount();
            a.findViewById(R.id.button_record).performClick();
            // More than one new toast must appear, the latest being the edit failure text, and the
            // mode must be back at 1.
            waitFor(() -> ShadowToast.shownToastCount() > shown + 1 && "编辑失败".equals(ShadowToast.getTextOfLatestToast())
                    && "1".equals(cam.setting("3001")));
        }
    }

    /** A size list that does not parse: the rest of the status read still runs. */
    @Test
    public void statusReadGoesOnWithoutASizeList() throws Exception {
        // An empty reply to 3030 cannot be parsed, yet the maximum record time must still reach
        // its label.
        cam.setReply("3030", "");
        final VideoActivity a = Robolectric.buildActivity(VideoActivity.class).setup().get();
        waitFor(() -> text(a, R.id.textView_top_max_record_time).equals("02:23:09"));
    }

    @Test
    public void resolutionThroughDialogEvSeekBarAndModePicker() throws Exception {
        final VideoActivity a = start();
        // refused while recording, then open once the recording stops
        a.findViewById(R.id.button_record).performClick();
        waitFor(() -> cam.isRecording() && a.findViewById(R.id.record_time).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.video_resolution_btn).performClick();
        // While recording, the resolution button only shows the recording toast.
        assertEquals(a.getString(R.string.recording_msg), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.button_record).performClick();
        waitFor(() -> !cam.isRecording() && a.findViewById(R.id.record_time).getVisibility() == View.INVISIBLE);
        a.findViewById(R.id.video_resolution_btn).performClick();
        Intent option = shadowOf(a).getNextStartedActivity();
        DialogActivity d = Robolectric.buildActivity(DialogActivity.class, option).setup().get();
        ((ListView) d.findViewById(R.id.set_list)).performItemClick(null, 1, 1);
        // Item 1 of the option list, delivered back as the activity result, sends 1 for 2002 and
        // relabels the top as 2K 30fps.
        shadowOf(a).receiveResult(option, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        waitFor(() -> "1".equals(cam.setting("2002")) && text(a, R.id.textView_top_resolution).equals("2K 30fps"));

        SeekBar ev = (SeekBar) a.findViewById(R.id.seekBar_MovieEV);
        ev.setProgress(5);
        // setProgress alone does not call onStopTrackingTouch, the step that sends the exposure to
        // the camera, so the test calls it itself.
        shadowOf(ev).getOnSeekBarChangeListener().onStopTrackingTouch(ev);
        waitFor(() -> "5".equals(cam.setting("2005")));

        pickMode(a, R.id.photo_iv);
        waitFor(() -> "0".equals(cam.setting("3001")) && text(a, R.id.current_modle).equals(a.getString(R.string.mode_photo)));
    }

    @Test
    public void cameraEventsAndWifiLoss() throws Exception {
        final VideoActivity a = start();
        // Waits until the screen listens on the camera's event port, so that event 1 is received.
        waitFor(() -> cam.eventListeners() > 0);
        cam.sendEvent(1);
        waitFor(() -> "Motion Detect!!!!!".equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are marked disconnected, so no network remains when the broadcast
        // is handled.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Confirming the loss dialog leads to the connect screen.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ConnectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        cam.sendEvent(6);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // Event 6 brings up a progress dialog; its negative button, BUTTON2, finishes the
        // activity.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON2);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backConfirmsThenOpensUpload() throws Exception {
        VideoActivity a = start();
        // The back key asks for confirmation before leaving; confirming opens the upload screen
        // and finishes this one.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.stop_camera_connect), shadowOf((AlertDialog) confirm).getMessage().toString());
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(UploadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
