package com.tortetec.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A parsed camera reply. Which fields are set depends on the command: Cmd and Status always, Value
 * or String for queries, SSID and PASSPHRASE for the Wi-Fi query, the file items for the file
 * list, and for a menu profile Item its Name and the options (Index to Id).
 */
public class ParseResult {

    private String Cmd;
    private String Status;
    private String Value;
    private String str;
    private String SSID;
    private String PASSPHRASE;
    private String Name;
    private ArrayList<FileItem> fileItemList;
    private Map<String, String> deviceStatusMap = new HashMap<String, String>();

    public String getCmd() {
        return Cmd;
    }

    public void setCmd(String cmd) {
        Cmd = cmd;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getString() {
        return str;
    }

    public void setString(String string) {
        str = string;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getPASSPHRASE() {
        return PASSPHRASE;
    }

    public void setPASSPHRASE(String PASSPHRASE) {
        this.PASSPHRASE = PASSPHRASE;
    }

    public void setName(String name) {
        Name = name;
    }

    public ArrayList<FileItem> getFileItemList() {
        return fileItemList;
    }

    public void setFileItemList(ArrayList<FileItem> fileItemList) {
        this.fileItemList = fileItemList;
    }

    public Map<String, String> getDeviceStatusMap() {
        return deviceStatusMap;
    }

    public void setDeviceStatusMap(Map<String, String> deviceStatusMap) {
        this.deviceStatusMap = deviceStatusMap;
    }
}
