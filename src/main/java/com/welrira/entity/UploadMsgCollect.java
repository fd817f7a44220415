/*
 * Groups what was recorded for one connection into one Serializable object: the phone record, the
 * camera record and the list of operation records. UploadActivity adds this object to the saved
 * list.
 */
package com.welrira.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 一次连接的使用信息：手机、相机与操作记录
 */
public class UploadMsgCollect implements Serializable {

	/**
	 * Typed UploadPhoneCollect, so it holds the phone record.
	 */
	private UploadPhoneCollect upPhotoC;
	private UploadCameraCollect upCameraC;
	private List<UploadOperationCollect> upOperationC;

	public UploadPhoneCollect getUpPhotoC() {
		return upPhotoC;
	}

	public void setUpPhotoC(UploadPhoneCollect upPhotoC) {
		this.upPhotoC = upPhotoC;
	}

	public UploadCameraCollect getUpCameraC() {
		return upCameraC;
	}

	public void setUpCameraC(UploadCameraCollect upCameraC) {
		this.upCameraC = upCameraC;
	}

	public List<UploadOperationCollect> getUpOperationC() {
		return upOperationC;
	}

	public void setUpOperationC(List<UploadOperationCollect> upOperationC) {
		// Stores the caller's list reference without copying it, so later changes to that list
		// show up here.
		this.upOperationC = upOperationC;
	}
}
