/*
 * Holds the fields parsed from a photo-capture reply, filled in through setters; only freepicnum
 * can be read back, because the other four have no getters.
 */
package com.welrira.entity;

/**
 * Novatek 拍照结果
 */
public class PhotoResultEntuty {

	private String cmd;
	private String status;
	private String name;
	private String fpath;
	private String freepicnum;

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFpath(String fpath) {
		this.fpath = fpath;
	}

	public String getFreepicnum() {
		return freepicnum;
	}

	public void setFreepicnum(String freepicnum) {
		this.freepicnum = freepicnum;
	}
}
