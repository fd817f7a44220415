/*
 * Shows the live video stream from a connected camera device and controls its capture modes.
 * Button taps in onClick and results from the option and mode screens turn into numbered command
 * messages: setCmd, setDateTime and dealFileCmd build them, and the Handler sends them on the main
 * thread. Pool threads wait on the CameraApplication flags isRefresh, isSetValue and
 * isAliveRefresh, which this class only ever clears, then post handler messages that update the
 * UI. The static fields curStatus, curVideoMode, curPhotoMode and configs decide what each button
 * does. In modes 7 and 8, a finished recording can be downloaded, re-encoded with ffmpeg and
 * handed to an editing screen.
 */
package com.un.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.zenvitor.activity.UploadActivity;
import com.zenvitor.base.BaseActivity;
import com.zenvitor.edit.activity.MediaPreviewActivity;
import com.zenvitor.edit.activity.VideoNewCutActivity;
import com.zenvitor.util.AppConstant;
import com.zenvitor.util.LanguageStringUtil;
import com.zenvitor.util.LogManager;
import com.zenvitor.util.MyHandler;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.ThreadPoolProxyFactory;
import com.zenvitor.util.ToastManager;
import com.zenvitor.util.WriteLogToDevice;
import com.rp.rptool.util.RPVideoViewHelper;
import com.welrira.CameraApplication;
import com.welrira.ConnectActivity;
import com.welrira.DialogActivity;
import com.welrira.entity.UploadOperationCollect;
import com.softwinner.un.tool.domain.IOCtrlMessage;
import com.softwinner.un.tool.util.UNIOCtrlDefs;
import com.softwinner.un.tool.util.UNTool;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 预览Activity
 */
public class CameraMain extends BaseActivity implements View.OnClickListener {
	/**
	 * Set to true in onResume and false in onPause, so other classes can read whether this screen
	 * is in the foreground.
	 */
	public static boolean isPreview;
	/**
	 * These constants are the handler's message codes. The literals 200, 1000 and 5151 are also
	 * used as codes, so any new code must not reuse one of those values.
	 */
	private static final int REFRESH_DATA = 102;
	private static final int REQUEST_OK = 106;
	private static final int SEND_IOCTRL_MSG = 103;
	private static final int SHOW_RECORD_TIME = 104;
	private static final int SHOW_SD_FREE = 105;
	public static final int VIDEO_BEGIN_SHOW = 107;
	public static final int VIDEO_END_SHOW = 101;
	public static final int REQUEST_UPDATE_SETTING = 0;
	public static final int DOWNLOAD_VIDEO_PROGRESS_NOTIFY = 99;
	private static final int VIDEO_DEAL_COMPLETED = 100;
	public static final int CANCEL_VIDEO_DOWNLOAD_SUCCESS=88;
	
	

	/**
	 * Holds the labels shown in DialogActivity. onActivityResult turns the chosen label back into
	 * its position with indexOf, so the list must not change between opening the dialog and
	 * handling its result. A label not in the list gives -1.
	 */
	private List<String> dialogList;
	private NetState receiver;// 网络状态变化的广播接收者
	private WifiSSReceiver wifiSSReceiver;// 接收wifi信号强度变化的广播
	private ImageView wifi_level, power;// wifi信号强度和电量的图标
	private ImageView image_list;// 图片列表
	private ImageView setting;// 设置
	private ImageView title_back;// 回退
	private ImageView iv_modle;// 模式选择
	private TextView current_modle; // 当前模式：（照片、视频、超级延时...）
	private TextView video_resolution_text;// 照片的分辨率(720、1080 等)
	private TextView delay_text;// 视频时间段(4秒、1分钟等)
	private ImageView delay_btn;// 设置分辨率、时间段按钮
	private TextView record_time;// 录像时间
	private ImageView start;// 开始拍照、录像
	private RelativeLayout video_resolution_status;
	private RelativeLayout delay_status;
	private RPVideoViewHelper videoHelper;
	private MyUNVideoViewListener videoViewListener;
	/**
	 * Cleared by onPause and exitall. This ends the SD-card poll loop started in onResume.
	 */
	private boolean isAlive;
	/** Counts onResume calls; an SD poll loop runs only while it belongs to the latest one. */
	private volatile int resumeCount;
	private RelativeLayout parentView;// main_surface的父布局
	private CameraMain mContext;
	/**
	 * Both are built once in initPreview with a 16:9 height, and onConfigurationChanged swaps
	 * between them.
	 */
	private RelativeLayout.LayoutParams landscapeParams, portraitParams;
	TimerTask recordTimeTask; // 拍照倒计时任务

	/**
	 * One timer thread runs every countdown task. Each task is cancelled on its own, and a new
	 * task is scheduled on the same timer.
	 */
	Timer recordTimer = new Timer();
	/**
	 * The pattern hh is the 12-hour clock with no AM/PM marker, so 15:04:05 is formatted as
	 * 03:04:05.
	 */
	SimpleDateFormat sDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd hh:mm:ss");

	private View mLoadingView;

	private ProgressBar video_loading_progress;
	private TextView video_loading_text;
	/**
	 * Seconds shown in the loading view during interval and self-timer shooting. Each 5151 message
	 * decrements it.
	 */
	private int countdownTime;
	private String option = "";
	/**
	 * Records which dialog was opened: 2 for resolution, 3 for the interval or duration picker,
	 * and 1 after a mode change. onActivityResult and REQUEST_UPDATE_SETTING check only whether it
	 * equals 3.
	 */
	private int setType;

	/* 对话框 */
	private ProgressDialog progressDialog;
	/**
	 * Shared by the download task and the download dialog's cancel button. The read loop stops on
	 * the next chunk after it turns true.
	 */
	private boolean isCancelled;

	/**
	 * The mode number picked in SelectModeActivity, from 1 to 10. Several places index
	 * LanguageStringUtil.modeArr with modeType - 1, so mode 7 uses entry 6.
	 */
	private int modeType = 1;

	/**
	 * Compared with CameraApplication.sdFree. A value of 0 or less means no card. Any positive
	 * value below this limit blocks starting and stops a running recording.
	 */
	private long minSize = 512; // 最小剩余容量


	private int year, month, day, hour, minute, second; // 要设置到设备的时间
	

	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		CameraApplication.getInstance().addActivity(this);

