package com.ly.lib.controller.sdkApi;

import android.util.Log;

import com.icatch.wificam.customer.ICatchWificamSession;

/**
 * The one session with the iCatch camera. prepareSession blocks on the network, so callers run it
 * off the main thread.
 */
public class SDKSession {
	private static final String TAG = "SDKSession";
	// The camera's own address on its Wi-Fi; the SDK takes brica.icatch.host/port over it when set.
	private static final String CAMERA_IP = "192.168.1.1";
	private static ICatchWificamSession session;
	private static volatile boolean sessionPrepared = false;

	public static synchronized boolean prepareSession() {
		ICatchWificamSession newSession = new ICatchWificamSession();
		sessionPrepared = newSession.prepareSession(CAMERA_IP);
		if (sessionPrepared) {
			session = newSession;
		}
		Log.d(TAG, "prepareSession " + sessionPrepared);
		return sessionPrepared;
	}

	public static boolean isSessionOK() {
		return sessionPrepared;
	}

	public static boolean checkWifiConnection() {
		ICatchWificamSession s = session;
		return s != null && s.checkConnection();
	}

	public static synchronized boolean destroySession() {
		sessionPrepared = false;
		boolean ret = session != null && session.destroySession();
		session = null;
		return ret;
	}

	/** The prepared session, or null before prepareSession succeeds. */
	public static ICatchWificamSession getSession() {
		return session;
	}
}
