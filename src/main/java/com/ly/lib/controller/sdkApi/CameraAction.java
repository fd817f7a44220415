/*
 * Each action fetches the control client from the current SDKSession on every call and forwards a
 * single camera command. A session that is destroyed or replaced between calls is therefore picked
 * up at once. Nothing is cached, so instances can be created freely, as Main does with its own
 * CameraAction.
 */
package com.ly.lib.controller.sdkApi;

import com.icatch.wificam.customer.ICatchWificamControl;
import com.icatch.wificam.customer.ICatchWificamSession;
import com.icatch.wificam.customer.type.ICatchMode;

/**
 * The camera's actions through the current SDK session; each gives false when there is no session
 * or the camera refuses.
 */
public class CameraAction {

	/**
	 * Null when no session is prepared; each action's && short-circuit turns that into false
	 * without calling the camera.
	 */
	private ICatchWificamControl client() {
		ICatchWificamSession session = SDKSession.getSession();
		return session == null ? null : session.getControlClient();
	}

	public boolean formatStorage() {
		ICatchWificamControl client = client();
		return client != null && client.formatStorage();
	}

	public boolean sleepCamera() {
		ICatchWificamControl client = client();
		return client != null && client.toStandbyMode();
	}

	public boolean capturePhoto() {
		ICatchWificamControl client = client();
		return client != null && client.capturePhoto();
	}

	public boolean startMovieRecord() {
		ICatchWificamControl client = client();
		return client != null && client.startMovieRecord();
	}

	public boolean stopMovieRecord() {
		ICatchWificamControl client = client();
		return client != null && client.stopMovieRecord();
	}

	public boolean startPreview(ICatchMode mode) {
		ICatchWificamControl client = client();
		return client != null && client.startPreview(mode);
	}

	public boolean stopPreview() {
		ICatchWificamControl client = client();
		return client != null && client.stopPreview();
	}
}
