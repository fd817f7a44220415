package com.tortetec.util;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * The camera's address and live-view links, and small text helpers.
 */
public class Util {

    /**
     * The camera's address (host or host:port). Every command URL names 192.168.1.254, and
     * WXClient sends it here instead; file URLs are built from it. The system property
     * brica.novatek.host overrides it; in hotspot mode it is the address found for the camera.
     */
    private static String deviceIP = System.getProperty("brica.novatek.host", "192.168.1.254");

    /**
     * Live-view links; replaced by the camera's answer to cmd 2019.
     */
    public static String movie_url = "rtsp://" + deviceIP + "/xxx.mov";
    public static String photo_url = "http://" + deviceIP + ":8192";

    public static String getDeciceIP() {
        return deviceIP;
    }

    public static void setDeciceIP(String ip) {
        deviceIP = ip;
    }

    /**
     * True when word occurs in text as a whole word (not as part of a longer word), e.g. "MP4" in
     * "2024_0101_120000_001.MP4" but not in "XMP4".
     */
    public static boolean isContainExactWord(String text, String word) {
        return Pattern.compile("\\b" + Pattern.quote(word) + "\\b").matcher(text).find();
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
