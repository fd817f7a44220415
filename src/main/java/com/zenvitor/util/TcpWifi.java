/*
 * Implements the CommWife transport over a plain TCP socket. connect opens the channel in
 * non-blocking mode to bound the connect wait with a Selector, drains stray bytes, then switches
 * to blocking streams that send and recv use. recv and send therefore need connect to have
 * succeeded first, and disconnect clears the streams so they must be reconnected before reuse.
 * reset drains unread input between exchanges by briefly returning to non-blocking reads.
 */
package com.zenvitor.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class TcpWifi implements CommWife {
    private static final String TAG = "CommTcp";
    private String host;
    private int port;
    private InputStream inputStream;
    private OutputStream outputStream;
    //下面参数是用在socket连接阶段
    private int connectTimeout;
    //下面参数是用在与外设指令交互阶段
    private int sendTimeout;
    private int recvTimeout;
    private boolean isConnected;
    private SocketChannel client;
    /**
     * Scratch buffer shared by connect and reset for discarding leftover input; its contents are
     * never used.
     */
    private ByteBuffer garbageBuffer = ByteBuffer.allocate(1024);

    public TcpWifi(String host, int port, int conTimeout, int sendTimeout, int recvTimeout) {
        this.host = host;
        this.port = port;
        this.connectTimeout = conTimeout;
        this.sendTimeout = sendTimeout;
        this.recvTimeout = recvTimeout;
    }

    @Override
    public void connect() throws Exception {
        SocketAddress svrAddr = new InetSocketAddress(host, port);
        client = SocketChannel.open();
        //配置为非阻塞模式
        client.configureBlocking(false);

        //创建事件监听器,并监听connect响应
        Selector selector = Selector.open();
        try {
            SelectionKey key = client.register(selector, SelectionKey.OP_CONNECT);
            //连接服务器
            client.connect(svrAddr);
            //阻塞等待服务器连接
            int channelReady = selector.select(connectTimeout);
            if (channelReady == 0) {
                Log.v(TAG, "no channel ready!");
                throw new IOException("No channel ready!");
            }

            if (!key.isConnectable()) {//判断是否是连接就绪的key
                Log.v(TAG, "not connectable!");
                throw new IOException("Not connectable!");
            }


            if (!client.finishConnect()) {
                Log.v(TAG, "not connected!");
                throw new IOException("Not connected!");
            } else {
                Log.v(TAG, "no finishConnect!");
            }

            //取消事件监听
            key.cancel();
        } finally {
            selector.close();
        }

        //连接完成后，清空通道中残留的数据
        while (client.read(garbageBuffer) > 0) {
            ((Buffer) garbageBuffer).clear();
        }

        //设置为阻塞模式
        client.configureBlocking(true);
        // A channel-backed socket's streams need the channel in blocking mode, which is why the
        // switch above comes first.
        outputStream = client.socket().getOutputStream();
        inputStream = client.socket().getInputStream();

        isConnected = true;

        Log.v(TAG, "tcp connected!");
    }

    @Override
    public ConnectStatus getConnectStatus() {
        return isConnected ? ConnectStatus.CONNECTED : ConnectStatus.DISCONNECTED;
    }

    @Override
    public void disconnect() throws Exception {
        try {
            Log.v(TAG, "closing...");
            if (client != null) {
                client.socket().shutdownInput();
                client.socket().shutdownOutput();
                client.close();
                client = null;
                Log.v(TAG, "ip client closed");
            }
        }catch (Exception e) {
            e.printStackTrace();
            throw new Exception("不能连接异常");
        } finally {
            inputStream = null;
            outputStream = null;
            // Runs even when closing fails, so getConnectStatus reports DISCONNECTED afterwards in
            // every case.
            isConnected = false;
            Log.v(TAG, "close finally");
        }
    }

    @Override
    public void send(byte[] data) throws Exception {
        try {
            outputStream.write(data);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("发送异常");
        }
    }

    @Override
    public byte[] recv(int expLen) throws Exception {
        byte[] ret;
        if (expLen == 0)
        {
            ret = new byte[0];
        }
        else
        {
            byte[] buf = new byte[expLen];
            if (client != null) {
                // A read with nothing arriving for recvTimeout milliseconds throws
                // SocketTimeoutException; 0 means wait forever.
                client.socket().setSoTimeout(recvTimeout);
            }
            // One read call, so fewer bytes may come back: expLen 64 with 20 bytes available
            // returns a 20-byte array.
            int readReal = inputStream.read(buf);//读一帧
            if (readReal < 0) {
                throw new IOException("Closed by peer!");
            }
            ret = new byte[readReal];
            System.arraycopy(buf, 0, ret, 0, readReal);
        }
        return ret;
    }

    @Override
    public void reset() {
        try {
            // Non-blocking read returns 0 once no bytes are pending, ending the drain; client must
            // be non-null, or the exception is only printed.
            client.configureBlocking(false);
            while(client.read(garbageBuffer) > 0)
            {
                ((Buffer) garbageBuffer).clear();
            }
            client.configureBlocking(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
