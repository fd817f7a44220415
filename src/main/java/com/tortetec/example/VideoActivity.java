/*
 * Runs the live-view screen for a Wi-Fi camera: it plays the camera's stream with libVLC, drives
 * the camera through numbered HTTP commands, records video or takes photos, and for the two edit
 * modes downloads the newest clip and re-encodes it with FFmpeg before opening an editing screen.
 * onCreate builds the views, listeners and player, then onResumeTask puts the camera into the
 * current mode, starts live view and hands off to checkDeviceStatus, which refreshes battery,
 * sizes, settings and counters into the UI. Network work runs on a shared thread pool, while view
 * changes go through runOnUiThread or eventHandler. The two mode fields carry the state: mode is
 * the camera-side mode sent to the camera, and modeType is the selection picked on the phone.
 * Every settings change made through a dialog result ends by calling onResumeTask again.
 */
package com.tortetec.example;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dawnwin.brica.R;
import com.zenvitor.activity.UploadActivity;
import com.zenvitor.base.BaseActivity;
import com.zenvitor.edit.activity.MediaPreviewActivity;
import com.zenvitor.edit.activity.VideoNewCutActivity;
import com.zenvitor.util.AppConstant;
import com.zenvitor.util.LanguageStringUtil;
import com.zenvitor.util.LogManager;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.ScreenUtils;
import com.zenvitor.util.ThreadPoolProxyFactory;
import com.zenvitor.util.ToastManager;
import com.zenvitor.util.WriteLogToDevice;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ClientScanResult;
import com.tortetec.util.FileItem;
import com.tortetec.util.FinishScanListener;
import com.tortetec.util.ParseRecSizeResult;
import com.tortetec.util.ParseResult;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.Util;
import com.tortetec.util.WifiAPUtil;
import com.welrira.CameraApplication;
import com.welrira.ConnectActivity;
import com.welrira.DialogActivity;
import com.welrira.entity.FileEntity;
import com.welrira.entity.PhotoResultEntuty;
import com.welrira.entity.SendCmdParseEntity;
import com.welrira.entity.UploadOperationCollect;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Also serves as the libVLC surface callback, whose methods are left empty, and as the single
 * click listener that initEvent attaches to each button.
 */
public class VideoActivity extends BaseActivity implements IVLCVout.Callback, View.OnClickListener {

    public static final String TAG = "VideoActivity";

    /**
     * Set to this in onCreate, so anonymous listeners and background runnables can reach the
     * activity without writing VideoActivity.this.
     */
    private VideoActivity mContext;
    /**
     * Built again on each onResumeTask call. checkDeviceStatus reads its hotspot state, so it
     * needs at least one onResumeTask call before it; onCreate makes that call.
     */
    private WifiAPUtil mWifiAPUtil;

    /**
     * Shared by setProcessing, which shows it as the "Connection Fail" dialog. The disconnect
     * paths assign a new dialog to this field, so later setProcessing calls act on whichever
     * dialog the field holds at that time.
     */
    private ProgressDialog psDialog;
    /**
     * Maps a camera setting code to its status string, taken from the reply to command 3014.
     * checkDeviceStatus never clears it, so each refresh overwrites the entries it gets back and
     * keeps the ones it does not.
     */
    private Map deviceStatusMap = new HashMap();
    /**
     * Camera-side size indices sent with command 2002. This list and movie_res_infoList are
     * parallel: position i of one belongs to position i of the other, so every add or remove has
     * to be made on both.
     */
    private ArrayList<String> movie_res_indexList = new ArrayList<String>();
    /**
     * Labels shown to the user for each entry of movie_res_indexList. It is also passed as the
     * option list to the resolution dialog, whose chosen position is then mapped back through the
     * index list.
     */
    private ArrayList<String> movie_res_infoList = new ArrayList<String>();
    /**
     * Set to true the first time the camera answers command 3016. No line here sets it back to
     * false, so after that the status queries run even when a later heartbeat gets no reply.
     */
    private boolean isHeartbeat = false;
    private int mode = 1;//0:camera 1:video 2:playback
    /**
     * Gates most controls while true: mode switch, menu, album, back, resolution and EV changes
     * all refuse with a toast. The timer loop started by startRecording keeps ticking for as long
     * as this stays true.
     */
    private boolean isRecording = false;
    private NetState receiver;
    private WifiSSReceiver wifiSSReceiver;
    /**
     * Flipped on each finger-up over the video surface to show or hide the EV panel. It starts
     * true because initUI hides the panel.
     */
    private boolean hideEV = true;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoVisibleWidth;
    private int mVideoVisibleHeight;
    private int mSarNum;
    private int mSarDen;
    /**
     * setLayout multiplies the screen-derived width (scaleX) and height (scaleY) by these factors,
     * so the surface comes out slightly larger than the box computed from the screen size.
     */
    private static float scaleX = 1.037037f;
    private static float scaleY = 1.075f;

    /**
     * VLC
     */
    private LibVLC libvlc;
    /**
     * Created in createPlayer from onCreate. onResume, changeMode and onActivityResult call
     * isPlaying on it without a null check, so they depend on createPlayer having succeeded.
     */
    private MediaPlayer mMediaPlayer = null;
    private SurfaceView mSurfaceView;
    private RelativeLayout video_root;
    /**
     * Created by showProgressDialog. The download task and eventHandler update and dismiss
     * whatever dialog it holds at that time.
     */
    private ProgressDialog progressDialog;
    /**
     * Stops setProcessing(true) from showing the connection dialog more than once while it is
     * already up.
     */
    private boolean isProcessing = false;
    /**
     * 防止重复打开选项对话框
     **/
    private boolean isClick;
    /**
     * 值为1时自定义操作时选择分辨率，2时为循环录影或连拍参数
     **/
    private int setType;

    /**
     * The phone-side mode selection. Values seen here are 1, 2, 3, 6, 7 and 8; 3 and 6 run the
     * camera in photo mode 0 and the rest in video mode 1. For 1, 7 and 8 it also indexes
     * LanguageStringUtil.modeArr as modeType - 1, and value 2 uses modeArr[9].
     */
    private int modeType = 1;
    /**
     * Holds the text of the current loop-recording entry. "OFF" or "off" means looping is off, and
     * any other text counts as on.
     */
    private String loopDuration = "OFF";
    /**
     * Holds the text of the current burst entry. It starts empty, and an empty string is not
     * "OFF", so the on/off checks treat it as on until command 9988 reports a value.
     */
    private String burstNumber = "";
    private static final int SHOW_RECORD_TIME = 0x0068;

    /**
     * Formats the creation time for operation records. The pattern letter hh gives a 12-hour hour
     * with no AM/PM marker, so 13:05 and 01:05 print the same.
     */
    SimpleDateFormat sDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd hh:mm:ss");

    private RelativeLayout delay_status;
    private ImageView delay_btn;
    private TextView delay_text;
    private TextView current_modle;
    private TextView record_time;
    /**
     * Counts recording seconds: it is reset to 0 when recording starts and incremented by the
     * timer loop after each one-second sleep. The SHOW_RECORD_TIME handler compares it with the
     * edit-mode limits.
     */
    private long recordingTime;
    /**
     * Camera-side name of the downloaded clip. startDownload sets it and VIDEO_DEAL_COMPLETED
     * passes it to the editing screen.
     */
    String fileName = null;
    public long downloadProcess;
    /**
     * Local path of the download, built the same way as the output path in doInBackground, so it
     * names the file that videoCompress then reads.
     */
    public String downloadingFilename;
    /**
     * Clip duration in milliseconds, parsed from FFmpeg's info JSON. The progress loop divides by
     * it to get a percentage.
     */
    int dealLenMax;
    /**
     * True while the FFmpeg job runs. The progress loop refreshes it from FFmpegIsRunning and
     * stops once it turns false.
     */
    boolean isDeal;
    /**
     * Fixed when the activity is created, so every compression run by this instance overwrites (-y)
     * the same file. Both editing screens receive this path as "path".
     */
    private String outPath = CameraApplication.Cpath + "/compress" + System.currentTimeMillis() + CameraApplication.fileAddMP4;
    String cmd;
    /**
     * Set by the processing dialog's cancel button. It ends the progress loop and stops the
     * completion message from being sent.
     */
    boolean isCancleDeal;

    /**
     * Remaining recording time in seconds as text, from command 2009. The record button treats "0"
     * as no card, and the UI formats it as hh:mm:ss.
     */
    private String max_rec_time;
    /**
     * Remaining photo count as text, from command 1003. The reply to taking a photo also updates
     * it, and the shutter treats "0" as no card.
     */
    private String free_capture_num;
    /**
     * Kept as a field so the UI-thread runnable in checkDeviceStatus can read it. If the query
     * throws, the value from the last successful query stays.
     */
    String ack_battery;
    /**
     * Holds the clip found after an edit-mode recording; it has no name when the camera's list
     * contained no video.
     */
    FileEntity recordedClip;

    /**
     * VLC BUTTON
     */
    private ImageView title_back;
    private ImageView button_changeMode;
    private ImageView button_album;
    private ImageView button_record;
    private ImageView button_menu;
    private ImageView video_resolution_btn;
    /**
     * Its progress is sent to the camera unchanged as the EV value when a drag ends.
     * checkDeviceStatus sets it back from status key 2005.
     */
    private SeekBar seekBar_MovieEV;
    private ImageView wifi_level;
    private ImageView imageView_battery;
    private TextView resTextView;
    private TextView recordTimeTextView;
    private LinearLayout ev_ll;

    /**
     * Message codes for eventHandler. 99 carries a percentage in arg1, 88 ends processing and
     * returns to video mode, and 100 opens the editing screen.
     */
    public static final int DOWNLOAD_VIDEO_PROGRESS_NOTIFY = 99;
    public static final int CANCEL_VIDEO_DOWNLOAD_SUCCESS = 88;
    private static final int VIDEO_DEAL_COMPLETED = 100;
    private static Handler videoHandler = new Handler() {
        public void handleMessage(Message msg) {
            LogManager.e("", "===handleMessage videoHandler===" + msg.obj.toString());

        }
    };

