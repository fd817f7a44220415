/*
 * Serializable holder for one camera file: its name, path, download URL, thumbnail URL and size in
 * bytes, all set and read through plain accessors.
 */
package com.un.activity;

import java.io.Serializable;

/**
 * 摄像头上的一个文件：名称、路径、下载地址、缩略图地址和大小（字节）
 */
public class FileEntity implements Serializable {
	/**
	 * A fixed version id, so that serialized copies stay readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String FileName;
	private String FilePath;
	private String FileUrl;
	private String FileThumbUrl;
	private long FileBytes;

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String filePath) {
		FilePath = filePath;
	}

	public String getFileUrl() {
		return FileUrl;
	}

	public void setFileUrl(String fileUrl) {
		FileUrl = fileUrl;
	}

	public String getFileThumbUrl() {
		return FileThumbUrl;
	}

	public void setFileThumbUrl(String fileThumbUrl) {
		FileThumbUrl = fileThumbUrl;
	}

	public long getFileBytes() {
		return FileBytes;
	}

	public void setFileBytes(long fileBytes) {
		FileBytes = fileBytes;
	}
}
