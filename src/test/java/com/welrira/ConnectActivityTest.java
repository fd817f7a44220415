/*
 * Tests the connect screen's Wi-Fi check and its camera search. Before each test, every camera
 * family's host property points at loopback and every port property points at a port that was just
 * freed. As a result every connection attempt is refused, and the properties are cleared
 * afterwards. With Wi-Fi off a click must show the hint dialog. With Wi-Fi on the test pumps the
 * main looper until the give-up text appears, then checks that the Allwinner search stops.
 */
package com.welrira;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.dawnwin.brica.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {

	/**
	 * System property names for each family's host.
	 */
	private static final String[] HOSTS = {"brica.icatch.host", "brica.amba.host", "brica.allwinner.host", "brica.novatek.host"};
	/**
	 * Port property names; Novatek has none here, and its port goes into its host value instead.
	 */
	private static final String[] PORTS = {"brica.icatch.port", "brica.amba.port", "brica.amba.dataport", "brica.allwinner.port"};

	private WifiManager wifi;

	@Before
	public void pointCamerasAtClosedLoopbackPort() throws Exception {
		// Port 0 lets the OS pick a free port; closing the socket leaves that port with no
		// listener, so connects to it fail fast.
		ServerSocket socket = new ServerSocket(0);
		String closed = String.valueOf(socket.getLocalPort());
		socket.close();
		for (String host : HOSTS) {
			System.setProperty(host, "127.0.0.1");
		}
		// This overrides the plain loopback value set in the loop above with host:port.
		System.setProperty("brica.novatek.host", "127.0.0.1:" + closed);
		for (String port : PORTS) {
			System.setProperty(port, closed);
		}
		wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	@After
	public void clear() {
		// System properties live for the whole JVM, so clearing them keeps the closed port out of
		// other test classes.
		for (String name : HOSTS) {
			System.clearProperty(name);
		}
		for (String name : PORTS) {
			System.clearProperty(name);
		}
	}

	@Test
	public void wifiOffShowsHintDialog() {
		wifi.setWifiEnabled(false);
		ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();

		activity.findViewById(R.id.wifi_connect).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialog_wifi_close), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void wifiOnTriesEveryFamilyInTurnThenAsksToConnectTheCamera() throws Exception {
		wifi.setWifiEnabled(true);
		ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		TextView info = (TextView) activity.findViewById(R.id.tvConnecting);
		String giveUp = activity.getString(R.string.connect_camera_please);

		activity.findViewById(R.id.wifi_connect).performClick();
		// At most 1200 rounds of 50 ms, about a minute; each round runs the main-looper tasks that
		// background threads have posted.
		for (int i = 0; i < 1200 && !giveUp.equals(info.getText().toString()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		// 30 (first of the rotation) -> 7 -> 1 -> 8 -> 30: five failures, then the hint text
		assertEquals(giveUp, info.getText().toString());
		assertEquals(30, ConnectActivity.cameraType);
		// and the Allwinner search, which found nothing, is not sent any more
		int searches = allwinnerSearches();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Thread.sleep(500);
		assertEquals(searches, allwinnerSearches());
	}

	/**
	 * Counts the log lines under tag UNTool that start with "search:", as captured by ShadowLog.
	 */
	private static int allwinnerSearches() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UNTool")) {
			n += item.msg.startsWith("search:") ? 1 : 0;
		}
		return n;
	}
}
