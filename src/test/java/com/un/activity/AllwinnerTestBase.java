package com.un.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dawnwin.brica.R;
import com.softwinner.un.tool.util.UNTool;
import com.welrira.CameraApplication;
import com.welrira.ConnectActivity;
import com.zenvitor.util.MySP;
import com.zenvitor.util.WifiAdminTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.AllwinnerCamera;

/** Starts the stand-in Allwinner camera on loopback and points the app at it. */
public abstract class AllwinnerTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected AllwinnerCamera camera;
	protected ActivityController<ConnectActivity> connect;
	protected Context app;

	@Before
	public void startCamera() throws Exception {
		app = RuntimeEnvironment.getApplication();
		camera = AllwinnerCamera.start(tmp.newFolder("card"), 0);
		System.setProperty("brica.allwinner.host", "127.0.0.1:" + camera.httpPort());
		System.setProperty("brica.allwinner.port", String.valueOf(camera.port()));
		ConnectActivity.unDevice = null;
		CameraApplication.curStatus = 1;
		CameraApplication.curVideoMode = 1;
		CameraApplication.curPhotoMode = 1;
		CameraApplication.sdFree = 0;
		CameraApplication.filesList.clear();
		CameraApplication.isFormatSd = false;
		CameraMain.isPreview = false;
		ImagePagerTextFragment.isDelete = false;
	}

	/** A file already on the camera's card, e.g. "photo/2026-01-02_03-04-05.jpg". */
	protected File onCard(String path, int size) throws Exception {
		File f = new File(tmp.getRoot(), "card/" + path);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		return f;
	}

	/** Stops the camera and waits until the app has seen its session end. */
	protected void cameraGone() throws Exception {
		CameraApplication.isRefresh = false;
		camera.stop();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CameraApplication.isRefresh;
			}
		});
	}

	@After
	public void stopCamera() throws Exception {
		// Lets the app's waiting worker threads end before the next test.
		CameraApplication.isRefresh = true;
		CameraApplication.isSetValue = true;
		CameraApplication.isAliveRefresh = true;
		CameraApplication.curStatus = 1;
		Thread.sleep(300);
		UNTool.getInstance().deInitTool(app);
		camera.stop();
		System.clearProperty("brica.allwinner.host");
		System.clearProperty("brica.allwinner.port");
	}

	/** Connects through ConnectActivity's button, as after a first connect on this Wi-Fi. */
	protected Intent connectCamera() throws Exception {
		connect = Robolectric.buildActivity(ConnectActivity.class).setup();
		String bssid = new WifiAdminTool(app).getBSSID();
		MySP.saveInt(app, bssid == null ? "" : bssid.toUpperCase(Locale.getDefault()), 1);
		connect.get().findViewById(R.id.wifi_connect).performClick();
		Intent next = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(connect.get()).getNextStartedActivity();
			}
		});
		assertEquals(CameraMain.class.getName(), next.getComponent().getClassName());
		connect.pause().stop();
		return next;
	}

	protected ActivityController<CameraMain> openMain() throws Exception {
		Intent intent = connectCamera();
		CameraApplication.sdFree = -1;
		ActivityController<CameraMain> main = Robolectric.buildActivity(CameraMain.class, intent).setup();
		// the first card poll has answered
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CameraApplication.sdFree != -1;
			}
		});
		return main;
	}

	/** A screen opened for a result returns it: paused while it shows, resumed after. */
	protected static void returnResult(ActivityController<?> controller, Intent request, int resultCode, Intent data) {
		controller.pause();
		shadowOf(controller.get()).receiveResult(request, resultCode, data);
		controller.resume();
	}

	/** The latest dialog, e.g. a download's progress, is closed. */
	protected static Callable<Boolean> dialogClosed() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		};
	}

	/** Runs the main looper until c gives a non-null, non-false value (10 s at most). */
	protected static <T> T waitFor(Callable<T> c) throws Exception {
		return waitFor(c, 10);
	}

	protected static <T> T waitFor(Callable<T> c, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = c.call();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}
}
