/*
 * Singleton that builds the settings screen rows: a fixed list of string resource ids and a list
 * of current values read from the camera. Refection tables and TimeLapseInterval turn those values
 * into labels. Row i of one list matches entry i of the other, so both must keep the same eight
 * entries in the same order. The option label arrays come from the SDKReflectToUI tables in their
 * display order.
 */
package com.ly.lib.controller;

import com.dawnwin.brica.R;
import com.ly.lib.Data.SDKReflectToUI;
import com.ly.lib.controller.sdkApi.CameraProperties;
import com.ly.lib.global.value.TimeLapseInterval;
import com.zenvitor.util.AppConstant;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * What the settings screen shows: the rows' name ids, their current values (read from the camera,
 * in the same order) and the option labels of each setting.
 */
public class UIDisplayResource {
	private static final UIDisplayResource instance = new UIDisplayResource();
	private final Refection refection = new Refection();
	private final CameraProperties cameraProperties = CameraProperties.getInstance();

	public static UIDisplayResource getinstance() {
		return instance;
	}

	/**
	 * The order here matches getSettingValueVideoMode row for row, so adding or moving a row means
	 * changing both methods.
	 */
	public ArrayList<Integer> getSettingNameVideoMode() {
		return new ArrayList<Integer>(Arrays.asList(R.string.setting_burst, R.string.mode_self_timer,
				R.string.setting_awb, R.string.setting_power_supply, R.string.setting_datestamp,
				R.string.setting_time_lapse, R.string.setting_format, R.string.setting_app_version));
	}

	public ArrayList<String> getSettingValueVideoMode() {
		ArrayList<String> values = new ArrayList<String>();
		// With no session each getter gives -1, which no table holds, so Refection shows the row
		// as the text "-1".
		values.add(refection.refecltFromSDKToUI(0, cameraProperties.getCurrentBurstNum()).uiStringInSetting);
		values.add(refection.refecltFromSDKToUI(6, cameraProperties.getCurrentCaptureDelay()).uiStringInSetting);
		values.add(refection.refecltFromSDKToUI(1, cameraProperties.getCurrentWhiteBalance()).uiStringInSetting);
		values.add(refection.refecltFromSDKToUI(2, cameraProperties.getCurrentLightFrequency()).uiStringInSetting);
		values.add(refection.refecltFromSDKToUI(3, cameraProperties.getCurrentDateStamp()).uiStringInSetting);
		values.add(TimeLapseInterval.getInstance().getCurrentValue());
		// The format row shows no value; the version row shows the app's version constant.
		values.add("");
		values.add(AppConstant.APPVersion);
		return values;
	}

	/**
	 * mapId must be one of the table ids 0, 1, 2, 3 or 6, because getTable gives null for any
	 * other id.
	 */
	private String[] labels(int mapId) {
		ArrayList<String> list = new ArrayList<String>();
		for (SDKReflectToUI.UIInfo info : SDKReflectToUI.getInstance().getTable(mapId).values()) {
			list.add(info.uiStringInSetting);
		}
		return list.toArray(new String[list.size()]);
	}

	public String[] getBurstNumUIString() {
		return labels(0);
	}

	public String[] getWhiteBalanceUIString() {
		return labels(1);
	}

	public String[] getEleFreValueUIString() {
		return labels(2);
	}

	public String[] getDateStampUIString() {
		return labels(3);
	}

	public String[] getDelayTimeUIString() {
		return labels(6);
	}
}
