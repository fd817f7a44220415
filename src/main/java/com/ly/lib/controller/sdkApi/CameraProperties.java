/*
 * Singleton that reads and writes camera properties by code, fetching the current session's
 * property client anew on each call. Each named getter or setter is one get or set call with its
 * property code. hasFuction and cameraModeSupport ask the camera's supported lists, and
 * isSDCardExist asks the control client. Callers such as Main and UIDisplayResource turn the
 * returned numbers into mode codes or labels.
 */
package com.ly.lib.controller.sdkApi;

import com.icatch.wificam.customer.ICatchWificamProperty;
import com.icatch.wificam.customer.ICatchWificamSession;
import com.icatch.wificam.customer.type.ICatchMode;

/**
 * The camera's properties, read and written through the current SDK session. Getters give -1 when
 * there is no session or the camera does not answer.
 */
public class CameraProperties {
	// Property codes: PTP white balance, capture delay, burst number (20504); then vendor codes.
	public static final int WHITE_BALANCE = 0x5005;
	public static final int CAPTURE_DELAY = 0x5012;
	public static final int BURST_NUMBER = 0x5018;
	public static final int LIGHT_FREQUENCY = 0xD601;
	public static final int DATE_STAMP = 0xD602;
	public static final int TIMELAPSE_INTERVAL = 0xD603;
	public static final int CAMERA_MODE = 0xD604;

	/**
	 * Holds no state, so every caller shares the one instance.
	 */
	private static final CameraProperties instance = new CameraProperties();

	public static CameraProperties getInstance() {
		return instance;
	}

	private ICatchWificamProperty client() {
		ICatchWificamSession session = SDKSession.getSession();
		return session == null ? null : session.getPropertyClient();
	}

	private int get(int code) {
		ICatchWificamProperty client = client();
		// -1 means no session; table lookups such as Refection show it as the text "-1".
		return client == null ? -1 : client.getCurrentPropertyValue(code);
	}

	private boolean set(int code, int value) {
		ICatchWificamProperty client = client();
		// False both when there is no session and when the camera refuses the write.
		return client != null && client.setPropertyValue(code, value);
	}

	/** Whether the camera has the property with this code. */
	public boolean hasFuction(int code) {
		ICatchWificamProperty client = client();
		// Asked on each call; with no session the answer is false, the same as an unsupported
		// property.
		return client != null && client.getSupportedProperties().contains(code);
	}

	public boolean cameraModeSupport(ICatchMode mode) {
		ICatchWificamProperty client = client();
		return client != null && client.getSupportedModes().contains(mode);
	}

	public boolean isSDCardExist() {
		ICatchWificamSession session = SDKSession.getSession();
		// Goes through the control client rather than the property client, unlike the other
		// queries.
		return session != null && session.getControlClient().isSDCardExist();
	}

	public int getCurrentBurstNum() {
		return get(BURST_NUMBER);
	}

	public int getCurrentWhiteBalance() {
		return get(WHITE_BALANCE);
	}

	public int getCurrentLightFrequency() {
		return get(LIGHT_FREQUENCY);
	}

	public int getCurrentDateStamp() {
		return get(DATE_STAMP);
	}

	public int getCurrentCaptureDelay() {
		return get(CAPTURE_DELAY);
	}

	public int getCurrentTimeLapseInterval() {
		return get(TIMELAPSE_INTERVAL);
	}

	/** The camera's mode in the numbering ModeActivity highlights ("currentmode"). */
	public int getCurrentCameraMode() {
		// Main compares this value with its CAMERA_MODES entries: a value of 5 becomes pick code
		// 4.
		return get(CAMERA_MODE);
	}

	public boolean setCurrentBurst(int value) {
		return set(BURST_NUMBER, value);
	}

	public boolean setWhiteBalance(int value) {
		return set(WHITE_BALANCE, value);
	}

	public boolean setLightFrequency(int value) {
		return set(LIGHT_FREQUENCY, value);
	}

	public boolean setDateStamp(int value) {
		return set(DATE_STAMP, value);
	}

	public boolean setCaptureDelay(int value) {
		return set(CAPTURE_DELAY, value);
	}

	public boolean setTimeLapseInterval(int value) {
		return set(TIMELAPSE_INTERVAL, value);
	}

	public boolean setCameraMode(int value) {
		// Main changes its modeType only when this returns true.
		return set(CAMERA_MODE, value);
	}
}
