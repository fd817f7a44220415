/*
 * Represents one camera command as a numeric message id plus named parameters, and turns them into
 * a JSON object. The id goes under msg_id and each parameter goes under its own key. The constants
 * are the message ids callers pass to the constructor.
 */
package com.ralvelix.lib.lib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AmbaCommand 
{
    public static final int AMBA_BOSS_RESETVF = 259;
    public static final int AMBA_CANCEL_GET_FILE = 1287;
    public static final int AMBA_CD = 1283;
    public static final int AMBA_CHANGE_BITRATE = 16;
    public static final int AMBA_CONTINUE_CAPTURE_STOP = 770;
    public static final int AMBA_DEL_FILE = 1281;
    public static final int AMBA_DIGITAL_ZOOM = 14;
    public static final int AMBA_DIGITAL_ZOOM_INFO = 15;
    public static final int AMBA_FORMAT = 4;
    public static final int AMBA_GET_ALL_CURRENT_SETTINGS = 3;
    public static final int AMBA_GET_BATTERY_LEVEL = 13;
    public static final int AMBA_GET_FILE = 1285;
    public static final int AMBA_GET_MEDIAINFO = 1026;
    public static final int AMBA_GET_RECORD_TIME = 515;
    public static final int AMBA_GET_SETTING = 1;
    public static final int AMBA_GET_SINGLE_SETTING_OPTIONS = 9;
    public static final int AMBA_GET_SPACE = 5;
    public static final int AMBA_GET_THUMB = 1025;
    public static final int AMBA_LS = 1282;
    public static final int AMBA_NOTIFICATION = 7;
    public static final int AMBA_QUERY_SESSION_HOLDER = 1793;
    public static final int AMBA_RECORD_START = 513;
    public static final int AMBA_RECORD_STOP = 514;
    public static final int AMBA_SD_SPEED = 16777218;
    public static final int AMBA_SD_TYPE = 16777217;
    public static final int AMBA_SET_SETTING = 2;
    public static final int AMBA_START_SESSION = 257;
    public static final int AMBA_STOP_SESSION = 258;
    public static final int AMBA_STOP_VF = 260;
    public static final int AMBA_TAKE_PHOTO = 769;
    public static final int AMBA_UNKNOW = 83886081;
    private int command;
    /**
     * Parameters keyed by JSON field name; a later put with the same key replaces the earlier
     * value.
     */
    private Map<String, Object> data;

    public AmbaCommand(int command) {
        this.data = new HashMap<String, Object>();
        this.command = command;
    }

    /**
     * Commands are equal when their ids match, unless both parameter maps are null. Parameter
     * contents are not compared, so two commands with the same id and different parameters count
     * as equal.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AmbaCommand other = (AmbaCommand) obj;
        if (this.command != other.command)
            return false;
        if ((this.data == null) && (other.data == null))
            return false;
        return true;
    }

    public int getCommand() {
        return this.command;
    }

    public int hashCode() {
        // Derived from the id alone, matching equals; for example AMBA_TAKE_PHOTO (769) hashes to
        // 800.
        return 31 + this.command;
    }

    public void put(String key, Object value) {
        this.data.put(key, value);
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // msg_id is written first, so a parameter stored under the key msg_id would replace
            // it, because JSONObject.put overwrites existing keys.
            json.put("msg_id", this.command);
            Iterator<String> iterator = this.data.keySet().iterator();
            while (true) {
                if (!iterator.hasNext())
                    break;
                String key = iterator.next();
                // A parameter whose value is null ends up absent from the JSON, since org.json's
                // put removes the mapping for a null value.
                json.put(key, this.data.get(key));
            }
        } catch (JSONException e) {
            // On a JSON error, such as a non-finite double, the stack trace is printed and the
            // partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }
}
