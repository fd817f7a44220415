// Stand-in camera (device) for the iCatch family (types 30/60): answers the iCatch SDK stand-in's
// line protocol on loopback. It keeps its properties (burst, white balance, light frequency, date
// stamp, capture delay, time-lapse interval, mode) and its card state, takes photos and records
// into the folder given at start, and formats (empties) that folder.
//
// Protocol: one request line, one reply line "OK [value]" or "ERR reason".
//   HELLO | PING | BYE | PROPS | MODES | GET code | SET code value | CARD | FORMAT | CAPTURE |
//   REC START | REC STOP | PREVIEW START mode | PREVIEW STOP | SLEEP
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

public class ICatchCamera {
	// Property codes: PTP white balance, capture delay (ms), burst number; then vendor codes.
	public static final int WHITE_BALANCE = 0x5005;
	public static final int CAPTURE_DELAY = 0x5012;
	public static final int BURST_NUMBER = 0x5018;
	public static final int LIGHT_FREQUENCY = 0xD601;
	public static final int DATE_STAMP = 0xD602;
	public static final int TIMELAPSE_INTERVAL = 0xD603;
	public static final int CAMERA_MODE = 0xD604;

	private final ServerSocket server;
	private final File dir;
	private final Map<Integer, Integer> props = new LinkedHashMap<Integer, Integer>();
	private volatile boolean cardPresent = true;
	private File recording;
	private long recordStart;
	private int fileNo;
	private String previewMode;

	private ICatchCamera(int port, File dir) throws IOException {
		this.dir = dir;
		dir.mkdirs();
		props.put(BURST_NUMBER, 1);
		props.put(WHITE_BALANCE, 1);
		props.put(LIGHT_FREQUENCY, 50);
		props.put(DATE_STAMP, 1);
		props.put(CAPTURE_DELAY, 0);
		props.put(TIMELAPSE_INTERVAL, 0);
		props.put(CAMERA_MODE, 4);
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread("ICatchCamera-accept") {
			@Override
			public void run() {
				acceptLoop();
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Starts the camera on 127.0.0.1 (port 0 = any free port), keeping its files in dir. */
	public static ICatchCamera start(int port, File dir) throws IOException {
		return new ICatchCamera(port, dir);
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
	}

	/** Inserts or removes the storage card. */
	public void setCardPresent(boolean present) {
		cardPresent = present;
	}

	public synchronized int property(int code) {
		return props.get(code);
	}

	public synchronized boolean isRecording() {
		return recording != null;
	}

	/** The mode the live view streams in ("VIDEO", "CAMERA", "TIMELAPSE"), or null when stopped. */
	public synchronized String previewMode() {
		return previewMode;
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread("ICatchCamera-client") {
					@Override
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
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			String line;
			while ((line = in.readLine()) != null) {
				String reply;
				try {
					reply = handle(line.trim());
				} catch (RuntimeException e) {
					reply = "ERR " + e;
				}
				out.println(reply);
				if (line.trim().equals("BYE")) {
					break;
				}
			}
		} catch (IOException ignored) {
		} finally {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	synchronized String handle(String line) throws IOException {
		String[] a = line.split(" ");
		String cmd = a[0];
		if (cmd.equals("HELLO") || cmd.equals("PING") || cmd.equals("BYE") || cmd.equals("SLEEP")) {
			return "OK";
		} else if (cmd.equals("PROPS")) {
			StringBuilder sb = new StringBuilder();
			for (Integer code : props.keySet()) {
				sb.append(sb.length() == 0 ? "" : ",").append(code);
			}
			return "OK " + sb;
		} else if (cmd.equals("MODES")) {
			return "OK VIDEO,CAMERA,TIMELAPSE";
		} else if (cmd.equals("GET") && a.length == 2 && props.containsKey(Integer.valueOf(a[1]))) {
			return "OK " + props.get(Integer.valueOf(a[1]));
		} else if (cmd.equals("SET") && a.length == 3 && props.containsKey(Integer.valueOf(a[1]))) {
			props.put(Integer.valueOf(a[1]), Integer.valueOf(a[2]));
			return "OK";
		} else if (cmd.equals("CARD")) {
			return cardPresent ? "OK 1" : "OK 0";
		} else if (cmd.equals("PREVIEW") && a.length >= 2) {
			previewMode = a[1].equals("START") && a.length == 3 ? a[2] : null;
			return "OK";
		} else if (!cardPresent && (cmd.equals("FORMAT") || cmd.equals("CAPTURE") || cmd.equals("REC"))) {
			return "ERR no card";
		} else if (cmd.equals("FORMAT")) {
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
			return "OK";
		} else if (cmd.equals("CAPTURE")) {
			if (recording != null) {
				return "ERR busy";
			}
			// A burst takes as many photos as the burst number (1 = off).
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < Math.max(1, props.get(BURST_NUMBER)); i++) {
				File f = newFile("JPG");
				write(f, "photo wb=" + props.get(WHITE_BALANCE) + " stamp=" + props.get(DATE_STAMP));
				names.append(i == 0 ? "" : ",").append(f.getName());
			}
			return "OK " + names;
		} else if (line.equals("REC START")) {
			if (recording != null) {
				return "ERR busy";
			}
			recording = newFile("MOV");
			recordStart = System.currentTimeMillis();
			write(recording, "");
			return "OK " + recording.getName();
		} else if (line.equals("REC STOP")) {
			if (recording == null) {
				return "ERR not recording";
			}
			File f = recording;
			recording = null;
			write(f, "movie ms=" + (System.currentTimeMillis() - recordStart)
					+ " interval=" + props.get(TIMELAPSE_INTERVAL));
			return "OK " + f.getName();
		}
		return "ERR " + line;
	}

	private File newFile(String ext) {
		File f;
		do {
			f = new File(dir, String.format("%s_%04d.%s", ext.equals("JPG") ? "IMG" : "MOV", ++fileNo, ext));
		} while (f.exists());
		return f;
	}

	private static void write(File f, String text) throws IOException {
		OutputStream os = new FileOutputStream(f);
		os.write(text.getBytes("UTF-8"));
		os.close();
	}

	/** Runs the camera alone: ICatchCamera [port] [folder]. */
	public static void main(String[] args) throws Exception {
		ICatchCamera cam = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				new File(args.length > 1 ? args[1] : "icatch-camera"));
		System.out.println("ICatchCamera on 127.0.0.1:" + cam.port());
		Thread.sleep(Long.MAX_VALUE);
	}
}
