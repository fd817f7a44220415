/*
 * Describes a byte channel to an external device: connect, send and receive bytes, check the
 * state, reset, and disconnect. connect, disconnect, send and recv are each declared to throw
 * Exception.
 */
package com.zenvitor.util;

/**
 * 与外设通讯的通道
 */
public interface CommWife {

	void connect() throws Exception;

	ConnectStatus getConnectStatus();

	void disconnect() throws Exception;

	void send(byte[] data) throws Exception;

	byte[] recv(int expLen) throws Exception;

	void reset();
}
