/*
 * Sends a form-encoded POST and returns the reply body as UTF-8 text.
 */
package com.welrira;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP 请求
 */
public class HttpReqUtils {

	/**
	 * 表单 POST，返回应答内容
	 */
	public static String handleHttpPostReq(String url, Map<String, Object> params, Map<String, String> headers) throws IOException {
		// Each key and value is URL-encoded, and the pairs are joined with &; e.g. {a=1, b="x y"}
		// gives a=1&b=x+y. The order follows the map's iteration order.
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// Extra headers are set after Content-Type, so a Content-Type among them replaces the form
		// type.
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// getInputStream throws an IOException on an error status, so a failed request reaches the
		// caller as an exception.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) > 0) {
			reply.write(buf, 0, len);
		}
		in.close();
		conn.disconnect();
		return reply.toString("UTF-8");
	}
}
