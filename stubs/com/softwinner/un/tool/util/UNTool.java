// Stand-in for the Allwinner UN SDK's UNTool: searches for the camera, connects to it and sends
// IOCtrl commands over TCP, handing every reply to the UNToolCallbackListener. All I/O runs on one
// worker thread (so commands go out in call order) and a reader thread per session; callbacks run
// on the main thread. The camera is reached at brica.allwinner.host (host part; unset:
// 192.168.100.1) and port brica.allwinner.port (unset: DEFAULT_PORT).
package com.softwinner.un.tool.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rp.rptool.util.RPVideoViewHelper;
import com.softwinner.un.tool.domain.IOCtrlMessage;
import com.softwinner.un.tool.domain.IOCtrlReturnMsg;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UNTool {
	private static final String TAG = "UNTool";
	public static final int DEFAULT_PORT = 6666;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** SDK-level frame types; IOCtrl replies use the request type + 1. */
	public static final int SEARCH_REQ = 12321;
	public static final int SEARCH_RESP = 12322;
	public static final int CONNECT_REQ = 12288;
	public static final int CONNECT_OK = 12289;
	public static final int CONNECT_FAIL = 12290;
	/** Reported when the camera closes a session (e.g. after it restarts its Wi-Fi). */
	public static final int SESSION_LOST = 8196;
	public static final int VIDEO_START = 12544;
	public static final int VIDEO_FRAME = 12545;
	public static final int VIDEO_STOP = 12546;

	public interface UNToolCallbackListener {
		void handleUNToolCallback(IOCtrlReturnMsg rtnMsg);
	}

	private static UNTool instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, InetSocketAddress> found = new ConcurrentHashMap<String, InetSocketAddress>();
	private final Map<Integer, Session> sessions = new ConcurrentHashMap<Integer, Session>();
	private ExecutorService io;
	private volatile UNToolCallbackListener listener;
	private volatile RPVideoViewHelper videoHelper;

	public static synchronized UNTool getInstance() {
		if (instance == null) {
			instance = new UNTool();
		}
		return instance;
	}

	public synchronized void initTool(Context context) {
		if (io == null) {
			io = Executors.newSingleThreadExecutor();
		}
	}

	/** Closes every session and stops the worker. */
	public synchronized void deInitTool(Context context) {
		for (Session s : sessions.values()) {
			s.close();
		}
		sessions.clear();
		found.clear();
		if (io != null) {
			io.shutdown();
			io = null;
		}
	}

	/** Detaches the app's callback. */
	public void unBindUNService(Context context) {
		listener = null;
	}

	public void setCallbackListener(UNToolCallbackListener l) {
		listener = l;
	}

	/** Asks the camera for its UID and address; replies SEARCH_RESP with 0..n LanSearchInfo records. */
	public void sendSearchDevice() {
		execute(new Runnable() {
			public void run() {
				byte[] data = new byte[0];
				Socket socket = null;
				try {
					socket = open(cameraAddress());
					new IOCtrlMessage(0, SEARCH_REQ, null, 0).write(out(socket));
					data = IOCtrlReturnMsg.read(in(socket)).getData();
					int size = UNIOCtrlDefs.LanSearchInfo.getTotalSize();
					for (int off = 0; off + size <= data.length; off += size) {
						UNIOCtrlDefs.LanSearchInfo info = new UNIOCtrlDefs.LanSearchInfo(data, off);
						found.put(new String(info.UID, UTF8).trim(),
								new InetSocketAddress(new String(info.IP, UTF8).trim(), info.port));
					}
				} catch (IOException e) {
					Log.w(TAG, "search: " + e);
				} finally {
					closeQuietly(socket);
				}
				deliver(new IOCtrlReturnMsg(0, SEARCH_RESP, data));
			}
		});
	}

	/** Opens a session with a camera found by the search; replies CONNECT_OK (with its sid) or CONNECT_FAIL. */
	public void sendConnectDevice(final String uid, final String password) {
		execute(new Runnable() {
			public void run() {
				InetSocketAddress address = found.get(uid);
				Socket socket = null;
				try {
					if (address == null) {
						throw new IOException("device not found: " + uid);
					}
					socket = open(address);
					socket.setSoTimeout(0);
					byte[] login = (uid + "\n" + password).getBytes(UTF8);
					new IOCtrlMessage(0, CONNECT_REQ, login, login.length).write(out(socket));
					IOCtrlReturnMsg reply = IOCtrlReturnMsg.read(in(socket));
					if (reply.getIOCTRLType() == CONNECT_OK) {
						Session session = new Session(reply.getSid(), socket);
						sessions.put(reply.getSid(), session);
						session.start();
						socket = null;
					}
					deliver(reply);
				} catch (IOException e) {
					Log.w(TAG, "connect: " + e);
					deliver(new IOCtrlReturnMsg(-1, CONNECT_FAIL, null));
				} finally {
					closeQuietly(socket);
				}
			}
		});
	}

	public void sendIOCtrlMsg(final IOCtrlMessage msg) {
		if (msg == null) {
			return;
		}
		execute(new Runnable() {
			public void run() {
				write(msg);
			}
		});
	}

	/** Starts the live picture of session sid; its frames are drawn by helper. */
	public void sendStartVideoStream(RPVideoViewHelper helper, int sid) {
		videoHelper = helper;
		sendIOCtrlMsg(new IOCtrlMessage(sid, VIDEO_START, null, 0));
	}

	public void sendStopVideoStream(int sid) {
		sendIOCtrlMsg(new IOCtrlMessage(sid, VIDEO_STOP, null, 0));
		final RPVideoViewHelper helper = videoHelper;
		if (helper != null) {
			mainHandler.post(new Runnable() {
				public void run() {
					helper.showEnd();
				}
			});
		}
	}

	private void write(IOCtrlMessage msg) {
		Session session = sessions.get(msg.getSid());
		if (session == null) {
			Log.w(TAG, "no session " + msg.getSid() + " for " + msg);
			return;
		}
		try {
			synchronized (session) {
				msg.write(session.out);
			}
		} catch (IOException e) {
			Log.w(TAG, "send " + msg + ": " + e);
			session.close();
		}
	}

	private void deliver(final IOCtrlReturnMsg msg) {
		mainHandler.post(new Runnable() {
			public void run() {
				UNToolCallbackListener l = listener;
				if (l != null) {
					l.handleUNToolCallback(msg);
				}
			}
		});
	}

	private synchronized void execute(Runnable r) {
		if (io == null) {
			io = Executors.newSingleThreadExecutor();
		}
		io.execute(r);
	}

	static InetSocketAddress cameraAddress() {
		String host = System.getProperty("brica.allwinner.host", "192.168.100.1");
		if (host.indexOf(':') >= 0) {
			host = host.substring(0, host.indexOf(':'));
		}
		return new InetSocketAddress(host, Integer.getInteger("brica.allwinner.port", DEFAULT_PORT));
	}

	private static Socket open(InetSocketAddress address) throws IOException {
		Socket socket = new Socket();
		socket.connect(address, 3000);
		socket.setSoTimeout(5000);
		socket.setTcpNoDelay(true);
		return socket;
	}

	private static DataOutputStream out(Socket s) throws IOException {
		return new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
	}

	private static DataInputStream in(Socket s) throws IOException {
		return new DataInputStream(new BufferedInputStream(s.getInputStream()));
	}

	private static void closeQuietly(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** A connected camera: replies are read on their own thread and handed to the callback. */
	private class Session extends Thread {
		final int sid;
		final Socket socket;
		final DataOutputStream out;
		final DataInputStream in;
		volatile boolean closed;

		Session(int sid, Socket socket) throws IOException {
			super("UNTool-session-" + sid);
			setDaemon(true);
			this.sid = sid;
			this.socket = socket;
			this.out = out(socket);
			this.in = in(socket);
		}

		@Override
		public void run() {
			try {
				while (true) {
					final IOCtrlReturnMsg msg = IOCtrlReturnMsg.read(in);
					if (msg.getIOCTRLType() == VIDEO_FRAME) {
						final RPVideoViewHelper helper = videoHelper;
						if (helper != null) {
							mainHandler.post(new Runnable() {
								public void run() {
									helper.showFrame(msg.getData());
								}
							});
						}
					} else {
						deliver(msg);
					}
				}
			} catch (IOException e) {
				sessions.remove(sid, this);
				closeQuietly(socket);
				if (!closed) {
					deliver(new IOCtrlReturnMsg(sid, SESSION_LOST, null));
				}
			}
		}

		void close() {
			closed = true;
			closeQuietly(socket);
		}
	}
}
