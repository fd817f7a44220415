/*
 * Runs the live-view screen for a camera reached over Wi-Fi. The camera's preview stream plays in
 * a libVLC player on a SurfaceView, and commands go to the camera through AmbaCommandHelper.
 * Camera replies arrive in onReceiveMessage, which stores the values in fields and posts numbered
 * messages to the main-thread handler; the handler then updates the resolution, delay, battery,
 * storage and record-time views or opens the option dialog. setType marks which request is in
 * flight, so the handler knows how to treat the next get or set reply. While isAlive is true,
 * background loops started in onResume poll free space, battery level and global capture flags. In
 * the two edit modes a finished recording is downloaded, transcoded with FFmpeg into outPath and
 * handed to an editing screen.
 */
package com.ralvelix.a7;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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

import com.ralvelix.a7.movielist.MovieListActivity;
import com.ralvelix.a7.setting.SettingActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class PreviewActivity extends BaseActivity implements View.OnClickListener,
        CameraMessageCallback, IVLCVout.Callback {
    /**
     * Posted by the cancel button of either progress dialog and by a failed download; the handler
     * dismisses the dialog and restarts the preview stream if it has stopped.
     */
    public static final int CANCEL_VIDEO_DOWNLOAD_SUCCESS = 88;
    /**
     * arg1 carries the FFmpeg transcoding percentage; this value plus 101 (200) is a separate code
     * whose arg1 carries the download percentage.
     */
    public static final int DOWNLOAD_VIDEO_PROGRESS_NOTIFY = 99;
    /**
     * Posted once the FFmpeg run ends without being cancelled; the handler then opens the editing
     * screen on outPath.
     */
    private final static int VIDEO_DEAL_COMPLETED = 100;
    private ImageView image_list;

    /**
     * The four capture flags are static, so they outlive a single instance of this activity, and
     * onResume reads them to restore the overlay. isRec marks a video recording reported by the
     * launching intent or by the camera's start flag; the record-time poll thread keeps running
     * while isRec or isRecord is set.
     */
    private static boolean isRec = false;
    /**
     * Set only for time-lapse video, where the preview is covered and the record time is polled;
     * openPreview clears it.
     */
    private static boolean isRecord = false;
    /**
     * Set by photoCommand when a capture starts while isRecording is true; while it is set, code
     * 666666 skips the viewfinder reset.
     */
    private static boolean isPhoto = false;
    /**
     * UI capture state, flipped by the start button and by the camera start and stop flags; while
     * it is true, every navigation and setting button only shows a "recording" toast.
     */
    private static boolean isRecording = false;
    /**
     * Created in initSetup with this activity as its callback, so camera replies come back through
     * onReceiveMessage.
     */
    private AmbaCommandHelper mCommandHelper;

    private PreviewActivity mContext;
    private TextView title_text;
    private ImageView title_back;
    private ImageView setting;
    private ImageView wifi_level;
    private ImageView power;
    private ImageView video_resolution_btn;
    private RelativeLayout delay_status;
    private ImageView delay_btn;
    private TextView video_resolution_text;
    private TextView delay_text;
    private TextView current_modle;
    private TextView record_time;
    private ImageView iv_modle;
    private ImageView start;
    private RelativeLayout video_root;
    private SurfaceView mSurfaceView;
    private MediaPlayer mMediaPlayer = null;
    private View mLoadingView;
    private ProgressBar video_loading_progress;
    private TextView video_loading_text;
    private int mVideoVisibleWidth;
    private int mVideoVisibleHeight;
    private int mSarNum;
    private int mSarDen;
    private int mVideoHeight = 258;
    private int mVideoWidth = 448;
    /**
     * Filled by the battery reply: isAdapter is true when the reply's type is "adapter", and
     * batteryLevel is the reported level that code 13 maps onto an icon.
     */
    private boolean isAdapter;
    private int batteryLevel;
    /**
     * Which request is in flight: 1 after a mode change or capture, 2 for the resolution option, 3
     * for the delay option. Handler codes 1 and 2 branch on it.
     */
    private int setType;
    /**
     * Camera setting key for the interval or delay option of the current mode; only modes 2, 4, 5
     * and 6 assign it, in initUiPreview and onActivityResult.
     */
    private String optionTimeParam;
    private String optionTimeName;
    private String optionResulutParam;
    private String optionResulutName;
    /**
     * Value shown as the current choice when the resolution dialog opens; it is read from the
     * shared settings when the resolution button is pressed.
     */
    private String optionResulutCurrentName;
    /**
     * Latest option value: a get-setting reply, the choice returned by DialogActivity, or the
     * stored value for the current mode. Code 1 and code 2 with setType 3 display it as the delay
     * text.
     */
    private String option = "";
    /**
     * Filled by each record-time reply; showRecordTime and the edit-mode limits treat it as whole
     * seconds.
     */
    private long recordingTime;
    /**
     * Stays 0 until the first free-space reply; onResume treats 0 one second after the query as no
     * usable card.
     */
    private long spaceFree;
    private NetState receiver;
    // wifi 强度监听
    private WifiSSReceiver wifiSSReceiver;
    /**
     * Stretch factors applied by setLayout to the screen-derived size, making the surface a little
     * larger than the computed frame.
     */
    private static float scaleX = 1.037037f;
    private static float scaleY = 1.075f;
    /**
     * Volatile because the space, battery and flag-watching loops read it from other threads;
     * onResume sets it and onPause clears it, which ends those loops at their next check.
     */
    private volatile boolean isAlive;
    /**
     * Modes 1 and 2 record video, 3 to 6 take photos, and 7 and 8 record clips that are then
     * downloaded and transcoded; onClick tests the photo range as modeType > 2 && modeType < 7.
     */
    private static final int VIDEO_MODE = 1;
    private static final int TIMELAPSE_VIDEO_MODE = 2;
    private static final int ONE_PHOTO_MODE = 3;
    private static final int TIMELAPSE_PHOTO_MODE = 4;
    private static final int DELAY_PHOTO_MODE = 5;
    private static final int CONTINUE_PHOTO_MODE = 6;
    private static final int PHOTO_ED_MODE = 7;
    private static final int VIDEO_EDIT_MODE = 8;
    private boolean isVideoMode;
    /**
     * 512 × 1024 = 524288, compared directly with the free-space reply in handler code 5.
     */
    private long minSize = 512 * 1024L;// 512k
    /**
     * isDeal is true while an FFmpeg run is in progress; isCancleDeal is set by the processing
     * dialog's cancel button and stops the progress loop without posting completion.
     */
    boolean isCancleDeal, isDeal;
    /**
     * Input duration in milliseconds, taken from the FFmpeg info JSON; it is the denominator of
     * the transcoding percentage.
     */
    int dealLenMax;
    /**
     * Public and static, so the selected mode keeps its value across instances; initUiPreview only
     * overwrites it when the camera mode string matches a known mode.
     */
    public static int modeType;
    /**
     * Seconds left in the self-timer countdown, decremented once per code-10086 message.
     */
    private int countdownTime;
    /**
     * 文件下载进度框
     */
    private ProgressDialog progressDialog;
    /**
     * At most one download is kept; starting a new one cancels the previous task first.
     */
    DownloadFileFromURL downloadFileFromURL;
    /**
     * 正在下载的文件路径
     */
    public String downloadingFilename;
    public long downloadProcess;
    /**
     * Shared stop flag for the download: the cancel button and cancle() set it, doInBackground
     * clears it at start, and the read loop ends as soon as it is true.
     */
    private boolean isCancelled;
    /**
     * Filled from the options reply and passed to DialogActivity as a Serializable extra; the
     * concrete ArrayList makes the cast valid.
     */
    private List<String> dialogList;
    /**
     * Timestamp format for operation records, for example 2 p.m. prints its hour as 02 because hh
     * is the 12-hour field.
     */
    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    /**
     * Main-thread dispatcher for every UI change that starts in a camera reply, a background loop
     * or the download task. Small codes follow camera replies, codes 88 to 200 belong to download
     * and transcoding, and the six-digit codes come from the capture-flag watcher and the polling
     * loops.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //相机响应请求
                case 1:
                    // Reply to a get-setting request. With setType 2 the resolution views are
                    // refreshed; with setType 3 the returned option becomes the delay text.
                    switch (setType) {
                        case 2:
                            setResolution();
                            break;
                        case 3:
                            // LanguageStringUtil returns an empty string when it has no
                            // translation, so the raw value is shown instead; for example an
                            // untranslated "5s" is displayed as "5s".
                            String time = LanguageStringUtil.getRString(mContext, option);
                            if (time.equals("")) {
                                delay_text.setText(option);
                            } else {
                                delay_text.setText(time);
                            }
                            // 保存当前的 Delay time
                            ConnectActivity.setInfo.setDelay_text(delay_text
                                    .getText().toString());
                            break;
                        default:
                            break;
                    }
                    break;
                //相机响应错误
                case 2:
                    switch (setType) {
                        // A set reply after a mode change (setType 1) starts a chain: setType
                        // becomes 3, the layout is refreshed, and the delay key is queried; that
                        // get reply then lands in case 1 under setType 3 and updates the delay
                        // label.
                        case 1:
                            setType = 3;
                            setResolution();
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
                            // 保存当前的 Delay time
                            ConnectActivity.setInfo.setDelay_text(delay_text
                                    .getText().toString());

                            break;
                        default:
                            break;
                    }
                    break;
                //相机存储空间改变的回调通知
                case 5:
                    //参数小于512k认为是用完了，不能进行拍摄
                    if (spaceFree < minSize) {
                        CameraApplication.isOk = false;
                        ToastManager.showText(mContext,MyResources.getString(mContext, R.string.no_storage));
                    }
                    break;
                //请求获取相机参数
                case 9:
                    // Builds the dialog title and current value from the request that produced the
                    // options list: resolution for setType 2, delay for setType 3, empty strings
                    // otherwise.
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
                        default:
                            break;
                    }

                    // Only opens the chooser when no DialogActivity instance is alive, so a second
                    // options reply cannot stack a second dialog.
                    if (DialogActivity._instance == null) {
                        Intent it = new Intent(mContext, DialogActivity.class);
                        it.putExtra(AppConstant.OPTION_NAME_KEY, optionName);//title：
                        it.putExtra(AppConstant.OPTION_CURRENT_KEY, currentName);//当前选的那个
                        it.putExtra(AppConstant.SET_OPTION_KEY, (Serializable) dialogList);
                        // The result comes back through onActivityResult, which tests the result
                        // code SELECT_OPTION_CODE rather than this request code.
                        startActivityForResult(it, 1);
                    }
                    break;
                //查询相机电池相关信息
                case 13:
                    // While on the adapter the charging icon wins regardless of level. Otherwise
                    // the thresholds are 25, 50 and 75, so a level of 30 shows battery_1_nor;
                    // below 25 a low-power toast is shown on every poll, and a level above 100
                    // leaves the icon unchanged.
                    if (isAdapter) {
                        power.setImageResource(R.drawable.battery_charging);
                    } else {
                        if (batteryLevel < 25) {
                            power.setImageResource(R.drawable.battery_0_nor);
                            ToastManager.showText(mContext,MyResources.getString(mContext, R.string.low_power));
                        } else if (batteryLevel < 50) {
                            power.setImageResource(R.drawable.battery_1_nor);
                        } else if (batteryLevel < 75) {
                            power.setImageResource(R.drawable.battery_2_nor);
                        } else if (batteryLevel <= 100) {
                            power.setImageResource(R.drawable.battery_3_nor);
                        }
                    }
                    break;
                case CANCEL_VIDEO_DOWNLOAD_SUCCESS:
                    progressDialog.dismiss();
                    //取消下载后，重新去播放
                    if (!isPlaying()) {
                        startPlay(AppConstant.PlayUrl);
                    }
                    break;
                case DOWNLOAD_VIDEO_PROGRESS_NOTIFY:
                    WriteLogToDevice.writeLog("[Normal] -- PbVideoActivity", "receive DOWNLOAD_VIDEO_PROGRESS_NOTIFY progress = " + msg.arg1);
                    progressDialog.setProgress(msg.arg1);
                    break;
                case VIDEO_DEAL_COMPLETED:
                    progressDialog.dismiss();
                    Intent it = new Intent();
                    // outPath is fixed when the activity is built, so the editor always receives
                    // the same compressed file for this instance.
                    String path = outPath;
                    if (modeType == PHOTO_ED_MODE) {
                        it.setClass(mContext, MediaPreviewActivity.class);
                        it.putExtra("file_name", fileName);
                        it.putExtra("path", path);
                    } else if (modeType == VIDEO_EDIT_MODE) {
                        it.setClass(mContext, VideoNewCutActivity.class);
                        it.putExtra("file_path", fileName);
                        it.putExtra("path", path);
                        // recordingTime is in seconds, so a 12-second clip is passed as 12000, a
                        // duration in milliseconds.
                        it.putExtra("file_duration", Long.parseLong(recordingTime * 1000 + ""));
                    }
                    startActivity(it);
                    break;
                // Download percentage from onProgressUpdate, carried in arg1.
                case DOWNLOAD_VIDEO_PROGRESS_NOTIFY + 101:
                    String progress = (String) msg.obj;
                    int downLoadP = msg.arg1;
                    LogManager.e("", "progressDialog.getProgress() = " + progressDialog.getProgress() + ",Max = " + progressDialog.getMax());
                    progressDialog.setProgress(downLoadP);
                    // With max 100, the download dialog closes only when a percentage of 100
                    // arrives; that swaps in the processing dialog and starts FFmpeg on the
                    // downloaded file.
                    if (progressDialog.getProgress() == progressDialog.getMax()) {
                        progressDialog.dismiss();
                        showProgressDialog(R.string.video_deal_processing);
                        // The short photo-edit clip is re-encoded with libx264, while the
                        // video-edit clip keeps its video stream via "copy".
                        if (modeType == PHOTO_ED_MODE) {
                            videoCompress(downloadingFilename, "libx264");
                        } else if (modeType == VIDEO_EDIT_MODE) {
                            videoCompress(downloadingFilename, "copy");
                        }
                    }
                    break;
                // 延时拍摄倒计时
                case 10086:
                    // Shows the remaining seconds and re-posts itself one second later; for a
                    // countdown of 3 it toasts 3s, 2s and 1s, then the start message. The return
                    // skips that final toast until the count reaches 0.
                    if (countdownTime > 0) {
                        ToastManager.showText(mContext, countdownTime + "s");
                        countdownTime--;
                        MyHandler.sendMessage(10086, null, 1000, handler);
                        return;
                    }
                    ToastManager.showText(mContext, "开始拍照");
                    break;
                case 111111://拍摄完成,重新启动预览流
                    // Code 111111 is posted when the watcher sees a capture or record completion
                    // flag, so the stream is restarted and the overlay reset.
                    if (!isPlaying()) {
                        startPlay(AppConstant.PlayUrl);
                    }
                    start.setImageResource(R.drawable.iv_video_start);
                    isRecording = false;
                    openPreview();
                    break;
                case 111112://开始拍摄或录制
                    // Code 111112 marks a capture or recording started, from the watcher or from
                    // initSetup; the record time is shown only when isRec says video is running.
                    isRecording = true;
                    start.setImageResource(R.drawable.iv_video_stop);
                    if (isRec) {
                        record_time.setVisibility(View.VISIBLE);
                        getRecordTime();
                    }
                    break;
                case 111113://Self capture stop
                    // Code 111113 is posted on the self-capture stop flag and returns the button
                    // and preview to idle.
                    ToastManager.showText(mContext,MyResources.getString(mContext, R.string.time_photo_stop));
                    start.setImageResource(R.drawable.iv_video_start);
                    isRecording = false;
                    openPreview();
                    break;
                case 222222:
                    showLoad();
                    break;
                case 333333:
                    hideLoad();
                    break;
                // Each record-time reply checks the edit-mode limits before displaying the time:
                // photo-edit stops once a reply exceeds 9 (from 10 seconds) and video-edit once it
                // exceeds 119 (from 120 seconds). The stop command's reply then arrives as code
                // 514.
                case 515:
                    if (modeType == PHOTO_ED_MODE) {
                        if (recordingTime > 9) {
                            mCommandHelper.sendStopRecord();
                            record_time.setVisibility(View.GONE);
                        }
                    } else if (modeType == VIDEO_EDIT_MODE) {
                        if (recordingTime > 119) {
                            mCommandHelper.sendStopRecord();
                            record_time.setVisibility(View.GONE);
                        }
                    }

                    showRecordTime();
                    break;
                case 513:
                    // Recording started: the clock resets and polling begins.
                    record_time.setText("00:00:00");
                    getRecordTime();
                    break;
                case 514:
                    // Recording stopped: msg.obj is the camera file path from the stop reply. Only
                    // the edit modes go on to offer the download.
                    String filePath = (String) msg.obj;
                    start.setImageResource(R.drawable.iv_video_start);
                    isRecording = false;
                    isRec = false;
                    openPreview();
                    ToastManager.showText(mContext,MyResources.getString(mContext, R.string.please_wait));
                    if (modeType == PHOTO_ED_MODE || modeType == VIDEO_EDIT_MODE) {
                        // Turns the camera-side path into a downloadable URL by swapping the
                        // FileHead prefix for UrlHead.
                        String url = filePath.replace(AppConstant.FileHead, AppConstant.UrlHead);
                        showConfirmDialog(url);
                    }
                    break;
                case 555555:
                    // Free-space poll: queries the camera only while isOk holds; otherwise it just
                    // warns that there is no card.
                    if (CameraApplication.isOk) {
                        mCommandHelper.sendGetSpace("free");
                    } else {
                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.no_sdcard));
                    }
                    break;
                case 666666:
                    // Resets the viewfinder after a video completes, unless the activity is paused
                    // or a recording or photo is still flagged.
                    if (isAlive && !isRec && !isPhoto) {
                        Loading();
                        mCommandHelper.sendStopVF();
                        mCommandHelper.sendResetVF();
                        mCommandHelper.sendForceResetVF();
                    }
                    break;
                case 777777:
                    ToastManager.showText(mContext,MyResources.getString(mContext, R.string.fail_get_pic));
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * libVLC instance that owns mMediaPlayer; releasePlayer frees it and uses null to mean no
     * player.
     */
    private LibVLC libvlc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // initialize runs its steps in order: initView binds the views that initSetup and
        // initUiPreview use, and initPreview creates the player that onResume later attaches to
        // the surface.
        initialize();

    }

    private void initialize() {
        mContext = this;
        // Registers this activity with the application's activity list.
        CameraApplication.getInstance().addActivity(this);
        initBg();
        RelativeLayout app_title_bg = (RelativeLayout) findViewById(R.id.app_title_bg);
        app_title_bg.setBackgroundColor(getResources().getColor(CameraApplication.BgColorLight));

        initTitle();
        initView();
        initSetup();
        initPreview();
        initUiPreview();

    }

    /**
     * 标题栏初始化控件
     */
    private void initTitle() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_text = (TextView) findViewById(R.id.title_text);
        setting = (ImageView) findViewById(R.id.setting);
    }

    /**
     * 控件初始化
     */
    private void initView() {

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
        current_modle = (TextView) findViewById(R.id.current_modle);
        record_time = (TextView) findViewById(R.id.record_time);
        video_root = (RelativeLayout) findViewById(R.id.video_root);
        mSurfaceView = (SurfaceView) findViewById(R.id.main_surface);
        mLoadingView = findViewById(R.id.video_loading);
        video_loading_progress = (ProgressBar) findViewById(R.id.video_loading_progress);
        video_loading_text = (TextView) findViewById(R.id.video_loading_text);

    }

    /**
     * 初始化设置
     */
    private void initSetup() {

        // The launching intent must carry an app_status extra, since a missing one makes equals
        // throw; "record" means the camera is already recording, so the recording UI is posted at
        // once.
        if (getIntent().getStringExtra("app_status").equals("record")) {
            isRec = true;
            MyHandler.sendMessage(111112, "", handler);
        }
        dialogList = new ArrayList<>();
        mCommandHelper = new AmbaCommandHelper(this);
        //相机时间同步为手机时间
        mContext.mCommandHelper.sendSetSetting("camera_clock", MyGetDate.getdate());
        // Wifi 连接状态监听
        receiver = new NetState();
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
        // Runs the connectivity check once immediately with a null intent, which onReceive never
        // reads, rather than waiting for the first broadcast.
        receiver.onReceive(this, null);
        // wifi 强度监听
        IntentFilter wifiSSFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        wifiSSReceiver = new WifiSSReceiver();
        registerReceiver(wifiSSReceiver, wifiSSFilter);

        SharedPreferences share = getSharedPreferences(AppConstant.CAMERAINFO, Context.MODE_PRIVATE);
        String ssid = share.getString("ssid", "");
        delay_status.setVisibility(View.GONE);
        // The stored SSID may be wrapped in quotes; removing all quote characters turns "\"Cam1\""
        // into Cam1 for the title.
        String str = ssid.replaceAll("\"", "");
        title_text.setText(str);

        title_back.setOnClickListener(this);
        video_resolution_btn.setOnClickListener(this);
        delay_btn.setOnClickListener(this);
        setting.setOnClickListener(this);
        image_list.setOnClickListener(this);
        start.setOnClickListener(this);
        iv_modle.setOnClickListener(this);
    }

    /**
     * 初始化相机预览
     */
    private void initPreview() {
        createPlayer();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                // 返回键
                if (isRecording) {
                    ToastManager.showText(mContext, MyResources.getString(mContext, R.string.recording));
                    return;
                }
                // Leaving the screen ends the camera session before UploadActivity opens and this
                // activity finishes.
                mCommandHelper.stopSession();
                it.setClass(mContext, UploadActivity.class);
                startActivity(it);
                finish();
                break;

            case R.id.setting: {
                // 设置键
                if (isRecording) {
                    ToastManager.showText(mContext, MyResources.getString(mContext, R.string.recording));
                    return;
                }
                Intent it1 = new Intent(mContext, SettingActivity.class);
                startActivity(it1);
                break;
            }
            case R.id.video_resolution_btn:
                // 分辨率按钮
                if (isRecording) {
                    ToastManager.showText(mContext, MyResources.getString(mContext,	R.string.recording));
                    return;
                }
                // The same button edits video_resolution in video modes and photo_size in photo
                // modes; the camera's options reply then opens the chooser through code 9.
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
                break;
            case R.id.delay_btn:
                // 拍摄间隔
                if (isRecording) {
                    ToastManager.showText(mContext, MyResources.getString(mContext, R.string.recording));
                    return;
                }
                setType = 3;
                // Time-lapse video only lets the interval be set when the current resolution
                // contains 30P or 60P; otherwise it shows a limit toast and sends nothing.
                if (optionTimeParam.equals("record_timelapse")) {
                    // 录制间隔
                    if (ConnectActivity.setInfo.getVideo_resolution().contains("30P")
                            || ConnectActivity.setInfo.getVideo_resolution().contains("60P")) {
                        mCommandHelper.sendGetSingleSettingOptions(optionTimeParam);
                    } else {
                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.timelapse_limit2));
                    }
                } else {
                    mCommandHelper.sendGetSingleSettingOptions(optionTimeParam);
                }
                break;

            case R.id.image_list: {
                // 浏览本地缓存列表
                if (isRecording) {
                    ToastManager.showText(mContext, MyResources.getString(mContext, R.string.recording));
                    return;
                }
                Intent it1 = new Intent(mContext, MovieListActivity.class);
                startActivity(it1);
                break;
            }

            case R.id.start:
                if (CameraApplication.isOk) {
                    // Photo modes 3 to 6 cannot start while the stored video resolution is a 120P
                    // or 240P entry.
                    if (modeType > 2 && modeType < 7) {
                        if (ConnectActivity.setInfo.getVideo_resolution().contains("120P")
                                || ConnectActivity.setInfo.getVideo_resolution().contains("240P")) {
                            ToastManager.showText(mContext, MyResources.getString(mContext,
                                    R.string.hight_resolution));
                            return;
                        }
                    }
                    // 启动 or 停止录制
                    if (isRecording) {
                        // Stopping rules: photo-edit clips can only end through the automatic
                        // limit, video-edit clips cannot be stopped before 30 seconds, and single,
                        // delayed and burst photos ignore the press; time-lapse photo goes on to
                        // stop.
                        if (modeType == PHOTO_ED_MODE) {

                            ToastManager.showText(mContext, MyResources.getString(mContext,
                                    R.string.video_short_recording));
                            return;
                        }
                        if (modeType == VIDEO_EDIT_MODE && recordingTime < 30) {

                            ToastManager.showText(mContext, MyResources.getString(mContext,
                                    R.string.video_free_recording));
                            return;
                        }
                        if (modeType == DELAY_PHOTO_MODE || modeType == CONTINUE_PHOTO_MODE || modeType == ONE_PHOTO_MODE) {
                            return;
                        }

                        // isRecording is flipped before startRecording, which reads the new value
                        // to choose between start and stop commands.
                        isRecording = false;
                        start.setImageResource(R.drawable.iv_video_start);
                        openPreview();
                    } else {
                        isRecording = true;
                        start.setImageResource(R.drawable.iv_video_stop);
                    }
                    startRecording();
                } else {
                    ToastManager.showText(mContext,MyResources.getString(mContext, R.string.no_sdcard));
                }
                break;
            case R.id.iv_modle: {
                // 选择相机模式
                if (isRecording) {
                    ToastManager.showText(mContext, MyResources.getString(mContext, R.string.recording));
                    return;
                }
                Intent it1 = new Intent(this, SelectModeActivity.class);
                it1.putExtra("selectmode", modeType);
                it1.putExtra("delaytime", delay_text.getText().toString());
                startActivityForResult(it1, AppConstant.SELECT_MODE_CODE);
                break;
            }

            default:
                break;
        }
    }

    /**
     *延时拍摄
     */
    private void showCountdown() {
        // Reads the seconds from the label's leading digits; the null branch cannot set the count,
        // because toString does not return null here.
        String delayText = delay_text.getText().toString();
        if (delayText == null) {
            countdownTime = 3;
        } else {
            // Removes everything from the first non-digit onward, so "10s" becomes "10"; a label
            // that does not start with a digit leaves "" and Integer.valueOf throws
            // NumberFormatException.
            String timeString = delayText.replaceAll("\\D.*", "");
            countdownTime = Integer.valueOf(timeString);
        }
        MyHandler.sendMessage(10086, null, 1000, handler);
    }

    /**
     * 开始录制
     */
    private void startRecording() {
        // Logs the operation first, then sends the command for the current mode; the video
        // branches read isRecording to decide between start and stop.
        collectOprationCollect();
        switch (modeType) {
            case VIDEO_MODE:
            case PHOTO_ED_MODE:
            case VIDEO_EDIT_MODE:
                // At 120P the preview is covered with a notice while recording, and reopened when
                // stopping.
                if (video_resolution_text.getText().toString().contains("120P")) {
                    if (isRecording) {
                        closePreview(R.string.hight_resolution_recording);
                    } else {
                        openPreview();
                    }
                }
                recordCommand();
                break;
            case TIMELAPSE_VIDEO_MODE:
                // Time-lapse video always covers the preview and marks isRecord so the record time
                // keeps being polled.
                isRecord = true;
                closePreview(R.string.recording_time);
                recordCommand();
                break;
            case ONE_PHOTO_MODE:
                photoCommand();
                mCommandHelper.sendTakePhoto();
                break;
            case TIMELAPSE_PHOTO_MODE:
                photoCommand();
                mCommandHelper.sendTakePhoto();
                break;
            case DELAY_PHOTO_MODE:
                // Delayed photo starts the on-screen countdown, then waits one second before
                // sending the take-photo command.
                showCountdown();
                photoCommand();
                sleep(1000);
                mCommandHelper.sendTakePhoto();
                break;
            case CONTINUE_PHOTO_MODE:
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

    private void collectOprationCollect() {
        // Only when message upload is on, a record is appended to the shared operation list with
        // the time, a type code for the mode, the stored video resolution, the location field and
        // the camera BSSID. Modes not listed keep type code 0.
        if (CameraApplication.isOpenMsgUpload) {

            int operType = 0;
            switch (modeType) {
                case VIDEO_MODE:
                    operType = 101;
                    break;
                case TIMELAPSE_VIDEO_MODE:
                    operType = 202;
                    break;
                case ONE_PHOTO_MODE:
                    operType = 101;
                    break;
                case TIMELAPSE_PHOTO_MODE:
                    operType = 104;
                    break;
                case DELAY_PHOTO_MODE:
                    operType = 103;
                    break;
                case CONTINUE_PHOTO_MODE:
                    operType = 102;
                    break;
                case PHOTO_ED_MODE:
                case VIDEO_EDIT_MODE:
                    operType = 204;
                    break;
            }
            UploadOperationCollect uoc = new UploadOperationCollect();
            uoc.setCreateTime(getCurrentTime());
            uoc.setOperType(operType);
            uoc.setPicSize(ConnectActivity.setInfo.getVideo_resolution());
            uoc.setPositionGPS(CameraApplication.BaiDuLocation);
            uoc.setCameraMAC(ConnectActivity.curBSSID);

            List<UploadOperationCollect> operatList;
            operatList = ConnectActivity.upMsgC.getUpOperationC();
            // The shared list may be null before the first operation; a new one is created and
            // then stored back.
            if (operatList == null) {
                operatList = new ArrayList<UploadOperationCollect>();
            }
            operatList.add(uoc);
            ConnectActivity.upMsgC.setUpOperationC(operatList);
        }
    }

    /**
     *拍照命令
     */
    private void photoCommand() {
        // Sets setType 1 so the next set reply is handled as after a capture; the preview is
        // covered only when isRecording is true.
        setType = 1;
        if (isRecording) {
            isPhoto = true;
            closePreview(R.string.photoing);
        }
    }

    /**
     * 录制命令
     */
    private void recordCommand() {
        // Start sends the record command and resets the visible clock to 00:00:00 before polling;
        // stop sends the stop command and hides the clock, and the stop reply arrives as code 514.
        setType = 1;
        if (isRecording) {
            mCommandHelper.sendStartRecord();
            record_time.setVisibility(View.VISIBLE);
            record_time.setText("00:00:00");
            getRecordTime();
        } else {
            mCommandHelper.sendStopRecord();
            record_time.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both result kinds are checked by result code: SELECT_OPTION_CODE carries a chosen option
        // and SELECT_MODE_CODE carries a new mode.
        if (resultCode == AppConstant.SELECT_OPTION_CODE) {
            // 选择拍摄间隔、分辨率结果返回
            option = data.getStringExtra(AppConstant.OPTION_KEY);//选中的
            // A delay choice is sent unchanged; a resolution choice is first stored in the shared
            // settings and then sent.
            if (setType == 3) {
                mCommandHelper.sendSetSetting(optionTimeParam, option);
            } else {
                if (isVideoMode) {
                    // In time-lapse video a resolution without 30P or 60P is refused with a toast,
                    // and nothing is stored or sent.
                    if (ConnectActivity.setInfo != null && modeType == TIMELAPSE_VIDEO_MODE) {
                        if (modeType == TIMELAPSE_VIDEO_MODE && (!option.contains("30P") && !option.contains("60P"))) {
                            ToastManager.showText(mContext, MyResources.getString(mContext, R.string.video_resolution_limit));
                            return;
                        }
                    }
                    ConnectActivity.setInfo.setVideo_resolution(option);
                } else {
                    ConnectActivity.setInfo.setPhoto_size(option);
                }
                mCommandHelper.sendSetSetting(optionResulutParam, option);
            }
        }
        if (resultCode == AppConstant.SELECT_MODE_CODE) {
            modeType = data.getIntExtra(AppConstant.MODE_KEY, 0);
            switch (modeType) {
                case VIDEO_MODE:
                case PHOTO_ED_MODE:
                case VIDEO_EDIT_MODE:
                    // The label index is modeType - 1, so the edit modes 7 and 8 read entries 6
                    // and 7 of modeArr, while the camera is put in modeArr[0] recording for all
                    // three modes and time-lapse video is switched off.
                    current_modle.setText(LanguageStringUtil.getRString(mContext,
                            LanguageStringUtil.modeArr[modeType - 1]));
                    setType = 1;
                    isVideoMode = true;
                    delay_status.setVisibility(View.GONE);
                    mCommandHelper.sendSetSetting("system_mode", "record");
                    mCommandHelper.sendSetSetting("rec_mode", LanguageStringUtil.modeArr[0]);
                    ConnectActivity.setInfo.setTimelapse_video("off");
                    break;
                case TIMELAPSE_VIDEO_MODE:
                    current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[1]));
                    setType = 1;
                    isVideoMode = true;
                    // Modes with an interval set the setting key and the dialog title here, and
                    // show the delay row; the other modes hide it.
                    optionTimeParam = "record_timelapse";
                    optionTimeName = MyResources
                            .getString(mContext, R.string.time_timelapse_video);
                    delay_status.setVisibility(View.VISIBLE);
                    mCommandHelper.sendSetSetting("system_mode", "record");
                    mCommandHelper.sendSetSetting("rec_mode", LanguageStringUtil.modeArr[1]);
                    break;
                case ONE_PHOTO_MODE:
                    current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[2]));
                    setType = 1;
                    isVideoMode = false;
                    delay_status.setVisibility(View.GONE);
                    mCommandHelper.sendSetSetting("system_mode", "capture");
                    mCommandHelper.sendSetSetting("capture_mode", LanguageStringUtil.modeArr[2]);
                    break;
                case TIMELAPSE_PHOTO_MODE:
                    current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[3]));
                    setType = 1;
                    isVideoMode = false;
                    optionTimeParam = "precise_cont_time";
                    optionTimeName = MyResources.getString(mContext, R.string.time_precise_cont_time);
                    delay_status.setVisibility(View.VISIBLE);
                    mCommandHelper.sendSetSetting("system_mode", "capture");
                    mCommandHelper.sendSetSetting("capture_mode", LanguageStringUtil.modeArr[3]);
                    break;
                case DELAY_PHOTO_MODE:
                    current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[4]));
                    setType = 1;
                    isVideoMode = false;
                    optionTimeParam = "precise_selftime";
                    optionTimeName = MyResources.getString(mContext, R.string.time_precise_selftime);
                    delay_status.setVisibility(View.VISIBLE);
                    mCommandHelper.sendSetSetting("system_mode", "capture");
                    mCommandHelper.sendSetSetting("capture_mode", LanguageStringUtil.modeArr[4]);
                    break;
                case CONTINUE_PHOTO_MODE:
                    current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[5]));
                    setType = 1;
                    isVideoMode = false;
                    optionTimeParam = "burst_capture_number";
                    optionTimeName = MyResources.getString(mContext, R.string.time_burst_capture_number);
                    delay_status.setVisibility(View.VISIBLE);
                    mCommandHelper.sendSetSetting("system_mode", "capture");
                    mCommandHelper.sendSetSetting("capture_mode", LanguageStringUtil.modeArr[5]);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onReceiveErrorMessage(CameraMessage msg, JSONObject obj) {
    }

    @Override
    public void onReceiveMessage(CameraMessage msg, JSONObject obj) {
        // Replies without a JSON body are ignored. Each case stores its value in a field and
        // leaves the view work to the handler.
        if (obj == null)
            return;
        switch (msg.getCommand()) {
            case AmbaCommand.AMBA_GET_SETTING:
                // A get-setting reply's param becomes option, which handler code 1 shows according
                // to setType.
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
                    // Rebuilds the chooser list from the reply, leaving out any entry containing
                    // "240P" or "480 120P". A reply with no options array leaves the previous list
                    // as it was.
                    JSONArray arr = obj.optJSONArray("options");
                    if (arr != null) {
                        dialogList.clear();
                        for (int i = 0; i < arr.length(); i++) {
                            String param = arr.opt(i).toString();
                            if (param.contains("240P") || param.contains("480 120P")) {

                            } else {
                                dialogList.add(param);
                            }
                        }
                    }

                    // Code 9 is posted even when the array is missing, so the chooser may open
                    // with the old list.
                    MyHandler.sendMessage(9, dialogList, handler);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            // 查询相机电池相关信息
            case AmbaCommand.AMBA_GET_BATTERY_LEVEL:
                // The battery reply gives the level in param and the power source in type.
                batteryLevel = obj.optInt("param");
                if (obj.optString("type").equals("adapter")) {
                    isAdapter = true;
                } else {
                    isAdapter = false;
                }
                MyHandler.sendMessage(13, "", handler);
                break;

            case AmbaCommand.AMBA_RECORD_START:// 查询录制时间
                // The record-start reply resets the clock and starts polling through code 513.
                MyHandler.sendMessage(513, null, handler);
                break;

            case AmbaCommand.AMBA_RECORD_STOP:// 录制文件路径
                // The record-stop reply's param is the camera path of the new file, handed to code
                // 514.
                String param = obj.optString("param");
                MyHandler.sendMessage(514, param, handler);
                break;

            case AmbaCommand.AMBA_GET_RECORD_TIME:// 录制时间
                // Each record-time reply updates recordingTime, and code 515 then checks the
                // edit-mode limits and redraws the clock.
                recordingTime = obj.optLong("param");
                MyHandler.sendMessage(515, null, handler);
                break;
            default:
                break;
        }
    }

    /**
     * Sends one record-time query right away, then a thread repeats it every 300 ms. The loop
     * checks isRecord or isRec before each sleep and returns once both are false, so openPreview
     * ends it.
     */
    private void getRecordTime() {
        mCommandHelper.sendGetRecordTime();
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (true) {
                    if (isRecord || isRec) {
                        try {
                            Thread.sleep(300);
                            mCommandHelper.sendGetRecordTime();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        return;
                    }
                }
            }
        }.start();
    }

    private void showRecordTime() {
        // Splits seconds into hours, minutes and seconds with zero padding, so 3725 gives 1, 2 and
        // 5 and displays 01:02:05; 100 hours or more shows three hour digits.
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

    private void setResolution() {
        String size = "";
        int indexP;
        int index;

        // In video mode the label is the stored resolution; a value of 120 or 240 in front of the
        // first "P" shows a close-preview notice, and the aspect ratio after that "P" resizes the
        // surface.
        if (isVideoMode) {
            try {
                size = ConnectActivity.setInfo.getVideo_resolution();
                if (size == null) {
                    return;
                }
                video_resolution_text.setText(size);
                indexP = size.indexOf("P");
                index = size.indexOf(":");
                // Takes the three characters before the first "P": for "1920x1080 30P 16:9" that
                // is " 30", giving 30. A non-numeric result throws NumberFormatException, which is
                // caught so the label stays set but the layout is not changed.
                int sizeInt = Integer.parseInt(size.substring(indexP - 3, indexP).trim());
                if (sizeInt == 120 || sizeInt == 240) {
                    ToastManager.showText(mContext, MyResources.getString(mContext, R.string.close_preview));
                }
                if (index > 0) {
                    // The ratio lies between that "P" and the colon, then after the colon: " 16"
                    // and "9" become 16 and 9, and setLayout receives (16, 9).
                    int widthRatio = Integer.valueOf(size.substring(indexP + 1, index).trim());
                    int heigthRatio = Integer.valueOf(size.substring(index + 1).trim());
                    setLayout(widthRatio, heigthRatio);
                }
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }
        } else {
            try {
                // The VGA flag overrides the stored photo size with a fixed VGA string.
                if (CameraApplication.a7PhotoSizeIsVGA) {
                    size = "VGA (640×480 4:3)";
                } else {
                    if (ConnectActivity.setInfo != null) {
                        size = ConnectActivity.setInfo.getPhoto_size();
                    }
                }
                if (size == null) {
                    return;
                }
                video_resolution_text.setText(size);
                // 例如 VGA (640×480 4:3)
                index = size.indexOf(":");
                indexP = size.indexOf(")");

                if (index > 0) {
                    // Takes the two characters before the colon and the text up to ")": "VGA
                    // (640×480 4:3)" gives " 4" and "3", so (4, 3). A left side longer than two
                    // digits would be cut short.
                    int widthRatio = Integer.valueOf(size.substring(index - 2, index).trim());
                    int heigthRatio = Integer.valueOf(size.substring(index + 1, indexP).trim());

                    setLayout(widthRatio, heigthRatio);
                }
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 设置布局
     * @param widthRatio width
     * @param heigthRatio heigth
     */
    private void setLayout(int widthRatio, int heigthRatio) {
        int displayW = ScreenUtils.getScreenWidth(mContext);
        // Frame height follows the screen width and ratio with integer division: width 1000 at
        // 16:9 gives 562.
        int displayH = displayW * heigthRatio / widthRatio;

        // With those values w is about 1037 and h 604, after the scale factors and the int casts
        // below.
        float w = displayW * scaleX;
        float h = displayH * scaleY;

        int displaySH = ScreenUtils.getScreenHeight(mContext);

        float sh = displaySH * scaleY;

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Portrait gives the container the scaled width and the unscaled frame height, with the
        // surface at scaled width and height; landscape gives the container the full screen height
        // and lets the surface fill it, since -1 is MATCH_PARENT.
        if (isPortrait) {
            video_root.setLayoutParams(new LinearLayout.LayoutParams((int) w, displayH));
            mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams((int) w, (int) h));
        } else {
            video_root.setLayoutParams(new LinearLayout.LayoutParams((int) w, displaySH));
            mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        }
    }

    @Override
    public void onReceiveNotification(JSONObject obj) {
    }

    /**
     * 打开预览
     */
    @SuppressLint("NewApi")
    private void openPreview() {
        // Clears every capture flag, which also ends the record-time poll, removes the black cover
        // and shows the loading overlay for 1.2 seconds through Loading.
        isPhoto = false;
        isRecord = false;
        isRec = false;
        record_time.setVisibility(View.GONE);
        hideLoad();
        Loading();

    }

    /**
     * 关闭预览
     */
    @SuppressLint("NewApi")
    private void closePreview(int hint) {
        // Covers the preview with black and a text-only overlay, without the spinner, naming the
        // capture in progress.
        mSurfaceView.setBackground(MyResources.getDrawable(mContext, R.color.black));
        mLoadingView.setVisibility(View.VISIBLE);
        video_loading_progress.setVisibility(View.GONE);
        video_loading_text.setText(MyResources.getString(mContext, hint));
    }

    /**
     * 显示Loading
     */
    private void showLoad() {
        // Overlay with spinner and loading text, posted by Loading as code 222222.
        mLoadingView.setVisibility(View.VISIBLE);
        video_loading_progress.setVisibility(View.VISIBLE);
        video_loading_text.setText(MyResources.getString(mContext, R.string.video_layout_loading));
    }

    /**
     * 关闭 loading
     */
    @SuppressLint("NewApi")
    private void hideLoad() {
        // Removing the background uncovers the surface again after closePreview.
        mSurfaceView.setBackground(null);
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isAlive must be set before the loops start, because each loop exits as soon as it reads
        // false.
        isAlive = true;
        mSurfaceView.setKeepScreenOn(true);

        // Attaches the video output to the surface on every resume; createPlayer must already have
        // run, which initialize ensures.
        vlcSetSurface(mSurfaceView);

        // Storage check: isOk is assumed true and space queried; if no reply has filled spaceFree
        // after one second, isOk becomes false and the next message shows the no-card toast. After
        // that the loop repeats every 30 seconds until pause, and stops querying once isOk is
        // false.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                CameraApplication.isOk = true;
                MyHandler.sendMessage(555555, null, handler);
                sleep(1000);
                if (spaceFree == 0) {// 读取一遍sd卡大小
                    CameraApplication.isOk = false;
                    MyHandler.sendMessage(555555, null, handler);
                }
                // 以后每30秒读一下
                while (isAlive) {
                    sleep(30000);
                    MyHandler.sendMessage(555555, null, handler);
                }

            }
        });

        // Restores the overlay for a capture still running: a photo covers the preview, a
        // time-lapse record covers it and polls the time, and a plain recording polls the time
        // over the live view.
        if (isRecording) {
            if (isPhoto) {
                closePreview(R.string.photoing);
                record_time.setVisibility(View.GONE);
            } else if (isRecord) {
                closePreview(R.string.recording_time);
                record_time.setVisibility(View.VISIBLE);
                getRecordTime();
            } else {
                record_time.setVisibility(View.VISIBLE);
                getRecordTime();
                Loading();
            }
            start.setImageResource(R.drawable.iv_video_stop);
        } else if (!isRec) {
            Loading();
            if (ConnectActivity.setInfo == null) {
                return;
            }
            if (ConnectActivity.setInfo.getVideo_resolution().contains("120P")) {
                mCommandHelper.sendResetVF();
                mCommandHelper.sendForceResetVF();
            } else {
                mCommandHelper.sendResetVF();
            }
        }
        startPlay(AppConstant.PlayUrl);
        mMediaPlayer.setTime(1);
        // SettingActivity.result is consumed once: a value containing "P" is stored as the video
        // resolution, otherwise one containing "M" as the photo size; the layout is refreshed and
        // the field cleared.
        if (ConnectActivity.setInfo != null && SettingActivity.result != null) {
            if (SettingActivity.result.contains("P")) {
                ConnectActivity.setInfo.setVideo_resolution(SettingActivity.result);
            } else if (SettingActivity.result.contains("M")) {
                ConnectActivity.setInfo.setPhoto_size(SettingActivity.result);
            }
            setResolution();
            SettingActivity.result = null;
        }

        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                // 电池电量分析
                while (isAlive) {
                    // Battery query at once and then every 60 seconds while resumed; replies
                    // arrive as code 13.
                    mCommandHelper.sendGetBatteryLevel();
                    sleep(60000);
                }

            }
        });
        // 模式识别
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Watches global capture flags set outside this class without sleeping. Each flag
                // is cleared as soon as it is seen, so one event posts its message only once.
                while (isAlive) {
                    if (AppConstant.BURSTCOMPLETE || AppConstant.PHOTOTAKEN || AppConstant.PRECISECONTCOMPLETA || AppConstant.VIDEORECORDCOMPLETE) {
                        // The video-complete flag is copied before the flags are cleared, because
                        // it decides whether the viewfinder reset (666666) is also posted.
                        boolean videoRecordComplete = AppConstant.VIDEORECORDCOMPLETE;
                        AppConstant.BURSTCOMPLETE = false;
                        AppConstant.PHOTOTAKEN = false;
                        AppConstant.PRECISECONTCOMPLETA = false;
                        AppConstant.VIDEORECORDCOMPLETE = false;
                        if (videoRecordComplete) {
                            isRec = false;
                            MyHandler.sendMessage(666666, null, handler);
                        }
                        MyHandler.sendMessage(111111, "", handler);
                    }
                    // A start flag posts code 111112; only a video start also sets isRec, which
                    // shows the clock and starts polling.
                    if (AppConstant.STARTPHOTOCAPTURE || AppConstant.STARTVIDEORECORD) {
                        if (AppConstant.STARTVIDEORECORD) {
                            isRec = true;
                        }
                        AppConstant.STARTPHOTOCAPTURE = false;
                        AppConstant.STARTVIDEORECORD = false;
                        MyHandler.sendMessage(111112, "", handler);
                    }
                    // The self-capture stop flag is consumed and posted as code 111113.
                    if (AppConstant.SELFCAPTURESTOP) {
                        AppConstant.SELFCAPTURESTOP = false;
                        MyHandler.sendMessage(111113, "", handler);
                    }
                }
            }
        }.start();

    }
    /**
     * 初始化UI预览设置
     */
    private void initUiPreview() {
        String mode_type = "";
        try {
            // Picks the mode string by system mode, maps it to modeType by its index in modeArr[0]
            // to modeArr[5], and for interval modes loads the stored interval into the delay
            // label. Any exception, such as missing settings, is logged, and the label and layout
            // are still set afterwards.
            if (ConnectActivity.setInfo.getSystem_mode().equals("capture")) {
                isVideoMode = false;
                mode_type = ConnectActivity.setInfo.getCapture_mode();
            } else if (ConnectActivity.setInfo.getSystem_mode().equals("record")) {
                isVideoMode = true;
                mode_type = ConnectActivity.setInfo.getRec_mode();
            }
            // A mode string matching none of the six leaves modeType at its earlier static value.
            if (mode_type.equals(LanguageStringUtil.modeArr[0])) {
                // 单个视频
                modeType = VIDEO_MODE;
            } else if (mode_type.equals(LanguageStringUtil.modeArr[1])) {
                // 定时视频
                modeType = TIMELAPSE_VIDEO_MODE;
                optionTimeParam = "record_timelapse";
                optionTimeName = MyResources.getString(mContext, R.string.time_timelapse_video);
                option = ConnectActivity.setInfo.getTimelapse_video();
                delay_status.setVisibility(View.VISIBLE);
                String time = LanguageStringUtil.getRString(mContext, option);
                if (time.equals("")) {
                    delay_text.setText(option);
                } else {
                    delay_text.setText(time);
                }
                ConnectActivity.setInfo.setDelay_text(delay_text.getText().toString());
            } else if (mode_type.equals(LanguageStringUtil.modeArr[2])) {
                // 单目拍照
                modeType = ONE_PHOTO_MODE;
            } else if (mode_type.equals(LanguageStringUtil.modeArr[3])) {
                // 空中延时
                modeType = TIMELAPSE_PHOTO_MODE;
                optionTimeParam = "precise_cont_time";
                optionTimeName = MyResources.getString(mContext, R.string.time_precise_cont_time);
                option = ConnectActivity.setInfo.getPrecise_cont_time();
                delay_status.setVisibility(View.VISIBLE);
                String time = LanguageStringUtil.getRString(mContext, option);
                if (time.equals("")) {
                    delay_text.setText(option);
                } else {
                    delay_text.setText(time);
                }
                ConnectActivity.setInfo.setDelay_text(delay_text.getText().toString());
            } else if (mode_type.equals(LanguageStringUtil.modeArr[4])) {
                // 定时拍照
                modeType = DELAY_PHOTO_MODE;
                optionTimeParam = "precise_selftime";
                optionTimeName = MyResources.getString(mContext, R.string.time_precise_selftime);
                option = ConnectActivity.setInfo.getPrecise_selftime();
                delay_status.setVisibility(View.VISIBLE);
                String time = LanguageStringUtil.getRString(mContext, option);
                if (time.equals("")) {
                    delay_text.setText(option);
                } else {
                    delay_text.setText(time);
                }
                ConnectActivity.setInfo.setDelay_text(delay_text.getText().toString());
            } else if (mode_type.equals(LanguageStringUtil.modeArr[5])) {
                // 连拍
                modeType = CONTINUE_PHOTO_MODE;
                optionTimeParam = "burst_capture_number";
                optionTimeName = MyResources.getString(mContext, R.string.time_burst_capture_number);
                option = ConnectActivity.setInfo.getBurst_capture_number();
                delay_status.setVisibility(View.VISIBLE);
                String time = LanguageStringUtil.getRString(mContext, option);
                if (time.equals("")) {
                    delay_text.setText(option);
                } else {
                    delay_text.setText(time);
                }
                ConnectActivity.setInfo.setDelay_text(delay_text.getText().toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogManager.e("", "Exception " + e.getMessage());
        }

        // The mode label shows the translated mode string, or an empty label when no mode was
        // found.
        current_modle.setText(LanguageStringUtil.getRString(mContext, mode_type));
        setResolution();
    }

    /**
     * 显示播放加载
     */
    private void Loading() {
        // Shows the loading overlay, then hides it 1.2 seconds later, by posting codes 222222 and
        // 333333 from a pool thread.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                MyHandler.sendMessage(222222, "", handler);
                sleep(1200);
                MyHandler.sendMessage(333333, "", handler);

            }
        });
    }

    // VLC
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);

    /**
     * Holds the activity through a WeakReference so the player's listener does not keep a finished
     * activity in memory; on a playback error it stops the stream if it is playing and starts it
     * again.
     */
    private static class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<PreviewActivity> mOwner;

        public MyPlayerListener(PreviewActivity owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            PreviewActivity player = mOwner.get();
            Log.e("", "vlc onEvent type:" + event.type);
            switch (event.type) {
                case MediaPlayer.Event.EncounteredError:
                    // 出错后重新连接预览流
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


    /**
     * 创建播放器
     */
    private void createPlayer() {
        // Any earlier player is released first; releasePlayer returns at once when libvlc is null,
        // as on the first call.
        releasePlayer();
        try {
            // Create a new media player
            ArrayList<String> options = new ArrayList<String>();
            // Audio is off and late or skipped frames are kept, with verbose libVLC logging.
            options.add("--no-audio");
            options.add("--no-drop-late-frames");
            options.add("--no-skip-frames");
            options.add("-vvv");
            libvlc = new LibVLC(this, options);
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);
            mMediaPlayer.setAudioOutput("");
        } catch (Exception e) {
            Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();
        }
    }

    public void vlcSetSurface(SurfaceView surface) {
        // Detaches before attaching so a repeated call on each resume starts from no attached
        // views.
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.detachViews();
        vout.setVideoView(surface);
        vout.addCallback(PreviewActivity.this);
        vout.attachViews();
    }

    /**
     * Release libvlc instance and media player
     * instance and media.
     */
    private void releasePlayer() {
        // Stops playback, removes this callback and detaches the surface before freeing libvlc;
        // nulling it marks the player as released.
        if (libvlc == null)
            return;
        stopPlay();
        IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        libvlc.release();
        libvlc = null;
    }

    @Override
    public void onNewLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
    }

    @Override
    public void onSurfacesCreated(IVLCVout ivlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {
    }

    @Override
    public void onHardwareAccelerationError(IVLCVout vlcVout) {
    }

    /**
     * is playing?
     */
    protected boolean isPlaying() {
        // False when no player exists, so callers can test it before createPlayer has run.
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * 停止播放
     */
    protected void stopPlay() {
        Log.e("", "vlc stopPlay");
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    /**
     * 开始播放
     */
    protected void startPlay(String uri) {
        Log.e("", "vlc startPlay uri:" + uri);
        // Any current stream is stopped before a new Media replaces it; mMediaPlayer must not be
        // null here.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        Uri mUri = Uri.parse(uri);
        Media m = new Media(libvlc, mUri);
        // The value 300 is used for both file and network caching, which libVLC reads in
        // milliseconds; hardware decoding is turned off for this media.
        int networkcaching = 300;
        m.addOption(":file-caching=" + networkcaching);
        m.addOption(":network-caching=" + networkcaching);
        m.setHWDecoderEnabled(false, false);
        mMediaPlayer.setMedia(m);
        mMediaPlayer.play();
    }

    /**
     * 开始播放
     */
    @SuppressWarnings("UnusedDeclaration")
    protected void startPlay(Uri uri) {
        Log.e("", "vlc startPlay Uri:" + uri.toString());

        Media m = new Media(libvlc, uri);
        int networkcaching = 300;
        m.setHWDecoderEnabled(false, false);
        m.addOption(":file-caching=" + networkcaching);
        m.addOption(":network-caching=" + networkcaching);
        mMediaPlayer.setMedia(m);
        mMediaPlayer.play();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing isAlive ends the space, battery and flag loops at their next check; the stream
        // is stopped until onResume restarts it.
        isAlive = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        mSurfaceView.setKeepScreenOn(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player and unregisters both receivers registered in initSetup.
        releasePlayer();
        unregisterReceiver(receiver);
        unregisterReceiver(wifiSSReceiver);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit dialog instead of leaving directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitConfirmDialog();
        }
        return false;
    }

    private void showExitConfirmDialog() {
        Dialog dialog = new AlertDialog.Builder(mContext).setMessage(MyResources.getString(mContext, R.string.stop_camera_connect)).setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming exit ends the camera session, opens UploadActivity and finishes this
                // activity, the same path as the title back button.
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

    private void showConfirmDialog(final String url) {
        Dialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.hint).setMessage(R.string.msg_start_edit).setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The live stream is stopped before the download starts, and the 200 ms pause runs
                // on the main thread. Any running download is cancelled first so only one task
                // writes at a time.
                mMediaPlayer.stop();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (downloadFileFromURL != null) {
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

    public void showProgressDialog(int resource) {
        // Builds a new dialog on each call and stores it in progressDialog, which the handler
        // later updates and dismisses; it cannot be dismissed by back or an outside touch.
        progressDialog = new ProgressDialog(this);//构建ProgressDialog
        progressDialog.setCancelable(false);//对话框显示时用户是否可以通过除按钮外其他方式取消对话框。
        progressDialog.setTitle(resource);
        // The title resource picks the style: deleting uses a spinner, while downloading and
        // processing use a 0 to 100 bar with a cancel button.
        if (resource == R.string.dialog_deleting) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else if (resource == R.string.downloading) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);  //ProgressDialog.STYLE_SPINNER风格无此项，且不会调用该方法
            progressDialog.setButton(getResources().getString(R.string.gallery_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    // Download cancel sets the flag that ends the read loop, then posts the cancel
                    // code to close the dialog and resume the preview.
                    isCancelled = true;
                    handler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS, 0, 0, null).sendToTarget();
                }
            });
        } else if (resource == R.string.video_deal_processing) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);  //ProgressDialog.STYLE_SPINNER风格无此项，且不会调用该方法
            progressDialog.setButton(getResources().getString(R.string.gallery_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    // Processing cancel stops the progress loop, kills FFmpeg task "0" and resumes
                    // the preview.
                    isCancleDeal = true;
                    UtilityAdapter.FFmpegKill("0");
                    handler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS, 0, 0, null).sendToTarget();
                }
            });
        }
        progressDialog.show();
    }

    /**
     * Last FFmpeg command line built by videoCompress.
     */
    String cmd;

    /**
     * 用 ffmpeg 压缩视频，并轮询处理进度
     **/
    private void videoCompress(String inputFile, String compressType) {
        // Reads the input duration, starts FFmpeg as task "0" writing outPath, and starts a thread
        // that reports progress until the task ends or is cancelled.
        isDeal = true;
        isCancleDeal = false;
        String videoInfo = UtilityAdapter.FFmpegVideoGetInfo(inputFile);
        //获取视频时长
        try {
            JSONTokener jsonParser = new JSONTokener(videoInfo);
            JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
            String time = jsonObj.getString("duration");
            // The duration is read in seconds and stored in milliseconds: "12.5" gives 12500. A
            // JSONException leaves dealLenMax at its earlier value.
            dealLenMax = (int) (Float.valueOf(time) * 1000.0);
        } catch (JSONException e) {
        }

        // -y overwrites outPath, which is the same path for every run in this instance; output is
        // 640x352 with a 16:9 aspect, the chosen video codec, and AAC stereo at 44.1 kHz and 96
        // kb/s.
        cmd = "ffmpeg -y -i " + inputFile + " -strict -2 -vcodec " + compressType + " -preset ultrafast -crf 24 -acodec aac " +
                "-ar 44100 -ac 2 -b:a 96k -s 640x352 -aspect 16:9 " + outPath;

        UtilityAdapter.FFmpegRun("0", cmd);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 200 ms; isDeal is refreshed from FFmpegIsRunning after each report,
                // so the loop ends when the task stops.
                while (isDeal && !isCancleDeal) {
                    int re = UtilityAdapter.FFmpegVideoGetTransTime(0);
                    // 进度
                    float num = (float) re / dealLenMax;
                    int result = (int) (num * 100);
                    handler.obtainMessage(DOWNLOAD_VIDEO_PROGRESS_NOTIFY, result, 0).sendToTarget();

                    sleep(200);
                    isDeal = UtilityAdapter.FFmpegIsRunning("0");

                }
                // Completion is posted only when the user did not cancel.
                if (!isCancleDeal) {
                    handler.obtainMessage(VIDEO_DEAL_COMPLETED, 0, 0).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Built once when the activity is constructed, from the app directory, the current
     * milliseconds and the MP4 suffix.
     */
    private String outPath = CameraApplication.Cpath + "/compress" + System.currentTimeMillis() + CameraApplication.fileAddMP4;
    /**
     * Last path segment of the downloaded URL; the edit screens receive it as a file name or path
     * extra.
     */
    String fileName = null;

    /**
     * Downloads one camera file to local storage while the progress dialog shows its percentage;
     * handler code 200 starts transcoding when that reaches 100.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(R.string.downloading);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            // The text after the last "/" becomes the local name: ".../clip.mp4" gives clip.mp4.
            fileName = f_url[0].substring(f_url[0].lastIndexOf("/") + 1);
            // Files are saved under DCIM/BPRO5 in external storage, and the parent folders are
            // created first.
            downloadingFilename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/BPRO5/" + fileName;
            // Cleared here so a flag left set by an earlier task or by onPostExecute does not stop
            // this one.
            isCancelled = false;
            int count;
            File file = new File(downloadingFilename);
            file.getParentFile().mkdirs();
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                InputStream is = conection.getInputStream();
                is.close();
                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream to write file
                output = new FileOutputStream(downloadingFilename);

                byte data[] = new byte[1024];

                long total = 0;
                // Reads 1 KB at a time until the end of the stream or a cancel.
                while ((count = input.read(data)) != -1 && !isCancelled) {
                    // Progress is the running total times 100 over the content length: 512000 of
                    // 2048000 bytes gives 25.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // a cancelled download leaves part of the file, which is deleted, not scanned
                if (isCancelled) {
                    file.delete();
                    return "cancelled";
                }
                // Asks the media scanner to index the finished file so galleries can see it.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{downloadingFilename}, null, null);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Any I/O or URL error returns null, which onPostExecute reports as a failed
                // download.
                Log.e("Error: ", e.toString());
                return null;
            } finally {
                // closes what a failed read or write left open; a second close does nothing
                IoUtils.closeSilently(output);
                IoUtils.closeSilently(input);
            }

            return "success";
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            Message message = Message.obtain();
            // Forwards the percentage to the handler as code 200 in arg1; the String is parsed
            // back to an int.
            message.what = DOWNLOAD_VIDEO_PROGRESS_NOTIFY + 101;
            message.arg1 = Integer.parseInt(progress[0]);
            handler.sendMessage(message);
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(String result) {
            // Sets the shared cancel flag once the task ends; the next download clears it again in
            // doInBackground.
            isCancelled = true;
            // null: the download failed; its dialog closes, the live view plays again and the
            // user is told
            if (result == null) {
                handler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS, 0, 0, null).sendToTarget();
                ToastManager.showText(mContext, MyResources.getString(mContext, R.string.dialog_failed));
            }
        }

        /**
         * Sets the shared flag so the read loop stops, then cancels the AsyncTask with
         * interruption unless it is already cancelled; isCancelled() here is the AsyncTask method,
         * not the field.
         */
        public void cancle() {
            isCancelled = true;
            if (!isCancelled()) {
                this.cancel(true);
            }
        }

    }

    /**
     * 数据网络 wifi状态 获取相关广播
     *
     */
    private class NetState extends BroadcastReceiver {
        /**
         * Shows a dialog leading back to ConnectActivity when neither mobile data nor Wi-Fi is
         * connected; on a device with no mobile network info only Wi-Fi is checked.
         */
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // 判断网络连接情况
            ConnectivityManager con = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo gprs = con
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = con
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // 如果GPRS和WIFI网络状态都没有
            if (gprs != null) {
                // Both networks must be down for the dialog to appear, so a mobile connection
                // alone keeps the screen quiet.
                if (!gprs.isConnected() && !wifi.isConnected()) {//判断网络连接
                    AlertDialog.Builder ab = new AlertDialog.Builder(mContext);//创建当前Activity的对话框
                    ab.setMessage(MyResources.getString(mContext,R.string.camera_connect_stop));//设置消息内容
                    ab.setPositiveButton(
                            MyResources.getString(mContext, R.string.ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    startActivity(new Intent(mContext,
                                            ConnectActivity.class));

                                }
                            }).show();
                }
            } else {
                if (!wifi.isConnected()) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(mContext);//创建当前Activity的对话框
                    ab.setMessage(MyResources.getString(mContext,
                            R.string.camera_connect_stop));//设置消息内容
                    ab.setPositiveButton(
                            MyResources.getString(mContext, R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    startActivity(new Intent(mContext,
                                            ConnectActivity.class));
                                }
                            }).show();

                }
            }
        }

    }


    /**
     * wifi 强度监听
     *
     */
    private class WifiSSReceiver extends BroadcastReceiver {
        /**
         * Looked up again in changeWifiStatusIcon, so this stored copy is refreshed on every
         * update.
         */
        private WifiManager wifi;// 获得WifiManager

        /**
         * Sets the icon once at construction, so it is correct before the first signal-strength
         * broadcast.
         */
        public WifiSSReceiver() {
            wifi = (WifiManager) CameraApplication.getContext().getApplicationContext()
                    .getSystemService(WIFI_SERVICE);
            changeWifiStatusIcon();
        }

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            changeWifiStatusIcon();
        }

        /**
         * A null BSSID means no access point, so the no-Wi-Fi image is set; otherwise the strength
         * is split into 8 levels.
         */
        private void changeWifiStatusIcon() {
            wifi = (WifiManager) CameraApplication.getContext().getApplicationContext()
                    .getSystemService(WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (!(info.getBSSID() == null)) {
                // Levels 0 to 7 are paired onto four icons: 0 and 1 the weakest, 6 and 7 the
                // strongest.
                int strength = WifiManager.calculateSignalLevel(info.getRssi(), 8);
                WriteLogToDevice.writeLog("Main", "SS: " + strength);
                switch (strength) {
                    case 0:
                    case 1:
                        // low
                        wifi_level
                                .setBackgroundResource(R.drawable.wifi_signal_1);
                        break;
                    case 2:
                    case 3:
                        wifi_level
                                .setBackgroundResource(R.drawable.wifi_signal_2);// middle
                        break;
                    case 4:
                    case 5:
                        wifi_level
                                .setBackgroundResource(R.drawable.wifi_signal_3);// middle
                        break;
                    case 6:
                    case 7:
                        wifi_level
                                .setBackgroundResource(R.drawable.wifi_signal_4);// fine
                        break;
                    default:
                        break;
                }
            } else {
                // disconnect wifi
                wifi_level.setImageResource(R.drawable.no_wifi);
            }
        }
    }


}
