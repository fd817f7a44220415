/*
 * Keeps one shared data socket. getDataSocket connects lazily with a ten-second timeout and reuses
 * the socket until it is closed. closeOldDataSocket closes and forgets it, so the next call
 * reconnects. Both methods are synchronized on the class, so a connect and a close cannot
 * interleave.
 */
package com.ralvelix.lib.lib;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The camera's data socket (port 8787), opened once the session has started and closed with the
 * command connection.
 */
public class AmbaCameraDataConnection {

    private static final String default_host = "192.168.42.1";

    private static final int data_port = 8787;

    private static final int connection_timeout = 10000;

    private static Socket dataSocket;

    public static synchronized Socket getDataSocket() throws IOException {
        if (dataSocket == null || dataSocket.isClosed()) {
            Socket socket = new Socket();
            // The host and port can be overridden by the system properties brica.amba.host and
            // brica.amba.dataport; otherwise the defaults above apply.
            socket.connect(new InetSocketAddress(System.getProperty("brica.amba.host", default_host),
                    Integer.getInteger("brica.amba.dataport", data_port)), connection_timeout);
            dataSocket = socket;
        }
        return dataSocket;
    }

    public static synchronized void closeOldDataSocket() {
        if (dataSocket != null) {
            try {
                dataSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared even when close throws, so the next getDataSocket always opens a fresh
            // socket.
            dataSocket = null;
        }
    }
}
