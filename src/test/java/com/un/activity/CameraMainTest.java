/*
 * Drives CameraMain against the loopback camera started by AllwinnerTestBase. Each test connects
 * through openMain, clicks the screen's buttons, and polls with waitFor until the camera's state,
 * CameraApplication's static fields or a shown text reaches the expected value. The mode and
 * option screens mostly are not run: pickMode and returnResult hand CameraMain the result it would
 * get back, while freedom mode is picked on a real SelectModeActivity. The recording tests read
 * the app's file list, whose first entry is taken as the newest. The edit and freedom tests follow
 * a clip from the edit question to the preview, the cutter and the exported file.
 */
package com.un.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.welrira.CameraApplication;
import com.welrira.DialogActivity;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.zenvitor.MediaTestFiles;
import com.zenvitor.activity.UploadActivity;
import com.zenvitor.edit.activity.MediaPreviewActivity;
import com.zenvitor.edit.activity.VideoNewCutActivity;
import com.zenvitor.util.AppConstant;
import com.zenvitor.util.LanguageStringUtil;
import com.zenvitor.util.ThreadPoolProxyFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class CameraMainTest extends AllwinnerTestBase {

	private TextView text(CameraMain main, int id) {
		return (TextView) main.findViewById(id);
	}

	/**
	 * Builds a waitFor condition that compares the view's whole text, so a partly updated label
	 * does not pass.
	 */
	private Callable<Boolean> textIs(final CameraMain main, final int id, final String want) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return want.equals(text(main, id).getText().toString());
			}
		};
	}

	@Test
	public void connectOpensMainWithTheCameraSettings() throws Exception {
		// Set before openMain so the settings that the app reads first already hold these values;
		// the screen should show index 3 of setting_video_time and index 2 of
		// RecordQualityOptions.
		camera.config().record_quality = 2;
		camera.config().video_timelapse = 3;
		CameraMain main = openMain().get();
		String[] times = main.getResources().getStringArray(R.array.setting_video_time);
		// The delay label is filled in after the camera answers, so it is polled; the two labels
		// checked after it are read only once this one has arrived.
		waitFor(textIs(main, R.id.delay_text, times[3]));
		assertEquals(LanguageStringUtil.getRString(main, LanguageStringUtil.modeArr[1]),
				text(main, R.id.current_modle).getText().toString());
		assertEquals(CameraApplication.RecordQualityOptions[2], text(main, R.id.video_resolution_text).getText().toString());
	}

	@Test
	public void liveViewShowsAndLowCardSpaceStopsTheRecording() throws Exception {
		final CameraMain main = openMain().get();
		final ViewGroup parent = (ViewGroup) main.findViewById(R.id.parentview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The live view image is the last child added to parentview; a non-null drawable
				// means at least one frame has been drawn.
				return ((ImageView) parent.getChildAt(parent.getChildCount() - 1)).getDrawable() != null;
			}
		});
		assertEquals(View.GONE, main.findViewById(R.id.video_loading).getVisibility());
		main.findViewById(R.id.start).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return camera.isRecording();
			}
		});
		// Shrinking the card while recording lets the app's card poll see too little space; the
		// wait passes only when the camera has stopped and the app's status is back to 1.
		camera.setCapacityMb(100);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !camera.isRecording() && CameraApplication.curStatus == 1;
			}
		});
		assertEquals(main.getString(R.string.no_storage), ShadowToast.getTextOfLatestToast());
	}

	/** Picks a mode as the mode picker returns it. */
	private static void pickMode(ActivityController<CameraMain> controller, int mode) {
		// Clicking iv_modle starts the picker for a result; that request intent is passed back
		// with the chosen mode under MODE_KEY.
		controller.get().findViewById(R.id.iv_modle).performClick();
		returnResult(controller, shadowOf(controller.get()).getNextStartedActivityForResult().intent,
				AppConstant.SELECT_MODE_CODE, new Intent().putExtra(AppConstant.MODE_KEY, mode));
	}

	/** The app's list holds n files and the newest one's thumbnail has come. */
	private static Callable<Boolean> listed(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The size check alone is not enough, because thumbnails arrive after the list;
				// the newest entry's thumbnail URL must also be set.
				return CameraApplication.filesList.size() == n
						&& CameraApplication.filesList.get(0).getFileThumbUrl() != null;
			}
		};
	}

	@Test
	public void shutterInEachCaptureModeShowsTheNewestThumbnail() throws Exception {
		final ActivityController<CameraMain> controller = openMain();
		final CameraMain main = controller.get();
		pickMode(controller, 9); // slow motion
		main.findViewById(R.id.start).performClick();
		// Stops only after one second shows, so the slow motion clip is not empty when the second
		// click ends it.
		waitFor(textIs(main, R.id.record_time, "00:00:01"));
		main.findViewById(R.id.start).performClick();
		waitFor(listed(1));
		assertTrue(camera.slowMotion());
		FileEntity video = CameraApplication.filesList.get(0);
		assertTrue(video.getFileName().endsWith(".mp4"));
		assertEquals("http://127.0.0.1:" + camera.httpPort() + "/thumb/" + video.getFileName().replace(".mp4", ".bmp"),
				video.getFileThumbUrl());

		pickMode(controller, 3); // single shot
		main.findViewById(R.id.start).performClick();
		waitFor(listed(2));
		assertTrue(CameraApplication.filesList.get(0).getFileName().endsWith(".jpg"));
		// The app's newest entry must carry the same path as the first file the camera reports, so
		// the single shot is listed in first place.
		assertEquals(camera.files().get(0), CameraApplication.filesList.get(0).getFilePath());

		// the timed modes: the shutter is pressed once the camera's setting shows
		pickMode(controller, 5); // self-timer, 3 s: the list refreshes when the countdown ends
		waitFor(textIs(main, R.id.delay_text, "3 s"));
		main.findViewById(R.id.start).performClick();
		// The loading text shows the countdown starting at 3, so the shot is listed only after the
		// timer runs out.
		waitFor(textIs(main, R.id.video_loading_text, "3"));
		waitFor(listed(3));
		assertEquals(2, CameraApplication.curStatus);

		pickMode(controller, 6); // burst: three shots, listed after the 3 s wait
		waitFor(textIs(main, R.id.delay_text, "3P/S"));
		main.findViewById(R.id.start).performClick();
		// Six entries means three burst shots added to the three files already listed.
		waitFor(listed(6));

		pickMode(controller, 4); // continuous: row 2 reads the 10 s that the app counts down
		waitFor(textIs(main, R.id.delay_text, "3 s"));
		main.findViewById(R.id.delay_btn).performClick();
		// The options list is read from the dialog request itself; its third entry is expected to
		// be shown as "10 s".
		Intent dialog = shadowOf(main).getNextStartedActivityForResult().intent;
		@SuppressWarnings("unchecked")
		List<String> times = (List<String>) dialog.getSerializableExtra(AppConstant.SET_OPTION_KEY);
		returnResult(controller, dialog, AppConstant.SELECT_OPTION_CODE,
				new Intent().putExtra(AppConstant.OPTION_KEY, times.get(2)));
		waitFor(textIs(main, R.id.delay_text, "10 s"));
		main.findViewById(R.id.start).performClick();
		waitFor(textIs(main, R.id.video_loading_text, "10"));
		// Continuous mode keeps adding shots after its 10 s countdown, so this waits for at least
		// one new file with >= rather than an exact count, and allows 20 s.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CameraApplication.filesList.size() >= 7;
			}
		}, 20);
		// A second press on start ends the continuous run; the status stays 2 and the loading
		// overlay stays hidden.
		main.findViewById(R.id.start).performClick();
		assertEquals(2, CameraApplication.curStatus);
		assertEquals(View.GONE, main.findViewById(R.id.video_loading).getVisibility());
	}

	/** The edit question that the stop of an edit or freedom recording asks. */
	private AlertDialog newDialog(final AlertDialog before) throws Exception {
		// getLatestAlertDialog keeps returning the last dialog even after it has closed, so only a
		// showing dialog that is a different object from before counts as new.
		return waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != before && d != null && d.isShowing() ? d : null;
			}
		}, 20);
	}

	/** The next started screen of the given class, once the clip is downloaded and converted. */
	private Intent started(final CameraMain main, final Class<?> screen, int seconds) throws Exception {
		// getNextStartedActivity removes each intent as it is read, so any other screens started
		// meanwhile are dropped until one of the wanted class appears.
		return waitFor(new Callable<Intent>() {
			public Intent call() {
				Intent i = shadowOf(main).getNextStartedActivity();
				return i != null && screen.getName().equals(i.getComponent().getClassName()) ? i : null;
			}
		}, seconds);
	}

	/** Picks edit mode and starts it; it stops by itself after 10 s and asks whether to edit. */
	private AlertDialog editQuestion(ActivityController<CameraMain> controller) throws Exception {
		pickMode(controller, 7);
		// Captured before the click so that newDialog can tell the edit question from any dialog
		// already shown.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		controller.get().findViewById(R.id.start).performClick();
		return newDialog(before);
	}

	/**
	 * Edit mode stops by itself after 10 s and hands its re-encoded clip to the preview; freedom mode,
	 * picked next on the mode screen, stops only by hand after 30 s and hands its own clip to the cutter.
	 */
	@Test
	public void editThenFreedomModeEachHandTheirOwnClipOn() throws Exception {
		final ActivityController<CameraMain> controller = openMain();
		final CameraMain main = controller.get();
		AlertDialog ask = editQuestion(controller);
		// The edit recording has stopped by itself before the question appeared, so the camera is
		// idle.
		assertFalse(camera.isRecording());
		// Read before the answer is given, because the preview intent must name the same newest
		// file.
		String name = CameraApplication.filesList.get(0).getFileName();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent edit = started(main, MediaPreviewActivity.class, 20);
		assertEquals(name, edit.getStringExtra("file_name"));
		String clip = edit.getStringExtra("path");
		assertTrue(new File(clip).isFile());
		// FFmpegVideoGetInfo returns JSON whose duration field must exceed the 10 s of an edit
		// recording.
		assertTrue(new JSONObject(UtilityAdapter.FFmpegVideoGetInfo(clip)).getDouble("duration") > 10);

		main.findViewById(R.id.iv_modle).performClick();
		Intent req = shadowOf(main).getNextStartedActivityForResult().intent;
		// The picker is run as a real screen, so its freedom button supplies its own result code
		// and intent instead of values made up by the test.
		SelectModeActivity picker = Robolectric.buildActivity(SelectModeActivity.class, req).setup().get();
		picker.findViewById(R.id.freedom_iv).performClick();
		returnResult(controller, req, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The edit question is still the latest alert, so newDialog must skip it and wait for the
		// freedom question.
		AlertDialog before = ask;
		main.findViewById(R.id.start).performClick();
		waitFor(textIs(main, R.id.record_time, "00:00:01"));
		main.findViewById(R.id.start).performClick();
		// Stopping after one second is refused with the video_free_recording toast, and the camera
		// keeps recording.
		assertEquals(main.getString(R.string.video_free_recording), ShadowToast.getTextOfLatestToast());
		assertTrue(camera.isRecording());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A zero-padded "HH:MM:SS" string sorts like the time it shows, so compareTo >=
				// "00:00:31" means at least 31 s have passed. For example, "00:00:30" sorts below
				// it and "00:01:00" sorts above it.
				return text(main, R.id.record_time).getText().toString().compareTo("00:00:31") >= 0;
			}
		}, 45);
		main.findViewById(R.id.start).performClick();
		ask = newDialog(before);
		name = CameraApplication.filesList.get(0).getFileName();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent cut = started(main, VideoNewCutActivity.class, 30);
		assertEquals(name, cut.getStringExtra("file_path"));
		clip = cut.getStringExtra("path");
		assertTrue(new File(clip).isFile());
		double length = new JSONObject(UtilityAdapter.FFmpegVideoGetInfo(clip)).getDouble("duration");
		assertTrue(length > 30);
		// file_duration is in milliseconds, so more than 30000 matches the more than 30 s measured
		// on the file.
		assertTrue(cut.getLongExtra("file_duration", 0) > 30000);

		// the cutter cuts the camera's clip at whole seconds: a window past its start exports its length
		final VideoNewCutActivity cutter = Robolectric.buildActivity(VideoNewCutActivity.class, cut).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Text in the time label shows that the cutter has loaded the clip; only then are
				// the window's layout values meaningful.
				return ((TextView) cutter.findViewById(R.id.video_new_cut_txt_time)).getText().length() > 0;
			}
		});
		RelativeLayout.LayoutParams window = (RelativeLayout.LayoutParams) cutter.findViewById(R.id.video_new_cut_relative1).getLayoutParams();
		// Setting the left margin to the window's own width moves the selection one window width
		// past the clip's start.
		window.leftMargin = window.width;
		cutter.findViewById(R.id.edit_trim).performClick();
		cutter.findViewById(R.id.edit_load).performClick();
		// Trim and then load export the selection; the next screen started by the cutter carries
		// the exported file's path.
		Intent played = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(cutter).getNextStartedActivity();
			}
		}, 30);
		// The window covers width divided by screen width of the clip, so the expected length is
		// that share of the clip's duration. For example, a quarter-screen window on a 32 s clip
		// should give about 8 s. Whole-second cuts allow 2 s of tolerance.
		assertEquals(window.width * length / cutter.getWindowManager().getDefaultDisplay().getWidth(),
				MediaTestFiles.duration(new File(played.getStringExtra("path"))), 2.0);
	}

	/** An edit clip gone from the card before its download: the dialog closes and says so. */
	@Test
	public void aFailedEditDownloadIsReported() throws Exception {
		ActivityController<CameraMain> controller = openMain();
		AlertDialog ask = editQuestion(controller);
		// The app's file path starts with "/" under the card folder, so deleting that file removes
		// the clip before the app can download it.
		assertTrue(new File(tmp.getRoot(), "card" + CameraApplication.filesList.get(0).getFilePath()).delete());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The progress dialog closes even though the download failed, and the last toast reports
		// dialog_failed.
		waitFor(dialogClosed());
		assertEquals(controller.get().getString(R.string.dialog_failed), ShadowToast.getTextOfLatestToast());
	}

	/** Paused and resumed within one card poll: the old poll loop ends, one is left. */
	@Test
	public void aQuickPauseAndResumeLeavesOneCardPoll() throws Exception {
		ActivityController<CameraMain> controller = openMain();
		// The pool is cast so its live count of active threads can be read.
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolProxyFactory.getNormalThreadPoolProxy();
		// the pool threads that stay busy (the card poll among them); short tasks come and go
		int busy = Integer.MAX_VALUE;
		// Thirty samples 50 ms apart, taking the minimum each time, give the number of threads
		// that stay busy for the whole time rather than short tasks caught mid-run.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = Math.min(busy, pool.getActiveCount());
			Thread.sleep(50);
		}
		// If the loop started before the pause did not end, the resume would add a second loop and
		// the active count would stay above the baseline.
		controller.pause().resume();
		final int before = busy;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pool.getActiveCount() <= before;
			}
		});
	}

	@Test
	public void modeResolutionAndIntervalAreSentAndShown() throws Exception {
		final ActivityController<CameraMain> controller = openMain();
		final CameraMain main = controller.get();
		main.findViewById(R.id.iv_modle).performClick();
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SelectModeActivity.class.getName(), picker.getComponent().getClassName());
		// The result code passed back is SELECT_MODE_CODE, as pickMode also does. Mode 2 is
		// expected to set the camera's timelapse to 1 and show the label of modeArr[1].
		returnResult(controller, picker, AppConstant.SELECT_MODE_CODE, new Intent().putExtra(AppConstant.MODE_KEY, 2));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return camera.config().video_timelapse == 1;
			}
		});
		waitFor(textIs(main, R.id.current_modle, LanguageStringUtil.getRString(main, LanguageStringUtil.modeArr[1])));

		main.findViewById(R.id.video_resolution_status).performClick();
		Intent dialog = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<String> sizes = (List<String>) dialog.getSerializableExtra(AppConstant.SET_OPTION_KEY);
		// The resolution chosen at list index 1 must reach the camera as record_quality 1, so the
		// option's index is the value sent.
		returnResult(controller, dialog, AppConstant.SELECT_OPTION_CODE,
				new Intent().putExtra(AppConstant.OPTION_KEY, sizes.get(1)));
		waitFor(textIs(main, R.id.video_resolution_text, sizes.get(1)));
		assertEquals(1, camera.config().record_quality);

		main.findViewById(R.id.delay_btn).performClick();
		dialog = shadowOf(main).getNextStartedActivityForResult().intent;
		@SuppressWarnings("unchecked")
		List<String> times = (List<String>) dialog.getSerializableExtra(AppConstant.SET_OPTION_KEY);
		// The interval at index 4 must reach the camera as video_timelapse 4 and appear in the
		// delay label.
		returnResult(controller, dialog, AppConstant.SELECT_OPTION_CODE,
				new Intent().putExtra(AppConstant.OPTION_KEY, times.get(4)));
		waitFor(textIs(main, R.id.delay_text, times.get(4)));
		assertEquals(4, camera.config().video_timelapse);
	}

	@Test
	public void backIsRefusedWhileRecordingThenTheUploadScreenFollows() throws Exception {
		final CameraMain main = openMain().get();
		main.findViewById(R.id.start).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return camera.isRecording();
			}
		});
		// Back is refused while recording: the screen is not finishing and a recording toast is
		// shown.
		main.findViewById(R.id.title_back).performClick();
		assertFalse(main.isFinishing());
		assertEquals(main.getString(R.string.recording), ShadowToast.getTextOfLatestToast());

		// Back is pressed right after the stop click with no wait, and the test expects it to be
		// accepted at once and to open UploadActivity.
		main.findViewById(R.id.start).performClick();
		main.findViewById(R.id.title_back).performClick();
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(UploadActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void noCardRefusesTheShutter() throws Exception {
		// A capacity of zero is set before connecting, so the first card poll that openMain waits
		// for reports no free space.
		camera.setCapacityMb(0);
		final CameraMain main = openMain().get();
		// The 0 delta requires sdFree to be exactly zero.
		assertEquals(0, CameraApplication.sdFree, 0);
		main.findViewById(R.id.start).performClick();
		assertEquals(main.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
		// The pause gives any stray record request time to reach the camera before checking that
		// none was started.
		Thread.sleep(300);
		assertFalse(camera.isRecording());
	}
}
