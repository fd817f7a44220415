/*
 * Shows the camera's current settings as a grouped list and changes them one at a time over the
 * camera command channel. At start-up it requests every current setting, then merges the reply
 * into a fixed order with four section header rows. Tapping a row either opens another screen,
 * shows the clock dialog, or asks the camera for that setting's options. The reply opens a picker,
 * and the chosen value is sent back as a set-setting command. Camera replies arrive through
 * onReceiveMessage and are relayed by message code (2, 3 or 9) to the handler, which updates the
 * list and the picker.
 */
package com.ralvelix.a7.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvelix.a7.PreviewActivity;
import com.ralvelix.lib.lib.AmbaCommand;
import com.ralvelix.lib.lib.AmbaCommandHelper;
import com.ralvelix.lib.lib.CameraMessage;
import com.ralvelix.lib.lib.CameraMessageCallback;
import com.dawnwin.brica.R;
import com.zenvitor.base.BaseActivity;
import com.zenvitor.util.AppConstant;
import com.zenvitor.util.MyGetDate;
import com.zenvitor.util.MyHandler;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.ToastManager;
import com.welrira.CameraApplication;
import com.welrira.DialogActivity;
import com.welrira.adapter.SettingListAdapter;
import com.welrira.entity.SettingEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both the list's click listener and the receiver of camera replies for the
 * AmbaCommandHelper it creates.
 */
