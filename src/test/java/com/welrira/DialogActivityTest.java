/*
 * Tests the option picker DialogActivity. Each test builds an intent with the option name, the
 * choices and the current value, then starts the activity. It lays the list out at a fixed size so
 * that its rows exist as child views, then clicks a row through the ListView shadow. The checks
 * cover the marking of the current choice, the returned index and key, and that a time-lapse pick
 * leaves the photo-size state alone. A final test checks that a saved colour closes the open
 * screens and is shown by the splash on the next start.
 */
package com.welrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dawnwin.brica.R;
import com.welrira.entity.PreviewSetInfo;
import com.zenvitor.util.AppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

	@Test
	public void pickReturnsIndexAndKeyWithCurrentOptionMarked() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
				.putExtra(AppConstant.OPTION_NAME_KEY, "photo_size")
				.putExtra(AppConstant.SET_OPTION_KEY, new ArrayList<String>(Arrays.asList("4M", "8M", "12M")))
				.putExtra(AppConstant.OPTION_CURRENT_KEY, "8M");
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.set_list);
		// Without measure and layout the ListView has no child rows, and getChildAt would return
		// null.
		layOut(list);

		// The current value "8M" is index 1, so only row 1 should carry the selected text colour.
		int selected = activity.getResources().getColor(AppConstant.TEXT_COLOR_SELECT);
		assertEquals(selected, ((TextView) list.getChildAt(1).findViewById(R.id.text1)).getCurrentTextColor());
		assertTrue(selected != ((TextView) list.getChildAt(0).findViewById(R.id.text1)).getCurrentTextColor());

		// Clicking index 2 should return 2 and "12M", with the result code set and the activity
		// finishing.
		shadowOf(list).performItemClick(2);

		assertEquals(AppConstant.SELECT_OPTION_CODE, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(2, result.getIntExtra(AppConstant.OPTION_INDEX, -1));
		assertEquals("12M", result.getStringExtra(AppConstant.OPTION_KEY));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ninthPickOfAnotherDialogLeavesThePhotoSize() {
		// A fresh PreviewSetInfo whose photo size is null, so any write to it would show.
		ConnectActivity.setInfo = new PreviewSetInfo();
		assertEquals("120", pickNinthTimeLapse());
		assertFalse(CameraApplication.a7PhotoSizeIsVGA);
		assertNull(ConnectActivity.setInfo.getPhoto_size());
		// and with no camera settings info loaded
		ConnectActivity.setInfo = null;
		assertEquals("120", pickNinthTimeLapse());
	}

	private static String pickNinthTimeLapse() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
				.putExtra(AppConstant.OPTION_NAME_KEY, "record_timelapse")
				.putExtra(AppConstant.SET_OPTION_KEY, new ArrayList<String>(Arrays.asList("off", "1", "2", "3", "5", "10", "30", "60", "120")))
				.putExtra(AppConstant.OPTION_CURRENT_KEY, "off");
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.set_list);
		layOut(list);
		// Index 8 is the ninth and last of the nine choices, "120".
		shadowOf(list).performItemClick(8);
		return shadowOf(activity).getResultIntent().getStringExtra(AppConstant.OPTION_KEY);
	}

	@Test
	public void colourPickSavesClosesEveryScreenAndNextStartShowsIt() {
		// ConnectActivity is started first so that, after the colour is saved, the test can check
		// it finishes as well.
		ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).setup().get();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
				.putExtra(AppConstant.OPTION_NAME_KEY, "color")
				.putExtra(AppConstant.OPTION_COLOR_KEY, true)
				.putExtra(AppConstant.OPTION_CURRENT_KEY, "");
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		ListView list = (ListView) dialog.findViewById(R.id.set_list);
		layOut(list);

		// Row 1 is expected to be CameraApplication.ListBg entry 1, the colour checked at the end.
		shadowOf(list).performItemClick(1);
		// The pick opens a confirmation AlertDialog, and its positive button saves the choice.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Run posted work so that the finish calls take effect before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(dialog.isFinishing());
		assertTrue(connect.isFinishing());
		// next start: the application loads the saved colour, and screens show it
		int picked = CameraApplication.ListBg.get(1);
		// Put entry 0 back in memory, so the check below passes only if start-up loads the saved
		// entry 1.
		CameraApplication.BgColor = CameraApplication.ListBg.get(0);
		((CameraApplication) RuntimeEnvironment.getApplication()).onCreate();
		LogoSplashActivity splash = Robolectric.buildActivity(LogoSplashActivity.class).setup().get();
		ColorDrawable bg = (ColorDrawable) splash.findViewById(R.id.app_bg).getBackground();
		// ListBg holds colour resource ids, so the drawable's colour is compared with the resolved
		// resource.
		assertEquals(splash.getResources().getColor(picked), bg.getColor());
	}

	/**
	 * Measures and lays out the list at an exact 480x800, enough for the rows these tests click.
	 */
	private static void layOut(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}
}
