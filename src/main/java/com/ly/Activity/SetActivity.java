/*
 * Shows the camera settings as a list and lets the user change some of them through pop-up
 * dialogs. initSetup pairs the video-mode setting names from UIDisplayResource with their current
 * values, and initListview hands that list to SetListAdapter. A tap on an editable row opens a
 * single-choice dialog for that setting. Each dialog converts between camera values and display
 * strings with Refection, using the same integer key in both directions, and writes the choice
 * through CameraProperties. It then refills the shared list in place and notifies the adapter.
 * Formatting the card and the initial refresh go through the handler's message codes.
 */
package com.ly.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dawnwin.brica.R;
import com.zenvitor.base.BaseActivity;
import com.zenvitor.util.AppConstant;
import com.zenvitor.util.MyHandler;
import com.zenvitor.util.MyResources;
import com.zenvitor.util.ToastManager;
import com.ly.lib.Data.SDKReflectToUI;
import com.ly.lib.common.WriteLogToDevice;
import com.ly.lib.controller.Refection;
import com.ly.lib.controller.UIDisplayResource;
import com.ly.lib.controller.sdkApi.CameraAction;
import com.ly.lib.controller.sdkApi.CameraProperties;
import com.ly.lib.global.value.TimeLapseInterval;
import com.welrira.CameraApplication;
import com.welrira.DialogActivity;
import com.welrira.entity.SettingEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class SetActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	// Name and shown value of the last tapped row, set in onItemClick; showSettingDialog and
	// handler cases 9 and 2 read them.
	private String title = "";
	private String currentName = "";

	private SetListAdapter adapter;

	private AlertDialog dialog;
	// Shared by reference with the adapter, so after initSetup it is only cleared and refilled,
	// never replaced; a new list object would leave the adapter drawing the old rows.
	private List<SettingEntity> listSetting;
	private ListView listview;
	// Position of the last tapped row; handler case 2 replaces the entity at this position, using
	// the dialogList entry at indexDialog as its new value.
	private int indexItem;
	private int indexDialog;

	private SetActivity mContext;
	private LayoutInflater mInflater;

	private List<String> dialogList;

	private String newCameraClock;
	private String wifiPwd;

	private String TAG = "SetActivity";
	private UIDisplayResource uiDisplayResource = UIDisplayResource.getinstance();
	private CameraProperties cameraProperties = CameraProperties.getInstance();
	private Refection refection = new Refection();
	private CameraAction cameraAction = new CameraAction();
	// Request code passed to startActivityForResult when handler case 9 opens DialogActivity.
	public final static int REQUEST_FORMAT_SD_CARD = 1;

	private Resources res = null;
	// Parallel lists: the string resource ID at index i names the value at index i, so every
	// refill pairs them by index and needs the value list to be at least as long as the name list.
	private ArrayList<Integer> settingNameList = null;
	private ArrayList<String> settingValueList = null;
	// Last single-choice dialog, kept so showOptionDialog can refuse to open a second one while
	// this one is still showing.
	private AlertDialog optionDialog = null;
	public static String result;
	public CameraProperties cameraProperty = CameraProperties.getInstance();
	public SDKReflectToUI sdkReflectToUI = SDKReflectToUI.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initialize();
	}

	// Order matters: initSetup builds listSetting before initListview gives that same list to the
	// adapter, and the refresh message queued in initSetup uses the adapter, so it must be handled
	// after initListview has run.
	private void initialize() {
		mContext = this;
		mInflater = LayoutInflater.from(this);
		CameraApplication.getInstance().addActivity(this);

		initBg();

		initTitle();
		initSetup();
		initListview();
	}

	private void initTitle() {

		initializeTitle(R.string.setting, 0);
	}

	private void initSetup() {
		result = "";
		listSetting = new ArrayList<SettingEntity>();
		dialogList = new ArrayList<String>();
		res = this.getResources();
		// The loading indicator stays up until handler case 3 hides it.
		showLoadingUtil();
		settingNameList = uiDisplayResource.getSettingNameVideoMode();
		settingValueList = uiDisplayResource.getSettingValueVideoMode();
		for (int i = 0; i < settingNameList.size(); i++) {
			SettingEntity se = new SettingEntity(res.getString(settingNameList.get(i)), settingValueList.get(i));
			listSetting.add(se);
		}
		// Message code 3 makes the handler refresh the list and hide the loading indicator.
		MyHandler.sendMessage(3, listSetting, handler);
	}

	private void initListview() {
		listview = (ListView) findViewById(R.id.setting_list);
		adapter = new SetListAdapter(listSetting, mContext);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		indexItem = position;
		title = listSetting.get(indexItem).getName();
		currentName = listSetting.get(indexItem).getResult();

		// Rows for app version, product name, firmware version and about are display-only, so
		// tapping them opens nothing; the adapter draws these same four rows in gray.
		if (!title.equals(MyResources.getString(mContext, R.string.setting_app_version))
				&& !title.equals(MyResources.getString(mContext, R.string.setting_product_name))
				&& !title.equals(MyResources.getString(mContext, R.string.setting_firmware_version))
				&& !title.equals(MyResources.getString(mContext, R.string.setting_about))) {
			showSettingDialog(title);
		}
	}

	public void showSettingDialog(String type) {
		// Picks the dialog by comparing the title field from onItemClick with localized strings;
		// the awake and sleep rows, and any title not matched here, do nothing.
		if (title.equals(MyResources.getString(mContext, R.string.setting_burst))) {
			showBurstOptionDialog();
		} else if (title.equals(MyResources.getString(mContext, R.string.mode_self_timer))) {
			showDelayTimeOptionDialog();
		} else if (title.equals(MyResources.getString(mContext, R.string.setting_awb))) {
			showWhiteBalanceOptionDialog();
		} else if (title.equals(MyResources.getString(mContext, R.string.setting_power_supply))) {
			showElectricityFrequencyOptionDialog();
		} else if (title.equals(MyResources.getString(mContext, R.string.setting_datestamp))) {
			showDateStampOptionDialog();
		} else if (title.equals(MyResources.getString(mContext, R.string.setting_format))) {
			// Formatting is only offered when the camera reports a card; otherwise a plain alert
			// is shown instead.
			if (!cameraProperties.isSDCardExist()) {
				sdCardIsNotReadyAlert();
			} else {
				showFormatConfirmDialog();
			}
		} else if (title.equals(MyResources.getString(mContext, R.string.camera_awake))
				|| title.equals(MyResources.getString(mContext, R.string.camera_sleep))) {
			// awake and sleep items have no dialog
		} else if (MyResources.getString(mContext, R.string.setting_time_lapse).equals(title)
				|| MyResources.getString(mContext, R.string.setting_photo_timelapse).equals(title)) {
			showTimeLapseIntervalDialog();
		}
	}

	private void showTimeLapseIntervalDialog() {
		Log.d("tigertiger", "showTimeLapseIntervalDialog");
		CharSequence title = getString(R.string.setting_time_lapse_interval);
		// Display strings for the interval; getValueStringInt returns the matching camera values
		// at the same indexes.
		String[] lapseIntevalUIString = TimeLapseInterval.getInstance().getValueStringList();
		if (lapseIntevalUIString == null) {
			WriteLogToDevice.writeLog("[Error] -- SettingView: ", "videoTimeLapseIntervalString == null");
		} else {
			int length = lapseIntevalUIString.length;
			int curIdx = 0;
			// Picks the row to pre-check. If the current value equals element 2 of a three-entry
			// list, curIdx becomes 2. With no match it stays 0, and with duplicate entries the
			// last match wins.
			for (int i = 0; i < length; i++) {
				if (lapseIntevalUIString[i].equals(TimeLapseInterval.getInstance().getCurrentValue()))
					curIdx = i;
			}
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the tapped row, so it indexes the int array parallel to the strings
					// shown.
					cameraProperties.setTimeLapseInterval(
							TimeLapseInterval.getInstance().getValueStringInt()[which]);
					dialog.dismiss();
					adapter.notifyDataSetChanged();
					// Re-reads all values from UIDisplayResource, so rows that changed as a side
					// effect of this setter also update.
					settingValueList = getSettingValue();
					listSetting.clear();
					for (int i = 0; i < settingNameList.size(); i++) {
						SettingEntity se = new SettingEntity(res.getString(settingNameList.get(i)),
								settingValueList.get(i));
						listSetting.add(se);
					}

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			};
			// The listener runs as soon as an item is tapped, so one tap applies the choice and
			// closes the dialog.
			showOptionDialog(title, lapseIntevalUIString, curIdx, listener);
		}
	}

	@SuppressWarnings("unused")
	private void showSleepConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.camera_sleep_alert);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cameraAction.sleepCamera();
			}
		});
		builder.create().show();
	}

	private void showFormatConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.setting_format_desc);
		// The empty handler is enough, because AlertDialog buttons dismiss the dialog themselves.
		builder.setNegativeButton(R.string.setting_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton(R.string.setting_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Formatting is handed to the handler as message 1, so it runs on the handler's
				// thread after the dialog closes.
				handler.obtainMessage(1).sendToTarget();
			}
		});
		dialog = builder.create();
		dialog.show();
	}

	private void showDateStampOptionDialog() {
		CharSequence title = res.getString(R.string.setting_datestamp);
		final String[] dateStampUIString = uiDisplayResource.getDateStampUIString();
		if (dateStampUIString == null) {
			WriteLogToDevice.writeLog("[Error] -- SettingView: ", "dateStampUIString == null");
		} else {
			int length = dateStampUIString.length;
			int curIdx = 0;
			// 设置当前选项
			SDKReflectToUI.UIInfo uiInfo = refection
					.refecltFromSDKToUI(3, cameraProperties.getCurrentDateStamp());
			// Key 3 is the date-stamp conversion: the camera's current value becomes a UIInfo, and
			// its uiStringInSetting is matched against the dialog strings to choose the checked
			// row.
			for (int i = 0; i < length; i++) {
				if (dateStampUIString[i].equals(uiInfo.uiStringInSetting))
					curIdx = i;
			}
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Converts the chosen string back with the same key; the result is cast to
					// Integer and unboxed, so the conversion must return a non-null Integer for
					// this key.
					int value = (Integer) refection.refecltFromUItoSDK(3,
							dateStampUIString[which]);
					Log.d("tigertiger", "----------------value =" + value);
					cameraProperties.setDateStamp(value);

					dialog.dismiss();
					settingValueList = getSettingValue();
					// Cleared and refilled in place rather than reassigned, keeping the adapter's
					// reference valid before notifyDataSetChanged.
					listSetting.clear();
					for (int i = 0; i < settingNameList.size(); i++) {
						SettingEntity se = new SettingEntity(res.getString(settingNameList.get(i)),
								settingValueList.get(i));
						listSetting.add(se);
					}

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			};
			showOptionDialog(title, dateStampUIString, curIdx, listener);
		}

	}

	// 设置频率
	private void showElectricityFrequencyOptionDialog() {
		// Same flow as the date stamp dialog, with key 2 and setLightFrequency.
		CharSequence title = res.getString(R.string.setting_power_supply);
		final String[] eleFreUIString = uiDisplayResource.getEleFreValueUIString();
		if (eleFreUIString == null) {
			WriteLogToDevice.writeLog("[Error] -- SettingView: ", "eleFreUIString == null");
		} else {
			int length = eleFreUIString.length;
			int curIdx = 0;
			SDKReflectToUI.UIInfo uiInfo = refection
					.refecltFromSDKToUI(2, cameraProperties.getCurrentLightFrequency());
			for (int i = 0; i < length; i++) {
				if (eleFreUIString[i].equals(uiInfo.uiStringInSetting))
					curIdx = i;
			}
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int value = (Integer) refection
							.refecltFromUItoSDK(2, eleFreUIString[which]);
					cameraProperties.setLightFrequency(value);

					dialog.dismiss();
					settingValueList = getSettingValue();
					listSetting.clear();
					for (int i = 0; i < settingNameList.size(); i++) {
						SettingEntity se = new SettingEntity(res.getString(settingNameList.get(i)),
								settingValueList.get(i));
						listSetting.add(se);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			};
			showOptionDialog(title, eleFreUIString, curIdx, listener);
		}
	}

	private void showWhiteBalanceOptionDialog() {
		// Same flow as the date stamp dialog, with key 1 and setWhiteBalance.
		CharSequence title = res.getString(R.string.setting_awb);
		final String[] whiteBalanceUIString = uiDisplayResource.getWhiteBalanceUIString();
		if (whiteBalanceUIString == null) {
			WriteLogToDevice.writeLog("[Error] -- SettingView: ", "whiteBalanceUIString == null");
		} else {
			int length = whiteBalanceUIString.length;
			int curIdx = 0;
			SDKReflectToUI.UIInfo uiInfo = refection.refecltFromSDKToUI(1,
					cameraProperties.getCurrentWhiteBalance());
			for (int i = 0; i < length; i++) {
				if (whiteBalanceUIString[i].equals(uiInfo.uiStringInSetting))
					curIdx = i;
			}
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int value = (Integer) refection.refecltFromUItoSDK(1,
							whiteBalanceUIString[which]);
					cameraProperties.setWhiteBalance(value);

					dialog.dismiss();
					settingValueList = getSettingValue();
					listSetting.clear();
					for (int i = 0; i < settingNameList.size(); i++) {
						SettingEntity se = new SettingEntity(res.getString(settingNameList.get(i)),
								settingValueList.get(i));
						listSetting.add(se);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			};
			showOptionDialog(title, whiteBalanceUIString, curIdx, listener);
		}
	}

	// 显示延迟时间的设置
	private void showDelayTimeOptionDialog() {
		// Same flow as the date stamp dialog, with key 6 and setCaptureDelay.
		CharSequence title = getString(R.string.stream_set_timer);
		final String[] delayTimeUIString = uiDisplayResource.getDelayTimeUIString();
		if (delayTimeUIString == null) {
			WriteLogToDevice.writeLog("[Error] -- SettingView: ", "delayTimeUIString == null");
		} else {
			int length = delayTimeUIString.length;
			int curIdx = 0;
			SDKReflectToUI.UIInfo uiInfo = refection.refecltFromSDKToUI(6,
					cameraProperties.getCurrentCaptureDelay());
			for (int i = 0; i < length; i++) {
				if (delayTimeUIString[i].equals(uiInfo.uiStringInSetting))
					curIdx = i;
			}
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int value = (Integer) refection.refecltFromUItoSDK(6,
							delayTimeUIString[which]);
					cameraProperties.setCaptureDelay(value);

					dialog.dismiss();
					settingValueList = getSettingValue();
					listSetting.clear();
					for (int i = 0; i < settingNameList.size(); i++) {
						SettingEntity se = new SettingEntity(res.getString(settingNameList.get(i)),
								settingValueList.get(i));
						listSetting.add(se);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			};
			showOptionDialog(title, delayTimeUIString, curIdx, listener);

		}
	}

	private void showBurstOptionDialog() {
		// Same flow as the date stamp dialog, with key 0 and setCurrentBurst.
		CharSequence title = getString(R.string.setting_burst);
		final String[] burstUIString = uiDisplayResource.getBurstNumUIString();
		if (burstUIString == null) {
			WriteLogToDevice.writeLog("[Error] -- SettingView: ", "burstUIString == null");
		} else {
			int length = burstUIString.length;
			int curIdx = 0;
			SDKReflectToUI.UIInfo uiInfo = refection.refecltFromSDKToUI(0,
					cameraProperties.getCurrentBurstNum());
			for (int i = 0; i < length; i++) {
				if (burstUIString[i].equals(uiInfo.uiStringInSetting))
					curIdx = i;
			}
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int value = (Integer) refection.refecltFromUItoSDK(0,
							burstUIString[which]);
					cameraProperties.setCurrentBurst(value);

					dialog.dismiss();
					settingValueList = getSettingValue();
					listSetting.clear();
					for (int i = 0; i < settingNameList.size(); i++) {
						SettingEntity se = new SettingEntity(res.getString(settingNameList.get(i)),
								settingValueList.get(i));
						listSetting.add(se);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			};
			showOptionDialog(title, burstUIString, curIdx, listener);
		}
	}

	// Shown instead of the format confirmation when isSDCardExist is false; OK only closes it.
	public void sdCardIsNotReadyAlert() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_no_sd);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.show();
	}

	private void showOptionDialog(CharSequence title, final CharSequence[] items, int checkedItem,
			android.content.DialogInterface.OnClickListener listener) {
		// 如果对话框已经存在，且正在显示，则直接返回
		if (optionDialog != null && optionDialog.isShowing()) {
			return;
		}
		// Each call builds a new dialog from the given items, so the checked row always reflects
		// the value read just before the call.
		optionDialog = new AlertDialog.Builder(this).setTitle(title)
				.setSingleChoiceItems(items, checkedItem, listener).create();
		optionDialog.show();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 3:// 更新选项列表
				// Redraws the rows filled in by initSetup, then hides the loading indicator shown
				// there.
				adapter.notifyDataSetChanged();
				// 取消加载圈圈
				hideLoadingUtil();

				break;
			case 9:
				// Opens DialogActivity with the tapped row's name, its current value and the
				// dialogList options, and waits for a result under REQUEST_FORMAT_SD_CARD.
				Intent it = new Intent(mContext, DialogActivity.class);
				it.putExtra(AppConstant.OPTION_NAME_KEY, title);
				it.putExtra(AppConstant.OPTION_CURRENT_KEY, currentName);
				it.putExtra(AppConstant.SET_OPTION_KEY, (Serializable) dialogList);
				startActivityForResult(it, REQUEST_FORMAT_SD_CARD);
				break;
			case 2:
				SettingEntity entity = listSetting.get(indexItem);
				// The row whose title is exactly "camera_clock" takes newCameraClock; any other
				// row takes the dialogList entry at indexDialog.
				if (title.equals("camera_clock")) {
					entity.setResult(newCameraClock);
				} else {
					entity.setResult(dialogList.get(indexDialog));
				}
				// Remove and re-add at the same index, so the row keeps its position in the list.
				listSetting.remove(indexItem);
				listSetting.add(indexItem, entity);
				adapter.notifyDataSetChanged();
				ToastManager.showText(mContext, MyResources.getString(mContext, R.string.setting_ok));
				break;
			case 1:
				// formatStorage returns whether the card was formatted, and the toast reports
				// success or failure.
				if (cameraAction.formatStorage()) {
					ToastManager.showText(SetActivity.this,
							MyResources.getString(mContext, R.string.setting_formatted));

				} else {
					ToastManager.showText(SetActivity.this, MyResources.getString(mContext, R.string.dialog_failed));
				}
			}
		}
	};

	// Reads the current video-mode values fresh on each call, in the same order as
	// settingNameList.
	private ArrayList<String> getSettingValue() {
		return uiDisplayResource.getSettingValueVideoMode();
	}

}
