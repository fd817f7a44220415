/*
 * Collects the camera facts for one upload through write-only setters: the camera MAC, firmware
 * version, model, Wi-Fi name, creation time and phone MAC. toString then turns them into JSON
 * object text for sending.
 */
package com.welrira.entity;

import java.io.Serializable;

/**
 * 相机信息
 */
public class UploadCameraCollect implements Serializable {

	private String cameraMAC;
	private String firewareVersion;
	private String model;
	private String wifiName;
	private String createTime;
	private String phoneMAC;

	public void setCameraMAC(String cameraMAC) {
		this.cameraMAC = cameraMAC;
	}

	public void setFirewareVersion(String firewareVersion) {
		this.firewareVersion = firewareVersion;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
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
		// Joins the fields in declaration order and puts each value inside quotes as it is. An
		// unset field prints as the word null inside quotes, for example {"cameraMAC":"null",...}.
		return "{" + "\"cameraMAC\":\"" + cameraMAC + "\"" + ","
				+ "\"firewareVersion\":\"" + firewareVersion + "\"" + ","
				+ "\"model\":\"" + model + "\"" + ","
				+ "\"wifiName\":\"" + wifiName + "\"" + ","
				+ "\"createTime\":\"" + createTime + "\"" + ","
				+ "\"phoneMAC\":\"" + phoneMAC + "\"" + "}";
	}
}
