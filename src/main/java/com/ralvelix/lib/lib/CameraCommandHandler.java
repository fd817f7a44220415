package com.ralvelix.lib.lib;

/**
 * The command connection to the camera, as the helpers use it.
 */
public interface CameraCommandHandler {

    void bindController(ConnectionController controller);

    void registerNotificationHandler(CameraMessageCallback notificationCallBack);

    void sendMessage(CameraMessage message);

    byte[] recv(int length);

    void start();

    void stop();

    void unBindController(ConnectionController controller);

    void unRegisterNotificationHandler(CameraMessageCallback notificationCallBack);
}
