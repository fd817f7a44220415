/*
 * Forwards each log line unchanged to the zenvitor WriteLogToDevice helper.
 */
package com.ly.lib.common;

/**
 * 交给 com.zenvitor.util.WriteLogToDevice
 */
public class WriteLogToDevice {

	public static void writeLog(String tag, String msg) {
		com.zenvitor.util.WriteLogToDevice.writeLog(tag, msg);
	}
}
