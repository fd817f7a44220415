/*
 * Shows a screen of camera capture modes, highlights the mode passed in through the "selectmode"
 * extra, and hands the tapped mode back to the caller as a numeric code. onCreate calls
 * initialize, which reads the code and then runs initView to bind the views and initSetup to set
 * labels and listeners; initSetup ends with setMode. Video, time-lapse, photo, burst, self-timer,
 * photo-burst, edit, freedom and loop use codes 1 to 8 and 10, and setMode and onClick use the
 * same numbering. A tap goes through getResult, which sets the result and finishes the activity.
 * Time-lapse is only accepted when the camera's current video resolution allows it.
 */
package com.ralvelix.a12;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.zenvitor.base.BaseActivity;
import com.zenvitor.util.AppConstant;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.ToastManager;
import com.welrira.CameraApplication;
import com.welrira.ConnectActivity;

public class SelectModeActivity  extends BaseActivity implements View.OnClickListener{

	/**
	 * Points at this activity and is passed as the context to every MyResources call, so it must
	 * be set before initSetup runs.
	 */
	private SelectModeActivity mContext;
	/**
	 * Code of the mode to highlight; it defaults to 0 when the extra is missing, and 0 matches no
	 * case in setMode, so no mode is then highlighted.
	 */
	private int modeType;

