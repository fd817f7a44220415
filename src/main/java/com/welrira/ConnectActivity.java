/*
 * Runs the camera-connect screen. A tap on the connect button picks a connection path from the
 * camera type saved for the current Wi-Fi BSSID, or derives it from the BSSID, and starts that
 * path with a Timer deadline. Timer threads, pool threads, SDK callbacks and the UNTool listener
 * all post to mHandler, which runs every state change on the UI thread; a failure moves cameraType
 * on to the next path until the retry limit. Every path that succeeds ends in uploadMsgWrite,
 * which records phone and camera details in static fields, saves the type under the BSSID and
 * opens the matching preview screen. The UNTool listener also stores file lists, thumbnails,
 * configuration and capacity in CameraApplication fields for other screens.
 */
package com.welrira;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvelix.a7.PreviewActivity;
import com.ralvelix.lib.lib.AmbaCommandHelper;
import com.ralvelix.lib.lib.CameraMessage;
import com.ralvelix.lib.lib.CameraMessageCallback;
import com.dawnwin.brica.R;
import com.zenvitor.base.BaseActivity;
import com.zenvitor.util.LogManager;
import com.zenvitor.util.MyGetDate;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.MySP;
import com.zenvitor.util.PhoneUtil;
import com.zenvitor.util.ThreadPoolProxyFactory;
import com.zenvitor.util.WifiAdminTool;
import com.zenvitor.util.WriteLogToDevice;
import com.icatch.wificam.customer.ICatchWificamLog;
import com.icatch.wificam.customer.type.ICatchLogLevel;
import com.ly.Activity.Main;
import com.ly.lib.common.ExitApp;
import com.ly.lib.common.SystemCheckTools;
import com.ly.lib.controller.sdkApi.SDKSession;
import com.tortetec.example.LocalFileActivity;
import com.tortetec.example.VideoActivity;
import com.tortetec.util.ParseResult;
import com.welrira.entity.PreviewSetInfo;
import com.welrira.entity.SendCmdParseEntity;
import com.welrira.entity.UploadCameraCollect;
import com.welrira.entity.UploadMsgCollect;
import com.welrira.entity.UploadPhoneCollect;
import com.softwinner.un.tool.domain.IOCtrlMessage;
import com.softwinner.un.tool.domain.IOCtrlReturnMsg;
import com.softwinner.un.tool.domain.UNDevice;
import com.softwinner.un.tool.util.UNIOCtrlDefs;
import com.softwinner.un.tool.util.UNTool;
import com.un.activity.CameraMain;
import com.un.activity.FileEntity;
import com.un.activity.MovieListActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 连接摄像头的界面
 */
public class ConnectActivity extends BaseActivity implements CameraMessageCallback {
    /**
     * Wifi搜索状态返回值
     */
    public static final int SEARCHING_WIFI = 0;
    /**
     * Negative values are failures. APP_OK is posted after the clock sync.
     */
    public static final int SEARCH_FAILED = -1;
    /**
     * These what codes share one switch in mHandler with the 100s and 200s codes below and with
     * IOCtrl types that the UNTool listener forwards unchanged, so a new code must not equal any
     * of them.
     */
    public static final int CONNECTING_CAMERA = 2;
    public static final int CONNECT_SUCCESS = 1;
    public static final int APP_STATUS = 3;
    public static final int APP_OK = 4;
    public static final int APP_ALL_SET = 5;
    public static final int CONNECT_FAILED = -2;

    // 刷新设备
    private static final int OPT_REFRESH_DEVICE = 100;
    // 搜索摄像头指令
    private static final int SEND_SEARCH_DEVICE = 101;
    // 连接摄像头指令
    private static final int SEND_CONNECT_DEVICE = 102;
    // IOCtrl 命令
    private static final int SEND_IOCTRL_MSG = 103;

