/*
 * Holds a snapshot of the camera's current settings as plain strings, one field per setting,
 * filled through setters and read back through getters. No field has a default, so each getter
 * returns null until its setter has run, and nothing is checked or converted on the way in or out.
 */
package com.welrira.entity;

/**
 * Ambarella 相机的当前设置
 */
public class PreviewSetInfo {

	/**
	 * Every value here is kept as text exactly as it was set, including the times and counts
	 * further down. A caller that needs a number must parse the string itself.
	 */
	private String system_mode;
	private String video_resolution;
	private String photo_size;
	private String rec_mode;
	private String capture_mode;
	private String timelapse_video;
	private String loop_video;
	private String precise_cont_time;
	private String precise_selftime;
	/**
	 * A burst count set as "3" comes back as the string "3", not as an int.
	 */
	private String burst_capture_number;
	/**
	 * Like the other fields, this is null until setApp_status is called.
	 */
	private String app_status;
	private String delay_text;

	public String getSystem_mode() {
		return system_mode;
	}

	public void setSystem_mode(String system_mode) {
		this.system_mode = system_mode;
	}

	public String getVideo_resolution() {
		return video_resolution;
	}

	public void setVideo_resolution(String video_resolution) {
		this.video_resolution = video_resolution;
	}

	public String getPhoto_size() {
		return photo_size;
	}

	public void setPhoto_size(String photo_size) {
		this.photo_size = photo_size;
	}

	public String getRec_mode() {
		return rec_mode;
	}

	public void setRec_mode(String rec_mode) {
		this.rec_mode = rec_mode;
	}

	public String getCapture_mode() {
		return capture_mode;
	}

	public void setCapture_mode(String capture_mode) {
		this.capture_mode = capture_mode;
	}

	public String getTimelapse_video() {
		return timelapse_video;
	}

	public void setTimelapse_video(String timelapse_video) {
		this.timelapse_video = timelapse_video;
	}

	public String getLoop_video() {
		return loop_video;
	}

	public void setLoop_video(String loop_video) {
		this.loop_video = loop_video;
	}

	public String getPrecise_cont_time() {
		return precise_cont_time;
	}

	public void setPrecise_cont_time(String precise_cont_time) {
		this.precise_cont_time = precise_cont_time;
	}

	public String getPrecise_selftime() {
		return precise_selftime;
	}

	public void setPrecise_selftime(String precise_selftime) {
		this.precise_selftime = precise_selftime;
	}

	public String getBurst_capture_number() {
		return burst_capture_number;
	}

	public void setBurst_capture_number(String burst_capture_number) {
		this.burst_capture_number = burst_capture_number;
	}

	public String getApp_status() {
		return app_status;
	}

	public void setApp_status(String app_status) {
		this.app_status = app_status;
	}

	public String getDelay_text() {
		return delay_text;
	}

	public void setDelay_text(String delay_text) {
		this.delay_text = delay_text;
	}
}
