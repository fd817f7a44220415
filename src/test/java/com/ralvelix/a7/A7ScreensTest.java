/*
 * Drives the a7 screens under Robolectric against an AmbaCamera that is started fresh for each
 * test, checking what the screens show and what ends up in the camera's settings and media folder.
 * setUp starts the camera and runs the connect step, and preview() opens PreviewActivity from the
 * intent that step returns. tearDown pauses any preview controller before stopping the camera, so
 * the screen's polling threads do not outlive it. The screens talk to the camera on background
 * threads, so most checks poll with waitUntil. Where a screen schedules work on the main looper,
 * the test advances that looper's clock by hand.
 */
package com.ralvelix.a7;

import static com.ralvelix.AmbaTestSupport.pendingResult;
import static com.ralvelix.AmbaTestSupport.pickMode;
import static com.ralvelix.AmbaTestSupport.row;
import static com.ralvelix.AmbaTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.ralvelix.AmbaTestSupport;
import com.pili.pldroid.player.widget.PLVideoView;
import com.ralvelix.a7.movielist.ImagePagerTextFragment;
import com.ralvelix.a7.movielist.MovieListActivity;
import com.ralvelix.a7.movielist.ReviewsImageActivity;
import com.ralvelix.a7.setting.SdCardSettingActivity;
import com.ralvelix.a7.setting.SettingActivity;
import com.ralvelix.a7.setting.WifiSettingActivity;
import com.ralvelix.lib.lib.AmbaCommandHelper;
import com.welrira.entity.FileEntity;
import com.welrira.entity.SettingEntity;
import com.zenvitor.activity.UploadActivity;
import com.zenvitor.util.AppConstant;
import com.zenvitor.util.LanguageStringUtil;
import com.zenvitor.videoplay.PLVideoViewSimpleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.AmbaCamera;

/** The a7 screens from ConnectActivity on, against the stand-in camera on loopback. */
@RunWith(RobolectricTestRunner.class)
public class A7ScreensTest {
    /**
     * The camera for the current test: assertions read its setting() values and folder(), and some
     * tests change formatRval or cardKb to alter its replies.
     */
    private AmbaCamera cam;
    private Intent previewIntent;
    /**
     * Set only by preview(), so it stays null in tests that build other screens; tearDown checks
     * it for that reason.
     */
    private ActivityController<PreviewActivity> controller;

    @BeforeClass
    public static void pointAppAtStandIn() throws Exception {
        // Runs once for the class, before setUp starts any camera.
        AmbaTestSupport.fixPorts();
    }

