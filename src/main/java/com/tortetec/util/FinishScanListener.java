package com.tortetec.util;

import java.util.ArrayList;

/**
 * Callbacks of WifiAPUtil.checkDeviceConnect, called on its worker thread.
 */
public interface FinishScanListener {

    /**
     * The clients found on the phone's hotspot.
     */
    void onFinishScan(ArrayList<ClientScanResult> clients);

    /**
     * The camera's IP among them, or null when it is not there.
     */
    void onDeviceConnect(String device_ip);
}