public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, CameraMessageCallback {

    private SettingActivity mContext;
    private ListView listview;
    private SettingListAdapter adapter;
    private AmbaCommandHelper mCommandHelper;
    /**
     * Rows in display order, both section headers and settings; the adapter is built on this list,
     * and it is refilled in place on each all-settings reply.
     */
    private List<SettingEntity> listSetting;
    /**
     * Options for the setting being edited, filled from the camera's options reply; indexDialog
     * points into it.
     */
    private List<String> dialogList;
    /**
     * The fixed display order: localized section header strings followed by the camera keys that
     * belong under each one.
     */
    private List<String> listSetKey = new ArrayList<>();
    /**
     * Key and current value of the row last tapped; later handler steps and onActivityResult rely
     * on title still holding that key.
     */
    private String title = "", currentName = "";
    /**
     * indexItem is the tapped row's position in listSetting; indexDialog is the chosen option's
     * position in dialogList, or -1 if the chosen text is not in it.
     */
    private int indexItem, indexDialog;
    private LayoutInflater mInflater;
    /**
     * Option text last returned by the picker; initSetup resets it to empty.
     */
    public static String result;
    private boolean isSize;
    /**
     * wifiPwd is taken from the all-settings reply and handed to the Wi-Fi screen; newCameraClock
     * holds the time string last sent for camera_clock.
     */
    private String wifiPwd, newCameraClock;
    /**
     * Receives codes from onReceiveMessage: 2 after a setting is accepted, 3 after the list is
     * rebuilt, and 9 when options are ready to pick.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Writes the accepted value into the tapped row, closes any open picker and
                // confirms with a toast.
                case 2:
                    SettingEntity entity1 = listSetting.get(indexItem);
                    // The clock is set from the confirmation dialog, not from dialogList, so its
                    // new value comes from newCameraClock instead.
                    if (title.equals("camera_clock")) {
                        entity1.setResult(newCameraClock);
                    } else {
                        entity1.setResult(dialogList.get(indexDialog));
                    }
                    // Puts the updated entity back at the same position before the adapter is told
                    // to redraw.
                    listSetting.remove(indexItem);
                    listSetting.add(indexItem, entity1);
                    adapter.notifyDataSetChanged();
                    if (DialogActivity._instance != null) {
                        DialogActivity._instance.finish();
                    }
                    ToastManager.showText(mContext, MyResources.getString(mContext, R.string.setting_ok));
                    break;
                // Shows the rebuilt list and removes the loading indicator shown by initSetup.
                case 3:
                    adapter.notifyDataSetChanged();
                    hideLoadingUtil();
                    break;
                // The camera sent the options for title; open the picker with the current value
                // and the filtered options.
                case 9:
                    if (title.equals("video_resolution") || title.equals("photo_size")) {
                        isSize = true;
                    }
                    // Skips launching when a picker is already open, so a second reply cannot
                    // stack another dialog.
                    if (DialogActivity._instance == null) {
                        Intent it = new Intent(mContext, DialogActivity.class);
                        it.putExtra(AppConstant.OPTION_NAME_KEY, title);
                        it.putExtra(AppConstant.OPTION_CURRENT_KEY, currentName);
                        it.putExtra(AppConstant.SET_OPTION_KEY, (Serializable) dialogList);
                        // The picker answers through onActivityResult, which acts only on result
                        // code SELECT_OPTION_CODE.
                        startActivityForResult(it, 1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        CameraApplication.getInstance().addActivity(this);
        initialize();
    }

    /**
     * mContext must be set before initSetup and initListview, which pass it on; initSetup must
     * also run first because it creates listSetting for the adapter.
     */
    private void initialize() {
        mContext = this;
        mInflater = LayoutInflater.from(this);
        initBg();
        initTitle();
        initSetup();
        initListview();
    }

    private void initTitle() {
        initializeTitle(R.string.setting, 0);
    }

    /**
     * Resets the edit state, shows loading and asks for all settings; the loading indicator stays
     * until code 3 reaches the handler.
     */
    private void initSetup() {
        isSize = false;
        result = "";
        listSetting = new ArrayList<>();
        dialogList = new ArrayList<>();
        showLoadingUtil();
        mCommandHelper = new AmbaCommandHelper(this);
        mCommandHelper.sendGetAllCurrentSetting();
    }

    private void initListview() {
        listview = (ListView) findViewById(R.id.setting_list);
        adapter = new SettingListAdapter(listSetting, mContext);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }

    /**
     * Records which row was tapped, then routes by its key; the key stays in title for the reply
     * and result steps that follow.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        indexItem = position;
        title = listSetting.get(indexItem).getName();
        currentName = listSetting.get(indexItem).getResult();
        // Section header rows carry localized titles as names and do nothing when tapped.
        if (!title.equals(MyResources.getString(mContext, R.string.setting_tab_video))
                && !title.equals(MyResources.getString(mContext, R.string.setting_tab_photo))
                && !title.equals(MyResources.getString(mContext, R.string.setting_tab_camera)) && !title.equals(MyResources.getString(mContext, R.string.setting_tab_device))) {
            // The Wi-Fi screen gets the SSID from this row and the password kept from the
            // all-settings reply.
            if (title.equals("wifi_ssid")) {
                Intent intent = new Intent(mContext, WifiSettingActivity.class);
                intent.putExtra(AppConstant.WIFI_NAME_KEY, listSetting.get(indexItem).getResult());
                intent.putExtra(AppConstant.WIFI_PWD_KEY, wifiPwd);
                startActivity(intent);
            } else if (title.equals("camera_clock")) {
                showClockDialog();
            } else if (title.equals("hw_version") || title.equals("serial_number")) {
                // read-only entries, nothing to do
            } else if (title.equals("sw_version")) {
                ToastManager.showText(mContext, MyResources.getString(mContext, R.string.setting_vision_hint));
            } else if (title.equals("sdcard_need_format")) {
                startActivity(SdCardSettingActivity.class);
            } else if (title.equals(MyResources.getString(mContext, R.string.base_color))) {
                Intent it = new Intent(this, DialogActivity.class);
                it.putExtra(AppConstant.OPTION_COLOR_KEY, true);
                it.putExtra(AppConstant.OPTION_NAME_KEY, title);
                startActivity(it);
            } else {
                // Every other key asks the camera for its options; the reply reaches the handler
                // as code 9 and opens the picker.
                mCommandHelper.sendGetSingleSettingOptions(title);
            }
        }

    }

    /**
     * After confirmation, sends the string from MyGetDate.getdate() as camera_clock and keeps it
     * in newCameraClock; the camera's acceptance then updates the row through code 2.
     */
    private void showClockDialog() {
        Dialog dialog = new AlertDialog.Builder(mContext).setMessage(R.string.setting_camera_hint)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        newCameraClock = MyGetDate.getdate();
                        mContext.mCommandHelper.sendSetSetting("camera_clock", newCameraClock);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == AppConstant.SELECT_OPTION_CODE) {
            result = data.getStringExtra(AppConstant.OPTION_KEY);
            // in timelapse mode only 30P/60P resolutions are accepted
            if (title.equals("video_resolution") && PreviewActivity.modeType == 2 && !(result.contains("30P") || result.contains("60P"))) {
                ToastManager.showText(mContext, MyResources.getString(mContext, R.string.timelapse_limit2));
            } else {
                // Recorded so code 2 can show dialogList's entry as the row's new value once the
                // camera accepts.
                indexDialog = dialogList.indexOf(result);
                mContext.mCommandHelper.sendSetSetting(title, result);
            }

        }
    }

    @Override
    public void onReceiveErrorMessage(CameraMessage msg, JSONObject obj) {

    }

    /**
     * Replies without a JSON body are dropped. Each handled command is turned into a handler
     * message, and list changes are made through the handler.
     */
    @Override
    public void onReceiveMessage(CameraMessage msg, JSONObject obj) {
        if (obj != null) {
            switch (msg.getCommand()) {
                // Any accepted set-setting reply is treated as confirming the last value sent from
                // this screen.
                case AmbaCommand.AMBA_SET_SETTING:
                    MyHandler.sendMessage(2, null, handler);
                    break;
                case AmbaCommand.AMBA_GET_ALL_CURRENT_SETTINGS:
                    try {
                        // Each element of "param" is an object holding one key and its value;
                        // listAll and listKey are kept as parallel lists so a key's position finds
                        // its entity.
                        JSONArray arr = obj.optJSONArray("param");
                        if (arr != null) {
                            List<SettingEntity> listAll = new ArrayList<>();
                            List<String> listKey = new ArrayList<>();
                            listSetKey.clear();
                            listSetting.clear();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject arrData = arr.optJSONObject(i);
                                // Only the first key of each element is read, so any further keys
                                // in the same element are ignored.
                                String key = arrData.keys().next().toString();
                                String value = arrData.optString(arrData.keys().next().toString());
                                listKey.add(key);
                                // The password is kept for the Wi-Fi screen; it has no place in
                                // listSetKey, so it never becomes a row.
                                if (key.equals("wifi_password")) {
                                    wifiPwd = value;
                                }
                                if (key.equals("sw_version")) {
                                    // Keeps the text between the first and second underscores, for
                                    // example "x_1.2_y" gives "1.2"; with no second underscore the
                                    // substring call throws, and value stays as the text after the
                                    // first underscore.
                                    try {
                                        int index = value.indexOf("_");
                                        value = value.substring(index + 1);
                                        index = value.indexOf("_");
                                        value = value.substring(0, index);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                // The format row shows no value; tapping it opens the SD card
                                // screen.
                                if (key.equals("sdcard_need_format")) {
                                    value = "";
                                }
                                SettingEntity entity = new SettingEntity();
                                entity.setName(key);
                                entity.setResult(value);
                                listAll.add(entity);
                            }
                            // Headers use localized strings so they cannot match a camera key, and
                            // the tap handler recognizes them by the same strings.
                            listSetKey.add(MyResources.getString(mContext, R.string.setting_tab_video));
                            listSetKey.add("video_quality");
                            listSetKey.add("video_stamp");
                            listSetKey.add("video_resolution");

                            listSetKey.add(MyResources.getString(mContext, R.string.setting_tab_photo));
                            listSetKey.add("photo_size");
                            listSetKey.add("photo_stamp");

                            listSetKey.add(MyResources.getString(mContext, R.string.setting_tab_camera));
                            listSetKey.add("buzzer_volume");
                            listSetKey.add("wifi_ssid");
                            listSetKey.add("led_mode");
                            listSetKey.add("camera_clock");

                            listSetKey.add(MyResources.getString(mContext, R.string.setting_tab_device));
                            listSetKey.add("hw_version");
                            listSetKey.add("serial_number");
                            listSetKey.add("sw_version");
                            listSetKey.add("sdcard_need_format");

                            // Headers are always added; a setting key is added only if the camera
                            // reported it. For example, if the reply holds video_quality,
                            // wifi_ssid and hw_version, the rows are: video header, video_quality,
                            // photo header, camera header, wifi_ssid, device header, hw_version,
                            // then the appended format and base colour rows.
                            for (int i = 0; i < listSetKey.size(); i++) {
                                String key = listSetKey.get(i);
                                if (key.equals(MyResources.getString(mContext, R.string.setting_tab_video)) || key.equals(MyResources.getString(mContext, R.string.setting_tab_photo))
                                        || key.equals(MyResources.getString(mContext, R.string.setting_tab_camera))
                                        || key.equals(MyResources.getString(mContext, R.string.setting_tab_device))) {
                                    listSetting.add(new SettingEntity(key, ""));
                                } else {
                                    int index = listKey.indexOf(key);
                                    if (index >= 0) {
                                        listSetting.add(listAll.get(index));
                                    }
                                }

                            }
                            // The format row is added here only when the camera did not report it.
                            if (listKey.indexOf("sdcard_need_format") < 0) {
                                listSetting.add(new SettingEntity("sdcard_need_format", ""));
                            }
                            // The base colour row is always last and is never taken from the
                            // camera reply.
                            listSetting.add(new SettingEntity(MyResources.getString(mContext, R.string.base_color), ""));
                            MyHandler.sendMessage(3, listSetting, handler);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    break;
                case AmbaCommand.AMBA_GET_SINGLE_SETTING_OPTIONS:
                    try {
                        // Options come as a plain array of values; dialogList is cleared only when
                        // the array is present.
                        JSONArray arr = obj.optJSONArray("options");
                        if (arr != null) {
                            dialogList.clear();
                            String param;
                            for (int i = 0; i < arr.length(); i++) {
                                param = arr.opt(i).toString();
                                // Any option whose text contains "240P" or "480 120P" is left out
                                // of the picker.
                                if (!param.contains("240P") && !param.contains("480 120P")) {
                                    dialogList.add(param);
                                }
                            }
                        }
                        // Sent even when "options" is missing, in which case the picker opens with
                        // the options from the previous request.
                        MyHandler.sendMessage(9, dialogList, handler);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onReceiveNotification(JSONObject obj) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoadingUtil();
    }

}
