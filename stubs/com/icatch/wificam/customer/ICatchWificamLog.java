// Stand-in for the iCatch Wi-Fi camera SDK: its log switches. The session writes each exchange
// with the camera through it (PTP = property/control lines, RTP = preview lines) to the system log
// and/or to a file under the given path.
package com.icatch.wificam.customer;

import android.util.Log;

import com.icatch.wificam.customer.type.ICatchLogLevel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ICatchWificamLog {
	private static final ICatchWificamLog instance = new ICatchWificamLog();
	private String fileLogPath;
	private boolean systemLog, fileLog, rtpLog, ptpLog;
	private ICatchLogLevel rtpLevel = ICatchLogLevel.ICH_LOG_LEVEL_ERROR;
	private ICatchLogLevel ptpLevel = ICatchLogLevel.ICH_LOG_LEVEL_ERROR;

	public static ICatchWificamLog getInstance() {
		return instance;
	}

	public void setFileLogPath(String path) { fileLogPath = path; }
	public void setSystemLogOutput(boolean on) { systemLog = on; }
	public void setFileLogOutput(boolean on) { fileLog = on; }
	public void setRtpLog(boolean on) { rtpLog = on; }
	public void setPtpLog(boolean on) { ptpLog = on; }
	public void setRtpLogLevel(ICatchLogLevel level) { rtpLevel = level; }
	public void setPtpLogLevel(ICatchLogLevel level) { ptpLevel = level; }

	/** Writes one line of the given channel ("PTP" or "RTP") when that channel logs this level. */
	synchronized void write(String channel, ICatchLogLevel level, String line) {
		boolean rtp = "RTP".equals(channel);
		if (!(rtp ? rtpLog : ptpLog) || level.compareTo(rtp ? rtpLevel : ptpLevel) < 0) {
			return;
		}
		if (systemLog) {
			Log.println(level == ICatchLogLevel.ICH_LOG_LEVEL_ERROR ? Log.ERROR : Log.INFO, "ICatch" + channel, line);
		}
		if (fileLog && fileLogPath != null) {
			try {
				FileWriter w = new FileWriter(new File(fileLogPath, "icatch_" + channel.toLowerCase() + ".log"), true);
				w.write(line + "\n");
				w.close();
			} catch (IOException e) {
				Log.e("ICatchWificamLog", "file log: " + e.getMessage());
			}
		}
	}
}
