/*
 * Turns camera operations into messages and hands them to the command handler taken from the
 * socket connection. Each send method builds a new CameraMessage with a numeric id and adds
 * parameters under keys such as param, type or offset. It stores the message in a field and sends
 * it. Replies go to the callback that is current when the message is built; by default that is the
 * helper itself, whose reply methods are empty. startSession starts the handler, sends the
 * session-start message and binds this helper as controller. Connection status then arrives
 * through onConnectionNotify, while notification handlers are registered with the handler itself.
 */
package com.ralvelix.lib.lib;

import com.ralvelix.lib.lib.util.FileUtil;

import java.io.File;

import org.json.JSONObject;

public class AmbaCommandHelper extends ConnectionController implements
        CameraMessageCallback {
    /**
     * Appended to a directory by sendListingWithOptions, so "/tmp" becomes "/tmp -D -S"; the
     * leading space keeps it apart from the path.
     */
    public static final String OPTION_LISTING = " -D -S";
    public static final String TYPE_APP_STATUS = "app_status";
    public static final String TYPE_CAPTURE_MODE = "capture_mode";
    public static final String TYPE_PHOTO_SIZE = "photo_size";
    public static final String TYPE_PIV_ENABLE = "piv_enable";
    public static final String TYPE_PRECISE_CONT_CAPTURING = "precise_cont_capturing";
    public static final String TYPE_SD_CARD_STATUS = "sd_card_status";
    public static final String TYPE_VIDEO_RESOLUTION = "video_resolution";
    public static final String TYPE_ZOOM_FAST = "fast";
    /**
     * Holds only the most recently built message; each send method replaces it before sending.
     */
    private CameraMessage message;
    /**
     * Taken from getInstance() when the helper is created. Anything getInstance returns later does
     * not reach an existing helper, while the static stop() and stopSession() read the connection
     * class directly.
     */
    private CameraCommandHandler commandHandler = AntsSportsCameraSocketConnection.getInstance();
    /**
     * Callback passed to every outgoing message and used by onConnectionNotify; it may be null
     * after unRegisterMessageHandler.
     */
    private CameraMessageCallback mMessageCallback;

    /**
     * Uses the helper as its own callback, whose reply methods do nothing, so replies are dropped
     * unless setMessageHandler supplies another callback.
     */
    public AmbaCommandHelper() {
        mMessageCallback = this;
    }

    public AmbaCommandHelper(CameraMessageCallback cameraMessageCallback) {
        mMessageCallback = cameraMessageCallback;
    }

    /**
     * Static, so a session can be ended without a helper instance. The connection's pending queue
     * is emptied first, so queued commands are discarded. The stop message, built with no
     * callback, then goes through forceSendStopSessionMessage rather than sendMessage.
     */
    public static void stop() {
        CameraMessage stopMessage = new CameraMessage(AmbaCommand.AMBA_STOP_SESSION, null);
        AntsSportsCameraSocketConnection.getInstance().clearMessageQueue();
        AntsSportsCameraSocketConnection.getInstance()
                .forceSendStopSessionMessage(stopMessage);
    }

    public CameraMessageCallback getMessageHandler() {
        return mMessageCallback;
    }

    /**
     * Reports a connection status as a fresh AMBA_START_SESSION message with null JSON. That
     * message is built without a callback because it is delivered directly. Any type other than 1
     * or 2 is ignored.
     */
    public void onConnectionNotify(int type) {
        CameraMessage startMessage = new CameraMessage(AmbaCommand.AMBA_START_SESSION);
        // 1 reports the session start as a message, 2 as an error
        switch (type) {
            default:
                return;
            case 1:
                // The callback may have been cleared by unRegisterMessageHandler, so it is checked
                // before each delivery.
                if (mMessageCallback != null) {
                    this.mMessageCallback.onReceiveMessage(startMessage,
                            null);
                }
                return;
            case 2:
                if (mMessageCallback != null) {
                    this.mMessageCallback.onReceiveErrorMessage(startMessage,
                            null);
                }
        }

    }

    /**
     * Empty default handlers, used while the helper is its own callback.
     */
    public void onReceiveErrorMessage(CameraMessage msg,
            JSONObject obj) {
    }

    public void onReceiveMessage(CameraMessage msg,
            JSONObject obj) {
    }

    public void onReceiveNotification(JSONObject obj) {
    }

    /**
     * The registration is kept by the command handler, not by this helper, so
     * unRegisterMessageHandler does not undo it; only unRegisterNotificationHandler does.
     */
    public void registerNotificationHandler(
            CameraMessageCallback cameraMessageCallback) {
        this.commandHandler
                .registerNotificationHandler(cameraMessageCallback);
    }

    public void sendCancelGetFile(String path) {
        this.message = new CameraMessage(AmbaCommand.AMBA_CANCEL_GET_FILE, this.mMessageCallback);
        this.message.put("param", path);
        this.commandHandler.sendMessage(this.message);
    }

    /**
     * Uses the same id as AMBA_CANCEL_GET_FILE (1287). It differs from sendCancelGetFile only by
     * the extra sent_size field carrying the caller's count.
     */
    public void sendCancelPutFile(String path, int sentSize) {
        this.message = new CameraMessage(1287, this.mMessageCallback);
        this.message.put("param", path);
        this.message.put("sent_size", Integer.valueOf(sentSize));
        this.commandHandler.sendMessage(this.message);
    }

    public void sendChangeBitRate(int bitRate) {
        this.message = new CameraMessage(AmbaCommand.AMBA_CHANGE_BITRATE, this.mMessageCallback);
        this.message.put("param", Integer.valueOf(bitRate));
        this.commandHandler.sendMessage(this.message);
    }

    public void sendChangeDirectory(String directory) {
        this.message = new CameraMessage(AmbaCommand.AMBA_CD, this.mMessageCallback);
        this.message.put("param", directory);
        this.commandHandler.sendMessage(this.message);
    }

    /**
     * Sends id 1284, which has no named constant in AmbaCommand, with no parameters.
     */
    public void sendDirectoryPWD() {
        this.message = new CameraMessage(1284, this.mMessageCallback);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendDeleteFile(String path) {
        this.message = new CameraMessage(AmbaCommand.AMBA_DEL_FILE, this.mMessageCallback);
        this.message.put("param", path);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendForceResetVF() {
        this.message = new CameraMessage(AmbaCommand.AMBA_BOSS_RESETVF, this.mMessageCallback);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendFormat(String drive) {
        this.message = new CameraMessage(AmbaCommand.AMBA_FORMAT, this.mMessageCallback);
        this.message.put("param", drive);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendGetAllCurrentSetting() {
        this.message = new CameraMessage(AmbaCommand.AMBA_GET_ALL_CURRENT_SETTINGS, this.mMessageCallback);
        this.commandHandler.sendMessage(this.message);
    }

    /**
     * Sends the same id as sendGetAllCurrentSetting (3), adding only a param field.
     */
    public void sendGetAllSettingOption(String param) {
        this.message = new CameraMessage(3, this.mMessageCallback);
        this.message.put("param", param);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendGetBatteryLevel() {
        this.message = new CameraMessage(AmbaCommand.AMBA_GET_BATTERY_LEVEL, this.mMessageCallback);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendGetDigitalZoomInfo(String type) {
        this.message = new CameraMessage(AmbaCommand.AMBA_DIGITAL_ZOOM_INFO, this.mMessageCallback);
        this.message.put("type", type);
        this.commandHandler.sendMessage(this.message);
    }

    /**
     * offset and fetch_size are boxed as Long, so values beyond the int range are kept whole in
     * the JSON.
     */
    public void sendGetFile(String path, long offset,
            long fetchSize) {
        this.message = new CameraMessage(AmbaCommand.AMBA_GET_FILE, this.mMessageCallback);
        this.message.put("param", path);
        this.message.put("offset", Long.valueOf(offset));
        this.message.put("fetch_size", Long.valueOf(fetchSize));
        this.commandHandler.sendMessage(this.message);
    }

    public void sendGetMediaInfo(String path) {
        this.message = new CameraMessage(AmbaCommand.AMBA_GET_MEDIAINFO, this.mMessageCallback);
        this.message.put("param", path);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendGetRecordTime() {
        this.message = new CameraMessage(AmbaCommand.AMBA_GET_RECORD_TIME, this.mMessageCallback);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendGetSetting(String type) {
        this.message = new CameraMessage(AmbaCommand.AMBA_GET_SETTING, this.mMessageCallback);
        this.message.put("type", type);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendGetSingleSettingOptions(String setting) {
        this.message = new CameraMessage(AmbaCommand.AMBA_GET_SINGLE_SETTING_OPTIONS, this.mMessageCallback);
        this.message.put("param", setting);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendGetSpace(String type) {
        this.message = new CameraMessage(AmbaCommand.AMBA_GET_SPACE, this.mMessageCallback);
        this.message.put("type", type);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendGetThumb(String type, String path) {
        this.message = new CameraMessage(AmbaCommand.AMBA_GET_THUMB, this.mMessageCallback);
        this.message.put("type", type);
        this.message.put("param", path);
        this.commandHandler.sendMessage(this.message);
    }

    /**
     * Same type and param fields as sendGetThumb, but with id 261 instead of AMBA_GET_THUMB
     * (1025).
     */
    public void sendGetThumbTcp(String type, String path) {
        this.message = new CameraMessage(261, this.mMessageCallback);
        this.message.put("type", type);
        this.message.put("param", path);
        this.commandHandler.sendMessage(this.message);
    }

    /**
     * The ids from 16777219 upwards used in this class have no named constant in AmbaCommand, so
     * renaming or changing those constants does not affect them.
     */
    public void sendIntoIdleStateMode() {
        this.message = new CameraMessage(16777229, this.mMessageCallback);
        this.commandHandler.sendMessage(this.message);
    }

    /**
     * All three listing methods send AMBA_LS; they differ only in whether the param field is set
     * and what it holds. Here it is left out entirely.
     */
    public void sendListing() {
        this.message = new CameraMessage(AmbaCommand.AMBA_LS, this.mMessageCallback);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendListingWithOption(String param) {
        this.message = new CameraMessage(AmbaCommand.AMBA_LS, this.mMessageCallback);
        this.message.put("param", param);
        this.commandHandler.sendMessage(this.message);
    }

    /**
     * A null directory becomes "null -D -S" through string concatenation.
     */
    public void sendListingWithOptions(String directory) {
        this.message = new CameraMessage(AmbaCommand.AMBA_LS, this.mMessageCallback);
        this.message.put("param", directory + OPTION_LISTING);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendOutIdleStateMode() {
        this.message = new CameraMessage(16777230, this.mMessageCallback);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendPIV() {
        this.message = new CameraMessage(16777227, this.mMessageCallback);
        this.commandHandler.sendMessage(this.message);
    }

    /**
     * md5sum comes from FileUtil.getFileMD5, and size from File.length(), which is 0 for a file
     * that does not exist. offset is fixed at 0, so every upload is announced from the start of
     * the file.
     */
    public void sendPutFile(File file, String path) {
        this.message = new CameraMessage(1286, this.mMessageCallback);
        this.message.put("md5sum", FileUtil.getFileMD5(file));
        this.message.put("param", path);
        this.message.put("size", Long.valueOf(file.length()));
        this.message.put("offset", Integer.valueOf(0));
        this.commandHandler.sendMessage(this.message);
    }

    public void sendQuickRecordPause() {
        this.message = new CameraMessage(16777222, this.mMessageCallback);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendQuickRecordResume() {
        this.message = new CameraMessage(16777223, this.mMessageCallback);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendQuickRecordStart() {
        this.message = new CameraMessage(16777221, this.mMessageCallback);
        this.commandHandler.sendMessage(this.message);
    }

    /**
     * Same id as sendForceResetVF; only the param value none_force tells the two requests apart.
     */
    public void sendResetVF() {
        this.message = new CameraMessage(AmbaCommand.AMBA_BOSS_RESETVF, this.mMessageCallback);
        this.message.put("param", "none_force");
        this.commandHandler.sendMessage(this.message);
    }

    public void sendRestartWiFi() {
        this.message = new CameraMessage(16777224, this.mMessageCallback);
        this.commandHandler.sendMessage(this.message);
    }

    /**
     * Sends id 1537 with no parameters, while sendRestartWiFi sends 16777224.
     */
    public void sendRestartWiFis() {
        this.message = new CameraMessage(1537, this.mMessageCallback);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendSetCaptureMode(String mode) {
        this.message = new CameraMessage(16777228, this.mMessageCallback);
        this.message.put("param", mode);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendSetDigitalZoom(String type, String param) {
        this.message = new CameraMessage(AmbaCommand.AMBA_DIGITAL_ZOOM, this.mMessageCallback);
        this.message.put("type", type);
        this.message.put("param", param);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendSetSetting(String type, String param) {
        this.message = new CameraMessage(AmbaCommand.AMBA_SET_SETTING, this.mMessageCallback);
        this.message.put("type", type);
        this.message.put("param", param);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendStartRecord() {
        this.message = new CameraMessage(AmbaCommand.AMBA_RECORD_START, this.mMessageCallback);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendStopRecord() {
        this.message = new CameraMessage(AmbaCommand.AMBA_RECORD_STOP, this.mMessageCallback);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendStopVF() {
        this.message = new CameraMessage(AmbaCommand.AMBA_STOP_VF, this.mMessageCallback);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendTakePhoto() {
        this.message = new CameraMessage(AmbaCommand.AMBA_TAKE_PHOTO, this.mMessageCallback);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendTakePhotoWithMode(String mode) {
        this.message = new CameraMessage(16777220, this.mMessageCallback);
        this.message.put("param", mode);
        this.commandHandler.sendMessage(this.message);
    }

    public void sendStopTimerCapture() {
        this.message = new CameraMessage(16777238, this.mMessageCallback);
        this.commandHandler.sendMessage(this.message);

    }

    public void sendUpgrade(String param) {
        this.message = new CameraMessage(16777219, this.mMessageCallback);
        this.message.put("param", param);
        this.commandHandler.sendMessage(this.message);
    }

    /**
     * Affects only messages built after this call; messages already created keep the callback
     * value they were given.
     */
    public void setMessageHandler(CameraMessageCallback cameraMessageCallback) {
        this.mMessageCallback = cameraMessageCallback;
    }

    /**
     * The command handler is started before the start-session message is handed to it, and this
     * helper is bound as controller only after the message is sent.
     */
    public void startSession() {
        this.message = new CameraMessage(AmbaCommand.AMBA_START_SESSION, this.mMessageCallback);
        this.commandHandler.start();
        this.commandHandler.sendMessage(this.message);
        this.commandHandler.bindController(this);
    }

    /**
     * Reads raw bytes through the command handler, bypassing any message callback.
     */
    public byte[] recv(int length) {
        return this.commandHandler.recv(length);
    }

    /**
     * Does nothing unless the connection's static sessionStart flag is set. Unlike stop(), it
     * leaves the queue untouched, uses sendMessage and attaches this helper's callback.
     */
    public void stopSession() {
        if (AntsSportsCameraSocketConnection.sessionStart) {
            this.message = new CameraMessage(AmbaCommand.AMBA_STOP_SESSION, this.mMessageCallback);
            this.commandHandler.sendMessage(this.message);
        }
    }

    /**
     * Later messages are built with a null callback, and onConnectionNotify stops reporting until
     * setMessageHandler is called again.
     */
    public void unRegisterMessageHandler() {
        this.mMessageCallback = null;
    }

    public void unRegisterNotificationHandler(
            CameraMessageCallback cameraMessageCallback) {
        this.commandHandler
                .unRegisterNotificationHandler(cameraMessageCallback);
    }
}
