package host;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.AllwinnerCamera;
import standin.AmbaCamera;
import standin.ICatchCamera;
import standin.MonitorServer;
import standin.NovatekCamera;

/**
 * Starts the stand-in cameras of stubs/ that -Dcameras names (comma separated: a7, a12, novatek,
 * allwinner, icatch) and the usage monitor on loopback, and sets the settings that point the app at
 * them. Their files are kept under target/start/cameras/.
 */
final class Cameras {
	private static final List<Runnable> running = new ArrayList<>();

	private Cameras() {
	}

	static void start(String names) throws Exception {
		File root = new File("target/start/cameras");
		final MonitorServer monitor = MonitorServer.start(new File(root, "monitor"), 0);
		System.setProperty("brica.monitor.url", monitor.url());
		running.add(new Runnable() { public void run() { monitor.stop(); } });
		for (String name : names.split(",")) {
			name = name.trim();
			if (name.equals("a7") || name.equals("a12")) {
				final AmbaCamera cam = AmbaCamera.start(name, new File(root, name), 0);
				System.setProperty("brica.amba.host", "127.0.0.1");
				System.setProperty("brica.amba.port", String.valueOf(cam.port()));
				System.setProperty("brica.amba.dataport", String.valueOf(cam.dataPort()));
				System.setProperty("brica.amba.http", "127.0.0.1:" + cam.httpPort());
				running.add(new Runnable() { public void run() { cam.stop(); } });
			} else if (name.equals("novatek")) {
				final NovatekCamera cam = new NovatekCamera().start(0, new File(root, name));
				System.setProperty("brica.novatek.host", cam.host());
				System.setProperty("brica.novatek.eventport", String.valueOf(cam.eventPort()));
				running.add(new Runnable() { public void run() { cam.stop(); } });
			} else if (name.equals("allwinner")) {
				final AllwinnerCamera cam = AllwinnerCamera.start(new File(root, name), 0);
				System.setProperty("brica.allwinner.host", "127.0.0.1:" + cam.httpPort());
				System.setProperty("brica.allwinner.port", String.valueOf(cam.port()));
				running.add(new Runnable() { public void run() { cam.stop(); } });
			} else if (name.equals("icatch")) {
				final ICatchCamera cam = ICatchCamera.start(0, new File(root, name));
				System.setProperty("brica.icatch.host", "127.0.0.1");
				System.setProperty("brica.icatch.port", String.valueOf(cam.port()));
				running.add(new Runnable() { public void run() { cam.stop(); } });
			} else if (!name.isEmpty()) {
				throw new IllegalArgumentException("unknown camera " + name + " (a7, a12, novatek, allwinner, icatch)");
			}
			if (!name.isEmpty()) {
				System.out.println("camera " + name + " running on loopback");
			}
		}
	}

	static void stop() {
		for (Runnable r : running) {
			r.run();
		}
		running.clear();
	}
}
