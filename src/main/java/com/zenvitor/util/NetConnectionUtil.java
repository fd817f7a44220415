/*
 * Tells whether the phone has an active network that is currently connected.
 */
package com.zenvitor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接
 */
public class NetConnectionUtil {

	public static boolean isConn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo gives null, which counts as not connected.
		return info != null && info.isConnected();
	}
}
