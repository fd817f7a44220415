/*
 * Tests the camera's file listing over the Allwinner command channel under Robolectric, against a
 * camera that AllwinnerTestBase sets up. Each test first places files on the camera's card with
 * onCard, then calls connectCamera. listFiles clears the shared refresh flag and sends a command
 * on the connected device's session. It then pumps until the app sets the flag again and reads the
 * paths from the static CameraApplication.filesList. A further test checks that reconnecting from
 * the connect screen reaches CameraMain again.
 */
package com.welrira;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dawnwin.brica.R;
import com.softwinner.un.tool.domain.IOCtrlMessage;
import com.softwinner.un.tool.util.UNIOCtrlDefs;
import com.softwinner.un.tool.util.UNTool;
import com.un.activity.AllwinnerTestBase;
import com.un.activity.CameraMain;
import com.un.activity.FileEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AllwinnerFileListTest extends AllwinnerTestBase {

	/** Asks the connected camera for its files and gives their paths in the app's order. */
	private List<String> listFiles() throws Exception {
		// Reset first, so the wait below ends only after the app refreshes in answer to this
		// request; a flag still true from an earlier listing would return the old list at once.
		CameraApplication.isRefresh = false;
		// The session id comes from the device that ConnectActivity holds, so connectCamera must
		// already have run.
		UNTool.getInstance().sendIOCtrlMsg(new IOCtrlMessage(ConnectActivity.unDevice.getSid(), 40997,
				UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(1), 4));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CameraApplication.isRefresh;
			}
		});
		List<String> paths = new ArrayList<String>();
		for (FileEntity f : CameraApplication.filesList) {
			paths.add(f.getFilePath());
		}
		return paths;
	}

	@Test
	public void aListInSeveralChunksIsJoinedNewestFirstWithCameraUrls() throws Exception {
		// Forty files: names end in seconds -10 to -49, and each one's byte size equals that
		// number.
		for (int i = 10; i < 50; i++) {
			onCard("photo/2026-01-02_03-04-" + i + ".jpg", i);
		}
		connectCamera();
		List<String> paths = listFiles();
		// For these 40 entries the test expects a totalCnt of 2.
		assertEquals(2, CameraApplication.files.totalCnt);
		assertEquals(camera.files(), paths);
		FileEntity newest = CameraApplication.filesList.get(0);
		// Newest first means the latest timestamp, -49, heads the list, and its size is the 49
		// given to onCard.
		assertEquals("2026-01-02_03-04-49.jpg", newest.getFileName());
		assertEquals(49, newest.getFileBytes());
		// The URL joins the loopback address, the camera's HTTP port and the path on the card.
		assertEquals("http://127.0.0.1:" + camera.httpPort() + "/photo/2026-01-02_03-04-49.jpg", newest.getFileUrl());
	}

	@Test
	public void namesWithAYearButNoTimestampAreListedAsTheCameraGivesThem() throws Exception {
		// These names contain a year but no full timestamp, so the test expects the order exactly
		// as camera.files() gives it.
		onCard("photo/IMG_2018.jpg", 1);
		onCard("photo/IMG_2019.jpg", 2);
		connectCamera();
		assertEquals(camera.files(), listFiles());
	}

	@Test
	public void aSecondConnectFindsTheCameraAgain() throws Exception {
		connectCamera();
		// Restart and resume the connect screen, as a user coming back to it would.
		connect.restart().resume();
		connect.get().findViewById(R.id.wifi_connect).performClick();
		Intent next = waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(connect.get()).getNextStartedActivity();
			}
		}, 4);
		assertEquals(CameraMain.class.getName(), next.getComponent().getClassName());
	}
}
