/*
 * Tests the usage-record path end to end. The static ConnectActivity.upMsgC is filled with a phone
 * record, a camera record and one operation. Starting UploadActivity writes goactionupload.txt to
 * external storage. A splash start with storage permission then posts each record to its endpoint
 * on a local MonitorServer, whose address comes from the brica.monitor.url property, and deletes
 * the file. The finally block clears the property and stops the server even when an assertion
 * fails.
 */
package com.welrira;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import com.welrira.entity.UploadCameraCollect;
import com.welrira.entity.UploadMsgCollect;
import com.welrira.entity.UploadOperationCollect;
import com.welrira.entity.UploadPhoneCollect;
import com.zenvitor.activity.UploadActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.MonitorServer;

@RunWith(RobolectricTestRunner.class)
public class UsageUploadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void usageSavedOnLeavingIsPostedToMonitorAtNextStart() throws Exception {
		// Port 0 picks a free port; the folder comes from TemporaryFolder and is removed after the
		// test.
		MonitorServer monitor = MonitorServer.start(tmp.newFolder("monitor"), 0);
		System.setProperty("brica.monitor.url", monitor.url());
		try {
			ConnectActivity.upMsgC = new UploadMsgCollect();
			UploadPhoneCollect phone = new UploadPhoneCollect();
			phone.setBrand("robobrand");
			ConnectActivity.upMsgC.setUpPhotoC(phone);
			UploadCameraCollect camera = new UploadCameraCollect();
			camera.setCameraMAC("AA:BB:CC:DD:EE:FF");
			ConnectActivity.upMsgC.setUpCameraC(camera);
			UploadOperationCollect operation = new UploadOperationCollect();
			operation.setOperType(101);
			List<UploadOperationCollect> operations = new ArrayList<UploadOperationCollect>();
			operations.add(operation);
			ConnectActivity.upMsgC.setUpOperationC(operations);

			// leaving a camera screen saves the records
			Robolectric.buildActivity(UploadActivity.class).setup();
			File saved = new File(Environment.getExternalStorageDirectory(), "goactionupload.txt");
			// waitFor never fails by itself: it gives up after about 10 s, and the assertions
			// below decide.
			waitFor(saved, true);

			// the next start posts them and deletes the file
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			Robolectric.buildActivity(LogoSplashActivity.class).setup();
			// Move the looper past the splash's delay so its start-up step runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
			waitFor(saved, false);

			assertFalse(saved.exists());
			// The first body sent to each endpoint must contain the field set above; the operation
			// is expected as the JSON pair "operType":101.
			assertTrue(monitor.received("addPhone.do").get(0).contains("robobrand"));
			assertTrue(monitor.received("addCamera.do").get(0).contains("AA:BB:CC:DD:EE:FF"));
			assertTrue(monitor.received("addMonitorOperation.do").get(0).contains("\"operType\":101"));
		} finally {
			System.clearProperty("brica.monitor.url");
			monitor.stop();
		}
	}

	/**
	 * Pumps the main looper in up to 200 rounds of 50 ms until the file's existence matches the
	 * wanted value.
	 */
	private static void waitFor(File file, boolean exists) throws InterruptedException {
		for (int i = 0; i < 200 && file.exists() != exists; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
