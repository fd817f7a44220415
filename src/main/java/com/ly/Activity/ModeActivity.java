/*
 * Shows a screen for choosing a camera mode. onCreate loads the layout, reads the current mode
 * from the launching Intent, binds the icons and labels, and highlights the matching one. A tap on
 * an icon sends a selection code back to the caller and closes the screen. Rows for features the
 * camera does not report are hidden, based on CameraProperties. The incoming mode codes and the
 * returned codes use different numbers for the same mode.
 */
package com.ly.Activity;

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
import com.icatch.wificam.customer.type.ICatchMode;
import com.ly.lib.controller.sdkApi.CameraProperties;
import com.welrira.CameraApplication;

public class ModeActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy, so other code
	 * can reach it while it is open; it is null at any other time.
	 */
	public static ModeActivity instance = null;
	/**
	 * Holds this activity as the Context passed to MyResources for strings and colours.
	 */
	private ModeActivity mContext;
	private ImageView photo_iv, video_iv, time_lapse_iv,freedom_iv,edit_iv,
			burst_iv, self_timer_iv, photo_burst_iv;
	private TextView video_tv, time_lapse_tv, edit_tv,freedom_tv,photo_tv, burst_tv,
			self_timer_tv, photo_burst_tv;

	/**
	 * Mode code read from the "currentmode" extra; it is 0 when the extra is missing, and 0
	 * highlights no entry.
	 */
	private int modeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initialize, because every findViewById call there depends
		// on it.
		setContentView(R.layout.activity_mode);
		instance = this;
		initialize();
	}

	private void initialize() {
		mContext = this;
		LinearLayout app_bg=(LinearLayout)findViewById(R.id.app_bg);
		app_bg.setBackgroundColor(getResources().getColor(CameraApplication.BgColorLight));
		Intent intent = getIntent();
		modeType = intent.getIntExtra("currentmode", 0);
		initView();
		initSetup();
	}

	private void initView() {
		// hide the photo burst entry when the camera lacks the burst number property
		if (!CameraProperties.getInstance().hasFuction(CameraProperties.BURST_NUMBER)) {
			LinearLayout photo_burst_ll = (LinearLayout) findViewById(R.id.photo_burst_ll);
			photo_burst_ll.setVisibility(View.GONE);
		}
		// If the camera does not support time-lapse mode, three rows are hidden: video time-lapse,
		// burst and self-timer.
		if(!CameraProperties.getInstance().cameraModeSupport(ICatchMode.ICH_MODE_TIMELAPSE)){
			findViewById(R.id.video_timelapse_ll).setVisibility(View.GONE);
			findViewById(R.id.burst_ll).setVisibility(View.GONE);
			findViewById(R.id.self_ll).setVisibility(View.GONE);
		}
		// Hidden rows are GONE but still part of the layout, so these lookups still find their
		// views and the listeners below still attach.
		photo_tv = (TextView) findViewById(R.id.photo_tv);
		burst_tv = (TextView) findViewById(R.id.burst_tv);
		self_timer_tv = (TextView) findViewById(R.id.self_timer_tv);
		photo_burst_tv = (TextView) findViewById(R.id.photo_burst_tv);
		photo_iv = (ImageView) findViewById(R.id.photo_iv);
		burst_iv = (ImageView) findViewById(R.id.burst_iv);
		self_timer_iv = (ImageView) findViewById(R.id.self_timer_iv);
		photo_burst_iv = (ImageView) findViewById(R.id.photo_burst_iv);

		video_iv = (ImageView) findViewById(R.id.video_iv);
		time_lapse_iv = (ImageView) findViewById(R.id.video_timelapse_iv);
		video_tv = (TextView) findViewById(R.id.video_tv);
		time_lapse_tv = (TextView) findViewById(R.id.video_timelapse_tv);

		edit_iv = (ImageView) findViewById(R.id.edit_iv);
		freedom_iv = (ImageView) findViewById(R.id.freedom_iv);
		edit_tv = (TextView) findViewById(R.id.edit_tv);
		freedom_tv = (TextView) findViewById(R.id.freedom_tv);
	}

	private void initSetup() {
		video_tv.setText(MyResources.getString(mContext, R.string.mode_video));
		time_lapse_tv.setText(MyResources.getString(mContext,
				R.string.mode_time_lapse));
		edit_tv.setText(MyResources.getString(mContext, R.string.mode_edit));
		freedom_tv.setText(MyResources.getString(mContext, R.string.mode_freedom));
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
		video_iv.setOnClickListener(this);
		time_lapse_iv.setOnClickListener(this);
		edit_iv.setOnClickListener(this);
		freedom_iv.setOnClickListener(this);
		// Runs last, after all views are bound and labelled.
		setMode();
	}

	// highlights the icon and label of the mode passed in by the caller
	private void setMode() {
		// Resets every icon and label first, so at most one entry looks selected; codes with no
		// case here, such as 0 or 3, leave all entries plain.
		clearMode();		
		switch(modeType){			
			// Uses the incoming numbering, where 4 is video, 1 is photo and 9 is self-timer; this
			// is not the numbering onClick sends back.
			case 4:
				video_iv.setImageResource(R.drawable.mode_video_press);
				video_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
				break;
			case 2:
				time_lapse_iv.setImageResource(R.drawable.mode_time_lapse_press);
				time_lapse_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
				break;
			case 1:
				photo_iv.setImageResource(R.drawable.mode_camera_press);
				photo_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
				break;
			case 5:
				burst_iv.setImageResource(R.drawable.mode_burst_press);
				burst_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
				break;
			case 6:
				photo_burst_iv.setImageResource(R.drawable.mode_photo_burst_press);
				photo_burst_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
				break;
			case 7:
				edit_iv.setImageResource(R.drawable.video_10_select);
				edit_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
				break;
			case 8:
				freedom_iv.setImageResource(R.drawable.video_free_select);
				freedom_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));				
				break;
			case 9:
				self_timer_iv.setImageResource(R.drawable.mode_self_timer_press);
				self_timer_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));	
				break;
			default:
				break;			
		}
	}

	private void clearMode() {
		video_iv.setImageResource(R.drawable.iv_video);
		time_lapse_iv.setImageResource(R.drawable.iv_time_lapse);
		edit_iv.setImageResource(R.drawable.video_10);
		freedom_iv.setImageResource(R.drawable.video_free);
		photo_iv.setImageResource(R.drawable.iv_photo);
		burst_iv.setImageResource(R.drawable.iv_burst);
		self_timer_iv.setImageResource(R.drawable.iv_self_timer);
		photo_burst_iv.setImageResource(R.drawable.iv_photo_burst);
		video_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		time_lapse_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		edit_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		freedom_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		photo_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		self_timer_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		photo_burst_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		burst_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
	}

	// returns the chosen selection code to the caller
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returned codes run from 1 to 8: video 1, time-lapse 2, photo 3, burst 4, self-timer 5,
		// photo burst 6, edit 7, freedom 8. For example, tapping video returns 1, but passing 1
		// back in highlights photo.
		case R.id.video_iv:
			getResult(1);
			break;
		case R.id.video_timelapse_iv:
			getResult(2);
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
		}
	}

	@Override
	protected void onDestroy() {
		// The static handle is cleared before the superclass teardown, so it never points at a
		// destroyed screen.
		instance = null;
		super.onDestroy();
	}

	/**
	 * Sends the code under AppConstant.MODE_KEY with the result code AppConstant.SELECT_MODE_CODE
	 * instead of RESULT_OK, so the caller must check for that code. finish then closes the screen.
	 * Leaving by the back button sends no mode extra.
	 */
	private void getResult(int mode) {
		Intent intent = new Intent();
		intent.putExtra(AppConstant.MODE_KEY, mode);
		setResult(AppConstant.SELECT_MODE_CODE, intent);
		finish();
	}
}
