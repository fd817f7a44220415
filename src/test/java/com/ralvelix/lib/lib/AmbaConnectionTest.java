/*
 * Drives AntsSportsCameraSocketConnection through AmbaCommandHelper against a loopback
 * ServerSocket, whose thread plays the camera by reading each request as one JSON object and
 * writing replies by hand. cameraSocket binds a free port and points the app at it through system
 * properties, so it has to run before the connection starts. The callback records the command of
 * each reply that has a body; the tests wait on that list, then check the requests the camera
 * thread saved and the static state the connection set. tearDown stops the shared connection so
 * each test connects from scratch.
 */
package com.ralvelix.lib.lib;

import static com.ralvelix.AmbaTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvitor.util.AppConstant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The command connection's rules, against a scripted camera on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AmbaConnectionTest {
    /**
     * Written on the connection's thread and read by the test thread, hence the synchronized list.
     */
    private final List<Integer> replies = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Each request the camera thread read, in the order it arrived.
     */
    private final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());

    private final CameraMessageCallback callback = new CameraMessageCallback() {
        public void onReceiveErrorMessage(CameraMessage msg, JSONObject obj) {
        }

        public void onReceiveMessage(CameraMessage msg, JSONObject obj) {
            // Replies that come with a null object are not recorded.
            if (obj != null) {
                replies.add(msg.getCommand());
            }
        }

        public void onReceiveNotification(JSONObject obj) {
        }
    };

    @After
    public void tearDown() {
        AntsSportsCameraSocketConnection.getInstance().stop();
    }

    /**
     * Reads one character at a time until the braces balance, so it returns a single object even
     * when more follow. For {"a":{}} the depth goes 1, 2, 1, 0 and it returns at the last brace.
     * Braces inside strings are counted too; at end of stream it returns whatever it has read.
     */
    private static String readObject(InputStream in) throws Exception {
        StringBuilder b = new StringBuilder();
        int depth = 0, c;
        while ((c = in.read()) >= 0) {
            b.append((char) c);
            if (c == '{') depth++;
            if (c == '}' && --depth == 0) return b.toString();
        }
        return b.toString();
    }

    /** A scripted camera's command socket, with the app pointed at it. */
    private static ServerSocket cameraSocket() throws Exception {
        // Port 0 lets the system pick a free port; the backlog of 1 is enough for the single
        // connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("brica.amba.host", "127.0.0.1");
        System.setProperty("brica.amba.port", String.valueOf(server.getLocalPort()));
        return server;
    }

    @Test
    public void objectsWithoutSeparatorsAreEachDispatchedAndTheTokenIsCarried() throws Exception {
        final ServerSocket server = cameraSocket();
        // Cleared first, so the later assertion shows that the notification set it.
        AppConstant.PHOTOTAKEN = false;
        Thread camera = new Thread() {
            public void run() {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    requests.add(new JSONObject(readObject(in)));
                    // The start-session reply carries param 5, which the later requests must carry
                    // as their token.
                    out.write("{\"rval\":0,\"msg_id\":257,\"param\":5}".getBytes());
                    requests.add(new JSONObject(readObject(in)));
                    // the reset-VF reply and a notification in one write, no separator
                    out.write("{\"rval\":0,\"msg_id\":259}{\"msg_id\":7,\"type\":\"photo_taken\",\"param\":\"/p.JPG\"}".getBytes());
                    requests.add(new JSONObject(readObject(in)));
                    out.write("{\"rval\":0,\"msg_id\":13,\"type\":\"battery\",\"param\":\"85\"}".getBytes());
                    // Keeps the socket open until the client sends another object or the stream
                    // ends.
                    readObject(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        camera.start();
        AmbaCommandHelper helper = new AmbaCommandHelper(callback);
        helper.startSession();
        waitUntil(() -> replies.contains(257));
        helper.sendGetBatteryLevel();
        waitUntil(() -> replies.contains(13));
        server.close();

        // The first request goes out before any session, with token 0; the connection itself then
        // sends msg_id 259, and both it and the battery request carry token 5.
        assertEquals(0, requests.get(0).getInt("token"));
        assertEquals(259, requests.get(1).getInt("msg_id"));
        assertEquals(5, requests.get(1).getInt("token"));
        assertEquals(5, requests.get(2).getInt("token"));
        // Set only by the photo_taken notification that arrived glued to the reset-VF reply.
        assertTrue(AppConstant.PHOTOTAKEN);
        assertEquals("/p.JPG", AppConstant.COMPLETEFILEPATH);
        assertTrue(AntsSportsCameraSocketConnection.sessionStart);
    }

    /** A camera that speaks before any command has gone out leaves the connection serving. */
    @Test
    public void messageBeforeAnyCommandKeepsTheConnection() throws Exception {
        final ServerSocket server = cameraSocket();
        // Released once the unsolicited message has been written, so the client is connected and
        // reading by then.
        final CountDownLatch spoke = new CountDownLatch(1);
        new Thread() {
            public void run() {
                try (Socket s = server.accept()) {
                    OutputStream out = s.getOutputStream();
                    // Sent before the client has issued any command.
                    out.write("{\"msg_id\":7,\"type\":\"battery\",\"param\":\"85\"}".getBytes());
                    spoke.countDown();
                    readObject(s.getInputStream());
                    out.write("{\"rval\":0,\"msg_id\":13,\"type\":\"battery\",\"param\":\"85\"}".getBytes());
                    readObject(s.getInputStream());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        AntsSportsCameraSocketConnection.getInstance().start();
        assertTrue(spoke.await(10, TimeUnit.SECONDS));
        Thread.sleep(500); // read while nothing is sent
        // A recorded reply to this battery request shows the connection is still reading after the
        // early message.
        new AmbaCommandHelper(callback).sendGetBatteryLevel();
        waitUntil(() -> replies.contains(13));
        server.close();
    }
}
