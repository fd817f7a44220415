/*
 * Sends each message to logcat at info level. Once initConfiguration has set the file, it also
 * appends the message with a timestamp to BPRO5/log/log.txt on external storage.
 */
package com.zenvitor.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 把日志写到手机存储
 */
public class WriteLogToDevice {

	private static File logFile;

	public static void initConfiguration() {
		// The directory is created when missing, and the mkdirs result is not checked.
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/BPRO5/log");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		logFile = new File(dir, "log.txt");
	}

	/**
	 * synchronized keeps lines written from different threads from mixing together.
	 */
	public static synchronized void writeLog(String tag, String msg) {
		Log.i(tag, msg);
		// Before initConfiguration, messages go only to logcat.
		if (logFile == null) {
			return;
		}
		try {
			// Opening in append mode on every call keeps earlier lines, and each call closes the
			// writer again.
			FileWriter writer = new FileWriter(logFile, true);
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + tag + " " + msg + "\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
