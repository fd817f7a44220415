/*
 * Shows a grid of capture-mode icons, highlights the mode passed in by the caller, and returns
 * whichever icon the user taps as an activity result. Startup reads the current mode code from the
 * launching intent. initView then hides unused rows and binds the views, initSetup sets labels and
 * click listeners, and setMode marks the current icon. A tap goes through onClick, which maps the
 * view id to an integer mode code, and getResult packs that code into the result intent and closes
 * the screen. Integer codes appear in both setMode and onClick, so a change to one mapping needs
 * checking against the other.
 */
package com.tortetec.example;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.zenvitor.base.BaseActivity;
import com.zenvitor.util.AppConstant;
import com.zenvitor.util.MyResources;
import com.tortetec.util.ProfileItem;
import com.welrira.CameraApplication;

public class SelectModeActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView video_iv, photo_iv, time_lapse_iv, loop_iv, burst_iv;
	/**
	 * Points at this activity itself; it is set in initialize before initSetup and clearMode pass
	 * it to MyResources.
	 */
	private SelectModeActivity mContext;
	private ImageView  video_10, video_free, photo_burst_iv, self_timer_iv;

	private TextView video_tv, photo_tv, time_lapse_tv, loop_tv, burst_tv, video_10_tv, video_free_tv, self_timer_tv, photo_burst_tv;
	private int modeType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_mode);
        // Registers this activity with the application object before any views are built.
        CameraApplication.getInstance().addActivity(this);
		initialize();
	}

	private void initialize()
	{
        mContext = this;
		// A missing extra gives 0, which matches no case in setMode, so the screen opens with
		// every icon in its default state.
		modeType = getIntent().getIntExtra("selectmode", 0);
		initBg();
		// initView must run before initSetup, which dereferences every view field looked up here
		// and would throw a NullPointerException on an unbound one.
		initView();
		initSetup();
	}

	private void initView()
	{
		findViewById(R.id.timelapse_ll).setVisibility(View.GONE);
		findViewById(R.id.loop_ll).setVisibility(View.VISIBLE);
		findViewById(R.id.slow_ll).setVisibility(View.GONE);
		findViewById(R.id.auto_ll).setVisibility(View.GONE);
		findViewById(R.id.self_ll).setVisibility(View.GONE);
		// Hides the burst row when the shared ProfileItem.list_continue_shot list is empty; the
		// burst icon is still looked up below and still gets a click listener.
		if (ProfileItem.list_continue_shot.size() == 0)
		{
			findViewById(R.id.burst_ll).setVisibility(View.GONE);
		}
		photo_tv = (TextView) findViewById(R.id.photo_tv);
		burst_tv = (TextView) findViewById(R.id.burst_tv);
		self_timer_tv = (TextView) findViewById(R.id.self_timer_tv);
		photo_burst_tv = (TextView) findViewById(R.id.photo_burst_tv);
		photo_iv = (ImageView) findViewById(R.id.photo_iv);
		burst_iv = (ImageView) findViewById(R.id.burst_iv);
		self_timer_iv = (ImageView) findViewById(R.id.self_timer_iv);
		photo_burst_iv = (ImageView) findViewById(R.id.photo_burst_iv);

		loop_iv = (ImageView) findViewById(R.id.loop_iv);
		loop_tv = (TextView) findViewById(R.id.loop_tv);

		video_iv = (ImageView) findViewById(R.id.video_iv);
		time_lapse_iv = (ImageView) findViewById(R.id.time_lapse_iv);

		video_tv = (TextView) findViewById(R.id.video_tv);
		time_lapse_tv = (TextView) findViewById(R.id.time_lapse_tv);
		// The edit and freedom views are held under the names video_10 and video_free, and they
		// report codes 7 and 8 when clicked.
		video_10 = (ImageView) findViewById(R.id.edit_iv);
		video_10_tv = (TextView) findViewById(R.id.edit_tv);
		video_free = (ImageView) findViewById(R.id.freedom_iv);
		video_free_tv = (TextView) findViewById(R.id.freedom_tv);
		findViewById(R.id.slow_iv).setVisibility(View.GONE);
	}

	private void initSetup()
	{
		video_tv.setText(MyResources.getString(mContext, R.string.mode_video));
		time_lapse_tv.setText(MyResources.getString(mContext, R.string.mode_time_lapse));
		video_10_tv.setText(MyResources.getString(mContext, R.string.mode_edit));
		video_free_tv.setText(MyResources.getString(mContext, R.string.mode_freedom));

		photo_tv.setText(MyResources.getString(mContext, R.string.mode_photo));
		burst_tv.setText(MyResources.getString(mContext, R.string.mode_burst));
		self_timer_tv.setText(MyResources.getString(mContext, R.string.mode_self_timer));
		photo_burst_tv.setText(MyResources.getString(mContext, R.string.mode_photo_burst));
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
		// Called last because it recolors views that must already be bound and labelled.
		setMode();
	}

	private void setMode()
	{
		// Resetting every icon and label first leaves at most one highlighted after the switch;
		// for example, modeType 4 ends with only the burst icon and label in the selected style.
		clearMode();
		switch (modeType)
		{
			case 1:
                video_iv.setImageResource(R.drawable.mode_video_press);
				video_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
				break;
			// Code 2 highlights the loop row; the time-lapse icon has no case here, so it is never
			// drawn as selected.
			case 2:
				loop_iv.setImageResource(R.drawable.loop_video_active);
				loop_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
				break;
			case 3:
                photo_iv.setImageResource(R.drawable.mode_camera_press);
                photo_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
				break;
			case 4:
                burst_iv.setImageResource(R.drawable.mode_burst_press);
                burst_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
				break;
			case 5:
                self_timer_iv.setImageResource(R.drawable.mode_self_timer_press);
                self_timer_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
				break;
			case 6:
                photo_burst_iv.setImageResource(R.drawable.mode_photo_burst_press);
                photo_burst_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
				break;
			case 7:
				video_10.setImageResource(R.drawable.video_10_select);
				video_10_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
				break;
			case 8:
				video_free.setImageResource(R.drawable.video_free_select);
				video_free_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
				break;
		}
	}

	/**
	 * Restores all nine icons to their unselected drawables and all nine labels to the default
	 * text color.
	 */
	private void clearMode()
	{
        video_iv.setImageResource(R.drawable.iv_video);
        time_lapse_iv.setImageResource(R.drawable.iv_time_lapse);
		video_10.setImageResource(R.drawable.click_video_10_disable);
		video_free.setImageResource(R.drawable.click_video_free_disable);
		loop_iv.setImageResource(R.drawable.click_video_loop_disable);
		photo_iv.setImageResource(R.drawable.iv_photo);
		burst_iv.setImageResource(R.drawable.iv_burst);
		self_timer_iv.setImageResource(R.drawable.iv_self_timer);
		photo_burst_iv.setImageResource(R.drawable.iv_photo_burst);
		loop_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		video_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		time_lapse_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		video_10_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		video_free_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		photo_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		burst_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		self_timer_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
		photo_burst_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
	}

	/**
	 * Maps the tapped view's id to the code returned to the caller: video 1, time-lapse 2, photo
	 * 3, burst 4, self-timer 5, photo-burst 6, edit 7, freedom 8, loop 10; ids without a case do
	 * nothing.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.video_iv:
				getResult(1);
				break;
			case R.id.time_lapse_iv:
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
			case R.id.loop_iv:
				getResult(10);
				break;
		}
	}

	/**
	 * Returns the chosen code under AppConstant.MODE_KEY with AppConstant.SELECT_MODE_CODE as the
	 * result code rather than RESULT_OK, so the calling activity has to test for that code; finish
	 * then closes this screen.
	 */
	private void getResult(int mode)
	{
		Intent intent = new Intent();
		intent.putExtra(AppConstant.MODE_KEY, mode);
		this.setResult(AppConstant.SELECT_MODE_CODE, intent);
		this.finish();
	}
}
