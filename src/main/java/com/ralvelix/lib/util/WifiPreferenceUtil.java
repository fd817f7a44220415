/*
 * Stores Wi-Fi passwords as strings in a private preferences file named "wifi", keyed by a
 * caller-chosen id. One shared instance comes from getInstance and must be given a context through
 * init before any read or write, since those use the preferences opened there.
 */
package com.ralvelix.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class WifiPreferenceUtil {

    private static WifiPreferenceUtil mInstance = null;
    private SharedPreferences mPref = null;
    private Context mContext = null;

    public static WifiPreferenceUtil getInstance() {
        try {
            if (mInstance == null) {
                mInstance = new WifiPreferenceUtil();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mInstance;
    }

    /**
     * 获得保存的Password
     */
    public String getPassword(String id) {
        // Returns null when nothing is stored under the id.
        return mPref.getString(id, null);
    }

    /**
     * 初始化PrefernceUtil，获得 WIFI preference
     */
    public void init(Context context) {
        // Only the first context is kept; later init calls leave both fields unchanged.
        if (mContext == null) {
            mContext = context;
        }
        if (mPref == null) {
            mPref = context.getSharedPreferences("wifi", Context.MODE_PRIVATE);
        }
    }

    /**
     * 将密码存入preference
     */
    public void putWifi(String key, String pwd) {
        SharedPreferences.Editor edit = mPref.edit();
        edit.putString(key, pwd);
        // commit writes the change before returning, on the calling thread.
        edit.commit();
    }
    
    /**
     * 从preference中删除密码
     */
    public void removeWifi(String key){
        mPref.edit().remove(key).commit();
    }
}
