/*
 * Checks that the aapt-built resources load under Robolectric: the package name matches, and the
 * label from the application info equals the app_name string.
 */
package com.welrira;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dawnwin.brica.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void aaptResourcesLoadUnderRobolectric() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("com.dawnwin.brica", context.getPackageName());
		assertEquals(context.getString(R.string.app_name), context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
	}
}
