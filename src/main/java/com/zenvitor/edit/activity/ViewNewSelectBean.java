/*
 * Holds the path and duration of the video being edited. The duration is a long and stays 0 until
 * it is set.
 */
package com.zenvitor.edit.activity;

/**
 * 正在剪辑的视频：路径和时长（毫秒）
 */
public class ViewNewSelectBean {
	private String path;
	private long duration;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
