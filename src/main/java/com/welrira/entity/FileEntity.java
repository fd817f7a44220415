/*
 * Serializable record of one camera file, used to pass file lists between screens;
 * LocalFileActivity, for example, puts a list of them into the gallery's bundle. It holds the
 * name, path, URL, time, size in bytes, folder and a size text, each set and read through
 * accessors.
 */
package com.welrira.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 相机上的文件
 */
public class FileEntity implements Serializable {

	private String name;
	private String path;
	private String url;
	private String time;
	private long bytes;
	private String directory;
	private String mbkb;
	/**
	 * Transient, so the bitmap is left out of serialization and reads as null in a deserialized
	 * copy.
	 */
	private transient Bitmap bt;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getBytes() {
		return bytes;
	}

	public void setBytes(long bytes) {
		this.bytes = bytes;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getMbkb() {
		return mbkb;
	}

	public void setMbkb(String mbkb) {
		this.mbkb = mbkb;
	}

	public Bitmap getBt() {
		return bt;
	}
}
