/*
 * Runs a live camera preview for a Wi-Fi camera: a LibVLC player pulls the stream at
 * AppConstant.PlayUrl onto a SurfaceView, while AmbaCommandHelper sends camera commands and calls
 * back onReceiveMessage. Those callbacks mostly store a reply field and post a numeric message
 * code to `handler`, which does the UI work on the main thread. The capture mode (modeType) is
 * worked out from the shared ConnectActivity.setInfo settings, and it drives the buttons, the
 * delay row and the photo or record flow. When a short or free-length recording stops, the clip
 * can be downloaded over HTTP, recompressed with ffmpeg and handed to an editing or sharing
 * screen. Worker loops poll free space, battery and recording time while isAlive, isRecording or
 * isRec stay set.
 */
package com.ralvelix.a12;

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
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvelix.a12.movielist.MovieListActivity;
import com.ralvelix.a12.setting.SettingActivity;
import com.ralvelix.lib.lib.AmbaCommand;
import com.ralvelix.lib.lib.AmbaCommandHelper;
import com.ralvelix.lib.lib.CameraMessage;
import com.ralvelix.lib.lib.CameraMessageCallback;
import com.dawnwin.brica.R;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.zenvitor.activity.UploadActivity;
import com.zenvitor.base.BaseActivity;
import com.zenvitor.edit.activity.MediaPreviewActivity;
import com.zenvitor.edit.activity.VideoNewCutActivity;
import com.zenvitor.util.AppConstant;
import com.zenvitor.util.LanguageStringUtil;
import com.zenvitor.util.LogManager;
import com.zenvitor.util.MyGetDate;
import com.zenvitor.util.MyHandler;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.ScreenUtils;
import com.zenvitor.util.ThreadPoolProxyFactory;
import com.zenvitor.util.ToastManager;
import com.zenvitor.util.WriteLogToDevice;
import com.welrira.CameraApplication;
import com.welrira.ConnectActivity;
import com.welrira.DialogActivity;
import com.welrira.entity.UploadOperationCollect;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class PreviewActivity extends BaseActivity implements View.OnClickListener, IVLCVout.Callback, CameraMessageCallback {

	/**
	 * Static, like several views and mode flags below, so the value is shared by every instance of
	 * this class; initView on each new instance assigns it again.
	 */
	private static SurfaceView mSurfaceView;
	private WifiSSReceiver wifiSSReceiver;
	private ImageView title_back;
	private ImageView setting;
	private TextView current_modle;
	private RelativeLayout delay_status;
	private ImageView delay_btn;
	private TextView delay_text;
	private ImageView video_resolution_btn;
	private TextView video_resolution_text;
	private ImageView wifi_level;
	private ImageView power;
	private ImageView image_list;
	private static ImageView start;
	private ImageView iv_modle;
	private TextView record_time;
	private RelativeLayout video_root;
	private AmbaCommandHelper mCommandHelper;
	private PreviewActivity mContext;
	/**
	 * Set by photoCommand and cleared by openPreview. onResume and onCreate use it to tell that a
	 * photo or countdown was in progress and to restore the black cover.
	 */
	private static boolean isPhoto;
	/**
	 * True only while a time-lapse (mode 2) recording has the preview covered. onResume reads it
	 * to cover the preview again and to restart time polling.
	 */
	private static boolean isRecord;
	/**
	 * Set in initSetup when the camera already reports app_status "record". It keeps the
	 * getRecordTime loop running and makes the 666666 case skip the viewfinder reset.
	 */
	private static boolean isRec;
	private static int modeType;// 模式类型
	private static boolean isVideoMode;// 是否为视频模式
	private static boolean isRecording;// 是否在录制状态
	/**
	 * Case 9 opens the option dialog only while this is false. This class only ever sets it to
	 * true.
	 */
	public static boolean isClickOpen = false;// 是否点击打开分辨率和延时设置
	/**
	 * Tracks which side of the camera's system mode is active (1 after capture or photo switches,
	 * 0 after record or video switches). Switch_mode is sent only when a newly chosen mode needs
	 * the other side.
	 */
	private int current_mode;
	/** 1::模式切换，2::分辨率选择，3::延时时间间隔选择* */
	private int setType;
	/**
	 * Holds the last option string, either from a GET_SETTING reply or from the option dialog's
	 * result. Handler cases 1 and 2 display it and copy it into setInfo.
	 */
	private String option = "";
	private long recordingTime;
	private byte[] thumbByte;
	private Bitmap thumbBitmap;
	private NetState receiver;
	private long spaceFree;
	/**
	 * The threshold compared against spaceFree, which is 1024*1024/2 = 524288. Below it, the
	 * free-space reply marks storage as unusable.
	 */
	private long minSize = 1024 * 1024 / 2;
	private List<String> dialogList;
	private String optionTimeParam;
	private String optionResulutParam;
	private String optionResulutName;
	private String optionResulutCurrentName;
	private String optionTimeName;
	private boolean isAlive;
	public static boolean start_photo;
	public static boolean stop_photo;
	private static TextView video_loading_text;
	private static ProgressBar video_loading_progress;
	private static View mLoadingView;
	private int mVideoHeight;
	private int geTimes;
	private int batteryLevel;
	private static MediaPlayer mMediaPlayer = null;
	private static LibVLC libvlc;
	private static float scaleX = 1.037037f;
	private static float scaleY = 1.075f;
	// 倒计时定时器
	Timer recordTimer = new Timer();
	/**
	 * There is one ticker task on recordTimer at a time. Every place that schedules a new one
	 * cancels the old one first, so only one 5151 tick stream runs.
	 */
	TimerTask recordTimeTask;
	private String TAG = "PreviewActivity";
	private boolean isAdapter;
	private int mVideoWidth;
	private int mVideoVisibleHeight;
	private int mVideoVisibleWidth;
	private int mSarNum;
	private int mSarDen;
	private int countdownTime;
	/**
	 * These message codes pass through `handler` between the progress dialog buttons, the download
	 * task, the ffmpeg poller and the UI.
	 */
	public static final int CANCEL_VIDEO_DOWNLOAD_SUCCESS = 88;
	public static final int DOWNLOAD_VIDEO_PROGRESS_NOTIFY = 99;
	private static final int VIDEO_DEAL_COMPLETED = 100;
	DownloadFileFromURL downloadFileFromURL;
	private boolean isCancelled;
	private ProgressDialog progressDialog;
	String cmd;
	boolean isDeal;
	boolean isCancleDeal;
	/**
	 * The clip duration in milliseconds, read from ffmpeg's info JSON. It is the denominator for
	 * the processing percentage.
	 */
	int dealLenMax;
	public long downloadProcess;
	/**
	 * The local path the clip is downloaded to. It is also the input file that case 200 passes to
	 * videoCompress.
	 */
	public String downloadingFilename;

	/**
	 * Timestamps for collectOprationCollect. The pattern `hh` gives the hour on a 1 to 12 clock.
	 */
	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

	/**
	 * The main-thread dispatcher, chosen by msg.what. setType (1 mode switch, 2 resolution, 3
	 * delay) decides how a GET_SETTING reply (case 1) or SET_SETTING reply (case 2) is applied.
	 * Worker threads write fields such as option, spaceFree or recordingTime just before posting,
	 * and the cases read them back here.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This is the reply to a GET_SETTING request. With setType 3 it shows the delay value
			// and copies it into the setInfo field that optionTimeParam names, for example
			// photo_selfTimer into precise_selftime.
			case 1:
				switch (setType) {
				case 2:
					setResolution();
					break;
				case 3:
					String time = LanguageStringUtil.getRString(mContext, option);
					// getRString returns "" when it has no translation for the value, so the raw
					// camera value such as "3s" is shown instead.
					if (time.equals("")) {
						delay_text.setText(option);
					} else {
						delay_text.setText(time);
					}
					ConnectActivity.setInfo.setDelay_text(delay_text.getText().toString());
					ConnectActivity.setInfo.setDelay_text(delay_text.getText().toString());
					LogManager.e("", "optionTimeParam1 = " + optionTimeParam + ",option = " + option);
					if (!option.equals("") && !option.equals(null)) {
						if (optionTimeParam.equals("photo_selfTimer")) {// 自拍
							ConnectActivity.setInfo.setPrecise_selftime(option);
						} else if (optionTimeParam.equals("photo_autoShoot")) {// 自动连拍
							ConnectActivity.setInfo.setPrecise_cont_time(option);
						}
						if (optionTimeParam.equals("photo_burstRate")) {// 阶段连拍
							ConnectActivity.setInfo.setBurst_capture_number(option);
						}
						if (optionTimeParam.equals("video_timelapse")) {// 延时摄影
							ConnectActivity.setInfo.setTimelapse_video(option);
						}
						if (optionTimeParam.equals("Loop_Record")) {// 循环录像
							ConnectActivity.setInfo.setLoop_video(option);
						}
					}
					break;
				default:
					break;
				}
				break;
			// This is the camera's acknowledgment of a SET_SETTING. After a mode switch (setType
			// 1), refreshUiPreview updates the local settings. setType then moves to 3 and the
			// current delay value is requested, so the following case 1 fills the delay text.
			// After a delay change (setType 3), the new value is stored and the whole preview
			// header is rebuilt.
			case 2:
				LogManager.e("", "optionTimeParam = " + optionTimeParam + ",option = " + option);
				switch (setType) {
				case 1:
					refreshUiPreview();
					setType = 3;
					mCommandHelper.sendGetSetting(optionTimeParam);
					break;
				case 2:
					setResolution();
					break;
				case 3:
					String time = LanguageStringUtil.getRString(mContext, option);
					if (time.equals("")) {
						delay_text.setText(option);
					} else {
						delay_text.setText(time);
					}
					ConnectActivity.setInfo.setDelay_text(delay_text.getText().toString());
					LogManager.e("", "optionTimeParam3 = " + optionTimeParam + ",option = " + option);
					if (!option.equals("") && !option.equals(null)) {
						if (optionTimeParam.equals("photo_selfTimer")) {// 自拍
							ConnectActivity.setInfo.setPrecise_selftime(option);
						} else if (optionTimeParam.equals("photo_autoShoot")) {// 自动连拍
							ConnectActivity.setInfo.setPrecise_cont_time(option);
						}
						if (optionTimeParam.equals("photo_burstRate")) {// 阶段连拍
							ConnectActivity.setInfo.setBurst_capture_number(option);
						}
						if (optionTimeParam.equals("video_timelapse")) {// 延时摄影
							ConnectActivity.setInfo.setTimelapse_video(option);
						}
						if (optionTimeParam.equals("Loop_Record")) {// 循环录像
							ConnectActivity.setInfo.setLoop_video(option);
						}
					}
					refreshPreview();
					break;
				default:
					break;
				}
				break;
			// This is the free-space reply. A value under minSize sets CameraApplication.isOk to
			// false, so the next press of the start button shows the storage toast instead of
			// shooting.
			case 5:
				setSdText();
				if (spaceFree < minSize) {
					CameraApplication.isOk = false;
					ToastManager.showText(mContext, MyResources.getString(mContext, R.string.no_storage));
				}
				break;
			// The option list has arrived. The dialog title and current value are picked by
			// setType (2 for resolution, 3 for delay), the viewfinder is stopped, and
			// DialogActivity is opened. Its choice comes back to onActivityResult with
			// SELECT_OPTION_CODE.
			case 9:
				String optionName = "";
				String currentName = "";
				switch (setType) {
				case 2:
					optionName = optionResulutName;
					currentName = optionResulutCurrentName;
					break;
				case 3:
					optionName = optionTimeName;
					currentName = ConnectActivity.setInfo.getDelay_text();
					break;
				}
				if (!isClickOpen) {
					isClickOpen = true;
					// Skips the launch while a DialogActivity instance already exists, so a second
					// option screen is not stacked.
					if (DialogActivity._instance == null) {
						mCommandHelper.sendStopVF();
						Intent it = new Intent(mContext, DialogActivity.class);
						it.putExtra(AppConstant.OPTION_NAME_KEY, optionName);
						it.putExtra(AppConstant.OPTION_CURRENT_KEY, currentName);
						it.putExtra(AppConstant.SET_OPTION_KEY, (Serializable) dialogList);
						startActivityForResult(it, 1);
					}
				}
				break;
			// A camera on the adapter shows the charging icon. Otherwise levels 2 to 5 map to four
			// icons, and level 2 also warns about low power. Any other level leaves the icon as it
			// was.
			case 13:
				if (isAdapter) {
					power.setImageResource(R.drawable.battery_charging);
				} else {
					if (batteryLevel == 2) {
						power.setImageResource(R.drawable.battery_0_nor);
						ToastManager.showText(mContext, MyResources.getString(mContext, R.string.low_power));
					} else if (batteryLevel == 3) {
						power.setImageResource(R.drawable.battery_1_nor);
					} else if (batteryLevel == 4) {
						power.setImageResource(R.drawable.battery_2_nor);
					} else if (batteryLevel == 5) {
						power.setImageResource(R.drawable.battery_3_nor);
					}
				}
				break;
			// Posted after a TAKE_PHOTO reply in every mode except 4. It stops any countdown,
			// restores the start icon, restarts the stream if it stopped, and openPreview clears
			// the photo flags.
			case 111111:
				if (recordTimeTask != null) {
					recordTimeTask.cancel();
				}
				isRecording = false;
				start.setImageResource(R.drawable.iv_video_start);
				if (!isPlaying()) {
					startPlay(AppConstant.PlayUrl);
				}
				openPreview();
				break;
			// Posted from initSetup when the camera is already recording. In time-lapse mode the
			// preview is covered. With isRec set, the time display appears and polling starts.
			case 111112:
				if (modeType == 2) {
					isRecord = true;
					closePreview(R.string.recording_time);
				} else {
					isRecord = false;
				}
				isRecording = true;
				start.setImageResource(R.drawable.iv_video_stop);
				if (isRec) {
					record_time.setVisibility(View.VISIBLE);
					getRecordTime();
				}
				break;
			case 111113:
				ToastManager.showText(mContext, MyResources.getString(mContext, R.string.time_photo_stop));
				start.setImageResource(R.drawable.iv_video_start);
				isRecording = false;
				openPreview();
				break;
			case 123321:
				mLoadingView.setVisibility(View.GONE);
				if (recordTimeTask != null) {
					recordTimeTask.cancel();
				}
				break;
			case 222222:
				showLoad();
				break;
			case 333333:
				hideLoad();
				break;
			case 555555:
				if (CameraApplication.isOk) {
					mCommandHelper.sendGetSpace("free");
				} else {
					ToastManager.showText(mContext, MyResources.getString(mContext, R.string.no_sdcard));
				}
				break;
			// Runs only while the screen is resumed and nothing is being recorded or shot. It
			// shows the loading overlay and asks the camera to stop and reset its viewfinder.
			case 666666:
				if (isAlive && !isRec && !isPhoto) {
					Loading();
					mCommandHelper.sendStopVF();
					mCommandHelper.sendResetVF();
					mCommandHelper.sendForceResetVF();
				}
				break;
			case 777777:
				ToastManager.showText(mContext, MyResources.getString(mContext, R.string.fail_get_pic));
				break;
			case 259:
				start.setImageResource(R.drawable.iv_video_start);
				break;
			case 513:
				record_time.setText("00:00:00");
				getRecordTime();
				break;
			case 514:
				ToastManager.showText(mContext, MyResources.getString(mContext, R.string.please_wait));
				// Only short (7) and free (8) recordings offer editing. The camera file path in
				// msg.obj is turned into a download URL by replacing the file header constant with
				// the URL header and backslashes with forward slashes.
				if (modeType == 7 || modeType == 8) {
					String filePath = (String) msg.obj;
					LogManager.e("", "filePath = " + filePath);
					// 转换为下载用的url路径
					String urlFile = filePath.replace(AppConstant.FileUrlHeadA12, AppConstant.UrlHeadA12).replace("\\", "/");
					LogManager.e("", "filePath urlFile = " + urlFile);
					start.setImageResource(R.drawable.iv_video_start);
					// 弹出对话框 是否开始编辑
					showConfirmDialog(urlFile);
				}
				if (modeType == 2) {
					mCommandHelper.sendResetVF();
				}
				break;
			// recordingTime is in seconds, as shown by showRecordTime. Mode 7 stops at the first
			// reply above 9 (10 s) and mode 8 at the first above 119 (120 s). The RECORD_STOP
			// reply then arrives as case 514.
			case 515:// 录像时间显示，短片录制及自由录制到时自动停止
				showRecordTime();
				if (modeType == 7) {
					if (recordingTime > 9) {
						isRecording = false;
						mCommandHelper.sendStopRecord();
						record_time.setVisibility(View.INVISIBLE);
					}
				} else if (modeType == 8) {
					if (recordingTime > 119) {
						isRecording = false;
						mCommandHelper.sendStopRecord();
						record_time.setVisibility(View.INVISIBLE);
					}
				}
				break;
			// One tick per second. The value is shown first and then decremented. In mode 5,
			// starting from 2, the ticks show 2, 1 and 0, and the fourth tick hides the overlay
			// and cancels the task.
			case 5151:// 倒计时
				if (isRecording) {
					video_loading_text.setText(countdownTime + "");
					if (modeType == 5) {
						if (countdownTime-- < 0) {
							mLoadingView.setVisibility(View.GONE);
							recordTimeTask.cancel();
						}
					} else {// 自动连拍倒计时到0后重新开始
						// In auto-shoot mode the count wraps. After the tick that shows 0, it
						// reloads from precise_cont_time with a trailing "s" removed, so "3s"
						// gives 3, 2, 1, 0, 3 and so on.
						if (countdownTime-- == 0 && !ConnectActivity.setInfo.getPrecise_cont_time().equals("off")) {
							String duration = ConnectActivity.setInfo.getPrecise_cont_time();
							if (duration.contains("s")) {
								duration = duration.substring(0, duration.length() - 1);
							}
							countdownTime = Integer.valueOf(duration);
						}
					}
				} else {
					if (recordTimeTask != null) {
						recordTimeTask.cancel();
					}
				}
				break;
			// Posted by both Cancel buttons and by a failed download. It closes the dialog and
			// restarts the preview stream that was stopped before the download.
			case CANCEL_VIDEO_DOWNLOAD_SUCCESS:
				progressDialog.dismiss();
				startPlay(AppConstant.PlayUrl);
				break;
			case DOWNLOAD_VIDEO_PROGRESS_NOTIFY:
				WriteLogToDevice.writeLog("[Normal] -- PbVideoActivity", "receive DOWNLOAD_VIDEO_PROGRESS_NOTIFY progress = "
						+ msg.arg1);
				// 进度广播
				progressDialog.setProgress(msg.arg1);
				break;
			// Compression has finished. Mode 7 opens the share preview with the compressed
			// outPath. Mode 8 opens the cutter with the duration in milliseconds, so 45 s gives
			// 45000.
			case VIDEO_DEAL_COMPLETED:
				progressDialog.dismiss();
				Intent it1 = new Intent();
				if (modeType == 7) {
					mCommandHelper.sendStopVF();
					// 短视频界面直接分享
					it1.setClass(mContext, MediaPreviewActivity.class);
					it1.putExtra("file_name", fileName);
					it1.putExtra("path", outPath);
				} else if (modeType == 8) {
					mCommandHelper.sendStopVF();
					it1.setClass(mContext, VideoNewCutActivity.class);
					it1.putExtra("file_path", fileName);
					it1.putExtra("path", outPath);
					it1.putExtra("file_duration", recordingTime * 1000);
				}
				startActivity(it1);
				break;
			// Download percent arrives from onProgressUpdate. Only when the bar equals its maximum
			// of 100 does the download dialog give way to the processing dialog. Mode 7 then
			// re-encodes with libx264, and mode 8 passes "copy" so ffmpeg keeps the video stream
			// without re-encoding.
			case 200:
				LogManager.e("", "progressDialog.getProgress() = " + progressDialog.getProgress() + ",Max = " + progressDialog.getMax());
				progressDialog.setProgress(msg.arg1);
				if (progressDialog.getProgress() == progressDialog.getMax()) {
					progressDialog.dismiss();
					// 下载完成 弹出进度对话框
					showProgressDialog(R.string.video_deal_processing);
					if (modeType == 7) {// 短视频
						videoCompress(downloadingFilename, "libx264");
					} else if (modeType == 8) {// 自由时间
						videoCompress(downloadingFilename, "copy");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				LogManager.e("", "progressDialog.getProgress() mHandler = " + progressDialog.getProgress() + ",Max = " + progressDialog.getMax());
				progressDialog.incrementProgressBy(msg.arg1);
				if (progressDialog.getProgress() == progressDialog.getMax()) {
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * The listener holds this activity only weakly; see MyPlayerListener.
	 */
	private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);
	String fileName = null;
	/**
	 * Fixed once when this instance is created, so every compression run by one instance writes to
	 * the same file. The -y flag in the ffmpeg command lets it overwrite.
	 */
	private String outPath = CameraApplication.Cpath + "/compress" + System.currentTimeMillis()
			+ CameraApplication.fileAddMP4;

	/**
	 * The init order matters. initView must run before initSetup wires listeners and may post
	 * 111112, and initPreview creates the player that onResume binds to the surface. Saved state
	 * is applied last, so it overrides the defaults.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		CameraApplication.getInstance().addActivity(this);
		mContext = this;
		initBg();
		initTitle();
		initView();
		initSetup();
		initPreview();
		if (savedInstanceState != null) {
			current_modle.setText(savedInstanceState.getString("cur_mode_tv"));
			video_resolution_text.setText(savedInstanceState.getString("video_resolution_text"));
			modeType = savedInstanceState.getInt("modeType");
			isVideoMode = savedInstanceState.getBoolean("isVideoMode");
			setType = savedInstanceState.getInt("setType");
			isRecord = savedInstanceState.getBoolean("isRecord");
			isPhoto = savedInstanceState.getBoolean("isPhoto");
			isRecording = savedInstanceState.getBoolean("isRecording");
			isRec = savedInstanceState.getBoolean("isRec");
			countdownTime = savedInstanceState.getInt("daojishi");
			// 自动连拍或定时自拍中恢复倒计时
			if (isPhoto && (modeType == 4 || modeType == 5)) {
				// A saved isPhoto in mode 4 or 5 means a countdown was running. The ticker is
				// restarted with no initial delay from the saved count.
				if (recordTimeTask != null) {
					recordTimeTask.cancel();
				}
				video_loading_text.setText(countdownTime + "");
				recordTimeTask = new TimerTask() {
					public void run() {
						MyHandler.sendMessage(5151, "", handler);
					}
				};
				recordTimer.schedule(recordTimeTask, 0, 1000);
			}
			refreshPreview();
		}
	}

	/**
	 * These keys are exactly the ones onCreate reads back, so a rename must be made in both
	 * places.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cur_mode_tv", current_modle.getText().toString());
		outState.putString("video_resolution_text", video_resolution_text.getText().toString());
		outState.putInt("modeType", modeType);
		outState.putBoolean("isVideoMode", isVideoMode);
		outState.putInt("setType", setType);
		outState.putBoolean("isRecord", isRecord);
		outState.putBoolean("isPhoto", isPhoto);
		outState.putBoolean("isRecording", isRecording);
		outState.putBoolean("isRec", isRec);
		outState.putInt("daojishi", countdownTime);
	};

	/* 初始化顶部布局 */
	private void initTitle() {
		title_back = (ImageView) findViewById(R.id.title_back);
		setting = (ImageView) findViewById(R.id.setting);
	}

	/* 初始化视图 */
	private void initView() {
		current_modle = (TextView) findViewById(R.id.current_modle);
		video_resolution_btn = (ImageView) findViewById(R.id.video_resolution_btn);
		video_resolution_text = (TextView) findViewById(R.id.video_resolution_text);
		delay_status = (RelativeLayout) findViewById(R.id.delay_status);
		delay_btn = (ImageView) findViewById(R.id.delay_btn);
		delay_text = (TextView) findViewById(R.id.delay_text);
		wifi_level = (ImageView) findViewById(R.id.wifi_level);
		power = (ImageView) findViewById(R.id.power);
		image_list = (ImageView) findViewById(R.id.image_list);
		start = (ImageView) findViewById(R.id.start);
		iv_modle = (ImageView) findViewById(R.id.iv_modle);
		record_time = (TextView) findViewById(R.id.record_time);
		video_root = (RelativeLayout) findViewById(R.id.video_root);
		mSurfaceView = (SurfaceView) findViewById(R.id.main_surface);
		mLoadingView = findViewById(R.id.video_loading);
		video_loading_progress = (ProgressBar) findViewById(R.id.video_loading_progress);
		video_loading_text = (TextView) findViewById(R.id.video_loading_text);
	}

	/**
	 * If the camera is already recording, the screen enters its recording state at once. The
	 * command helper is created with this activity as its callback, and the clock is sent only on
	 * the first connection.
	 */
	private void initSetup() {
		if (ConnectActivity.setInfo != null) {
			if (ConnectActivity.setInfo.getApp_status().equals("record")) {
				isRec = true;
				MyHandler.sendMessage(111112, "", handler);
			}
		}
		dialogList = new ArrayList<String>();
		mCommandHelper = new AmbaCommandHelper(this);// 实例化异步，并设置回调
		if (ConnectActivity.isFirst) {
			mContext.mCommandHelper.sendSetSetting("camera_clock", MyGetDate.getdate());
		}
		delay_status.setVisibility(View.INVISIBLE);
		receiver = new NetState();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receiver, filter);
		// Runs the connectivity check once at startup. onReceive never reads its Intent, so
		// passing null is enough.
		receiver.onReceive(PreviewActivity.this, null);
		// 获取当前wifi信号强度;
		IntentFilter wifiSSFilter = new IntentFilter("android.net.wifi.RSSI_CHANGED");
		wifiSSReceiver = new WifiSSReceiver();
		registerReceiver(wifiSSReceiver, wifiSSFilter);
		getSharedPreferences(AppConstant.CAMERAINFO, 0).getString("ssid", "");
		title_back.setOnClickListener(this);
		video_resolution_btn.setOnClickListener(this);
		delay_btn.setOnClickListener(this);
		setting.setOnClickListener(this);
		image_list.setOnClickListener(this);
		start.setOnClickListener(this);
		iv_modle.setOnClickListener(this);
	}

	private void initPreview() {
		createPlayer();
	}

	/**
	 * Every control except the start button is refused with a toast while isRecording is set.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.title_back:
			if (isRecording) {
				ToastManager.showText(mContext, MyResources.getString(mContext, R.string.recording));
			} else {
				mCommandHelper.stopSession();
				it = new Intent(mContext, ConnectActivity.class);
				startActivity(it);
				finish();
			}
			break;
		case R.id.setting:
			if (isRecording) {
				ToastManager.showText(mContext, MyResources.getString(mContext, R.string.recording));
			} else {
				it = new Intent(mContext, SettingActivity.class);
				startActivity(it);
			}
			break;
		// The parameter name depends on isVideoMode. setType 2 makes the options reply (case 9)
		// open the resolution dialog, and the choice is applied in onActivityResult.
		case R.id.video_resolution_btn:
			if (isRecording) {
				ToastManager.showText(mContext, MyResources.getString(mContext, R.string.recording));
			} else {
				if (isVideoMode) {
					optionResulutParam = "video_resolution";
					optionResulutName = "video_resolution";
					optionResulutCurrentName = ConnectActivity.setInfo.getVideo_resolution();
				} else {
					optionResulutParam = "photo_size";
					optionResulutName = "photo_size";
					optionResulutCurrentName = ConnectActivity.setInfo.getPhoto_size();
				}
				setType = 2;
				mCommandHelper.sendGetSingleSettingOptions(optionResulutParam);
			}
			break;
		case R.id.delay_btn:
			if (isRecording) {
				ToastManager.showText(mContext, MyResources.getString(mContext, R.string.recording));
			} else {
				setType = 3;
				// Time-lapse options are requested only when the video resolution contains "30P"
				// and is not a SuperView format. Otherwise a limit toast is shown.
				if (optionTimeParam.equals("video_timelapse")) {
					if (ConnectActivity.setInfo.getVideo_resolution().contains("30P")
							&& !ConnectActivity.setInfo.getVideo_resolution().contains("SuperView")) {
						mCommandHelper.sendGetSingleSettingOptions(optionTimeParam);
					} else {
						ToastManager.showText(mContext, MyResources.getString(mContext, R.string.timelapse_limit));
					}
				} else {
					mCommandHelper.sendGetSingleSettingOptions(optionTimeParam);
				}
			}
			break;
		case R.id.image_list:
			if (isRecording) {
				ToastManager.showText(mContext, MyResources.getString(mContext, R.string.recording));
			} else {
				it = new Intent(mContext, MovieListActivity.class);
				startActivity(it);
			}
			break;
		// A single button both starts and stops. The branches below set isRecording, and
		// startRecording then sends the command that matches the mode and flag.
		case R.id.start:
			// 点击拍照或录制，同时处理SD卡消失及满了的情况
			if (CameraApplication.isOk) {
				// Stopping a recording in progress. Mode 7 cannot be stopped by hand because it
				// stops itself at 10 s. Mode 8 needs at least 30 s, and time-lapse needs at least
				// one delay interval.
				if (isRecording && !isPhoto) {// 录制过程中
					if (modeType == 7) {
						LogManager.e(TAG, "10秒小视频录制中");
						ToastManager.showText(mContext, MyResources.getString(mContext, R.string.video_short_recording));
						return;
					}
					if (modeType == 8) {
						if (recordingTime < 30) {
							ToastManager.showText(mContext, MyResources.getString(mContext, R.string.video_free_recording));
							return;
						}
					}
					if (modeType == 2) {// 延时摄影
						// The interval is parsed from the shown text. "1.5s" is cut at the dot to
						// "1", and "5s" loses the "s" to give "5". With "5s", a press before
						// recordingTime reaches 5 only shows a wait toast.
						String delay = delay_text.getText().toString().trim();
						int index = delay.indexOf(".");
						if (index > 0) {// 判断是否有小数点
							delay = delay.substring(0, index);
						} else { // 判断是否有s

							if (delay.contains("s")) {
								delay = delay.substring(0, delay.length() - 1);
							}
						}
						if (recordingTime < Integer.valueOf(delay.trim())) {
							ToastManager.showText(mContext, MyResources.getString(mContext, R.string.please_wait));
							return;
						}
					}
					// After the flag flips, startRecording below reaches recordCommand with
					// isRecording false, so the stop command is sent.
					isRecording = false;
					start.setImageResource(R.drawable.iv_video_start);
					startPlay(AppConstant.PlayUrl);
					openPreview();
				} else {// 开始录制或拍摄
					// A second press during auto-shoot ends it. It takes one more photo, restores
					// the preview and breaks out before startRecording.
					if (isRecording && modeType == 4) {
						isRecording = false;
						start.setImageResource(R.drawable.iv_video_start);
						video_loading_text.setText("");// 停止自动连拍
						video_loading_text.setVisibility(View.GONE);
						photoCommand();
						mCommandHelper.sendTakePhoto();
						startPlay(AppConstant.PlayUrl);
						openPreview();
						break;
					} else {
						isRecording = true;
						start.setImageResource(R.drawable.iv_video_stop);
					}
				}
				// Reached both for starting and for stopping a recording.
				startRecording();// 按模式发送录制或拍摄命令
			} else {
				// isOk is false either because the free-space reply was too small or because no
				// space was reported. spaceFree tells the two toasts apart.
				if (spaceFree < minSize) {
					ToastManager.showText(mContext, MyResources.getString(mContext, R.string.no_storage));
				} else {
					ToastManager.showText(mContext, MyResources.getString(mContext, R.string.no_sdcard));
				}
			}
			break;
		case R.id.iv_modle:
			if (isRecording) {
				ToastManager.showText(mContext, MyResources.getString(mContext, R.string.recording));
			} else {
				mCommandHelper.sendStopVF();
				it = new Intent(this, SelectModeActivity.class);
				it.putExtra("selectmode", modeType);
				startActivityForResult(it, AppConstant.SELECT_MODE_CODE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Records the operation, then sends the mode's command. Video modes go through recordCommand,
	 * which starts or stops by isRecording. Photo modes cover the preview and take a photo.
	 * Auto-shoot and self-timer also start the 5151 countdown.
	 */
	private void startRecording() {
		// 记录本次操作
		collectOprationCollect();
		switch (modeType) {
		case 1:// 普通录像
		case 7:// 短片录制
		case 8:// 自由录制
		case 10:// 循环录像
			isRecord = false;
			recordCommand();
			break;
		case 2:// 延时录像
			isRecord = true;
			closePreview(R.string.recording_time);
			recordCommand();
			break;
		case 3:// 普通拍照
			photoCommand();
			mCommandHelper.sendTakePhoto();
			break;
		case 4:// 自动连拍
			photoCommand();
			mCommandHelper.sendTakePhoto();
			video_loading_progress.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			if (!ConnectActivity.setInfo.getPrecise_cont_time().equals("off")) {
				String duration = ConnectActivity.setInfo.getPrecise_cont_time();
				if (duration.contains("s")) {
					duration = duration.substring(0, duration.length() - 1);
				}
				countdownTime = Integer.valueOf(duration);
				if (recordTimeTask != null) {
					recordTimeTask.cancel();
				}
				video_loading_text.setText(countdownTime + "");
				video_loading_text.setVisibility(View.VISIBLE);
				recordTimeTask = new TimerTask() {
					public void run() {
						MyHandler.sendMessage(5151, "", handler);
					}
				};
				// The first auto-shoot tick comes 1.5 s after the photo command, then one tick per
				// second.
				recordTimer.schedule(recordTimeTask, 1500, 1000);
			}
			break;
		case 5:// 定时自拍
			photoCommand();
			mCommandHelper.sendTakePhoto();
			video_loading_progress.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			if (!ConnectActivity.setInfo.getPrecise_selftime().equals("off")) {
				String duration = ConnectActivity.setInfo.getPrecise_selftime();
				if (duration.contains("s")) {
					duration = duration.substring(0, duration.length() - 1);
				}
				countdownTime = Integer.valueOf(duration);
				if (recordTimeTask != null) {
					recordTimeTask.cancel();
				}
				video_loading_text.setText(countdownTime + "");
				recordTimeTask = new TimerTask() {
					public void run() {
						MyHandler.sendMessage(5151, "", handler);
					}
				};
				// The self-timer countdown starts after 0.5 s, then ticks once per second.
				recordTimer.schedule(recordTimeTask, 500, 1000);
			}
			break;
		case 6:// 阶段连拍
			photoCommand();
			mCommandHelper.sendTakePhoto();
			break;
		default:
			break;
		}
	}

	private String getCurrentTime() {
		return sDateFormat.format(new Date());
	}

	/**
	 * Runs only when message upload is switched on. It maps modeType to an operation code, and
	 * modes without a case keep 0. The record is appended to the shared list, which is created
	 * first if it is null.
	 */
	private void collectOprationCollect() {
		if (CameraApplication.isOpenMsgUpload) {
			int operType = 0;
			switch (modeType) {
			case 1:
			case 3:
				operType = 101;
				break;
			case 2:
				operType = 202;
				break;
			case 4:
				operType = 104;
				break;
			case 5:
				operType = 103;
				break;
			case 6:
				operType = 102;
				break;
			case 7:
			case 8:
				operType = 204;
				break;
			case 10:
				operType = 203;
				break;
			default:
				break;
			}
			// The picture size is always taken from the video resolution, even for photo modes.
			UploadOperationCollect uoc = new UploadOperationCollect();
			uoc.setCreateTime(getCurrentTime());
			uoc.setOperType(operType);
			uoc.setPicSize(ConnectActivity.setInfo.getVideo_resolution());
			uoc.setPositionGPS(CameraApplication.BaiDuLocation);
			uoc.setCameraMAC(ConnectActivity.curBSSID);
			List<UploadOperationCollect> operatList = ConnectActivity.upMsgC.getUpOperationC();
			if (operatList == null) {
				operatList = new ArrayList<UploadOperationCollect>();
			}
			operatList.add(uoc);
			ConnectActivity.upMsgC.setUpOperationC(operatList);
		}
	}

	/**
	 * setType 1 makes the next SET_SETTING acknowledgment count as a mode refresh. The stream is
	 * stopped and the surface is covered. Single and burst shots also show the "photoing" text,
	 * while the other paths show the overlay without a spinner.
	 */
	@SuppressLint("NewApi")
	private void photoCommand() {
		setType = 1;
		if (mMediaPlayer != null) {
			stopPlay();
		}
		if (isRecording && (modeType == 3 || modeType == 6)) {
			isPhoto = true;
			closePreview(R.string.photoing);
		} else {
			isPhoto = true;
			mSurfaceView.setBackground(MyResources.getDrawable(mContext, R.color.black));
			mLoadingView.setVisibility(View.VISIBLE);
			video_loading_progress.setVisibility(View.GONE);
		}
	}

	/**
	 * Starting resets the displayed time to zero and begins polling. Stopping hides the time, and
	 * the RECORD_STOP reply continues in case 514.
	 */
	private void recordCommand() {
		setType = 1;
		if (isRecording) {
			mCommandHelper.sendStartRecord();
			record_time.setVisibility(View.VISIBLE);
			record_time.setText("00:00:00");
			getRecordTime();
		} else {
			mCommandHelper.sendStopRecord();
			record_time.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Handles two result codes. SELECT_OPTION_CODE comes from the option dialog and writes the
	 * chosen delay or resolution. SELECT_MODE_CODE comes from the mode picker and reconfigures the
	 * camera.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For a resolution, setInfo is updated before the set command is sent, so the SET_SETTING
		// reply (case 2, setType 2) lays out with the new value.
		if (resultCode == AppConstant.SELECT_OPTION_CODE) {
			option = data.getStringExtra(AppConstant.OPTION_KEY);
			if (setType == 3) {
				mCommandHelper.sendSetSetting(optionTimeParam, option);
			} else {
				// 设置分辨率
				if (isVideoMode) {
					ConnectActivity.setInfo.setVideo_resolution(option);
				} else {
					ConnectActivity.setInfo.setPhoto_size(option);
				}
				mCommandHelper.sendSetSetting(optionResulutParam, option);
			}
		}
		// Each mode first switches the camera side if needed. It then either turns off one
		// conflicting sub-setting or turns on its own with a default value. The camera's
		// acknowledgment, in case 2 with setType 1, finishes the refresh. When nothing needs
		// sending, refreshUiPreview runs at once.
		if (resultCode == AppConstant.SELECT_MODE_CODE) {
			modeType = data.getIntExtra(AppConstant.MODE_KEY, 0);
			switch (modeType) {
			case 1:// 普通录像
			case 7:// 短片录制
			case 8:// 自由录制
				// Modes 1, 7 and 8 index modeArr at modeType - 1, so 7 uses slot 6 and 8 uses slot
				// 7.
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[modeType - 1]));
				setType = 1;
				isVideoMode = true;
				delay_status.setVisibility(View.INVISIBLE);
				if (current_mode == 1) {
					current_mode = 0;
					mCommandHelper.sendSetSetting("Switch_mode", "video");
				}
				// Only the first active conflicting setting is turned off here. Time-lapse is
				// checked before loop recording.
				if (!ConnectActivity.setInfo.getTimelapse_video().equals("off")) {
					mCommandHelper.sendSetSetting("video_timelapse", "off");
				} else if (!ConnectActivity.setInfo.getLoop_video().equals("off")) {
					mCommandHelper.sendSetSetting("Loop_Record", "off");
				} else {
					refreshUiPreview();
				}
				break;
			case 2:// 延时录像
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[1]));
				setType = 1;
				isVideoMode = true;
				delay_status.setVisibility(View.VISIBLE);
				optionTimeParam = "video_timelapse";
				optionTimeName = MyResources.getString(mContext, R.string.time_timelapse_video);
				if (current_mode == 1) {
					current_mode = 0;
					mCommandHelper.sendSetSetting("Switch_mode", "video");
				}
				if (ConnectActivity.setInfo.getTimelapse_video().equals("off")) {
					mCommandHelper.sendSetSetting("video_timelapse", "1");
					mCommandHelper.sendSetSetting("video_timelapse", "1s");
				} else {
					refreshUiPreview();
				}
				break;
			case 3:// 普通拍照
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[2]));
				setType = 1;
				isVideoMode = false;
				delay_status.setVisibility(View.INVISIBLE);
				if (current_mode == 0) {
					current_mode = 1;
					mCommandHelper.sendSetSetting("Switch_mode", "photo");
				}
				if (!ConnectActivity.setInfo.getPrecise_cont_time().equals("off")) {
					mCommandHelper.sendSetSetting("photo_autoShoot", "off");
				} else if (!ConnectActivity.setInfo.getPrecise_selftime().equals("off")) {
					mCommandHelper.sendSetSetting("photo_selfTimer", "off");
				} else if (!ConnectActivity.setInfo.getBurst_capture_number().equals("off")) {
					mCommandHelper.sendSetSetting("photo_burstRate", "off");
				} else {
					refreshUiPreview();
				}
				break;
			case 4:// 自动连拍
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[3]));
				setType = 1;
				isVideoMode = false;
				optionTimeParam = "photo_autoShoot";
				delay_status.setVisibility(View.VISIBLE);
				optionTimeName = MyResources.getString(mContext, R.string.time_precise_cont_time);
				if (current_mode == 0) {
					current_mode = 1;
					mCommandHelper.sendSetSetting("Switch_mode", "photo");
				}
				if (ConnectActivity.setInfo.getPrecise_cont_time().equals("off")) {
					mCommandHelper.sendSetSetting("photo_autoShoot", "3");
					mCommandHelper.sendSetSetting("photo_autoShoot", "3s");
				} else {
					refreshUiPreview();
				}
				break;
			case 5:// 定时自拍
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[4]));
				setType = 1;
				isVideoMode = false;
				optionTimeParam = "photo_selfTimer";
				delay_status.setVisibility(View.VISIBLE);
				optionTimeName = MyResources.getString(mContext, R.string.time_precise_selftime);
				if (current_mode == 0) {
					current_mode = 1;
					mCommandHelper.sendSetSetting("Switch_mode", "photo");
				}
				if (ConnectActivity.setInfo.getPrecise_selftime().equals("off")) {
					mCommandHelper.sendSetSetting("photo_selfTimer", "2");
					mCommandHelper.sendSetSetting("photo_selfTimer", "2s");
				} else {
					refreshUiPreview();
				}
				break;
			case 6:// 阶段连拍
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[5]));
				setType = 1;
				isVideoMode = false;
				optionTimeParam = "photo_burstRate";
				delay_status.setVisibility(View.VISIBLE);
				optionTimeName = MyResources.getString(mContext, R.string.time_burst_capture_number);
				if (current_mode == 0) {
					current_mode = 1;
					mCommandHelper.sendSetSetting("Switch_mode", "photo");
				}
				if (ConnectActivity.setInfo.getBurst_capture_number().equals("off")) {
					mCommandHelper.sendSetSetting("photo_burstRate", "3p");
				} else {
					refreshUiPreview();
				}
				break;
			case 10:// 循环录像
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[9]));
				setType = 1;
				isVideoMode = true;
				optionTimeParam = "Loop_Record";
				delay_status.setVisibility(View.VISIBLE);
				optionTimeName = MyResources.getString(mContext, R.string.setting_video_loop);
				if (current_mode == 1) {
					current_mode = 0;
					mCommandHelper.sendSetSetting("Switch_mode", "video");
				}
				if (ConnectActivity.setInfo.getLoop_video().equals("off")) {
					mCommandHelper.sendSetSetting("Loop_Record", "60");
					mCommandHelper.sendSetSetting("Loop_Record", "60s");
				} else {
					refreshUiPreview();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onReceiveErrorMessage(CameraMessage msg, JSONObject obj) {
	}

	/**
	 * Replies with no JSON body are ignored. Each known command stores its payload in a field and
	 * posts a code to `handler`, except STOP_VF and BOSS_RESETVF, which act on the player
	 * directly.
	 */
	@Override
	public void onReceiveMessage(CameraMessage msg, JSONObject obj) {
		if (obj != null) {
			switch (msg.getCommand()) {
			case AmbaCommand.AMBA_GET_SETTING:
				option = obj.optString("param");
				MyHandler.sendMessage(1, null, handler);
				break;
			case AmbaCommand.AMBA_SET_SETTING:
				MyHandler.sendMessage(2, null, handler);
				break;
			case AmbaCommand.AMBA_GET_SPACE:
				spaceFree = obj.optLong("param");
				MyHandler.sendMessage(5, null, handler);
				break;
			case AmbaCommand.AMBA_GET_SINGLE_SETTING_OPTIONS:
				try {
					JSONArray arr = obj.optJSONArray("options");
					// Without an "options" array the previous dialogList is kept and offered
					// again.
					if (arr != null) {
						dialogList.clear();
						for (int i = 0; i < arr.length(); i++) {
							String param = arr.opt(i).toString();
							dialogList.add(param);
						}
					}
					MyHandler.sendMessage(9, dialogList, handler);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			case AmbaCommand.AMBA_GET_BATTERY_LEVEL:
				batteryLevel = obj.optInt("param");
				if (obj.optString("type").equals("adapter")) {
					isAdapter = true;
				} else {
					isAdapter = false;
				}
				MyHandler.sendMessage(13, "", handler);
				break;
			// The player is restarted directly from this callback, and only the start icon update
			// goes through the handler.
			case AmbaCommand.AMBA_BOSS_RESETVF:
				if (!isPlaying()) {
					startPlay(AppConstant.PlayUrl);
				}
				MyHandler.sendMessage(259, "", handler);
				break;
			case AmbaCommand.AMBA_STOP_VF:
				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
				}
				break;
			// In auto-shoot mode each photo reply is ignored, so the preview stays covered until
			// the user stops the sequence.
			case AmbaCommand.AMBA_TAKE_PHOTO:
				if (modeType != 4) {
					MyHandler.sendMessage(111111, "", handler);
				}
				break;
			case AmbaCommand.AMBA_RECORD_START:
				MyHandler.sendMessage(513, null, handler);
				break;
			case AmbaCommand.AMBA_RECORD_STOP:
				String param = obj.optString("param");
				MyHandler.sendMessage(514, param, handler);
				break;
			case AmbaCommand.AMBA_GET_RECORD_TIME:// 获取录像时间
				recordingTime = obj.optLong("param");
				MyHandler.sendMessage(515, null, handler);
				break;
			default:
				break;
			}
		}
	}

	/* 根据当前模式更新本地参数并刷新界面 */
	private void refreshUiPreview() {
		// Keeps the local settings consistent with modeType. Only the chosen mode's sub-setting
		// stays on, and an off value gets the same default onActivityResult sends: "1", 3, 2, "3p"
		// or "60s".
		switch (modeType) {
		case 1:
		case 7:
		case 8:
			ConnectActivity.setInfo.setLoop_video("off");
			ConnectActivity.setInfo.setTimelapse_video("off");
			break;
		case 2:
			ConnectActivity.setInfo.setLoop_video("off");
			if (ConnectActivity.setInfo.getTimelapse_video().equals("off")) {
				ConnectActivity.setInfo.setTimelapse_video("1");
			}
			break;
		case 3:
			ConnectActivity.setInfo.setPrecise_cont_time("off");
			ConnectActivity.setInfo.setPrecise_selftime("off");
			ConnectActivity.setInfo.setBurst_capture_number("off");
			break;
		case 4:
			if (ConnectActivity.setInfo.getPrecise_cont_time().equals("off")) {
				ConnectActivity.setInfo.setPrecise_cont_time("3");
			}
			ConnectActivity.setInfo.setPrecise_selftime("off");
			ConnectActivity.setInfo.setBurst_capture_number("off");
			break;
		case 5:
			if (ConnectActivity.setInfo.getPrecise_selftime().equals("off")) {
				ConnectActivity.setInfo.setPrecise_selftime("2");
			}
			ConnectActivity.setInfo.setPrecise_cont_time("off");
			ConnectActivity.setInfo.setBurst_capture_number("off");
			break;
		case 6:
			if (ConnectActivity.setInfo.getBurst_capture_number().equals("off")) {
				ConnectActivity.setInfo.setBurst_capture_number("3p");
			}
			ConnectActivity.setInfo.setPrecise_cont_time("off");
			ConnectActivity.setInfo.setPrecise_selftime("off");
			break;
		case 10:
			ConnectActivity.setInfo.setTimelapse_video("off");
			if (ConnectActivity.setInfo.getLoop_video().equals("off")) {
				ConnectActivity.setInfo.setLoop_video("60s");
			}
			break;
		default:
			break;
		}
		// setResolution then derives modeType again from these values and resizes the preview.
		setResolution();
	}

	private void setSdText() {
	}

	/* 录制中循环获取录像时间 */
	private void getRecordTime() {
		// One immediate request, then a pool thread repeats it every 300 ms while isRecording or
		// isRec is set. Each reply posts 515. Every call starts its own loop.
		mCommandHelper.sendGetRecordTime();
		ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
			public void run() {
				while (isRecording || isRec) {
					try {
						Thread.sleep(300);
						mCommandHelper.sendGetRecordTime();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/* 录像时间显示 */
	private void showRecordTime() {
		// recordingTime is in seconds. For example, 3725 gives 1 h, 2 min and 5 s and is shown as
		// 01:02:05.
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

	/**
	 * Modes 1, 7 and 8 keep their current modeType when both time-lapse and loop are off, since no
	 * setting distinguishes them. On the photo side, burst is checked before auto-shoot, and
	 * auto-shoot before self-timer.
	 */
	private void setResolution() {
		// 根据本地参数确定当前模式
		if (isVideoMode) {
			if (!ConnectActivity.setInfo.getTimelapse_video().equals("off")) {
				modeType = 2;
			} else if (!ConnectActivity.setInfo.getLoop_video().equals("off")) {
				modeType = 10;
			}
		} else {
			if (!ConnectActivity.setInfo.getBurst_capture_number().equals("off")) {
				modeType = 6;
			} else if (!ConnectActivity.setInfo.getPrecise_cont_time().equals("off")) {
				modeType = 4;
			} else if (!ConnectActivity.setInfo.getPrecise_selftime().equals("off")) {
				modeType = 5;
			} else {
				modeType = 3;
			}
		}
		// Defaults to 16:9 when the text has no ratio.
		int widthRatio = 16;
		int heigthRatio = 9;
		String size = null;
		int indexP;
		int index;
		int indexE;
		if (isVideoMode) {
			try {
				size = ConnectActivity.setInfo.getVideo_resolution();
				if (size != null) {
					video_resolution_text.setText(size);
					if (size.contains("SuperView")) {
						setLayout(16, 9);
						return;
					}
					// For "1080P 16:9", indexP is 4 and the colon is at 8, so the width comes from
					// " 16" (16) and the height from " 9" (9). A string lacking either "P" or ":"
					// falls back to 16:9.
					indexP = size.indexOf("P");
					index = size.indexOf(":");
					if (indexP == -1 || index == -1) {
						setLayout(16, 9);
						return;
					}
					if (index > 0) {// 判断是否有比例
						widthRatio = Integer.valueOf(size.substring(indexP + 1, index).trim());
						heigthRatio = Integer.valueOf(size.substring(index + 1).trim());
						setLayout(widthRatio, heigthRatio);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			try {
				size = ConnectActivity.setInfo.getPhoto_size();
				if (size != null) {
					video_resolution_text.setText(size);
					// For a photo size such as "12M (16:9)", the two characters before the colon
					// give 16 and the text up to ")" gives 9. A one-digit width such as "(4:3)"
					// reads "(4", fails to parse, and the layout is left unchanged.
					index = size.indexOf(":");
					indexE = size.indexOf(")");
					if (index > 0) {// 判断是否有比例
						widthRatio = Integer.valueOf(size.substring(index - 2, index).trim());
						heigthRatio = Integer.valueOf(size.substring(index + 1, indexE).trim());
						setLayout(widthRatio, heigthRatio);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	private void setLayout(int widthRatio, int heigthRatio) {
		// The size comes only from screen width and orientation. In portrait a 1080-pixel-wide
		// screen gets a 1080 x 607 preview (1080 * 9 / 16 with integer division), and in landscape
		// the preview fills the screen height.
		int displayW = ScreenUtils.getScreenWidth(mContext);
		// 预览画面固定按16:9显示
		int displayH = displayW * 9 / 16;
		int displaySH = ScreenUtils.getScreenHeight(mContext);
		// 竖屏按宽度显示，横屏全屏显示
		boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (isPortrait) {
			video_root.setLayoutParams(new LinearLayout.LayoutParams(displayW, displayH));
			mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, displayH));
		} else {
			video_root.setLayoutParams(new LinearLayout.LayoutParams(displayW, displaySH));
			mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void onReceiveNotification(JSONObject arg0) {
	}

	/**
	 * Returns to live view by clearing all three capture flags and hiding the time. The loading
	 * animation then covers the surface for three seconds while the stream reconnects.
	 */
	@SuppressLint("NewApi")
	private void openPreview() {
		isPhoto = false;
		isRecord = false;
		isRec = false;
		record_time.setVisibility(View.INVISIBLE);
		hideLoad();
		Loading();
	}

	/**
	 * Blacks out the surface and shows the hint text without a spinner, so the user sees a status
	 * rather than a frozen frame while shooting.
	 */
	@SuppressLint("NewApi")
	private void closePreview(int hint) {
		// 拍摄时屏幕黑掉
		mSurfaceView.setBackground(MyResources.getDrawable(mContext, R.color.black));
		mLoadingView.setVisibility(View.VISIBLE);
		video_loading_progress.setVisibility(View.GONE);
		video_loading_text.setText(MyResources.getString(mContext, hint));
	}

	/**
	 * The loading state shows a black surface, a spinner and the loading text. hideLoad undoes it
	 * by clearing the background.
	 */
	@SuppressLint("NewApi")
	private void showLoad() {
		mSurfaceView.setBackground(MyResources.getDrawable(mContext, R.color.black));
		mLoadingView.setVisibility(View.VISIBLE);
		video_loading_progress.setVisibility(View.VISIBLE);
		video_loading_text.setText(MyResources.getString(mContext,R.string.video_layout_loading));
	}

	@SuppressLint("NewApi")
	private void hideLoad() {
		mSurfaceView.setBackground(null);
		mLoadingView.setVisibility(View.GONE);
	}

	/**
	 * isAlive is set before the poller starts, and onPause clears it to end the loop. The surface
	 * is bound again on every resume because it may have been detached while paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		geTimes = 0;
		isAlive = true;
		mSurfaceView.setKeepScreenOn(true);
		vlcSetSurface(mSurfaceView);
		// 定时获取SD卡剩余空间和电量
		ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
			public void run() {
				CameraApplication.isOk = true;
				MyHandler.sendMessage(555555, null, handler);
				sleep(1000);
				// If the first free-space request has produced no reply after one second, the card
				// is treated as missing and the no-card toast is shown.
				if (spaceFree == 0) {
					CameraApplication.isOk = false;// 通过获取空间是否有，去判断SD卡拔出
					MyHandler.sendMessage(555555, null, handler);
				}
				// Each round takes 30 s. Free space is requested 20 s in and the battery at 30 s,
				// and the loop checks isAlive only between rounds.
				while (isAlive) {
					sleep(20000);
					MyHandler.sendMessage(555555, null, handler);
					sleep(10000);
					mCommandHelper.sendGetBatteryLevel();
				}
			}
		});
		// 切回前台的时候根据录制状态恢复界面
		if (isRecording) {
			// Restores the UI for the work that was running when the activity was paused: a photo
			// or countdown, a time-lapse recording, or a normal recording with live view.
			if (isPhoto) {
				closePreview(R.string.photoing);
				record_time.setVisibility(View.INVISIBLE);

			} else if (isRecord) {
				closePreview(R.string.recording_time);
				record_time.setVisibility(View.VISIBLE);
				getRecordTime();
			} else {
				record_time.setVisibility(View.VISIBLE);
				getRecordTime();
				Loading();
				startPlay(AppConstant.PlayUrl);
			}
			start.setImageResource(R.drawable.iv_video_stop);
		} else {
			// The first resume after connecting builds the header from the camera's system mode
			// and starts the stream. Later resumes only ask the camera to reset its viewfinder.
			if (isRec) {
				if (ConnectActivity.isFirst) {
					ConnectActivity.isFirst = false;
					initUiPreview();
					startPlay(AppConstant.PlayUrl);
				}
			} else {
				if (ConnectActivity.isFirst) {
					ConnectActivity.isFirst = false;
					initUiPreview();
					startPlay(AppConstant.PlayUrl);
				} else {
					mCommandHelper.sendResetVF();
				}
			}
			Loading();
		}
		// SettingActivity may have left a changed size in result. A value containing "P" is
		// treated as a video resolution and one containing "M" as a photo size. It is applied once
		// and then cleared.
		if (ConnectActivity.setInfo == null) {
			return;
		}
		if (SettingActivity.result == null) {
			return;
		}
		if (SettingActivity.result.contains("P")) {
			ConnectActivity.setInfo.setVideo_resolution(SettingActivity.result);
		} else if (SettingActivity.result.contains("M")) {
			ConnectActivity.setInfo.setPhoto_size(SettingActivity.result);
		}
		refreshPreview();
		SettingActivity.result = null;
	}

	/**
	 * The camera's "capture" system mode selects the photo side and "record" selects video. Any
	 * other value leaves current_mode and isVideoMode as they were.
	 */
	private void initUiPreview() {
		/*
		 * 根据相机当前系统模式初始化界面
		 */
		if (ConnectActivity.setInfo.getSystem_mode().equals("capture")) {
			current_mode = 1;
		} else if (ConnectActivity.setInfo.getSystem_mode().equals("record")) {
			current_mode = 0;
		}
		if (ConnectActivity.setInfo.getSystem_mode().equals("capture")) {
			isVideoMode = false;
		} else if (ConnectActivity.setInfo.getSystem_mode().equals("record")) {
			isVideoMode = true;
		}
		refreshPreview();
	}

	/**
	 * Builds the header from setInfo. On the video side, time-lapse is checked before loop
	 * recording. On the photo side, burst comes first, then self-timer, then auto-shoot. The
	 * chosen mode's value fills the delay row.
	 */
	private void refreshPreview() {
		if (isVideoMode) {
			if (!ConnectActivity.setInfo.getTimelapse_video().equals("off")) {
				modeType = 2;
				delay_status.setVisibility(View.VISIBLE);
				delay_text.setText(ConnectActivity.setInfo.getTimelapse_video());
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[1]));
			} else if (!ConnectActivity.setInfo.getLoop_video().equals("off")) {
				modeType = 10;
				delay_status.setVisibility(View.VISIBLE);
				delay_text.setText(ConnectActivity.setInfo.getLoop_video());
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[9]));
			} else {
				delay_status.setVisibility(View.INVISIBLE);
				// 7 and 8 survive the refresh, because no camera setting marks them apart from
				// mode 1.
				if (modeType == 7 || modeType == 8) {
					current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[modeType - 1]));
				} else {
					modeType = 1;
					current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[0]));
				}
			}
		} else {
			if (!ConnectActivity.setInfo.getBurst_capture_number().equals("off")) {
				modeType = 6;
				delay_status.setVisibility(View.VISIBLE);
				delay_text.setText(ConnectActivity.setInfo.getBurst_capture_number());
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[5]));
			} else if (!ConnectActivity.setInfo.getPrecise_selftime().equals("off")) {
				modeType = 5;
				delay_status.setVisibility(View.VISIBLE);
				delay_text.setText(ConnectActivity.setInfo.getPrecise_selftime());
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[4]));
			} else if (!ConnectActivity.setInfo.getPrecise_cont_time().equals("off")) {
				modeType = 4;
				delay_status.setVisibility(View.VISIBLE);
				delay_text.setText(ConnectActivity.setInfo.getPrecise_cont_time());
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[3]));
			} else {
				modeType = 3;
				delay_status.setVisibility(View.INVISIBLE);
				current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[2]));
			}
		}
		// Modes with a delay row point the delay button at their camera parameter. Modes 1, 3, 7
		// and 8 leave optionTimeParam as it was.
		switch (modeType) {
		case 2:
			optionTimeParam = "video_timelapse";
			optionTimeName = MyResources.getString(mContext, R.string.time_timelapse_video);
			break;
		case 4:
			optionTimeParam = "photo_autoShoot";
			optionTimeName = MyResources.getString(mContext, R.string.time_precise_cont_time);
			break;
		case 5:
			optionTimeParam = "photo_selfTimer";
			optionTimeName = MyResources.getString(mContext, R.string.time_precise_selftime);
			break;
		case 6:
			optionTimeParam = "photo_burstRate";
			optionTimeName = MyResources.getString(mContext, R.string.time_burst_capture_number);
			break;
		case 10:
			optionTimeParam = "Loop_Record";
			optionTimeName = MyResources.getString(mContext, R.string.setting_video_loop);
			break;
		}
		// The shown delay text is mirrored into setInfo, and case 9 later offers it as the current
		// value.
		ConnectActivity.setInfo.setDelay_text(delay_text.getText().toString());
		setResolution();
	}

	/* 视频流加载动画 */
	private void Loading() {
		// The spinner is shown for a fixed three seconds and then hidden, whether or not the
		// stream has started.
		ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
			public void run() {
				MyHandler.sendMessage(222222, "", handler);
				sleep(3000);
				MyHandler.sendMessage(333333, "", handler);
			}
		});
	}

	/**
	 * libvlc and mMediaPlayer are static, so any earlier instance is released first.
	 */
	private void createPlayer() {
		releasePlayer();
		try {
			final ArrayList<String> options = new ArrayList<String>();
			// The options turn off audio, keep late frames instead of dropping them, and enable
			// verbose logging.
			options.add("--no-audio");
			options.add("--no-drop-late-frames");// 关掉丢帧
			options.add("--no-skip-frames");
			options.add("-vvv");
			libvlc = new LibVLC(this, options);
			mMediaPlayer = new MediaPlayer(libvlc);
			mMediaPlayer.setEventListener(mPlayerListener);
			// 不走AOUT
			mMediaPlayer.setAudioOutput("");
		} catch (Exception e) {
			// On failure only a toast is shown. Later calls such as vlcSetSurface and startPlay
			// still use mMediaPlayer directly.
			Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onNewLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
	}

	@Override
	public void onSurfacesCreated(IVLCVout arg0) {
	}

	@Override
	public void onSurfacesDestroyed(IVLCVout arg0) {
	}

	/**
	 * Detaching before attaching lets each onResume rebind a possibly recreated surface. The
	 * callback routes VLC layout events to this activity.
	 */
	public void vlcSetSurface(SurfaceView surface) {
		final IVLCVout vout = mMediaPlayer.getVLCVout();
		vout.detachViews();
		vout.setVideoView(surface);
		vout.addCallback(this);
		vout.attachViews();
	}

	/**
	 * Does nothing when LibVLC was never created or is already released. Otherwise it stops
	 * playback, unhooks the views, and sets libvlc to null so startPlay(String) creates no media
	 * afterwards.
	 */
	private void releasePlayer() {
		if (libvlc == null) {
			return;
		}
		this.stopPlay();
		final IVLCVout vout = mMediaPlayer.getVLCVout();
		vout.removeCallback(this);
		vout.detachViews();
		libvlc.release();
		libvlc = null;
	}

	protected boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	protected void stopPlay() {
		Log.e("", "vlc stopPlay");
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
	}

	/**
	 * Any current playback is stopped first. File and network caching are both 300 ms, and
	 * hardware decoding is turned off.
	 */
	protected void startPlay(String uri) {
		Log.e("", "vlc startPlay uri:" + uri);
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		if (libvlc != null) {
			final Uri mUri = Uri.parse(uri);
			final Media m = new Media(libvlc, mUri);
			int networkcaching = 300;
			m.addOption(":file-caching=" + networkcaching);
			m.addOption(":network-caching=" + networkcaching);
			m.setHWDecoderEnabled(false, false);
			mMediaPlayer.setMedia(m);
			mMediaPlayer.play();
		}
	}

	/**
	 * This overload has no libvlc null check and no stop of current playback.
	 */
	protected void startPlay(Uri uri) {
		Log.e("", "vlc startPlay Uri:" + uri.toString());
		final Media m = new Media(libvlc, uri);
		int networkcaching = 300;
		m.setHWDecoderEnabled(false, false);
		m.addOption(":file-caching=" + networkcaching);
		m.addOption(":network-caching=" + networkcaching);
		mMediaPlayer.setMedia(m);
		mMediaPlayer.play();
	}

	@Override
	public void onHardwareAccelerationError(IVLCVout arg0) {
	}

	/**
	 * Clearing isAlive ends the space and battery poller after its current sleep, and makes case
	 * 666666 do nothing.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isAlive = false;
		stopPlay();
	}

	/**
	 * Unregisters the two receivers registered in initSetup.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releasePlayer();
		unregisterReceiver(receiver);
		unregisterReceiver(wifiSSReceiver);
	}

	/**
	 * A static class holding a WeakReference, so the player's listener does not keep a finished
	 * activity alive. On a playback error it stops and reopens the preview stream; every other
	 * event is only logged.
	 */
	private static class MyPlayerListener implements MediaPlayer.EventListener {
		private WeakReference<PreviewActivity> mOwner;

		public MyPlayerListener(PreviewActivity owner) {
			mOwner = new WeakReference<PreviewActivity>(owner);
		}

		@Override
		public void onEvent(MediaPlayer.Event event) {
			PreviewActivity player = mOwner.get();
			Log.e("", "vlc onEvent type:" + event.type);
			switch (event.type) {
			case MediaPlayer.Event.EncounteredError:
				// 播放出错时重新拉流
				if (player != null) {
					if (player.isPlaying()) {
						player.stopPlay();
					}
					player.startPlay(AppConstant.PlayUrl);
				}
				break;
			default:
				break;
			}
		}
	}

	/** event:wifi信号显示控制 */
	private class WifiSSReceiver extends BroadcastReceiver {
		/**
		 * The WifiManager is fetched from the application context.
		 */
		private WifiManager wifi;

		/**
		 * The icon is set once on construction, before any RSSI broadcast arrives.
		 */
		public WifiSSReceiver() {
			wifi = (WifiManager) CameraApplication.getContext().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			changeWifiStatusIcon();
		}

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			changeWifiStatusIcon();
		}

		private void changeWifiStatusIcon() {
			wifi = (WifiManager) CameraApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// A null BSSID means no connected access point, and the no-Wi-Fi image is shown
			// instead.
			if (info.getBSSID() != null) {
				// 根据获取到的信号强度进行相应和处理
				int strength = WifiManager.calculateSignalLevel(info.getRssi(), 8);
				WriteLogToDevice.writeLog("Main", "SS: " + strength);
				// calculateSignalLevel with 8 levels returns 0 to 7. Each pair of levels shares
				// one of four signal icons.
				switch (strength) {
				case 0:
				case 1:
					wifi_level.setBackgroundResource(R.drawable.wifi_signal_1);
					break;
				case 2:
				case 3:
					wifi_level.setBackgroundResource(R.drawable.wifi_signal_2);
					break;
				case 4:
				case 5:
					wifi_level.setBackgroundResource(R.drawable.wifi_signal_3);
					break;
				case 6:
				case 7:
					wifi_level.setBackgroundResource(R.drawable.wifi_signal_4);
					break;
				}
			} else {
				wifi_level.setImageResource(R.drawable.no_wifi);
			}
		}
	}

	/** event:监听是否关闭WiFi */
	private class NetState extends BroadcastReceiver {
		/**
		 * If the device has mobile network info, the alert appears only when neither mobile data
		 * nor Wi-Fi is connected. Otherwise a disconnected Wi-Fi alone triggers it.
		 */
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (gprs != null) {
				if (!gprs.isConnected() && !wifi.isConnected()) {
					AlertDialog.Builder ab = new AlertDialog.Builder(PreviewActivity.this.mContext);
					ab.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
					ab.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Opens the connect screen without finishing this one.
							startActivity(new Intent(PreviewActivity.this, ConnectActivity.class));
						}
					}).show();
				}
			} else {
				if (!wifi.isConnected()) {
					AlertDialog.Builder ab = new AlertDialog.Builder(PreviewActivity.this.mContext);
					ab.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
					ab.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startActivity(new Intent(PreviewActivity.this, ConnectActivity.class));
						}
					}).show();
				}
			}
		}
	}

	/** event:关闭界面 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key asks for confirmation before leaving, and onKeyDown returns false for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showConfirmDialog();
			return false;
		}
		return false;
	}

	/**
	 * Confirming ends the camera session, opens UploadActivity and finishes this screen. Cancel
	 * only closes the dialog.
	 */
	private void showConfirmDialog() {
		Dialog dialog = new AlertDialog.Builder(mContext)
				.setMessage(MyResources.getString(mContext, R.string.stop_camera_connect))
				.setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCommandHelper.stopSession();
						Intent it = new Intent(mContext, UploadActivity.class);
						startActivity(it);
						finish();
					}
				}).setNegativeButton(MyResources.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.show();
	}

	// ==============================进入编辑============================================================
	private void showConfirmDialog(final String url) {
		// On "yes" the stream is stopped, and a 200 ms pause runs on the UI thread before the
		// download starts. From there the chain is onProgressUpdate, then case 200, then
		// videoCompress, then VIDEO_DEAL_COMPLETED.
		Dialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.hint).setMessage(R.string.msg_start_edit)
				.setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 停止vlc播放
						mMediaPlayer.stop();
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// 处理下载文件
						if (downloadFileFromURL != null) {
							// Any earlier download is cancelled first, so only one task writes at
							// a time.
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

	/*
	 * 多媒体的编解码与编辑处理
	 */
	@SuppressWarnings("deprecation")
	public void showProgressDialog(int stringId) {
		// A new dialog replaces the field each time, so later handler cases act on the most recent
		// one. The title resource decides the style. Downloading and processing both run from 0 to
		// 100 and have a Cancel button.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setTitle(stringId);
		if (stringId == R.string.dialog_deleting) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		} else if (stringId == R.string.downloading) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
			progressDialog.setMax(100);
			progressDialog.setButton(this.getResources().getString(R.string.gallery_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					isCancelled = true;
					handler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS, 0, 0, null).sendToTarget();
				}
			});
		} else if (stringId == R.string.video_deal_processing) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
			progressDialog.setMax(100);
			progressDialog.setButton(this.getResources().getString(R.string.gallery_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Cancelling processing stops the ffmpeg poller through isCancleDeal and kills
					// job "0", the same id FFmpegRun starts. The stream is then restarted through
					// CANCEL_VIDEO_DOWNLOAD_SUCCESS.
					isCancleDeal = true;
					UtilityAdapter.FFmpegKill("0");
					handler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS, 0, 0, null).sendToTarget();
				}
			});
		}
		progressDialog.show();
	}

	/**
	 * 使用ffmpeg压缩视频，并在后台轮询处理进度
	 */
	private void videoCompress(String inputFile, String compressType) {
		// isDeal keeps the poller running until ffmpeg reports it has stopped. isCancleDeal is
		// reset so an earlier cancel does not end this run.
		isDeal = true;
		isCancleDeal = false;

		// The info JSON gives the duration in seconds as text. For example, "12.5" becomes 12500
		// ms. If parsing fails, dealLenMax keeps its previous value.
		String videoInfo = UtilityAdapter.FFmpegVideoGetInfo(inputFile);
		try {
			JSONTokener jsonParser = new JSONTokener(videoInfo);
			JSONObject jsonBase = (JSONObject) jsonParser.nextValue();
			String time = jsonBase.getString("duration");
			dealLenMax = (int) (Float.valueOf(time) * 1000.0);
		} catch (JSONException e) {

		}
		cmd = "ffmpeg -y -i " + inputFile + " -strict -2 -vcodec " + compressType
				+ " -preset ultrafast -crf 24 -acodec aac -ar 44100 -ac 2 -b:a 96k -s 640x352 -aspect 16:9 " + outPath;
		// Job id "0" ties this run to the progress, running and kill queries below. The output is
		// 640x352 with AAC stereo audio at 44.1 kHz and 96 kb/s.
		UtilityAdapter.FFmpegRun("0", cmd);

		ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
			public void run() {
				// Every 200 ms the progress is FFmpegVideoGetTransTime(0) divided by dealLenMax,
				// times 100. For example, 6250 of 12500 gives 50.
				while (isDeal && !isCancleDeal) {
					int re = UtilityAdapter.FFmpegVideoGetTransTime(0);
					float num = (float) re / dealLenMax;
					int result = (int) (num * 100);
					handler.obtainMessage(DOWNLOAD_VIDEO_PROGRESS_NOTIFY, result, 0).sendToTarget();
					sleep(200);
					isDeal = UtilityAdapter.FFmpegIsRunning("0") == true ? true : false;
				}
				// Completion is posted only when the loop ended because ffmpeg stopped, not
				// because the user cancelled.
				if (!isCancleDeal) {
					handler.obtainMessage(VIDEO_DEAL_COMPLETED, 0, 0).sendToTarget();
				}
			}
		});
	}

	/**
	 * doInBackground runs on a worker thread. onPreExecute, onProgressUpdate and onPostExecute run
	 * on the UI thread and report through `handler`.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		/**
		 * Shows the horizontal download dialog before any bytes arrive.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(R.string.downloading);
		}

		/**
		 * Saves the URL's last path segment under DCIM/BPRO5 in external storage and publishes a
		 * percent after each 1 KB chunk. Returns "success", or null on any exception.
		 */
		@Override
		protected String doInBackground(String... f_url) {
			int count;
			InputStream input = null;
			OutputStream output = null;
			try {
				// 本地文件名会作为ffmpeg命令行参数使用，空白和引号替换为下划线
				fileName = f_url[0].substring(f_url[0].lastIndexOf("/") + 1).replaceAll("[\\s\"']", "_");
				// Stored in the field so that case 200 can pass this path to videoCompress once
				// the download completes.
				downloadingFilename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/BPRO5/" + fileName;
				isCancelled = false;
				new File(downloadingFilename);

				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				int lenghtOfFile = conection.getContentLength();

				// download the file
				InputStream is = null;
				is = conection.getInputStream();
				// This first stream is only opened and closed. The data is read through a new
				// url.openStream().
				is.close();
				input = new BufferedInputStream(url.openStream(), 8192);
				// Output stream
				output = new FileOutputStream(downloadingFilename);

				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					// Set by the Cancel button or by cancle(), so the loop stops after the current
					// chunk.
					if (isCancelled) {
						break;
					}
					// The percent is total bytes times 100 over the reported length. For example,
					// 524288 of 2097152 bytes gives 25.
					total += count;
					output.write(data, 0, count);

					// publishing the progress....
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();
				// Registers the new file with the media scanner so gallery apps can find it.
				MediaScannerConnection.scanFile(getApplicationContext(), new String[] { downloadingFilename }, null, null);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				// Any I/O or URL failure returns null, so onPostExecute shows the failure toast
				// and restarts the preview.
				Log.e("Error: ", e.toString());
				return null;
			} finally {
				// Both streams are closed again whether or not the try block closed them.
				IoUtils.closeSilently(output);
				IoUtils.closeSilently(input);
			}
			return "success";
		}

		/**
		 * Updating progress bar
		 * */
		@Override
		protected void onProgressUpdate(String... progress) {
			// The percent goes to case 200, which moves the bar and starts compression at 100.
			Message message = Message.obtain();
			message.what = 200;
			message.arg1 = Integer.parseInt(progress[0]);
			handler.sendMessage(message);
		}

		/** After completing background task **/
		@Override
		protected void onPostExecute(final String result) {
			// isCancelled is set on every finish. Success needs no action here, because case 200
			// has already started compression at 100%.
			isCancelled = true;
			if (result == null) {
				ToastManager.showText(mContext, MyResources.getString(mContext, R.string.dialog_failed));
				handler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS, 0, 0, null).sendToTarget();
			}
		}

		/**
		 * The flag makes the read loop stop. cancel(true) is called only when the task is not
		 * already cancelled, and it may interrupt the worker.
		 */
		public void cancle() {
			isCancelled = true;
			if (!isCancelled()) {
				cancel(true);
			}
		}
	}

	/**
	 * Logs when this instance is garbage collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		LogManager.e(TAG, "安霸a12的PreviewActivity没有内存泄露");
	}

}
