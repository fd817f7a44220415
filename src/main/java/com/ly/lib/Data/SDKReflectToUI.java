package com.ly.lib.Data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The tables between the camera's (SDK) values and the labels shown for them, one per map id:
 * 0 burst number, 1 white balance, 2 light frequency, 3 date stamp, 6 capture delay (ms).
 * Each table keeps its options in display order.
 */
public class SDKReflectToUI {
	private static final SDKReflectToUI instance = new SDKReflectToUI();
	private final Map<Integer, Map<Integer, UIInfo>> tables = new LinkedHashMap<Integer, Map<Integer, UIInfo>>();

	public static class UIInfo {
		public String uiStringInSetting;

		public UIInfo(String uiStringInSetting) {
			this.uiStringInSetting = uiStringInSetting;
		}
	}

	private SDKReflectToUI() {
		add(0, new int[] { 1, 3, 5, 10 }, new String[] { "off", "x3", "x5", "x10" });
		add(1, new int[] { 1, 2, 3, 4, 5 }, new String[] { "Auto", "Daylight", "Cloudy", "Fluorescent", "Incandescent" });
		add(2, new int[] { 50, 60 }, new String[] { "50Hz", "60Hz" });
		add(3, new int[] { 1, 2, 3 }, new String[] { "off", "date", "date/time" });
		add(6, new int[] { 0, 3000, 5000, 10000 }, new String[] { "off", "3s", "5s", "10s" });
	}

	private void add(int mapId, int[] values, String[] labels) {
		Map<Integer, UIInfo> table = new LinkedHashMap<Integer, UIInfo>();
		for (int i = 0; i < values.length; i++) {
			table.put(values[i], new UIInfo(labels[i]));
		}
		tables.put(mapId, table);
	}

	public static SDKReflectToUI getInstance() {
		return instance;
	}

	/** The table of one map id (SDK value to label), or null for an unknown id. */
	public Map<Integer, UIInfo> getTable(int mapId) {
		return tables.get(mapId);
	}
}
