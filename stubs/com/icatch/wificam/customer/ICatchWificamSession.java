// Stand-in for the iCatch Wi-Fi camera SDK: one session with a camera. It speaks a line protocol
// over TCP (one request line, one reply line "OK [value]" or "ERR [reason]"). The camera address
// is the one given to prepareSession unless the system properties brica.icatch.host /
// brica.icatch.port point elsewhere (the stand-in camera on loopback).
package com.icatch.wificam.customer;

import com.icatch.wificam.customer.type.ICatchLogLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ICatchWificamSession {
	/** The camera's control port when no brica.icatch.port is set. */
	public static final int DEFAULT_PORT = 15740;
	private Socket socket;
	private BufferedReader in;
	private PrintWriter out;
	private final ICatchWificamProperty property = new ICatchWificamProperty(this);
	private final ICatchWificamControl control = new ICatchWificamControl(this);

	public boolean prepareSession(String ipAddr) {
		String host = System.getProperty("brica.icatch.host", ipAddr);
		int port = Integer.parseInt(System.getProperty("brica.icatch.port", String.valueOf(DEFAULT_PORT)));
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), 3000);
			s.setSoTimeout(5000);
			synchronized (this) {
				socket = s;
				in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
				out = new PrintWriter(s.getOutputStream(), true);
			}
			return request("HELLO") != null;
		} catch (IOException e) {
			log(ICatchLogLevel.ICH_LOG_LEVEL_ERROR, "connect " + host + ":" + port + " failed: " + e.getMessage());
			return false;
		}
	}

	/** True while the camera still answers on this session. */
	public boolean checkConnection() {
		return request("PING") != null;
	}

	public synchronized boolean destroySession() {
		if (socket == null) {
			return false;
		}
		request("BYE");
		close();
		return true;
	}

	public ICatchWificamProperty getPropertyClient() {
		return property;
	}

	public ICatchWificamControl getControlClient() {
		return control;
	}

	/** Sends one line; returns the reply's value after "OK" ("" if none), or null on ERR or a lost link. */
	synchronized String request(String line) {
		if (socket == null) {
			return null;
		}
		try {
			out.println(line);
			String reply = in.readLine();
			log(ICatchLogLevel.ICH_LOG_LEVEL_INFO, line + " -> " + reply);
			if (reply == null) {
				close();
				return null;
			}
			if (reply.equals("OK") || reply.startsWith("OK ")) {
				return reply.length() > 3 ? reply.substring(3) : "";
			}
			return null;
		} catch (IOException e) {
			log(ICatchLogLevel.ICH_LOG_LEVEL_ERROR, line + " failed: " + e.getMessage());
			close();
			return null;
		}
	}

	private void close() {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
		socket = null;
	}

	private void log(ICatchLogLevel level, String line) {
		ICatchWificamLog.getInstance().write("PTP", level, line);
	}
}