    // 处理返回的搜索摄像头指令
    private static final int RESP_SEARCH_DEVICE = 201;
    // 处理返回的连接摄像头指令
    private static final int RESP_CONNECT_DEVICE_SUCCESS = 202;
    // 处理返回的连接摄像头指令
    private static final int RESP_CONNECT_DEVICE_FAIL = 203;
    // 摄像头类型
    public static int cameraType;
    // 摄像头
    public static UNDevice unDevice;
    /**
     * 点击开始连接时的wifi
     */
    public static String curBSSID = "";
    /**
     * Static flag set to true when APP_OK runs and when the startConnectCameraNtk path starts;
     * nothing in this class sets it back to false.
     */
    public static boolean isFirst = false;
    /**
     * Rebuilt on every uploadMsgWrite call, with the phone part filled first and the camera part
     * second; it is static, so it outlives this activity instance.
     */
    public static UploadMsgCollect upMsgC;
    /**
     * Replaced by connectionSuccess just before the settings request, then filled key by key in
     * onReceiveMessage, which expects it to be non-null when a command 3 reply arrives.
     */
    public static PreviewSetInfo setInfo;
    private final String TAG = "QuanZhi";
    private TextView version;
    private ImageView btnBack;
    private TextView btnConnect;
    private boolean allowClickButton = true;
    private ProgressBar connectLoading;
    private ProgressDialog progressDialog;
    private TextView tvConnectInfo;
    private TextView tvDownload;
    /**
     * Makes initApp run at most once per visit; onResume sets it back to false.
     */
    boolean isAppInited = false;
    /**
     * Wifi管理
     */
    private WifiAdminTool wifiAdmin;
    /**
     * wifi是否已连接
     */
    private boolean wifiConnected = false;
    /**
     * 相机是否已连接
     */
    private boolean cameraConnected = false;
    /**
     * Holds the most recent SEARCH_FAILED warning dialog.
     */
    private AlertDialog dialog;
    /**
     * Counts fallback attempts after the first one. CONNECT_FAILED stops retrying once it reaches
     * 4. The click handler resets it only when no type is saved for the BSSID.
     */
    private int allTryCnt = 0;
    /**
     * Tick counter shared by every connect timer. Each start method sets it to zero before
     * scheduling, and each path applies its own limit to it.
     */
    private int reconnectTime = 0;
    private int connectTimes = 0;
    /**
     * At most one connect timer runs at a time, because every start method calls stopConnectTimer
     * first. task also gates SEND_SEARCH_DEVICE, since stopConnectTimer sets it to null.
     */
    private Timer connectTimer;
    private TimerTask task;
    private boolean shouldWifiConfig = false;
    /**
     * 摄像头Wifi列表
     */
    private List<ScanResult> cameraWifiList = new ArrayList<ScanResult>();
    /**
     * Raw param text of a settings reply that contained system_mode; uploadMsgWrite passes it as
     * an extra to PreviewActivity.
     */
    private String app_status = "";
    private Context mContext;
    /**
     * Created in initialize with this activity as its callback, so the helper's replies arrive in
     * onReceiveMessage.
     */
    private AmbaCommandHelper mCommandHelper;
    /**
     * Uppercased BSSID read in onResume. The click handler uses it as the key for the saved camera
     * type, in the same form that uploadMsgWrite stores.
     */
    private String wifiBssid;
    private boolean hasSearchedDev = false;
    /**
     * The handler is built in a field initializer, so it binds to the main looper, and every case
     * below runs on the UI thread, including messages posted from timer, pool and SDK threads.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            String cameraClock;
            int mWhat = msg.what;
            switch (mWhat) {


                // Posted after a successful connect reply. refreshDevice turns it into
                // CONNECT_SUCCESS when unDevice is set, or into CONNECT_FAILED when it is null.
                case OPT_REFRESH_DEVICE:
                    refreshDevice();
                    break;
                // 搜索摄像头
                case SEND_SEARCH_DEVICE:
                    // hasSearchedDev becomes true once a reply lists exactly one device, and false
                    // again on an empty reply, a failed connect or a new connect. While it is true,
                    // queued searches are skipped, and so are those left after the Allwinner
                    // attempt timed out or the screen was left (its timer task is gone).
                    if (!hasSearchedDev && cameraType == 1 && task != null) {
                        UNTool.getInstance().sendSearchDevice();
                    }
                    break;
                // msg.obj is the UNDevice that respSearchDevice built from the search reply.
                case SEND_CONNECT_DEVICE:// 连接摄像头
                    UNDevice device = (UNDevice) msg.obj;
                    sendConnectDevice(device);
                    break;
                case SEND_IOCTRL_MSG:// 发送命令
                    IOCtrlMessage ioctlMsg = (IOCtrlMessage) msg.obj;
                    sendIOCtrlMsg(ioctlMsg);
                    break;
                // Both APP_STATUS and APP_ALL_SET sync the camera clock and then post APP_OK,
                // which opens the next screen.
                case APP_STATUS:// 同步相机时间
                    // The clock setting is sent without waiting for its reply, and APP_OK is
                    // queued right after it.
                    cameraClock = MyGetDate.getdate();
                    mCommandHelper.sendSetSetting("camera_clock", cameraClock);
                    mHandler.obtainMessage(APP_OK).sendToTarget();
                    break;
                // 搜索摄像头返回
                case RESP_SEARCH_DEVICE:
                    respSearchDevice((IOCtrlReturnMsg) msg.obj);
                    break;
                // 连接摄像头返回
                case RESP_CONNECT_DEVICE_SUCCESS:
                    respConnectDevSuccess((IOCtrlReturnMsg) msg.obj);
                    break;
                // 连接摄像头返回
                case RESP_CONNECT_DEVICE_FAIL:
                    respConnectDevFail((IOCtrlReturnMsg) msg.obj);
                    break;
                case APP_OK:
                    // The SSID kept as the camera filter has its quote characters stripped, so a
                    // value "\"CAM\"" is stored as CAM.
                    isFirst = true;
                    // 记录当前wifi名称
                    CameraApplication.CAMERA_FILTER = wifiAdmin.getSSID().replace("\"", "");
                    uploadMsgWrite();
                    break;
                case CONNECTING_CAMERA:
                    tvConnectInfo.setText(MyResources.getString(mContext, R.string.connect_camera));
                    break;
                case CONNECT_SUCCESS:
                    // The timer is cancelled, but task stays set, so later SEND_SEARCH_DEVICE
                    // messages still pass the check above. Type 8 never reaches this case, because
                    // its path calls uploadMsgWrite itself.
                    if (connectTimer != null) {
                        connectTimer.cancel();
                    }
                    // Types 30 and 60 go straight to uploadMsgWrite. Types 5, 7 and 10 first
                    // request all settings. Type 1 sends IOCtrl requests, and the connect finishes
                    // when their replies arrive.
                    if (cameraType == 30 || cameraType == 60) {
                        if (!isAppInited) {
                            initApp();
                        }
                        redirectToMain();
                    } else if (cameraType == 5 || cameraType == 7 || cameraType == 10) {
                        connectionSuccess();
                    } else if (cameraType == 1) {
                        connectSuccess();
                    }
                    break;
                case SEARCHING_WIFI:
                    tvConnectInfo.setVisibility(View.VISIBLE);
                    tvConnectInfo.setText(MyResources.getString(mContext, R.string.searching_camera));
                    break;
                // Its value -1 equals the marker that the UNTool listener uses for replies it does
                // not forward, so no forwarded reply ever reaches this case.
                case SEARCH_FAILED:
                    tvConnectInfo.setText(MyResources.getString(mContext, R.string.searching_camera_failed));
                    dialog = new AlertDialog.Builder(ConnectActivity.this).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setTitle(R.string.warning_title).setMessage(R.string.dialog_timeout).create();
                    dialog.show();
                    break;
                case CONNECT_FAILED:
                    // Trace from a fresh click with type 30: the failures move the type to 7, 1, 8
                    // and back to 30 while allTryCnt counts 1 to 4. The fifth failure finds
                    // allTryCnt at 4, stops the timer and shows the connect prompt.
                    if (allTryCnt >= 4) {
                        wifiConnected = false;
                        cameraWifiList.clear();
                        tvConnectInfo.setText(MyResources.getString(mContext, R.string.connect_camera_please));
                        stopConnectTimer();
                    } else {
                        startTryNextConnect();
                    }
                    break;
                case APP_ALL_SET:
                    cameraClock = MyGetDate.getdate();
                    mCommandHelper.sendSetSetting("camera_clock", cameraClock);
                    mHandler.obtainMessage(APP_OK).sendToTarget();
                    break;
            }
        };
    };
    /**
     * Set by collectPhoneMsg and copied by collectCameraMsg, so both records of one upload carry
     * the same timestamp.
     */
    private String date;
    /**
     * These three are filled from a settings reply in onReceiveMessage. Paths that never get such
     * a reply leave them as they were.
     */
    private String firewareVersion;
    private String cameraModel;
    private String wifiName;
    /**
     * Sorts UNTool replies by IOCtrl type. Connect and search replies are re-posted to mHandler.
     * File-list, thumbnail, config and capacity replies are handled directly inside the callback
     * rather than through mHandler. Flag-only types just set CameraApplication fields.
     */
    private UNTool.UNToolCallbackListener callbackListener = new UNTool.UNToolCallbackListener() {
        @Override
        public void handleUNToolCallback(IOCtrlReturnMsg rtnMsg) {
            LogManager.d(TAG, "handleUNToolCallback() type = " + rtnMsg.getIOCTRLType());
            Message msg = mHandler.obtainMessage();
            msg.obj = rtnMsg;
            // -1 marks a reply that will not be forwarded; the cases that only set a flag leave it
            // at -1.
            msg.what = -1;
            switch (rtnMsg.getIOCTRLType()) {
                case 8196: {
                    CameraApplication.isRefresh = true;
                    break;
                }
                case 12289: {// 连接摄像头
                    msg.what = RESP_CONNECT_DEVICE_SUCCESS;
                    break;
                }
                case 12290: {// 连接失败
                    msg.what = RESP_CONNECT_DEVICE_FAIL;
                    break;
                }
                case 12322: {// 搜索摄像头
                    msg.what = RESP_SEARCH_DEVICE;
                    // A search reply removes any search still queued, so a delayed retry is not
                    // sent on top of the reply being handled.
                    if (mHandler.hasMessages(SEND_SEARCH_DEVICE)) {
                        mHandler.removeMessages(SEND_SEARCH_DEVICE);
                    }
                    break;
                }
                case 40962:
                case 40964:
                case 40966:
                case 40968:
                case 41029:
                case 41035:
                case 41037:
                case 41039:
                case 41049: {
                    // Each of these types only raises isSetValue for other screens to poll; none
                    // is forwarded.
                    CameraApplication.isSetValue = true;
                    break;
                }
                case 40992: {
                    CameraApplication.isRefresh = true;
                    break;
                }
                case 40998: {
                    respGetAllFile(rtnMsg);
                    break;
                }
                case 41003: {
                    // The data is decoded as a capacity struct, and its remain field is kept as
                    // CameraApplication.sdFree.
                    UNIOCtrlDefs.AW_cdr_tf_capacity resp = new UNIOCtrlDefs.AW_cdr_tf_capacity(rtnMsg.getData());
                    CameraApplication.isAliveRefresh = true;
                    CameraApplication.sdFree = resp.remain;
                    LogManager.e("", "AW_cdr_cmd_resp sdfree = " + CameraApplication.sdFree + "," + resp.total);
                    break;
                }
                case 41005: {
                    CameraApplication.isRefresh = true;
                    break;
                }
                // These types are consumed with no action and are not forwarded.
                case 41012:
                case 41016:
                case 41017:
                    break;
                case 41013: {// 获取配置成功
                    respGetConfig(rtnMsg);
                    break;
                }
                case 41019: {
                    CameraApplication.isRefresh = true;
                    break;
                }
                case 41031: {
                    CameraApplication.isRefresh = true;
                    break;
                }
                case 41033: {
                    // While CameraMain.isPreview is true, a thumbnail goes to the newest file;
                    // otherwise it goes to the list row at MovieListActivity.thumbIndex.
                    if (CameraMain.isPreview) {
                        respGetNewFileThumb(rtnMsg);
                    } else {
                        respGetFileThumb(rtnMsg);
                    }
                    break;
                }
                default:
                    // 其他返回按类型直接交给 mHandler
                    msg.what = rtnMsg.getIOCTRLType();
                    break;
            }
            // The message goes to the main looper, so the matching case runs later on the UI
            // thread, not inside this callback.
            if (msg.what != -1) {
                mHandler.sendMessage(msg);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        ExitApp.getInstance().addActivity(this);// 添加到Activity栈中
    }

    /**
     * Can be called from any thread; the matching case runs later on the handler's thread.
     */
    private void sendHandleMsg(int num) {
        mHandler.obtainMessage(num).sendToTarget();
    }

    /**
     * Shown when Wi-Fi is off at the time of the click; no connect attempt is started.
     */
    private void showHintDialog() {
        tvConnectInfo.setText(MyResources.getString(mContext, R.string.searching_camera_failed));
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.warning_title))
                .setMessage(getResources().getString(R.string.dialog_wifi_close))
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_auto);
        mContext = this;
        initialize();
    }

    /**
     * Order matters: initView must run before version is set and before the listeners are
     * attached, because those lines use the views it looks up.
     */
    private void initialize() {
        initBg();
        initializeTitle("", 0);
        initView();
        mCommandHelper = new AmbaCommandHelper(this);
        try {
            version.setText(getVersionName());
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // UNTool is initialized here and released in onDestroy. The listener set next receives
        // every reply for as long as it stays registered.
        UNTool.getInstance().initTool(this);
        // 监听到设备
        UNTool.getInstance().setCallbackListener(callbackListener);

        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type saved for this BSSID by an earlier successful connect takes priority. -1
                // means nothing is saved, so the type is derived from the BSSID through
                // isThiEYECamera.
                cameraType = MySP.getInt(mContext, wifiBssid, -1);
                if (cameraType == -1) {
                    allTryCnt = 0;
                    // curBSSID is refreshed only on this branch, and it later goes into the camera
                    // upload record as the camera MAC.
                    curBSSID = wifiAdmin.getBSSID() == null ? "" : wifiAdmin.getBSSID().toUpperCase(Locale.getDefault());
                    cameraType = wifiAdmin.isThiEYECamera(curBSSID);
                }
                Log.e("", "VideoActivity setOnClickListener " + cameraType);
                LogManager.e("", "Main.cameraType = " + cameraType);
                // Wi-Fi is checked only after the type lookup, so cameraType is updated even when
                // the dialog stops the attempt.
                if (!wifiAdmin.isWifiEnabled()) {
                    showHintDialog();
                    return;
                }
                tvConnectInfo.setVisibility(View.VISIBLE);
                sendHandleMsg(CONNECTING_CAMERA);
                // A type other than 30, 60, 5, 7, 10, 1 or 8 starts no path, and only the
                // connecting text stays on screen.
                if (cameraType == 30 || cameraType == 60) {
                    startConnectCamera();
                } else if (cameraType == 5 || cameraType == 7 || cameraType == 10) {
                    startConnectCameraAmba();
                } else if (cameraType == 1) {
                    startConnectCameraUN();
                } else if (cameraType == 8) {
                    isFirst = true;
                    startConnectCameraNtk();
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backExit();
            }
        });

        tvDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConnectActivity.this, LocalFileActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Final step of every successful path. It builds a fresh upMsgC, picks the next screen from
     * cameraType, saves the type under the current BSSID so the next click skips detection, and
     * starts that screen.
     */
    private void uploadMsgWrite() {
        showLoadingUtil();
        upMsgC = new UploadMsgCollect();
        // collectPhoneMsg must run first, because it sets date, which collectCameraMsg copies.
        collectPhoneMsg();
        collectCameraMsg();
        Log.e("", "VideoActivity uploadMsgWrite " + cameraType);
        hideLoadingUtil();
        Intent intent = new Intent();
        if (cameraType == 30 || cameraType == 60) {
            intent.setClass(ConnectActivity.this, Main.class);
        } else if (cameraType == 5 || cameraType == 7 || cameraType == 10) {
            // isNotT5, set from the settings reply, decides between the two preview screens; only
            // the first one receives the app_status extra.
            if (CameraApplication.isNotT5) {
                intent.setClass(ConnectActivity.this, PreviewActivity.class);
                intent.putExtra("app_status", app_status);
            } else {
                intent.setClass(ConnectActivity.this, com.ralvelix.a12.PreviewActivity.class);
            }
        } else if (cameraType == 1) {
            intent.setClass(ConnectActivity.this, CameraMain.class);
        } else if (cameraType == 8) {
            intent.setClass(ConnectActivity.this, VideoActivity.class);
        }
        // The key is the uppercased BSSID in the same form as wifiBssid from onResume, so the
        // click handler finds this value on the next visit.
        String bssid = (wifiAdmin.getBSSID() == null ? "" : wifiAdmin.getBSSID().toUpperCase(Locale.getDefault())).toUpperCase(Locale.getDefault());
        MySP.saveInt(mContext, bssid, cameraType);
        startActivity(intent);
    }

    private void collectPhoneMsg() {
        UploadPhoneCollect upPhoneC = new UploadPhoneCollect();
        PhoneUtil phoneUtil = PhoneUtil.getInstance(this);
        upPhoneC.setBrand(PhoneUtil.getBrand());
        upPhoneC.setModel(PhoneUtil.getModel());
        upPhoneC.setVersion(PhoneUtil.getVersion());
        upPhoneC.setResolution(phoneUtil.getScreenWidth() + " x " + phoneUtil.getScreenHeight());
        upPhoneC.setOs(Build.VERSION.RELEASE);
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        date = sDateFormat.format(new Date());
        upPhoneC.setCreateTime(date);
        // Both records leave the phone MAC empty.
        upPhoneC.setPhoneMAC("");
        upMsgC.setUpPhotoC(upPhoneC);
    }

    private void collectCameraMsg() {
        UploadCameraCollect upCameraC = new UploadCameraCollect();
        // Uses curBSSID from the last click that had no saved type.
        upCameraC.setCameraMAC(curBSSID);
        upCameraC.setFirewareVersion(firewareVersion);
        upCameraC.setModel(cameraModel);
        upCameraC.setWifiName(wifiName);
        upCameraC.setCreateTime(date);
        upCameraC.setPhoneMAC("");
        upMsgC.setUpCameraC(upCameraC);
    }

    /**
     * Static helper that works with any handler; obj may be null.
     */
    public static void sendMessage(int what, Object obj, Handler handler) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Moves cameraType around a fixed cycle, 30 or 60 to 7, 5, 7 or 10 to 1, 1 to 8, and 8 to 30,
     * then starts that path. An unlisted type starts nothing, but allTryCnt is still incremented.
     */
    private void startTryNextConnect() {
        allTryCnt++;
        Log.e("", "VideoActivity startTryNextConnect " + allTryCnt);
        switch (cameraType) {
            case 30:
            case 60:
                cameraType = 7;
                startConnectCameraAmba();
                break;
            case 5:
            case 7:
            case 10:
                cameraType = 1;
                startConnectCameraUN();
                break;
            case 1:
                cameraType = 8;
                isFirst = true;
                startConnectCameraNtk();
                break;
            case 8:
                cameraType = 30;
                startConnectCamera();
                break;
            default:
                break;
        }
    }

    private void initView() {
        version = (TextView) findViewById(R.id.version);
        btnBack = (ImageView) findViewById(R.id.title_back);
        btnConnect = (TextView) findViewById(R.id.wifi_connect);
        tvDownload = (TextView) findViewById(R.id.tvDownload);
        // Hidden from the start, so its click listener cannot fire unless something shows the view
        // again.
        tvDownload.setVisibility(View.GONE);
        connectLoading = (ProgressBar) findViewById(R.id.connectLoading);
        tvConnectInfo = (TextView) findViewById(R.id.tvConnecting);
        btnConnect.setText(MyResources.getString(this, R.string.connect_to_camera));
    }

    /**
     * Cancels and clears both fields, and skips any field already null, so repeated calls do
     * nothing extra.
     */
    private void stopConnectTimer() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
    }

    private String getVersionName() throws Exception {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    /**
     * Gives CameraApplication the application context and this activity, then sets up device log
     * writing.
     */
    private void initApp() {
        CameraApplication.getInstance().setAppContext(getApplicationContext());
        CameraApplication.getInstance().setCurrentApp(this);
        WriteLogToDevice.initConfiguration();
        isAppInited = true;
    }

    /**
     * prepareSession runs on a new thread. If it fails, CONNECT_FAILED is posted at once;
     * otherwise a polling timer is set up on the UI thread.
     */
    private void startConnectCamera() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                boolean ret = SDKSession.prepareSession();
                if (ret == false) {
                    mHandler.obtainMessage(CONNECT_FAILED).sendToTarget();
                    return;
                }
                ConnectActivity.this.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                reconnectTime = 0;
                                stopConnectTimer();
                                // Ticks come at 0, 1, 2 and 3 s, and each one checks the
                                // connection first. Ticks 1 to 3 prepare the session again when it
                                // is not OK, and tick 4 (reconnectTime 4) fails the attempt if the
                                // camera is still not connected.
                                connectTimer = new Timer();
                                task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        reconnectTime++;
                                        if (isCameraConnected() == true) {
                                            wifiConnected = true;
                                            mHandler.obtainMessage(CONNECT_SUCCESS).sendToTarget();
                                        } else if (reconnectTime > 3) {
                                            stopConnectTimer();
                                            mHandler.obtainMessage(CONNECT_FAILED).sendToTarget();
                                        } else {
                                            boolean sessionPrepared = SDKSession.isSessionOK();
                                            if (sessionPrepared == false) {
                                                SDKSession.prepareSession();
                                            }
                                        }
                                    }
                                };
                                connectTimer.schedule(task, 0, 1000);
                            }
                        }
                );
            }
        }.start();
    }

    /**
     * A connection counts only when the session is OK and checkWifiConnection also agrees.
     */
    private boolean isCameraConnected() {
        if (SDKSession.isSessionOK()) {
            return SDKSession.checkWifiConnection();
        } else {
            return false;
        }
    }

    /**
     * Success arrives as command 257 in onReceiveMessage, so this timer only sets a deadline:
     * ticks at 0, 1 and 2 s raise reconnectTime to 1, 2 and 3, and the third tick posts
     * CONNECT_FAILED unless CONNECT_SUCCESS has cancelled the timer first.
     */
    private void startConnectCameraAmba() {
        startSession();
        reconnectTime = 0;
        stopConnectTimer();
        connectTimer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                reconnectTime++;
                if (reconnectTime > 2) {
                    stopConnectTimer();
                    mHandler.obtainMessage(CONNECT_FAILED).sendToTarget();
                }
            }
        };
        connectTimer.schedule(task, 0, 1000);
    }

    private void startSession() {
        mCommandHelper.startSession();
        LogManager.e("session", "------------Session started------------");
    }

    /**
     * setInfo is replaced before the request, so the command 3 reply fills a fresh object.
     */
    private void connectionSuccess() {
        LogManager.e("", "------------Camera Connect Success------------");
        setInfo = new PreviewSetInfo();
        mCommandHelper.sendGetAllCurrentSetting();
    }

    @Override
    public void onReceiveErrorMessage(CameraMessage msg, JSONObject obj) {

    }

    @Override
    public void onReceiveMessage(CameraMessage msg, JSONObject obj) {
        // Command 257 reports the session connect and command 3 carries the settings list. Command
        // 2 and any other command are ignored.
        if ((null != mHandler) && (null != obj)) {
            if (msg.getCommand() == 3) {
                try {
                    JSONArray arr = obj.optJSONArray("param");
                    // Whether the array text contains system_mode or sys_mode selects which key
                    // names are read below and, through APP_STATUS or APP_ALL_SET, which preview
                    // screen opens.
                    if (arr != null && arr.toString().contains("system_mode")) {
                        CameraApplication.isNotT5 = true;
                    } else if (arr != null && arr.toString().contains("sys_mode")) {
                        CameraApplication.isNotT5 = false;
                    }
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject arrData = arr.optJSONObject(i);
                            // Each entry is read as a one-key object: only its first key and that
                            // key's string value are used, so {"rec_mode":"loop"} gives key
                            // rec_mode and value loop.
                            String key = arrData.keys().next().toString();
                            String value = arrData.optString(arrData.keys().next().toString());
                            if (!CameraApplication.isNotT5) {
                                if (key.equals("sys_mode")) {
                                    setInfo.setSystem_mode(value);
                                }
                                if (key.equals("video_resolution")) {
                                    setInfo.setVideo_resolution(value);
                                }
                                if (key.equals("photo_size")) {
                                    setInfo.setPhoto_size(value);
                                }
                                if (key.equals("rec_mode")) {
                                    setInfo.setRec_mode(value);
                                }
                                if (key.equals("capture_mode")) {
                                    setInfo.setCapture_mode(value);
                                }
                                if (key.equals("video_timelapse")) {
                                    setInfo.setTimelapse_video(value);
                                }
                                if (key.equals("Loop_Record")) {
                                    setInfo.setLoop_video(value);
                                }
                                if (key.equals("photo_autoShoot")) {
                                    setInfo.setPrecise_cont_time(value);
                                }
                                if (key.equals("photo_selfTimer")) {
                                    setInfo.setPrecise_selftime(value);
                                }
                                if (key.equals("photo_burstRate")) {
                                    setInfo.setBurst_capture_number(value);
                                }
                                if (key.equals("app_status")) {
                                    setInfo.setApp_status(value);
                                }
                                if (key.equals("wifi_ssid")) {
                                    wifiName = value;
                                }
                                if (key.equals("sw_version")) {
                                    firewareVersion = value;
                                }
                                if (key.equals("hw_version")) {
                                    cameraModel = value;
                                }
                            } else {
                                if (key.equals("system_mode")) {
                                    setInfo.setSystem_mode(value);
                                }
                                if (key.equals("video_resolution")) {
                                    setInfo.setVideo_resolution(value);
                                }
                                if (key.equals("photo_size")) {
                                    setInfo.setPhoto_size(value);
                                }
                                if (key.equals("rec_mode")) {
                                    setInfo.setRec_mode(value);
                                }
                                if (key.equals("capture_mode")) {
                                    setInfo.setCapture_mode(value);
                                }
                                if (key.equals("record_timelapse")) {
                                    setInfo.setTimelapse_video(value);
                                }
                                if (key.equals("precise_cont_time")) {
                                    setInfo.setPrecise_cont_time(value);
                                }
                                if (key.equals("precise_selftime")) {
                                    setInfo.setPrecise_selftime(value);
                                }
                                if (key.equals("burst_capture_number")) {
                                    setInfo.setBurst_capture_number(value);
                                }
                                if (key.equals("app_status")) {
                                    setInfo.setApp_status(value);
                                }
                                if (key.equals("wifi_ssid")) {
                                    wifiName = value;
                                }
                                if (key.equals("sw_version")) {
                                    firewareVersion = value;
                                }
                                if (key.equals("hw_version")) {
                                    cameraModel = value;
                                }
                            }
                        }
                        // Only the system_mode form keeps the raw param text in app_status; either
                        // form then goes on to the clock sync.
                        if (arr.toString().contains("system_mode")) {
                            app_status = obj.optString("param");
                            mHandler.obtainMessage(APP_STATUS).sendToTarget();
                        } else if (arr.toString().contains("sys_mode")) {
                            mHandler.obtainMessage(APP_ALL_SET).sendToTarget();
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    LogManager.e("", "Exception0 " + e.getMessage());
                }
            } else if (msg.getCommand() == 2) {
            } else if (msg.getCommand() == 257) {
                mHandler.obtainMessage(CONNECT_SUCCESS).sendToTarget();
            }
        }
    }

    @Override
    public void onReceiveNotification(JSONObject obj) {

    }

    /**
     * isNotT5 is set to true here, but uploadMsgWrite opens Main for types 30 and 60 whatever its
     * value.
     */
    private void redirectToMain() {
        CameraApplication.isNotT5 = true;
        uploadMsgWrite();
    }

    /**
     * The dialog cannot be cancelled, and its only button closes the whole app through ExitApp.
     */
    private void redirectToExit() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ConnectActivity.this);
        builder.setMessage(getString(R.string.dialog_timeout));
        builder.setPositiveButton(R.string.dialog_btn_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ExitApp.getInstance().exit();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        Log.d("AppStart", "dialog.show()");
    }

    /**
     * 发送连接摄像头
     */
    private void sendConnectDevice(UNDevice device) {
        LogManager.d("QuanZhi", "sendConnectDevice() device = " + device);
        // Connects with the UID and password stored on the device object.
        UNTool.getInstance().sendConnectDevice(device.getUid(), device.getPassword());
    }

    /**
     * 发送IOCtrl命令
     */
    private void sendIOCtrlMsg(IOCtrlMessage ioctlMsg) {
        LogManager.d("QuanZhi", "sendIOCtrlMsg() ioctlMsg = " + ioctlMsg);
        UNTool.getInstance().sendIOCtrlMsg(ioctlMsg);
    }

    private void refreshDevice() {
        LogManager.d("QuanZhi", "refreshDevice devices = " + unDevice);
        // unDevice is set only by respSearchDevice, so a null value means no search reply produced
        // a device.
        if (unDevice != null) {// 连接摄像头
            mHandler.obtainMessage(CONNECT_SUCCESS).sendToTarget();
        } else {// 连接失败
            stopConnectTimer();
            mHandler.obtainMessage(CONNECT_FAILED).sendToTarget();
        }
    }

    /**
     * 处理搜索摄像头的返回
     */
    private void respSearchDevice(IOCtrlReturnMsg rtnMsg) {
        LogManager.d("QuanZhi", "respSearchDevice()");
        int num = rtnMsg.getLen() / UNIOCtrlDefs.LanSearchInfo.getTotalSize();
        LogManager.d("QuanZhi", "the num of devices is " + num);
        String uid = "";
        String ip = "";
        int port = -1;
        if (num == 0) {
            LogManager.d("QuanZhi", "respSearchDevice() returnMsg to num == 0!");
            hasSearchedDev = false;
            mHandler.sendEmptyMessageDelayed(SEND_SEARCH_DEVICE, 1000);
        } else {
            if (num == 1) {
                // Only a reply listing exactly one device stops the queued searches; with two or
                // more devices the flag stays false.
                hasSearchedDev = true;

                if (mHandler.hasMessages(SEND_SEARCH_DEVICE)) {
                    mHandler.removeMessages(SEND_SEARCH_DEVICE);
                }
            }

            UNIOCtrlDefs.LanSearchInfo info = new UNIOCtrlDefs.LanSearchInfo(rtnMsg.getData(), 0);
            LogManager.d("QuanZhi", "respSearchDevice() info = " + info);

            try {
                uid = new String(info.UID, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LogManager.d("QuanZhi", "respSearchDevice() uid 2 String error!");
            }
            // An empty UID returns without queuing another search or posting a failure, so the
            // connect timer's deadline ends the attempt.
            if (uid == null || "".equals(uid)) {
                LogManager.d("QuanZhi", "respSearchDevice() uid null error!");
                return;
            }
            try {
                ip = new String(info.IP, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LogManager.d("QuanZhi", "respSearchDevice() ip 2 String error!");
            }
            // The port is passed as -1 and the IP comes from the trimmed record bytes.
            unDevice = new UNDevice(uid, "12345", -1, ip, port, 0);

            Message msg = mHandler.obtainMessage();
            msg.what = SEND_CONNECT_DEVICE;
            msg.obj = unDevice;// 连接的摄像头
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 处理连接摄像头成功的返回
     */
    private void respConnectDevSuccess(IOCtrlReturnMsg rtnMsg) {
        LogManager.d("QuanZhi", "respConnectDevSuccess() rtnMsg = " + rtnMsg);
        // The session id is stored on unDevice because connectSuccess builds its IOCtrl messages
        // from it.
        unDevice.setSid(rtnMsg.getSid());
        mHandler.sendEmptyMessage(OPT_REFRESH_DEVICE);
    }

    /**
     * 处理连接摄像头失败的返回
     */
    private void respConnectDevFail(IOCtrlReturnMsg rtnMsg) {
        LogManager.d("QuanZhi", "respConnectDevFail() rtnMsg = " + rtnMsg);
        // The session id of the failed reply is stored too, then the search starts over.
        unDevice.setSid(rtnMsg.getSid());
        // The retry search is posted after 1 s; the flag is cleared so handleMessage sends it.
        hasSearchedDev = false;
        mHandler.sendEmptyMessageDelayed(SEND_SEARCH_DEVICE, 1000);// 继续搜索
    }

    /**
     * Address of the Allwinner camera's files and thumbnails; the brica.allwinner.host setting
     * (host[:port]) points it at another camera.
     */
    private static String unHttpHost() {
        String host = System.getProperty("brica.allwinner.host");
        // The prefix has no trailing slash, and callers append the file path directly.
        return host == null ? "http://192.168.100.1:80" : "http://" + host;
    }

    private void respGetNewFileThumb(IOCtrlReturnMsg rtnMsg) {
        LogManager.d("QuanZhi", "respGetNewFileThumb() rtnMsg = " + rtnMsg);
        UNIOCtrlDefs.AW_cdr_handle_file file = null;
        try {
            file = new UNIOCtrlDefs.AW_cdr_handle_file(rtnMsg.getData());
            String thumbPath = new String(file.fileName, "UTF-8");
            // The name is cut just after ".bmp", dropping anything after it. If ".bmp" is missing,
            // indexOf returns -1 and only the first three characters are kept.
            String path = thumbPath.substring(0, thumbPath.indexOf(".bmp") + 4);
            LogManager.d("QuanZhi", "respGetNewFileThumb() config = " + path);
            // Only the first entry of filesList receives the thumbnail URL.
            if (CameraApplication.filesList.size() > 0) {
                CameraApplication.filesList.get(0).setFileThumbUrl(unHttpHost() + path);
            }
            CameraApplication.isRefresh = true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void respGetFileThumb(IOCtrlReturnMsg rtnMsg) {
        LogManager.d("QuanZhi", "respGetFileThumb() rtnMsg = " + rtnMsg);
        UNIOCtrlDefs.AW_cdr_handle_file file = null;
        try {
            file = new UNIOCtrlDefs.AW_cdr_handle_file(rtnMsg.getData());
            String thumbPath = new String(file.fileName, "UTF-8");
            String path = thumbPath.substring(0, thumbPath.indexOf(".bmp") + 4);
            LogManager.d("QuanZhi", "respGetFileThumb() config = " + path);
            // The index is checked against the list size before the row is updated.
            if (MovieListActivity.thumbIndex < MovieListActivity.listAll.size()) {
                MovieListActivity.listAll.get(MovieListActivity.thumbIndex).setFileThumbUrl(unHttpHost() + path);
            }
            CameraApplication.isRefresh = true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects file-list chunks across replies; it is reset when the chunk with currentIndex 0
     * arrives.
     */
    String allFile = "";

    private void respGetAllFile(IOCtrlReturnMsg rtnMsg) {
        LogManager.d("QuanZhi", "respGetAllFile() rtnMsg = " + rtnMsg);
        CameraApplication.files = new UNIOCtrlDefs.AW_cdr_get_file_list(rtnMsg.getData());
        LogManager.d("QuanZhi", "respGetAllFile() config = " + CameraApplication.files.toString());
        // While the connect screen is active, the reply only finishes the connect after a 200 ms
        // pause on the callback's thread; the list itself is not parsed.
        if (CameraApplication.isConnectMsg) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            CameraApplication.isNotT5 = true;
            uploadMsgWrite();
        } else {
            if (CameraApplication.files.currentIndex == 0) {
                allFile = "";
                CameraApplication.filesList.clear();
            }
            if (CameraApplication.files != null) {
                LogManager.e("", "CameraApplication.files.filelist.length = " + CameraApplication.files.filelist.length);
                try {
                    allFile += new String(CameraApplication.files.filelist, "UTF-8");
                    // Parsing waits for the last chunk: with totalCnt 3, chunks 0, 1 and 2 are
                    // appended and the split runs after chunk 2.
                    if (CameraApplication.files.totalCnt == (CameraApplication.files.currentIndex + 1)) {
                        if (!allFile.trim().equals("") && allFile.length() > 0) {
                            // "/DCIM/a.mp4:2048;/DCIM/b.mp4:4096" gives two entries. Each is split
                            // at its first colon into path /DCIM/a.mp4 and size 2048, and the name
                            // a.mp4 is the part after the last slash. Entries without both a colon
                            // and a slash are skipped.
                            String[] fileArr = allFile.split(";");
                            for (int i = 0; i < fileArr.length; i++) {
                                LogManager.e("", "CameraApplication.fileArr[i] = " + fileArr[i]);
                                if (fileArr[i].contains(":") && fileArr[i].contains("/")) {
                                    String filePath = fileArr[i].substring(0, fileArr[i].indexOf(":"));
                                    String fileSize = fileArr[i].substring(fileArr[i].indexOf(":") + 1);
                                    String fileUrl = unHttpHost() + filePath;
                                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                                    FileEntity entity = new FileEntity();
                                    entity.setFileName(fileName);
                                    entity.setFilePath(filePath);
                                    entity.setFileUrl(fileUrl);
                                    // A size that is not a number ends parsing at that entry:
                                    // earlier entries stay in the list, and isRefresh is not set.
                                    entity.setFileBytes(Long.parseLong(fileSize));
                                    CameraApplication.filesList.add(entity);
                                }
                            }
                            // Sorts newest first. Whenever an earlier entry has a smaller name
                            // timestamp than a later one, the two are swapped. A pair is compared
                            // only when both names contain "201" with 15 characters from there.
                            for (int i = 0; i < CameraApplication.filesList.size(); i++) {
                                for (int j = i + 1; j < CameraApplication.filesList.size(); j++) {
                                    String name1 = CameraApplication.filesList.get(i).getFileName();
                                    String name2 = CameraApplication.filesList.get(j).getFileName();
                                    if (name1.contains("201") && name2.contains("201")
                                            && name1.length() >= name1.indexOf("201") + 15 && name2.length() >= name2.indexOf("201") + 15) {
                                        int index1 = name1.indexOf("201");
                                        int index2 = name2.indexOf("201");
                                        // The 15 characters from "201", with underscores
                                        // removed, are read as a number: "20180102_030405" becomes
                                        // 20180102030405, so later timestamps compare larger.
                                        long time1 = Long.valueOf(name1.substring(index1, index1 + 15).replace("_", ""));
                                        long time2 = Long.valueOf(name2.substring(index2, index2 + 15).replace("_", ""));
                                        if (time1 < time2) {
                                            // Swap by remove and insert: after remove(i), element
                                            // j sits at j-1 and is inserted at i, which pushes a
                                            // duplicate back to j; remove(j) drops that duplicate
                                            // and add(j, entity) puts the old element i there.
                                            FileEntity entity = CameraApplication.filesList.get(i);
                                            CameraApplication.filesList.remove(i);
                                            CameraApplication.filesList.add(i, CameraApplication.filesList.get(j - 1));
                                            CameraApplication.filesList.remove(j);
                                            CameraApplication.filesList.add(j, entity);
                                        }
                                    }
                                }
                            }
                        }
                        CameraApplication.isRefresh = true;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                LogManager.e("", "CameraApplication.filesList.size() = " + CameraApplication.filesList.size());
            }
        }
    }

    /**
     * 处理获取配置的返回
     */
    private void respGetConfig(IOCtrlReturnMsg rtnMsg) {
        LogManager.d("QuanZhi", "respGetConfig() rtnMsg = " + rtnMsg);
        // The decoded config is stored in CameraApplication.configs for other screens.
        CameraApplication.configs = new UNIOCtrlDefs.AW_cdr_net_config(rtnMsg.getData());
        LogManager.d("QuanZhi", "respGetConfig() config = " + CameraApplication.configs.toString());
        LogManager.e("QuanZhi", "===respGetConfig=== ");
        // During a connect, the config reply finishes it after a 200 ms pause; later, it only
        // raises the refresh flag.
        if (CameraApplication.isConnectMsg) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            uploadMsgWrite();
        } else {
            CameraApplication.isRefresh = true;
        }
    }

    /**
     * Clears hasSearchedDev and schedules a timer every 5 s. The tick at 0 s queues one search;
     * the tick at 5 s posts CONNECT_FAILED and stops the timer, unless CONNECT_SUCCESS has
     * cancelled it first. Between ticks, search replies and connect failures queue new searches
     * themselves.
     */
    private void startConnectCameraUN() {
        hasSearchedDev = false;
        reconnectTime = 0;
        stopConnectTimer();
        connectTimer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                reconnectTime++;
                if (reconnectTime < 2) {
                    mHandler.sendEmptyMessageDelayed(SEND_SEARCH_DEVICE, 0);
                } else {
                    mHandler.sendEmptyMessage(CONNECT_FAILED);
                    stopConnectTimer();
                }
            }
        };
        connectTimer.schedule(task, 0, 5000);
    }

    private void connectSuccess() {
        LogManager.e("", "------------Camera Connect Success------------" + unDevice);
        // Queues two IOCtrl requests on the connected session: type 41022 with content built from
        // 1, then type 41012 with no data. With unDevice null, nothing is sent.
        if (unDevice != null) {
            IOCtrlMessage msg = new IOCtrlMessage(unDevice.getSid(),
                    41022, UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(1), 4);
            Message sendMsg = mHandler.obtainMessage();
            sendMsg.what = SEND_IOCTRL_MSG;
            sendMsg.obj = msg;
            mHandler.sendMessage(sendMsg);

            msg = new IOCtrlMessage(unDevice.getSid(),
                    41012, null, 0);
            sendMsg = mHandler.obtainMessage();
            sendMsg.what = SEND_IOCTRL_MSG;
            sendMsg.obj = msg;
            mHandler.sendMessage(sendMsg);
        }
    }

    /**
     * Runs on a pool thread and sends command code 3001. Any exception in the first try, including
     * one from a null parse result, leads to a single retry after 500 ms.
     */
    private void startConnectCameraNtk() {
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                sleep(100);
                String commandStr = "http://192.168.1.254/?custom=1&cmd=3001&par=1";
                int code = 3001;
                String result = null;
                try {
                    String json = SendCmdParseEntity.sendCommand(commandStr, code);
                    ParseResult res = SendCmdParseEntity.qryResult(json);
                    result = res.getStatus();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    sleep(500);
                    String json = SendCmdParseEntity.sendCommand(commandStr, code);
                    ParseResult res = SendCmdParseEntity.qryResult(json);
                    if (res != null) {
                        result = res.getStatus();
                    }
                }
                // Any status other than "fail" counts as success, and a null status counts as
                // failure; both results go back to the UI thread.
                if (result != null && !result.equals("fail")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadMsgWrite();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendHandleMsg(CONNECT_FAILED);
                        }
                    });
                    LogManager.e(TAG, "mode_change fail");
                }
            }
        });
    }


    /**
     * Sends SDK system and file logs, including RTP and PTP at INFO level, to a folder on external
     * storage, and creates the folder if it does not exist.
     */
    public void enableSDKLog() {
        Log.d("AppStartAppStart", ".....................................");

        String path = Environment.getExternalStorageDirectory().toString()
                + "/IcatchWifiCamera_SDK_Log";
        Environment.getExternalStorageDirectory();
        ICatchWificamLog.getInstance().setFileLogPath(path);
        Log.d("AppStart", "path: " + path);

        if (path != null) {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        ICatchWificamLog.getInstance().setSystemLogOutput(true);
        ICatchWificamLog.getInstance().setFileLogOutput(true);
        ICatchWificamLog.getInstance().setRtpLog(true);
        ICatchWificamLog.getInstance().setPtpLog(true);
        ICatchWificamLog.getInstance().setRtpLogLevel(ICatchLogLevel.ICH_LOG_LEVEL_INFO);
        ICatchWificamLog.getInstance().setPtpLogLevel(ICatchLogLevel.ICH_LOG_LEVEL_INFO);
    }

    @Override
    protected void onResume() {
        // isConnectMsg set to true makes config and file-list replies finish the connect.
        // wifiAdmin is created again and the BSSID read again, so a network change during the
        // pause is picked up.
        super.onResume();
        Log.e("", "ConnectActivity onResume");
        tvConnectInfo.setText("");
        CameraApplication.isConnectMsg = true;
        CameraApplication.isNotT5 = true;

        allowClickButton = true;
        wifiConnected = false;
        cameraConnected = false;
        isAppInited = false;
        reconnectTime = 0;
        connectTimes = 0;
        shouldWifiConfig = false;
        wifiAdmin = new WifiAdminTool(this);
        wifiBssid = wifiAdmin.getBSSID() == null ? "" : wifiAdmin.getBSSID().toUpperCase(Locale.getDefault());
    }

    @Override
    protected void onPause() {
        // Clearing isConnectMsg sends later config and file replies to their list branches.
        // stopConnectTimer ends any running attempt, and because it nulls task, queued searches
        // are skipped too.
        CameraApplication.isConnectMsg = false;
        stopConnectTimer();
        if (SystemCheckTools.isApplicationSentToBackground(this)) {
            ExitApp.getInstance().exit();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("", "ConnectActivity onDestroy");
        // Unbinds and releases UNTool, which initialize set up, so no replies reach this listener
        // after the activity is destroyed.
        UNTool.getInstance().unBindUNService(this);
        UNTool.getInstance().deInitTool(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back exits the whole app through backExit, and the home key is consumed here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Log.d("AppStart", "back");
                backExit();
                return true;
            case KeyEvent.KEYCODE_HOME:
                Log.d("AppStart", "home");
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes this screen, then has ExitApp close the app.
     */
    private void backExit() {
        finish();
        ExitApp.getInstance().exit();
    }

}
