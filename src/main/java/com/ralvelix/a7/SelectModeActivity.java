/*
 * Shows the camera's capture modes as icons, highlights the current one and returns the mode the
 * user taps to the calling activity. Each mode is an integer from 1 to 10. setMode uses these
 * numbers to light up the current mode, and onClick uses the same numbers to send the tapped mode
 * back through getResult. The current mode comes from the selectmode extra. The loop and
 * slow-motion rows are hidden, so those modes can be shown as current but cannot be picked. Time
 * lapse can be picked only when the camera's video resolution allows it.
 */
package com.ralvelix.a7;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.zenvitor.base.BaseActivity;
import com.zenvitor.util.AppConstant;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.ToastManager;
import com.welrira.CameraApplication;
import com.welrira.ConnectActivity;

public class SelectModeActivity extends BaseActivity implements View.OnClickListener {

	private SelectModeActivity mContext;

	/**
	 * Mode number of the current selection. It is 0 when the extra is absent, which matches no
	 * case in setMode, so nothing is highlighted.
	 */
	private int modeType;
	private String delaytime;
	/**
	 * Each mode has an icon, which takes the taps and shows the pressed image, and a label, which
	 * takes the select or default colour.
	 */
	private TextView photo_tv;
	private TextView burst_tv;
	private TextView self_timer_tv;
	private TextView photo_burst_tv;
	private ImageView photo_iv;
	private ImageView burst_iv;
	private ImageView self_timer_iv;
	private ImageView photo_burst_iv;
	private ImageView video_iv;
	private ImageView time_lapse_iv;
	private TextView video_tv;
	private TextView time_lapse_tv;
	private ImageView slow_iv;
	private TextView slow_tv;
	private ImageView loop_iv;
	private TextView loop_tv;
	private ImageView edit_iv;
	private ImageView freedom_iv;
	private TextView edit_tv;
	private TextView freedom_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_mode);
		CameraApplication.getInstance().addActivity(this);
		initialize();
	}

	private void initialize() {
		mContext = this;
		LinearLayout app_bg = (LinearLayout) findViewById(R.id.app_bg);
		// The background colour is read from the resource id held in
		// CameraApplication.BgColorLight.
		app_bg.setBackgroundColor(getResources()
				.getColor(CameraApplication.BgColorLight));
		modeType = getIntent().getIntExtra("selectmode", 0);
		delaytime = getIntent().getStringExtra("delaytime");
		initView();
		initSetup();
	}

	private void initView() {
		// With these rows gone, the loop and slow-motion icons cannot be tapped, even though
		// initSetup still registers their click listeners.
		findViewById(R.id.loop_ll).setVisibility(View.GONE);
		findViewById(R.id.slow_ll).setVisibility(View.GONE);
		photo_tv = (TextView) findViewById(R.id.photo_tv);
		burst_tv = (TextView) findViewById(R.id.burst_tv);
		self_timer_tv = (TextView) findViewById(R.id.self_timer_tv);
		photo_burst_tv = (TextView) findViewById(R.id.photo_burst_tv);
		photo_iv = (ImageView) findViewById(R.id.photo_iv);
		burst_iv = (ImageView) findViewById(R.id.burst_iv);
		self_timer_iv = (ImageView) findViewById(R.id.self_timer_iv);
		photo_burst_iv = (ImageView) findViewById(R.id.photo_burst_iv);
		video_iv = (ImageView) findViewById(R.id.video_iv);
		time_lapse_iv = (ImageView) findViewById(R.id.time_lapse_iv);
		video_tv = (TextView) findViewById(R.id.video_tv);
		time_lapse_tv = (TextView) findViewById(R.id.time_lapse_tv);
		slow_iv = (ImageView) findViewById(R.id.slow_iv);
		slow_tv = (TextView) findViewById(R.id.slow_tv);
		loop_iv = (ImageView) findViewById(R.id.loop_iv);
		loop_tv = (TextView) findViewById(R.id.loop_tv);
		edit_iv = (ImageView) findViewById(R.id.edit_iv);
		freedom_iv = (ImageView) findViewById(R.id.freedom_iv);
		edit_tv = (TextView) findViewById(R.id.edit_tv);
		freedom_tv = (TextView) findViewById(R.id.freedom_tv);
	}

	private void initSetup() {
		// Labels are set in code through MyResources, then every icon gets this activity as its
		// click listener. setMode runs last because it needs all the views and mContext to be set.
		slow_tv.setText(MyResources.getString(mContext, R.string.slowmotion));
		video_tv.setText(MyResources.getString(mContext, R.string.mode_video));
		time_lapse_tv.setText(MyResources.getString(mContext,
				R.string.mode_time_lapse));
		edit_tv.setText(MyResources.getString(mContext, R.string.mode_edit));
		freedom_tv.setText(MyResources.getString(mContext,
				R.string.mode_freedom));
		loop_tv.setText(MyResources.getString(mContext,
				R.string.setting_video_loop));
		photo_tv.setText(MyResources.getString(mContext, R.string.mode_photo));
		burst_tv.setText(MyResources.getString(mContext, R.string.mode_burst));
		self_timer_tv.setText(MyResources.getString(mContext,
				R.string.mode_self_timer));
		photo_burst_tv.setText(MyResources.getString(mContext,
				R.string.mode_photo_burst));
		photo_iv.setOnClickListener(this);
		burst_iv.setOnClickListener(this);
		self_timer_iv.setOnClickListener(this);
		photo_burst_iv.setOnClickListener(this);
		slow_iv.setOnClickListener(this);
		video_iv.setOnClickListener(this);
		time_lapse_iv.setOnClickListener(this);

		edit_iv.setOnClickListener(this);
		freedom_iv.setOnClickListener(this);
		loop_iv.setOnClickListener(this);
		setMode();
	}

	/**
	 * Numbers: 1 video, 2 time lapse, 3 photo, 4 burst, 5 self-timer, 6 photo burst, 7 edit, 8
	 * freedom, 9 slow motion, 10 loop; onClick must use the same numbers. clearMode runs first so
	 * at most one mode ends up highlighted. For example, modeType 4 resets all ten modes, then
	 * sets the pressed burst icon and the select colour on the burst label. A value outside 1 to
	 * 10 leaves every mode at its default.
	 */
	private void setMode() {
		clearMode();
		switch (modeType) {
		case 1:
			video_iv.setImageResource(R.drawable.mode_video_press);
			video_tv.setTextColor(MyResources.getColor(mContext,
					AppConstant.TEXT_COLOR_SELECT));
			break;
		case 2:
			time_lapse_iv.setImageResource(R.drawable.mode_time_lapse_press);
			time_lapse_tv.setTextColor(MyResources.getColor(mContext,
					AppConstant.TEXT_COLOR_SELECT));
			break;
		case 3:
			photo_iv.setImageResource(R.drawable.mode_camera_press);
			photo_tv.setTextColor(MyResources.getColor(mContext,
					AppConstant.TEXT_COLOR_SELECT));
			break;
		case 4:
			burst_iv.setImageResource(R.drawable.mode_burst_press);
			burst_tv.setTextColor(MyResources.getColor(mContext,
					AppConstant.TEXT_COLOR_SELECT));
			break;
		case 5:
			self_timer_iv.setImageResource(R.drawable.mode_self_timer_press);
			self_timer_tv.setTextColor(MyResources.getColor(mContext,
					AppConstant.TEXT_COLOR_SELECT));
			break;
		case 6:
			photo_burst_iv
					.setImageResource(R.drawable.mode_photo_burst_press);
			photo_burst_tv.setTextColor(MyResources.getColor(mContext,
					AppConstant.TEXT_COLOR_SELECT));
			break;

		case 7:
			edit_iv.setImageResource(R.drawable.video_10_select);
			edit_tv.setTextColor(MyResources.getColor(mContext,
					AppConstant.TEXT_COLOR_SELECT));
			break;
		case 8:
			freedom_iv.setImageResource(R.drawable.video_free_select);
			freedom_tv.setTextColor(MyResources.getColor(mContext,
					AppConstant.TEXT_COLOR_SELECT));
			break;
		case 9:
			slow_iv.setImageResource(R.drawable.video_low_action_select);
			slow_tv.setTextColor(MyResources.getColor(mContext,
					AppConstant.TEXT_COLOR_SELECT));
			break;
		case 10:
			loop_iv.setImageResource(R.drawable.loop_video_active);
			loop_tv.setTextColor(MyResources.getColor(mContext,
					AppConstant.TEXT_COLOR_SELECT));
			break;
		}
	}

	/**
	 * Restores the default icon and label colour for all ten modes, hidden rows included, so no
	 * earlier highlight can remain next to the new one.
	 */
	private void clearMode() {
		video_iv.setImageResource(R.drawable.iv_video);
		time_lapse_iv.setImageResource(R.drawable.iv_time_lapse);
		edit_iv.setImageResource(R.drawable.video_10);
		freedom_iv.setImageResource(R.drawable.video_free);
		slow_iv.setImageResource(R.drawable.video_low_action);
		loop_iv.setImageResource(R.drawable.loop_video_disabled);
		photo_iv.setImageResource(R.drawable.iv_photo);
		burst_iv.setImageResource(R.drawable.iv_burst);
		self_timer_iv.setImageResource(R.drawable.iv_self_timer);
		photo_burst_iv.setImageResource(R.drawable.iv_photo_burst);
		video_tv.setTextColor(MyResources.getColor(mContext,
				AppConstant.TEXT_COLOR_DEFAULT));
		time_lapse_tv.setTextColor(MyResources.getColor(mContext,
				AppConstant.TEXT_COLOR_DEFAULT));
		edit_tv.setTextColor(MyResources.getColor(mContext,
				AppConstant.TEXT_COLOR_DEFAULT));
		freedom_tv.setTextColor(MyResources.getColor(mContext,
				AppConstant.TEXT_COLOR_DEFAULT));
		slow_tv.setTextColor(MyResources.getColor(mContext,
				AppConstant.TEXT_COLOR_DEFAULT));
		loop_tv.setTextColor(MyResources.getColor(mContext,
				AppConstant.TEXT_COLOR_DEFAULT));
		photo_tv.setTextColor(MyResources.getColor(mContext,
				AppConstant.TEXT_COLOR_DEFAULT));
		burst_tv.setTextColor(MyResources.getColor(mContext,
				AppConstant.TEXT_COLOR_DEFAULT));
		self_timer_tv.setTextColor(MyResources.getColor(mContext,
				AppConstant.TEXT_COLOR_DEFAULT));
		photo_burst_tv.setTextColor(MyResources.getColor(mContext,
				AppConstant.TEXT_COLOR_DEFAULT));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_iv:
			getResult(1);
			break;
		case R.id.time_lapse_iv:
			// Time lapse is allowed only when the current video resolution string contains 30P or
			// 60P. Any other resolution keeps this screen open and shows a toast instead of
			// returning a mode. The check reads ConnectActivity's static setInfo, which must
			// already be filled when this screen opens.
			if (ConnectActivity.setInfo
					.getVideo_resolution().contains("30P")
					|| ConnectActivity.setInfo
							.getVideo_resolution().contains("60P")) {
				getResult(2);
			} else {
				ToastManager.showText(mContext,
						MyResources.getString(mContext, R.string.timelapse_limit2));
			}
			break;
		case R.id.edit_iv:
			getResult(7);
			break;
		case R.id.freedom_iv:
			getResult(8);
			break;
		case R.id.photo_iv:
			getResult(3);
			break;
		case R.id.burst_iv:
			getResult(4);
			break;
		case R.id.self_timer_iv:
			getResult(5);
			break;
		case R.id.photo_burst_iv:
			getResult(6);
			break;
		case R.id.loop_iv:
			getResult(10);
			break;
		case R.id.slow_iv:
			getResult(9);
			break;
		}
	}

	/**
	 * Returns the mode under MODE_KEY with SELECT_MODE_CODE as the result code rather than
	 * RESULT_OK, so the caller has to compare against that code. finish closes the screen at once,
	 * so each accepted tap makes exactly one choice.
	 */
	private void getResult(int mode) {
		Intent intent = new Intent();
		intent.putExtra(AppConstant.MODE_KEY, mode);
		setResult(AppConstant.SELECT_MODE_CODE, intent);
		finish();
	}

}
