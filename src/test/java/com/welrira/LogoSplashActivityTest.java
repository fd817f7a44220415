/*
 * Tests the splash screen, which fades the logo in with an alpha animation. After about three
 * seconds of looper time it either opens ConnectActivity or, without storage write permission,
 * starts the permission library's request activity. For the denied case the test feeds a denial
 * straight into that activity and dismisses the dialog it shows with the negative button. It then
 * expects a toast, a splash that stays open and no start of ConnectActivity.
 */
package com.welrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.dawnwin.brica.R;
import com.github.dfqin.grantor.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LogoSplashActivityTest {

	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	@Test
	public void logoFadesInThenGrantedPermissionOpensConnect() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		LogoSplashActivity splash = Robolectric.buildActivity(LogoSplashActivity.class).setup().get();
		assertTrue(shadowOf((View) splash.findViewById(R.id.logo)).getAnimations().get(0) instanceof AlphaAnimation);

		// idleFor moves the looper's clock forward 3100 ms without real waiting, enough for the
		// delayed step to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void deniedPermissionShowsToastAndStays() {
		// No permission is granted here, so the splash must ask for it.
		LogoSplashActivity splash = Robolectric.buildActivity(LogoSplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		Intent ask = shadowOf(splash).getNextStartedActivity();
		assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());

		PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
		// Report the storage permission as denied directly to the request activity.
		permission.onRequestPermissionsResult(64, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The expected toast text, compared exactly.
		assertEquals("用户拒绝权限", ShadowToast.getTextOfLatestToast());
		assertFalse(splash.isFinishing());
		// Drain every started intent; an intent with no component maps to null, so the comparison
		// never dereferences null.
		for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
			assertNotEquals(ConnectActivity.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
		}
	}
}
