/*
 * Immutable record of one ARP-table entry: its IP address, its hardware (MAC) address, and whether
 * it answered a reachability check during the scan.
 */
package com.tortetec.util;

/**
 * A client of the phone's hotspot, from the ARP table.
 */
public class ClientScanResult {

    private String IpAddr;
    private String HWAddr;
    private boolean isReachable;

    public ClientScanResult(String ipAddr, String hWAddr, boolean isReachable) {
        IpAddr = ipAddr;
        HWAddr = hWAddr;
        this.isReachable = isReachable;
    }

    public String getIpAddr() {
        return IpAddr;
    }

    public String getHWAddr() {
        return HWAddr;
    }

    public boolean isReachable() {
        return isReachable;
    }
}
