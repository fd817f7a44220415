/*
 * Stand-in for the usage monitor server (AppMonitorBack): a small HTTP server on loopback that
 * stores each form POST it receives (addPhone.do, addCamera.do, addMonitorOperation.do, ...),
 * one line of decoded parameters per request, in <folder>/<name>.txt, and answers with the count.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MonitorServer {

	private HttpServer server;
	private File dir;

	/** Starts on 127.0.0.1 (port 0: any free port); records go into folder. */
	public static MonitorServer start(File folder, int port) throws IOException {
		MonitorServer monitor = new MonitorServer();
		monitor.begin(folder, port);
		return monitor;
	}

	private void begin(File folder, int port) throws IOException {
		dir = folder;
		dir.mkdirs();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				String name = path.substring(path.lastIndexOf('/') + 1);
				int status = 200;
				String reply;
				if (!"POST".equals(ex.getRequestMethod()) || !name.endsWith(".do")) {
					status = 404;
					reply = "{\"result\":\"fail\"}";
				} else {
					Map<String, String> params = parseForm(readAll(ex.getRequestBody()));
					int count = store(name, params);
					reply = "{\"result\":\"success\",\"count\":" + count + "}";
				}
				byte[] out = reply.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(status, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The base address to give the app as brica.monitor.url. */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The stored records of one address (e.g. "addPhone.do"), one line each. */
	public synchronized List<String> received(String name) throws IOException {
		File file = new File(dir, name + ".txt");
		return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : Collections.<String>emptyList();
	}

	private synchronized int store(String name, Map<String, String> params) throws IOException {
		StringBuilder line = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			line.append(line.length() > 0 ? "\t" : "").append(e.getKey()).append('=')
					.append(e.getValue().replace("\n", " "));
		}
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".txt"), true);
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.close();
		return received(name).size();
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}
}
