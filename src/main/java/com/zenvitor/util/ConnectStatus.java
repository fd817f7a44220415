/*
 * The two states CommWife.getConnectStatus can report: connected or disconnected.
 */
package com.zenvitor.util;

/**
 * 通道连接状态
 */
public enum ConnectStatus {
	CONNECTED, DISCONNECTED
}
