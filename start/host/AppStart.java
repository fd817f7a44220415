/*
 * Runs the app's start as one Robolectric test and watches it for a set time. Every 200 ms it lets
 * real and looper time advance together and pops finishing screens off a stack, resuming the one
 * below. It prints and pictures the top screen when its text changes, answers a new permission
 * request, and pushes any newly started activity of the app's own package. The loop ends when the
 * time is up or no screen is left.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app's start, with Robolectric as the Android host: the Application named in the manifest
 * (created by Robolectric), then the manifest's launcher activity, with Wi-Fi on and joined and the
 * stand-in cameras named by -Dcameras running on loopback. It lets time pass, answers a permission
 * request as granted, follows each activity that is started, prints each screen's visible texts and
 * writes a PNG of it into target/start/. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
	/**
	 * The access point reported by the joined Wi-Fi.
	 */
	private static final String BSSID = "02:00:00:00:01:00";

	/** Before the Application is created: it reads the camera settings as it starts. */
	@BeforeClass
	public static void startCameras() throws Exception {
		// An absent cameras property is passed on as an empty string.
		Cameras.start(System.getProperty("cameras", ""));
	}

	@AfterClass
	public static void stopCameras() {
		// Runs once after every test in the class.
		Cameras.stop();
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		joinWifi(app);
		// The app's own launcher intent, read from its package manager.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Top of the stack is the screen on show.
		Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
		screens.push(open(launch));
		// The seconds property defaults to 20, giving an end 20000 ms from now.
		long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 20);
		// Empty at first, so the first screen is always printed.
		String shown = "";
		// Compared by identity, so the same last request is not granted again on each pass.
		ShadowActivity.PermissionsRequest answered = null;
		// Pictures are numbered from 1 in the order they are taken.
		int n = 0;
		while (System.currentTimeMillis() < end) {
			pass(200);
			// Several screens may finish in one pass; each pop resumes the new top, as a phone
			// would.
			while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
				screens.pop().pause().stop().destroy();
				if (!screens.isEmpty()) {
					screens.peek().resume();
				}
			}
			// Every screen has finished, so the app has closed itself.
			if (screens.isEmpty()) {
				break;
			}
			Activity current = screens.peek().get();
			String now = describe(current);
			// Only a change, such as a dialog or toast appearing, prints text and takes a new
			// picture.
			if (!now.equals(shown)) {
				shown = now;
				System.out.println(now);
				snapshot(current, ++n);
			}
			ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
			if (request != null && request != answered) {
				answered = request;
				grant(current, request);
			}
			// Taking the intent removes it from the queue, so each start is opened once; intents
			// for other packages are dropped.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(app.getPackageName())) {
				screens.push(open(next));
			}
		}
	}

	/** Wi-Fi on, joined to a network whose BSSID is the camera's. */
	private static void joinWifi(Application app) {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Quoted, as WifiInfo reports a named network's SSID.
		shadowOf(info).setSSID("\"CAMERA\"");
		shadowOf(info).setBSSID(BSSID);
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// One connected Wi-Fi network, set both as the active network and as the Wi-Fi entry.
		NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(net);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
	}

	private static ActivityController<? extends Activity> open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup takes the screen through create, start and resume.
		return Robolectric.buildActivity(cls, parcelled(intent)).setup();
	}

	/** The started intent as the new screen gets it on a phone: passed through a parcel. */
	public static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			// Rewinds the parcel so reading starts at the intent just written.
			parcel.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(parcel);
		} finally {
			// In finally, so the parcel goes back to the pool even when reading throws.
			parcel.recycle();
		}
	}

	private static void grant(Activity activity, ShadowActivity.PermissionsRequest request) {
		// One GRANTED result per requested permission, in the same order.
		int[] results = new int[request.requestedPermissions.length];
		// Granting at the application first makes later permission checks agree with the result
		// passed to the callback.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		for (int i = 0; i < results.length; i++) {
			results[i] = PackageManager.PERMISSION_GRANTED;
		}
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	/** Real time and the main looper's time pass together, so threads and delayed messages both run. */
	private static void pass(long millis) throws InterruptedException {
		// Sleeping lets worker threads run; idleFor then moves the looper clock by the same
		// amount, so delayed messages that came due are handled.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String describe(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getName() + "\n");
		texts(activity.getWindow().getDecorView(), out);
		// Only the latest dialog is checked, and only while it is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("[dialog]\n");
			texts(dialog.getWindow().getDecorView(), out);
		}
		// The latest toast stays set after it was shown, so later descriptions still include it.
		if (ShadowToast.getLatestToast() != null) {
			out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		// isShown also checks the ancestors, so hidden views and their whole subtrees are skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static void snapshot(Activity activity, int n) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A window not yet laid out has no size to draw into.
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		dir.mkdirs();
		// The number prefix keeps the pictures in the order they were taken.
		File file = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  (picture: " + file + ")");
	}
}