    @Before
    public void setUp() throws Exception {
        cam = AmbaTestSupport.start(AmbaCamera.A7);
        // The intent the connect step would start; the first test checks that it targets
        // PreviewActivity.
        previewIntent = AmbaTestSupport.connect();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause(); // ends the screen's polling threads
        }
        AmbaTestSupport.stop(cam);
    }

    private PreviewActivity preview() throws Exception {
        // setup() runs the activity through create, start and resume; the controller is kept in
        // the field so tearDown can pause it.
        controller = AmbaTestSupport.cardChecked(Robolectric.buildActivity(PreviewActivity.class, previewIntent).setup());
        return controller.get();
    }

    @Test
    public void connectSyncsClockAndOpensA7Preview() throws Exception {
        assertEquals(PreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        // Passes once camera_clock differs from this fixed value, meaning the connect step has
        // written a time to the camera.
        waitUntil(() -> !"2015-01-01 00:00:00".equals(cam.setting("camera_clock")));
    }

    @Test
    public void previewPlaysLiveViewAndShowsBattery() throws Exception {
        final PreviewActivity p = preview();
        final ImageView power = (ImageView) p.findViewById(R.id.power);
        // getCreatedFromResId gives the resource the icon was loaded from, so the battery level is
        // checked by resource id rather than by pixels.
        waitUntil(() -> p.isPlaying() && power.getDrawable() != null
                && shadowOf(power.getDrawable()).getCreatedFromResId() == R.drawable.battery_3_nor);
    }

    @Test
    public void shutterRecordsWithRunningTimeAndStopsIntoAFile() throws Exception {
        final PreviewActivity p = preview();
        final TextView time = (TextView) p.findViewById(R.id.record_time);
        // The first click starts recording; app_status turning to "record" confirms the command
        // arrived before the timer is checked.
        p.findViewById(R.id.start).performClick();
        waitUntil(() -> "record".equals(cam.setting("app_status")));
        // The timer must both become visible and move past 00:00:00, which shows that the
        // running-time updates tick.
        waitUntil(() -> time.getVisibility() == View.VISIBLE && !time.getText().toString().equals("00:00:00"));
        p.findViewById(R.id.start).performClick();
        // The second click stops recording, which must leave exactly one file, an .MP4, in
        // 100MEDIA.
        waitUntil(() -> new File(cam.folder(), "100MEDIA").list().length == 1);
        assertTrue(new File(cam.folder(), "100MEDIA").list()[0].endsWith(".MP4"));

        // self-timer: the screen counts down the camera's 3 s, then the photo lands and the shutter is ready
        final ImageView start = (ImageView) p.findViewById(R.id.start);
        final TextView delay = (TextView) p.findViewById(R.id.delay_text);
        // Mode 5 is expected to set capture_mode to "precise self quality" on the camera and show
        // a 3 s delay label.
        pickMode(p, 5);
        waitUntil(() -> "precise self quality".equals(cam.setting("capture_mode")) && "3 s".equals(delay.getText().toString()));
        delay.setText("3s"); // a label without a space, as an untranslated camera value reads
        start.performClick();
        final Set<String> toasts = new HashSet<>();
        // The limit is raised to 15 s because the countdown only advances while the main looper is
        // idled. Each pass idles 250 ms and records the latest toast, so the set gathers every
        // countdown step. The wait ends when the photo makes two media files and the shutter shows
        // the start icon again.
        waitUntil(15000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // the countdown ticks on the handler's clock
            toasts.add(ShadowToast.getTextOfLatestToast());
            return mediaCount() == 2 && shadowOf(start.getDrawable()).getCreatedFromResId() == R.drawable.iv_video_start;
        });
        // Because the label was set to "3s", the countdown toasts are expected to read 3s, 2s and
        // 1s; the set is printed if any is missing.
        assertTrue(toasts.toString(), toasts.containsAll(Arrays.asList("3s", "2s", "1s")));

        // time-lapse photos: one click starts the camera's series, the next stops it
        pickMode(p, 4);
        waitUntil(() -> "precise quality cont.".equals(cam.setting("capture_mode")));
        start.performClick();
        // At least two series photos (4 files after the earlier video and self-timer photo) while
        // the stop icon shows the series is running.
        waitUntil(() -> mediaCount() >= 4 && shadowOf(start.getDrawable()).getCreatedFromResId() == R.drawable.iv_video_stop);
        start.performClick();
        waitUntil(() -> shadowOf(start.getDrawable()).getCreatedFromResId() == R.drawable.iv_video_start);
        Thread.sleep(600); // the stop reaches the camera
        // The count is taken after the stop has settled and compared again 1.2 s later; an equal
        // count shows the camera stopped shooting, not just that the icon changed.
        final int taken = mediaCount();
        Thread.sleep(1200);
        assertEquals(taken, mediaCount());
    }

    /** The edit mode's clip goes to the media preview, then a freedom clip to the cutter. */
    @Test
    public void editThenFreedomClipsGoToThePreviewAndTheCutter() throws Exception {
        preview();
        // Removing the folder first makes the edit flow run on a phone where it has to be created
        // again.
        noDownloadFolder();
        AmbaTestSupport.editThenFreedom(controller);
    }

    /** A phone where the download folder, made when the app starts, is not there yet. */
    private static void noDownloadFolder() {
        // File.delete removes only an existing empty directory, so this fails if the folder is
        // absent or holds files.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/BPRO5").delete());
    }

    private int mediaCount() {
        // list() returns null when 100MEDIA does not exist, so this relies on the camera having
        // created that folder.
        return new File(cam.folder(), "100MEDIA").list().length;
    }

    @Test
    public void pickedModeIsSetOnCameraAndShown() throws Exception {
        PreviewActivity p = preview();
        // The mode button starts a screen for a result; pendingResult fetches that request, and
        // receiveResult answers it with mode 3 as the picker would.
        p.findViewById(R.id.iv_modle).performClick();
        Intent req = pendingResult(p);
        shadowOf(p).receiveResult(req, AppConstant.SELECT_MODE_CODE, new Intent().putExtra(AppConstant.MODE_KEY, 3));
        // Mode 3 must reach the camera as system_mode "capture" with capture_mode "precise
        // quality", and the label shows that value translated through LanguageStringUtil.
        waitUntil(() -> "capture".equals(cam.setting("system_mode")) && "precise quality".equals(cam.setting("capture_mode")));
        assertEquals(LanguageStringUtil.getRString(p, "precise quality"),
                ((TextView) p.findViewById(R.id.current_modle)).getText().toString());
        // a photo in this mode lands in the camera's folder, and the shutter is ready again
        final ImageView start = (ImageView) p.findViewById(R.id.start);
        start.performClick();
        // One photo in the folder and the start icon back show that the capture finished and the
        // shutter is ready again.
        waitUntil(() -> new File(cam.folder(), "100MEDIA").list().length == 1
                && shadowOf(start.getDrawable()).getCreatedFromResId() == R.drawable.iv_video_start);
    }

    @Test
    public void resolutionOptionsComeFromCameraAndPickIsSetAndShown() throws Exception {
        // Passes the camera, the open preview and the option to pick; the shared helper does the
        // checks.
        AmbaTestSupport.resolutionPickIsSetAndShown(cam, preview(), "1920x1080 60P 16:9");
    }

    @Test
    public void settingRowOptionIsChangedOnCamera() throws Exception {
        final SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final ListView list = (ListView) s.findViewById(R.id.setting_list);
        waitUntil(() -> row(list, "buzzer_volume") >= 0); // the list is filled on the socket thread
        // row() gives the list position of the buzzer_volume row; the wait above covers the time
        // before the list is filled.
        int row = row(list, "buzzer_volume");
        list.performItemClick(null, row, row);
        Intent req = pendingResult(s);
        // Answers the option picker with "low", as the option screen would.
        shadowOf(s).receiveResult(req, AppConstant.SELECT_OPTION_CODE, new Intent().putExtra(AppConstant.OPTION_KEY, "low"));
        // An effectively final copy, so the lambda below can use the position.
        final int r = row;
        // Both the camera's value and the row's SettingEntity must change, so the list refreshes
        // from the camera's reply.
        waitUntil(() -> "low".equals(cam.setting("buzzer_volume"))
                && "low".equals(((SettingEntity) list.getAdapter().getItem(r)).getResult()));
    }

    @Test
    public void galleryListsCameraFilesAndDeletesSelection() throws Exception {
        // Writes a small file that becomes the only photo in the camera's folder.
        final File photo = new File(cam.folder(), "100MEDIA/YDXJ0100.JPG");
        FileOutputStream o = new FileOutputStream(photo);
        o.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        o.close();
        final MovieListActivity g = Robolectric.buildActivity(MovieListActivity.class).setup().get();
        final android.widget.GridView grid = (android.widget.GridView) g.findViewById(R.id.photo_wall);
        // The grid is filled from the camera asynchronously, so the test waits for its one cell.
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        g.findViewById(R.id.select_all).performClick();
        g.findViewById(R.id.select_all).performClick();
        // After the two presses of select_all, the first cell's photo_bg is expected to be
        // visible.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.photo_bg).getVisibility());
        // editToggle asks for confirmation; the positive button must delete the file on the camera
        // and empty the grid.
        g.findViewById(R.id.editToggle).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !photo.exists() && grid.getAdapter().getCount() == 0);
    }

    @Test
    public void backStopsSessionAndOpensUpload() throws Exception {
        PreviewActivity p = preview();
        // The session must be open first; otherwise the later check that it closed would pass
        // without the back button doing anything.
        waitUntil(cam::sessionOpen);
        // Back must close the camera session, start UploadActivity and finish the preview.
        p.findViewById(R.id.title_back).performClick();
        waitUntil(() -> !cam.sessionOpen());
        assertEquals(UploadActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(p.isFinishing());
    }

    /** Settings sub-screen: Wi-Fi name and password through WifiSettingActivity. */
    @Test
    public void wifiScreenSetsNameAndPasswordOnCamera() throws Exception {
        final SettingActivity s2 = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final ListView list2 = (ListView) s2.findViewById(R.id.setting_list);
        waitUntil(() -> row(list2, "wifi_ssid") >= 0);
        int r = row(list2, "wifi_ssid");
        // The wifi_ssid row starts WifiSettingActivity rather than an option picker; the started
        // intent is used to build that screen.
        list2.performItemClick(null, r, r);
        Intent wifiIntent = shadowOf(s2).getNextStartedActivity();
        assertEquals(WifiSettingActivity.class.getName(), wifiIntent.getComponent().getClassName());
        WifiSettingActivity w = Robolectric.buildActivity(WifiSettingActivity.class, wifiIntent).setup().get();
        // The name field starts with the camera's current SSID.
        assertEquals("AMBA_STANDIN", ((TextView) w.findViewById(R.id.wifi_name)).getText().toString());
        ((TextView) w.findViewById(R.id.wifi_name)).setText("AMBA_NEW");
        ((TextView) w.findViewById(R.id.wifi_pwd)).setText("abcdefghij");
        // Save asks for confirmation; the positive button must send both the new name and the new
        // password to the camera.
        w.findViewById(R.id.title_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "AMBA_NEW".equals(cam.setting("wifi_ssid")) && "abcdefghij".equals(cam.setting("wifi_password")));
    }

    /** The camera's stop-session reply closes the Wi-Fi screen 5 s later, without holding the main thread. */
    @Test
    public void wifiScreenClosesAfterStopSessionReply() throws Exception {
        // Built without an intent; the helper is bound to this activity, so the stop-session reply
        // is handled by it.
        final WifiSettingActivity w = Robolectric.buildActivity(WifiSettingActivity.class).setup().get();
        long start = System.currentTimeMillis();
        new AmbaCommandHelper(w).stopSession();
        // Each pass advances the main looper's clock by 1 s, so the 5 s delayed finish is reached
        // within a few passes while little real time goes by.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return w.isFinishing();
        });
        assertTrue(System.currentTimeMillis() - start < 5000); // the wait did not sleep on the main thread
    }

    @Test
    public void sdCardScreenShowsSpaceAndFormats() throws Exception {
        // An empty video, so that the format can be seen by the file disappearing.
        final File video = new File(cam.folder(), "100MEDIA/YDXJ0300.MP4");
        new FileOutputStream(video).close();
        final SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final ListView list = (ListView) s.findViewById(R.id.setting_list);
        // The colour row's label comes from a string resource; waiting for it means the list has
        // been filled.
        final String colour = s.getString(R.string.base_color);
        waitUntil(() -> row(list, colour) >= 0);
        int r = row(list, "sdcard_need_format");
        assertEquals(list.getAdapter().getCount() - 2, r); // one format row, above the colour row
        list.performItemClick(null, r, r);
        Intent sd = shadowOf(s).getNextStartedActivity();
        assertEquals(SdCardSettingActivity.class.getName(), sd.getComponent().getClassName());
        final SdCardSettingActivity c = Robolectric.buildActivity(SdCardSettingActivity.class, sd).setup().get();
        final TextView percent = (TextView) c.findViewById(R.id.percent);
        final TextView space = (TextView) c.findViewById(R.id.space);
        // The camera reports its card size, which must be shown as 32.0G in the space text.
        waitUntil(() -> percent.getText().length() > 0 && space.getText().toString().contains("32.0G"));
        cam.formatRval = -1; // the camera refuses the first format
        c.findViewById(R.id.sendformat).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure toast appears and the video is still there, so a refused format leaves the
        // card as it was.
        waitUntil(() -> c.getString(R.string.dialog_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(video.exists());
        cam.formatRval = 0;
        c.findViewById(R.id.sendformat).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After an accepted format the video is gone and the usage percentage reads 0%.
        waitUntil(() -> !video.exists() && "0%".equals(percent.getText().toString()));

        cam.cardKb = 512 * 1024; // a card under a gigabyte is shown in megabytes
        // A new screen built from the same intent queries the camera again, so it picks up the
        // smaller card size.
        final TextView small = (TextView) Robolectric.buildActivity(SdCardSettingActivity.class, sd).setup().get().findViewById(R.id.space);
        waitUntil(() -> "Free 512.0M of 512.0M".equals(small.getText().toString()));
    }

    /** A photo the camera no longer has: the pager's download closes its dialog and says it failed. */
    @Test
    public void pagerDownloadOfAMissingPhotoReportsFailure() throws Exception {
        // An entry whose URL points at a camera file that was never created.
        FileEntity gone = new FileEntity();
        gone.setName("YDXJ0199.JPG");
        gone.setUrl(AppConstant.UrlHead + "100MEDIA/YDXJ0199.JPG");
        // The pager opens at position 0 of a one-entry list.
        final ReviewsImageActivity r = Robolectric.buildActivity(ReviewsImageActivity.class, new Intent()
                .putExtra("imageposition", 0).putExtra("imagereview", new ArrayList<>(Arrays.asList(gone)))).setup().get();
        // The download button may not exist until the pager's fragment is set up, so the test
        // waits for it.
        waitUntil(() -> r.findViewById(R.id.down) != null);
        r.findViewById(R.id.down).performClick();
        waitUntil(() -> r.getString(R.string.dialog_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The download dialog must be dismissed, not left showing, after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Gallery: a photo opens the pager (download, delete on the camera); a video opens the player. */
    @Test
    public void galleryPhotoPagerAndVideoPlayer() throws Exception {
        // ffmpeg writes a one-second 160x120 test-pattern video at 10 frames per second into the
        // camera's folder, so the player has real video to decode; the exit code must be 0.
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=size=160x120:rate=10:duration=1", "-pix_fmt", "yuv420p",
                new File(cam.folder(), "100MEDIA/YDXJ0101.MP4").getPath()).start();
        assertEquals(0, p.waitFor());
        noDownloadFolder();
        // The shared helper deletes one of the two photos through the pager;
        // ImagePagerTextFragment.isDelete is passed in for it to read.
        final MovieListActivity g = AmbaTestSupport.pagerDeletesOneOfTwoPhotos(MovieListActivity.class, ReviewsImageActivity.class,
                new File(cam.folder(), "100MEDIA/YDXJ0100.JPG"), new File(cam.folder(), "100MEDIA/YDXJ0102.JPG"),
                () -> ImagePagerTextFragment.isDelete).get();
        final android.widget.GridView grid = (android.widget.GridView) g.findViewById(R.id.photo_wall);
        ((android.widget.RadioButton) g.findViewById(R.id.segment_tv_video)).setChecked(true);
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        // Clicking the video cell must start PLVideoViewSimpleActivity with the intent that is
        // then used to build it.
        grid.performItemClick(null, 0, 0);
        Intent play = shadowOf(g).getNextStartedActivity();
        assertEquals(PLVideoViewSimpleActivity.class.getName(), play.getComponent().getClassName());
        PLVideoViewSimpleActivity v = Robolectric.buildActivity(PLVideoViewSimpleActivity.class, play).setup().get();
        // The PLVideoView is the first child of the content view's first child.
        final PLVideoView view = (PLVideoView) ((android.view.ViewGroup) ((android.view.ViewGroup)
                v.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The player must both be playing and report a positive duration, which shows the file was
        // actually decoded.
        waitUntil(() -> view.isPlaying() && view.getDuration() > 0);
    }
}
