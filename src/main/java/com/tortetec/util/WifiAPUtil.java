package com.tortetec.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.zenvitor.util.LogManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * The phone's hotspot state and the camera's place on it. With the hotspot off the phone is a
 * client of the camera's Wi-Fi, and the camera's MAC is the BSSID; with the hotspot on the camera
 * is one of the hotspot's clients.
 */
public class WifiAPUtil {

    private static final String TAG = "WifiAPUtil";

    /**
     * In the order of WifiManager's values 10 to 14.
     */
    public enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

    private final WifiManager mWifiManager;

    public WifiAPUtil(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The hotspot state, read through WifiManager's hidden getWifiApState. A state that cannot be
     * read counts as disabled.
     */
    public WIFI_AP_STATE getWifiApState() {
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApState");
            int state = (Integer) method.invoke(mWifiManager);
            if (state >= 10 && state <= 14) {
                return WIFI_AP_STATE.values()[state - 10];
            }
        } catch (Exception e) {
            LogManager.e(TAG, "getWifiApState " + e);
        }
        return WIFI_AP_STATE.WIFI_AP_STATE_DISABLED;
    }

    /**
     * The MAC of the access point the phone is connected to, i.e. the camera.
     */
    public String getDeviceMac() {
        return mWifiManager.getConnectionInfo().getBSSID();
    }

    /**
     * Looks for mac among the hotspot's clients (the ARP table) on a worker thread, then calls
     * onFinishScan with the clients and onDeviceConnect with the camera's IP, or null.
     *
     * @param onlyReachables list only clients that answer
     */
    public void checkDeviceConnect(final String mac, final boolean onlyReachables, final FinishScanListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ClientScanResult> clients = new ArrayList<ClientScanResult>();
                String deviceIp = null;
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader("/proc/net/arp"));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // IP address, HW type, Flags, HW address, Mask, Device
                        String[] splitted = line.split(" +");
                        if (splitted.length < 4 || !splitted[3].matches("..:..:..:..:..:..")) {
                            continue;
                        }
                        boolean isReachable = InetAddress.getByName(splitted[0]).isReachable(300);
                        if (!onlyReachables || isReachable) {
                            clients.add(new ClientScanResult(splitted[0], splitted[3], isReachable));
                            if (splitted[3].equalsIgnoreCase(mac)) {
                                deviceIp = splitted[0];
                            }
                        }
                    }
                } catch (Exception e) {
                    LogManager.e(TAG, "checkDeviceConnect " + e);
                } finally {
                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (Exception e) {
                    }
                }
                listener.onFinishScan(clients);
                listener.onDeviceConnect(deviceIp);
            }
        }).start();
    }
}
