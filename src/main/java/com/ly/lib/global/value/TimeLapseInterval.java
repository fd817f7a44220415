package com.ly.lib.global.value;

import com.ly.lib.controller.sdkApi.CameraProperties;
import com.zenvitor.util.LanguageStringUtil;

/**
 * The time-lapse interval options: labels (LanguageStringUtil.timeLapArr, "off" and seconds) and
 * the camera values in seconds at the same indexes.
 */
public class TimeLapseInterval {
	private static final TimeLapseInterval instance = new TimeLapseInterval();
	private static final int[] VALUES = { 0, 1, 2, 3, 5, 10, 30, 60 };

	public static TimeLapseInterval getInstance() {
		return instance;
	}

	public String[] getValueStringList() {
		return LanguageStringUtil.timeLapArr.clone();
	}

	public int[] getValueStringInt() {
		return VALUES.clone();
	}

	/** The label of the camera's current interval; a value without option is shown as its number. */
	public String getCurrentValue() {
		int value = CameraProperties.getInstance().getCurrentTimeLapseInterval();
		for (int i = 0; i < VALUES.length; i++) {
			if (VALUES[i] == value) {
				return LanguageStringUtil.timeLapArr[i];
			}
		}
		return String.valueOf(value);
	}
}
