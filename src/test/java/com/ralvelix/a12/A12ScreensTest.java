/*
 * Exercises the a12 camera's screens under Robolectric against an AmbaCamera server in A12 form. A
 * new server starts for each test, on the ports fixed once in @BeforeClass. Tests reach a screen
 * either by building it after AmbaTestSupport.connect() or through preview(), which builds
 * PreviewActivity from the connect intent and waits for the card check. @After pauses the
 * controller that preview() kept before it stops the server. Most checks poll with waitUntil,
 * because the app's replies arrive asynchronously, and they compare the screens with files in
 * cam.folder() and values from cam.setting().
 */
package com.ralvelix.a12;

import static com.ralvelix.AmbaTestSupport.pendingResult;
import static com.ralvelix.AmbaTestSupport.pickMode;
import static com.ralvelix.AmbaTestSupport.row;
import static com.ralvelix.AmbaTestSupport.waitUntil;
import static host.AppStart.parcelled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.ralvelix.AmbaTestSupport;
import com.ralvelix.a12.movielist.ImagePagerTextFragment;
import com.ralvelix.a12.movielist.MovieListActivity;
import com.ralvelix.a12.movielist.ReviewsImageActivity;
import com.ralvelix.a12.setting.SdCardSettingActivity;
import com.ralvelix.a12.setting.SettingActivity;
import com.ralvelix.a12.setting.WifiSettingActivity;
import com.ralvelix.lib.lib.AmbaCommandHelper;
import com.welrira.ConnectActivity;
import com.welrira.entity.FileEntity;
import com.welrira.entity.SettingEntity;
import com.zenvitor.activity.UploadActivity;
import com.zenvitor.util.AppConstant;
import com.zenvitor.util.LanguageStringUtil;
import com.zenvitor.util.MyResources;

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
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.AmbaCamera;

/** The a12 screens: the sys_mode settings list leads to the a12 preview, and the a12 card layout to its file list. */
@RunWith(RobolectricTestRunner.class)
public class A12ScreensTest {
    private AmbaCamera cam;
    /**
     * JUnit creates a new instance for each test, so this stays null unless the test called
     * preview().
     */
    private ActivityController<PreviewActivity> controller;

