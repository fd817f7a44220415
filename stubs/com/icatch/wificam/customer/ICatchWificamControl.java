// Stand-in for the iCatch Wi-Fi camera SDK: the camera's actions (storage card, capture,
// recording, preview stream, standby) over the session's link.
package com.icatch.wificam.customer;

import com.icatch.wificam.customer.type.ICatchMode;

public class ICatchWificamControl {
	private final ICatchWificamSession session;

	ICatchWificamControl(ICatchWificamSession session) {
		this.session = session;
	}

	public boolean isSDCardExist() {
		return "1".equals(session.request("CARD"));
	}

	public boolean formatStorage() {
		return session.request("FORMAT") != null;
	}

	public boolean capturePhoto() {
		return session.request("CAPTURE") != null;
	}

	public boolean startMovieRecord() {
		return session.request("REC START") != null;
	}

	public boolean stopMovieRecord() {
		return session.request("REC STOP") != null;
	}

	/** Starts the camera's live view stream in the given mode. */
	public boolean startPreview(ICatchMode mode) {
		return session.request("PREVIEW START " + mode.name().substring("ICH_MODE_".length())) != null;
	}

	public boolean stopPreview() {
		return session.request("PREVIEW STOP") != null;
	}

	public boolean toStandbyMode() {
		return session.request("SLEEP") != null;
	}
}
