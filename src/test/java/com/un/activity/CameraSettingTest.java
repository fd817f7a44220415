/*
 * Tests CameraSetting against the loopback camera. Each test connects, opens the screen and waits
 * until its list holds 14 rows. Rows are then clicked by position, and the test checks the values
 * the camera keeps: video size, card files, Wi-Fi name and password. The list and screen fields
 * are set by openSettingsScreen, so row() works only after it has run. A further test counts the
 * loading animation's threads to check that showing the overlay again does not start extra ones.
 */
package com.un.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dawnwin.brica.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingTest extends AllwinnerTestBase {
	private ListView list;
	private CameraSetting setting;

	private CameraSetting.SettingItem row(int position) {
		// Each row is a CameraSetting.SettingItem taken from the adapter; optionValue is the text
		// that row shows.
		return (CameraSetting.SettingItem) list.getAdapter().getItem(position);
	}

	private void openSettings() throws Exception {
		connectCamera();
		openSettingsScreen(10);
	}

	private void openSettingsScreen(int seconds) throws Exception {
		setting = Robolectric.buildActivity(CameraSetting.class).setup().get();
		list = (ListView) setting.findViewById(R.id.listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Fourteen rows is the full settings list, so both the camera's reply and the
				// fallback path are judged by this count.
				return list.getAdapter().getCount() == 14;
			}
		}, seconds);
	}

	/** Without a reply the screen stops waiting and shows the rows with the values last known. */
	@Test
	public void aCameraGoneBeforeTheSettingsCameStillShowsTheRows() throws Exception {
		connectCamera();
		// The camera is stopped before the screen opens, so the rows can only come from values
		// already held; 15 s leaves room for the screen's own wait to run out.
		cameraGone();
		openSettingsScreen(15);
	}

	@Test
	public void rowsComeFromTheCameraAndAnOptionAndFormatAreSent() throws Exception {
		// Set before the screen opens so that row 1 starts on sizes[1], and the later choice of
		// item 3 can be seen to change it.
		camera.config().record_quality = 1;
		// A file on the card lets the format at row 12 be checked by the card becoming empty.
		onCard("photo/2026-01-02_03-04-05.jpg", 100);
		openSettings();
		final String[] sizes = list.getResources().getStringArray(R.array.setting_video_size);
		assertEquals(sizes[1], row(1).optionValue);

		list.performItemClick(null, 1, 1);
		// Choosing item 3 in row 1's dialog must both relabel the row and set the camera's
		// record_quality to 3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sizes[3].equals(row(1).optionValue);
			}
		});
		assertEquals(3, camera.config().record_quality);

		list.performItemClick(null, 12, 12);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return camera.files().isEmpty();
			}
		});
	}

	/** Threads that run a loading animation's frame loop. */
	private static int loadingLoops() {
		// Threads are counted, not stack frames, so the break counts each thread at most once even
		// when several matching frames appear.
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().startsWith("com.zenvitor.util.LoadingUtil$") && e.getMethodName().equals("run")) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	@Test
	public void loadingShownTwiceStaysShownAndAReloadRunsOneAnimation() throws Exception {
		openSettings();
		setting.showLoadingUtil();
		setting.showLoadingUtil();
		// still shown, so taps stay blocked while a reply is awaited
		assertTrue(setting.isShowLoadingUtil());
		// The pause lets the loops started by the two show calls reach their run frames before the
		// baseline is counted.
		Thread.sleep(300);
		int loops = loadingLoops();
		// a reload hides and shows it at once; the new animation replaces the old one
		setting.hideLoadingUtil();
		setting.showLoadingUtil();
		Thread.sleep(300);
		// Hiding and at once showing again must not leave more animation loops than before the
		// reload.
		assertEquals(loops, loadingLoops());
		setting.hideLoadingUtil();
	}

	@Test
	public void wifiNameAndPasswordAreCheckedThenSent() throws Exception {
		openSettings();
		list.performItemClick(null, 13, 13);
		AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) wifi.findViewById(R.id.camera_name)).setText("NEWCAM");
		((EditText) wifi.findViewById(R.id.wifi_password)).setText("short");
		wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.getContext().getString(R.string.password_limit), ShadowToast.getTextOfLatestToast());
		assertEquals("AW_CAMERA", camera.ssid());

		list.performItemClick(null, 13, 13);
		final AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) again.findViewById(R.id.camera_name)).setText("NEWCAM");
		((EditText) again.findViewById(R.id.wifi_password)).setText("abcdefgh9");
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the camera takes the new name and restarts its Wi-Fi; the app then offers to exit
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != again;
			}
		});
		assertEquals("NEWCAM", camera.ssid());
		assertEquals("abcdefgh9", camera.wifiPassword());
		assertEquals(list.getContext().getString(R.string.wifi_change_ok_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