    @BeforeClass
    public static void pointAppAtStandIn() throws Exception {
        // Runs once for the class; each setUp then starts an A12 server on these same ports.
        AmbaTestSupport.fixPorts();
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server with a new temporary card folder.
        cam = AmbaTestSupport.start(AmbaCamera.A12);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause(); // ends the screen's polling threads
        }
        // Closes the app's socket connection first, then the server.
        AmbaTestSupport.stop(cam);
    }

    @Test
    public void connectSyncsClockAndOpensA12Preview() throws Exception {
        Intent preview = AmbaTestSupport.connect();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The clock setting changes from that fixed value only when the app writes its own time
        // after connecting.
        waitUntil(() -> !"2015-01-01 00:00:00".equals(cam.setting("camera_clock")));
    }

    @Test
    public void galleryListsCardFilesWithTheirHttpUrls() throws Exception {
        AmbaTestSupport.connect();
        File photo = new File(cam.folder(), "100MEDIA/YDXJ0200.JPG");
        FileOutputStream o = new FileOutputStream(photo);
        o.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        o.close();
        ActivityController<MovieListActivity> gc = Robolectric.buildActivity(MovieListActivity.class).setup();
        MovieListActivity g = gc.get();
        final GridView grid = (GridView) g.findViewById(R.id.photo_wall);
        // The listing arrives asynchronously, and the grid must settle on exactly the one file.
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        assertTrue(grid.getAdapter() instanceof com.ralvelix.a12.movielist.MovieListAdapter);
        FileEntity f = (FileEntity) grid.getAdapter().getItem(0);
        // The path and URL are the a12 file prefix and URL prefix, each followed by the
        // card-relative name.
        assertEquals(AppConstant.FileHeadA12 + "100MEDIA/YDXJ0200.JPG", f.getPath());
        assertEquals(AppConstant.UrlHeadA12 + "100MEDIA/YDXJ0200.JPG", f.getUrl());
        HttpURLConnection c = (HttpURLConnection) new URL(f.getUrl()).openConnection();
        // Fetching the URL from the server's HTTP port must return status 200 and the file's full
        // length.
        assertEquals(200, c.getResponseCode());
        assertEquals(photo.length(), c.getContentLengthLong());
        // Selection: a row drawn for the selected file shows its frame; reused for it unselected, it hides it.
        View selectAll = g.findViewById(R.id.select_all);
        selectAll.performClick();
        selectAll.performClick();
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.photo_bg).getVisibility());
        selectAll.performClick();
        selectAll.performClick();
        assertEquals(View.GONE, grid.getAdapter().getView(0, row, grid).findViewById(R.id.photo_bg).getVisibility());
        gc.pause(); // leaving the screen ends the selection mode that the next test's gallery would start in
    }

    /** The a12 photo pager: the page's photo is downloaded, then deleted on the camera; the gallery takes the pager's list back. */
    @Test
    public void galleryPhotoPagerDownloadsAndDeletes() throws Exception {
        AmbaTestSupport.connect();
        // The callback reports the photo pager fragment's static delete flag, which the helper
        // waits on together with the file's removal.
        AmbaTestSupport.pagerDeletesOneOfTwoPhotos(MovieListActivity.class, ReviewsImageActivity.class,
                new File(cam.folder(), "100MEDIA/YDXJ0200.JPG"), new File(cam.folder(), "100MEDIA/YDXJ0202.JPG"),
                () -> ImagePagerTextFragment.isDelete);
    }

    /**
     * The a12 photo pager on the last of two photos: a delete that the camera refuses hides the
     * loader; after the last page is deleted, download takes the new last page; a download that
     * fails closes its dialog.
     */
    @Test
    public void pagerRecoversFromRefusedDeleteLastPageDeleteAndFailedDownload() throws Exception {
        AmbaTestSupport.connect();
        for (String name : new String[]{"YDXJ0200.JPG", "YDXJ0202.JPG"}) {
            FileOutputStream o = new FileOutputStream(new File(cam.folder(), "100MEDIA/" + name));
            o.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
            o.close();
        }
        MovieListActivity g = Robolectric.buildActivity(MovieListActivity.class).setup().get();
        final GridView grid = (GridView) g.findViewById(R.id.photo_wall);
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        // The names are read from the adapter instead of assumed, because the grid's order decides
        // which page is last.
        final File last = new File(cam.folder(), "100MEDIA/" + ((FileEntity) grid.getAdapter().getItem(1)).getName());
        final File first = new File(cam.folder(), "100MEDIA/" + ((FileEntity) grid.getAdapter().getItem(0)).getName());
        // Opens the pager on position 1, the last page.
        grid.performItemClick(null, 1, 1);
        final ReviewsImageActivity r = Robolectric.buildActivity(ReviewsImageActivity.class,
                parcelled(shadowOf(g).getNextStartedActivity())).setup().get();
        waitUntil(() -> r.findViewById(R.id.down) != null);
        // The pager's fragment exposes the loader state that the waits below check.
        final ImagePagerTextFragment pager = (ImagePagerTextFragment) r.getSupportFragmentManager()
                .findFragmentById(R.id.rentcars_advert_view);
        final String failed = MyResources.getString(r, R.string.dialog_failed);

        assertTrue(last.delete()); // the camera answers the delete with an error
        r.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refused delete must show the failure toast and hide the loader.
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()) && !pager.isShowLoadingUtil());

        // Recreates the last file as an empty file, so the second delete succeeds.
        new FileOutputStream(last).close();
        r.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !last.exists() && !pager.isShowLoadingUtil());
        r.findViewById(R.id.down).performClick();
        final File got = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/BPRO5/" + first.getName());
        // After the last page is deleted, the download takes the first file, now the last page. It
        // passes once the copy has the same length and the dialog is closed.
        waitUntil(() -> got.length() == first.length() && !ShadowDialog.getLatestDialog().isShowing());

        assertTrue(first.delete()); // the download finds no file
        r.findViewById(R.id.down).performClick();
        // A failed download must still end with a closed progress dialog and the failure toast.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing()
                && failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The a12 Wi-Fi screen names the missing field; the camera's stop-session reply exits it without holding the main thread. */
    @Test
    public void wifiScreenNamesMissingFieldAndExitsOnStopSessionReply() throws Exception {
        AmbaTestSupport.connect();
        final WifiSettingActivity w = Robolectric.buildActivity(WifiSettingActivity.class).setup().get();
        ((TextView) w.findViewById(R.id.wifi_name)).setText("AMBA_NEW");
        w.findViewById(R.id.title_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A name with no password: after saving is confirmed, the toast must name the password
        // field.
        waitUntil(() -> MyResources.getString(w, R.string.wifi_pwd_msg).equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) w.findViewById(R.id.wifi_name)).setText("");
        ((TextView) w.findViewById(R.id.wifi_pwd)).setText("abcdefghij");
        w.findViewById(R.id.title_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reverse case: a 10-character password with an empty name must name the name field.
        waitUntil(() -> MyResources.getString(w, R.string.wifi_name_msg).equals(ShadowToast.getTextOfLatestToast()));

        new AmbaCommandHelper(w).stopSession(); // its 258 reply comes to the screen
        long start = System.currentTimeMillis();
        waitUntil(() -> {
            // Each poll advances the looper 5 s of scheduler time, so delayed posts fire at once.
            // The wall-clock limit of 4 s below shows that the exit came from the reply, not from
            // a wait on the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return w.isFinishing();
        });
        assertTrue(System.currentTimeMillis() - start < 4000);
    }

    private PreviewActivity preview() throws Exception {
        // Keeps the controller for tearDown and returns the activity only after its card check has
        // had time to finish.
        controller = AmbaTestSupport.cardChecked(Robolectric.buildActivity(PreviewActivity.class, AmbaTestSupport.connect()).setup());
        return controller.get();
    }

    private File[] cameraFiles() {
        // Lists the card's 100MEDIA folder; tests count its files to see what the camera saved.
        return new File(cam.folder(), "100MEDIA").listFiles();
    }

    @Test
    public void previewPlaysLiveViewAndShowsWifi() throws Exception {
        final PreviewActivity p = preview();
        final ImageView wifi = (ImageView) p.findViewById(R.id.wifi_level);
        // Passes once live view plays and the Wi-Fi icon has an image as its foreground or
        // background.
        waitUntil(() -> p.isPlaying() && (wifi.getDrawable() != null || wifi.getBackground() != null));
    }

    @Test
    public void shutterRecordsWithRunningTimeAndStopsIntoAFile() throws Exception {
        final PreviewActivity p = preview();
        pickMode(p, 1); // plain video: the app keeps an edit mode picked earlier (editThenFreedomClipsGoToThePreviewAndTheCutter) over a new preview
        final TextView time = (TextView) p.findViewById(R.id.record_time);
        p.findViewById(R.id.start).performClick();
        // The recording must show both in the camera's app_status and as a running time past
        // 00:00:00.
        waitUntil(() -> "record".equals(cam.setting("app_status")));
        waitUntil(() -> time.getVisibility() == View.VISIBLE && !time.getText().toString().equals("00:00:00"));
        p.findViewById(R.id.start).performClick();
        // After the second press, exactly one file must exist and the status must be back to idle.
        waitUntil(() -> cameraFiles().length == 1 && "idle".equals(cam.setting("app_status")));
        assertTrue(cameraFiles()[0].getName().endsWith(".MP4"));

        // self-timer: the camera's 2 s are counted down over the preview until its answer brings the photo
        final ImageView start = (ImageView) p.findViewById(R.id.start);
        final TextView count = (TextView) p.findViewById(R.id.video_loading_text);
        final Set<String> shown = new HashSet<>();
        pickMode(p, 6); // burst, then self-timer: one photo
        // Waiting until the burst rate is no longer off confirms that pick reached the camera
        // before the next pick is sent.
        waitUntil(() -> !"off".equals(cam.setting("photo_burstRate")));
        pickMode(p, 5);
        waitUntil(() -> "2s".equals(cam.setting("photo_selfTimer"))
                && "2s".equals(((TextView) p.findViewById(R.id.delay_text)).getText().toString()));
        start.performClick();
        waitUntil(() -> {
            shown.add(count.getText().toString());
            // Every poll records the countdown text, so shown collects each number displayed. The
            // shutter image back at iv_video_start marks the end of the capture.
            return cameraFiles().length == 2 && shadowOf(start.getDrawable()).getCreatedFromResId() == R.drawable.iv_video_start;
        });
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("2", "1")));
        assertEquals(3, ConnectActivity.upMsgC.getUpOperationC().size()); // a usage record for each press: start, stop, self-timer

        // time-lapse photos (every 3 s): the countdown restarts for each photo; the next click stops the series
        pickMode(p, 4);
        waitUntil(() -> "3s".equals(cam.setting("photo_autoShoot"))
                && "3 s".equals(((TextView) p.findViewById(R.id.delay_text)).getText().toString()));
        shown.clear();
        start.performClick();
        waitUntil(() -> {
            shown.add(count.getText().toString());
            // At least 4 files means at least two time-lapse photos beyond the earlier MP4 and
            // self-timer photo; the countdown must also have reached 1.
            return cameraFiles().length >= 4 && shown.contains("1");
        });
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("3", "2", "1")));
        start.performClick();
        // The countdown hides as soon as the stopping click is made.
        assertEquals(View.GONE, count.getVisibility());
        Thread.sleep(1000); // the stop reaches the camera
        final int taken = cameraFiles().length;
        // 3.2 s is longer than one 3 s interval, so any photo still being taken would raise the
        // count.
        Thread.sleep(3200);
        assertEquals(taken, cameraFiles().length);
    }

    /** The a12 mode picker: photo mode switches the camera (Switch_mode), is shown, and the shutter takes a photo. */
    @Test
    public void pickedModeIsSetOnCameraAndShown() throws Exception {
        PreviewActivity p = preview();
        p.findViewById(R.id.iv_modle).performClick();
        Intent req = pendingResult(p);
        SelectModeActivity sel = Robolectric.buildActivity(SelectModeActivity.class, req).setup().get();
        sel.findViewById(R.id.photo_iv).performClick();
        assertEquals(AppConstant.SELECT_MODE_CODE, shadowOf(sel).getResultCode());
        // The picker's result code and intent are handed to the preview as if SelectModeActivity
        // had finished.
        shadowOf(p).receiveResult(req, AppConstant.SELECT_MODE_CODE, shadowOf(sel).getResultIntent());
        waitUntil(() -> "capture".equals(cam.setting("sys_mode")));
        // Photo mode reads as sys_mode "capture" on the camera, and the label must be modeArr[2],
        // the photo entry.
        assertEquals(LanguageStringUtil.getRString(p, LanguageStringUtil.modeArr[2]),
                ((TextView) p.findViewById(R.id.current_modle)).getText().toString());
        final ImageView start = (ImageView) p.findViewById(R.id.start);
        start.performClick();
        // One JPG, and the shutter image back at its start drawable, mark the end of the capture.
        waitUntil(() -> cameraFiles().length == 1 && cameraFiles()[0].getName().endsWith(".JPG")
                && shadowOf(start.getDrawable()).getCreatedFromResId() == R.drawable.iv_video_start);
    }

    @Test
    public void resolutionOptionsComeFromCameraAndPickIsSetAndShown() throws Exception {
        AmbaTestSupport.resolutionPickIsSetAndShown(cam, preview(), "1280x720 60P 16:9");
    }

    /** a12 settings: a row's option is changed on the camera and reloaded; the Wi-Fi name goes through its dialog. */
    @Test
    public void settingRowAndWifiNameAreChangedOnCamera() throws Exception {
        AmbaTestSupport.connect();
        final SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final ListView list = (ListView) s.findViewById(R.id.setting_list);
        // The list fills asynchronously from the camera, so rows are looked up by name after they
        // appear.
        waitUntil(() -> row(list, "buzzer_volume") >= 0);
        int r = row(list, "buzzer_volume");
        list.performItemClick(null, r, r);
        Intent req = pendingResult(s);
        // Answers the option screen with "mute" as if that option had been picked.
        shadowOf(s).receiveResult(req, AppConstant.SELECT_OPTION_CODE, new Intent().putExtra(AppConstant.OPTION_KEY, "mute"));
        waitUntil(() -> "mute".equals(cam.setting("buzzer_volume")) && row(list, "buzzer_volume") >= 0 // the list refills
                && "mute".equals(((SettingEntity) list.getAdapter().getItem(row(list, "buzzer_volume"))).getResult()));
        r = row(list, "wifi_ssid");
        list.performItemClick(null, r, r);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) d.findViewById(R.id.camera_name)).setText("AMBA_NEW");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "AMBA_NEW".equals(cam.setting("wifi_ssid")));
    }

    /** a12 settings: the format row is listed once and opens the card screen, which shows a card under a gigabyte in megabytes. */
    @Test
    public void formatRowOpensCardScreenInMegabytes() throws Exception {
        AmbaTestSupport.connect();
        // 512 * 1024 KB is 512 MB, under a gigabyte, so the card screen must show it as 512.0M.
        cam.cardKb = 512 * 1024;
        final SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final ListView list = (ListView) s.findViewById(R.id.setting_list);
        waitUntil(() -> row(list, "sdcard_need_format") >= 0);
        int r = row(list, "sdcard_need_format");
        // The format row must be the list's last row.
        assertEquals(list.getAdapter().getCount() - 1, r);
        list.performItemClick(null, r, r);
        final TextView space = (TextView) Robolectric.buildActivity(SdCardSettingActivity.class,
                parcelled(shadowOf(s).getNextStartedActivity())).setup().get().findViewById(R.id.space);
        waitUntil(() -> "Free 512.0M of 512.0M".equals(space.getText().toString()));
    }

    @Test
    public void backKeyStopsSessionAndOpensUpload() throws Exception {
        PreviewActivity p = preview();
        // Back is pressed only after the server sees an open session, so the session's closing can
        // be observed.
        waitUntil(cam::sessionOpen);
        // Back goes through onKeyDown and must be confirmed in a dialog.
        p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !cam.sessionOpen());
        assertEquals(UploadActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(p.isFinishing());
    }

    /** An edit-mode clip whose download fails closes the download dialog and says so. */
    @Test
    public void editClipDownloadFailureClosesItsDialog() throws Exception {
        final PreviewActivity p = preview();
        pickMode(p, 7);
        p.findViewById(R.id.start).performClick();
        waitUntil(60000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Deleting the clip files while the dialog is shown makes the confirmed download fail.
        for (File f : cameraFiles()) {
            assertTrue(f.delete());
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && MyResources.getString(p, R.string.dialog_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The edit mode's clip goes to the media preview, then a freedom clip to the cutter. */
    @Test
    public void editThenFreedomClipsGoToThePreviewAndTheCutter() throws Exception {
        preview();
        // The helper needs the stored controller to pause and resume the preview between the two
        // modes.
        AmbaTestSupport.editThenFreedom(controller);
        assertEquals(2, cameraFiles().length); // one clip per stop
    }
}
