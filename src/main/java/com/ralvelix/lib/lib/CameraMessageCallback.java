package com.ralvelix.lib.lib;

import org.json.JSONObject;

/**
 * Receives the camera's replies to a message, its error replies, and its notifications (msg_id 7).
 */
public interface CameraMessageCallback {

    void onReceiveErrorMessage(CameraMessage msg, JSONObject obj);

    void onReceiveMessage(CameraMessage msg, JSONObject obj);

    void onReceiveNotification(JSONObject obj);
}
