/*
 * Edits the camera's Wi-Fi name and password and applies them through a chain of camera commands.
 * After the user confirms, the name is sent first. The first set-setting reply sends the password,
 * and the second restarts the camera's Wi-Fi, saves the new pair locally and exits the app after
 * five seconds. Camera replies are forwarded by command code to the handler, which drives each
 * step. A separate chain moves from view-finder reset to stopping the view finder, then stopping
 * the session, then a delayed exit.
 */
package com.ralvelix.a7.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
    private EditText wifi_name, wifi_pwd;
    private TextView title_save;
    private ImageView show_pwd;
    /**
     * isShow tracks whether the password is shown as plain text; isSetOk tells the handler whether
     * the SSID step (false) or the password step (true) just completed.
     */
    private boolean isShow, isSetOk;
    private AmbaCommandHelper mCommandHelper;
    /**
     * wifiName and wifiPwd are the values passed in by the settings screen; wifiNewName and
     * wifiNewPwd are the edited values being sent to the camera.
     */
    private String wifiName, wifiPwd, wifiNewName, wifiNewPwd;
    /**
     * Message codes are the AmbaCommand constants themselves, because onReceiveMessage uses the
     * reply's command as the message code.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AmbaCommand.AMBA_SET_SETTING:
                    // First acceptance answers the SSID command, so the password is sent next and
                    // the flag is flipped for the second reply.
                    if (!isSetOk) {
                        ToastManager.showText(mContext, MyResources.getString(mContext, R.string.wifi_set_ok));
                        mCommandHelper.sendSetSetting("wifi_password", wifiNewPwd);
                        isSetOk = true;
                    } else {
                        // Second acceptance answers the password command: restart the camera's
                        // Wi-Fi and keep the new credentials.
                        mCommandHelper.sendRestartWiFis();
                        // Stored under CAMERAINFO as "ssid" and "pwd" with commit, so they are
                        // written before the app exits.
                        SharedPreferences wifiPreferences = WifiSettingActivity.this.getSharedPreferences(AppConstant.CAMERAINFO, 0);
                        SharedPreferences.Editor editor = wifiPreferences.edit();
                        editor.putString("ssid", wifiNewName);
                        editor.putString("pwd", wifiNewPwd);
                        editor.commit();
                        showLoadingUtil();
                        // Waits five seconds on a pool thread, then hides loading and exits the
                        // whole app.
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
                case AmbaCommand.AMBA_STOP_SESSION:
                    // The handler runs on the main thread, so the 5-second wait before the app
                    // exits is posted rather than slept.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingUtil();
                            CameraApplication.getInstance().exit();
                        }
                    }, 5000);
                    break;
                // View-finder reset leads to stopping the view finder, whose reply leads to
                // stopping the session, whose reply triggers the delayed exit below.
                case AmbaCommand.AMBA_BOSS_RESETVF:
                    mCommandHelper.sendStopVF();
                    break;
                case AmbaCommand.AMBA_STOP_VF:
                    mCommandHelper.stopSession();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_wifi);
        initialize();

    }

    /**
     * Reads the current name and password from the launching intent before initSetup puts them
     * into the fields.
     */
    private void initialize() {
        mContext = this;
        CameraApplication.getInstance().addActivity(this);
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

    /**
     * The save button in the title bar is hidden by default and is shown only on this screen.
     */
    private void initSetup() {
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
                // Switches between plain and masked text and swaps the indicator image; isShow is
                // flipped afterwards so the next tap reverses this.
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

    /**
     * Nothing is sent unless the user confirms and both checks pass; the toasts explain which
     * check failed.
     */
    private void showConfirmDialog() {
        Dialog dialog = new AlertDialog.Builder(mContext).setMessage(MyResources.getString(mContext, R.string.wifi_set_sure))
                .setPositiveButton(MyResources.getString(mContext, R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        wifiNewName = wifi_name.getText().toString();
                        wifiNewPwd = wifi_pwd.getText().toString();
                        if (!wifiNewName.equals("")) {
                            // A password needs at least 9 characters: "12345678" (8) is rejected
                            // and "123456789" is accepted.
                            if (wifiNewPwd.equals("") || wifiNewPwd.length() <= 8) {
                                ToastManager.showText(mContext, MyResources.getString(mContext, R.string.password_limit));
                            } else {
                                // Resets the step flag so the first acceptance reply is treated as
                                // the SSID step.
                                isSetOk = false;
                                mCommandHelper.sendSetSetting("wifi_ssid", wifiNewName);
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

    /**
     * Error replies do nothing here, so a rejected name or password produces no message.
     */
    @Override
    public void onReceiveErrorMessage(CameraMessage msg, JSONObject obj) {

    }

    /**
     * Forwards only replies that carry a JSON body, passing the command as the message code so the
     * handler can switch on it.
     */
    @Override
    public void onReceiveMessage(CameraMessage msg, JSONObject obj) {
        if (obj != null) {
            MyHandler.sendMessage(msg.getCommand(), null, handler);
        }
    }

    @Override
    public void onReceiveNotification(JSONObject obj) {

    }

}
