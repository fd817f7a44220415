/*
 * Records one user operation for upload: its time, type code, picture size, GPS position and
 * camera MAC. Values go in only through setters and come out only as JSON text from toString.
 */
package com.welrira.entity;

import java.io.Serializable;

/**
 * 操作信息
 */
public class UploadOperationCollect implements Serializable {

	private String createTime;
	private int operType;
	private String picSize;
	private String positionGPS;
	private String cameraMAC;

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}

	public void setPicSize(String picSize) {
		this.picSize = picSize;
	}

	public void setPositionGPS(String positionGPS) {
		this.positionGPS = positionGPS;
	}

	public void setCameraMAC(String cameraMAC) {
		this.cameraMAC = cameraMAC;
	}

	/** 上传的内容 */
	@Override
	public String toString() {
		// operType is written as a bare JSON number and the rest as quoted strings. With only
		// operType 2 set, the result is {"createTime":"null","operType":2,...}. An operType that
		// was never set prints as 0.
		return "{" + "\"createTime\":\"" + createTime + "\"" + ","
				+ "\"operType\":" + operType + ","
				+ "\"picSize\":\"" + picSize + "\"" + ","
				+ "\"positionGPS\":\"" + positionGPS + "\"" + ","
				+ "\"cameraMAC\":\"" + cameraMAC + "\"" + "}";
	}
}
