/*
 * Runs as a background task while VLC playback is active, waking every 100 ms. About every three
 * seconds it dumps the logcat buffer, searches it for four error phrases, and restarts the player
 * if any of them appear. After each scan it clears logcat so the same errors are not matched
 * again. The loop ends once VlcEngine.isPlay returns false.
 */
package com.tortetec.nvtkit;

import android.util.Log;

import com.tortetec.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.videolan.libvlc.VlcEngine;

// Periodically scans logcat for playback errors and restarts the player when one shows up.
class LogcatMonitor implements Runnable {

    private static final int MAX_MONITOR_PERIOD = 3000;

 @Override
 public void run() {
     int count = 0;
     while (VlcEngine.isPlay()) {
         try {
             Thread.sleep(100);
             count++;

             // MAX_MONITOR_PERIOD / 100 is 30, so a scan runs on every 30th tick, roughly every
             // three seconds; all other ticks skip straight to the next sleep.
             if (count >= MAX_MONITOR_PERIOD / 100) {
                 count = 0;
             } else {
                 continue;
             }

             // Playback may have stopped during the sleep, so it is checked again before a logcat
             // process is started.
             if (!VlcEngine.isPlay()) {
                 break;
             }
             // The -d flag dumps the current buffer and exits, so the read loop below reaches end
             // of stream instead of blocking.
             Process process = Runtime.getRuntime().exec("logcat -d *:V");
             BufferedReader bufferedReader = new BufferedReader(
                     new InputStreamReader(process.getInputStream()));
             StringBuilder log = new StringBuilder();
             String line = "";
             while ((line = bufferedReader.readLine()) != null) {
                 // Lines are joined without separators, so each phrase is searched in one long
                 // string.
                 log.append(line);
             }
             bufferedReader.close();
             process.destroy();

             String allLogInfo = log.toString();
             boolean isDropping = Util.isContainExactWord(allLogInfo, "dropping frame");
             boolean isLate = Util.isContainExactWord(allLogInfo, "PCR  is called too late");
             boolean isObjectFull = Util.isContainExactWord(allLogInfo, "Too many objects");
             boolean isUnableToOpen = Util.isContainExactWord(allLogInfo, "VLC is unable to open the MRL");

             if (isDropping || isLate || isObjectFull || isUnableToOpen) {
                 Log.e("NVTKitModel","dropping frame:"+isDropping+" , PCR late:"+isLate+" , objects full:"+isObjectFull+" , unable to open:"+isUnableToOpen);
                 VlcEngine.restartPlayer();
             }
             // Clear the log so the next scan only sees new entries
             Process clear = Runtime.getRuntime().exec("logcat -c");
             // Waiting for the clear to finish keeps entries already scanned out of the next dump.
             clear.waitFor();
             clear.destroy();
         } catch (IOException e) {
             // An I/O failure skips the clear step, and the next attempt waits another full
             // period.
             continue;
         } catch (InterruptedException e) {
             e.printStackTrace();
         }
     }

 }

}
