/*
 * Stand-in for a Novatek Wi-Fi camera (family type 8): an HTTP server on loopback that answers the
 * camera's "?custom=1&cmd=N[&par=..|&str=..]" commands with the XML the app parses, keeps what is
 * set and answers it back, and keeps its card in a folder (CARDV/MOVIE, CARDV/PHOTO) whose files it
 * lists (3015), serves (with Content-Length), gives thumbnails of (4001) and deletes (4003).
 * Recording (2001) writes an MP4 of the recorded length (ffmpeg's test pattern), a photo (1001) a
 * JPEG. Camera events go out on a second TCP port as <Function><Cmd>3020</Cmd><Status>code</Status>.
 * The app is pointed here with brica.novatek.host=host() and brica.novatek.eventport=eventPort().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class NovatekCamera {

	/** Card size; free space, recording time and photo count follow from what the card holds. */
	private static final long CARD_BYTES = 8L << 30;
	private static final long MOVIE_BYTES_PER_SEC = 1000000;
	private static final long PHOTO_BYTES = 2000000;

	private HttpServer server;
	private ServerSocket eventServer;
	private final List<Socket> eventClients = new ArrayList<Socket>();
	private File dir;

	/** Current settings by cmd (what 3014 reports). */
	private final Map<String, String> settings = new LinkedHashMap<String, String>();
	private String mode = "1";
	private String ssid = "NVT_CARDV_8";
	private String passphrase = "12345678";
	/** The date the app set (3005, "year-month-day"); none until it sets one. */
	private String date;
	private boolean cardInserted = true;
	private boolean gsensor = true;
	private long recordStart = -1;
	private int fileNo;
	/** Replies that stand in for the usual ones, by cmd. */
	private final Map<String, String> replies = new LinkedHashMap<String, String>();

	/** Starts on 127.0.0.1 (port 0: any free port); the card lives in folder. */
	public NovatekCamera start(int port, File folder) throws IOException {
		dir = folder;
		new File(dir, "CARDV/MOVIE").mkdirs();
		new File(dir, "CARDV/PHOTO").mkdirs();
		String[][] initial = {{"1002", "0"}, {"1004", "0"}, {"2002", "3"}, {"2003", "0"}, {"2004", "0"},
				{"2005", "3"}, {"2006", "0"}, {"2007", "1"}, {"2008", "1"}, {"2011", "2"}, {"2012", "1"},
				{"3007", "0"}, {"3008", "0"}, {"3009", "0"}, {"9987", "0"}, {"9988", "0"}};
		for (String[] s : initial) {
			settings.put(s[0], s[1]);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (RuntimeException e) {
					send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		server.start();
		eventServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Socket s = eventServer.accept();
						synchronized (eventClients) {
							if (eventServer.isClosed()) {
								s.close(); // accepted while stop() ran: it would stay open
							} else {
								eventClients.add(s);
							}
						}
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "NovatekCamera-events");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The value for brica.novatek.host. */
	public String host() {
		return "127.0.0.1:" + port();
	}

	/** The value for brica.novatek.eventport. */
	public int eventPort() {
		return eventServer.getLocalPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		try {
			eventServer.close();
		} catch (IOException e) {
		}
		synchronized (eventClients) {
			for (Socket s : eventClients) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
			eventClients.clear();
		}
	}

	/** How many apps listen to the events. */
	public int eventListeners() {
		synchronized (eventClients) {
			return eventClients.size();
		}
	}

	/** Pushes a camera event (e.g. 1 motion, 6 power off, 7 removed by another client) to the listeners. */
	public void sendEvent(int code) {
		byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>3020</Cmd>\n<Status>" + code
				+ "</Status>\n</Function>\n").getBytes(StandardCharsets.UTF_8);
		synchronized (eventClients) {
			for (Socket s : new ArrayList<Socket>(eventClients)) {
				try {
					s.getOutputStream().write(xml);
					s.getOutputStream().flush();
				} catch (IOException e) {
					eventClients.remove(s);
				}
			}
		}
	}

	/** The current value of a setting (by cmd, e.g. "3009"), of the mode ("3001"), SSID ("3003"), passphrase ("3004") or date ("3005"). */
	public synchronized String setting(String cmd) {
		if (cmd.equals("3001")) {
			return mode;
		} else if (cmd.equals("3003")) {
			return ssid;
		} else if (cmd.equals("3004")) {
			return passphrase;
		} else if (cmd.equals("3005")) {
			return date;
		}
		return settings.get(cmd);
	}

	/** Takes the card out (or puts it back): free space, recording time and photo count become 0. */
	public synchronized void setCardInserted(boolean inserted) {
		cardInserted = inserted;
	}

	/** A model without G-sensor: no 2011 in the menu profile, capability bit 0x10 clear. */
	public synchronized void setGsensor(boolean has) {
		gsensor = has;
	}

	/** Answers cmd with body from now on (e.g. "" for a reply that does not parse). */
	public synchronized void setReply(String cmd, String body) {
		replies.put(cmd, body);
	}

	public synchronized boolean isRecording() {
		return recordStart >= 0;
	}

	/** The card's files (movies, then photos), oldest first. */
	public synchronized List<File> files() {
		List<File> all = new ArrayList<File>();
		for (String sub : new String[]{"MOVIE", "PHOTO"}) {
			File[] f = new File(dir, "CARDV/" + sub).listFiles();
			if (f != null) {
				Arrays.sort(f);
				all.addAll(Arrays.asList(f));
			}
		}
		return all;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		if (path.startsWith("/CARDV/")) {
			File f = new File(dir, path.substring(1));
			if (!f.isFile()) {
				send(ex, 404, "text/xml", result("4001", "-1", "").getBytes(StandardCharsets.UTF_8));
			} else if ("4001".equals(q.get("cmd"))) {
				send(ex, 200, "image/jpeg", thumbnail(f));
			} else {
				send(ex, 200, path.endsWith("JPG") ? "image/jpeg" : "video/mp4", readFile(f));
			}
		} else if (path.startsWith("/live/")) {
			send(ex, 200, "image/jpeg", jpeg(640, path.endsWith("movie") ? 360 : 480, new Color(40, 90, 140)));
		} else if (q.containsKey("cmd")) {
			send(ex, 200, "text/xml", command(q.get("cmd"), q.get("par"), q.get("str")).getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized String command(String cmd, String par, String str) throws IOException {
		if (replies.containsKey(cmd)) {
			return replies.get(cmd);
		}
		switch (cmd) {
			case "3001":
				// leaving the mode ends a recording, as on the camera
				if (recordStart >= 0 && !par.equals(mode)) {
					AmbaCamera.writeVideo(new File(dir, "CARDV/MOVIE/" + nextName("MP4")), (new Date().getTime() - recordStart) / 1000);
					recordStart = -1;
				}
				mode = par;
				return result(cmd, "0", "");
			case "3014": {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> e : settings.entrySet()) {
					sb.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>").append(e.getValue()).append("</Status>\n");
				}
				return xml("<Function>\n" + sb + "</Function>");
			}
			case "3030":
				return xml("<LIST>\n" + size("2880x2160P24", 0, "2880x2160", 24) + size("2560x1440P30", 1, "2560x1440", 30)
						+ size("1920x1080P60", 2, "1920x1080", 60) + size("1920x1080P30", 3, "1920x1080", 30)
						+ size("1280x720P30", 4, "1280x720", 30) + "</LIST>");
			case "3031":
				return xml("<LIST>\n" + menu("1002", "CAPTURESIZE", "12M", "8M", "5M", "3M", "VGA")
						+ menu("2003", "CYCLIC_REC", "OFF", "3 Minutes", "5 Minutes", "10 Minutes")
						+ menu("2004", "MOVIE_WDR", "OFF", "ON")
						+ menu("2005", "MOVIE_EV", "+1.0", "+2/3", "+1/3", "+0.0", "-1/3", "-2/3", "-1.0")
						+ menu("2007", "MOVIE_AUDIO", "OFF", "ON")
						+ menu("2008", "DATEIMPRINT", "OFF", "ON")
						+ (gsensor ? menu("2011", "GSENSOR", "OFF", "LOW", "MED", "HIGH") : "")
						+ menu("2012", "AUTO_RECORDING", "OFF", "ON")
						+ menu("3007", "AUTO_POWER_OFF", "OFF", "1 Minutes", "3 Minutes", "5 Minutes")
						+ menu("3008", "LANGUAGE", "English", "Chinese")
						+ menu("3009", "TV_FORMAT", "NTSC", "PAL")
						+ menu("9987", "PHOTO_QUALITY", "S.Fine", "Fine", "Normal")
						+ menu("9988", "CONTINUE_SHOT", "OFF", "3", "5")
						+ "</LIST>");
			case "2019":
				return xml("<LIST>\n<MovieLiveViewLink>http://" + host() + "/live/movie</MovieLiveViewLink>\n<PhotoLiveViewLink>http://"
						+ host() + "/live/photo</PhotoLiveViewLink>\n</LIST>");
			case "3019":
				return result(cmd, "0", "<Value>0</Value>\n");
			case "3024":
				return result(cmd, "0", "<Value>" + (cardInserted ? "1" : "0") + "</Value>\n");
			case "3017":
				return result(cmd, "0", "<Value>" + freeBytes() + "</Value>\n");
			case "2009":
				return result(cmd, "0", "<Value>" + freeBytes() / MOVIE_BYTES_PER_SEC + "</Value>\n");
			case "1003":
				return result(cmd, "0", "<Value>" + freeBytes() / PHOTO_BYTES + "</Value>\n");
			case "3022":
				// capabilities: bit 0x1 TV out, bit 0x10 G-sensor
				return result(cmd, "0", "<Value>" + (gsensor ? 17 : 1) + "</Value>\n");
			case "3012":
				return result(cmd, "0", "<String>NVT-STANDIN-V1.0</String>\n");
			case "3029":
				return xml("<LIST>\n<SSID>" + ssid + "</SSID>\n<PASSPHRASE>" + passphrase + "</PASSPHRASE>\n</LIST>");
			case "3003":
				ssid = str;
				return result(cmd, "0", "");
			case "3005":
				date = str;
				return result(cmd, "0", "");
			case "3004":
				passphrase = str;
				return result(cmd, "0", "");
			case "2001":
				if ("1".equals(par)) {
					if (!cardInserted) {
						return result(cmd, "-1", "");
					}
					recordStart = new Date().getTime();
				} else if (recordStart >= 0) {
					AmbaCamera.writeVideo(new File(dir, "CARDV/MOVIE/" + nextName("MP4")), (new Date().getTime() - recordStart) / 1000);
					recordStart = -1;
				}
				return result(cmd, "0", "");
			case "1001": {
				if (!cardInserted) {
					return result(cmd, "-1", "");
				}
				String name = nextName("JPG");
				FileOutputStream out = new FileOutputStream(new File(dir, "CARDV/PHOTO/" + name));
				out.write(jpeg(1280, 960, new Color(200, 120, 40)));
				out.close();
				return result(cmd, "0", "<File>\n<NAME>" + name + "</NAME>\n<FPATH>A:\\CARDV\\PHOTO\\" + name
						+ "</FPATH>\n</File>\n<FREEPICNUM>" + freeBytes() / PHOTO_BYTES + "</FREEPICNUM>\n");
			}
			case "3015": {
				StringBuilder sb = new StringBuilder();
				for (File f : files()) {
					String fpath = "A:\\CARDV\\" + f.getParentFile().getName() + "\\" + f.getName();
					sb.append("<ALLFile>\n<File>\n<NAME>").append(f.getName()).append("</NAME>\n<FPATH>").append(fpath)
							.append("</FPATH>\n<SIZE>").append(f.length()).append("</SIZE>\n<TIMECODE>")
							.append(f.lastModified() / 1000).append("</TIMECODE>\n<TIME>")
							.append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(f.lastModified())))
							.append("</TIME>\n<ATTR>32</ATTR>\n</File>\n</ALLFile>\n");
				}
				return xml("<LIST>\n" + sb + "</LIST>");
			}
			case "4003": {
				File f = cardFile(str);
				return result(cmd, f != null && f.delete() ? "0" : "-1", "");
			}
			case "3010":
				for (File f : files()) {
					f.delete();
				}
				return result(cmd, "0", "");
			default:
				// 1002, 1004, 2002 ... 2012, 2015, 3007, 3009, 9987, 9988 and the rest: keep the value
				if (par != null && settings.containsKey(cmd)) {
					settings.put(cmd, par);
				}
				return result(cmd, "0", "");
		}
	}

	private long freeBytes() {
		if (!cardInserted) {
			return 0;
		}
		long used = 0;
		for (File f : files()) {
			used += f.length();
		}
		return CARD_BYTES - used;
	}

	/** "A:\CARDV\PHOTO\x.JPG" to the file in the folder, or null. */
	private File cardFile(String fpath) {
		if (fpath == null || !fpath.startsWith("A:\\")) {
			return null;
		}
		return new File(dir, fpath.substring(3).replace('\\', '/'));
	}

	/** Novatek-style names, yyyy_MMdd_HHmmss_NNN.EXT, numbered on from the card's files. */
	private String nextName(String ext) {
		if (fileNo == 0) {
			for (File f : files()) {
				String n = f.getName();
				try {
					fileNo = Math.max(fileNo, Integer.parseInt(n.substring(n.lastIndexOf('_') + 1, n.lastIndexOf('.'))));
				} catch (RuntimeException e) {
					// not a camera name
				}
			}
		}
		fileNo++;
		return new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date()) + String.format("_%03d.", fileNo) + ext;
	}

	private static String xml(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + body + "\n";
	}

	private static String result(String cmd, String status, String extra) {
		return xml("<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n" + extra + "</Function>");
	}

	private static String size(String name, int index, String size, int fps) {
		return "<Item>\n<Name>" + name + "</Name>\n<Index>" + index + "</Index>\n<Size>" + size + "</Size>\n<FrameRate>" + fps
				+ "</FrameRate>\n<Type>1</Type>\n</Item>\n";
	}

	private static String menu(String cmd, String name, String... options) {
		StringBuilder sb = new StringBuilder("<Item>\n<Cmd>" + cmd + "</Cmd>\n<Name>" + name + "</Name>\n<MenuList>\n");
		for (int i = 0; i < options.length; i++) {
			sb.append("<Option>\n<Index>").append(i).append("</Index>\n<Id>").append(options[i]).append("</Id>\n</Option>\n");
		}
		return sb.append("</MenuList>\n</Item>\n").toString();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] readFile(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[65536];
		int n;
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** A plain picture: a coloured field with a frame. */
	private static byte[] jpeg(int w, int h, Color color) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.drawRect(w / 8, h / 8, w * 3 / 4, h * 3 / 4);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** 160x120: the photo scaled down, or a plain picture for a movie. */
	private static byte[] thumbnail(File f) throws IOException {
		BufferedImage src = f.getName().endsWith("JPG") ? ImageIO.read(f) : null;
		if (src == null) {
			return jpeg(160, 120, new Color(60, 60, 60));
		}
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.drawImage(src, 0, 0, 160, 120, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
