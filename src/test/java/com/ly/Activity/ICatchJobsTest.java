/*
 * Runs the app's iCatch screens under Robolectric against an ICatchCamera server that is started
 * for each test with a temporary folder as its card. @Before publishes the server's loopback host
 * and port as brica.icatch.* system properties. @After destroys the SDK session, stops the server
 * and clears those properties, so each test begins with no session. Every test except the connect
 * test opens Main through openMain, which requires prepareSession to succeed first. The tests
 * click views and then check both the screen and the state the server records.
 */
package com.ly.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.ly.lib.controller.sdkApi.CameraProperties;
import com.ly.lib.controller.sdkApi.SDKSession;
import com.welrira.ConnectActivity;
import com.welrira.entity.SettingEntity;
import com.zenvitor.activity.UploadActivity;
import com.zenvitor.util.LanguageStringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import standin.ICatchCamera;

/** The iCatch family's jobs, from the app's screens to the stand-in camera on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ICatchJobsTest {
	/**
	 * JUnit deletes this folder, and the card contents with it, after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ICatchCamera cam;
	private File dir;

	@Before
	public void startCamera() throws Exception {
		// Serves as the camera's card, and tests create and check files in it directly.
		dir = tmp.newFolder("card");
		// 0 is passed as the port; the port actually used is read back with cam.port() below.
		cam = ICatchCamera.start(0, dir);
		// These properties point the app's session at the local server and must be set before any
		// test prepares a session.
		System.setProperty("brica.icatch.host", "127.0.0.1");
		System.setProperty("brica.icatch.port", String.valueOf(cam.port()));
	}

	@After
	public void stopCamera() {
		// The session is closed before the server stops, so no later test inherits a connection or
		// an address.
		SDKSession.destroySession();
		cam.stop();
		System.clearProperty("brica.icatch.host");
		System.clearProperty("brica.icatch.port");
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, so posted UI work has taken effect before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Main openMain() {
		// A failed prepare fails the test here rather than somewhere inside Main's setup.
		assertTrue(SDKSession.prepareSession());
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	private static int color(View tv) {
		// Returns a label's text colour, which is compared with the orange used for the selected
		// mode.
		return ((TextView) tv).getCurrentTextColor();
	}

	@Test
	public void connectOpensMainWithLiveView() throws Exception {
		ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		connect.findViewById(R.id.wifi_connect).performClick();
		Intent next = null;
		// Polls up to 100 times at 50 ms intervals, about 5 s, because the connection completes
		// asynchronously. Each round idles the looper so that a posted start of Main can run.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			idle();
			next = shadowOf(connect).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		// Main is built from the intent ConnectActivity started, so it receives the same extras.
		Main main = Robolectric.buildActivity(Main.class, next).setup().get();
		assertEquals(main.getString(R.string.mode_video), ((TextView) main.findViewById(R.id.current_modle)).getText().toString());
		assertEquals("VIDEO", cam.previewMode());
	}

	@Test
	public void modePickerHighlightsCurrentAndAppliesPick() {
		// In ModeActivity's return order: 1 video ... 8 freedom (LanguageStringUtil.modeArr).
		int[] icons = { R.id.video_iv, R.id.video_timelapse_iv, R.id.photo_iv, R.id.burst_iv,
				R.id.self_timer_iv, R.id.photo_burst_iv, R.id.edit_iv, R.id.freedom_iv };
		int[] labels = { R.id.video_tv, R.id.video_timelapse_tv, R.id.photo_tv, R.id.burst_tv,
				R.id.self_timer_tv, R.id.photo_burst_tv, R.id.edit_tv, R.id.freedom_tv };
		Main main = openMain();
		// The colour a label must have when its mode is selected.
		int selected = main.getResources().getColor(R.color.orange);
		int current = 0; // the camera starts in video mode
		// The loop runs 9 rounds. The 8 picks go to indexes 1, 2 … 7 and then wrap to 0, back to
		// video. The ninth round only checks the highlight after that last pick.
		for (int n = 0; n <= icons.length; n++) {
			main.findViewById(R.id.iv_modle).performClick();
			// Clicking the mode icon starts ModeActivity for a result. Its intent builds the
			// picker and later carries the answer back.
			Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
			ModeActivity mode = Robolectric.buildActivity(ModeActivity.class, pick).setup().get();
			// The camera's mode is highlighted, its neighbour is not.
			assertEquals(selected, color(mode.findViewById(labels[current])));
			// The next label (index 7 wraps to 0) must not be orange, so a picker that highlights
			// every label fails.
			assertFalse(selected == color(mode.findViewById(labels[(current + 1) % labels.length])));
			if (n == icons.length) {
				break;
			}
			current = (current + 1) % icons.length;
			mode.findViewById(icons[current]).performClick();
			ShadowActivity result = shadowOf(mode);
			// The picker's result code and intent are delivered to Main as if ModeActivity had
			// finished. Main's label must then equal the modeArr entry at the picked index.
			shadowOf(main).receiveResult(pick, result.getResultCode(), result.getResultIntent());
			assertEquals(LanguageStringUtil.getRString(main, LanguageStringUtil.modeArr[current]),
					((TextView) main.findViewById(R.id.current_modle)).getText().toString());
		}
	}

	@Test
	public void settingsShowCameraValuesAndSetPicks() {
		Main main = openMain();
		// Set before SetActivity builds its list, so row 2 must show the value as "Incandescent".
		CameraProperties.getInstance().setWhiteBalance(5);
		main.findViewById(R.id.setting).performClick();
		SetActivity set = Robolectric.buildActivity(SetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) set.findViewById(R.id.setting_list);
		assertEquals("Incandescent", ((SettingEntity) list.getAdapter().getItem(2)).getResult());
		// Rows 0-4: burst, self-timer (capture delay), white balance, light frequency, date stamp.
		int[] codes = { ICatchCamera.BURST_NUMBER, ICatchCamera.CAPTURE_DELAY, ICatchCamera.WHITE_BALANCE,
				ICatchCamera.LIGHT_FREQUENCY, ICatchCamera.DATE_STAMP };
		// The SDK value the server must hold after the option at index 1 of each row's dialog is
		// picked, in the same order as codes.
		int[] secondOption = { 3, 3000, 2, 60, 2 };
		for (int row = 0; row < codes.length; row++) {
			list.performItemClick(null, row, row);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog's own label for that option is read first; afterwards the row must show
			// the same text.
			String label = dialog.getListView().getAdapter().getItem(1).toString();
			shadowOf(dialog).clickOnItem(1);
			assertEquals(secondOption[row], cam.property(codes[row]));
			assertEquals(label, ((SettingEntity) list.getAdapter().getItem(row)).getResult());
		}
		list.performItemClick(null, 5, 5); // time-lapse interval: off, 1, 2, 3, 5 ...
		// Index 4 of the interval list (off, 1, 2, 3, 5) is 5. The server must store 5 and the row
		// must show "5".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals(5, cam.property(ICatchCamera.TIMELAPSE_INTERVAL));
		assertEquals("5", ((SettingEntity) list.getAdapter().getItem(5)).getResult());
	}

	@Test
	public void formatEmptiesCardOnlyWhenThereIsOne() throws Exception {
		openMain();
		File photo = new File(dir, "IMG_0001.JPG");
		assertTrue(photo.createNewFile());
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		ListView list = (ListView) set.findViewById(R.id.setting_list);
		// With no card, clicking row 6 must open a dialog with the no-card message.
		cam.setCardPresent(false);
		list.performItemClick(null, 6, 6);
		assertEquals(set.getString(R.string.dialog_no_sd),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		cam.setCardPresent(true);
		list.performItemClick(null, 6, 6);
		// With a card, confirming the dialog formats it. idle() lets the posted work run before
		// the file is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(photo.exists());
	}

	@Test
	public void shutterTakesPhotoAndStartsAndStopsRecording() {
		Main main = openMain(); // the camera starts in video mode
		View start = main.findViewById(R.id.start);
		start.performClick();
		assertTrue(cam.isRecording());
		// nothing gives a recording time or covers the live picture
		assertEquals(View.GONE, main.findViewById(R.id.record_time).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.video_loading).getVisibility());
		start.performClick();
		assertFalse(cam.isRecording());
		assertTrue(new File(dir, "MOV_0001.MOV").length() > 0);

		// Mode 1 makes a freshly built Main open in photo mode. The expected IMG_0002 shows that
		// file numbering continues after the recorded MOV_0001.
		CameraProperties.getInstance().setCameraMode(1); // photo
		Main photoMain = Robolectric.buildActivity(Main.class).setup().get();
		photoMain.findViewById(R.id.start).performClick();
		assertTrue(new File(dir, "IMG_0002.JPG").exists());
		assertFalse(cam.isRecording());
	}

	@Test
	public void recordingWithoutCardFailsAndBackClosesSession() {
		// The card is removed before Main opens, so the shutter press cannot start a recording.
		cam.setCardPresent(false);
		Main main = openMain();
		main.findViewById(R.id.start).performClick();
		assertFalse(cam.isRecording());
		assertEquals(View.GONE, main.findViewById(R.id.record_time).getVisibility());
		// Not recording, so back is allowed: the session closes and the upload screen opens.
		main.findViewById(R.id.title_back).performClick();
		assertEquals(UploadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Going back must both end the session and finish Main.
		assertFalse(SDKSession.isSessionOK());
		assertTrue(main.isFinishing());
	}

	@Test
	public void backIsRefusedWhileRecording() {
		Main main = openMain();
		main.findViewById(R.id.start).performClick();
		// A back press during a recording must leave Main open and the connection up.
		main.findViewById(R.id.title_back).performClick();
		assertFalse(main.isFinishing());
		assertTrue(SDKSession.checkWifiConnection());
	}
}
