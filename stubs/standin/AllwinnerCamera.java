// Stand-in for an Allwinner (UN) Wi-Fi camera: answers the UN SDK stand-in (UNTool) on loopback
// TCP (search, connect, IOCtrl commands; reply type = request type + 1), keeps its settings
// (AW_cdr_net_config), clock, card capacity and Wi-Fi name/password, and keeps what it records and
// takes as real files in a folder that it serves over HTTP (file and thumbnail URLs); videos are
// test-pattern clips of the recorded length made with the host's ffmpeg.
// File names are the camera clock as yyyy-MM-dd_HH-mm-ss (no "201" run in them for these years), and
// the list is sent newest first, which the app's name sort then leaves as it is.
package standin;

import com.softwinner.un.tool.domain.IOCtrlMessage;
import com.softwinner.un.tool.domain.IOCtrlReturnMsg;
import com.softwinner.un.tool.util.UNIOCtrlDefs;
import com.softwinner.un.tool.util.UNTool;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class AllwinnerCamera {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	public static final String UID = "AWCAM0000000001";
	public static final String PASSWORD = "12345";
	/** Seconds per index of photo_self and photo_auto, as the app counts them down. */
	private static final int[] SELF_TIMER_S = {0, 3, 5, 10, 20};
	private static final int[] INTERVAL_S = {0, 3, 10, 15, 20, 30};
	private static final int BURST_COUNT = 3;

	private final File dir;
	private final ServerSocket server;
	private final HttpServer http;
	private final ScheduledExecutorService timers = Executors.newScheduledThreadPool(2);
	private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());

	private final UNIOCtrlDefs.AW_cdr_net_config config = new UNIOCtrlDefs.AW_cdr_net_config();
	private long clockOffset;
	private int capacityMb = 16 * 1024;
	private String ssid = "AW_CAMERA";
	private String wifiPassword = "123456";
	private int nextSid = 1;
	private long recordStart = -1;
	private boolean recordSlow;
	private ScheduledFuture<?> intervalCapture;
	private volatile boolean stopped;

	private AllwinnerCamera(File dir, int port) throws IOException {
		this.dir = dir;
		for (String sub : new String[] {"video", "photo", "thumb"}) {
			new File(dir, sub).mkdirs();
		}
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		server = new ServerSocket(port, 50, lo);
		http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		http.createContext("/", new FileHandler());
		http.start();
		Thread accept = new Thread("AllwinnerCamera-accept") {
			public void run() {
				acceptLoop();
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	/** Starts the camera on 127.0.0.1; port 0 picks a free control port. Files live in dir. */
	public static AllwinnerCamera start(File dir, int port) throws IOException {
		return new AllwinnerCamera(dir, port);
	}

	/** Control port (UNTool: brica.allwinner.port). */
	public int port() {
		return server.getLocalPort();
	}

	/** HTTP port for file and thumbnail URLs (brica.allwinner.host = 127.0.0.1:httpPort). */
	public int httpPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		stopped = true;
		try {
			server.close();
		} catch (IOException ignored) {
		}
		synchronized (sockets) {
			for (Socket s : sockets) {
				close(s);
			}
		}
		http.stop(0);
		timers.shutdownNow();
	}

	public synchronized void setCapacityMb(int mb) {
		capacityMb = mb;
	}

	public synchronized String ssid() {
		return ssid;
	}

	public synchronized String wifiPassword() {
		return wifiPassword;
	}

	public synchronized boolean isRecording() {
		return recordStart >= 0;
	}

	/** Whether the current or last recording was started as slow motion (41030). */
	public synchronized boolean slowMotion() {
		return recordSlow;
	}

	/** The camera's own settings (changing them changes what it reports). */
	public UNIOCtrlDefs.AW_cdr_net_config config() {
		return config;
	}

	/** Card files as "/folder/name", newest first. */
	public synchronized List<String> files() {
		List<File> all = new ArrayList<File>();
		for (String sub : new String[] {"video", "photo"}) {
			File[] fs = new File(dir, sub).listFiles();
			if (fs != null) {
				Collections.addAll(all, fs);
			}
		}
		Collections.sort(all, new Comparator<File>() {
			public int compare(File a, File b) {
				return b.getName().compareTo(a.getName());
			}
		});
		List<String> paths = new ArrayList<String>();
		for (File f : all) {
			paths.add("/" + f.getParentFile().getName() + "/" + f.getName());
		}
		return paths;
	}

	// ---- control connection ----

	private void acceptLoop() {
		while (!stopped) {
			try {
				final Socket s = server.accept();
				sockets.add(s);
				Thread t = new Thread("AllwinnerCamera-conn") {
					public void run() {
						serve(s);
					}
				};
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		Session session = null;
		try {
			s.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			IOCtrlMessage first = IOCtrlMessage.read(in);
			if (first.getIOCTRLType() == UNTool.SEARCH_REQ) {
				byte[] info = UNIOCtrlDefs.LanSearchInfo.combindContent(UID.getBytes(UTF8),
						"127.0.0.1".getBytes(UTF8), port());
				new IOCtrlReturnMsg(0, UNTool.SEARCH_RESP, info).write(out);
				return;
			}
			if (first.getIOCTRLType() != UNTool.CONNECT_REQ) {
				return;
			}
			String[] login = new String(first.getData(), UTF8).split("\n", 2);
			if (!UID.equals(login[0]) || login.length < 2 || !PASSWORD.equals(login[1])) {
				new IOCtrlReturnMsg(-1, UNTool.CONNECT_FAIL, null).write(out);
				return;
			}
			synchronized (this) {
				session = new Session(nextSid++, s, out);
			}
			session.send(UNTool.CONNECT_OK, null);
			while (true) {
				IOCtrlMessage msg = IOCtrlMessage.read(in);
				if (!handle(session, msg)) {
					return;
				}
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			if (session != null) {
				session.stopStream();
			}
			sockets.remove(s);
			close(s);
		}
	}

	/** Answers one command; false closes the session. */
	private boolean handle(Session session, IOCtrlMessage msg) throws IOException {
		int type = msg.getIOCTRLType();
		byte[] data = msg.getData();
		byte[] reply = null;
		switch (type) {
			case UNTool.VIDEO_START:
				session.startStream();
				return true;
			case UNTool.VIDEO_STOP:
				session.stopStream();
				return true;
			case 40961:
			case 40963:
			case 40965:
			case 40967:
			case 41028:
			case 41034:
			case 41036:
			case 41038:
			case 41048:
				setConfig(type, new UNIOCtrlDefs.AW_cdr_set_cmd(data).value);
				reply = data;
				break;
			case 40977:
				setClock(new UNIOCtrlDefs.AW_cdr_set_time(data));
				break;
			case 40991:
				format();
				break;
			case 40997:
				sendFileList(session);
				return true;
			case 41002:
				reply = capacity();
				break;
			case 41004:
				delete(path(data));
				reply = data;
				break;
			case 41009:
				UNIOCtrlDefs.AW_cdr_wifi_setting wifi = new UNIOCtrlDefs.AW_cdr_wifi_setting(data);
				synchronized (this) {
					ssid = new String(wifi.ssid, UTF8).trim();
					wifiPassword = new String(wifi.newPwd, UTF8).trim();
				}
				session.send(type + 1, null);
				// The camera restarts its Wi-Fi with the new name: the session ends.
				return false;
			case 41012:
				synchronized (this) {
					reply = UNIOCtrlDefs.AW_cdr_net_config.combindContent(config);
				}
				break;
			case 41016:
				shutter();
				break;
			case 41018:
			case 41030:
				record(new UNIOCtrlDefs.AW_cdr_set_cmd(data).value == 1, type == 41030);
				break;
			case 41032:
				reply = UNIOCtrlDefs.AW_cdr_handle_file.combindContent(thumbnail(path(data)).getBytes(UTF8));
				break;
			default:
				// e.g. 41022 (app attached): acknowledged
				break;
		}
		session.send(type + 1, reply);
		return true;
	}

	private synchronized void setConfig(int type, int value) {
		switch (type) {
			case 40961: config.record_quality = value; break;
			case 40963: config.record_duration = value; break;
			case 40965: config.photo_quality = value; break;
			case 40967: config.white_balance = value; break;
			case 41028: config.video_timelapse = value; break;
			case 41034: config.video_slow = value; break;
			case 41036: config.photo_self = value; break;
			case 41038: config.photo_auto = value; break;
			case 41048: config.photo_shot = value; break;
		}
		// One capture mode at a time: turning one on turns the others of its kind off.
		if (value > 0 && (type == 41028 || type == 40963)) {
			config.video_timelapse = type == 41028 ? value : 0;
			config.record_duration = type == 40963 ? value : 0;
		} else if (value > 0 && (type == 41036 || type == 41038 || type == 41048)) {
			config.photo_self = type == 41036 ? value : 0;
			config.photo_auto = type == 41038 ? value : 0;
			config.photo_shot = type == 41048 ? value : 0;
		}
	}

	private synchronized void setClock(UNIOCtrlDefs.AW_cdr_set_time t) {
		Calendar c = Calendar.getInstance();
		c.set(t.year, t.month - 1, t.day, t.hour, t.minute, t.second);
		clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
	}

	private synchronized long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	private void sendFileList(Session session) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String p : files()) {
			sb.append(p).append(':').append(new File(dir, p).length()).append(';');
		}
		byte[] all = sb.toString().getBytes(UTF8);
		int max = UNIOCtrlDefs.AW_cdr_get_file_list.MAX_LIST;
		int chunks = Math.max(1, (all.length + max - 1) / max);
		for (int i = 0; i < chunks; i++) {
			int from = i * max;
			byte[] part = new byte[Math.min(max, all.length - from)];
			System.arraycopy(all, from, part, 0, part.length);
			session.send(40998, UNIOCtrlDefs.AW_cdr_get_file_list.combindContent(chunks, i, part));
		}
	}

	private synchronized byte[] capacity() {
		long used = 0;
		for (String p : files()) {
			used += new File(dir, p).length();
		}
		int remain = (int) Math.max(0, capacityMb - (used + (1 << 20) - 1) / (1 << 20));
		return UNIOCtrlDefs.AW_cdr_tf_capacity.combindContent(remain, capacityMb);
	}

	private synchronized void format() {
		for (String sub : new String[] {"video", "photo", "thumb"}) {
			File[] fs = new File(dir, sub).listFiles();
			if (fs != null) {
				for (File f : fs) {
					f.delete();
				}
			}
		}
	}

	private static String path(byte[] handleFile) {
		return new String(new UNIOCtrlDefs.AW_cdr_handle_file(handleFile).fileName, UTF8).trim();
	}

	/** A card path, or null when it leaves the card folders. */
	private File card(String path) {
		try {
			File f = new File(dir, path);
			return f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator) ? f : null;
		} catch (IOException e) {
			return null;
		}
	}

	private synchronized void delete(String path) {
		File f = card(path);
		if (f != null && f.delete()) {
			new File(dir, "thumb/" + base(f.getName()) + ".bmp").delete();
		}
	}

	/** Makes (once) the BMP thumbnail of a card file; returns its path, "" when there is no such file. */
	private synchronized String thumbnail(String path) throws IOException {
		File f = card(path);
		if (f == null || !f.isFile()) {
			return "";
		}
		String thumb = "/thumb/" + base(f.getName()) + ".bmp";
		File t = new File(dir, thumb);
		if (!t.exists()) {
			// The thumbnail is an 80x45 BMP of one colour taken from the hash of the file name,
			// not a reduced picture of the file.
			write(t, bmp(80, 45, color(f.getName())));
		}
		return thumb;
	}

	private synchronized void shutter() throws IOException {
		if (intervalCapture != null) {
			intervalCapture.cancel(false);
			intervalCapture = null;
		} else if (config.photo_auto > 0) {
			int s = INTERVAL_S[Math.min(config.photo_auto, INTERVAL_S.length - 1)];
			intervalCapture = timers.scheduleAtFixedRate(new Runnable() {
				public void run() {
					takePhotoQuietly();
				}
			}, 0, s, TimeUnit.SECONDS);
		} else if (config.photo_self > 0) {
			int s = SELF_TIMER_S[Math.min(config.photo_self, SELF_TIMER_S.length - 1)];
			timers.schedule(new Runnable() {
				public void run() {
					takePhotoQuietly();
				}
			}, s, TimeUnit.SECONDS);
		} else if (config.photo_shot > 0) {
			for (int i = 0; i < BURST_COUNT; i++) {
				takePhoto();
			}
		} else {
			takePhoto();
		}
	}

	private void takePhotoQuietly() {
		try {
			takePhoto();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Photos are drawn, not taken: a 320x180 JPEG filled with a colour from the hash of the file
	 * name, with the name written on it in white.
	 */
	private synchronized void takePhoto() throws IOException {
		File f = newFile("photo", now(), ".jpg");
		BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(color(f.getName())));
		g.fillRect(0, 0, 320, 180);
		g.setColor(Color.WHITE);
		g.drawString(f.getName(), 10, 90);
		g.dispose();
		if (!ImageIO.write(img, "jpg", f)) {
			throw new IOException("no JPEG writer");
		}
	}

	private synchronized void record(boolean on, boolean slow) throws IOException {
		if (on && recordStart < 0) {
			recordStart = now();
			recordSlow = slow;
		} else if (!on && recordStart >= 0) {
			long seconds = (now() - recordStart) / 1000;
			File f = newFile("video", recordStart, ".mp4");
			// When ffmpeg is missing or fails, the file gets only an ftyp box and a free box with
			// no movie data, so players cannot play it as a recording.
			if (!clip(f, seconds)) {
				write(f, mp4(seconds, recordSlow));
			}
			recordStart = -1;
		}
	}

	private File newFile(String sub, long time, String ext) {
		String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date(time));
		File f = new File(dir, sub + "/" + stamp + ext);
		for (int n = 2; f.exists(); n++) {
			f = new File(dir, sub + "/" + stamp + "_" + (n < 10 ? "0" : "") + n + ext);
		}
		return f;
	}

	private static String base(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	private static int color(String name) {
		return name.hashCode() & 0xffffff;
	}

	/**
	 * A real clip of the recorded length (at least 1 s), made with the host's ffmpeg, a key frame each
	 * second (a camera's GOP); false when that fails.
	 */
	private static boolean clip(File f, long seconds) {
		try {
			// The clip is ffmpeg's testsrc pattern at 320x180 and 10 frames per second, not a
			// picture from a sensor.
			Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-y", "-f", "lavfi", "-i",
					"testsrc=d=" + Math.max(1, seconds) + ":s=320x180:r=10", "-g", "10", "-pix_fmt", "yuv420p", f.getPath())
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
			return p.waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** An MP4 header (ftyp box) and a free box that notes what was recorded (when ffmpeg cannot run). */
	private static byte[] mp4(long seconds, boolean slow) {
		byte[] note = ("AllwinnerCamera " + (slow ? "slow-motion " : "") + seconds + "s").getBytes(UTF8);
		ByteBuffer bb = ByteBuffer.allocate(24 + 8 + note.length);
		bb.putInt(24).put("ftyp".getBytes(UTF8)).put("isom".getBytes(UTF8)).putInt(512)
				.put("isom".getBytes(UTF8)).put("mp41".getBytes(UTF8));
		bb.putInt(8 + note.length).put("free".getBytes(UTF8)).put(note);
		return bb.array();
	}

	/** A 24-bit BMP of one colour. */
	private static byte[] bmp(int w, int h, int rgb) {
		int row = (w * 3 + 3) & ~3;
		ByteBuffer bb = ByteBuffer.allocate(54 + row * h).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		bb.put((byte) 'B').put((byte) 'M').putInt(54 + row * h).putInt(0).putInt(54);
		bb.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).putInt(0).putInt(row * h)
				.putInt(2835).putInt(2835).putInt(0).putInt(0);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				bb.put((byte) rgb).put((byte) (rgb >> 8)).put((byte) (rgb >> 16));
			}
			for (int p = w * 3; p < row; p++) {
				bb.put((byte) 0);
			}
		}
		return bb.array();
	}

	private static byte[] jpegFrame(int n) throws IOException {
		// Live-view frames are drawn as well: a 160x90 JPEG with an orange block that moves 8
		// pixels per frame and wraps at 160, sent every 500 ms by startStream.
		BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, 160, 90);
		g.setColor(Color.ORANGE);
		g.fillRect((n * 8) % 160, 40, 16, 10);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private static void write(File f, byte[] data) throws IOException {
		OutputStream out = new FileOutputStream(f);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException ignored) {
		}
	}

	/** One connected app; replies and live frames share its output. */
	private class Session {
		final int sid;
		final Socket socket;
		final DataOutputStream out;
		ScheduledFuture<?> stream;

		Session(int sid, Socket socket, DataOutputStream out) {
			this.sid = sid;
			this.socket = socket;
			this.out = out;
		}

		synchronized void send(int type, byte[] data) throws IOException {
			new IOCtrlReturnMsg(sid, type, data).write(out);
		}

		synchronized void startStream() {
			if (stream != null) {
				return;
			}
			stream = timers.scheduleAtFixedRate(new Runnable() {
				int n;

				public void run() {
					try {
						send(UNTool.VIDEO_FRAME, jpegFrame(n++));
					} catch (IOException e) {
						stopStream();
					}
				}
			}, 0, 500, TimeUnit.MILLISECONDS);
		}

		synchronized void stopStream() {
			if (stream != null) {
				stream.cancel(false);
				stream = null;
			}
		}
	}

	/** Serves the card folder: GET /video/..., /photo/..., /thumb/... */
	private class FileHandler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			File f = card(ex.getRequestURI().getPath());
			try {
				if (f == null || !f.isFile() || !"GET".equals(ex.getRequestMethod())) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				String name = f.getName();
				ex.getResponseHeaders().set("Content-Type", name.endsWith(".jpg") ? "image/jpeg"
						: name.endsWith(".bmp") ? "image/bmp" : name.endsWith(".mp4") ? "video/mp4"
						: "application/octet-stream");
				ex.sendResponseHeaders(200, f.length());
				InputStream in = new FileInputStream(f);
				try {
					OutputStream out = ex.getResponseBody();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			} finally {
				ex.close();
			}
		}
	}

	/** java standin.AllwinnerCamera DIR [PORT]: runs until killed. */
	public static void main(String[] args) throws Exception {
		AllwinnerCamera cam = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("brica.allwinner.host=127.0.0.1:" + cam.httpPort());
		System.out.println("brica.allwinner.port=" + cam.port());
		Thread.sleep(Long.MAX_VALUE);
	}
}
