package com.ly.lib.controller;

import com.ly.lib.Data.SDKReflectToUI;

import java.util.Map;

/**
 * Maps both ways between the camera's values and their labels, by the map ids of SDKReflectToUI.
 */
public class Refection {
	private SDKReflectToUI sdkReflectToUI = SDKReflectToUI.getInstance();

	/** The label of an SDK value; a value the table lacks is shown as its number. */
	public SDKReflectToUI.UIInfo refecltFromSDKToUI(int mapId, int sdkValue) {
		SDKReflectToUI.UIInfo info = sdkReflectToUI.getTable(mapId).get(sdkValue);
		return info != null ? info : new SDKReflectToUI.UIInfo(String.valueOf(sdkValue));
	}

	/** The SDK value (an Integer) of a label, or null when no option has that label. */
	public Object refecltFromUItoSDK(int mapId, String uiString) {
		for (Map.Entry<Integer, SDKReflectToUI.UIInfo> e : sdkReflectToUI.getTable(mapId).entrySet()) {
			if (e.getValue().uiStringInSetting.equals(uiString)) {
				return e.getKey();
			}
		}
		return null;
	}
}