	// mode setting :video,loop photo,burst selftimer
	private ImageView video_iv,loop_iv,time_lapse_iv;
	private TextView video_tv,loop_tv,time_lapse_tv;
	private ImageView photo_iv, burst_iv, self_timer_iv, photo_burst_iv;
	private TextView photo_tv, burst_tv, self_timer_tv, photo_burst_tv;
	/**
	 * Bound to the edit and freedom views in initView and returned as codes 7 and 8.
	 */
	private ImageView video_10,video_free;
	private TextView video_10_tv,video_free_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_mode);
		// Add this Activity to a global list of Activity
		CameraApplication.getInstance().addActivity(this);
		initialize();
	}

	private void initialize(){
		mContext = this;
		Intent it = getIntent();
		// The steps below must run in this order because initSetup and setMode dereference the
		// fields that initView assigns.
		modeType = it.getIntExtra("selectmode", 0);
		initBg();
		initView();
		initSetup();
	}

	private void initView(){
		// This layout shows the loop row and hides the slow-motion row.
		findViewById(R.id.loop_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.slow_ll).setVisibility(View.GONE);
		// mode setting : video,photo,burst,selftimer
		photo_tv = (TextView) findViewById(R.id.photo_tv);
		burst_tv = (TextView) findViewById(R.id.burst_tv);
		self_timer_tv = (TextView) findViewById(R.id.self_timer_tv);
		photo_burst_tv = (TextView) findViewById(R.id.photo_burst_tv);
		loop_tv = (TextView) findViewById(R.id.loop_tv);
		photo_iv = (ImageView) findViewById(R.id.photo_iv);
		burst_iv = (ImageView) findViewById(R.id.burst_iv);
		self_timer_iv = (ImageView) findViewById(R.id.self_timer_iv);
		photo_burst_iv = (ImageView) findViewById(R.id.photo_burst_iv);
		loop_iv = (ImageView) findViewById(R.id.loop_iv);
		video_iv = (ImageView) findViewById(R.id.video_iv);
		time_lapse_iv = (ImageView) findViewById(R.id.time_lapse_iv);
		video_tv = (TextView) findViewById(R.id.video_tv);
		time_lapse_tv = (TextView) findViewById(R.id.time_lapse_tv);
		video_10 = (ImageView) findViewById(R.id.edit_iv);
		video_10_tv = (TextView) findViewById(R.id.edit_tv);
		video_free = (ImageView) findViewById(R.id.freedom_iv);
		video_free_tv = (TextView) findViewById(R.id.freedom_tv);
		// slow mode is not offered here
		findViewById(R.id.slow_iv).setVisibility(View.GONE);
	}

	/**
	 * Labels and listeners are set first, and setMode runs last because it styles views that must
	 * already be bound.
	 */
	private void initSetup(){
		video_tv.setText(MyResources.getString(mContext, R.string.mode_video));
		time_lapse_tv.setText(MyResources.getString(mContext, R.string.mode_time_lapse));
		video_10_tv.setText(MyResources.getString(mContext, R.string.mode_edit));
		video_free_tv.setText(MyResources.getString(mContext, R.string.mode_freedom));
		photo_tv.setText(MyResources.getString(mContext, R.string.mode_photo));
		burst_tv.setText(MyResources.getString(mContext, R.string.mode_burst));
		self_timer_tv.setText(MyResources
		 .getString(mContext, R.string.mode_self_timer));
		photo_burst_tv.setText(MyResources.getString(mContext,R.string.mode_photo_burst));
		loop_tv.setText(MyResources.getString(mContext, R.string.setting_video_loop));

		photo_iv.setOnClickListener(this);
		burst_iv.setOnClickListener(this);
		self_timer_iv.setOnClickListener(this);
		photo_burst_iv.setOnClickListener(this);
		video_iv.setOnClickListener(this);
		time_lapse_iv.setOnClickListener(this);
		loop_iv.setOnClickListener(this);
		video_10.setOnClickListener(this);
		video_free.setOnClickListener(this);

		setMode();
	}

	/**
	 * clearMode runs first so that a mode highlighted earlier is reset and at most one mode looks
	 * selected. For example, modeType 3 shows the pressed camera icon and the select color on the
	 * photo label. Codes without a case, such as 0, 9 or anything above 10, leave every mode in
	 * its default look.
	 */
	private void setMode() {
		clearMode();
		switch (modeType) {
		case 1:
			video_iv.setImageResource(R.drawable.mode_video_press);
			video_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		case 2:
			time_lapse_iv.setImageResource(R.drawable.mode_time_lapse_press);
			time_lapse_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		case 3:
			photo_iv.setImageResource(R.drawable.mode_camera_press);
			photo_tv.setTextColor(MyResources.getColor(mContext,AppConstant.TEXT_COLOR_SELECT));
			break;
		case 4:
			burst_iv.setImageResource(R.drawable.mode_burst_press);
			burst_tv.setTextColor(MyResources
					.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		case 5:
			self_timer_iv.setImageResource(R.drawable.mode_self_timer_press);
			self_timer_tv.setTextColor(MyResources
					.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		case 6:
			photo_burst_iv.setImageResource(R.drawable.mode_photo_burst_press);
			photo_burst_tv.setTextColor(MyResources.getColor(mContext,
					AppConstant.TEXT_COLOR_SELECT));
			break;
		case 7:
			video_10.setImageResource(R.drawable.video_10_select);
			video_10_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		case 8:
			video_free.setImageResource(R.drawable.video_free_select);
			video_free_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		case 10:
			loop_iv.setImageResource(R.drawable.loop_video_active);
			loop_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
			break;
		default:
			break;
		}
	}

	/**
	 * Puts each of the nine mode icons and labels back to its unselected drawable and the default
	 * text color.
	 */
	private void clearMode() {
		video_iv.setImageResource(R.drawable.iv_video);
		time_lapse_iv.setImageResource(R.drawable.iv_time_lapse);
		loop_iv.setImageResource(R.drawable.click_video_loop_disable);
		video_10.setImageResource(R.drawable.click_video_10_disable);
		video_free.setImageResource(R.drawable.click_video_free_disable);
		photo_iv.setImageResource(R.drawable.iv_photo);
		burst_iv.setImageResource(R.drawable.iv_burst);
		self_timer_iv.setImageResource(R.drawable.iv_self_timer);
		photo_burst_iv.setImageResource(R.drawable.iv_photo_burst);

		loop_tv.setTextColor(MyResources.getColor(mContext,AppConstant.TEXT_COLOR_DEFAULT));
		video_tv.setTextColor(MyResources.getColor(mContext,AppConstant.TEXT_COLOR_DEFAULT));
		time_lapse_tv.setTextColor(MyResources.getColor(mContext,AppConstant.TEXT_COLOR_DEFAULT));

		video_10_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		video_free_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		photo_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		burst_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		self_timer_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		photo_burst_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
	}

	@Override
	public void onClick(View v) {
		// Maps the tapped view to the same mode codes that setMode understands.
		switch (v.getId()) {
		case R.id.video_iv:
			getResult(1);
			break;
		case R.id.time_lapse_iv:
			// A resolution string that contains "30P" but not "SuperView" is accepted and returns
			// code 2. Any other resolution shows the limit toast, and the activity stays open so
			// the user can choose again.
			if( ConnectActivity.setInfo.getVideo_resolution().contains("30P")
			   && !ConnectActivity.setInfo.getVideo_resolution().contains("SuperView")){
				getResult(2);
			}else{
				// time lapse mode needs a 30P resolution that is not SuperView
				ToastManager.showText(mContext, MyResources.getString(mContext, R.string.timelapse_limit));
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
		default:
			break;
		}
	}

	/**
	 * The result is reported with AppConstant.SELECT_MODE_CODE rather than RESULT_OK, so the
	 * caller has to match that code. The mode travels under AppConstant.MODE_KEY, and finish
	 * closes the screen right after.
	 */
	private void getResult(int mode) {
		Intent it = new Intent();
		it.putExtra(AppConstant.MODE_KEY, mode);
		setResult(AppConstant.SELECT_MODE_CODE, it);
		finish();
	}

}
