/*
 * Shows and edits a camera's settings over the command helper. initSetup asks the camera for every
 * current setting; onReceiveMessage turns the reply into a fixed, sectioned list and posts message
 * 3 so the adapter refreshes on the handler. Tapping a row either asks for that setting's options,
 * which come back as message 9 and open DialogActivity, or opens a local dialog for Wi-Fi name,
 * password or clock. The picked value is sent back with sendSetSetting, and its reply posts
 * message 2. A connectivity receiver is registered in initSetup and removed in onDestroy, and it
 * sends the user to ConnectActivity when no link is up.
 */
package com.ralvelix.a12.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvelix.a12.adapter.SettingListAdapter;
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
import com.zenvitor.util.ThreadPoolProxyFactory;
import com.zenvitor.util.ToastManager;
import com.welrira.CameraApplication;
import com.welrira.ConnectActivity;
import com.welrira.DialogActivity;
import com.welrira.entity.SettingEntity;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		CameraMessageCallback {

	private LayoutInflater mInflater;
	private SettingActivity mContext;
	private ListView listview;
	/**
	 * Rows the adapter shows; the same list object is cleared and refilled in place, so the
	 * adapter built in initListview keeps seeing the new data.
	 */
	private List<SettingEntity> listSetting;
	private List<String> listSetKey = new ArrayList<String>();
	private SettingListAdapter adapter;
	/**
	 * indexDialog is the chosen option's position in dialogList, or -1 when the returned text is
	 * not among the options.
	 */
	private int indexItem, indexDialog;// item的序号，dialog内选择序号
	private List<String> dialogList;
	private AmbaCommandHelper mCommandHelper;
	/**
	 * Static, so the last option picked in DialogActivity outlives this instance; it is reset to
	 * an empty string in initSetup.
	 */
	public static String result;
	private boolean isAlive;
	private String newCameraClock; // 本地设置的时间
	private NetState receiver;
	/**
	 * Current Wi-Fi values from the last full settings reply; wifiSSID is compared with a newly
	 * typed name to tell whether it really changed.
	 */
	private String wifiSSID,wifiPwd;
	private boolean isSize;
	/**
	 * title holds the setting key of the last tapped row and is read later by the handler, the
	 * Wi-Fi dialog and onActivityResult, so it must stay set until the reply arrives.
	 */
	private String title = "", currentName = "";
	/**
	 * 0 for an ordinary setting, 1 for a changed Wi-Fi name, 2 for a password change; message 2
	 * uses it to choose between reloading and exiting.
	 */
	int WifiMsgSet;
	Dialog dialog;
	// 获取设置的数据成功后处理
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:// 设置成功返回后调用
				// A Wi-Fi change is expected to drop the current link, so instead of reloading,
				// the app waits five seconds off the UI thread and then closes all activities
				// through CameraApplication.
				if (WifiMsgSet > 0) {
					ToastManager.showText(mContext,MyResources.getString(mContext, R.string.wifi_change_ok_msg));	
					showLoadingUtil();
					ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
								public void run() {
									sleep(5000);
									hideLoadingUtil();
									CameraApplication.getInstance().exit();
								}
							});
				} else {
					// After an ordinary change every setting is fetched again, so the list shows
					// what the camera actually stored; message 3 hides the loader again.
					showLoadingUtil();
					mCommandHelper.sendGetAllCurrentSetting();
					ToastManager.showText(mContext, MyResources.getString(mContext, R.string.setting_ok));
				}
				break;
			case 3:// 在onReceiveMessage获得全部设置后调用
				adapter.notifyDataSetChanged();
				hideLoadingUtil();
				break;
			case 9: // 在onReceiveMessage调用
				// isSize is only ever set to true here and is reset to false in initSetup.
				if (title.equals("video_resolution")
						|| title.equals("photo_size")) {
					isSize = true;
				}
				// Skips opening the picker when one is already alive, so repeated replies do not
				// stack several pickers. Request code 1 brings the choice back to
				// onActivityResult.
				if (DialogActivity._instance == null) {
					Intent it = new Intent(mContext, DialogActivity.class);
					it.putExtra(AppConstant.OPTION_NAME_KEY, title);
					it.putExtra(AppConstant.OPTION_CURRENT_KEY, currentName);					
					it.putExtra(AppConstant.SET_OPTION_KEY, (Serializable) dialogList);
					SettingActivity.this.startActivityForResult(it, 1);
				}
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		CameraApplication.getInstance().addActivity(this);
		initialize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isAlive = true;
	}

	// 初始化
	private void initialize() {
		mContext = this;
		mInflater = LayoutInflater.from(this);
		initBg();
		initView();
		initSetup();
		initListview();
	}

	private void initView() {
		ImageView exit = (ImageView) findViewById(R.id.title_back);
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initSetup() {
		isSize = false;
		result = "";
		listSetting = new ArrayList<SettingEntity>();
		dialogList = new ArrayList<String>();
		// The loader stays up until message 3 arrives after the first full settings reply.
		showLoadingUtil();
		mCommandHelper = new AmbaCommandHelper(this);
		// 刚进入页面就获取当前设置
		mCommandHelper.sendGetAllCurrentSetting();
		receiver = new NetState();
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
				registerReceiver(receiver, filter);
				// Calls the receiver directly with a null intent so the link is checked at once
				// rather than waiting for the first broadcast; onReceive never reads the intent.
				receiver.onReceive(SettingActivity.this, null);
	}

	private void initListview() {
		listview = (ListView) findViewById(R.id.setting_list);
		adapter = new SettingListAdapter(listSetting, mContext);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		WifiMsgSet = 0;
		// Sent on every tap, header rows included, before the row type is checked.
		mCommandHelper.sendStopVF();
		indexItem = position;
		// 获取选择项的标签
		title = listSetting.get(indexItem).getName();
		currentName = listSetting.get(indexItem).getResult();
		// 当是标题时不能进入
		if (title.equals(MyResources.getString(mContext, R.string.setting_tab_video))
				|| title.equals(MyResources.getString(mContext, R.string.setting_tab_photo))
				|| title.equals(MyResources.getString(mContext, R.string.setting_tab_camera))
				|| title.equals(MyResources.getString(mContext, R.string.setting_tab_device))) {
		} else if (title.equals("wifi_ssid")) {
			showCameraConfigurationDialog(listSetting.get(indexItem).getResult());
		} else if (title.equals("wifi_password")) {
			showCameraConfigurationDialog(listSetting.get(indexItem).getResult());
		} else if (title.equals("camera_clock")) {
			showClockDialog();
		} else if (title.equals("hw_version") || title.equals("serial_number")) {
			return;
		} else if (title.equals("sw_version")) {
			ToastManager.showText(mContext, MyResources.getString(mContext, R.string.setting_vision_hint));
		} else if (title.equals("sdcard_need_format")) {
			this.startActivity(SdCardSettingActivity.class);
		} else if (title.equals(MyResources.getString(mContext, R.string.base_color))) {
			Intent it = new Intent(mContext, DialogActivity.class);
			it.putExtra(AppConstant.OPTION_COLOR_KEY, true);
			it.putExtra(AppConstant.OPTION_NAME_KEY, title);
			this.startActivity(it);
		} 
		else if (title.equals("video_timelapse")) {
			// Time-lapse is offered only when the cached resolution contains "30P" and not
			// "SuperView"; for example a resolution of "1080 30P" passes, while "1080 60P" shows
			// the limit toast.
			if(ConnectActivity.setInfo.getVideo_resolution().contains("30P") && ! ConnectActivity.setInfo.getVideo_resolution().contains("SuperView")){
				mCommandHelper.sendGetSingleSettingOptions(title);
			}else{
				ToastManager.showText(mContext, MyResources.getString(mContext, R.string.timelapse_limit));
			}
		}else{
			// 获取单项内容
			mCommandHelper.sendGetSingleSettingOptions(title);
		}
	}
	// wifi名称、 密码
		private void showCameraConfigurationDialog(String wifiHint) { 
			View wifiView = LayoutInflater.from(this).inflate(R.layout.camera_name_password_set_2, null);
			LinearLayout wifi_name_ll = (LinearLayout) wifiView.findViewById(R.id.wifi_name_ll);
			LinearLayout wifi_password_ll = (LinearLayout) wifiView.findViewById(R.id.wifi_password_ll);
			final EditText txtoldSsid = (EditText) wifiView.findViewById(R.id.camera_name);
			final EditText txtnewPwd = (EditText) wifiView.findViewById(R.id.wifi_password);
			String wifiTitle = "";
			if (title.equals("wifi_ssid")) {
				wifi_password_ll.setVisibility(View.GONE);
				txtoldSsid.setText(wifiHint);
				wifiTitle = MyResources.getString(mContext, R.string.camera_wifi_name_configuration);
			} else if (title.equals("wifi_password")) {
				wifi_name_ll.setVisibility(View.GONE);
				txtnewPwd.setText(wifiHint);
				wifiTitle = MyResources.getString(mContext, R.string.camera_wifi_pass_configuration);
			}
			dialog = new AlertDialog.Builder(this)
					.setTitle(wifiTitle)
					.setView(wifiView).setCancelable(true)
					.setPositiveButton(R.string.camera_configuration_set,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int which) {
									if (title.equals("wifi_ssid")) {
										WifiMsgSet =1;
										 String newSsid = txtoldSsid.getText().toString();
										 // An unchanged name resets the flag to 0, so its reply is
										 // handled as an ordinary change and the app does not
										 // exit.
										 if(newSsid.equals(wifiSSID)){
											 WifiMsgSet = 0;
										 }
										// Names must be 1 to 18 characters and passwords 8 to 10;
										// anything else only shows a toast and sends nothing.
										if (newSsid.length() <= 18 && newSsid.length() >= 1) {
											try {
												// Writes true into the private "mShowing" field
												// declared in the dialog's superclass. The send is
												// inside the same try, so if the field lookup
												// throws, the change is not sent.
												Field localField = dialog.getClass().getSuperclass()
														.getDeclaredField("mShowing");
												localField.setAccessible(true);
												localField.set(dialogInterface, true);
												mCommandHelper.sendSetSetting("wifi_ssid", newSsid);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											ToastManager.showText(mContext, getString(R.string.camera_name_limit_a12));// 长度
										}
									} else if (title.equals("wifi_password")) {
										WifiMsgSet = 2;
										String newPwd = txtnewPwd.getText().toString();
										if (newPwd.length() <= 10 && newPwd.length() >= 8) {
												try {
													Field localField = dialog.getClass().getSuperclass()
															.getDeclaredField("mShowing");
													localField.setAccessible(true);
													localField.set(dialogInterface, true);
													mCommandHelper.sendSetSetting("wifi_password", newPwd);
												} catch (Exception e) {
													e.printStackTrace();
												}
										} else {
											ToastManager.showText(mContext, getString(R.string.password_limit));
											return;
										}
									}
								}
							}).create();
			dialog.show();

		}

		private void showClockDialog() {
			Dialog dialog = new AlertDialog.Builder(mContext)
					.setMessage(R.string.setting_camera_hint)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The phone's current date text becomes the camera clock; there is no
							// picker, the user only confirms.
							newCameraClock = MyGetDate.getdate();
							mContext.mCommandHelper.sendSetSetting("camera_clock", newCameraClock);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							return;
						}
					}).create();
			dialog.show();
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this result code carries a choice. The chosen text is sent under the key saved in
		// title when the row was tapped.
		if (resultCode == AppConstant.SELECT_OPTION_CODE) {
			result = data.getStringExtra(AppConstant.OPTION_KEY);// 选中了哪项内容
			indexDialog = dialogList.indexOf(result);
			mContext.mCommandHelper.sendSetSetting(title, result);
		}

	}

	public void onReceiveErrorMessage(CameraMessage msg, JSONObject errorObj) {
	}

	public void onReceiveMessage(CameraMessage msg, JSONObject obj) {
		// 服务器返回命令编码
		if (obj != null) {
			switch (msg.getCommand()) {
			case AmbaCommand.AMBA_SET_SETTING:
				// 在sendSetSetting时的返回
				MyHandler.sendMessage(2, null, handler);
				break;
			case AmbaCommand.AMBA_GET_ALL_CURRENT_SETTINGS:// 在sendGetAllCurrentSetting时调用
				try {
					// Each element of "param" is an object holding one key and its value; only the
					// first key of each object is read.
					JSONArray arr = obj.optJSONArray("param");
					if (arr != null) {
						List<SettingEntity> listAll = new ArrayList<SettingEntity>();
						List<String> listKey = new ArrayList<String>();
						listSetKey.clear();
						listSetting.clear();
						// listAll and listKey fill in step, so the same index in each refers to
						// one setting.
						for (int i = 0; i < arr.length(); i++) {
							JSONObject arrData = arr.optJSONObject(i);
							String key = arrData.keys().next().toString();
							String value = arrData.optString(arrData
									.keys().next()
									.toString());
							listKey.add(key);
							if(key.equals("wifi_password")){
								wifiPwd = value;
							}
							if(key.equals("wifi_ssid")){
								wifiSSID = value;
							}
							// These keys also refresh the shared settings cache on
							// ConnectActivity, which the time-lapse check in onItemClick reads.
							if(key.equals("photo_size")){
								ConnectActivity.setInfo.setPhoto_size(value);
							}
							if(key.equals("video_resolution")){
								ConnectActivity.setInfo.setVideo_resolution(value);
							}
							if(key.equals("video_timelapse")){
								ConnectActivity.setInfo.setTimelapse_video(value);
							}
							if(key.equals("Loop_Record")){
								ConnectActivity.setInfo.setLoop_video(value);
							}
							if(key.equals("photo_autoShoot")){
								ConnectActivity.setInfo.setPrecise_cont_time(value);
							}
							if(key.equals("photo_selfTimer")){
								ConnectActivity.setInfo.setPrecise_selftime(value);
							}
							if(key.equals("photo_burstRate")){
								ConnectActivity.setInfo.setBurst_capture_number(value);
							}
							if(key.equals("sw_version")){
								// Keeps the text between the first and second underscore; for
								// "A_B_C" the first cut gives "B_C" and the second gives "B".
								// Without a second underscore substring(0, -1) throws, the
								// exception is caught, and the value already cut after the first
								// underscore is kept.
								try{
									int index = value.indexOf("_");
			    					value = value.substring(index+1);
			    					index = value.indexOf("_");
			    					value = value.substring(0, index);
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
							if(key.equals("sdcard_need_format")){
								// The format row shows no value; tapping it opens
								// SdCardSettingActivity.
								value = "";
							}
							SettingEntity entity = new SettingEntity();
							entity.setName(key);
							entity.setResult(value);
							listAll.add(entity);
						}
						// 调整listSettings排列，使各项分块
						listSetKey.add(MyResources.getString(mContext, R.string.setting_tab_video));
						listSetKey.add("video_quality");
						listSetKey.add("video_stamp");
						listSetKey.add("video_resolution");
						listSetKey.add("video_timelapse");
						listSetKey.add("Loop_Record");
						listSetKey.add(MyResources.getString(mContext, R.string.setting_tab_photo));
						listSetKey.add("photo_size");
						listSetKey.add("photo_stamp");
						listSetKey.add("photo_autoShoot");
						listSetKey.add("photo_selfTimer");
						listSetKey.add("photo_burstRate");
						listSetKey.add(MyResources.getString(mContext, R.string.setting_tab_camera));
						listSetKey.add("buzzer_volume");
						listSetKey.add("wifi_ssid");
						listSetKey.add("wifi_password");
						listSetKey.add("led_mode");
						listSetKey.add("camera_clock");
						listSetKey.add(MyResources.getString(mContext, R.string.setting_tab_device));
						listSetKey.add("hw_version");
						listSetKey.add("serial_number");
						listSetKey.add("sw_version");
						listSetKey.add("sdcard_need_format");
						for (int i = 0; i < listSetKey.size(); i++) {
							String key = listSetKey.get(i);
							// Header labels become rows with an empty value so they appear in the
							// list and are recognized as headers in onItemClick.
							if (key.equals(MyResources.getString(mContext, R.string.setting_tab_video)) ||					
								key.equals(MyResources.getString(mContext, R.string.setting_tab_photo)) ||
								key.equals(MyResources.getString(mContext, R.string.setting_tab_camera)) ||
								key.equals(MyResources.getString(mContext, R.string.setting_tab_device))) {
								listSetting.add(new SettingEntity(key, ""));
							} else {
								int index = listKey.indexOf(key);
								if (index >= 0) {
									listSetting.add(listAll.get(index));
								}
							}
						}
						// The format row is appended even when the camera omitted it, so it always
						// appears, as the last row.
						if (!listKey.contains("sdcard_need_format")) {
							listSetting.add(new SettingEntity("sdcard_need_format", ""));
						}
						MyHandler.sendMessage(3, listSetting, handler);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			case AmbaCommand.AMBA_GET_SINGLE_SETTING_OPTIONS://在sendGetSingleSettingOptions时的返回
				try {
					// When "options" is missing, dialogList keeps the previous options, yet
					// message 9 is still posted and the picker opens with them.
					JSONArray arr = obj.optJSONArray("options");
					if (arr != null) {
						dialogList.clear();
						for (int i = 0; i < arr.length(); i++) {
							// Each option is turned into its string form whatever its JSON type.
							String param = arr.opt(i).toString();
							dialogList.add(param);
						}
					}
					MyHandler.sendMessage(9, dialogList, handler);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	public void onReceiveNotification(JSONObject arr) {
	}

	protected void onPause() {
		super.onPause();
		isAlive = false;
	}

	protected void onDestroy() {
		super.onDestroy();
		hideLoadingUtil();
		// Pairs with the registration in initSetup.
		unregisterReceiver(receiver);
	}

	//检测是否wifi
	private class NetState extends BroadcastReceiver {
		public void onReceive(Context arg0, Intent arg1) {
			ConnectivityManager manager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = manager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = manager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			AlertDialog.Builder ab = null;
			// When the device reports a mobile network, the alert appears only if both mobile and
			// Wi-Fi are down; otherwise it depends on Wi-Fi alone.
			if (gprs != null) {
				if (!gprs.isConnected() && !wifi.isConnected()) {
					ab = new AlertDialog.Builder(mContext);
					ab.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
					ab.setPositiveButton(MyResources.getString(mContext, R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// OK opens ConnectActivity on top of this screen; this
									// activity is not finished here.
									startActivity(new Intent(SettingActivity.this, ConnectActivity.class));
								}
							}).show();
				}
			} else {
				if (!wifi.isConnected()) {
					ab = new AlertDialog.Builder(mContext);
					ab.setMessage(MyResources.getString(mContext, R.string.camera_connect_stop));
					ab.setPositiveButton(MyResources.getString(mContext, R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									startActivity(new Intent(SettingActivity.this, ConnectActivity.class));
								}
							}).show();
				}
			}
		}
	}
}
