/*
 * Runs a JSON command channel to a camera over one TCP socket, as a process-wide singleton.
 * Callers queue CameraMessage objects with sendMessage after start(). One MessageHandleThread
 * connects, then sends one queued message at a time and waits for its reply before sending the
 * next, reading the stream in between. Replies are cut out of the incoming text by a regex,
 * parsed, copied into AppConstant flags, and passed to the current message's callback or to
 * registered notification handlers. Callers and that thread share the queue, the current message,
 * the reply flag and the session token; stop() closes everything and drops the singleton.
 */
package com.ralvelix.lib.lib;

import android.util.Log;

import com.ralvelix.lib.lib.util.Logger;
import com.zenvitor.util.AppConstant;
import com.zenvitor.util.LogManager;
import com.welrira.CameraApplication;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AntsSportsCameraSocketConnection implements CameraCommandHandler {

    private static final String default_host = "192.168.42.1";
    /**
     * Size of the char array each read fills; one read appends at most this many chars to the
     * pending text.
     */
    private static final int buffer_size = 16384;

    private static final int command_port = 7878;

    /**
     * A matched JSON object is dispatched only if its text contains this key; the first match
     * without it ends the current parsing pass.
     */
    private static final String filter = "msg_id";

    /**
     * Milliseconds socket.connect may take before a SocketTimeoutException, which counts as one
     * used attempt in initialize.
     */
    private static final int connection_timeout = 10000;

    private static final long sleep_timeout = 100;

    /**
     * Read timeout in milliseconds applied to the command socket.
     */
    private static final int so_timeout = 2000;

    private static boolean debugMode = false;

    /**
     * Set true once a session-start reply succeeds and reset by close(), so it reflects whether a
     * session token is in use.
     */
    public static boolean sessionStart = false;

    private static AntsSportsCameraSocketConnection instance = null;

    private static void syncInit() {
        if (instance == null) instance = new AntsSportsCameraSocketConnection();
    }

    /**
     * Creates the instance on first use; after stop() clears it, the next call builds a new
     * connection object with an empty state.
     */
    public static AntsSportsCameraSocketConnection getInstance() {
        if (instance == null) syncInit();
        return instance;
    }

    private ConnectionController mController;

    private List<CameraMessageCallback> mHandlerList;

    /**
     * Null until start() and again after close(); sendMessage drops messages while it is null.
     */
    private LinkedBlockingQueue<CameraMessage> mMessageQueue;

    /**
     * The message whose reply the thread is waiting for; replies are matched against its command.
     */
    private CameraMessage mCurrentMessage;

    private MessageHandleThread mMessageHandlerThread;

    private List<CameraMessageCallback> mNotificationList;

    /**
     * Gate for the send loop: while false, the thread only reads and no queued message is sent.
     */
    private boolean isReceivedResponse = true;


    /**
     * Once set by forceSendStopSessionMessage, sendMessage drops every later message on this
     * instance; stop() discards the instance itself.
     */
    private boolean isStopSet = false;

    static {
        debugMode = true;
    }

    public AntsSportsCameraSocketConnection() {
        mHandlerList = Collections.synchronizedList(new ArrayList<CameraMessageCallback>());
        mNotificationList = Collections.synchronizedList(new ArrayList<CameraMessageCallback>());
    }

    /**
     * equals compares only the command, so contains() is true when any queued message has the same
     * command. A duplicate is still queued, except a repeated AMBA_GET_RECORD_TIME request, which
     * is dropped.
     */
    private void addMessage(CameraMessage message) {
        if (!mMessageQueue.contains(message)) {
            mMessageQueue.add(message);
            Log.d("req_add", message.toString());
        } else if (message.getCommand() != AmbaCommand.AMBA_GET_RECORD_TIME) {
            mMessageQueue.add(message);
            if (debugMode)
                Log.d("req_add", message.toString());
        }
    }

    /**
     * Raises the thread's stop flag and closes its socket so a blocked read or connect ends. It
     * then drops the queue and resets the reply gate, so a later start() begins with no pending or
     * in-flight message.
     */
    private void close() {
        AmbaCameraDataConnection.closeOldDataSocket();

        if (mMessageHandlerThread != null && mMessageHandlerThread.isAlive()) {
            mMessageHandlerThread.stop = true;
            mMessageHandlerThread.closeSocket();
            mMessageHandlerThread = null;
        }

        if (mMessageQueue != null) {
            mMessageQueue.clear();
            mMessageQueue = null;
        }
        isReceivedResponse = true;
        mCurrentMessage = null;
        sessionStart = false;
    }

    @Override
    public void bindController(ConnectionController controller) {
        mController = controller;
    }

    public void clearMessageQueue() {
        if (mMessageQueue != null)
            mMessageQueue.clear();
    }

    /**
     * Sends the message right away, bypassing the queue, and stops
     * further messages from being queued.
     *
     * @param message
     */
    public void forceSendStopSessionMessage(CameraMessage message) {
        // Writes on the caller's thread through the handler's sender, outside the one-at-a-time
        // loop, and does nothing if no handler thread is running.
        if (mMessageHandlerThread != null && mMessageHandlerThread.isAlive()) {
            mMessageHandlerThread.sendCommand(message);
            isStopSet = true;
        }
    }

    public void notifyAllController(int type) {
        if (mController != null) {
            mController.onConnectionNotify(type);
        }
    }

    @Override
    public void registerNotificationHandler(CameraMessageCallback notificationCallBack) {
        if (notificationCallBack == null) return;
        if (!mNotificationList.contains(notificationCallBack))
            mNotificationList.add(notificationCallBack);
    }

    @Override
    public void sendMessage(CameraMessage message) {
        // Messages are silently ignored before start(), after close(), or after a forced stop
        // message.
        if (mMessageQueue != null && !isStopSet)
            addMessage(message);
    }

    @Override
    public byte[] recv(int length) {
        // Starts a handler thread if none is running; the thread's recv always returns null, so
        // this does too.
        if (mMessageHandlerThread == null || !mMessageHandlerThread.isAlive()) {
            mMessageHandlerThread = new MessageHandleThread();
            mMessageHandlerThread.start();
        }
        return mMessageHandlerThread.recv(length);

    }

    @Override
    public void start() {
        // Closing first discards any previous socket, thread and queue before a fresh queue and
        // thread are created.
        close();
        if (mMessageQueue == null) mMessageQueue = new LinkedBlockingQueue<CameraMessage>();
        if (mMessageHandlerThread == null || !mMessageHandlerThread.isAlive()) {
            mMessageHandlerThread = new MessageHandleThread();
            mMessageHandlerThread.start();
        }
    }

    @Override
    public void stop() {
        // Clearing the static instance makes getInstance build a new object next time.
        close();
        instance = null;
    }

    @Override
    public void unBindController(ConnectionController controller) {
        mController = null;
    }

    @Override
    public void unRegisterNotificationHandler(CameraMessageCallback notificationCallBack) {
        if (notificationCallBack == null) return;
        // The list is synchronized, but contains followed by remove is two separate steps.
        if (mNotificationList.contains(notificationCallBack))
            mNotificationList.remove(notificationCallBack);
    }

    class MessageHandleThread extends Thread {

        private char[] cbuf;
        private Logger logger;
        private Pattern pattern;

        private InputStreamReader receiver;
        private OutputStreamWriter sender;
        private Socket socket;
        private boolean stop;
        private StringBuilder strBuilder;
        /**
         * Matches a brace-delimited object that may hold flat nested objects or arrays of flat
         * objects, one level deep; deeper nesting is not matched as a whole.
         */
        private static final String regex = "\\{[^\\{\\}]*(\\{[^\\{\\}]*\\}[^\\{\\}]*)*(\\[\\{[^\\{\\}]*\\}\\][^\\{\\}]*)*\\}";
        /**
         * Session token sent with every command except session start; it stays -1 until a
         * session-start reply supplies it in "param".
         */
        private int token = -1;

        /**
         * Parses complete JSON objects out of the pending text, dispatches each, and removes it
         * from strBuilder so leftover partial data stays for the next read.
         */
        private void checkJson(String json) {
            Matcher matcher = pattern.matcher(json);
            if (debugMode) {
                Log.d("message", json);
            }
            int startIndex = 0;
            String message = null;
            try {
                while (matcher.find()) {
                    message = matcher.group();
                    if (!message.contains(filter)) {
                        return;
                    }
                    startIndex = matcher.start();
                    // The pattern defines two groups, so groupCount() is 2 here and deletion
                    // starts at index 0, removing the oldest text.
                    if (matcher.groupCount() > 1)
                        startIndex = 0;
                    dispatchMessageResponse(message);
                    strBuilder.delete(startIndex, startIndex
                            + message.length());
                }
            } catch (JSONException e) {
                // A malformed object is still removed from the buffer and the send gate is
                // reopened, so one bad reply does not stall the queue.
                strBuilder.delete(startIndex, startIndex + message.length());
                isReceivedResponse = true;
                logger.log("error:", e.getMessage());
                e.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
                isReceivedResponse = true;
                logger.log("error:", ex.getMessage());
            }
        }

        private void closeSocket() {
            try {
                if (socket != null)
                    socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void dispatchMessageResponse(String message) throws JSONException,
                IOException {
            // message is never null from checkJson, so processing normally reaches the JSON parse
            // below.
            if (message == null && mCurrentMessage == null) {
                isReceivedResponse = true;
                return;
            }
            JSONObject response = new JSONObject(message);
            if (debugMode) {
                Log.d("req_response", message);
            }
            logger.log("response:", message);

            LogManager.e("","dispatchMessageResponse:"+message);

            // A failed space query (rval -1) clears the application-wide flag.
            if (response.optInt("msg_id") == AmbaCommand.AMBA_GET_SPACE && response.optInt("rval") == -1) {
                CameraApplication.isOk = false;
            }
            String type = response.optString("type");
            String param = response.optString("param");


            if (type.equals("start_photo_capture")) {
                AppConstant.STARTPHOTOCAPTURE = true;

            } else if (type.equals("start_video_record")) {
                AppConstant.STARTVIDEORECORD = true;

            } else if (type.equals("start_timelapse_photo")) {
                AppConstant.STARTAUTOPHOTO = true;

            }

            if (type.equals("App_connecting")) {
                AppConstant.HEARTSO35 = true;
            } else if (type.equals("burst_complete")) {
                AppConstant.BURSTCOMPLETE = true;
                AppConstant.COMPLETEFILEPATH = param;
            } else if (type.equals("photo_taken")) {
                AppConstant.PHOTOTAKEN = true;
                AppConstant.COMPLETEFILEPATH = param;
            } else if (type.equals("precise_cont_complete")) {
                AppConstant.PRECISECONTCOMPLETA = true;
                AppConstant.COMPLETEFILEPATH = param;
            } else if (type.equals("video_record_complete")) {
                AppConstant.VIDEORECORDCOMPLETE = true;
                AppConstant.COMPLETEFILEPATH = param;
            } else if (type.equals("continue_burst_complete")) {
                AppConstant.PHOTOBURSTCOMPLETE = true;
            } else if (type.equals("complete_timelapse_photo")) {
                AppConstant.PHOTOAUTOCOMPLETE = true;
            }


            if (type.equals("self_capture_stop")) {
                AppConstant.SELFCAPTURESTOP = true;
            }

            int msgID = response.optInt("msg_id");
            // Session-holder queries from the camera are answered at once with rval 0 through the
            // queue; sendCommand reopens the gate for that command without waiting for a reply.
            if (msgID == AmbaCommand.AMBA_QUERY_SESSION_HOLDER) {
                // acknowledge the camera event
                CameraMessage eventAck = new CameraMessage(AmbaCommand.AMBA_QUERY_SESSION_HOLDER, null);
                eventAck.put("rval", 0);
                sendMessage(eventAck);
            } else if (mCurrentMessage != null && ((mCurrentMessage.getCommand() == response.optInt("msg_id"))
                    || response.optString("type").startsWith("complete_")
                    || response.optString("type").startsWith("switch_to")
                    || response.optString("type").startsWith("continue_burst_")
                    || response.optString("type").startsWith("start_timelapse_photo"))) {
                // Matching reply or a completion/switch/burst/timelapse event: reopens the gate so
                // the loop may send the next queued message.
                isReceivedResponse = true;
                if (mCurrentMessage.getCallBack() != null) {
                    if (msgID == AmbaCommand.AMBA_START_SESSION) {
                        // A negative rval or a negative token in "param" rejects the session;
                        // otherwise the data socket is reopened, the token stored and a reset
                        // request queued with it.
                        if (response.optInt("rval") < 0 || response.optInt("param") < 0) {
                            mCurrentMessage.getCallBack().onReceiveErrorMessage(mCurrentMessage, response);
                        } else {
                            initDataSocket();
                            sessionStart = true;
                            token = response.optInt("param");
                            notifyAllController(1);
                            CameraMessage eventAck = new CameraMessage(AmbaCommand.AMBA_BOSS_RESETVF, null);
                            eventAck.put("token", token);
                            eventAck.put("param", "none_force");
                            sendMessage(eventAck);
                        }
                    } else if (msgID == AmbaCommand.AMBA_NOTIFICATION) {
                        // notification
                        if (mCurrentMessage.getCallBack() != null)
                            mCurrentMessage.getCallBack().onReceiveNotification(response);
                        // Delivers to every registered handler except the current message's own
                        // callback, which was already called above, so it is not notified twice.
                        for (int i = 0; i < mNotificationList.size(); i++) {
                            CameraMessageCallback handler = mNotificationList.get(i);
                            if (handler == mCurrentMessage.getCallBack()) {
                                continue;
                            }
                            handler.onReceiveNotification(response);
                        }
                    }
                    // Runs for every matched reply with rval 0, including 257 and 7 after the
                    // handling above. Any other rval is reported as an error (257 was above).
                    if (response.optInt("rval") == 0) {
                        mCurrentMessage.getCallBack().onReceiveMessage(mCurrentMessage,
                                response);
                    } else if (msgID != AmbaCommand.AMBA_START_SESSION) {
                        mCurrentMessage.getCallBack().onReceiveErrorMessage(mCurrentMessage, response);
                    }
                }
            }
        }

        private void initDataSocket() {
            try {
                AmbaCameraDataConnection.closeOldDataSocket();
                AmbaCameraDataConnection.getDataSocket();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Tries to connect; only a SocketTimeoutException uses one of the 5 attempts. Other
         * failures wait 1000 ms and retry without counting, so the loop ends on success, after 5
         * timeouts, or when stop is set.
         */
        private boolean initialize() {
            int numberTry = 5;
            boolean connected = false;
            while (numberTry > 0 && !stop) {
                try {
                    socket = new Socket();
                    // Host and port can be overridden by the system properties brica.amba.host and
                    // brica.amba.port; otherwise the default constants are used.
                    InetSocketAddress socketAddress = new InetSocketAddress(
                            InetAddress.getByName(System.getProperty("brica.amba.host", default_host)),
                            Integer.getInteger("brica.amba.port", command_port));

                    socket.setTcpNoDelay(true);
                    socket.setTrafficClass(0x14);
                    socket.setKeepAlive(true);
                    socket.setPerformancePreferences(0, 1, 1);
                    socket.setSoTimeout(so_timeout);
                    socket.setReuseAddress(true);
                    socket.connect(socketAddress, connection_timeout);

                    receiver = new InputStreamReader(socket.getInputStream());
                    sender = new OutputStreamWriter(socket.getOutputStream());
                    pattern = Pattern.compile(regex);
                    cbuf = new char[buffer_size];
                    strBuilder = new StringBuilder();
                    // Stream, buffer, pattern and logger exist only after a successful connect;
                    // run() uses them only in that case.
                    isReceivedResponse = true;
                    logger = new Logger(debugMode);
                    connected = true;
                    break;
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    numberTry--;
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        TimeUnit.MILLISECONDS.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            return connected;
        }

        /**
         * Reads only when the reader reports ready, otherwise sleeps 50 ms, so the loop keeps
         * checking the queue between reads.
         */
        private void receiveMessage() {
            try {
                if (receiver.ready()) {
                    int ret = receiver.read(cbuf);
                    if (ret == -1 || stop)
                        return;
                    strBuilder.append(cbuf, 0, ret);
                    // Parsing waits until the accumulated text starts with '{' and ends with '}';
                    // a reply split across reads keeps collecting until then.
                    if (strBuilder.charAt(0) != '{' || strBuilder.charAt(strBuilder.length() - 1) != '}')
                        return;
                    checkJson(strBuilder.toString());
                } else {
                    TimeUnit.MILLISECONDS.sleep(50);
                }
            } catch (IOException e) {
                e.printStackTrace();
                isReceivedResponse = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public byte[] recv(int length) {
            return null;
        }

        @Override
        public void run() {
            super.run();
            boolean connected = initialize();
            if (connected) {
                while (!stop) {
                    // Stop-and-wait: a message is sent only when the queue is non-empty and the
                    // previous reply has arrived or been given up on.
                    if (mMessageQueue.size() > 0 && isReceivedResponse) {
                        mCurrentMessage = mMessageQueue.poll();
                        isReceivedResponse = false;
                        sendCommand(mCurrentMessage);
                    } else {
                        receiveMessage();
                    }
                }
            } else {
                // Connection failed after the retries, so controllers are told and the thread ends
                // without entering the loop.
                notifyAllController(2);
            }
        }

        public void sendCommand(CameraMessage message) {
            try {
                // Session start always carries token 0; every other command carries the token
                // stored from the last session-start reply.
                if (message.getCommand() == AmbaCommand.AMBA_START_SESSION) {
                    message.put("token", 0);
                } else if (message.getCommand() == AmbaCommand.AMBA_QUERY_SESSION_HOLDER) {
                    message.put("token", token);
                    isReceivedResponse = true;
                } else {
                    message.put("token", token);
                }

                JSONObject json = message.toJsonObject();
                sender.write(json.toString());
                sender.flush();
                logger.log("req:", json.toString());
                if (debugMode)
                    Log.d("req", json.toString());
            } catch (IOException e) {
                // On a write failure the gate is reopened so queued messages are still attempted,
                // and controllers are notified.
                isReceivedResponse = true;
                logger.log("error:", e.getMessage());
                notifyAllController(2);
                message.put("token", token);
                e.printStackTrace();
            }
        }
    }
}
