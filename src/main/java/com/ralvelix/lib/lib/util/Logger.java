/*
 * Timestamped logger that does work only in debug mode. It then purges old files from a log
 * directory on external storage, makes sure today's log file exists, and queues formatted messages
 * for a LogWriter thread. The constructor runs init (purge, then create) before it builds the
 * queue and starts the writer. close asks the writer to stop and drops queued messages. With
 * debugMode false only the flag is set, so log and close do nothing.
 */
package com.ralvelix.lib.lib.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

public class Logger {

    private static final boolean DISABLE = false;

    private final static String logfile_header = "ants";

    /**
     * Resolved once, when the class is loaded.
     */
    private static final String root_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ants_log/";

    public static final String TYPE_REQUEST = "req:";

    public static final String TYPE_ERROR = "error:";

    public static final String TYPE_RESPONSE = "response:";

    /**
     * One day in milliseconds (86400000), used to turn a time difference into whole days.
     */
    private static final int DAY_TIME_MILLS = 24 * 60 * 60 * 1000;

    private SimpleDateFormat mFormatter;

    private boolean debugMode;

    private LinkedBlockingQueue<String> mMessageQueue;

    private File logFile;

    private LogWriter writer;

    public Logger(boolean debugMode) {
        this.debugMode = debugMode;
        if (this.debugMode) {
            init();
            mMessageQueue = new LinkedBlockingQueue<>();
            mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
            writer = new LogWriter();
            writer.start();
        }
    }

    private void createLogFile() throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // The name is the header, the yyyyMMdd date and ".txt". Every instance created on the same
        // day points at the same file, and an existing file is kept as it is.
        logFile = new File(root_path + logfile_header + format.format(new Date()) + ".txt");
        if (!logFile.exists()) {
            logFile.createNewFile();
        }
    }

    private int daysBetween(Date date1, Date date2) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date1);
        long mills1 = cal.getTimeInMillis();
        cal.setTime(date2);
        long mills2 = cal.getTimeInMillis();
        // Integer division truncates, so a file modified 3.9 days ago counts as 3. Only files at
        // least four full days old pass purgeLogFile's check for more than 3.
        return (int) ((mills1 - mills2) / DAY_TIME_MILLS);
    }

    private void init() {
        File logDir = new File(root_path);
        if (!logDir.exists()) {
            // mkdir creates only the final directory level, not missing parents, and its result is
            // ignored.
            logDir.mkdir();
        }
        try {
            purgeLogFile();
            createLogFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Deletes log files last modified more than three days ago.
    private void purgeLogFile() {
        try {
            Date toDay = new Date(System.currentTimeMillis());
            File logDir = new File(root_path);
            File[] logFiles = logDir.listFiles();
            if (logFiles != null && logFiles.length > 0) {
                for (int i = 0; i < logFiles.length; i++) {
                    if (logFiles[i].isFile() && daysBetween(toDay, new Date(logFiles[i].lastModified())) > 3) {
                        logFiles[i].delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        if (writer != null && writer.isAlive()) {
            // Only sets the flag; the thread is neither interrupted nor joined.
            writer.stop = true;
        }
        if (mMessageQueue != null) {
            mMessageQueue.clear();
        }
    }

    public void log(String type, String content) {
        if (debugMode) {
            StringBuilder message = new StringBuilder();
            // Each entry is the bracketed timestamp, then the type, then the content, then CRLF.
            // For example, TYPE_REQUEST with "ping" gives "[yyyy-MM-dd HH:mm:ss:SSS]req:ping\r\n".
            message.append("[" + mFormatter.format(new Date()) + "]");
            message.append(type);
            message.append(content);
            message.append("\r\n");

            if (mMessageQueue != null) {
                // The queue is unbounded, so add does not block. close empties the queue but keeps
                // it, so messages logged after close are still queued.
                mMessageQueue.add(message.toString());
            }
        }
    }

    class LogWriter extends Thread {

        /**
         * Set by close from another thread to ask the writer to stop.
         */
        private boolean stop = false;

        // Does nothing; queued messages are never written to the log file.
        @Override
        public void run() {
        }
    }
}
