// Stand-in for the Allwinner UN SDK's UNIOCtrlDefs: the payload structures of the IOCtrl commands.
// Each one reads and writes its bytes in one fixed layout (little-endian ints, zero-padded byte
// fields), shared by the app side and the stand-in camera (standin.AllwinnerCamera).
package com.softwinner.un.tool.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class UNIOCtrlDefs {

	static ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Reads a payload that may be shorter than the structure (missing bytes read as 0). */
	static ByteBuffer wrap(byte[] data, int offset, int size) {
		byte[] b = new byte[size];
		if (data != null && offset < data.length) {
			System.arraycopy(data, offset, b, 0, Math.min(size, data.length - offset));
		}
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
	}

	static void putBytes(ByteBuffer bb, byte[] value, int size) {
		byte[] field = new byte[size];
		if (value != null) {
			System.arraycopy(value, 0, field, 0, Math.min(size, value.length));
		}
		bb.put(field);
	}

	static byte[] getBytes(ByteBuffer bb, int size) {
		byte[] field = new byte[size];
		bb.get(field);
		return field;
	}

	/** One camera found by the LAN search: UID[20], IP[16], port. */
	public static class LanSearchInfo {
		public byte[] UID;
		public byte[] IP;
		public int port;

		public LanSearchInfo(byte[] data, int offset) {
			ByteBuffer bb = wrap(data, offset, getTotalSize());
			UID = getBytes(bb, 20);
			IP = getBytes(bb, 16);
			port = bb.getInt();
		}

		public static int getTotalSize() {
			return 20 + 16 + 4;
		}

		public static byte[] combindContent(byte[] uid, byte[] ip, int port) {
			ByteBuffer bb = buffer(getTotalSize());
			putBytes(bb, uid, 20);
			putBytes(bb, ip, 16);
			bb.putInt(port);
			return bb.array();
		}

		@Override
		public String toString() {
			return "LanSearchInfo{UID=" + new String(UID).trim() + ", IP=" + new String(IP).trim() + ", port=" + port + "}";
		}
	}

	/** A single int value: the setting to write, or the on/off of a start/stop command. */
	public static class AW_cdr_set_cmd {
		public int value;

		public AW_cdr_set_cmd(byte[] data) {
			value = wrap(data, 0, 4).getInt();
		}

		public static byte[] combindContent(int value) {
			return buffer(4).putInt(value).array();
		}
	}

	/** The camera clock: year, month (1-12), day, hour, minute, second. */
	public static class AW_cdr_set_time {
		public int year, month, day, hour, minute, second;

		public AW_cdr_set_time(byte[] data) {
			ByteBuffer bb = wrap(data, 0, getTotalSize());
			year = bb.getInt();
			month = bb.getInt();
			day = bb.getInt();
			hour = bb.getInt();
			minute = bb.getInt();
			second = bb.getInt();
		}

		public static int getTotalSize() {
			return 6 * 4;
		}

		public static byte[] combindContent(int year, int month, int day, int hour, int minute, int second) {
			return buffer(getTotalSize()).putInt(year).putInt(month).putInt(day).putInt(hour).putInt(minute)
					.putInt(second).array();
		}
	}

	/** A file on the card, by its path (zero-padded fileName[256]). */
	public static class AW_cdr_handle_file {
		public byte[] fileName;

		public AW_cdr_handle_file(byte[] data) {
			fileName = getBytes(wrap(data, 0, getTotalSize()), getTotalSize());
		}

		public static int getTotalSize() {
			return 256;
		}

		public static byte[] combindContent(byte[] fileName) {
			ByteBuffer bb = buffer(getTotalSize());
			putBytes(bb, fileName, getTotalSize());
			return bb.array();
		}
	}

	/** Wi-Fi name and password change: ssid[32], old_pwd[64], new_pwd[64]. */
	public static class AW_cdr_wifi_setting {
		public byte[] ssid;
		public byte[] oldPwd;
		public byte[] newPwd;

		public AW_cdr_wifi_setting(byte[] data) {
			ByteBuffer bb = wrap(data, 0, getTotalSize());
			ssid = getBytes(bb, 32);
			oldPwd = getBytes(bb, 64);
			newPwd = getBytes(bb, 64);
		}

		public static int getTotalSize() {
			return 32 + 64 + 64;
		}

		public static byte[] combindContent(byte[] ssid, byte[] oldPwd, byte[] newPwd) {
			ByteBuffer bb = buffer(getTotalSize());
			putBytes(bb, ssid, 32);
			putBytes(bb, oldPwd, 64);
			putBytes(bb, newPwd, 64);
			return bb.array();
		}
	}

	/** Card capacity in MB: remain, total. */
	public static class AW_cdr_tf_capacity {
		public int remain;
		public int total;

		public AW_cdr_tf_capacity(byte[] data) {
			ByteBuffer bb = wrap(data, 0, 8);
			remain = bb.getInt();
			total = bb.getInt();
		}

		public static byte[] combindContent(int remain, int total) {
			return buffer(8).putInt(remain).putInt(total).array();
		}
	}

	/**
	 * One chunk of the file list: totalCnt (chunks), currentIndex (0-based), len, then a fixed
	 * area of MAX_LIST bytes of which the first len hold "path:size;" text.
	 */
	public static class AW_cdr_get_file_list {
		public static final int MAX_LIST = 1024;
		public int totalCnt;
		public int currentIndex;
		public byte[] filelist;

		public AW_cdr_get_file_list(byte[] data) {
			ByteBuffer bb = wrap(data, 0, getTotalSize());
			totalCnt = bb.getInt();
			currentIndex = bb.getInt();
			int len = Math.max(0, Math.min(MAX_LIST, bb.getInt()));
			filelist = getBytes(bb, len);
		}

		public static int getTotalSize() {
			return 12 + MAX_LIST;
		}

		public static byte[] combindContent(int totalCnt, int currentIndex, byte[] list) {
			int len = Math.min(MAX_LIST, list.length);
			ByteBuffer bb = buffer(getTotalSize()).putInt(totalCnt).putInt(currentIndex).putInt(len);
			putBytes(bb, Arrays.copyOf(list, len), MAX_LIST);
			return bb.array();
		}

		@Override
		public String toString() {
			return "AW_cdr_get_file_list{totalCnt=" + totalCnt + ", currentIndex=" + currentIndex + ", len="
					+ filelist.length + "}";
		}
	}

	/**
	 * The camera settings, nine ints in this order. Each value is the index of its option in the
	 * app's label array.
	 */
	public static class AW_cdr_net_config {
		public int record_quality;
		public int record_duration;
		public int video_timelapse;
		public int video_slow;
		public int photo_quality;
		public int photo_auto;
		public int photo_self;
		public int photo_shot;
		public int white_balance;

		public AW_cdr_net_config() {
		}

		public AW_cdr_net_config(byte[] data) {
			ByteBuffer bb = wrap(data, 0, getTotalSize());
			record_quality = bb.getInt();
			record_duration = bb.getInt();
			video_timelapse = bb.getInt();
			video_slow = bb.getInt();
			photo_quality = bb.getInt();
			photo_auto = bb.getInt();
			photo_self = bb.getInt();
			photo_shot = bb.getInt();
			white_balance = bb.getInt();
		}

		public static int getTotalSize() {
			return 9 * 4;
		}

		public static byte[] combindContent(AW_cdr_net_config c) {
			return buffer(getTotalSize()).putInt(c.record_quality).putInt(c.record_duration)
					.putInt(c.video_timelapse).putInt(c.video_slow).putInt(c.photo_quality).putInt(c.photo_auto)
					.putInt(c.photo_self).putInt(c.photo_shot).putInt(c.white_balance).array();
		}

		public int getRecord_quality() {
			return record_quality;
		}

		public int getRecord_duration() {
			return record_duration;
		}

		public int getVideo_timelapse() {
			return video_timelapse;
		}

		public int getVideo_slow() {
			return video_slow;
		}

		public int getPhoto_quality() {
			return photo_quality;
		}

		public int getPhoto_auto() {
			return photo_auto;
		}

		public int getPhoto_self() {
			return photo_self;
		}

		public int getPhoto_shot() {
			return photo_shot;
		}

		@Override
		public String toString() {
			return "AW_cdr_net_config{record_quality=" + record_quality + ", record_duration=" + record_duration
					+ ", video_timelapse=" + video_timelapse + ", video_slow=" + video_slow + ", photo_quality="
					+ photo_quality + ", photo_auto=" + photo_auto + ", photo_self=" + photo_self + ", photo_shot="
					+ photo_shot + ", white_balance=" + white_balance + "}";
		}
	}
}