    /**
     * Created when the activity is constructed, so it runs on the main thread. Background
     * runnables, the FFmpeg progress loop and the camera's Wi-Fi event listener registered in
     * onCreate all post to it. Cases are chosen by msg.what, and any what value without its own
     * case is treated as a camera event code carried as a string in msg.obj.
     */
    private Handler eventHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by the cancel button of the processing dialog after the FFmpeg job has been
                // killed, and after a failed download. The camera goes back to video mode and live
                // view is restarted.
                case CANCEL_VIDEO_DOWNLOAD_SUCCESS:
                    progressDialog.dismiss();
                    mode = 1;
                    try {
                        onResumeTask();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogManager.e("", "======1" + e.getMessage());
                    }
                    break;
                // Sent by the progress loop once FFmpeg stops without being cancelled. Mode 7
                // opens the preview screen and mode 8 opens the cutter, and both receive outPath
                // as the compressed file.
                case VIDEO_DEAL_COMPLETED:
                    progressDialog.dismiss();
                    Intent intent = new Intent();
                    if (modeType == 7) {
                        intent.setClass(mContext, MediaPreviewActivity.class);
                        intent.putExtra("file_name", fileName);
                        intent.putExtra("path", outPath);
                    } else if (modeType == 8) {
                        intent.setClass(mContext, VideoNewCutActivity.class);
                        intent.putExtra("file_path", fileName);
                        intent.putExtra("path", outPath);
                        // The seconds counter becomes milliseconds through a string round trip:
                        // for example, 45 recorded seconds gives "45000", which parses to 45000L.
                        intent.putExtra("file_duration", Long.parseLong(recordingTime * 1000 + ""));
                    }
                    startActivity(intent);
                    break;
                // Carries the FFmpeg progress percentage in arg1 from the polling loop in
                // videoCompress.
                case DOWNLOAD_VIDEO_PROGRESS_NOTIFY:
                    WriteLogToDevice.writeLog("[Normal] -- PbVideoActivity", "receive DOWNLOAD_VIDEO_PROGRESS_NOTIFY progress = " + msg.arg1);
                    progressDialog.setProgress(msg.arg1);
                    break;
                case SHOW_RECORD_TIME:
                    // Each timer tick lands here. Mode 7 stops at 10 seconds and mode 8 at 120:
                    // for mode 7, ticks showing 0 through 9 only update the counter, and the tick
                    // that sees 10 clears isRecording, which ends the timer loop. It then restores
                    // the remaining time display and calls setRecordUI, which starts the edit
                    // flow.
                    if (((modeType == 7) && (recordingTime > 9)) || ((modeType == 8) && (recordingTime > 119))) {
                        isRecording = false;
                        record_time.setVisibility(View.INVISIBLE);
                        // Seconds to hh:mm:ss, for example 4000 gives 4000/3600 = 1, (4000/60) %
                        // 60 = 6 and 4000 % 60 = 40, so "01:06:40".
                        int sec = Integer.valueOf(max_rec_time);
                        recordTimeTextView.setText(String.format("%02d", sec / 3600)
                                + ":" + String.format("%02d", (sec / 60) % 60)
                                + ":" + String.format("%02d", sec % 60));

                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.please_wait));
                        setRecordUI();
                    } else {
                        showRecordTime();
                    }

                    break;
                // Reply to command 2019 sent in onCreate. When it names a movie live-view link,
                // both live-view URLs are copied into Util so startPlay can use them. Otherwise
                // the stored URLs are left as they were.
                case 1:
                    String data = (String) msg.obj;

                    if (data != null && Util.isContainExactWord(data, "MovieLiveViewLink")) {
                        Map m = SendCmdParseEntity.getLiveViewFMT(data);
                        if (m != null && m.get("MovieLiveViewLink") != null) {
                            Util.movie_url = m.get("MovieLiveViewLink").toString();
                            Util.photo_url = m.get("PhotoLiveViewLink").toString();
                        }
                    }
                    break;
                // Camera event codes arrive as strings in msg.obj. Code 6 shows a toast and a
                // dialog that cannot be cancelled, whose button closes this screen. Codes 1, -9
                // and 7 show fixed toasts, and any other code is only logged.
                default:
                    String eventType = msg.obj.toString();
                    LogManager.e("", "===handleMessage eventHandler===" + eventType);
                    if (eventType.equals(String.valueOf(6))) {
                        ToastManager.showText(VideoActivity.this, Util.getString(mContext, R.string.disconnect_msg1));
                        // A new dialog replaces the one in psDialog, so later setProcessing calls
                        // work on this one.
                        psDialog = new ProgressDialog(VideoActivity.this);
                        psDialog.setMessage(Util.getString(mContext, R.string.disconnect_msg));
                        psDialog.setCancelable(false);
                        psDialog.setButton(DialogInterface.BUTTON2, Util.getString(mContext, R.string.close), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                /* User clicked close */
                                dialog.dismiss();
                                VideoActivity.this.finish();
                            }
                        });
                        psDialog.show();
                    } else if (eventType.equals(String.valueOf(1))) {
                        ToastManager.showText(VideoActivity.this, "Motion Detect!!!!!");
                    } else if (eventType.equals(String.valueOf(-9))) {
                        ToastManager.showText(VideoActivity.this, "Slow Card!!!!!");
                    } else if (eventType.equals(String.valueOf(7))) {
                        ToastManager.showText(VideoActivity.this, "Remove by other!!!!!");
                    }
                    break;
            }

        }
    };

    /**
     * The order matters: views must exist before initEvent attaches listeners, initUI must run
     * before initSetup because the Wi-Fi receiver's constructor updates wifi_level at once, and
     * setupView must create the player before onResume attaches its surface. onResumeTask runs
     * last and starts the first mode command and live view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        LogManager.e(TAG, "进入主界面");

        mContext = this;
        CameraApplication.getInstance().addActivity(this);
        psDialog = new ProgressDialog(mContext);

        initBg();
        initUI();
        initEvent();
        initSetup();
        setupView();
        new ProfileItem();
        // Camera Wi-Fi events from this point on are posted to eventHandler and handled in its
        // default case.
        NVTKitModel.setWifiEventListener(eventHandler);

        // Runs on the thread pool because sendCommand does network I/O, which Android does not
        // allow on the main thread. The reply reaches the main thread as message 1.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {

                String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2019", 2019);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = json;
                eventHandler.sendMessage(msg);
            }
        });
        // Sends the phone's current date to the camera in the background; it does not wait for
        // live view to start.
        initMovieDate();

        try {
            onResumeTask();
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.e("", "======1" + e.getMessage());
        }

    }

    /**
     * Every button goes through onClick. The EV bar sends its value only when the drag ends, never
     * while it moves, and refuses with a toast during recording.
     */
    private void initEvent() {
        title_back.setOnClickListener(this);
        button_changeMode.setOnClickListener(this);
        button_menu.setOnClickListener(this);
        button_album.setOnClickListener(this);
        button_record.setOnClickListener(this);
        delay_btn.setOnClickListener(this);
        video_resolution_btn.setOnClickListener(this);

        seekBar_MovieEV.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!isRecording) {
                    ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The progress is read on the worker thread when the runnable runs, so
                            // a second drag finished before this runs is the value that gets sent.
                            String ack = NVTKitModel.setMovieEV(String.valueOf(seekBar_MovieEV.getProgress()));

                            LogManager.e("VideoActivity", "ack = " + ack + ",seekBar_MovieEV = " + seekBar_MovieEV.getProgress());

                            LogManager.e("VideoActivity", "ack = " + ack);
                            if (ack == null) {
                                ToastManager.showText(VideoActivity.this, "MovieEV fail");
                            }
                        }
                    });
                } else {
                    ToastManager.showText(VideoActivity.this, Util.getString(mContext, R.string.recording_msg1));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    /**
     * Reads the phone's calendar and sends year, month and day with setMovieDate. The hour, minute
     * and second are only logged. Fields are not zero-padded: 5 March gives "3" and "5".
     */
    private void initMovieDate() {
        Calendar c = Calendar.getInstance();
        final String year = c.get(Calendar.YEAR) + "";
        final String month = (c.get(Calendar.MONTH) + 1) + "";
        final String day = c.get(Calendar.DAY_OF_MONTH) + "";
        final String hour = c.get(Calendar.HOUR_OF_DAY) + "";
        final String minute = c.get(Calendar.MINUTE) + "";
        final String second = c.get(Calendar.SECOND) + "";

        LogManager.e("", "Calendar = " + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);

        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                String res = NVTKitModel.setMovieDate(year, month, day);

                LogManager.e("", "setMovieDate " + res);
                if (res == null) {
                    LogManager.e("", "setMovieDate fail");
                }
            }
        });
    }

    /**
     * 获取设备初始状态
     */
    private void onResumeTask() throws Exception {
        // Chooses its path from the phone's hotspot state. With the hotspot off, the phone is
        // taken to be a client of the camera's network and the mode command goes out directly.
        // With it on, the camera's saved MAC is used to find the camera's address first. If the
        // state is neither, nothing more happens and the loading overlay stays up. Both paths end
        // in checkDeviceStatus, and so does the failed mode command.
        mWifiAPUtil = new WifiAPUtil(this);

        LogManager.e(TAG, "onResumeTask mode = " + mode);
        // Turns on the overlay and disables the main buttons. They come back only when live view
        // starts, through setLoading(false) in the UI runnables below.
        setLoading(true);

        if (mWifiAPUtil.getWifiApState().equals(WifiAPUtil.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)) { //wifi
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                @Override
                public void run() {
                    sleep(100);

                    String result = null;
                    try {
                        // Command 3001 carries the current mode. A null parse result throws on
                        // getStatus, so a missing reply lands in the catch, which waits and tries
                        // a second and last time with a null check.
                        String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3001&par=" + mode, 3001);
                        result = SendCmdParseEntity.qryResult(json).getStatus();

                    } catch (Exception e) {
                        e.printStackTrace();
                        sleep(500);

                        String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3001&par=" + mode, 3001);
                        ParseResult res = SendCmdParseEntity.qryResult(json);
                        if (res != null)
                            result = res.getStatus();
                    }

                    // Either a missing status or the literal "fail" counts as failure here. That
                    // only shows a toast: live view is not started and the loading overlay stays.
                    if (result == null || result.equals("fail")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastManager.showText(VideoActivity.this, "mode_change fail");
                            }
                        });
                        LogManager.e(TAG, "mode_change fail");
                    } else {
                        sleep(200);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LogManager.e("", "===videoPlayForLiveView===");
                                    // Mode 1 uses a 16:9 box and the movie URL, and starts it only
                                    // if nothing is playing. Any other mode uses 4:3 and the photo
                                    // URL, and restarts it every time because startPlay stops the
                                    // current stream first.
                                    if (mode == 1) {
                                        setLayout(16, 9);
                                        if (!mMediaPlayer.isPlaying()) {
                                            startPlay(Util.movie_url);
                                        }
                                    } else {
                                        setLayout(4, 3);
                                        if (mMediaPlayer != null) {
                                            startPlay(Util.photo_url);
                                        }
                                    }
                                    setLoading(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogManager.e("", "===exception2===" + e.getMessage());
                                }
                            }
                        });
                    }

                    // Reached on success and on failure, so a status refresh follows every mode
                    // attempt in this branch.
                    checkDeviceStatus();
                }
            });
        } else if (mWifiAPUtil.getWifiApState().equals(WifiAPUtil.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED)) {//ap
            // The camera's MAC is saved by checkDeviceStatus on an earlier connection made with
            // the hotspot off. Without it the camera cannot be looked up, and a dialog offers only
            // to close the screen.
            SharedPreferences pref = getSharedPreferences("device_info", Context.MODE_PRIVATE);
            String mac = pref.getString("device_mac", null);
            if (mac == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        psDialog = new ProgressDialog(VideoActivity.this);
                        psDialog.setMessage(Util.getString(mContext, R.string.disconnect_msg));
                        psDialog.setCancelable(false);
                        psDialog.setButton(DialogInterface.BUTTON2, Util.getString(mContext, R.string.close), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                /* User clicked close */
                                dialog.dismiss();
                                VideoActivity.this.finish();
                            }
                        });
                        psDialog.show();
                    }
                });
            } else {
                // Looks up the camera among the hotspot's clients by MAC. onFinishScan is ignored,
                // and the result comes through onDeviceConnect as an IP address, or null when the
                // camera was not found.
                mWifiAPUtil.checkDeviceConnect(mac, true, new FinishScanListener() {
                    public void onFinishScan(ArrayList<ClientScanResult> clients) {
                    }

                    public void onDeviceConnect(String device_ip) {
                        // Stored before the null check, so a failed lookup stores null as the
                        // device IP.
                        Util.setDeciceIP(device_ip);

                        if (device_ip == null) {
                            LogManager.e(TAG, "device_ip == null");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    psDialog = new ProgressDialog(VideoActivity.this);
                                    psDialog.setMessage(Util.getString(mContext, R.string.camera_poweroff));
                                    psDialog.setCancelable(false);
                                    psDialog.setButton(DialogInterface.BUTTON2, Util.getString(mContext, R.string.close), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            /* User clicked close */
                                            dialog.dismiss();
                                            VideoActivity.this.finish();
                                        }
                                    });
                                    psDialog.show();
                                }
                            });
                        } else {
                            Util.setDeciceIP(device_ip);
                            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                                @Override
                                public void run() {
                                    sleep(100);

                                    // This branch makes one attempt with no retry, and only a
                                    // missing status counts as failure; any status, including
                                    // "fail", goes on to start live view.
                                    String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3001&par=" + mode, 3001);
                                    ParseResult res = SendCmdParseEntity.qryResult(json);
                                    String result = res == null ? null : res.getStatus();

                                    if (result == null) {
                                        LogManager.e(TAG, "mode_change fail");
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    LogManager.e("", "===videoPlayForLiveView 3===");
                                                    if (mode == 1) {
                                                        setLayout(16, 9);
                                                        if (!mMediaPlayer.isPlaying()) {
                                                            startPlay(Util.movie_url);
                                                        }
                                                    } else {
                                                        setLayout(4, 3);
                                                        if (mMediaPlayer != null) {
                                                            startPlay(Util.photo_url);
                                                        }
                                                    }

                                                    setLoading(false);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    LogManager.e("", "===exception3===" + e.getMessage());
                                                }
                                            }
                                        });
                                    }

                                    checkDeviceStatus();
                                }
                            });

                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and each time the screen comes back from another activity.
        super.onResume();
        LogManager.e(TAG, "进入方法时，此时的手机类型是:" + modeType);
        LogManager.e(TAG, "进入方法时，此时的相机类型是:" + mode);
        mSurfaceView.setKeepScreenOn(true);
        // Reattaches the video surface to the player, which onResume needs to do each time the
        // screen becomes visible.
        vlcSetSurface(mSurfaceView);
        // Clears the guard so option dialogs can open again after coming back from one.
        isClick = false;
        // The flag set by the connect screen marks the first resume after onCreate. That resume
        // skips the rest, because onCreate has already run onResumeTask.
        if (ConnectActivity.isFirst) {
            ConnectActivity.isFirst = false;
        } else {
            // Coming back from the file list, or with the camera left in playback mode 2 by the
            // edit flow, the camera mode is picked again from modeType (0 for photo types 3 and 6,
            // otherwise 1). onResumeTask then sends it and restarts live view.
            if (FileListActivity.isFileList || mode == 2) {
                if (modeType == 3 || modeType == 6) {
                    mode = 0;
                } else {
                    mode = 1;
                }
                FileListActivity.isFileList = false;
                try {
                    onResumeTask();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogManager.e("", "======1" + e.getMessage());
                }
                return;
            } else {
                // Otherwise the camera is still in its mode, so only the stream is restarted, and
                // settings are re-read only when the menu screen has flagged a change.
                if (mode == 1) {
                    setLayout(16, 9);
                    if (!mMediaPlayer.isPlaying()) {
                        startPlay(Util.movie_url);
                    }
                } else {
                    setLayout(4, 3);
                    if (mMediaPlayer != null) {
                        startPlay(Util.photo_url);
                    }
                }

                if (MenuActivity.isSet) {
                    MenuActivity.isSet = false;
                    checkDeviceStatus();
                }
            }
        }
        LogManager.e(TAG, "退出方法时，此时的手机类型是:" + modeType);
        LogManager.e(TAG, "退出方法时，此时的相机类型是:" + mode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The stream is stopped whenever the screen is paused, and onResume starts it again.
        mSurfaceView.setKeepScreenOn(false);
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    /**
     * Runs the whole refresh in one background task, in this order: heartbeat 3016, battery 3019,
     * size list 3030, settings 3014, then remaining time 2009 and free photo count 1003, and
     * finally one UI update. An exception in the block after the battery step skips every later
     * step, including that UI update.
     */
    private void checkDeviceStatus() {
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3016", 3016);
                ParseResult result = SendCmdParseEntity.qryResult(json);
                String ack_heartbeat = null;
                try {
                    // A null parse result throws here and leaves the status null, which counts as
                    // no heartbeat and shows the connection dialog.
                    ack_heartbeat = result.getStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ack_heartbeat == null) {
                    LogManager.e(TAG, "heartbeat no response");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setProcessing(true);
                        }
                    });
                } else {
                    isHeartbeat = true;
                    // With the hotspot off the phone is on the camera's network, so the camera's
                    // MAC is saved for the hotspot path of onResumeTask to find it later.
                    if (mWifiAPUtil.getWifiApState().equals(WifiAPUtil.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)) {
                        SharedPreferences.Editor editor = getSharedPreferences("device_info", Context.MODE_PRIVATE).edit();
                        editor.putString("device_mac", mWifiAPUtil.getDeviceMac());
                        editor.commit();
                    }
                }

                if (isHeartbeat) {
                    /** battery **/
                    try {
                        ParseResult batteryResult = SendCmdParseEntity.qryResultValue(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3019", 3019));
                        // A null result throws here and is caught, leaving ack_battery at its
                        // previous value.
                        ack_battery = batteryResult.getValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (ack_battery == null) {
                        LogManager.e(TAG, "battery no response");
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Codes map to icons: "0" to the three-bar icon, "1" and "2" to
                                // two bars, "4" to one bar, "3" to the empty icon with a low-power
                                // toast, and "5" to charging. Any other code leaves the icon as it
                                // was.
                                switch (ack_battery) {
                                    case "0":
                                        imageView_battery.setImageResource(R.drawable.battery_3_nor);
                                        break;
                                    case "1":
                                    case "2":
                                        imageView_battery.setImageResource(R.drawable.battery_2_nor);
                                        break;
                                    case "4":
                                        imageView_battery.setImageResource(R.drawable.battery_1_nor);
                                        break;
                                    case "3":
                                        imageView_battery.setImageResource(R.drawable.battery_0_nor);
                                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.low_power));
                                        break;
                                    case "5":
                                        imageView_battery.setImageResource(R.drawable.battery_charging);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }

                    try {
                        // Both lists are cleared before they are refilled, so a failed query
                        // leaves them empty. A null list skips the loop.
                        List<ParseRecSizeResult> p = SendCmdParseEntity.qryRecSizeListResult(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3030", 3030));
                        movie_res_indexList.clear();
                        movie_res_infoList.clear();
                        for (int i = 0; p != null && i < p.size(); i++) {
                            ParseRecSizeResult item = p.get(i);
                            movie_res_indexList.add(item.getIndex());
                            String name = item.getName();
                            // Names that contain "@" are shown as they are, except three names
                            // that are dropped; dropping one also removes the index just added so
                            // the lists stay aligned. For example, entries "1080P@30FPS" and
                            // "4K@24FPS" leave one index and one label.
                            if (name.contains("@")) {
                                if (name.equals("4K@24FPS") || name.equals("720P@120FPS") || name.equals("VGA@240FPS")) {
                                    movie_res_indexList.remove(movie_res_indexList.size() - 1);
                                } else {
                                    movie_res_infoList.add(name);
                                }
                            } else {
                                // Six exact names get fixed labels. Any other name keeps the text
                                // after "x", with each "P" becoming "P " and "fps" added:
                                // "1920x1080P30" becomes "1080P30", then "1080P 30", then "1080P
                                // 30fps". A name without "x" is kept whole, because indexOf
                                // returns -1 and substring(0) returns the whole string.
                                if (!name.equals("")) {
                                    if (name.equals("2880x2160P24")) {//4K
                                        name = "4K 24fps";
                                    } else if (name.equals("2560x1440P30")) {//2K
                                        name = "2K 30fps";
                                    } else if (name.equals("848x480P30")) {//WVGA
                                        name = "WVGA P30";
                                    } else if (name.equals("640x480P240")) {//VGA
                                        name = "VGA P240";
                                    } else if (name.equals("640x480P30")) {//VGA
                                        name = "VGA P30";
                                    } else if (name.equals("320x240P30")) {//QVGA
                                        name = "QVGA P30";
                                    } else {
                                        name = name.substring(name.indexOf("x") + 1);
                                        name = name.replace("P", "P ") + "fps";
                                    }
                                    movie_res_infoList.add(name);
                                } else {
                                    // An entry with an empty name is labelled by its size string,
                                    // so every index still gets a label.
                                    movie_res_infoList.add(item.getSize());
                                }
                            }
                        }

                        // An empty list is only logged; the refresh goes on, and the resolution
                        // dialog then offers no entries.
                        if (movie_res_indexList == null || movie_res_indexList.isEmpty()) {
                            LogManager.e(TAG, "query_movie_size fail");
                        }

                        // A null list throws here, and the catch at the end skips the remaining
                        // steps, including the UI update.
                        List<ParseResult> statusList = SendCmdParseEntity.qryDeviceStatusListResult(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3014", 3014));
                        for (int i = 0; i < statusList.size(); i++) {
                            ParseResult res = statusList.get(i);
                            deviceStatusMap.put(res.getCmd(), res.getStatus());
                        }

                        sleep(200);

                        String ack;
                        // Every cached entry is checked against five keys: 2002 (video size, mode
                        // 1 only), 2003 (loop), 9988 (burst), 2005 (EV) and 1002 (photo size, mode
                        // 0 only). Each match posts its own UI runnable.
                        Iterator iter = deviceStatusMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            String key = (String) entry.getKey();
                            final String val = (String) entry.getValue();

                            if (key.equals("2002") && mode == 1) {
                                // When the size list uses "@" names and the camera reports 0, 5 or
                                // 6, the size is forced to the third entry of the list and the
                                // whole state is reloaded, if the list has three entries. A
                                // size change is always sent wrapped in 2015 par=0 and 2015 par=1,
                                // in that order and 20 ms apart, and onActivityResult uses the
                                // same sequence.
                                if (movie_res_indexList.size() > 2 && movie_res_indexList.get(0).contains("@") && (val.equals("0") || val.equals("5") || val.equals("6"))) {
                                    ack = null;
                                    SendCmdParseEntity.sendCommand("http://192.168.1.254/test.htm?custom=1&cmd=2015&par=0", 2015);
                                    sleep(20);
                                    SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2002&par=" + movie_res_indexList.get(2), 2002);
                                    sleep(20);
                                    SendCmdParseEntity.sendCommand("http://192.168.1.254/test.htm?custom=1&cmd=2015&par=1", 2015);
                                    if (ack == null) {
                                        Log.e(TAG, "MovieRecordSize fail");
                                    } else if (ack.equals("success")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                resTextView.setText(movie_res_infoList.get(2));
                                            }
                                        });
                                    }

                                    try {
                                        // Called on this worker thread, this starts a new mode
                                        // command, live view and refresh cycle, while this loop
                                        // goes on with the remaining entries.
                                        onResumeTask();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // The label comes from the list position whose index equals
                                    // the camera's value. If no position matches, the label stays
                                    // as it was.
                                    if (movie_res_indexList != null) {
                                        for (int i = 0; i < movie_res_indexList.size(); i++) {
                                            if (val.equals(movie_res_indexList.get(i))) {
                                                final int index = i;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        resTextView.setText(movie_res_infoList.get(index));
                                                    }
                                                });
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            // The value is an index into the loop list. An index past the end
                            // keeps the current loopDuration. A value of 0 turns modeType into 1
                            // unless it is already 1, 3, 6, 7 or 8; any higher value turns it into
                            // 2 unless it is 3, 6, 7 or 8. For example, "2" with modeType 1 gives
                            // 2.
                            if (key.equals("2003")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int cyclicRecord = Integer.valueOf(val).intValue();
                                        if (cyclicRecord < ProfileItem.list_cyclic_rec.size()) {
                                            loopDuration = ProfileItem.list_cyclic_rec.get(cyclicRecord);
                                        }
                                        if (cyclicRecord < 1) {
                                            if ((modeType != 1) && (modeType != 7) && (modeType != 8) && (modeType != 3) && (modeType != 6)) {
                                                modeType = 1;
                                            }
                                        } else {
                                            if ((modeType != 7) && (modeType != 8) && (modeType != 3) && (modeType != 6)) {
                                                modeType = 2;
                                            }
                                        }
                                        LogManager.e(TAG, "当检查设置状态的模式时：" + modeType);
                                        // getRString returns an empty string when it finds no
                                        // translation, and then the raw entry text is shown
                                        // instead.
                                        String time = LanguageStringUtil.getRString(mContext, loopDuration);
                                        if (time.equals("")) {
                                            delay_text.setText(loopDuration);
                                        } else {
                                            delay_text.setText(time);
                                        }
                                    }
                                });
                            }

                            // The value indexes the burst list. The mode type changes only in
                            // photo mode 0: 0 gives type 3 (single shot), and anything higher
                            // gives type 6.
                            if (key.equals("9988")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int burst = Integer.valueOf(val).intValue();
                                        if (burst < ProfileItem.list_continue_shot.size()) {
                                            burstNumber = ProfileItem.list_continue_shot.get(burst);
                                        }
                                        Log.e("", "VideoActivity modeType8:" + modeType);
                                        if (mode == 0) {
                                            if (burst < 1) {
                                                modeType = 3;
                                            } else {
                                                modeType = 6;
                                            }
                                            LogManager.e(TAG, "当检查设置状态的模式时：" + modeType);
                                            String time = LanguageStringUtil.getRString(mContext, burstNumber);
                                            if (time.equals("")) {
                                                delay_text.setText(burstNumber);
                                            } else {
                                                delay_text.setText(time);
                                            }
                                        }
                                    }
                                });
                            }


                            if (key.equals("2005")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The camera's EV value is used directly as the seek bar
                                        // position.
                                        seekBar_MovieEV.setProgress(Integer.valueOf(val).intValue());
                                    }
                                });
                            }

                            if (key.equals("1002") && mode == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogManager.e("", "aaa val = " + val);
                                        // In photo mode the value indexes the capture size list
                                        // directly, unlike video sizes, which are matched by index
                                        // string.
                                        resTextView.setText(ProfileItem.list_capturesize.get(Integer.valueOf(val).intValue()));
                                    }
                                });

                            }
                        }

                        /** max_rec_time **/
                        ParseResult maxRecTimeResult = SendCmdParseEntity.qryResultValue(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2009", 2009));
                        // A null result throws here and skips the photo count and UI update that
                        // follow.
                        max_rec_time = maxRecTimeResult.getValue();

                        /** free_capture_num **/
                        ParseResult freeCaptureNumResult = SendCmdParseEntity.qryResultValue(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=1003", 1003));
                        free_capture_num = freeCaptureNumResult.getValue();

                        LogManager.e("", "max_rec_time = " + max_rec_time + ",free_capture_num = " + free_capture_num);

                        // Uses the values gathered above to set the record button, the counter and
                        // the mode label. In mode 0 it also decides between burst type 6 and
                        // single-shot type 3.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                /** mode **/
                                if (!isRecording) {
                                    record_time.setVisibility(View.INVISIBLE);
                                    button_record.setImageResource(R.drawable.iv_video_start);
                                } else {
                                    record_time.setVisibility(View.VISIBLE);
                                    record_time.setText("00:00:00");
                                    button_record.setImageResource(R.drawable.iv_video_stop);
                                    recordTimeTextView.setText(Util.getString(mContext, R.string.Recording));
                                }

                                if (mode == 0) {
                                    recordTimeTextView.setText(free_capture_num);

                                    // Burst counts as on when the burst list has entries and
                                    // burstNumber is anything but "OFF" or "off", which includes
                                    // the initial empty string.
                                    if (ProfileItem.list_continue_shot.size() > 0 && !burstNumber.equals("OFF") && !burstNumber.equals("off")) {
                                        delay_status.setVisibility(View.VISIBLE);

                                        String time = LanguageStringUtil.getRString(mContext, burstNumber);
                                        if (time.equals("")) {
                                            delay_text.setText(burstNumber);
                                        } else {
                                            delay_text.setText(time);
                                        }
                                        modeType = 6;
                                        // modeArr is indexed by mode code minus one: type 6 uses
                                        // index 5, type 3 index 2, and loop type 2 uses index 9,
                                        // which matches selection code 10 in onActivityResult.
                                        current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[5]));
                                    } else {
                                        modeType = 3;
                                        delay_status.setVisibility(View.GONE);
                                        current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[2]));
                                    }
                                } else if (mode == 1) {
                                    Log.e("", "VideoActivity modeType1:" + modeType);
                                    // The edit types 7 and 8 hide the loop indicator and return
                                    // before the loop check, so a loop setting reported by the
                                    // camera cannot switch them to type 2 here.
                                    if ((modeType == 7) || (modeType == 8)) {
                                        delay_status.setVisibility(View.GONE);
                                        current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[modeType - 1]));
                                        int sec = Integer.valueOf(max_rec_time);
                                        recordTimeTextView.setText(String.format("%02d", sec / 3600)
                                                + ":" + String.format("%02d", (sec / 60) % 60)
                                                + ":" + String.format("%02d", sec % 60));

                                        return;
                                    }

                                    // An active loop setting forces type 2 and shows its duration.
                                    // Without it, types other than 7 and 8 fall back to plain
                                    // recording, type 1.
                                    if (!loopDuration.equals("OFF") && !loopDuration.equals("off")) {
                                        delay_status.setVisibility(View.VISIBLE);

                                        String time = LanguageStringUtil.getRString(mContext, loopDuration);
                                        if (time.equals("")) {
                                            delay_text.setText(loopDuration);
                                        } else {
                                            delay_text.setText(time);
                                        }

                                        modeType = 2;
                                        current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[9]));
                                    } else {
                                        Log.e("", "VideoActivity modeType2:" + modeType);
                                        if ((modeType != 7) && (modeType != 8)) {
                                            modeType = 1;
                                        }
                                        delay_status.setVisibility(View.GONE);
                                        current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[0]));
                                    }

                                    // The remaining time is shown as hh:mm:ss; for example "3725"
                                    // becomes "01:02:05".
                                    int sec = Integer.valueOf(max_rec_time);
                                    recordTimeTextView.setText(String.format("%02d", sec / 3600)
                                            + ":" + String.format("%02d", (sec / 60) % 60)
                                            + ":" + String.format("%02d", sec % 60));
                                }
                                Log.e("", "VideoActivity modeType3:" + modeType);
                                LogManager.e(TAG, "检查设置状态后的模式时：" + modeType);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Looks up every view and hides the EV panel at first, matching hideEV. The mode label starts
     * at modeArr[0] until a status refresh changes it.
     */
    private void initUI() {
        title_back = (ImageView) findViewById(R.id.title_back);
        wifi_level = (ImageView) findViewById(R.id.wifi_level);
        button_changeMode = (ImageView) findViewById(R.id.button_mode_switch);
        ev_ll = (LinearLayout) findViewById(R.id.ev_ll);
        seekBar_MovieEV = (SeekBar) findViewById(R.id.seekBar_MovieEV);
        ev_ll.setVisibility(View.INVISIBLE);
        button_menu = (ImageView) findViewById(R.id.button_menu);
        video_resolution_btn = (ImageView) findViewById(R.id.video_resolution_btn);
        resTextView = (TextView) findViewById(R.id.textView_top_resolution);
        recordTimeTextView = (TextView) findViewById(R.id.textView_top_max_record_time);
        imageView_battery = (ImageView) findViewById(R.id.imageView_battery);
        button_record = (ImageView) findViewById(R.id.button_record);
        button_album = (ImageView) findViewById(R.id.button_album);
        record_time = (TextView) findViewById(R.id.record_time);
        delay_status = (RelativeLayout) findViewById(R.id.delay_status);
        delay_btn = (ImageView) findViewById(R.id.delay_btn);
        delay_text = (TextView) findViewById(R.id.delay_text);
        current_modle = (TextView) findViewById(R.id.current_modle);
        current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[0]));
    }

    /**
     * Both receivers registered here are unregistered in onDestroy. Because CONNECTIVITY_ACTION is
     * a sticky broadcast, NetState's onReceive also runs once right after registration.
     */
    private void initSetup() {
        //注册监听网络状态的广播
        receiver = new NetState();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);

        //注册监听WIFI信号强度状况的广播
        IntentFilter wifiSSFilter = new IntentFilter(
                WifiManager.RSSI_CHANGED_ACTION);
        wifiSSReceiver = new WifiSSReceiver();
        registerReceiver(wifiSSReceiver, wifiSSFilter);
    }

    /**
     * The field is set at once so later reads see the new mode, while the runnables use the
     * parameter, which hides the field. Live view is stopped before command 3001 and restarted
     * only when the camera answers.
     */
    private void changeMode(final int mode) {
        this.mode = mode;
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                String ack = null;
                // The player is stopped from the worker thread before the mode command, so the
                // stream does not run while the camera changes mode.
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                }
                sleep(300);

                String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3001&par=" + mode, 3001);
                if (SendCmdParseEntity.qryResult(json) != null) {
                    ack = SendCmdParseEntity.qryResult(json).getStatus();
                }
                if (ack == null) {
                    LogManager.e(TAG, "mode_change fail");
                }

                final String finalAck = ack;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The layout and URL rules are the same as in onResumeTask: 16:9 with the
                        // movie link for mode 1, and 4:3 with the photo link otherwise.
                        if (finalAck != null) {
                            sleep(500);
                            try {
                                if (mode == 1) {
                                    setLayout(16, 9);
                                    if (!mMediaPlayer.isPlaying()) {
                                        startPlay(Util.movie_url);
                                    }
                                } else {
                                    setLayout(4, 3);
                                    if (mMediaPlayer != null) {
                                        startPlay(Util.photo_url);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastManager.showText(VideoActivity.this, Util.getString(mContext, R.string.changeMode_fail));
                        }
                    }
                });
                // The status refresh and clearing of the loading overlay happen whether or not the
                // mode command got an answer.
                checkDeviceStatus();
                setLoading(false);
            }

        });
    }

    /**
     * Updates the record controls on the UI thread. When recording has just stopped in edit type 7
     * or 8, it also switches the camera to playback, finds the newest video and asks whether to
     * edit it.
     */
    private void setRecordUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isRecording) {
                    record_time.setVisibility(View.INVISIBLE);
                    button_record.setImageResource(R.drawable.iv_video_start);

                    if ((modeType == 7) || (modeType == 8)) {
                        setLoading(true);
                        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Mode 2 is recorded first, so that when the user comes back from
                                // the editor, onResume sees mode 2 and resends the video or photo
                                // mode.
                                mode = 2;
                                String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3001&par=2", 3001);
                                SendCmdParseEntity.qryResult(json);
                                // Command 3015 returns the camera's file list; the result of the
                                // playback switch just before it is parsed but not checked.
                                json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3015", 3015);
                                ParseResult result = SendCmdParseEntity.qryFileListResult(json);
                                recordedClip = new FileEntity();
                                if (result != null && result.getFileItemList() != null) {
                                    ArrayList<FileItem> videoList = new ArrayList<FileItem>();
                                    ArrayList<FileItem> fileItemList = result.getFileItemList();
                                    for (FileItem item : fileItemList) {
                                        // Only .MP4 and .MOV entries count. The last one in the
                                        // camera's list is taken as the clip just recorded, so the
                                        // list is expected to end with the newest file. Without a
                                        // video, recordedClip keeps no name.
                                        if (item.NAME.endsWith("MP4") || item.NAME.endsWith("MOV")) {
                                            videoList.add(item);
                                        }
                                    }
                                    FileItem fileItem = videoList.isEmpty() ? null : videoList.get(videoList.size() - 1);

                                    if (fileItem != null && (fileItem.NAME.endsWith("MP4") || fileItem.NAME.endsWith("MOV"))) {
                                        if (Util.isContainExactWord(fileItem.NAME, "MP4") || Util.isContainExactWord(fileItem.NAME, "MOV")) {
                                            String url = fileItem.FPATH;
                                            String url2 = url.replace("A:", "http://" + Util.getDeciceIP()).replace("\\", "/");
                                            recordedClip.setUrl(url2);
                                            recordedClip.setName(fileItem.NAME);
                                            recordedClip.setPath(fileItem.FPATH);
                                            recordedClip.setTime(fileItem.TIME);
                                        }
                                    }

                                    LogManager.e("", "ImageDownloaderTask recordedClip = " + recordedClip);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLoading(false);
                                        LogManager.e("", "downFile recordedClip = " + recordedClip);

                                        // With a clip found, the edit prompt is shown. Without
                                        // one, a toast appears and the camera goes back to video
                                        // mode through onResumeTask.
                                        if (recordedClip.getName() != null) {
                                            if (recordedClip.getName().contains("MP4") || recordedClip.getName().contains("mp4") || recordedClip.getName().contains("MOV")) {
                                                showConfirmDialog(recordedClip);
                                            } else {
                                                ToastManager.showText(mContext, "get file fail !");
                                            }
                                        } else {
                                            ToastManager.showText(mContext, "编辑失败");
                                            mode = 1;
                                            try {
                                                onResumeTask();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                } else {
                    // During recording, the counter starts at 00:00:00 and the top line shows the
                    // recording text in place of the remaining time.
                    record_time.setVisibility(View.VISIBLE);
                    record_time.setText("00:00:00");
                    button_record.setImageResource(R.drawable.iv_video_stop);
                    recordTimeTextView.setText(Util.getString(mContext, R.string.Recording));
                }
            }
        });
    }

    /**
     * Can be called from any thread because the change is posted through runOnUiThread. Calls from
     * one thread are applied in the order they were made.
     */
    private void setLoading(final boolean is) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (is) {
                    findViewById(R.id.video_loading).setVisibility(View.VISIBLE);
                    setClickable(false);
                } else {
                    findViewById(R.id.video_loading).setVisibility(View.INVISIBLE);
                    setClickable(true);
                }
            }
        });
    }

    /**
     * Only these five controls are switched. The back button, the delay button and the resolution
     * button stay clickable while loading.
     */
    private void setClickable(boolean is) {
        button_record.setClickable(is);
        button_album.setClickable(is);
        button_changeMode.setClickable(is);
        seekBar_MovieEV.setClickable(is);
        button_menu.setClickable(is);
    }

    /**
     * Posted to the UI thread. A show request while the dialog is already up does nothing, because
     * isProcessing is checked first.
     */
    private void setProcessing(final boolean is) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (is) {
                    if (!isProcessing) {
                        isProcessing = true;
                        psDialog.setMessage("Connection Fail!!!");
                        psDialog.setCancelable(false);
                        psDialog.show();
                    }
                } else {
                    isProcessing = false;
                    psDialog.dismiss();
                }
            }
        });
    }

    /**
     * VLC
     **/

    private void setupView() {
        // Finds the video container and surface, then creates the player, which must exist before
        // onResume calls vlcSetSurface.
        video_root = (RelativeLayout) findViewById(R.id.video_root);
        mSurfaceView = (SurfaceView) findViewById(R.id.main_surface);
        createPlayer();

        // Each finger-up toggles the EV panel when not recording. The listener returns true for
        // every event, so the surface consumes all touches.
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    case (MotionEvent.ACTION_UP):
                        if (!isRecording) {
                            if (hideEV) {
                                hideEV = false;
                                ev_ll.setVisibility(View.VISIBLE);
                            } else {
                                hideEV = true;
                                ev_ll.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            ToastManager.showText(VideoActivity.this, Util.getString(mContext, R.string.recording_msg));
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Releases any earlier instance first. The options turn audio off, keep late frames, stop
     * frames from being skipped and turn on verbose logging. If creation fails, only a toast is
     * shown.
     */
    private void createPlayer() {
        releasePlayer();
        try {
            // Create a new media player
            ArrayList<String> options = new ArrayList<String>();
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


    /**
     * Detaching before setting the view lets this run on every onResume without attaching the
     * surface twice.
     */
    public void vlcSetSurface(SurfaceView mSurfaceView) {
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.detachViews();
        vout.setVideoView(mSurfaceView);
        vout.addCallback(this);
        vout.attachViews();

    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {
    }

    @Override
    public void onNewLayout(IVLCVout vout, int width, int height,
                            int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
    }

    /**
     * Does nothing until libvlc exists. It stops playback and detaches the views before releasing
     * libvlc, so no output is still tied to the surface when it is released.
     */
    private void releasePlayer() {
        if (libvlc == null)
            return;
        stopPlay();
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        libvlc.release();
        libvlc = null;
    }

    @Override
    public void onHardwareAccelerationError(IVLCVout vlcVout) {

    }

    /**
     * Listen to vlc player events
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);

    /**
     * False when no player has been created.
     */
    protected boolean isPlaying() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    protected void stopPlay() {
        Log.e("", "vlc stopPlay");
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
    }

    /**
     * Stops any current stream before loading the new one. The movie live-view link gets 800 for
     * both file and network caching, and any other URL, such as the photo link, gets 300. Hardware
     * decoding is turned off for every stream.
     */
    protected void startPlay(String uri) {
        Log.e("", "vlc startPlay uri:" + uri);
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }

        Uri mUri = Uri.parse(uri);
        Media m = new Media(libvlc, mUri);
        int networkcaching = 300;
        if (uri.equals(Util.movie_url)) {
            networkcaching = 800;
        }

        m.addOption(":file-caching=" + networkcaching);
        m.addOption(":network-caching=" + networkcaching);
        m.setHWDecoderEnabled(false, false);

        mMediaPlayer.setMedia(m);
        mMediaPlayer.play();

    }

    /**
     * Same caching rule as the String overload, matched against the URI's string form, but this
     * overload does not stop a current stream first.
     */
    protected void startPlay(Uri uri) {
        Log.e("", "vlc startPlay Uri:" + uri.toString());
        Media m = new Media(libvlc, uri);

        int networkcaching = 300;
        if (uri.toString().equals(Util.movie_url)) {
            networkcaching = 800;
        }
        m.setHWDecoderEnabled(false, false);
        m.addOption(":file-caching=" + networkcaching);
        m.addOption(":network-caching=" + networkcaching);

        mMediaPlayer.setMedia(m);
        mMediaPlayer.play();
    }

    /**
     * Holds the activity only through a WeakReference, so the player's listener does not keep the
     * activity alive. Events are only logged by type.
     */
    private static class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<VideoActivity> mOwner;

        public MyPlayerListener(VideoActivity owner) {
            mOwner = new WeakReference<VideoActivity>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            VideoActivity player = mOwner.get();
            Log.e("", "vlc onEvent type:" + event.type);
            switch (event.type) {
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the two registerReceiver calls from initSetup, then releases the player and
        // libvlc.
        unregisterReceiver(receiver);
        unregisterReceiver(wifiSSReceiver);
        releasePlayer();
    }

    /**
     * Handles every button. Network actions run on the thread pool, and dialogs return through
     * onActivityResult.
     */
    @Override
    public void onClick(View v) {
        Intent it = new Intent();
        switch (v.getId()) {
            // Leaving is refused while recording. Otherwise it opens the upload screen and closes
            // this one.
            case R.id.title_back:
                if (isRecording) {
                    ToastManager.showText(mContext, MyResources.getString(mContext, R.string.recording));
                } else {
                    it.setClass(mContext, UploadActivity.class);
                    startActivity(it);
                    finish();
                }
                break;
            // Offers photo sizes in mode 0 and the labels built by checkDeviceStatus otherwise,
            // with the current label as the preselected entry. The result is handled under setType
            // 1.
            case R.id.video_resolution_btn:
                if (!isClick) {//视频分辨率
                    if (!isRecording) {
                        isClick = true;
                        setType = 1;
                        Intent intent = new Intent(mContext, DialogActivity.class);
                        if (mode == 0) {
                            intent.putExtra(AppConstant.OPTION_NAME_KEY, MyResources.getString(mContext, R.string.photo_size));
                            intent.putExtra(AppConstant.OPTION_CURRENT_KEY, resTextView.getText().toString());
                            intent.putExtra(AppConstant.SET_OPTION_KEY, ProfileItem.list_capturesize);
                        } else {
                            intent.putExtra(AppConstant.OPTION_NAME_KEY, MyResources.getString(mContext, R.string.video_resolution));
                            intent.putExtra(AppConstant.OPTION_CURRENT_KEY, resTextView.getText().toString());
                            intent.putExtra(AppConstant.SET_OPTION_KEY, movie_res_infoList);
                        }
                        startActivityForResult(intent, 1);
                    } else {
                        ToastManager.showText(VideoActivity.this, Util.getString(mContext, R.string.recording_msg));
                    }
                }
                break;
            // Offers loop durations for type 2 and burst counts for type 6. For other types the
            // dialog gets no option list. This button does not check isRecording.
            case R.id.delay_btn:
                if (!isClick) {//循环录影 / 连拍
                    isClick = true;
                    setType = 2;
                    Intent intent = new Intent(mContext, DialogActivity.class);
                    if (modeType == 2) {
                        intent.putExtra(AppConstant.OPTION_NAME_KEY, MyResources.getString(mContext, R.string.setting_video_loop));
                        intent.putExtra(AppConstant.OPTION_CURRENT_KEY, loopDuration);
                        intent.putExtra(AppConstant.SET_OPTION_KEY, ProfileItem.list_cyclic_rec);
                    } else if (modeType == 6) {
                        intent.putExtra(AppConstant.OPTION_NAME_KEY, MyResources.getString(mContext, R.string.mode_photo_burst));
                        intent.putExtra(AppConstant.OPTION_CURRENT_KEY, burstNumber);
                        intent.putExtra(AppConstant.SET_OPTION_KEY, ProfileItem.list_continue_shot);
                    }
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.button_menu:
                if (!isRecording) {//菜单
                    Intent intent = new Intent();
                    intent.setClass(this, MenuActivity.class);
                    int networkcaching = 300;
                    intent.putExtra("networkCaching", networkcaching);
                    startActivity(intent);
                } else {
                    ToastManager.showText(VideoActivity.this, Util.getString(mContext, R.string.recording_msg2));
                }
                break;
            // The current modeType is passed as "mode", so the file list knows which kind of
            // capture is active.
            case R.id.button_album:
                if (!isRecording) {//文件相册
                    LogManager.e(TAG, "进入清单界面之前的类型是：" + modeType);
                    Intent intent = new Intent(this, FileListActivity.class);
                    intent.putExtra("mode", modeType);//使用intent传参
                    startActivity(intent);
                } else {
                    ToastManager.showText(VideoActivity.this, Util.getString(mContext, R.string.recording_msg3));
                }
                break;
            // Runs on the thread pool. In video mode 1 it starts or stops recording after checking
            // the remaining time. In any other mode it takes a photo after checking the free
            // count.
            case R.id.button_record:
                ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The remaining time is queried again only before starting; when stopping,
                        // the value last stored is reused for the "0" check.
                        if (mode == 1) {
                            if (!isRecording) {
                                String maxRecTimeJson = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2009", 2009);
                                ParseResult maxRecTimeResult = SendCmdParseEntity.qryResultValue(maxRecTimeJson);
                                max_rec_time = maxRecTimeResult.getValue();
                            }

                            // A remaining time of "0" is reported as no card and nothing is sent
                            // to the camera.
                            if (max_rec_time.equals("0")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.no_sdcard));
                                    }
                                });
                            } else {
                                setLoading(true);
                                collectOprationCollect();
                                startRecording();
                            }

                        } else {
                            /** free_capture_num **/
                            String freeCaptureNumJson = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=1003", 1003);
                            ParseResult freeCaptureNumResult = SendCmdParseEntity.qryResultValue(freeCaptureNumJson);
                            free_capture_num = freeCaptureNumResult.getValue();

                            // A free count of "0" is reported as no card. Otherwise command 1001
                            // takes the photo and its reply carries the new count.
                            if (free_capture_num.equals("0")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.no_sdcard));
                                    }
                                });
                            } else {
                                setLoading(true);
                                collectOprationCollect();
                                String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=1001", 1001);
                                final PhotoResultEntuty ent = SendCmdParseEntity.qryTakePhotoResult(json);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A refused photo (no file in the reply) leaves the count as it was.
                                        if (ent != null) {
                                            free_capture_num = ent.getFreepicnum();
                                            recordTimeTextView.setText(free_capture_num);
                                        }
                                    }
                                });
                                // Posted after the count runnable, so the overlay clears after the
                                // new count is shown.
                                setLoading(false);
                            }

                        }
                    }
                });
                break;
            // Refused while recording. The selector gets the current type and returns through
            // onActivityResult with SELECT_MODE_CODE.
            case R.id.button_mode_switch:
                if (isRecording) {
                    ToastManager.showText(mContext, MyResources.getString(mContext, R.string.recording));
                } else {
                    Intent intent = new Intent(this, SelectModeActivity.class);
                    intent.putExtra("selectmode", modeType);
                    startActivityForResult(intent, AppConstant.SELECT_MODE_CODE);
                }
                break;
        }

    }

    /**
     * Runs on the worker thread from the record button and acts as a toggle. Starting stops live
     * view, sends 2001 par=1 and starts the seconds loop. Stopping sends 2001 par=0 and refreshes
     * the status. Edit type 7 cannot be stopped by hand, and type 8 cannot be stopped before 30
     * seconds. Both toggle paths restart live view at the end, while the refused stops return
     * before that step.
     */
    private void startRecording() {

        if (!isRecording) {
            // Live view is stopped before the camera starts recording and is restarted at the end
            // of this method.
            mMediaPlayer.stop();
            isRecording = true;
            recordingTime = 0;
            String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2001&par=1", 2001);
            ParseResult p = SendCmdParseEntity.qryResult(json);
            p.getStatus();
            setLoading(false);

            sleep(100);

            setRecordUI();
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                @Override
                public void run() {
                    // Each pass posts a tick, sleeps and then increments the counter, so the
                    // handler sees 0, 1, 2 and so on. The loop ends once isRecording is cleared by
                    // a manual stop or by the time limit in the handler.
                    while (isRecording) {
                        Message sendMsg = eventHandler.obtainMessage();
                        sendMsg.what = SHOW_RECORD_TIME;
                        eventHandler.sendMessage(sendMsg);
                        sleep(1000);
                        recordingTime++;
                    }
                }

            });

        } else {

            // Type 7 ends only through the 10-second limit in the SHOW_RECORD_TIME handler, so a
            // manual stop only shows a toast.
            if (modeType == 7) {
                setLoading(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.video_short_recording));
                    }
                });
                return;
            }

            // Type 8 needs at least 30 counted seconds; for example, a stop at second 20 is
            // refused with a toast.
            if (modeType == 8) {
                if (recordingTime < 30) {
                    setLoading(false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastManager.showText(mContext, MyResources.getString(mContext, R.string.video_free_recording));
                        }
                    });
                    return;
                }
            }

            mMediaPlayer.stop();
            SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2001&par=0", 2001);
            setLoading(false);

            // Cleared after the stop command, and this also ends the timer loop. The following
            // refresh then shows the new remaining time.
            isRecording = false;
            checkDeviceStatus();

            setRecordUI();
        }

        // Both toggle paths reach this restart of live view; the two refused-stop cases returned
        // before it.
        sleep(100);
        try {
            LogManager.e("", "===videoPlayForLiveView 0===");
            if (!mMediaPlayer.isPlaying()) {
                startPlay(Util.movie_url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.e("", "===exception0===" + e.getMessage());
        }
    }

    private String getCurrentTime() {
        return sDateFormat.format(new Date());
    }

    /**
     * 收集操作信息并加入上传数据，仅在开启信息上传时记录
     */
    private void collectOprationCollect() {
        // Records the operation only when message upload is turned on. The type code is 101 for
        // type 1, 203 for type 2, 204 for the edit types 7 and 8, and 0 otherwise. The record is
        // appended to the list held by ConnectActivity's upload object.
        if (CameraApplication.isOpenMsgUpload) {
            int operType = 0;
            int modeType = this.modeType;
            UploadOperationCollect uoc = null;

            try {
                switch (modeType) {
                    case 1://录制视频
                        operType = 101;
                        break;
                    case 2:
                        operType = 203;
                        break;
                    case 7:
                    case 8:
                        operType = 204;
                        break;
                    default:
                        break;
                }
                uoc = new UploadOperationCollect();
                uoc.setCreateTime(getCurrentTime());
                uoc.setOperType(operType);
                uoc.setPicSize(resTextView.getText().toString());
                uoc.setPositionGPS(CameraApplication.BaiDuLocation);
                uoc.setCameraMAC(ConnectActivity.curBSSID);
                List<UploadOperationCollect> operatList = ConnectActivity.upMsgC.getUpOperationC();
                // 如果记录列表为空，重新初始化
                if (operatList == null) {
                    operatList = new ArrayList<UploadOperationCollect>();
                }
                operatList.add(uoc);

                ConnectActivity.upMsgC.setUpOperationC(operatList);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes, not request codes, tell the two dialogs apart here, and both branches read
        // data without a null check.
        isClick = false;
        if (resultCode == AppConstant.SELECT_OPTION_CODE) {
            String option = data.getStringExtra(AppConstant.OPTION_KEY);
            // The chosen position defaults to 0 when the dialog sends none.
            final int pos = data.getIntExtra(AppConstant.OPTION_INDEX, 0);
            final String delayText = option;
            setLoading(true);
            if (setType == 1) {
                if (mode == 0) {
                    ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                        @Override
                        public void run() {
                            // In photo mode the list position is sent as the size index directly.
                            // The label is set from the chosen text only after onResumeTask has
                            // been started.
                            String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=1002&par=" + pos, 1002);
                            ParseResult p = SendCmdParseEntity.qryResult(json);
                            String result = p == null ? null : p.getStatus();
                            if (result == null) {
                                LogManager.e(TAG, "capturesize fail");
                            }
                            try {
                                onResumeTask();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            setLoading(false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resTextView.setText(option);
                                }
                            });
                        }
                    });
                } else {
                    ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                        @Override
                        public void run() {
                            String ack = null;
                            SendCmdParseEntity.sendCommand("http://192.168.1.254/test.htm?custom=1&cmd=2015&par=0", 2015);
                            sleep(20);
                            // In video mode the position is mapped through the index list: with
                            // indices ["0", "3"], position 1 sends par=3. The change is wrapped in
                            // 2015 par=0 and par=1 like the forced change in checkDeviceStatus.
                            SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2002&par=" + movie_res_indexList.get(pos), 2002);
                            sleep(20);
                            SendCmdParseEntity.sendCommand("http://192.168.1.254/test.htm?custom=1&cmd=2015&par=1", 2015);
                            if (ack == null) {
                                Log.e(TAG, "MovieRecordSize fail");
                            }
                            if (ack == null) {
                                LogManager.e(TAG, "MovieRecordSize fail");
                            }
                            try {
                                onResumeTask();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            setLoading(false);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resTextView.setText(option);
                                }
                            });
                        }
                    });
                }

            } else if (setType == 2) {
                // The local text is updated before the camera answers. Type 2 sends the loop
                // position as it is, while type 6 maps the position through the burst index list
                // first.
                if (modeType == 2) {
                    loopDuration = delayText;
                } else if (modeType == 6) {
                    burstNumber = delayText;
                }
                ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                    @Override
                    public void run() {
                        String json = "";
                        if (modeType == 2) {
                            json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2003&par=" + pos, 2003);
                        } else if (modeType == 6) {
                            json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=9988&par=" + Integer.valueOf(ProfileItem.list_continue_shot_index.get(pos)), 9988);
                        }
                        ParseResult p = SendCmdParseEntity.qryResult(json);
                        String result = p == null ? null : p.getStatus();
                        if (result == null) {
                            LogManager.e(TAG, "setting fail");
                        }
                        try {
                            onResumeTask();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setLoading(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String time = LanguageStringUtil.getRString(mContext, delayText);
                                if (time.equals("")) {
                                    delay_text.setText(delayText);
                                } else {
                                    delay_text.setText(time);
                                }
                            }
                        });
                    }
                });
            }
        }

        // Selection codes 1, 7 and 8 turn looping off, 10 turns it on as type 2, 3 turns burst
        // off, and 6 turns burst on. Each change is sent only when the current setting differs.
        // Afterwards the camera mode is switched when the type needs the other one.
        if (resultCode == AppConstant.SELECT_MODE_CODE) {
            int selectType = data.getIntExtra(AppConstant.MODE_KEY, 0);
            Log.e("", "VideoActivity selectType:" + selectType);
            switch (selectType) {
                case 1:
                case 7:
                case 8:
                    modeType = selectType;
                    current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[modeType - 1]));
                    delay_status.setVisibility(View.GONE);

                    if (loopDuration.equals("OFF") || loopDuration.equals("off")) {
                        break;
                    }
                    setLoading(true);
                    // Entry 0 of the loop list is taken as the off setting and entry 1 as the
                    // first on setting (case 10). Burst uses entries 0 and 1 of its list in the
                    // same way.
                    loopDuration = ProfileItem.list_cyclic_rec.get(0);

                    ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                        @Override
                        public void run() {
                            String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2003&par=" + ProfileItem.list_cyclic_rec_index.get(0), 2003);
                            ParseResult p = SendCmdParseEntity.qryResult(json);
                            String result = p == null ? null : p.getStatus();
                            if (result == null) {
                                LogManager.e(TAG, "cyclic_rec fail");
                            }
                            Log.e("", "VideoActivity modeType0:" + modeType);
                            try {
                                onResumeTask();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            setLoading(false);
                        }
                    });

                    break;
                case 10:
                    modeType = 2;
                    current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[9]));
                    delay_status.setVisibility(View.VISIBLE);

                    if (loopDuration.equals("OFF") || loopDuration.equals("off")) {
                        setLoading(true);
                        loopDuration = ProfileItem.list_cyclic_rec.get(1);

                        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                            @Override
                            public void run() {
                                String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2003&par=" + ProfileItem.list_cyclic_rec_index.get(1), 2003);
                                ParseResult p = SendCmdParseEntity.qryResult(json);
                                String result = p == null ? null : p.getStatus();
                                if (result == null) {
                                    LogManager.e(TAG, "cyclic_rec fail");
                                }
                                try {
                                    onResumeTask();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                setLoading(false);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String time = LanguageStringUtil.getRString(mContext, loopDuration);
                                        if (time.equals("")) {
                                            delay_text.setText(loopDuration);
                                        } else {
                                            delay_text.setText(time);
                                        }
                                    }
                                });
                            }
                        });
                    }
                    break;
                case 3:
                    modeType = 3;
                    current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[2]));
                    delay_status.setVisibility(View.GONE);

                    if (ProfileItem.list_continue_shot.size() > 0 && !burstNumber.equals("OFF") && !burstNumber.equals("off")) {
                        setLoading(true);
                        burstNumber = ProfileItem.list_continue_shot.get(0);

                        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                            @Override
                            public void run() {
                                String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=9988&par=" + ProfileItem.list_continue_shot_index.get(0), 9988);
                                ParseResult p = SendCmdParseEntity.qryResult(json);
                                String result = p == null ? null : p.getStatus();
                                if (result == null) {
                                    LogManager.e(TAG, "photo burst fail");
                                }
                                try {
                                    onResumeTask();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                setLoading(false);
                            }
                        });
                    }
                    break;
                case 6:
                    modeType = 6;
                    current_modle.setText(LanguageStringUtil.getRString(mContext, LanguageStringUtil.modeArr[5]));
                    delay_status.setVisibility(View.VISIBLE);

                    if (burstNumber.equals("OFF") || burstNumber.equals("off")) {
                        setLoading(true);
                        burstNumber = ProfileItem.list_continue_shot.get(1);

                        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                            @Override
                            public void run() {
                                String json = SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=9988&par=" + ProfileItem.list_continue_shot_index.get(1), 9988);
                                ParseResult p = SendCmdParseEntity.qryResult(json);
                                String result = p == null ? null : p.getStatus();
                                if (result == null) {
                                    LogManager.e(TAG, "photo burst fail");
                                }
                                try {
                                    onResumeTask();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                setLoading(false);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String time = LanguageStringUtil.getRString(mContext, burstNumber);
                                        if (time.equals("")) {
                                            delay_text.setText(burstNumber);
                                        } else {
                                            delay_text.setText(time);
                                        }
                                    }
                                });
                            }
                        });
                    }
                    break;
                default:
                    break;
            }

            LogManager.e("", "changeMode modeType = " + modeType);
            // Photo types 3 and 6 need camera mode 0, and the video types need mode 1. When the
            // camera is already in the needed mode, only the movie stream is restarted if nothing
            // is playing.
            if (((modeType == 3) || (modeType == 6)) && (mode == 1)) {
                setLoading(true);
                changeMode(0);
            } else if (((modeType == 1) || (modeType == 2) || (modeType == 7) || (modeType == 8)) && (mode == 0)) {
                setLoading(true);
                changeMode(1);
            } else {
                if (!mMediaPlayer.isPlaying()) {
                    startPlay(Util.movie_url);
                }
            }
        }
    }

    // 判断当前录像后是否要做编辑
    private void showConfirmDialog(final FileEntity entity) {
        // Cannot be dismissed without a choice. Yes stops live view, waits 200 ms on the UI thread
        // and starts the download. No returns the camera to video mode through onResumeTask.
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.hint)
                .setMessage(R.string.msg_start_edit)
                .setCancelable(false)
                .setPositiveButton(R.string.setting_yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mMediaPlayer != null) {
                                    mMediaPlayer.stop();
                                }
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                startDownload(entity);
                            }
                        })
                .setNegativeButton(R.string.setting_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mode = 1;
                                try {
                                    onResumeTask();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogManager.e("", "======1" + e.getMessage());
                                }
                            }
                        }).create();

        dialog.show();
    }

    /**
     * Both the path stored here and the path in doInBackground come from localFileName of the same
     * entity name, so videoCompress reads the file the task wrote.
     */
    public void startDownload(FileEntity entity) {
        fileName = entity.getName();

        downloadingFilename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/BPRO5/" + localFileName(fileName);
        LogManager.e("", "startDownload downloadingFilename = " + downloadingFilename + ",fileName = " + fileName);
        new DownloadFileFromURL().execute(entity.getUrl(), entity.getName());
    }

    /**
     * File.getName keeps only the part after the last '/', for example "DIR/CLIP.MP4" gives
     * "CLIP.MP4".
     */
    private static String localFileName(String name) {
        return new File(name).getName();
    }

    /**
     * Replaces progressDialog with a new dialog; onPostExecute dismisses the download dialog before
     * asking for the processing one. Both horizontal styles run from 0 to 100.
     */
    public void showProgressDialog(int resource) {
        // Only the processing dialog gets a cancel button. That button kills FFmpeg job "0", marks
        // the cancel and posts message 88, which returns the camera to video mode.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(resource);

        if (resource == R.string.dialog_deleting) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else if (resource == R.string.downloading) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
        } else if (resource == R.string.video_deal_processing) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.setButton(getResources().getString(R.string.gallery_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    isCancleDeal = true;
                    UtilityAdapter.FFmpegKill("0");
                    eventHandler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS, 0, 0, null).sendToTarget();
                }
            });
        }
        progressDialog.show();

    }

    /**
     * Reads the clip's duration from FFmpeg's info JSON, starts job "0" writing to outPath, then
     * polls progress from the thread pool until the job stops or is cancelled.
     */
    private void videoCompress(String inputFile, String compressType) {
        isDeal = true;
        isCancleDeal = false;

        String videoInfo = UtilityAdapter.FFmpegVideoGetInfo(inputFile);
        try {
            JSONTokener jsonParser = new JSONTokener(videoInfo);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            String time = jsonObject.getString("duration");
            // The duration string is in seconds: "12.5" gives 12500. A JSON error leaves
            // dealLenMax at its previous value.
            dealLenMax = (int) (Float.valueOf(time) * 1000.0);
        } catch (JSONException e) {
        }

        // -y overwrites outPath from any earlier run. The video codec comes from the caller, the
        // audio is re-encoded to AAC at 44.1 kHz in stereo at 96 kbit/s, and the frame is scaled
        // to 640x352 with a 16:9 aspect.
        cmd = "ffmpeg -y -i " + inputFile + " -strict -2 -vcodec " + compressType + " -preset ultrafast -crf 24 -acodec aac -ar 44100 -ac 2 -b:a 96k -s 640x352 -aspect 16:9 " + outPath;
        UtilityAdapter.FFmpegRun("0", cmd);

        //启动子线程接收进度信息
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                while (isDeal && !isCancleDeal) {
                    int transTime = UtilityAdapter.FFmpegVideoGetTransTime(0);
                    // Percentage is the transfer time over dealLenMax, times 100: 6250 over 12500
                    // gives 50.
                    float num = (float) transTime / dealLenMax;
                    int result = (int) (num * 100);
                    eventHandler.obtainMessage(DOWNLOAD_VIDEO_PROGRESS_NOTIFY, result, 0).sendToTarget();
                    sleep(200);
                    isDeal = UtilityAdapter.FFmpegIsRunning("0");
                }

                // A cancelled job sends no completion message; the cancel button has already
                // posted message 88.
                if (!isCancleDeal) {
                    eventHandler.obtainMessage(VIDEO_DEAL_COMPLETED, 0, 0).sendToTarget();
                }
            }
        });

    }

    /**
     * Splits the seconds counter into hours, minutes and seconds and pads values below 10: 3725
     * gives "01:02:05". An hour count of 100 or more prints three digits.
     */
    private void showRecordTime() {
        String strH, strM, strS;

        int hour = (int) (recordingTime / 3600);
        int minute = (int) ((recordingTime % 3600) / 60);
        int second = (int) (recordingTime % 3600 % 60);

        strH = hour + "";
        strM = minute + "";
        strS = second + "";

        if (hour < 10)
            strH = "0" + hour;
        if (minute < 10)
            strM = "0" + minute;
        if (second < 10)
            strS = "0" + second;

        record_time.setText(strH + ":" + strM + ":" + strS);
    }

    //后退键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only shows the exit dialog. super.onKeyDown is not called, and false is returned
        // for every key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showExitConfirmDialog();
        }
        return false;
    }

    /**
     * OK opens the upload screen and closes this one. Cancel only closes the dialog.
     */
    private void showExitConfirmDialog() {

        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(mContext)
                .setMessage(MyResources.getString(mContext, R.string.stop_camera_connect))
                .setPositiveButton(MyResources.getString(mContext, R.string.ok),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(android.content.DialogInterface dialog, int whichButton) {
                                Intent it = new Intent(mContext, UploadActivity.class);
                                startActivity(it);
                                finish();
                            }
                        })
                .setNegativeButton(MyResources.getString(mContext, R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                    }
                }).create();

        dialog.show();
    }

    /**
     * Downloads the clip chosen for editing into DCIM/BPRO5 under its base name. It then starts
     * the compression that matches modeType: 7 re-encodes with libx264, 8 copies the video stream.
     * A failed download goes back to video mode instead.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Runs on the UI thread before the background work and shows the 0 to 100 download dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(R.string.downloading);

        }

        @Override
        protected String doInBackground(String... params) {
            int count;
            try {
                // Saved under the base name of params[1] in DCIM/BPRO5. Opening the output throws
                // when that folder does not exist, and the catch then reports failure.
                String file_name = localFileName(params[1]);
                URL url = new URL(params[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream(
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/BPRO5/" + file_name);

                // Copies in 1 KB chunks. The percentage uses the long total, so total * 100 cannot
                // overflow for large files: 512000 of 2048000 bytes gives 25.
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                output.close();
                input.close();
            } catch (Exception e) {
                // Errors are logged, and onPostExecute then returns to video mode without
                // compressing.
                LogManager.e("Error: ", e.getMessage());
                return e.toString();
            }

            // Null means success to onPostExecute, while any exception text means failure.
            return null;
        }

        /**
         * Runs on the UI thread with the percentage string published from doInBackground.
         */
        protected void onProgressUpdate(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String error) {
            // The download dialog is closed first. Failure shows a toast and posts message 88,
            // which returns to video mode; success opens the processing dialog and compresses:
            // type 7 with libx264 and type 8 by copying the video stream.
            progressDialog.dismiss();
            if (error != null) {
                ToastManager.showText(mContext, MyResources.getString(mContext, R.string.dialog_failed));
                eventHandler.obtainMessage(CANCEL_VIDEO_DOWNLOAD_SUCCESS).sendToTarget();
                return;
            }
            showProgressDialog(R.string.video_deal_processing);
            if (modeType == 7) {
                videoCompress(downloadingFilename, "libx264");
            } else if (modeType == 8) {
                videoCompress(downloadingFilename, "copy");
            }

        }

    }

    /**
     * Worked example for a 1080-pixel-wide portrait screen with 16:9: the height is 1080 * 9 / 16
     * = 607, the surface is 1080 * 1.037037 = 1119 wide and 607 * 1.075 = 652 high, and the
     * container is 1119 by 607. In landscape the container takes the screen height and the surface
     * fills it.
     */
    private void setLayout(int width, int height) {
        int displayW = ScreenUtils.getScreenWidth(mContext);
        int displayH = displayW * height / width;

        float w = displayW * scaleX;
        float h = displayH * scaleY;

        int displaySH = ScreenUtils.getScreenHeight(mContext);
        float sh = displaySH * scaleY;

        // In portrait the container keeps the computed height while the surface is taller, so the
        // container bounds the part that shows.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            video_root.setLayoutParams(new LinearLayout.LayoutParams((int) w, displayH));
            mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams((int) w, (int) h));
        } else {
            video_root.setLayoutParams(new LinearLayout.LayoutParams((int) w, displaySH));
            mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 监听wifi信号强度的广播接收器
     */
    private class WifiSSReceiver extends BroadcastReceiver {
        /**
         * Updates the icon as soon as it is constructed in initSetup, so wifi_level must already
         * be found by initUI.
         */
        public WifiSSReceiver() {
            changeWifiStatusIcon();
        }

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            changeWifiStatusIcon();
        }

        /**
         * Gets WifiManager from the application context. With a BSSID present,
         * calculateSignalLevel with 8 levels gives 0 to 7, and each pair of levels maps to one of
         * four signal icons. Without a BSSID the no-Wi-Fi icon is shown.
         */
        private void changeWifiStatusIcon() {
            WifiManager wifi = (WifiManager) CameraApplication.getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info.getBSSID() != null) {
                int ss = WifiManager.calculateSignalLevel(info.getRssi(), 8);
                WriteLogToDevice.writeLog("Main", "SS: " + ss);
                switch (ss) {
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

    /**
     * 广播接收者 获取网络状态
     */
    private class NetState extends BroadcastReceiver {

        /**
         * On a connectivity change, a device with mobile networking alerts only when both mobile
         * and Wi-Fi are down, while a device without it alerts whenever Wi-Fi is down. OK opens
         * the connect screen without closing this one.
         */
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            // 获取代表联网状态的NetWorkInfo对象
            NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (gprs != null) {
                if ((!gprs.isConnected()) && (!wifi.isConnected())) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                    ab.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
                    ab.setPositiveButton(MyResources.getString(mContext, R.string.ok), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(mContext, ConnectActivity.class));
                        }
                    }).show();
                }
            } else {
                if (!wifi.isConnected()) {
                    AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                    ab.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
                    ab.setPositiveButton(MyResources.getString(mContext, R.string.ok), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(mContext, ConnectActivity.class));
                        }
                    }).show();
                }
            }
        }
    }

}
