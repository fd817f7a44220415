/*
 * Wraps a native socket behind Java methods: each public call forwards to a private native method
 * and turns a negative return code into an IOException carrying that code, while non-negative
 * results pass through. The type given to the constructor is handed to the native init when
 * connect is called. Disconnect returns the native destroy code without checking it.
 */
package com.ralvelix.lib.net;

import java.io.IOException;

public class Ants360Socket {
	public static final int PIPE_COMMAND = 0x00;
	public static final int PIPE_DATA = 0x01;
	public static final boolean SUCCESS = false;

	public static final int ERROR_UNKNOWN = -1;
	public static final int ERROR_NULL_PTR = -10000;
	public static final int ERROR_INVALID_JNISOCKET = -9999; 
	public static final int ERROR_NULL_SOCKET = -9998; 
	public static final int ERROR_CONNECT_FAILED = -9997; 
	public static final int ERROR_WRITE_BEEN_CANCELED = -9996; 
	public static final int ERROR_READ_BEEN_CANCELED = -9995; 
	public static final int ERROR_PEER_CLOSED = -9994;
	public static final int ERROR_END = -9993;

	public int mNativeSocket = 0;
	private int mType = -1;

	public Ants360Socket(int type) {
		mType = type;
	}

	/**
	 * Returns the non-negative native result unchanged; ready() reads the same value but only
	 * reports whether it is above zero.
	 */
	public int available() throws IOException {
		int ret = _available();
		if (ret < 0) {
			throw new IOException("ready error"+ret);
		} else {
			return ret;
		}
	}

	public void connect() throws IOException {
		// A type of -1 skips the native init entirely, so connect returns without error and
		// without calling into native code.
		if(mType!=-1){
			int ret = _init(mType);

			if (ret < 0) {
				throw new IOException("connection error:" + ret);
			}
		}
	}

	/**
	 * Unlike the other calls, a negative code is returned to the caller rather than thrown.
	 */
	public int disconnect() {
		return _destroy();
	}

	public int getType() {
		return mType;
	}

	public boolean ready() throws IOException {
		int ret = _available();
		if (ret < 0) {
			throw new IOException("ready error"+ret);
		} else {
			return ret > 0;
		}
	}

	public int receive(byte[] dataArrayForReceive) throws IOException {
		int ret = _receive(dataArrayForReceive);
		if (ret < 0) {
			throw new IOException("connection error:" + ret);
		} else {
			return ret;
		}
	}

	/**
	 * The pipe argument selects the channel, such as PIPE_COMMAND or PIPE_DATA; a non-negative
	 * result is discarded.
	 */
	public void send(byte[] dataArrayForSend, int pipe) throws IOException {
		int ret = _send(dataArrayForSend, pipe);
		if (ret < 0) {
			throw new IOException("connection error:" + ret);
		} 
	}

	private native int _available();

	private native int _destroy();

	private native int _init(int type);

	private native int _receive(byte[] dataArrayForReceive);

	private native int _send(byte[] dataArrayForSend, int pipe);

}
