package com.ralvelix;

import static host.AppStart.parcelled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.ralvelix.lib.lib.AntsSportsCameraSocketConnection;
import com.welrira.CameraApplication;
import com.welrira.ConnectActivity;
import com.welrira.DialogActivity;
import com.welrira.entity.SettingEntity;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.zenvitor.edit.activity.MediaPreviewActivity;
import com.zenvitor.edit.activity.VideoNewCutActivity;
import com.zenvitor.util.AppConstant;
import com.zenvitor.util.MySP;
import com.zenvitor.util.WifiAdminTool;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.AmbaCamera;

/**
 * Starts the stand-in camera and points the app at it (brica.amba.* settings). AppConstant reads
 * the addresses once, when CameraApplication starts (before any @Before), so the test classes call
 * fixPorts() in @BeforeClass and every start reuses those ports.
 */
public final class AmbaTestSupport {
    private static int[] ports = {0, 0, 0};

    public static void fixPorts() throws IOException {
        start(AmbaCamera.A7).stop();
    }

    public static AmbaCamera start(String form) throws IOException {
        File dir = Files.createTempDirectory("amba").toFile();
        AmbaCamera cam = AmbaCamera.start(form, dir, ports[0], ports[1], ports[2]);
        ports = new int[]{cam.port(), cam.dataPort(), cam.httpPort()};
        System.setProperty("brica.amba.host", "127.0.0.1");
        System.setProperty("brica.amba.port", String.valueOf(cam.port()));
        System.setProperty("brica.amba.dataport", String.valueOf(cam.dataPort()));
        System.setProperty("brica.amba.http", "127.0.0.1:" + cam.httpPort());
        return cam;
    }

    public static void stop(AmbaCamera cam) {
        AntsSportsCameraSocketConnection.getInstance().stop();
        cam.stop();
    }

    /**
     * A preview screen takes the card for missing when the camera's free space has not come 1 s after
     * its resume (a cold first start can be that slow); its next resume checks again.
     */
    public static <T extends Activity> ActivityController<T> cardChecked(ActivityController<T> preview) throws Exception {
        runLooperFor(1500);
        if (!CameraApplication.isOk) {
            preview.pause().resume();
            runLooperFor(1500);
        }
        return preview;
    }

    private static void runLooperFor(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        waitUntil(10000, condition);
    }

    public static void waitUntil(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Connects from ConnectActivity as the app does (Ambarella type 7) and returns the started preview intent. */
    public static Intent connect() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String bssid = new WifiAdminTool(ctx).getBSSID();
        MySP.saveInt(ctx, bssid == null ? "" : bssid.toUpperCase(Locale.getDefault()), 7);
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        activity.findViewById(R.id.wifi_connect).performClick();
        final ShadowActivity shadow = shadowOf(activity);
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        shadow.clearNextStartedActivities(); // its for-result record would answer pendingResult() first
        return started[0];
    }

    /**
     * The preview's edit (10 s) mode stops by itself and hands its re-encoded clip to the media
     * preview; freedom mode, picked next, stops by hand after 30 s and hands its own clip, with its
     * length, to the cutter.
     */
    public static void editThenFreedom(ActivityController<? extends Activity> controller) throws Exception {
        final Activity p = controller.get();
        pickMode(p, 7);
        shadowOf(p).clearNextStartedActivities();
        p.findViewById(R.id.start).performClick();
        waitUntil(60000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] next = new Intent[1];
        waitUntil(60000, () -> (next[0] = shadowOf(p).getNextStartedActivity()) != null);
        assertEquals(MediaPreviewActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(new File(next[0].getStringExtra("path")).length() > 0);

        cardChecked(controller.pause().resume()); // back from the preview
        pickMode(p, 8);
        shadowOf(p).clearNextStartedActivities();
        final TextView time = (TextView) p.findViewById(R.id.record_time);
        p.findViewById(R.id.start).performClick();
        waitUntil(45000, () -> time.getText().toString().compareTo("00:00:31") >= 0);
        p.findViewById(R.id.start).performClick();
        waitUntil(60000, () -> ShadowAlertDialog.getLatestAlertDialog() != ask
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(60000, () -> (next[0] = shadowOf(p).getNextStartedActivity()) != null);
        assertEquals(VideoNewCutActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getLongExtra("file_duration", 0) >= 30000);
        assertTrue(new JSONObject(UtilityAdapter.FFmpegVideoGetInfo(next[0].getStringExtra("path"))).getDouble("duration") > 30);
    }

    /** Picks a mode on the preview as the mode picker returns it. */
    public static void pickMode(Activity p, int mode) throws Exception {
        p.findViewById(R.id.iv_modle).performClick();
        shadowOf(p).receiveResult(pendingResult(p), AppConstant.SELECT_MODE_CODE, new Intent().putExtra(AppConstant.MODE_KEY, mode));
    }

    /** The preview's resolution button offers the camera's options; the picked one is set on the camera and shown. */
    public static void resolutionPickIsSetAndShown(final AmbaCamera cam, Activity p, final String option) throws Exception {
        p.findViewById(R.id.video_resolution_btn).performClick();
        Intent req = pendingResult(p);
        assertEquals(DialogActivity.class.getName(), req.getComponent().getClassName());
        assertTrue(((java.util.List<?>) req.getSerializableExtra(AppConstant.SET_OPTION_KEY)).contains(option));
        shadowOf(p).receiveResult(req, AppConstant.SELECT_OPTION_CODE, new Intent().putExtra(AppConstant.OPTION_KEY, option));
        final TextView shown = (TextView) p.findViewById(R.id.video_resolution_text);
        waitUntil(() -> option.equals(cam.setting("video_resolution")) && shown.getText().toString().equals(option));
    }

    /**
     * The gallery's photo pager, opened on the first of two photos with its intent passed through a
     * parcel: the page's photo is downloaded, then deleted on the camera (pagerDeleted), and back in
     * the gallery, which takes the pager's list, the other photo stays.
     */
    public static <G extends Activity> ActivityController<G> pagerDeletesOneOfTwoPhotos(Class<G> gallery,
            Class<? extends Activity> pager, final File photo, File other, final Callable<Boolean> pagerDeleted) throws Exception {
        for (File f : new File[]{photo, other}) {
            FileOutputStream o = new FileOutputStream(f);
            o.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
            o.close();
        }
        ActivityController<G> gc = Robolectric.buildActivity(gallery).setup();
        final GridView grid = (GridView) gc.get().findViewById(R.id.photo_wall);
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 0, 0);
        Intent started = shadowOf(gc.get()).getNextStartedActivity();
        assertEquals(pager.getName(), started.getComponent().getClassName());
        final Activity r = Robolectric.buildActivity(pager, parcelled(started)).setup().get();
        waitUntil(() -> r.findViewById(R.id.down) != null);
        r.findViewById(R.id.down).performClick();
        final File got = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/BPRO5/" + photo.getName());
        waitUntil(() -> got.length() == photo.length());
        r.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !photo.exists() && pagerDeleted.call());
        gc.pause().resume();
        assertEquals(1, grid.getAdapter().getCount());
        return gc;
    }

    /** The row of a setting list that shows the named setting, or -1. */
    public static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((SettingEntity) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Answers the activity's pending startActivityForResult (started by a click) with a result. */
    public static Intent pendingResult(android.app.Activity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        final ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (req[0] = shadow.getNextStartedActivityForResult()) != null);
        return req[0].intent;
    }
}
