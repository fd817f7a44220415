package com.tortetec.nvtkit;

import android.os.Handler;

import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;
import com.welrira.entity.SendCmdParseEntity;
import com.zenvitor.util.LogManager;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Camera calls that are not plain URLs in the screens: the event channel and two settings.
 */
public class NVTKitModel {

    private static final String TAG = "NVTKitModel";

    private static volatile Handler eventHandler;
    private static Thread eventThread;

    /**
     * Sends each camera event to handler as a message whose what is the notification's Cmd and
     * whose obj is the event code (a String). The connection is kept open, and opened again
     * while it drops.
     */
    public static synchronized void setWifiEventListener(Handler handler) {
        eventHandler = handler;
        if (eventThread != null && eventThread.isAlive()) {
            return;
        }
        eventThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    listenEvents();
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, TAG);
        eventThread.setDaemon(true);
        eventThread.start();
    }

    private static void listenEvents() {
        Socket socket = new Socket();
        try {
            String host = Util.getDeciceIP();
            if (host.indexOf(':') > 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            // The camera pushes its events (a Function with Cmd 3020 and the event code as
            // Status) over a TCP connection to port 3333 of its address; the system property
            // brica.novatek.eventport overrides the port.
            socket.connect(new InetSocketAddress(host, Integer.getInteger("brica.novatek.eventport", 3333)), 3000);
            Reader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[512];
            int n;
            while ((n = in.read(buf)) != -1) {
                sb.append(buf, 0, n);
                int end;
                while ((end = sb.indexOf("</Function>")) >= 0) {
                    String xml = sb.substring(0, end + "</Function>".length());
                    sb.delete(0, end + "</Function>".length());
                    ParseResult p = SendCmdParseEntity.qryResult(xml.substring(xml.indexOf('<')));
                    Handler h = eventHandler;
                    if (p != null && h != null) {
                        h.obtainMessage(Integer.parseInt(p.getCmd()), p.getStatus()).sendToTarget();
                    }
                }
            }
        } catch (Exception e) {
            LogManager.e(TAG, "event channel " + e);
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Movie EV (cmd 2005). Returns the camera's status, or null when it did not answer.
     */
    public static String setMovieEV(String ev) {
        ParseResult p = SendCmdParseEntity.qryResult(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=2005&par=" + ev, 2005));
        return p == null ? null : p.getStatus();
    }

    /**
     * Camera date (cmd 3005, str=year-month-day). Returns the camera's status, or null when it did
     * not answer.
     */
    public static String setMovieDate(String year, String month, String day) {
        ParseResult p = SendCmdParseEntity.qryResult(SendCmdParseEntity.sendCommand("http://192.168.1.254/?custom=1&cmd=3005&str=" + year + "-" + month + "-" + day, 3005));
        return p == null ? null : p.getStatus();
    }
}