		initialize();
	}

	/**
	 * The order matters. mContext must be set before initSetup builds WifiSSReceiver, whose field
	 * initializer reads it. The views must be looked up before initSetup attaches listeners to
	 * them.
	 */
	private void initialize() {
		mContext = this;
		initBg();
		RelativeLayout app_title_bg = (RelativeLayout) findViewById(R.id.app_title_bg);
		app_title_bg.setBackgroundColor(getResources().getColor(
				CameraApplication.BgColorLight));
		initTitle();
		initView();
		initSetup();
		initPreview();
	}

	private void initTitle() {
		title_back = (ImageView) findViewById(R.id.title_back);
		setting = (ImageView) findViewById(R.id.setting);
	}

	private void initView() {
		// The stream is drawn into parentview by RPVideoViewHelper, so the surface view is hidden.
		findViewById(R.id.main_surface).setVisibility(View.GONE);// 不用surfaceView
		findViewById(R.id.parentview).setVisibility(View.VISIBLE);

		video_resolution_status = (RelativeLayout) findViewById(R.id.video_resolution_status);
		video_resolution_text = (TextView) findViewById(R.id.video_resolution_text);
		delay_status = (RelativeLayout) findViewById(R.id.delay_status);
		delay_btn = (ImageView) findViewById(R.id.delay_btn);
		delay_text = (TextView) findViewById(R.id.delay_text);
		wifi_level = (ImageView) findViewById(R.id.wifi_level);
		power = (ImageView) findViewById(R.id.power);
		image_list = (ImageView) findViewById(R.id.image_list);
		start = (ImageView) findViewById(R.id.start);
		iv_modle = (ImageView) findViewById(R.id.iv_modle);
		current_modle = (TextView) findViewById(R.id.current_modle);
		record_time = (TextView) findViewById(R.id.record_time);
		mLoadingView = findViewById(R.id.video_loading);
		video_loading_progress = (ProgressBar) findViewById(R.id.video_loading_progress);
		video_loading_text = (TextView) findViewById(R.id.video_loading_text);
	}

	/**
	 * Both receivers are registered here and unregistered in onDestroy, so they stay active from
	 * creation until the activity is destroyed.
	 */
	private void initSetup() {
		dialogList = new ArrayList<String>();
		// 注册网络状态广播接收者
		receiver = new NetState();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receiver, filter);
		// Runs the connectivity check once right away. onReceive ignores its Intent argument, so
		// passing null is fine.
		receiver.onReceive(this, null);

		// 注册wifi信号强度监听广播接收者
		IntentFilter wifiSSFilter = new IntentFilter(
				WifiManager.RSSI_CHANGED_ACTION);
		// The constructor already sets the wifi icon once, so the icon is correct before the first
		// RSSI broadcast arrives.
		wifiSSReceiver = new WifiSSReceiver();
		registerReceiver(wifiSSReceiver, wifiSSFilter);

		title_back.setOnClickListener(this);
		video_resolution_status.setOnClickListener(this);
		delay_btn.setOnClickListener(this);
		setting.setOnClickListener(this);
		image_list.setOnClickListener(this);
		start.setOnClickListener(this);
		iv_modle.setOnClickListener(this);
	}
	
	
	/**
	 * 初始化播放器 
	 */
	private void initPreview() {
		
		// Reads the phone's clock into the year to second fields, then queues command 40977 to set
		// the device clock.
		getDateTime();
		setDateTime(year, month, day, hour, minute, second);
		
		// 设置RPVideoViewHelper：
		// 获取屏幕宽、高
		DisplayMetrics dm = new DisplayMetrics();
		// Example on a 1080x1920 portrait screen: the portrait box is 1080 x 607 (1080*9/16,
		// truncated). The landscape box uses the portrait height as its width, giving 1920 x 1080.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		parentView = (RelativeLayout) findViewById(R.id.parentview);
		landscapeParams = new RelativeLayout.LayoutParams(height, height*9/16);
		landscapeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		portraitParams = new RelativeLayout.LayoutParams(width, width * 9 / 16);
		portraitParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		portraitParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The 15 is in raw pixels, not dp.
		portraitParams.setMargins(0, 15, 0, 0);
		parentView.setLayoutParams(portraitParams);

		// The helper renders the stream into parentView. MyUNVideoViewListener forwards its start
		// and end events to the handler.
		videoHelper = new RPVideoViewHelper(this, parentView);
		// 关于UN videoView的监听
		videoViewListener = new MyUNVideoViewListener();
		videoHelper.setVideoViewListener(videoViewListener);
	}

	
	/**
	 * 在视频预览的同时设置设备拍照、录像等相关参数，UI界面循环读取相关参数值设置
	 */
	private void initUiInterface() {
		// Clears isRefresh, sends 41012 with no payload, and waits on a pool thread, polling every
		// 100 ms with no time limit, until the flag turns true. It then posts REQUEST_OK so the
		// labels are refreshed from configs. The isRefresh flag is shared with getFileList,
		// getThumb and the record ticker, so whichever reply sets it ends every wait in progress.
		CameraApplication.isRefresh = false;
		setCmd(41012, -1);
		ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
			@Override
			public void run() {
				while (!CameraApplication.isRefresh) {
					sleep(100);
				}
				Message sendMsg = handler.obtainMessage();
				sendMsg.what = REQUEST_OK;
				handler.sendMessage(sendMsg);
			}
		});
	}

	
	/**
	 * Gives the timestamp stored on each collected operation record.
	 */
	private String getCurrentTime() {
		return sDateFormat.format(new Date());

	}

	
	@SuppressLint("NewApi") @SuppressWarnings("deprecation") @Override
	public void onClick(View v) {
		Intent it = new Intent();
		String optionName = "";
		String currentName = "";
		String[] videoSizeUIString = null;

		switch (v.getId()) {
		case R.id.title_back:// 退出程序
			if (CameraApplication.curStatus == 3
					|| (CameraApplication.curStatus == 4 && CameraApplication.curPhotoMode == 2)) {
				ToastManager.showText(mContext,
						MyResources.getString(mContext, R.string.recording));
				return;
			}
			// exitall releases the SDK before the upload screen opens. finish then closes this
			// screen, which runs onPause and onDestroy.
			exitall();
			it.setClass(mContext, UploadActivity.class);
			startActivity(it);
			finish();
			break;

		case R.id.setting:// 设置
			if (isRecording
					|| CameraApplication.curStatus == 3
					|| (CameraApplication.curStatus == 4 && CameraApplication.curPhotoMode == 2)) {
				ToastManager.showText(mContext,
						MyResources.getString(mContext, R.string.recording));
				return;
			}
			Intent it1 = new Intent(mContext, CameraSetting.class);
			startActivity(it1);
			break;

		case R.id.video_resolution_status:
			if (isRecording
					|| CameraApplication.curStatus == 3
					|| (CameraApplication.curStatus == 4 && CameraApplication.curPhotoMode == 2)) {
				ToastManager.showText(mContext,
						MyResources.getString(mContext, R.string.recording));
				return;
			}
			setType = 2;
			// 当前是视频还是照片
			if (CameraApplication.curStatus == 1) {
				optionName = "video_resolution";
				if (CameraApplication.curVideoMode == 4) {
					currentName = getResources().getStringArray(
							R.array.setting_video_slow)[CameraApplication.configs
							.getVideo_slow()];  // 慢动作分辨率选择不同格式的视频
					videoSizeUIString = getResources().getStringArray(
							R.array.setting_video_slow);
				} else {
					currentName = CameraApplication.RecordQualityOptions[CameraApplication.configs.record_quality];
					videoSizeUIString = getResources().getStringArray(
							R.array.setting_video_size);
				}
			} else {
				optionName = "photo_size";
				currentName = CameraApplication.PhotoQualityOptions[CameraApplication.configs.photo_quality];
				videoSizeUIString = getResources().getStringArray(
						R.array.setting_photo_size);
			}
			// Copies the labels into dialogList, so the index the user picks matches the device's
			// setting index.
			dialogList.clear();
			// 转换设备数据信息为UI字符串
			for (int i = 0; i < videoSizeUIString.length; i++) {
				dialogList.add(videoSizeUIString[i]);
			}
			Intent itResolution = new Intent(mContext, DialogActivity.class);
			itResolution.putExtra(AppConstant.OPTION_NAME_KEY, optionName);
			itResolution.putExtra(AppConstant.OPTION_CURRENT_KEY, currentName);
			itResolution.putExtra(AppConstant.SET_OPTION_KEY, (Serializable) dialogList);
			// Request code 1 is not checked later. onActivityResult goes only by resultCode.
			startActivityForResult(itResolution, 1);
			break;

		case R.id.delay_btn:
			if (isRecording
					|| CameraApplication.curStatus == 3
					|| (CameraApplication.curStatus == 4 && CameraApplication.curPhotoMode == 2)) {
				ToastManager.showText(mContext,
						MyResources.getString(mContext, R.string.recording));
				return;
			}
			setType = 3;
			// Each case takes the picker title, the list of labels, and the current label from
			// that mode's configs index. For example, mode 4 reads photo_auto from
			// setting_photo_auto.
			switch (modeType) {
			
			case 2: // 延时摄影
				optionName = MyResources.getString(mContext,
						R.string.time_timelapse_video);
				videoSizeUIString = getResources().getStringArray(
						R.array.setting_video_time);
				currentName = videoSizeUIString[CameraApplication.configs.video_timelapse];
				break;
				
			case 4: // 连续拍照
				optionName = MyResources.getString(mContext,
						R.string.time_precise_cont_time);
				videoSizeUIString = getResources().getStringArray(
						R.array.setting_photo_auto);
				currentName = videoSizeUIString[CameraApplication.configs.photo_auto];
				break;
				
			case 5: // 定时拍照
				optionName = MyResources.getString(mContext,
						R.string.time_precise_selftime);
				videoSizeUIString = getResources().getStringArray(
						R.array.setting_photo_self);
				currentName = videoSizeUIString[CameraApplication.configs.photo_self];
				break;

			case 6: //  快速连拍
				optionName = MyResources.getString(mContext,
						R.string.time_burst_capture_number);
				videoSizeUIString = getResources().getStringArray(
						R.array.setting_video_short);
				currentName = videoSizeUIString[CameraApplication.configs.photo_shot];
				break;
				
			case 10: // 循环录像
				optionName = MyResources.getString(mContext,
						R.string.setting_video_loop);
				videoSizeUIString = getResources().getStringArray(
						R.array.setting_video_loop);
				currentName = videoSizeUIString[CameraApplication.configs.record_duration];
				break;

			default:
				break;
			}
			dialogList.clear();
			// 转换设备数据信息为UI字符串
			for (int i = 0; i < videoSizeUIString.length; i++) {
				dialogList.add(videoSizeUIString[i]);
			}
			Intent it2 = new Intent(mContext, DialogActivity.class);
			it2.putExtra(AppConstant.OPTION_NAME_KEY, optionName);
			it2.putExtra(AppConstant.OPTION_CURRENT_KEY, currentName);
			it2.putExtra(AppConstant.SET_OPTION_KEY, (Serializable) dialogList);
			startActivityForResult(it2, 1);// 打开对话框选择设置项
			break;

		case R.id.image_list:
			// 防止Loading状态重复点击
			if (isShowLoadingUtil()) {
				return;
			}
			if (isRecording
					|| CameraApplication.curStatus == 3
					|| (CameraApplication.curStatus == 4 && CameraApplication.curPhotoMode == 2)) {
				ToastManager.showText(mContext,
						MyResources.getString(mContext, R.string.recording));
				return;
			}
			Intent it3 = new Intent(mContext, MovieListActivity.class);
			startActivity(it3);
			break;

		case R.id.start:
			// The free-space check runs before anything else. With sdFree of 0 or less, only the
			// no-card toast appears. A positive value below minSize shows the low-space toast and,
			// if a recording is running, stops it.
			if (CameraApplication.sdFree < minSize) {
				if (CameraApplication.sdFree <= 0) {
					ToastManager.showText(mContext,
							MyResources.getString(mContext, R.string.no_sdcard));
					return;
				}
				ToastManager
						.showText(
								mContext,
								MyResources.getString(mContext,
										R.string.no_storage));
				if (CameraApplication.curStatus==3) {
					stopVideoRecord();
					start.setImageResource(R.drawable.iv_video_start);
				}
				return;
			}
			// 设置开始或停止的标记图片
			if (isRecording
					|| CameraApplication.curStatus == 3
					|| (CameraApplication.curStatus == 4 && CameraApplication.curPhotoMode == 2)) {
				if (modeType == 7) {
					ToastManager.showText(mContext,
							MyResources.getString(mContext, R.string.video_short_recording));
					return;
				} else if (modeType == 8
						&& recordingTime < 30) {
					ToastManager.showText(mContext,
							MyResources.getString(mContext, R.string.video_free_recording));
					return;
				}
				start.setImageResource(R.drawable.iv_video_start);
			} else {
				start.setImageResource(R.drawable.iv_video_stop);
			}
			startRecording();
			break;

		case R.id.iv_modle: // 模式选择
			if (isRecording
					|| CameraApplication.curStatus == 3
					|| (CameraApplication.curStatus == 4 && CameraApplication.curPhotoMode == 2)) {
				ToastManager.showText(mContext,
						MyResources.getString(mContext, R.string.recording));
				return;
			}
			Intent it4 = new Intent(this, SelectModeActivity.class);
			it4.putExtra("selectmode", modeType); 
			startActivityForResult(it4, AppConstant.SELECT_MODE_CODE);	
			break;
		}

	}

	private boolean isRecording; // 标记是否处于录像状态
	private long recordingTime;

	/**
	 * The action depends on curStatus. 1 starts a recording, 2 takes a photo in the current photo
	 * mode, 3 stops the recording, and 4 ends a running interval or self-timer countdown.
	 */
	private void startRecording() {
		LogManager.e("", "CameraMain onCaptureTrigged curStatus = "
				+ CameraApplication.curStatus);
		// Logs the operation first, so a record is kept even when the device rejects the command.
		collectOprationCollect();
		
		switch (CameraApplication.curStatus) {
		
		case 1:
			if (CameraApplication.curVideoMode == 4) {
				// Value 1 starts the recording. stopVideoRecord sends the same command with 0.
				setCmd(41030, 1);  // 慢动作录像
			} else {
				setCmd(41018, 1); // 视频录像
			}
			
			// curStatus is set to 3 before the ticker thread starts, because its loop runs only
			// while the status stays 3.
			CameraApplication.curStatus = 3;
			recordingTime = 0;
			record_time.setVisibility(View.VISIBLE);
			record_time.setText("00:00:00");
			CameraApplication.isRefresh = false;
			// After the device reply sets isRefresh, posts SHOW_RECORD_TIME, then sleeps one
			// second, then increments recordingTime. The first tick therefore shows 0 seconds. The
			// loop ends after stopVideoRecord sets curStatus back to 1.
			ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
				public void run() {
					while (!CameraApplication.isRefresh) {
						sleep(100);
					}
					while (CameraApplication.curStatus == 3) {
						Message sendMsg = handler.obtainMessage();
						sendMsg.what = SHOW_RECORD_TIME;
						handler.sendMessage(sendMsg);
						sleep(1000);
						recordingTime++;
					}
				}
			});
			break;
		case 2:
			isRecording = false;
			mLoadingView.setVisibility(View.GONE);
			video_loading_text.setText("");
			start.setImageResource(R.drawable.iv_video_stop);
			if (recordTimeTask != null) {
				recordTimeTask.cancel();
			}
			// Sends 41016 with no payload in every photo mode. Interval and self-timer then switch
			// curStatus to 4, so the next press goes to case 4.
			setCmd(41016, -1);
			if (CameraApplication.curPhotoMode == 2) {
				isRecording = true;
				CameraApplication.curStatus = 4;
				video_loading_progress.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				// Maps the photo_auto index to seconds: 1 gives 3, 2 gives 10, 3 gives 15, 4 gives
				// 20 and 5 gives 30. Any other index gives 0.
				switch (CameraApplication.configs.getPhoto_auto()) {  // 连续拍照间隔时间设置
				case 1:
					countdownTime = 3;
					break;
				case 2:
					countdownTime = 10;
					break;
				case 3:
					countdownTime = 15;
					break;
				case 4:
					countdownTime = 20;
					break;
				case 5:
					countdownTime = 30;
					break;
				default:
					countdownTime = 0;
					break;
				}
				
				recordTimeTask = new TimerTask() {
					@Override
					public void run() {
						MyHandler.sendMessage(
								5151, "",
								handler);// 通知处理连续拍照
					}
				};
				// The first countdown tick comes after 1.5 s and then once every second. Each tick
				// posts 5151 to the handler.
				recordTimer.schedule(
						recordTimeTask, 1500, 1000);

			} else if (CameraApplication.curPhotoMode == 3) {
				isRecording = true;
				CameraApplication.curStatus = 4;
				video_loading_progress.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE);
				// Maps the photo_self index to seconds: 1 gives 3, 2 gives 5, 3 gives 10 and 4
				// gives 20. Any other index gives 0.
				switch (CameraApplication.configs.getPhoto_self()) {  // 定时拍照间隔时间设置
				case 1:
					countdownTime = 3;
					break;
				case 2:
					countdownTime = 5;
					break;
				case 3:
					countdownTime = 10;
					break;
				case 4:
					countdownTime = 20;
					break;
				default:
					countdownTime = 0;
					break;
				}
				recordTimeTask = new TimerTask() {
					@Override
					public void run() {
						MyHandler.sendMessage(
								5151,
								"", handler);// 通知处理定时拍照
					}
				};
				// The self-timer ticks start after 0.5 s and then come once every second.
				recordTimer.schedule(recordTimeTask, 500, 1000);
			} else if (CameraApplication.curPhotoMode == 4) {  //快速连拍
				// Burst mode stops the stream and shows the loading text. A pool thread then waits
				// for the burst to last, and message 1000 restores the preview.
				isRecording = true;
				stopPreview();
				showLoad();
				ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable(){
					public void run() {
						String burstUI = getResources().getStringArray(R.array.setting_video_short)[CameraApplication.configs.getPhoto_shot()];
						int time = 0;
						// The seconds are parsed from the label before "P/S". For example, "3P/S"
						// gives substring "3" and a 3000 ms wait. "OFF" gives 0 and no wait.
						if (!burstUI.equals("OFF")) {
							time = Integer.valueOf(burstUI.substring(0,
									burstUI.indexOf("P/S")));
						}
						if (time > 0) {
							sleep(time * 1000);
						}
						Message sendMsg=handler.obtainMessage();
						sendMsg.what=1000;
						handler.sendMessage(sendMsg);
					}
				});
			} else {
				// Single shot: waits 1.5 s off the UI thread, then refreshes the file list and
				// resets the start icon on the UI thread.
				showLoadingUtil();
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								getFileList();
								start.setImageResource(R.drawable.iv_video_start);
							}
						});
					}
				}.start();
			}
			break;
		case 3:
			// curStatus is 3 on this path, so the outer test always passes. Video mode 5 refuses
			// to stop, and mode 6 refuses to stop before 30 seconds.
			if (CameraApplication.curStatus == 3
					|| (CameraApplication.curStatus == 4 && CameraApplication.curPhotoMode == 2)) {
				if (CameraApplication.curVideoMode == 5) {
					ToastManager.showText(this,
							MyResources.getString(mContext, R.string.video_short_recording));
					return;
				} else if (CameraApplication.curVideoMode == 6
						&& recordingTime < 30) {
					ToastManager.showText(this,
							MyResources.getString(mContext, R.string.video_free_recording));
					return;
				}
			}
			stopVideoRecord();
			break;// 停止录像
		case 4:
			// A second press during a countdown cancels the timer task, returns to status 2, sends
			// 41016 again and reloads the newest file.
			mLoadingView.setVisibility(View.GONE);
			if (recordTimeTask != null) {
				recordTimeTask.cancel();
			}
			CameraApplication.curStatus = 2;
			setCmd(41016, -1);
			getFileList();
			start.setImageResource(R.drawable.iv_video_start);
			break;
		}
	}

	/**
	 * 停止录像
	 */
	private void stopVideoRecord() {
		// Setting curStatus to 1 first makes the ticker loop end after its current one-second
		// sleep. The stop command pairs with the start command for slow motion (curVideoMode 4) or
		// for normal video.
		isRecording = false;
		CameraApplication.curStatus = 1;
		if (CameraApplication.curVideoMode == 4) {
			setCmd(41030, 0);
		} else {
			setCmd(41018, 0);
		}

		getFileList();
		record_time.setVisibility(View.INVISIBLE);
		start.setImageResource(R.drawable.iv_video_start);
		// A low but positive sdFree repeats the low-space warning. Otherwise the user is asked to
		// wait while the file list reloads.
		if (CameraApplication.sdFree < minSize && CameraApplication.sdFree > 0) {
			ToastManager.showText(mContext, getResources().getString(
					R.string.no_storage));
		} else {
			ToastManager.showText(this, MyResources.getString(mContext, R.string.please_wait));
		}
	}

	/**
	 * Sends 40997 with value 1 and waits, polling every 200 ms, for isRefresh. It then clears
	 * isRecording and calls getThumb on that same pool thread.
	 */
	private void getFileList() {
		CameraApplication.isRefresh = false;
		setCmd(40997, 1);
		ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
			@Override
			public void run() {
				while (!CameraApplication.isRefresh) {
					sleep(200);
				}
				isRecording = false;
				getThumb();
			}
		});
	}

	/**
	 * With an empty filesList, it only hides the loader. Otherwise it sends 41032 with the path of
	 * entry 0, waits for isRefresh, and posts REFRESH_DATA to show that entry's image.
	 */
	private void getThumb() {
		hideLoadingUtil();
		if (CameraApplication.filesList.size() == 0) {
			return;
		}
		CameraApplication.isRefresh = false;
		dealFileCmd(41032,
				CameraApplication.filesList.get(0).getFilePath());
		ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
			@Override
			public void run() {
				while (!CameraApplication.isRefresh) {
					sleep(100);
				}
				Message sendMsg = handler.obtainMessage();
				sendMsg.what = REFRESH_DATA;
				handler.sendMessage(sendMsg);
			}
		});
	}

	/**
	 * 选择设置项目返回数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 获取设置后的数据
		if (resultCode == AppConstant.SELECT_OPTION_CODE) {
			showLoadingUtil();
			option = data.getStringExtra(AppConstant.OPTION_KEY);
			CameraApplication.isRefresh = false;
			CameraApplication.isSetValue = false;
			if (setType == 3) {
				// Each interval mode has its own setting command: 2 uses 41028, 5 uses 41036, 4
				// uses 41038, 6 uses 41048 and 10 uses 40963.
				switch (modeType) {
				case 2:
					setCmd(41028,
							dialogList.indexOf(option));
					break;
				case 5:
					setCmd(41036,
							dialogList.indexOf(option));
					break;
				case 4:
					setCmd(41038,
							dialogList.indexOf(option));
					break;
				case 6:
					setCmd(41048,
							dialogList.indexOf(option));
					break;
				case 10:
					setCmd(40963,
							dialogList.indexOf(option));
					break;
				}
			} else {
				if (CameraApplication.curStatus == 1) {
					// In mode 7, a label ending in 120FPS is refused before any command or wait
					// thread starts, so the loader is hidden here by hand.
					if (modeType == 7
							&& option.endsWith("120FPS")) {
						hideLoadingUtil();
						ToastManager.showText(
								mContext,
								getResources().getString(
										R.string.hight_resolution));
						return;
					}
					if (CameraApplication.curVideoMode == 4) {
						setCmd(41034, dialogList.indexOf(option));
					} else {
						setCmd(40961, dialogList.indexOf(option));
					}
				} else {
					setCmd(40965, dialogList.indexOf(option));
				}
			}

			ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
				@Override
				public void run() {
					while (!CameraApplication.isSetValue) {
						sleep(100);
					}
					handler.obtainMessage(REQUEST_UPDATE_SETTING, 0,
							0, null).sendToTarget();
				}

			});
		}
		// 获取选择模式数据
		if (resultCode == AppConstant.SELECT_MODE_CODE) {
			int res = data.getIntExtra(AppConstant.MODE_KEY, 0);
			// This check and the one above keep mode 7 and a 120FPS resolution from being active
			// together.
			if (res == 7
					&& video_resolution_text.getText().toString()
							.endsWith("120FPS")) {
				ToastManager.showText(mContext,
						getResources().getString(R.string.hight_resolution));
				return;
			}
			modeType = res;
			// Each case sets the mode label and the visibility of the delay row. Video modes set
			// curStatus 1 and a curVideoMode, and photo modes set curStatus 2 and a curPhotoMode.
			// The device setting that selects the mode is sent as 1, and the others are cleared
			// with 0.
			switch (modeType) {
			case 1:
			case 7:
			case 8:
				current_modle.setText(LanguageStringUtil.getRString(mContext,
						LanguageStringUtil.modeArr[(modeType - 1)]));
				setType = 1;
				delay_status.setVisibility(View.GONE);
				CameraApplication.curStatus = 1;
				CameraApplication.curVideoMode = 1;
				// Clears, with value 0, the settings that modes 10 and 2 switch on.
				setCmd(40963, 0);
				setCmd(41028, 0);
				break;

			case 2: // 延时摄影
				current_modle.setText(LanguageStringUtil.getRString(mContext,
						LanguageStringUtil.modeArr[1]));
				setType = 1;
				delay_status.setVisibility(View.VISIBLE);
				delay_text.setText(getResources().getStringArray(
						R.array.setting_video_time)[CameraApplication.configs.video_timelapse]);
				CameraApplication.curStatus = 1;
				CameraApplication.curVideoMode = 2;
				setCmd(41028, 1);
				break;
				
			case 4:
				current_modle.setText(LanguageStringUtil.getRString(mContext,
						LanguageStringUtil.modeArr[3]));
				setType = 1;
				delay_status.setVisibility(View.VISIBLE);
				delay_text.setText(getResources().getStringArray(
						R.array.setting_photo_auto)[CameraApplication.configs.photo_auto]);
				CameraApplication.curStatus = 2;
				CameraApplication.curPhotoMode = 2;
				setCmd(41038, 1);
				break;
				
			case 3:
				current_modle.setText(LanguageStringUtil.getRString(mContext,
						LanguageStringUtil.modeArr[2]));
				setType = 1;
				delay_status.setVisibility(View.GONE);
				CameraApplication.curStatus = 2;
				CameraApplication.curPhotoMode = 1;
				// Clears, with value 0, the settings used by modes 5, 4 and 6.
				setCmd(41036, 0);
				setCmd(41038, 0);
				setCmd(41048, 0);
				break;
				
			case 5:
				current_modle.setText(LanguageStringUtil.getRString(mContext,
						LanguageStringUtil.modeArr[4]));
				setType = 1;
				delay_status.setVisibility(View.VISIBLE);
				delay_text.setText(getResources().getStringArray(
						R.array.setting_photo_self)[CameraApplication.configs.photo_self]);
				CameraApplication.curStatus = 2;
				CameraApplication.curPhotoMode = 3;
				setCmd(41036, 1);
				break;
				
			case 6:
				current_modle.setText(LanguageStringUtil.getRString(mContext,
						LanguageStringUtil.modeArr[5]));
				setType = 1;
				delay_status.setVisibility(View.VISIBLE);
				delay_text.setText(getResources().getStringArray(
						R.array.setting_video_short)[CameraApplication.configs.photo_shot]);
				CameraApplication.curStatus = 2;
				CameraApplication.curPhotoMode = 4;
				setCmd(41048, 1);
				break;
				
			case 9: // 时长电影-慢动作
				current_modle.setText(LanguageStringUtil.getRString(mContext,
						LanguageStringUtil.modeArr[(modeType - 1)]));
				setType = 1;
				delay_status.setVisibility(View.GONE);
				CameraApplication.curStatus = 1;
				CameraApplication.curVideoMode = 4;
				// Slow motion sends no command here. Only curVideoMode 4 changes, which switches
				// the resolution list and the record command.
				break;
				
			case 10:
				current_modle.setText(LanguageStringUtil.getRString(mContext,
						LanguageStringUtil.modeArr[9]));
				setType = 1;
				delay_status.setVisibility(View.VISIBLE);
				delay_text.setText(getResources().getStringArray(
						R.array.setting_video_loop)[CameraApplication.configs.record_duration]);
				CameraApplication.curStatus = 1;
				CameraApplication.curVideoMode = 3;
				setCmd(40963, 1);
				break;
			}

			// Re-reads the device state. The REQUEST_OK handler may then change modeType again
			// from the returned configs.
			initUiInterface();
		}
	}

	/**
	 * Splits recordingTime seconds into hours, minutes and seconds, each zero-padded to two
	 * digits. For example, 3725 gives 01:02:05. Hours above 99 simply print more digits.
	 */
	private void showRecordTime() {
		int hour = (int) (recordingTime / 3600);
		int minute = (int) (recordingTime % 3600 / 60);
		int second = (int) (recordingTime % 3600 % 60);
		String strH = "" + hour;
		String strM = "" + minute;
		String strS = "" + second;
		if (hour < 10) {
			strH = "0" + hour;
		}
		if (minute < 10) {
			strM = "0" + minute;
		}
		if (second < 10) {
			strS = "0" + second;
		}
		record_time.setText(strH + ":" + strM + ":" + strS);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击返回键
			showExitConfirmDialog();
		}
		return false;
	}

	/**
	 * OK releases the SDK, opens the upload screen and finishes this activity. Cancel only closes
	 * the dialog.
	 */
	private void showExitConfirmDialog() {  // 弹出对话框提示将断开设备连接
		Dialog dialog = new AlertDialog.Builder(mContext)
				.setMessage(
						MyResources.getString(mContext,
								R.string.stop_camera_connect))
				.setPositiveButton(
						MyResources.getString(mContext, R.string.ok),
						new DialogInterface.OnClickListener() {
			
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								exitall();
								// 弹出数据上传界面
								Intent it = new Intent(mContext,
										UploadActivity.class);
								startActivity(it);
								CameraMain.this.finish();
							}
						})
				.setNegativeButton(
						MyResources.getString(mContext, R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		dialog.show();

	}

	/**
	 * 弹窗提示是否下载视频文件进行编辑
	 */
	private void showConfirmDialog(final String url) {
		Dialog dialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.hint)
				.setMessage(R.string.msg_start_edit)
				.setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopPreview();
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(downloadFileFromURL!=null){
							downloadFileFromURL.cancle();
							downloadFileFromURL = null;
						}
						downloadFileFromURL = new DownloadFileFromURL();
						downloadFileFromURL.execute(url);
					}
				}).setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		dialog.show();
	}

	// 开始预览并循环读取SD卡剩余容量
	@SuppressLint("NewApi") @Override
	protected void onResume() {
		// The thumbnail is reset to the placeholder until REFRESH_DATA loads the newest file. The
		// stream, the state read and the SD poll all restart on every resume.
		super.onResume();
		isAlive = true;
		isPreview = true;
		parentView.setKeepScreenOn(true);
		image_list.setImageResource(R.drawable.empty_photo);
		startPreview();
		initUiInterface();
		final int resume = ++resumeCount;
		ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
			@Override
			public void run() {
				// isAlive is checked only at the top, so a cycle already waiting for the reply
				// finishes its wait after onPause. Each cycle takes the reply time plus 2 s. A
				// loop from before a later resume ends there too, leaving only the new one.
				while (isAlive && resume == resumeCount) {
					setCmd(41002, -1); // 获取SD卡剩余容量
					CameraApplication.isAliveRefresh = false;
					while (!CameraApplication.isAliveRefresh) {
						sleep(100);
					}
					Message sendMsg = handler.obtainMessage();
					sendMsg.what = SHOW_SD_FREE;
					handler.sendMessage(sendMsg);
					sleep(2000);
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		isAlive = false;
		isPreview = false;
		parentView.setKeepScreenOn(false);
		stopPreview();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(wifiSSReceiver);
	}

	/**
	 * 显示拍摄中的加载页面
	 */
	private void showLoad() {
		mLoadingView.setVisibility(View.VISIBLE);
		video_loading_progress.setVisibility(View.GONE);
		video_loading_text.setText(MyResources.getString(this, R.string.shooting));
	}

	@SuppressLint("NewApi") private void hideLoad() {
		mLoadingView.setVisibility(View.GONE);
	}

	/**
	 * Shows the signal strength of the current wifi link on the wifi_level icon.
	 */
	private class WifiSSReceiver extends BroadcastReceiver {

		/**
		 * This field initializer reads mContext when the receiver is built, so it must be
		 * constructed after initialize has set mContext. changeWifiStatusIcon fetches its own
		 * manager.
		 */
		private WifiManager wifi = (WifiManager) mContext
				.getApplicationContext().getSystemService(
						Context.WIFI_SERVICE);

		public WifiSSReceiver() {
			super();
			changeWifiStatusIcon();
		}
		
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			changeWifiStatusIcon();
		}

		private void changeWifiStatusIcon() {
			WifiManager wifi = (WifiManager) mContext
					.getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// A null BSSID means no access point is connected, which shows the no-wifi icon.
			// Otherwise the RSSI is scaled to levels 0 to 7, and each pair of levels maps to one
			// icon. For example, level 5 gives signal 3.
			if (info.getBSSID() != null) {
				int strength = WifiManager.calculateSignalLevel(
						info.getRssi(), 8);
				WriteLogToDevice.writeLog("Main","SS: "+strength);
				switch (strength) {
				case 0:
				case 1:
					wifi_level.setImageResource(R.drawable.wifi_signal_1);
					break;
				case 2:
				case 3:
					wifi_level.setImageResource(R.drawable.wifi_signal_2);
					break;
				case 4:
				case 5:
					wifi_level.setImageResource(R.drawable.wifi_signal_3);
					break;
				case 6:
				case 7:
					wifi_level.setImageResource(R.drawable.wifi_signal_4);
					break;
				}

			} else {
				wifi_level.setImageResource(R.drawable.no_wifi);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private class NetState extends BroadcastReceiver {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			ConnectivityManager manager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (gprs != null) {
				if (!gprs.isConnected() && !wifi.isConnected()) {
					AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
					ab.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
					ab.setPositiveButton(
							MyResources.getString(mContext, R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									startActivity(new Intent(mContext, ConnectActivity.class));
								}
							}).show();
				}
			} else {
				if (!wifi.isConnected()) {
					AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
					ab.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
					ab.setPositiveButton(
							MyResources.getString(mContext, R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									startActivity(new Intent(mContext, ConnectActivity.class));
								}
							}).show();
				}
			}

		}
	}

	/**
	 * The only place where commands reach UNTool. The handler calls it on the main thread in post
	 * order. setCmd posts a null message when no device is set, and that null is passed on
	 * unchanged.
	 */
	private void sendIOCtrlMsg(IOCtrlMessage ioctlMsg) {
		LogManager.d("", "sendIOCtrlMsg() ioctlMsg = "
				+ ioctlMsg);
		UNTool.getInstance().sendIOCtrlMsg(ioctlMsg);
	}

	/**
	 * Created during construction on the main thread, so every case runs there. The pool threads
	 * reach the UI only through this handler.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new Handler() {
		@SuppressLint("NewApi") @Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After isSetValue is set, refreshes the label the user just changed from configs.
			// With setType 3 this is the delay text for the current mode. Otherwise it is the
			// video or photo resolution.
			case REQUEST_UPDATE_SETTING: // 设置项修改完成后刷新界面
				hideLoadingUtil();
				if (setType == 3) {
					switch (modeType) {
					case 2:
						delay_text.setText(getResources().getStringArray(
								R.array.setting_video_time)[CameraApplication.configs.video_timelapse]);
						break;
					case 4:
						delay_text.setText(getResources().getStringArray(
								R.array.setting_photo_auto)[CameraApplication.configs.photo_auto]);
						break;
					case 5:
						delay_text.setText(getResources().getStringArray(
								R.array.setting_photo_self)[CameraApplication.configs.photo_self]);
						break;
					case 6:
						delay_text.setText(getResources().getStringArray(
								R.array.setting_video_short)[CameraApplication.configs.photo_shot]);
						break;
					case 9:
						delay_text.setText(getResources().getStringArray(
								R.array.setting_video_slow)[CameraApplication.configs.video_slow]);
						break;
					case 10:
						delay_text.setText(getResources().getStringArray(
								R.array.setting_video_loop)[CameraApplication.configs.record_duration]);
						break;
					}
				} else if (CameraApplication.curStatus == 1) {
					if (CameraApplication.curVideoMode == 4) {
						video_resolution_text.setText(getResources()
								.getStringArray(R.array.setting_video_slow)[CameraApplication.configs
								.getVideo_slow()]);
					} else {
						video_resolution_text.setText(CameraApplication.RecordQualityOptions[CameraApplication.configs.record_quality]);
					}
				} else {
					video_resolution_text.setText(CameraApplication.PhotoQualityOptions[CameraApplication.configs.photo_quality]);
				}
				break;

			case SHOW_RECORD_TIME:
				// Mode 7 stops itself once recordingTime passes 10, and mode 8 once it passes 120.
				// The check runs before the time is drawn, so the tick that reaches 11 in mode 7
				// stops the recording instead of showing it.
				if ((modeType == 7 && recordingTime > 10)
						|| (modeType == 8 && recordingTime > 120)) {
					stopVideoRecord();
					start.setImageResource(R.drawable.iv_video_start);
				} else {
					showRecordTime();
				}
				break;
				
			case 5151: // 连续拍照、定时拍照倒计时
				video_loading_text.setText(""+countdownTime);
				// The self-timer shows the count and then decrements. With countdown 3 the ticks
				// show 3, 2, 1, 0 and -1. The -1 tick passes the < 0 test, cancels the task,
				// returns to status 2 and loads the newest file.
				if (CameraApplication.curPhotoMode == 3) {
					if (countdownTime-- < 0) {
						mLoadingView.setVisibility(View.GONE);
						if (recordTimeTask != null) {
							recordTimeTask.cancel();
						}
						CameraApplication.curStatus = 2;
						getFileList();
						start.setImageResource(R.drawable.iv_video_start);
					}

				} else if (countdownTime--==0) {
					switch (CameraApplication.configs.getPhoto_auto()) {
					case 1:
						countdownTime = 3;
						break;
					case 2:
						countdownTime = 10;
						break;
					case 3:
						countdownTime = 15;
						break;
					case 4:
						countdownTime = 20;
						break;
					case 5:
						countdownTime = 30;
						break;
					default:
						countdownTime = 0;
						break;
					}
					getFileList();
				}
				break;

			// Burst wait has ended: restarts the stream stopped in startRecording, loads the
			// newest file and hides the loading text.
			case 1000: // 快速连拍结束
				start.setImageResource(R.drawable.iv_video_start);
				startPreview();
				getFileList();
				hideLoad();
				break;
				
			case SEND_IOCTRL_MSG:
				sendIOCtrlMsg((IOCtrlMessage) msg.obj);
				break;
				
			case REQUEST_OK:
				// Rebuilds the mode from the device configs. On the photo side the checks run in
				// order: interval, self-timer, burst, then single photo. curStatus 2 is caught
				// here, so the next branch handles only status 1. Status 3 changes nothing.
				if (CameraApplication.curStatus == 2
						|| CameraApplication.curStatus == 4) {
					video_resolution_text.setText(CameraApplication.PhotoQualityOptions[CameraApplication.configs.getPhoto_quality()]);
					if (CameraApplication.configs.getPhoto_auto() > 0) {
						modeType = 4;
						CameraApplication.curPhotoMode = 2;
						current_modle.setText(LanguageStringUtil.getRString(mContext,
								LanguageStringUtil.modeArr[3]));
						delay_status.setVisibility(View.VISIBLE);
						delay_text.setText(getResources().getStringArray(
								R.array.setting_photo_auto)[CameraApplication.configs.photo_auto]);
					} else if (CameraApplication.configs.getPhoto_self() > 0) {
						modeType = 5;
						CameraApplication.curPhotoMode = 3;
						current_modle.setText(LanguageStringUtil.getRString(mContext,
								LanguageStringUtil.modeArr[4]));
						delay_status.setVisibility(View.VISIBLE);
						delay_text.setText(getResources().getStringArray(
								R.array.setting_photo_self)[CameraApplication.configs.photo_self]);
					} else if (CameraApplication.configs.getPhoto_shot() > 0) {
						modeType = 6;
						CameraApplication.curPhotoMode = 4;
						current_modle.setText(LanguageStringUtil.getRString(mContext,
								LanguageStringUtil.modeArr[5]));
						delay_status.setVisibility(View.VISIBLE);
						delay_text.setText(getResources().getStringArray(
								R.array.setting_video_short)[CameraApplication.configs.photo_shot]);
					} else {
						modeType = 3;
						CameraApplication.curPhotoMode = 1;
						current_modle.setText(LanguageStringUtil.getRString(mContext,
								LanguageStringUtil.modeArr[2]));
						delay_status.setVisibility(View.GONE);
					}
				} else if (CameraApplication.curStatus == 1
						|| CameraApplication.curStatus == 2) {
					if (CameraApplication.curVideoMode == 4) {
						video_resolution_text.setText(getResources()
								.getStringArray(R.array.setting_video_slow)[CameraApplication.configs
								.getVideo_slow()]);
					} else {
						video_resolution_text.setText(CameraApplication.RecordQualityOptions[CameraApplication.configs
								.getRecord_quality()]);
					}
					// curVideoMode 4 stays slow motion. Otherwise timelapse, then loop duration,
					// then plain video is chosen from configs.
					if (CameraApplication.curVideoMode == 4) {// 慢动作
						current_modle.setText(LanguageStringUtil.getRString(mContext,
								LanguageStringUtil.modeArr[8]));
						delay_status.setVisibility(View.GONE);
					} else {// 不是慢动作
						if (CameraApplication.configs.getVideo_timelapse() > 0) {
							modeType = 2;
							CameraApplication.curVideoMode = 2;
							current_modle.setText(LanguageStringUtil.getRString(mContext,
									LanguageStringUtil.modeArr[1]));
							delay_status.setVisibility(View.VISIBLE);
							delay_text.setText(getResources().getStringArray(
									R.array.setting_video_time)[CameraApplication.configs
									.video_timelapse]);
						} else if (CameraApplication.configs
								.getRecord_duration() > 0) {
							modeType = 10;
							CameraApplication.curVideoMode = 3;
							current_modle.setText(LanguageStringUtil.getRString(mContext,
									LanguageStringUtil.modeArr[9]));
							delay_status.setVisibility(View.VISIBLE);
							delay_text.setText(getResources().getStringArray(
									R.array.setting_video_loop)[CameraApplication.configs
									.record_duration]);
						} else {
							// Modes 7 and 8 send the same plain-video settings as mode 1, so
							// configs cannot tell them apart. Their modeType is kept.
							if(modeType!=7&&modeType!=8){
								modeType = 1;
							}
							CameraApplication.curVideoMode = 1;
							current_modle.setText(LanguageStringUtil.getRString(mContext,
									LanguageStringUtil.modeArr[modeType - 1]));
							delay_status.setVisibility(View.GONE);
						}
					}
				}
				break;

			case REFRESH_DATA:
				hideLoadingUtil();
				// Acts on entry 0 of filesList. After a mode 7 recording over 10 s or a mode 8
				// recording over 30 s, it offers to download that entry for editing. Otherwise it
				// shows the image itself for a .jpg, or the thumbnail for other files, with the
				// placeholder when the URL is null or empty.
				if (CameraApplication.filesList != null
						&& CameraApplication.filesList.size() > 0) {
					if(modeType==7&&recordingTime>10||modeType==8&&recordingTime>30){
						start.setImageResource(R.drawable.iv_video_start);
						showConfirmDialog(CameraApplication.filesList.get(0).getFileUrl());
					}else{
						FileEntity entity = CameraApplication.filesList.get(0);
						if(entity.getFileName().endsWith(".jpg")){
							if (entity.getFileUrl() != null
									&& !entity.getFileUrl().equals("")) {
								displayImage(null,entity.getFileUrl(), image_list);
							} else {
								image_list.setImageResource(R.drawable.empty_photo);
							}
						}else{
							if (entity.getFileThumbUrl() != null
									&& !entity.getFileThumbUrl().equals("")) {
								displayImage(null,entity.getFileThumbUrl(), image_list);
							} else {
								image_list.setImageResource(R.drawable.empty_photo);
							}
						}
					}
				}
				break;
				
			case SHOW_SD_FREE:
				// Acts only while recording. With sdFree of 0 or less it toasts and returns
				// without stopping. A positive value below minSize stops the recording.
				if (CameraApplication.curStatus == 3
						&& CameraApplication.sdFree < minSize) {
					if (CameraApplication.sdFree <= 0) {
						ToastManager.showText(mContext,
								getResources().getString(R.string.no_sdcard));
						return;
					}
					ToastManager.showText(mContext,
							getResources().getString(R.string.no_storage));
					stopVideoRecord();
				}
				break;
				
			case DOWNLOAD_VIDEO_PROGRESS_NOTIFY:
				WriteLogToDevice.writeLog("[Normal] -- PbVideoActivity", "receive"
						+ " DOWNLOAD_VIDEO_PROGRESS_NOTIFY" + " progress = "
						+ msg.arg1);
				// At this point progressDialog is the processing dialog created by the 200 case, not the
				// download dialog.
				progressDialog.setProgress(msg.arg1);
				break;
				
				
			// Closes whichever progress dialog is current and restarts the stream stopped before
			// the download.
			case CANCEL_VIDEO_DOWNLOAD_SUCCESS:  //取消下载/编译视频
				progressDialog.dismiss();
				startPreview();
				
				break;
				
			// Mode 7 opens the preview screen, and mode 8 opens the cut screen with the duration
			// in milliseconds. For example, recordingTime 45 gives 45000. Both receive fileName
			// and outPath.
			case VIDEO_DEAL_COMPLETED:
				progressDialog.dismiss();
				//处理完成开始编辑
				final Intent it1 = new Intent();
				if(modeType==7){
					it1.setClass(mContext, MediaPreviewActivity.class);
					it1.putExtra("file_name", fileName);
					it1.putExtra("path", outPath);
				}else if(modeType==8){
					it1.setClass(mContext, VideoNewCutActivity.class);
					it1.putExtra("file_path", fileName);
					it1.putExtra("path", outPath);
					it1.putExtra("file_duration", Long.parseLong((recordingTime*1000)+""));
				}
				startActivity(it1);
				break;
				
				// Download progress arrives as a percentage. When the bar reaches its maximum of
				// 100, the download dialog is replaced by the processing dialog and ffmpeg starts.
				// Mode 7 re-encodes the video with libx264, and mode 8 copies the video stream
				// unchanged.
				case 200: // 下载进度
					LogManager.e("","progressDialog.getProgress() = " + progressDialog.getProgress()+",Max = "+progressDialog.getMax());
					progressDialog.setProgress(msg.arg1);
					if(progressDialog.getProgress()==progressDialog.getMax()){
						progressDialog.dismiss();
						//处理视频接口
						showProgressDialog(R.string.video_deal_processing);
						//进度参数读取
						if(modeType==7){
							videoCompress(downloadingFilename,"libx264");
						}else if(modeType==8){
							videoCompress(downloadingFilename,"copy");
						}
					}
					break;
			}
		}
	};

	/**
	 * Forwards the helper's start and end events to the handler as VIDEO_BEGIN_SHOW and
	 * VIDEO_END_SHOW. The other two callbacks do nothing.
	 */
	class MyUNVideoViewListener implements
			RPVideoViewHelper.UNVideoViewListener {

		@Override
		public void videoViewShow() {
			handler.sendEmptyMessage(VIDEO_BEGIN_SHOW);
		}

		@Override
		public void videoViewShowing() {
		}

		@Override
		public void videoViewEnd() {
			handler.sendEmptyMessage(VIDEO_END_SHOW);
		}

		@Override
		public void videoViewShotCutEnd() {
		}
	}

	/**
	 * The last ffmpeg command line that was built.
	 */
	String cmd;
	/**
	 * Set by the download task from the last path segment of the URL, with whitespace turned into
	 * underscores. It is passed to the editing screen.
	 */
	String fileName=null;
	/**
	 * Computed once per activity instance, so every compression run in this instance overwrites (-y)
	 * the same output file.
	 */
	private String outPath = CameraApplication.Cpath + "/compress"
			+ System.currentTimeMillis() + CameraApplication.fileAddMP4;

	/**
	 * The input length in milliseconds, used as the divisor for progress. It keeps its previous
	 * value when the info JSON cannot be parsed.
	 */
	int dealLenMax; // 编译视频时长
 

	/**
	 * 视频编译
	 */
	private void videoCompress(final String inputFile,String compressType) {
		isDeal = true;
		isCancleDeal = false;
		
		// 获取视频时长
		String videoInfo = UtilityAdapter.FFmpegVideoGetInfo(inputFile);
		try {
			JSONTokener jsonParser = new JSONTokener(videoInfo);
			final JSONObject infoFormat = (JSONObject) jsonParser.nextValue();
			String time = infoFormat.getString("duration");
			Float timeLen = Float.valueOf(time);
			dealLenMax = (int) (timeLen * 1000.0);
		} catch (JSONException e) {
		}
		
		// The input path is not quoted. The download replaces whitespace in the name, so the path
		// stays one argument. The output is scaled to 640x352 with 16:9 aspect and stereo AAC
		// audio at 44.1 kHz and 96k.
		cmd =  "ffmpeg -y -i "
				+ inputFile
				+ " -strict -2 -vcodec "
				+ compressType
				+ " -preset ultrafast -crf 24 -acodec aac -ar 44100 -ac 2 -b:a 96k -s 640x352 -aspect 16:9 "
				+ outPath;
		UtilityAdapter.FFmpegRun("0", cmd);

		ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
			@Override
			public void run() {
				while (isDeal && !isCancleDeal) {
					int transTime = UtilityAdapter
									.FFmpegVideoGetTransTime(0);
					float num = ((float) transTime / dealLenMax);
					int result = (int) (num * 100);

					handler.obtainMessage(
							DOWNLOAD_VIDEO_PROGRESS_NOTIFY, result, 0)
							.sendToTarget();
					sleep(200);
					isDeal = UtilityAdapter
							.FFmpegIsRunning("0");
				}
				if (!isCancleDeal) {
					handler.obtainMessage(
							VIDEO_DEAL_COMPLETED, 0, 0).sendToTarget();
				}
			}
		});

	}

	/**
	 * isDeal is true while the ffmpeg job is reported as running. isCancleDeal is set by the
	 * processing dialog's cancel button.
	 */
	boolean isDeal, isCancleDeal;

	/**
	 * A value of -1 sends the command with no payload and length 0, so -1 can never be sent as a
	 * setting. Any other value is packed by AW_cdr_set_cmd with a 4-byte length. The message goes
	 * through the handler, so commands leave in the order they were posted.
	 */
	private void setCmd(int param, int value) {
		IOCtrlMessage msg = null;
		if (value == -1) {
			if (ConnectActivity.unDevice != null){
				msg = new IOCtrlMessage(ConnectActivity.unDevice.getSid(),param,null,0);
			}
		} else {
			if (ConnectActivity.unDevice != null){
				msg = new IOCtrlMessage(ConnectActivity.unDevice.getSid(),param,
						UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(value),
						4);
			}
		}

		Message sendMsg = handler.obtainMessage();
		sendMsg.what = SEND_IOCTRL_MSG;
		sendMsg.obj = msg;
		handler.sendMessage(sendMsg);
	}
	
	/**
	 * 同步时间到设备
	 */
	private void setDateTime(int year, int month, int day, int hour, int min,
			int sec) {
		if (ConnectActivity.unDevice != null){
			IOCtrlMessage msg = new IOCtrlMessage(ConnectActivity.unDevice.getSid(),
					40977, UNIOCtrlDefs.AW_cdr_set_time.combindContent(year, month,
					day, hour, min, sec), UNIOCtrlDefs.AW_cdr_set_time.getTotalSize());
			Message sendMsg = handler.obtainMessage();
			sendMsg.what = SEND_IOCTRL_MSG;
			sendMsg.obj = msg;
			handler.sendMessage(sendMsg);
		}
	}
	
	/**
	 * Sends the file path as UTF-8 bytes packed by AW_cdr_handle_file. Needs
	 * ConnectActivity.unDevice to be non-null.
	 */
	private void dealFileCmd(int params, String filePath) {
		byte[] filename;
		try {
			filename = filePath.getBytes("UTF-8");
			IOCtrlMessage msg = new IOCtrlMessage(
					ConnectActivity.unDevice.getSid(),
					params,
					UNIOCtrlDefs.AW_cdr_handle_file.combindContent(filename),
					UNIOCtrlDefs.AW_cdr_handle_file.getTotalSize());

			Message sendMsg = handler.obtainMessage();
			sendMsg.what = SEND_IOCTRL_MSG;
			sendMsg.obj = msg;
			handler.sendMessage(sendMsg);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the SD poll loop and releases the SDK tool. No command can be sent afterwards.
	 */
	private void exitall() {
		isAlive = false;
		LogManager.d("", "exitall");
		// 释放SDK资源
		UNTool.getInstance().deInitTool(this);
	}

	/**
	 * 开始预览
	 */
	private void startPreview() {
		// The SDK call runs on a pool thread, so this returns at once. Nothing happens when no
		// device is connected.
		ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
			@Override
			public void run() {
				if (ConnectActivity.unDevice != null)
					UNTool.getInstance().sendStartVideoStream(videoHelper, ConnectActivity.unDevice.getSid());
			}
		});
	}

	/**
	 * 停止预览
	 */
	private void stopPreview() {
		// Also asynchronous, so the stream may still be running when this returns.
		ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
			@Override
			public void run() {
				if (ConnectActivity.unDevice != null)
					UNTool.getInstance().sendStopVideoStream(
							ConnectActivity.unDevice.getSid());
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ToastManager.showText(this, "横屏");
			parentView.setLayoutParams(landscapeParams);
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			ToastManager.showText(this, "竖屏");
			parentView.setLayoutParams(portraitParams);
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	// 以下代码用于下载视频文件，为视频编辑提供条件

	DownloadFileFromURL downloadFileFromURL;
	public long downloadProcess;
	/**
	 * The local path of the download, later the input file for videoCompress.
	 */
	public String downloadingFilename;

	/**
	 * Background Async Task to download file
	 * */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.downloading);
		}

		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			// For example, a URL ending in "/A B.mp4" is saved as A_B.mp4 in the DCIM subfolder. A
			// name such as ".." resolves outside that folder, fails the canonical path check, and
			// the task returns null.
			fileName = f_url[0].substring(f_url[0].lastIndexOf("/") + 1)
					.replaceAll("\\s", "_");
			File downloadDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/DCIM/BPRO5/");
			downloadingFilename = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/DCIM/BPRO5/" + fileName;
			isCancelled = false;

			File file = new File(downloadingFilename);
			InputStream input = null;
			OutputStream output = null;

			int count;
			try {
				if (!file.getCanonicalPath().startsWith(
						downloadDir.getCanonicalPath() + File.separator)) {
					throw new IOException("Invalid file name: " + fileName);
				}
				URL url = new URL(f_url[0]);
				// The first connection only reads the content length, and its stream is closed at
				// once. url.openStream then opens a second connection for the data.
				URLConnection conection = url.openConnection();
				conection.connect();
				int lenghtOfFile = conection.getContentLength();

				InputStream is = conection.getInputStream();
				is.close();

				input = new BufferedInputStream(url.openStream(),
						8192);

				// FileOutputStream throws when the folder does not exist. The catch block then
				// returns null.
				output = new FileOutputStream(downloadingFilename);

				byte data[] = new byte[1024];

				long total = 0;

				// Cancellation is checked after each read, and a chunk read after cancelling is
				// not written.
				while ((count = input.read(data)) != -1 && !isCancelled) {
					total += count;
					// total is a long, so total * 100 cannot overflow int on large files. For
					// example, 2048 of 8192 bytes gives 25. getContentLength() returns -1 when the
					// length is unknown (or 0); then 100 is published once the file is written.
					if (lenghtOfFile > 0) {
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					}
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();
				if (lenghtOfFile <= 0 && !isCancelled) {
					publishProgress("100");
				}
				// Adds the file to the media index so gallery apps can see it.
				MediaScannerConnection.scanFile(getApplicationContext(),
						new String[] { downloadingFilename }, null, null);

				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				Log.e("Error: ", String.valueOf(e.getMessage()));
				return null;
			} finally {
				// Closes what an exception left open; a second close does nothing.
				IoUtils.closeSilently(output);
				IoUtils.closeSilently(input);
			}
			// An exception gives null, which onPostExecute reports. Whether the processing step
			// starts depends only on the progress reaching the dialog maximum.
			return "success";
		}

		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			Message message = Message.obtain();
			message.what = 200;
			message.arg1 = Integer.parseInt(progress[0]);
			handler.sendMessage(message);
		}

		/**
		 * After completing background task mark the download as finished
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// Sets the shared flag whatever the result. A new task clears it again at the start of
			// doInBackground.
			isCancelled = true;
			// A failed download closes the dialog, restarts the preview and says so.
			if (file_url == null) {
				handler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS, 0, 0, null).sendToTarget();
				ToastManager.showText(mContext, MyResources.getString(mContext, R.string.dialog_failed));
			}
		}

		/**
		 * Sets the flag the read loop checks, then interrupts the worker unless the task is
		 * already cancelled. Here isCancelled() is the AsyncTask method, not the field with the
		 * same name.
		 */
		public void cancle() {
			isCancelled = true;
			if (!isCancelled()) {
				cancel(true);
			}
		}

	}

	/* 显示Loading对话框 */
	public void showProgressDialog(int resource) {
		// setCancelable(false) means only the dialog's own button can cancel it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setTitle(resource);
		// Deleting uses a spinner. Downloading and processing use a 0 to 100 bar with a cancel
		// button, each wired to its own flag. Every call replaces progressDialog.
		if (resource == R.string.dialog_deleting) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		} else if (resource == R.string.downloading) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
			progressDialog.setMax(100);
			progressDialog.setButton(getResources().getString(R.string.gallery_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							isCancelled = true;
							handler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS, 0, 0, null)
							.sendToTarget();
						}
					});
		}else if(resource == R.string.video_deal_processing){
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
			progressDialog.setMax(100);
			progressDialog.setButton(getResources().getString(R.string.gallery_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							// Kills ffmpeg job "0". The poll loop then sees isCancleDeal, so no
							// completion message is posted.
							isCancleDeal = true;
							UtilityAdapter
							.FFmpegKill("0");
							handler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS, 0, 0, null)
							.sendToTarget();
						}
					});
		}
		progressDialog.show();
	}

	/**
	 * Runs only when isOpenMsgUpload is set. The current mode is mapped to an operation type, for
	 * example mode 5 gives 103 and unlisted modes give 0. The record gets the time, the resolution
	 * label, a location and the camera BSSID, and is appended to ConnectActivity.upMsgC's list,
	 * which is created when it is null.
	 */
	private void collectOprationCollect() {
		if(!CameraApplication.isOpenMsgUpload){
			return;
		}
		int operType = 0;
		switch (modeType) {
		case 1:
		case 3:
			operType = 101;
			break;
		case 2:
			operType=202;
			break;
		case 4:
			operType=104;
			break;
		case 5:
			operType=103;
			break;
		case 6:
			operType=102;
			break;
		case 7:
		case 8:
			operType=204;
			break;
		case 9:
			operType=201;
			break;
		case 10:
			operType=203;
			break;
		}
		UploadOperationCollect uoc = new UploadOperationCollect();
		uoc.setCreateTime(getCurrentTime());
		uoc.setOperType(operType);
		uoc.setPicSize(video_resolution_text.getText().toString());
		uoc.setPositionGPS(CameraApplication.BaiDuLocation);
		uoc.setCameraMAC(ConnectActivity.curBSSID);
		List<UploadOperationCollect> operatList = ConnectActivity.upMsgC.getUpOperationC();
		if(operatList==null){
			operatList=new ArrayList<UploadOperationCollect>();
		}
		operatList.add(uoc);
		ConnectActivity.upMsgC.setUpOperationC(operatList);
	}
	private void getDateTime(){
		// Calendar.MONTH is 0-based, hence the +1. HOUR_OF_DAY gives the hour on the 24-hour
		// clock.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH)+1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);
	}
	
}
