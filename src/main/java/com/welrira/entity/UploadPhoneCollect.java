/*
 * Records the phone's brand, model, version, resolution, OS, creation time and MAC for upload.
 * Values go in through write-only setters and come out through toString as one JSON object.
 */
package com.welrira.entity;

import java.io.Serializable;

/**
 * 手机信息
 */
public class UploadPhoneCollect implements Serializable {

	private String brand;
	private String model;
	private String version;
	private String resolution;
	private String os;
	private String createTime;
	private String phoneMAC;

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setPhoneMAC(String phoneMAC) {
		this.phoneMAC = phoneMAC;
	}

	/** 上传的内容 */
	@Override
	public String toString() {
		// Joins the seven fields in declaration order, each inside quotes as it is. A field that
		// was never set prints as "null", so every key is present even when its value is missing.
		return "{" + "\"brand\":\"" + brand + "\"" + ","
				+ "\"model\":\"" + model + "\"" + ","
				+ "\"version\":\"" + version + "\"" + ","
				+ "\"resolution\":\"" + resolution + "\"" + ","
				+ "\"os\":\"" + os + "\"" + ","
				+ "\"createTime\":\"" + createTime + "\"" + ","
				+ "\"phoneMAC\":\"" + phoneMAC + "\"" + "}";
	}
}
