/*
 * Settings screen that lists camera options read from CameraApplication.configs and changes them
 * by sending IOCtrlMessage commands through UNTool. Every command goes through setCmd or the WiFi
 * dialog, which post it to handler, so sends run on the main thread in the order they were queued.
 * Replies are not read here. Worker loops poll the static flags CameraApplication.isRefresh and
 * isSetValue, which other classes set, and then post codes to settingHandler. That handler
 * reloads, rebuilds the list, runs the card format flow or confirms a WiFi change. Row values are
 * fixed when each SettingItem is built, so the list must be rebuilt after configs change.
 */
package com.un.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.zenvitor.base.BaseActivity;
import com.zenvitor.util.LogManager;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.ThreadPoolProxyFactory;
import com.zenvitor.util.ToastManager;
import com.zenvitor.util.WifiAdminTool;
import com.zenvitor.util.WriteLogToDevice;
import com.welrira.CameraApplication;
import com.welrira.ConnectActivity;
import com.softwinner.un.tool.domain.IOCtrlMessage;
import com.softwinner.un.tool.util.UNIOCtrlDefs;
import com.softwinner.un.tool.util.UNTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//设置界面
public class CameraSetting extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The only code that handler acts on. Every outgoing camera command is wrapped in a message
     * with this code and sent from handleMessage.
     */
    private static final int SEND_IOCTRL_MSG = 103;
    /**
     * Codes that settingHandler switches on: 0 reloads after a change, 1 runs the card format
     * flow, 2 rebuilds the rows, 3 asks the user about the WiFi change.
     */
    public static final int REQUEST_UPDATE_SETTING = 0;
    public static final int REQUEST_UPDATE_WIFI = 3;
    public static final int REQUEST_FORMAT_SD_CARD = 1;
    public static final int REQUEST_OK = 2;
    private ImageButton ibBack;
    private ListView mListView;
    private SettingItemAdapter mAdapter;
    /**
     * Static so that the static nested SettingItem can read label arrays in getOptionValue. It is
     * set in onCreate, and any SettingItem built before that would hit a null reference.
     */
    private static Resources res;
    /**
     * Rows shown by the adapter, in display order. onItemClick and getView index it by list
     * position, so it is only replaced on the main thread in REQUEST_OK, followed by
     * notifyDataSetChanged.
     */
    private List<SettingItem> items = new ArrayList<SettingItem>();
    /**
     * Kept so that showOptionDialog can refuse to open a second choice list while one is still
     * visible.
     */
    private AlertDialog optionDialog = null;// 设置子选项对话框
    /**
     * Holds the last format confirmation or WiFi dialog. Each call to those methods replaces it.
     */
    private AlertDialog dialog = null;// 格式化确认和WiFi配置对话框
    private WifiAdminTool wifiAdmin;

    /**
     * Can be called from the worker threads below. The message is handled later on
     * settingHandler's thread, which is the main thread because the handler is created while the
     * activity is constructed.
     */
    private void sendHandleMsg(int what) {
        settingHandler.obtainMessage(what).sendToTarget();
    }

    // 更新设置界面的Handler
    private Handler settingHandler = new Handler() {
        // Runs on the main thread, so it may touch views, dialogs and items directly. The worker
        // threads only post codes here.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by each option dialog's worker once its set is confirmed or times out.
                // The loading indicator stays up through the reload until REQUEST_OK hides it.
                case REQUEST_UPDATE_SETTING:
                    hideLoadingUtil();
                    showLoadingUtil();
                    loadSettingItem();
                    // isFormatSd is set by the format flow and nothing in this class sets it back
                    // to false. After a format, every later reload also sends 41002 and 40997 with
                    // value 1. They leave after the 41012 query queued by loadSettingItem, because
                    // all three go through the same handler in FIFO order.
                    if (CameraApplication.isFormatSd) {
                        setCmd(41002, 1);
                        setCmd(40997, 1);
                    }
                    break;
                case REQUEST_FORMAT_SD_CARD:
                    // Cleared before the command is queued, so a true left over from an earlier
                    // reply cannot end the wait. setCmd only queues the message, so the actual
                    // send happens after this case returns.
                    CameraApplication.isRefresh = false;
                    setCmd(40991, 1);
                    showLoadingUtil();
                    new Thread() {
                        public void run() {
                            // This wait has no time limit. It ends only when another class sets
                            // isRefresh to true, and it runs on its own Thread rather than the
                            // shared pool.
                            while (!CameraApplication.isRefresh) {
                                try {
                                    sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Set after the reply and before the 5 s pause, so the reload posted
                            // next also sends the two extra commands in REQUEST_UPDATE_SETTING.
                            CameraApplication.isFormatSd = true;
                            try {
                                // 格式化后等待5s再刷新
                                sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sendHandleMsg(REQUEST_UPDATE_SETTING);// 格式化完成以后重新获取设置
                        }

                    }.start();
                    break;
                case REQUEST_OK:
                    // Every reload ends here, whether or not the camera answered within the 10 s
                    // wait. This case hides the indicator and rebuilds all rows from the configs
                    // as they are now.
                    hideLoadingUtil();
                    // Each SettingItem constructor reads CameraApplication.configs at this moment,
                    // so clearing and re-adding is what refreshes the shown values. Fourteen rows
                    // are added: three headers, nine selectors and two click rows. Their order
                    // here is the position that onItemClick receives.
                    items.clear();
                    items.add(new SettingItem(getString(R.string.setting_video), "", SettingItem.TYPE_HEADER));
                    items.add(new SettingItem(getString(R.string.setting_video_resolution), "video_resolution",
                            SettingItem.TYPE_SELECTOR));
                    items.add(new SettingItem(getString(R.string.setting_video_loop), "loop_record",
                            SettingItem.TYPE_SELECTOR));
                    items.add(new SettingItem(getString(R.string.setting_time_lapse), "time_lapse",
                            SettingItem.TYPE_SELECTOR));
                    items.add(new SettingItem(getString(R.string.slowmotion), "slow_motion", SettingItem.TYPE_SELECTOR));
                    items.add(new SettingItem(getString(R.string.setting_photo), "", SettingItem.TYPE_HEADER));
                    items.add(new SettingItem(getString(R.string.setting_photo_resolution), "photo_resolution",
                            SettingItem.TYPE_SELECTOR));
                    items.add(new SettingItem(getString(R.string.setting_self_timer), "self_timer",
                            SettingItem.TYPE_SELECTOR));
                    items.add(new SettingItem(getString(R.string.setting_photo_timelapse), "burst",
                            SettingItem.TYPE_SELECTOR));
                    items.add(new SettingItem(getString(R.string.setting_photo_burst), "photo_burst",
                            SettingItem.TYPE_SELECTOR));
                    items.add(new SettingItem(getString(R.string.setting_camera), "", SettingItem.TYPE_HEADER));
                    items.add(new SettingItem(getString(R.string.setting_white_balance), "awb",
                            SettingItem.TYPE_SELECTOR));
                    // getOptionValue knows neither "format" nor "wifi", so both rows get an empty
                    // optionValue. getView shows the free card space for the format row instead.
                    items.add(new SettingItem(getString(R.string.setting_format), "format", SettingItem.TYPE_CLICK));
                    items.add(
                            new SettingItem(getString(R.string.setting_wifi_config), "wifi", SettingItem.TYPE_CLICK));
                    // Tells the ListView to read getCount and the rows again. Without it the list
                    // would keep the old views, or none at all on the first load.
                    mAdapter.notifyDataSetChanged();
                    break;
                case REQUEST_UPDATE_WIFI:
                	// This local dialog hides the field of the same name, so the field keeps
                	// pointing at the format or WiFi dialog.
                	Dialog dialog = new AlertDialog.Builder(CameraSetting.this).setMessage(R.string.wifi_change_ok_msg)
                            .setPositiveButton(R.string.setting_yes, 
                            		new DialogInterface.OnClickListener(){
										public void onClick(DialogInterface dialog, int which) {
											// Yes calls CameraApplication.exit(). No only closes
											// the dialog.
											CameraApplication.getInstance().exit();
										}
                            }).setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									
								}
							}).create();
                	dialog.show();
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Closes this screen. Pending worker loops keep running and may still post to
            // settingHandler.
            CameraSetting.this.finish();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_setting);
        // Registers this screen with the application object, the same object whose exit() the WiFi
        // confirmation calls.
        CameraApplication.getInstance().addActivity(this);
        ibBack = (ImageButton) findViewById(R.id.backBtn);
        ibBack.setOnClickListener(backClickListener);
        mListView = (ListView) findViewById(R.id.listView);
        // The adapter is attached while items is still empty. Rows appear only when REQUEST_OK
        // arrives from the load started below.
        mAdapter = new SettingItemAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Must be set before loadSettingItem, because REQUEST_OK builds SettingItem rows that read
        // res.
        res = getResources();
        setBatteryLevelIcon();
        // The first load sends the 41012 query and then waits up to 10 s before filling the list.
        loadSettingItem();
    }

    public void setBatteryLevelIcon() {

    }

    // 发送指令
    private void sendIOCtrlMsg(IOCtrlMessage ioctlMsg) {
        // Reached only from handler, so every command is handed to the UNTool singleton on the
        // main thread.
        LogManager.d("", "sendIOCtrlMsg() ioctlMsg = " + ioctlMsg);
        UNTool.getInstance().sendIOCtrlMsg(ioctlMsg);
    }

    /**
     * 发送设置命令
     *
     * @param paramid 要设置的项
     * @param data    要设置的值，-1表示获取
     */
    private void setCmd(int paramid, int data) {
        IOCtrlMessage msg = null;
        // -1 marks a query that is sent with a null payload of length 0. For that reason -1 can
        // never be sent as a setting value.
        if (data == -1) {
            // 说明为获取指令
            msg = new IOCtrlMessage(ConnectActivity.unDevice.getSid(), paramid, null, 0);
        } else {
            // The value is packed into a 4-byte payload. For example, setCmd(40961, 2) sends 2
            // with length 4. The session id comes from ConnectActivity.unDevice, so a device must
            // already be connected.
            msg = new IOCtrlMessage(ConnectActivity.unDevice.getSid(), paramid,
                    UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(data), 4);
        }

        // Queued rather than sent at once, so commands leave in the order setCmd was called.
        // Callers may clear flags and start waits before the send actually happens.
        Message sendMsg = handler.obtainMessage();
        sendMsg.what = SEND_IOCTRL_MSG;
        sendMsg.obj = msg;
        handler.sendMessage(sendMsg);
    }

    /**
     * Starts a full reload. It asks the camera with command 41012, then waits off the main thread
     * until CameraApplication.isRefresh turns true, then posts REQUEST_OK to rebuild the list.
     * isRefresh is cleared before the request, so a true left over from an earlier reply cannot
     * end the wait at once. Without a reply the wait ends after 10 s, and the list is rebuilt
     * from the values last known.
     */
    private void loadSettingItem() {
        CameraApplication.isRefresh = false;
        setCmd(41012, -1);
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

            @Override
            public void run() {
                // This class never sets isRefresh to true, so only another class (the reply) or
                // the 10 s limit ends the loop.
                for (int i = 0; i < 100 && !CameraApplication.isRefresh; i++) {
                    sleep(100);
                }
                // Posted even when the 10 s limit ran out with no reply.
                sendHandleMsg(REQUEST_OK);
            }
        });


    }

    /**
     * Created while the activity is constructed, so it is bound to the main looper. Codes other
     * than SEND_IOCTRL_MSG are ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_IOCTRL_MSG:
                    sendIOCtrlMsg((IOCtrlMessage) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while the loading indicator is up, so a second change cannot start
        // before the previous reload has finished.
        if (!isShowLoadingUtil()) {
            // The adapter shows items in order with no extra rows, so the list position is also
            // the index into items.
            SettingItem item = items.get(position);
            switch (item.getType()) {
                case SettingItem.TYPE_PICKER:
                    break;
                case SettingItem.TYPE_SELECTOR:
                    // Rows are dispatched by optionName. The names compared below are all
                    // different, so one tap opens at most one dialog.
                    if ("awb".equals(item.optionName)) {
                        showWhiteBalanceOptionDialog();
                    }
                    if ("loop_record".equals(item.optionName)) {
                        showVideoLoopOptionDialog();
                    }
                    if ("video_resolution".equals(item.optionName)) {
                        showVideoSizeOptionDialog();
                    }

                    if ("time_lapse".equals(item.optionName)) {
                        showTimeLapseIntervalDialog();
                    }
                    if ("slow_motion".equals(item.optionName)) {
                        showSlowMotionDialog();
                    }
                    if ("photo_resolution".equals(item.optionName)) {
                        showImageSizeOptionDialog();
                    }
                    if ("burst".equals(item.optionName)) {
                        showBurstTimeOptionDialog();
                    }
                    if ("self_timer".equals(item.optionName)) {
                        showDelayTimeOptionDialog();
                    }
                    if ("photo_burst".equals(item.optionName)) {
                        showBurstOptionDialog();
                    }
                    if ("date_stamp".equals(item.optionName)) {
                        showDateStampOptionDialog();
                    }
                    break;
                case SettingItem.TYPE_CLICK:

                    // The format row asks for confirmation first. The WiFi row opens the name and
                    // password form.
                    if ("format".equals(item.optionName)) {
                        showFormatConfirmDialog();
                    }
                    if ("wifi".equals(item.optionName)) {
                        showCameraConfigurationDialog();
                    }

                    break;
                case SettingItem.TYPE_HEADER:
                    break;
            }
        }
    }

    /**
     * Single-choice list with checkedItem marked. The choice is handled by listener. If a choice
     * dialog is already showing, the call does nothing, so a double tap opens only one list.
     */
    private void showOptionDialog(CharSequence title, CharSequence[] items, int checkedItem,
                                  DialogInterface.OnClickListener listener, boolean cancelAble) {
        if (optionDialog == null || !optionDialog.isShowing()) {
            optionDialog = new AlertDialog.Builder(this).setTitle(title)
                    .setSingleChoiceItems(items, checkedItem, listener).create();
            optionDialog.setCancelable(cancelAble);// 能否取消（包括KEYCODE_BACK和触摸屏幕空白处）
            optionDialog.setCanceledOnTouchOutside(cancelAble);// 能否点击空白处取消
            optionDialog.show();
        }
    }

    /**
     * Plain list variant with no checked row. It uses the same guard against opening a second
     * dialog.
     */
    private void showOptionDialog(CharSequence title, CharSequence[] items, DialogInterface.OnClickListener listener,
                                  boolean cancelAble) {
        if (optionDialog == null || !optionDialog.isShowing()) {
            optionDialog = new AlertDialog.Builder(this).setTitle(title).setItems(items, listener).create();

            optionDialog.setCancelable(cancelAble);// 能否取消（包括KEYCODE_BACK和触摸屏幕空白处）
            optionDialog.setCanceledOnTouchOutside(cancelAble);// 能否点击空白处取消
            optionDialog.show();
        }
    }

    /**
     * Slow motion setting: the current index is in configs.video_slow, and a new choice is sent
     * with command 41034.
     */
    private void showSlowMotionDialog() {
        String title = res.getString(R.string.slowmotion);
        // 取出慢动作选项
        String[] slowmotionUIStrings = res.getStringArray(R.array.setting_video_slow);

        if (slowmotionUIStrings == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "slowmotionUIString == null");
        } else {
            // The row to mark as checked. It is found by matching the label at the stored index,
            // which is explained in getCurCheckIndex.
            int curIndex = getCurCheckIndex(slowmotionUIStrings, CameraApplication.configs.video_slow,
                    R.array.setting_video_slow);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Both flags are cleared before the command goes out. The wait below watches
                    // only isSetValue. The reload it triggers clears isRefresh again itself. The
                    // clicked row index (which) is sent as the value, and getOptionValue later reads
                    // the stored value back as an index into the same array. So the order of each
                    // label array must match the order of values the camera uses.
                    CameraApplication.isRefresh = false;
                    CameraApplication.isSetValue = false;
                    setCmd(41034, which);
                    showLoadingUtil();
                    ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

                        @Override
                        public void run() {
                            for (int i = 0; i < 100 && !CameraApplication.isSetValue; i++) {
                                sleep(100);
                            }
                            sendHandleMsg(REQUEST_UPDATE_SETTING);
                        }
                    });


                    // The dialog closes before the queued command is sent. The worker has already
                    // started and keeps the indicator up until the reload finishes.
                    dialog.dismiss();
                    if (mAdapter != null) {

                    }
                }
            };
            // cancelAble is true, so Back or a tap outside closes the list without sending
            // anything.
            showOptionDialog(title, slowmotionUIStrings, curIndex, listener, true);
        }
    }

    /**
     * 显示白平衡设置对话框
     */
    private void showWhiteBalanceOptionDialog() {
        // White balance: the current index is in configs.white_balance, and a new choice is sent
        // with command 40967.
        CharSequence title = getString(R.string.setting_awb);
        // 取出白平衡选项
        String[] whiteBalanceUIString = res.getStringArray(R.array.setting_white_balance);

        if (whiteBalanceUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "whiteBalanceUIString == null");
        } else {
            int curIndex = getCurCheckIndex(whiteBalanceUIString, CameraApplication.configs.white_balance,
                    R.array.setting_white_balance);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CameraApplication.isRefresh = false;
                    CameraApplication.isSetValue = false;
                    setCmd(40967, which);
                    showLoadingUtil();
                    ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

                        @Override
                        public void run() {
                            // The wait ends when isSetValue turns true or after 100 passes of 100
                            // ms (10 s). Either way a reload follows, so a set that gets no reply
                            // still refreshes the rows from the camera.
                            for (int i = 0; i < 100 && !CameraApplication.isSetValue; i++) {
                                sleep(100);
                            }
                            sendHandleMsg(REQUEST_UPDATE_SETTING);
                        }
                    });
                    dialog.dismiss();
                    if (mAdapter != null) {

                    }
                }
            };
            showOptionDialog(title, whiteBalanceUIString, curIndex, listener, true);
        }
    }

    /**
     * Opened by the "burst" row. It reads configs.photo_auto against setting_photo_auto and sends
     * command 41038. The title reuses the time lapse interval string.
     */
    private void showBurstTimeOptionDialog() {
        CharSequence title = getString(R.string.setting_time_lapse_interval);
        // 取出时间间隔选项
        String[] delayTimeUIString = res.getStringArray(R.array.setting_photo_auto);

        if (delayTimeUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "delayTimeUIString == null");
        } else {
            int curIndex = getCurCheckIndex(delayTimeUIString, CameraApplication.configs.photo_auto,
                    R.array.setting_photo_auto);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CameraApplication.isRefresh = false;
                    CameraApplication.isSetValue = false;
                    setCmd(41038, which);
                    showLoadingUtil();
                    ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

                        @Override
                        public void run() {
                            for (int i = 0; i < 100 && !CameraApplication.isSetValue; i++) {
                                sleep(100);
                            }
                            sendHandleMsg(REQUEST_UPDATE_SETTING);
                        }
                    });
                    dialog.dismiss();
                    if (mAdapter != null) {

                    }
                }
            };
            showOptionDialog(title, delayTimeUIString, curIndex, listener, true);
        }
    }

    /**
     * 显示自拍定时设置对话框
     */
    private void showDelayTimeOptionDialog() {
        // Self timer: it reads configs.photo_self against setting_photo_self and sends a new
        // choice with command 41036.
        CharSequence title = getString(R.string.stream_set_timer);
        // 取出定时选项
        String[] delayTimeUIString = res.getStringArray(R.array.setting_photo_self);

        if (delayTimeUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "delayTimeUIString == null");
        } else {
            int curIndex = getCurCheckIndex(delayTimeUIString, CameraApplication.configs.photo_self,
                    R.array.setting_photo_self);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CameraApplication.isRefresh = false;
                    CameraApplication.isSetValue = false;
                    setCmd(41036, which);
                    showLoadingUtil();
                    ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

                        @Override
                        public void run() {
                            for (int i = 0; i < 100 && !CameraApplication.isSetValue; i++) {
                                sleep(100);
                            }
                            sendHandleMsg(REQUEST_UPDATE_SETTING);
                        }
                    });
                    dialog.dismiss();
                    if (mAdapter != null) {

                    }
                }
            };
            showOptionDialog(title, delayTimeUIString, curIndex, listener, true);
        }
    }

    /**
     * Loop recording choice. It reads configs.record_duration and writes command 40963.
     */
    private void showVideoLoopOptionDialog() {
        // The title comes through MyResources rather than getString. The labels still come from
        // res like the other dialogs.
        CharSequence title = MyResources.getString(this, R.string.setting_video_loop);
        // 取出循环录像选项
        String[] videoLoopUIString = res.getStringArray(R.array.setting_video_loop);

        if (videoLoopUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "videoSizeUIString == null");
        } else {
            int curIndex = getCurCheckIndex(videoLoopUIString, CameraApplication.configs.record_duration,
                    R.array.setting_video_loop);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CameraApplication.isRefresh = false;
                    CameraApplication.isSetValue = false;
                    setCmd(40963, which);
                    showLoadingUtil();
                    ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

                        @Override
                        public void run() {
                            for (int i = 0; i < 100 && !CameraApplication.isSetValue; i++) {
                                sleep(100);
                            }
                            sendHandleMsg(REQUEST_UPDATE_SETTING);
                        }
                    });
                    dialog.dismiss();
                    if (mAdapter != null) {

                    }
                }
            };
            showOptionDialog(title, videoLoopUIString, curIndex, listener, true);
        }
    }

    /**
     * 显示视频分辨率设置对话框
     */
    private void showVideoSizeOptionDialog() {
        // Video resolution: it reads configs.record_quality against setting_video_size and sends a
        // new choice with command 40961.
        CharSequence title = getString(R.string.stream_set_res_vid);
        // 取出视频分辨率设置选项
        String[] videoSizeUIString = res.getStringArray(R.array.setting_video_size);

        if (videoSizeUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "videoSizeUIString == null");
        } else {
            int curIndex = getCurCheckIndex(videoSizeUIString, CameraApplication.configs.record_quality,
                    R.array.setting_video_size);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CameraApplication.isRefresh = false;
                    CameraApplication.isSetValue = false;
                    setCmd(40961, which);
                    showLoadingUtil();
                    ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

                        @Override
                        public void run() {
                            for (int i = 0; i < 100 && !CameraApplication.isSetValue; i++) {
                                sleep(100);
                            }
                            sendHandleMsg(REQUEST_UPDATE_SETTING);
                        }
                    });
                    dialog.dismiss();
                    if (mAdapter != null) {

                    }
                }
            };
            showOptionDialog(title, videoSizeUIString, curIndex, listener, true);
        }
    }

    /**
     * 显示图片尺寸设置对话框
     */
    private void showImageSizeOptionDialog() {
        // Photo resolution: it reads configs.photo_quality against setting_photo_size and sends a
        // new choice with command 40965.
        CharSequence title = getString(R.string.stream_set_res_photo);
        // 取出图片尺寸设置选项
        String[] imageSizeUIString = res.getStringArray(R.array.setting_photo_size);

        if (imageSizeUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "imageSizeUIString == null");
        } else {
            int curIndex = getCurCheckIndex(imageSizeUIString, CameraApplication.configs.photo_quality,
                    R.array.setting_photo_size);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CameraApplication.isRefresh = false;
                    CameraApplication.isSetValue = false;
                    setCmd(40965, which);
                    showLoadingUtil();
                    ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

                        @Override
                        public void run() {
                            for (int i = 0; i < 100 && !CameraApplication.isSetValue; i++) {
                                sleep(100);
                            }
                            sendHandleMsg(REQUEST_UPDATE_SETTING);
                        }
                    });
                    dialog.dismiss();
                    if (mAdapter != null) {

                    }
                }
            };
            showOptionDialog(title, imageSizeUIString, curIndex, listener, true);
        }
    }

    /**
     * Finds the label stored at index in array arrayID, then returns where that label sits in arr.
     * Every caller passes the same array twice, so with distinct labels the result equals index.
     * For example, index 2 with labels {A, B, C} gives C, which is found at position 2.
     */
    private int getCurCheckIndex(String[] arr, int index, int arrayID) {
        int curIndex = 0;
        // Throws ArrayIndexOutOfBoundsException when the stored config is negative or not below
        // the array length. For example, a stored 5 against four labels throws.
        String curValue = res.getStringArray(arrayID)[index];
        // There is no break, so with duplicate labels the last match wins. With no match the
        // result stays 0, the first row.
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equals(curValue)) {
                curIndex = i;
            }
        }
        return curIndex;
    }

    // 显示SD卡信息
    private void showCardInfoDialog() {
        getString(R.string.card_set_info);
    }

    // 格式化SD卡确认对话框
    private void showFormatConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.setting_format_desc);
        builder.setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Yes does not send directly. It posts REQUEST_FORMAT_SD_CARD, so the send, the
                // wait and the reload all start from settingHandler.
                sendHandleMsg(REQUEST_FORMAT_SD_CARD);
            }
        });
        // Stored in the dialog field, replacing any earlier reference to a format or WiFi dialog.
        dialog = builder.create();
        dialog.show();
    }

    // 日期时间戳设置对话框
    private void showDateStampOptionDialog() {
        getString(R.string.setting_datestamp);
    }

    // 电源频率设置对话框
    private void showElectricityFrequencyOptionDialog() {
        getString(R.string.setting_power_supply);
    }

    /**
     * Video time lapse: it reads configs.video_timelapse against setting_video_time and sends a
     * new choice with command 41028.
     */
    private void showTimeLapseIntervalDialog() {
        Log.d("debugtag", "showTimeLapseIntervalDialog");
        CharSequence title = getString(R.string.setting_time_lapse_interval);
        // 取出时间间隔选项
        String[] lapseIntevalUIString = res.getStringArray(R.array.setting_video_time);

        if (lapseIntevalUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "videoTimeLapseIntervalString == null");
        } else {
            int curIndex = getCurCheckIndex(lapseIntevalUIString, CameraApplication.configs.video_timelapse,
                    R.array.setting_video_time);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CameraApplication.isRefresh = false;
                    CameraApplication.isSetValue = false;
                    setCmd(41028, which);
                    showLoadingUtil();
                    ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

                        @Override
                        public void run() {
                            for (int i = 0; i < 100 && !CameraApplication.isSetValue; i++) {
                                sleep(100);
                            }
                            sendHandleMsg(REQUEST_UPDATE_SETTING);
                        }
                    });

                    dialog.dismiss();
                    if (mAdapter != null) {

                    }
                }
            };
            showOptionDialog(title, lapseIntevalUIString, curIndex, listener, true);
        }
    }

    // 连拍设置对话框
    private void showBurstOptionDialog() {
        // Opened by the "photo_burst" row. It reads configs.photo_shot against setting_video_short
        // and sends a new choice with command 41048.
        CharSequence title = getString(R.string.setting_burst);
        // 取出连拍选项
        String[] burstUIString = res.getStringArray(R.array.setting_video_short);
        if (burstUIString == null) {
            WriteLogToDevice.writeLog("[Error] -- SettingView: ", "burstUIString == null");
        } else {
            int curIndex = getCurCheckIndex(burstUIString, CameraApplication.configs.photo_shot,
                    R.array.setting_video_short);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CameraApplication.isRefresh = false;
                    CameraApplication.isSetValue = false;
                    setCmd(41048, which);
                    showLoadingUtil();
                    ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

                        @Override
                        public void run() {
                            for (int i = 0; i < 100 && !CameraApplication.isSetValue; i++) {
                                sleep(100);
                            }
                            sendHandleMsg(REQUEST_UPDATE_SETTING);
                        }
                    });

                    dialog.dismiss();
                    if (mAdapter != null) {

                    }
                }
            };
            showOptionDialog(title, burstUIString, curIndex, listener, true);
        }
    }

    private void showCameraConfigurationDialog() {
        // A new WifiAdminTool is made on each open. Here it is used only to read the current SSID
        // so the form can be prefilled.
        wifiAdmin = new WifiAdminTool(this);
        View wifiView = LayoutInflater.from(this).inflate(R.layout.camera_name_password_set, null);
        final EditText txtoldSsid = (EditText) wifiView.findViewById(R.id.camera_name);
        // Double quotes are removed from the current name before it is shown, and the caret is
        // placed after the last character.
        txtoldSsid.setText(wifiAdmin.getSSID().replace("\"", ""));
        txtoldSsid.setSelection(txtoldSsid.getText().length());
        final EditText txtnewPwd = (EditText) wifiView.findViewById(R.id.wifi_password);
        txtnewPwd.setHint(MyResources.getString(this, R.string.wifi_msg));
        dialog = new AlertDialog.Builder(this).setTitle(R.string.camera_wifi_configuration).setView(wifiView) // 设置自定义View
                .setCancelable(true)
                .setPositiveButton(R.string.camera_configuration_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Quotes are stripped again from the typed name, so quote characters are
                        // never sent in the new name.
                        String newSsid = txtoldSsid.getText().toString().replace("\"", "");
                        String oldPwd = "123456";
                        String newPwd = txtnewPwd.getText().toString();
                        // Length limits are counted in chars: 1 to 16 for the name and 8 to 10 for
                        // the password. getBytes uses the platform default charset, so a name with
                        // non-ASCII characters can give more bytes than chars.
                        if (newSsid.length() <= 16 && newSsid.length() >= 1) {
                            if (newPwd.length() <= 10 && newPwd.length() >= 8) {
                                //执行修改
                                CameraApplication.isRefresh = false;
                                showLoadingUtil();
                                // Built here instead of with setCmd because the payload is the
                                // WiFi settings structure with its own total size, not a 4-byte
                                // value. It still goes through handler, so the send keeps its
                                // queue order.
                                IOCtrlMessage msg = new IOCtrlMessage(ConnectActivity.unDevice.getSid(),
                                        41009,
                                        UNIOCtrlDefs.AW_cdr_wifi_setting.combindContent(newSsid.getBytes(),
                                                oldPwd.getBytes(), newPwd.getBytes()),
                                        UNIOCtrlDefs.AW_cdr_wifi_setting.getTotalSize());
                                Message sendMsg = handler.obtainMessage();
                                sendMsg.what = SEND_IOCTRL_MSG;
                                sendMsg.obj = msg;
                                handler.sendMessage(sendMsg);
                                // The wait has no time limit. The loading indicator stays up until
                                // another class sets isRefresh, and then the confirmation in
                                // REQUEST_UPDATE_WIFI is shown.
                                ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        while (!CameraApplication.isRefresh) {
                                            sleep(100);
                                        }
                                        sendHandleMsg(REQUEST_UPDATE_WIFI);
                                    }
                                });

                            } else {
                                // AlertDialog closes on any button press, so after a limit toast
                                // the user has to open the form again.
                                ToastManager.showText(CameraSetting.this, getString(R.string.password_limit));
                            }
                        } else {
                            ToastManager.showText(CameraSetting.this, getString(R.string.camera_name_limit_un));
                        }
                    }
                }).create();
        dialog.show();
    }

    /**
     * 设置列表适配器类
     */
    private class SettingItemAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

        /**
         * The adapter reads the outer items list live and keeps no copy. Any change to items must
         * be followed by notifyDataSetChanged on the main thread.
         */
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the SettingItem type (0 to 7), so a recycled view always has the
            // layout for that kind of row. Each value must stay below getViewTypeCount.
            return items.get(position).getType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SettingItem item = items.get(position);
            ViewHolder holder = null;
            // A layout is inflated only when there is no recycled view. The holder keeps the inner
            // views so later binds skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                switch (item.getType()) {
                    case SettingItem.TYPE_HEADER:// 设置分类
                        convertView = View.inflate(CameraSetting.this, R.layout.widget_setting_header, null);
                        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
                        holder.tvName = tvName;
                        break;
                    case SettingItem.TYPE_SELECTOR:
                    // These five types share the selector layout with a name and a value text.
                    case SettingItem.TYPE_CLICK:
                    case SettingItem.TYPE_CLICK_NO_VALUE:
                    case SettingItem.TYPE_CLICK_NO_RIGHT_ARRAY:
                    case SettingItem.TYPE_PICKER:// 设置项
                        convertView = View.inflate(CameraSetting.this, R.layout.widget_setting_selector, null);
                        holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                        holder.tvValue = (TextView) convertView.findViewById(R.id.tvValue);
                        break;
                    case SettingItem.TYPE_SWITCH:// 开关选择项
                        convertView = View.inflate(CameraSetting.this, R.layout.widget_setting_switcher, null);
                        TextView textName = (TextView) convertView.findViewById(R.id.tvName);
                        Switch swt = (Switch) convertView.findViewById(R.id.switcher);
                        holder.tvName = textName;
                        holder.swtOption = swt;
                        break;
                    case SettingItem.TYPE_EMPTY:// 空项目
                        convertView = View.inflate(CameraSetting.this, R.layout.widget_setting_show, null);
                        holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                        holder.tvValue = (TextView) convertView.findViewById(R.id.tvValue);
                        break;
                    // Other types get the empty layout. The holder's fields all stay null, so
                    // nothing is bound to them below.
                    default:
                        convertView = View.inflate(CameraSetting.this, R.layout.widget_setting_empty, null);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 数据初始化
            if (holder != null) {
                if (holder.tvName != null) {
                    holder.tvName.setText(item.displayName);
                }
                if (holder.tvValue != null) {
                    // The format row is found by comparing its display name with the localized
                    // label. It must match the string REQUEST_OK uses, or the row would show its
                    // empty optionValue instead.
                    if (item.displayName.equals(getString(R.string.setting_format))) {
                        holder.tvValue.setText(getSdText());
                    } else {
                        holder.tvValue.setText(item.optionValue);
                    }


                }
                if (holder.swtOption != null) {
                    // A switch is checked only when the value is exactly "on". Null or any other
                    // text leaves it off.
                    if ("on".equals(item.optionValue)) {
                        holder.swtOption.setChecked(true);
                    } else {
                        holder.swtOption.setChecked(false);
                    }
                    // Tag and listener are set again on every bind because a recycled switch may
                    // have belonged to another row.
                    holder.swtOption.setTag(item);
                    holder.swtOption.setOnCheckedChangeListener(this);
                }
            }
            return convertView;
        }

        /**
         * 取sd卡的空余空间
         */
        private String getSdText() {
            // sdFree is treated as megabytes. 2048 gives 2.0G, and 50 gives 0.049 GB, which is not
            // above 0.1, so it shows 50.0M.
            float mb = CameraApplication.sdFree;

            float gb = (float) (mb / 1024.0);

            String free = "";

            if (mb > 0) {

                // The boundary is strict: 102.4 MB gives exactly 0.1 GB and still shows 102.4M.
                if (gb > 0.1) {

                    free = String.format("%.1f", gb) + "G";

                } else {

                    free = String.format("%.1f", mb) + "M";
                }

            } else {

                // Zero or a negative value is shown with a K suffix, for example 0.0K.
                // String.format uses the default locale, so the decimal mark may be a comma.
                free = String.format("%.1f", CameraApplication.sdFree) + "K";
            }
            return free;
        }

        @Override
        public int getViewTypeCount() {
            // Must be larger than the largest type value (TYPE_EMPTY is 7), because ListView
            // requires getItemViewType to return 0 to count-1.
            return 9;// view 类型总数
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows reported as not enabled cannot be tapped, so onItemClick never receives
            // headers, empty rows or switch rows.
            int type = items.get(position).getType();
            if (type == SettingItem.TYPE_HEADER || type == SettingItem.TYPE_EMPTY || type == SettingItem.TYPE_SWITCH) {
                return false;
            }
            return true;
        }

        private class ViewHolder {
            public TextView tvName;
            public Switch swtOption;
            public TextView tvValue;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundBtn, boolean isChecked) {

        }
    }

    /**
     * 设置项
     */
    public static class SettingItem implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Type codes run 1 to 7 in a chain from TYPE_PICKER to TYPE_EMPTY, with TYPE_HEADER at 0.
         * Adapter view types and the click switch both rely on these exact values.
         */
        public static final int TYPE_PICKER = 1;
        public static final int TYPE_SELECTOR = 2;
        public static final int TYPE_SWITCH = TYPE_SELECTOR + 1;
        public static final int TYPE_CLICK = TYPE_SWITCH + 1;
        public static final int TYPE_CLICK_NO_VALUE = TYPE_CLICK + 1;
        public static final int TYPE_CLICK_NO_RIGHT_ARRAY = TYPE_CLICK_NO_VALUE + 1;
        public static final int TYPE_EMPTY = TYPE_CLICK_NO_RIGHT_ARRAY + 1;
        public static final int TYPE_HEADER = 0;
        public boolean enable = true;
        public String displayName;
        public String optionValue;
        public String optionName;
        public int type;

        /**
         * optionValue is resolved once here from the current configs. Showing a new value means
         * building a new item, as REQUEST_OK does.
         */
        public SettingItem(String displayName, String optionName, int type) {
            this.displayName = displayName;
            this.optionName = optionName;
            // Needs the outer static res to be set already, which onCreate does before any rows
            // are built.
            this.optionValue = getOptionValue(optionName);
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public boolean equals(Object compareItem) {
            if (this == compareItem) {
                return true;
            }
            if (compareItem == null) {
                return false;
            }
            if (getClass() != compareItem.getClass()) {
                return false;
            }
            SettingItem item = (SettingItem) compareItem;
            if (item != null && item.optionName != null) {
                if (optionName.equals(item.optionName)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 通过命令名称获取当前设置值的显示文字
         */
        private String getOptionValue(String optionName) {
            // Each config field holds an index into the matching label array, and the label at
            // that index becomes the row's value. For example, record_quality 1 shows the second
            // label of setting_video_size. Names not listed, including "" for headers, return "".
            String retValue = "";
            int retIndex;
            if ("video_resolution".equals(optionName)) {
                retIndex = CameraApplication.configs.record_quality;
                retValue = res.getStringArray(R.array.setting_video_size)[retIndex];
            }

            if ("loop_record".equals(optionName)) {
                retIndex = CameraApplication.configs.record_duration;
                retValue = res.getStringArray(R.array.setting_video_loop)[retIndex];
            }

            if ("time_lapse".equals(optionName)) {
                retIndex = CameraApplication.configs.video_timelapse;
                retValue = res.getStringArray(R.array.setting_video_time)[retIndex];
            }

            if ("slow_motion".equals(optionName)) {
                retIndex = CameraApplication.configs.video_slow;
                retValue = res.getStringArray(R.array.setting_video_slow)[retIndex];
            }


            if ("photo_resolution".equals(optionName)) {
                retIndex = CameraApplication.configs.photo_quality;
                retValue = res.getStringArray(R.array.setting_photo_size)[retIndex];
            }

            // "burst" reads setting_photo_auto and "photo_burst" reads setting_video_short. These
            // are the same pairs the two dialogs use, so the shown value and the checked row
            // agree.
            if ("burst".equals(optionName)) {
                retIndex = CameraApplication.configs.photo_auto;
                retValue = res.getStringArray(R.array.setting_photo_auto)[retIndex];
            }

            if ("self_timer".equals(optionName)) {
                retIndex = CameraApplication.configs.photo_self;
                retValue = res.getStringArray(R.array.setting_photo_self)[retIndex];
            }

            if ("photo_burst".equals(optionName)) {
                retIndex = CameraApplication.configs.photo_shot;
                retValue = res.getStringArray(R.array.setting_video_short)[retIndex];
            }

            if ("awb".equals(optionName)) {
                retIndex = CameraApplication.configs.white_balance;
                retValue = res.getStringArray(R.array.setting_white_balance)[retIndex];
            }


            return retValue;
        }
    }
}
