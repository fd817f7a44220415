/*
 * Lets the user edit the camera's Wi-Fi name and password, then sends them to the camera in two
 * steps. The fields start with the name and password passed in the launching intent. Tapping save
 * opens a confirm dialog that sends the new SSID through the AmbaCommandHelper. Camera replies
 * come in through the CameraMessageCallback methods and are re-posted to a Handler. Its
 * AMBA_SET_SETTING branch sends the password once the SSID reply arrives. After the password reply
 * it restarts the camera's Wi-Fi, stores both values and exits the application 5000 ms later.
 */
package com.ralvelix.a12.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvelix.lib.lib.AmbaCommand;
import com.ralvelix.lib.lib.AmbaCommandHelper;
import com.ralvelix.lib.lib.CameraMessage;
import com.ralvelix.lib.lib.CameraMessageCallback;
import com.dawnwin.brica.R;
import com.zenvitor.base.BaseActivity;
import com.zenvitor.util.AppConstant;
import com.zenvitor.util.MyHandler;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.ThreadPoolProxyFactory;
import com.zenvitor.util.ToastManager;
import com.welrira.CameraApplication;

import org.json.JSONObject;

public class WifiSettingActivity extends BaseActivity implements View.OnClickListener, CameraMessageCallback {

    private WifiSettingActivity mContext;
    private TextView title_save;
    private EditText wifi_name, wifi_pwd;
    /**
     * wifiName and wifiPwd come from the intent; wifiNewName and wifiNewPwd are captured when the
     * dialog is confirmed, and the handler reuses them to send the password and to save both
     * values.
     */
    private String wifiName, wifiPwd, wifiNewName, wifiNewPwd;
    private ImageView show_pwd;
    private AmbaCommandHelper mCommandHelper;
    /**
     * isSetOk tells which setting reply is awaited: false after the SSID is sent, true after the
     * password is sent. isShow is false while the password is masked.
     */
    private boolean isSetOk, isShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_wifi);
        CameraApplication.getInstance().addActivity(this);
        initialize();
    }

    /**
     * The extras must be read and initView must run before initSetup, which copies the extras into
     * the edit fields.
     */
    private void initialize() {
        mContext = WifiSettingActivity.this;
        Intent intent = getIntent();
        wifiName = intent.getStringExtra(AppConstant.WIFI_NAME_KEY);
        wifiPwd = intent.getStringExtra(AppConstant.WIFI_PWD_KEY);
        initBg();
        initTitle();
        initView();
        initSetup();
    }

    private void initTitle() {
        initializeTitle(MyResources.getString(mContext, R.string.wifi_set), 0);
    }

    private void initView() {
        title_save = (TextView) findViewById(R.id.title_save);
        wifi_name = (EditText) findViewById(R.id.wifi_name);
        wifi_pwd = (EditText) findViewById(R.id.wifi_pwd);
        show_pwd = (ImageView) findViewById(R.id.show_pwd);
    }

    private void initSetup() {
        // Built with this activity, which implements CameraMessageCallback; it must exist before
        // any save tap can reach showConfirmDialog.
        mCommandHelper = new AmbaCommandHelper(this);
        wifi_name.setText(wifiName);
        wifi_pwd.setText(wifiPwd);
        title_save.setVisibility(View.VISIBLE);
        title_save.setOnClickListener(this);
        show_pwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_pwd:
                // The first tap shows the password as plain text with the checked icon, the next
                // one masks it again, and so on alternately.
                if (!isShow) {
                    wifi_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    show_pwd.setImageResource(R.drawable.radio_chk);
                } else {
                    wifi_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    show_pwd.setImageResource(R.drawable.radio_nor);
                }
                wifi_pwd.postInvalidate();
                isShow = !isShow;
                break;
            case R.id.title_save:
                showConfirmDialog();
                break;
            default:
                break;
        }
    }

    private void showConfirmDialog() {
        Dialog dialog = new AlertDialog.Builder(mContext).setMessage(MyResources.getString(mContext, R.string.wifi_set_sure)).setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The fields are read only when OK is pressed. An empty name is reported before
                // the password is checked, and nothing is sent unless both fields are non-empty. A
                // name made only of spaces still counts as non-empty here.
                wifiNewName = wifi_name.getText().toString();
                wifiNewPwd = wifi_pwd.getText().toString();
                if (!wifiNewName.equals("")) {
                    if (!wifiNewPwd.equals("")) {
                        // Resetting the flag makes the reply to this SSID trigger the password
                        // step rather than the Wi-Fi restart.
                        isSetOk = false;
                        mCommandHelper.sendSetSetting("wifi_ssid", wifiNewName);
                    } else {
                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.wifi_pwd_msg));
                    }
                } else {
                    ToastManager.showText(mContext, MyResources.getString(mContext, R.string.wifi_name_msg));
                }
            }
        }).setNegativeButton(MyResources.getString(mContext, R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        dialog.show();
    }

    @Override
    public void onReceiveErrorMessage(CameraMessage arg0, JSONObject arg1) {

    }

    @Override
    public void onReceiveMessage(CameraMessage message, JSONObject data) {
        // Replies without data are dropped. For the rest only the command is passed on and the
        // JSON is not used.
        if (data != null) {
            MyHandler.sendMessage(message.getCommand(), null, handler);
        }
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs there whichever thread
     * delivered the reply. The first three cases chain a shutdown: a viewfinder reset stops the
     * viewfinder, that stop ends the session, and the end of the session exits the app.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AmbaCommand.AMBA_BOSS_RESETVF:
                    mCommandHelper.sendStopVF();
                    break;
                case AmbaCommand.AMBA_STOP_VF:
                    mCommandHelper.stopSession();
                    break;
                case AmbaCommand.AMBA_STOP_SESSION:
                    // Hides the loader and exits the application 5000 ms later, without holding
                    // the main thread meanwhile.
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            hideLoadingUtil();
                            CameraApplication.getInstance().exit();
                        }
                    }, 5000);
                    break;
                case AmbaCommand.AMBA_SET_SETTING:
                    // Example: saving name A with password B sends wifi_ssid=A. Its reply arrives
                    // with isSetOk false and sends wifi_password=B. That reply arrives with
                    // isSetOk true and takes the else branch.
                    if (!isSetOk) {
                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.wifi_set_ok));
                        mCommandHelper.sendSetSetting("wifi_password", wifiNewPwd);
                        isSetOk = true;
                    } else {
                        mCommandHelper.sendRestartWiFis();
                        // Stored under ssid and pwd in the CAMERAINFO file; commit writes before
                        // the loader appears.
                        SharedPreferences wifiPreferences = getSharedPreferences(AppConstant.CAMERAINFO, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = wifiPreferences.edit();
                        editor.putString("ssid", wifiNewName);
                        editor.putString("pwd", wifiNewPwd);
                        editor.commit();
                        showLoadingUtil();
                        // The 5000 ms wait runs on a pool thread, so the main thread stays free
                        // while the loader shows.
                        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {

                            @Override
                            public void run() {
                                sleep(5000);
                                hideLoadingUtil();
                                CameraApplication.getInstance().exit();
                            }
                        });
                    }
                    break;
            }
        }
    };

    @Override
    public void onReceiveNotification(JSONObject arg0) {

    }
}
