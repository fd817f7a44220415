/*
 * Shortcuts that take a pooled Message from the handler, set what and obj on it, and send it
 * either now or after a delay in milliseconds. obtainMessage ties the message to that handler, so
 * it is delivered on the handler's thread.
 */
package com.zenvitor.util;

import android.os.Handler;
import android.os.Message;

/**
 * 向 handler 发送消息
 */
public class MyHandler {

	public static void sendMessage(int what, Object obj, Handler handler) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	public static void sendMessage(int what, Object obj, long delayMillis, Handler handler) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessageDelayed(msg, delayMillis);
	}
}
