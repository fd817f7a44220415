package com.zenvitor.edit.model;

/**
 * 剪出的一段视频：序号、文件路径（name）和时长（毫秒）
 */
public class Bean {
	public String id;
	public String name;
	public long time;

	public Bean(String id, String name, long time) {
		this.id = id;
		this.name = name;
		this.time = time;
	}
}
