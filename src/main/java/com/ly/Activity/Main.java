/*
 * Shows the camera's live view and drives the camera from it. onCreate turns the camera's mode
 * into the 1-based pick code modeType through CAMERA_MODES. onResume starts the preview in
 * time-lapse, video or still mode by that code, and onPause stops it. The shutter either captures
 * a photo or toggles recording, and while isRecording is set every other control is refused. A
 * mode picked in ModeActivity is written to the camera before modeType changes, and back closes
 * the SDK session and opens the upload screen.
 */
package com.ly.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.icatch.wificam.customer.type.ICatchMode;
import com.ly.lib.controller.sdkApi.CameraAction;
import com.ly.lib.controller.sdkApi.CameraProperties;
import com.ly.lib.controller.sdkApi.SDKSession;
import com.welrira.CameraApplication;
import com.zenvitor.activity.UploadActivity;
import com.zenvitor.base.BaseActivity;
import com.zenvitor.util.AppConstant;
import com.zenvitor.util.LanguageStringUtil;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.ToastManager;

/**
 * Main screen of the iCatch family (types 30/60): live view, shutter, mode picker and settings.
 */
public class Main extends BaseActivity implements View.OnClickListener {

	/**
	 * ModeActivity returns its own codes (1 video, 2 time-lapse video, 3 photo, 4 burst, 5 self-timer,
	 * 6 photo burst, 7 edit, 8 freedom, as LanguageStringUtil.modeArr[code - 1]); the camera and the
	 * "currentmode" extra use the codes ModeActivity highlights: CAMERA_MODES[code - 1].
	 */
	private static final int[] CAMERA_MODES = { 4, 2, 1, 5, 9, 6, 7, 8 };

	/**
	 * Set to this activity in onCreate and used as the Context for intents, strings and toasts.
	 */
	private Main mContext;
	private ImageView title_back, setting, start, iv_modle;
	private TextView current_modle, record_time;
	/**
	 * Pick code 1..8, or 0 when the camera's mode is not in CAMERA_MODES, including the -1 read
	 * when there is no session.
	 */
	private int modeType;
	/**
	 * True only after a successful start and until a stop succeeds.
	 */
	private boolean isRecording = false;
	private CameraProperties cameraProperties = CameraProperties.getInstance();
	private CameraAction cameraAction = new CameraAction();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		mContext = this;
		CameraApplication.getInstance().addActivity(this);
		initBg();
		RelativeLayout app_title_bg = (RelativeLayout) findViewById(R.id.app_title_bg);
		app_title_bg.setBackgroundColor(getResources().getColor(CameraApplication.BgColorLight));
		title_back = (ImageView) findViewById(R.id.title_back);
		setting = (ImageView) findViewById(R.id.setting);
		start = (ImageView) findViewById(R.id.start);
		iv_modle = (ImageView) findViewById(R.id.iv_modle);
		current_modle = (TextView) findViewById(R.id.current_modle);
		record_time = (TextView) findViewById(R.id.record_time);
		findViewById(R.id.delay_status).setVisibility(View.GONE);
		findViewById(R.id.image_list).setVisibility(View.GONE);
		record_time.setVisibility(View.GONE);
		title_back.setOnClickListener(this);
		setting.setOnClickListener(this);
		start.setOnClickListener(this);
		iv_modle.setOnClickListener(this);

		// Each camera mode appears once in CAMERA_MODES, so at most one index matches: camera mode
		// 5 sits at index 3 and gives modeType 4 (burst).
		int cameraMode = cameraProperties.getCurrentCameraMode();
		for (int i = 0; i < CAMERA_MODES.length; i++) {
			if (CAMERA_MODES[i] == cameraMode) {
				modeType = i + 1;
			}
		}
		showMode();
	}

	private void showMode() {
		// A modeType of 0 shows an empty label; otherwise the label is modeArr at index code − 1.
		current_modle.setText(modeType > 0
				? LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[modeType - 1]) : "");
	}

	private boolean isVideoMode() {
		// Codes 1, 2, 7 and 8 make the shutter record; codes 3 to 6 make it take a photo.
		return modeType == 1 || modeType == 2 || modeType == 7 || modeType == 8;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Live view: the camera streams in the working mode of the current pick.
		cameraAction.startPreview(modeType == 2 ? ICatchMode.ICH_MODE_TIMELAPSE
				: isVideoMode() ? ICatchMode.ICH_MODE_VIDEO : ICatchMode.ICH_MODE_CAMERA);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the start in onResume, so coming back from another screen restarts the stream
		// in the mode current at that moment.
		cameraAction.stopPreview();
	}

	@Override
	public void onClick(View v) {
		// The back key is routed through here as title_back, so it is refused during recording as
		// well.
		if (isRecording && v.getId() != R.id.start) {
			ToastManager.showText(mContext, MyResources.getString(mContext, R.string.recording));
			return;
		}
		switch (v.getId()) {
		case R.id.title_back:
			exit();
			break;
		case R.id.setting:
			startActivity(new Intent(mContext, SetActivity.class));
			break;
		case R.id.iv_modle:
			Intent it = new Intent(mContext, ModeActivity.class);
			// Passes the camera's own mode value rather than modeType, because ModeActivity
			// highlights in camera numbering.
			it.putExtra("currentmode", cameraProperties.getCurrentCameraMode());
			startActivityForResult(it, AppConstant.SELECT_MODE_CODE);
			break;
		case R.id.start:
			boolean ok;
			if (!isVideoMode()) {
				ok = cameraAction.capturePhoto();
			} else if (!isRecording) {
				// ok and isRecording both take the start result, so a refused start leaves the
				// screen idle.
				ok = isRecording = cameraAction.startMovieRecord();
			} else {
				ok = cameraAction.stopMovieRecord();
				// A failed stop keeps isRecording true, so the next press tries to stop again.
				isRecording = !ok;
			}
			// After a photo isRecording is false, so the start icon is shown.
			start.setImageResource(isRecording ? R.drawable.iv_video_stop : R.drawable.iv_video_start);
			if (!ok) {
				ToastManager.showText(mContext, MyResources.getString(mContext, R.string.dialog_failed));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tests the result code, not the request code; any other result leaves the mode untouched.
		if (resultCode == AppConstant.SELECT_MODE_CODE) {
			int res = data.getIntExtra(AppConstant.MODE_KEY, 0);
			// A code outside 1..8 or a refused camera write keeps the old modeType. For example,
			// res 3 writes camera mode CAMERA_MODES[2] = 1 and then sets modeType to 3.
			if (res > 0 && res <= CAMERA_MODES.length && cameraProperties.setCameraMode(CAMERA_MODES[res - 1])) {
				modeType = res;
			}
			// onActivityResult runs before onResume, so the preview started there already uses the
			// new modeType.
			showMode();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sending back through onClick applies the recording guard, and returning true
			// consumes the key.
			onClick(title_back);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Closes the camera session and goes to the upload screen, as the other families do. */
	private void exit() {
		// onPause runs after this, when stopPreview finds no session and returns false.
		SDKSession.destroySession();
		startActivity(new Intent(mContext, UploadActivity.class));
		finish();
	}
}
