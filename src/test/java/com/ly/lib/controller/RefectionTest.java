/*
 * Checks Refection's two-way mapping between setting labels from UIDisplayResource and SDK values.
 * Each label in five option groups must convert to a value and back to the same label. Unknown
 * input gives null in one direction and the number as text in the other.
 */
package com.ly.lib.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RefectionTest {
	private final Refection refection = new Refection();
	private final UIDisplayResource ui = UIDisplayResource.getinstance();

	@Test
	public void everyOptionLabelMapsToAValueAndBack() {
		// Map ids pair with the label arrays by position: 0 burst, 1 white balance, 2 light
		// frequency, 3 date stamp, 6 delay time.
		int[] mapIds = { 0, 1, 2, 3, 6 };
		String[][] labels = { ui.getBurstNumUIString(), ui.getWhiteBalanceUIString(), ui.getEleFreValueUIString(),
				ui.getDateStampUIString(), ui.getDelayTimeUIString() };
		for (int m = 0; m < mapIds.length; m++) {
			for (String label : labels[m]) {
				int value = (Integer) refection.refecltFromUItoSDK(mapIds[m], label);
				assertEquals(label, refection.refecltFromSDKToUI(mapIds[m], value).uiStringInSetting);
			}
		}
	}

	@Test
	public void unknownLabelHasNoValueAndUnknownValueShowsItsNumber() {
		// Map 1 holds white-balance labels, so a frequency label has no value there.
		assertNull(refection.refecltFromUItoSDK(1, "50Hz"));
		assertEquals("-1", refection.refecltFromSDKToUI(2, -1).uiStringInSetting);
	}
}
