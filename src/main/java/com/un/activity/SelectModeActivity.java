/*
 * Lets the user pick one of ten camera modes and returns the choice to the calling screen.
 * onCreate reads the current mode number from the intent, finds the mode icons and labels, sets
 * their texts and click listeners, and highlights the current mode. Tapping an icon does not move
 * the highlight; instead it returns that icon's mode number as the activity result and closes the
 * screen. Highlighting and reporting both use the numbers 1 to 10, so setMode and onClick must
 * stay in step.
 */
package com.un.activity;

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
import com.welrira.CameraApplication;

public class SelectModeActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Holds this activity as the context for the MyResources calls in initSetup, setMode and
     * clearMode.
     */
    private SelectModeActivity mContext;

    private ImageView photo_iv, burst_iv, self_timer_iv, photo_burst_iv;

    private TextView photo_tv, burst_tv, self_timer_tv, photo_burst_tv;

    private ImageView video_iv, time_lapse_iv, edit_iv, freedom_iv, slow_iv, loop_iv;

    private TextView video_tv, time_lapse_tv, edit_tv, freedom_tv, slow_tv, loop_tv;

    /**
     * Mode number from the "selectmode" extra. Values 1 to 10 each pick one icon to highlight; the
     * default 0, or any other value, highlights nothing.
     */
    private int modeType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_mode);
        CameraApplication.getInstance().addActivity(this);
        initialize();

    }

    private void initialize()
    {
        // Set first because initSetup, setMode and clearMode all pass it to MyResources.
        mContext = this;
        LinearLayout app_bg = (LinearLayout) findViewById(R.id.app_bg);
        // BgColorLight holds a colour resource id, so it is resolved through getResources before
        // it is applied.
        int col = CameraApplication.BgColorLight;
        app_bg.setBackgroundColor(getResources().getColor(col));
        // Read before initSetup, which ends by calling setMode, and setMode switches on this
        // value.
        modeType = getIntent().getIntExtra("selectmode", 0);
        initView();
        initSetup();

    }

    private void initView()
    {
        // Forces the loop and slow-motion rows to be visible, whatever visibility the layout gives
        // them.
        findViewById(R.id.loop_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.slow_ll).setVisibility(View.VISIBLE);

        // 照片
        photo_tv = (TextView) findViewById(R.id.photo_tv);
        burst_tv = (TextView) findViewById(R.id.burst_tv);
        self_timer_tv = (TextView) findViewById(R.id.self_timer_tv);
        photo_burst_tv = (TextView) findViewById(R.id.photo_burst_tv);
        photo_iv = (ImageView) findViewById(R.id.photo_iv);
        burst_iv = (ImageView) findViewById(R.id.burst_iv);
        self_timer_iv = (ImageView) findViewById(R.id.self_timer_iv);
        photo_burst_iv = (ImageView) findViewById(R.id.photo_burst_iv);

        // 视频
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

    private void initSetup()
    {
        slow_tv.setText(MyResources.getString(mContext, R.string.slowmotion));
        video_tv.setText(MyResources.getString(mContext, R.string.mode_video));
        time_lapse_tv.setText(MyResources.getString(mContext, R.string.mode_time_lapse));
        edit_tv.setText(MyResources.getString(mContext, R.string.mode_edit));
        freedom_tv.setText(MyResources.getString(mContext, R.string.mode_freedom));
        loop_tv.setText(MyResources.getString(mContext, R.string.setting_video_loop));
        photo_tv.setText(MyResources.getString(mContext, R.string.mode_photo));
        burst_tv.setText(MyResources.getString(mContext, R.string.mode_burst));
        self_timer_tv.setText(MyResources.getString(mContext, R.string.mode_self_timer));
        photo_burst_tv.setText(MyResources.getString(mContext, R.string.mode_photo_burst));

        // Only the icons get listeners, so tapping a label on its own does nothing.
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
     * Resets every icon and label to its default look, then gives the one that matches modeType
     * its pressed drawable and selected text colour. For example, modeType 3 switches the photo
     * icon to mode_camera_press and its label to TEXT_COLOR_SELECT.
     */
    private void setMode()
    {
        clearMode();

        switch (modeType)
        {
            // 视频
            case 1:
                video_iv.setImageResource(R.drawable.mode_video_press);
                video_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
                break;

            case 2:
                time_lapse_iv.setImageResource(R.drawable.mode_time_lapse_press);
                time_lapse_tv.setTextColor(MyResources.getColor(mContext,
                        AppConstant.TEXT_COLOR_SELECT));
                break;

            // 照片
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
                self_timer_tv.setTextColor(MyResources.getColor(mContext,
                        AppConstant.TEXT_COLOR_SELECT));
                break;

            case 6:
                photo_burst_iv.setImageResource(R.drawable.mode_photo_burst_press);
                photo_burst_tv.setTextColor(MyResources.getColor(mContext,
                        AppConstant.TEXT_COLOR_SELECT));
                break;

            case 7:
                edit_iv.setImageResource(R.drawable.video_10_select);
                edit_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
                break;

            case 8:
                freedom_iv.setImageResource(R.drawable.video_free_select);
                freedom_tv.setTextColor(MyResources
                        .getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
                break;

            case 9:
                slow_iv.setImageResource(R.drawable.video_low_action_select);
                slow_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_SELECT));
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
     * Sets all ten icons to their normal drawables and all ten labels to TEXT_COLOR_DEFAULT, so at
     * most one mode looks selected after setMode.
     */
    private void clearMode()
    {
        // 视频
        video_iv.setImageResource(R.drawable.iv_video);
        time_lapse_iv.setImageResource(R.drawable.iv_time_lapse);
        edit_iv.setImageResource(R.drawable.video_10);
        freedom_iv.setImageResource(R.drawable.video_free);
        slow_iv.setImageResource(R.drawable.video_low_action);
        loop_iv.setImageResource(R.drawable.loop_video_disabled);

        // 拍照
        photo_iv.setImageResource(R.drawable.iv_photo);
        burst_iv.setImageResource(R.drawable.iv_burst);
        self_timer_iv.setImageResource(R.drawable.iv_self_timer);
        photo_burst_iv.setImageResource(R.drawable.iv_photo_burst);

        // 视频
        video_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
        time_lapse_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
        edit_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
        freedom_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
        slow_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
        loop_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));

        // 拍照
        photo_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
        burst_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
        self_timer_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));
        photo_burst_tv.setTextColor(MyResources.getColor(mContext, AppConstant.TEXT_COLOR_DEFAULT));

    }

    @Override
    public void onClick(View v)
    {
        // Maps each icon to the same number setMode uses for it: video 1, time lapse 2, photo 3,
        // burst 4, self-timer 5, photo burst 6, edit 7, freedom 8, slow motion 9, loop 10.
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

            case R.id.slow_iv:
                getResult(9);
                break;

            default:
                break;
        }

    }

    /**
     * Puts the mode under AppConstant.MODE_KEY, sets AppConstant.SELECT_MODE_CODE as the result
     * code (so the caller has to match on that code), then finishes. For example, tapping the
     * burst icon returns 4.
     */
    private void getResult(int mode)
    {
        Intent intent = new Intent();
        intent.putExtra(AppConstant.MODE_KEY, mode);
        setResult(AppConstant.SELECT_MODE_CODE, intent);
        finish();
    }
}
