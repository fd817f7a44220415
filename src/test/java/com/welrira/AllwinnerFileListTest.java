package com.welrira;

import static org.junit.Assert.assertEquals;

import com.softwinner.un.tool.domain.IOCtrlMessage;
import com.softwinner.un.tool.util.UNIOCtrlDefs;
import com.softwinner.un.tool.util.UNTool;
import com.un.activity.AllwinnerTestBase;
import com.un.activity.FileEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AllwinnerFileListTest extends AllwinnerTestBase {

	@Test
	public void aListInSeveralChunksIsJoinedNewestFirstWithCameraUrls() throws Exception {
		for (int i = 10; i < 50; i++) {
			onCard("photo/2026-01-02_03-04-" + i + ".jpg", i);
		}
		connectCamera();
		CameraApplication.isRefresh = false;
		UNTool.getInstance().sendIOCtrlMsg(new IOCtrlMessage(ConnectActivity.unDevice.getSid(), 40997,
				UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(1), 4));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CameraApplication.isRefresh;
			}
		});
		assertEquals(2, CameraApplication.files.totalCnt);
		List<String> paths = new ArrayList<String>();
		for (FileEntity f : CameraApplication.filesList) {
			paths.add(f.getFilePath());
		}
		assertEquals(camera.files(), paths);
		FileEntity newest = CameraApplication.filesList.get(0);
		assertEquals("2026-01-02_03-04-49.jpg", newest.getFileName());
		assertEquals(49, newest.getFileBytes());
		assertEquals("http://127.0.0.1:" + camera.httpPort() + "/photo/2026-01-02_03-04-49.jpg", newest.getFileUrl());
	}
}
