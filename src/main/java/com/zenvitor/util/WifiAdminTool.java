/*
 * Wraps the system WifiManager to report whether Wi-Fi is on and the current SSID and BSSID, and
 * gives a camera type code.
 */
package com.zenvitor.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Wifi 管理
 */
public class WifiAdminTool {

	private WifiManager wifiManager;

	public WifiAdminTool(Context context) {
		// Using the application context keeps an activity from being held.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public String getSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		// Without connection info, the SSID comes back as an empty string while the BSSID comes
		// back as null. A readable SSID comes back wrapped in double quotes.
		return info == null ? "" : info.getSSID();
	}

	public String getBSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}

	/**
	 * 相机类型：30/60 iCatch，5/7/10 Ambarella，1 全志，8 Novatek。
	 * 从 BSSID 无法判断类型，返回 ConnectActivity 轮询的第一个类型 (30)，由轮询逐个尝试。
	 */
	public int isThiEYECamera(String bssid) {
		// The bssid argument is not read, so any input, null included, gives 30.
		return 30;
	}
}
