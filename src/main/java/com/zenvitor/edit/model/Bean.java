/*
 * Public fields set once by the constructor, with no checks on any value.
 */
package com.zenvitor.edit.model;

/**
 * 剪出的一段视频：序号、文件路径（path）和时长（毫秒）
 */
public class Bean {
	public String id;
	public String path;
	public long time;

	public Bean(String id, String path, long time) {
		this.id = id;
		this.path = path;
		this.time = time;
	}
}
