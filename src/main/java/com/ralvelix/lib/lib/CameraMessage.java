/*
 * Holds one camera command: a numeric msg_id, a map of extra fields, and an optional callback for
 * the reply. The connection puts a token into the map and serializes it with toJsonObject;
 * equality and hashing use only the command, which lets the queue detect duplicates by command.
 */
package com.ralvelix.lib.lib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraMessage {
    private int command;
    private Map<String, Object> data;
    private static final Object mutex = new Object();
    private CameraMessageCallback messageCallback;
    /**
     * Guarded by a static mutex, so all messages share one lock for this flag.
     */
    private volatile boolean isReceivedResponse;

    public CameraMessage() {
        data = new HashMap<String, Object>();
    }

    public CameraMessage(int command) {
        super();
        this.command = command;
        data = new HashMap<String, Object>();
    }

    public CameraMessage(int command, CameraMessageCallback callback) {
        super();
        this.command = command;
        data = new HashMap<String, Object>();
        this.messageCallback = callback;
    }

    /**
     * Data contents are not compared; two messages with the same class and command are equal
     * whatever their fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        CameraMessage other = (CameraMessage) obj;
        if (command != other.command) return false;
        if (data == null && other.data == null) return false;
        return true;
    }

    public Object get(String key) {
        return data.get(key);
    }

    public int getCommand() {
        return command;
    }


    public CameraMessageCallback getCallBack() {
        return messageCallback;
    }

    public String getMessageContent() {
        try {
            JSONObject json = new JSONObject();
            json.put("msg_id", this.command);
            Iterator<String> iterator = data.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                json.put(key, data.get(key));
            }
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Derived from the command alone, matching equals; for example, command 257 hashes to (31 +
     * 257) * 31 = 8928.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + command;
        result = prime * result;
        return result;
    }

    public boolean isReceivedResponse() {
        synchronized (mutex) {
            return isReceivedResponse;
        }
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public void setCommand(int newVal) {
        command = newVal;
    }

    public void setCallback(CameraMessageCallback callback) {
        messageCallback = callback;
    }

    public void setReceivedResponse(boolean newVal) {
        synchronized (mutex) {
            isReceivedResponse = newVal;
        }
    }

    /**
     * msg_id is written first and the map entries after it, so a map key "msg_id" would replace
     * the command; on a JSONException the partly filled object is still returned.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("msg_id", command);
            Iterator<String> iterator = data.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                json.put(key, data.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "CameraMessage [command=" + command + "]";
    }
}
