// Stand-in for the iCatch Wi-Fi camera SDK: reads and writes the camera's properties by their
// property code (PTP codes, e.g. 0x5018 = 20504 the burst number) over the session's link.
package com.icatch.wificam.customer;

import com.icatch.wificam.customer.type.ICatchMode;

import java.util.ArrayList;
import java.util.List;

public class ICatchWificamProperty {
	private final ICatchWificamSession session;

	ICatchWificamProperty(ICatchWificamSession session) {
		this.session = session;
	}

	/** The property codes the camera has; empty when it does not answer. */
	public List<Integer> getSupportedProperties() {
		List<Integer> list = new ArrayList<Integer>();
		String reply = session.request("PROPS");
		if (reply != null && reply.length() > 0) {
			for (String code : reply.split(",")) {
				list.add(Integer.valueOf(code.trim()));
			}
		}
		return list;
	}

	/** The modes the camera can work in; empty when it does not answer. */
	public List<ICatchMode> getSupportedModes() {
		List<ICatchMode> list = new ArrayList<ICatchMode>();
		String reply = session.request("MODES");
		if (reply != null && reply.length() > 0) {
			for (String mode : reply.split(",")) {
				list.add(ICatchMode.valueOf("ICH_MODE_" + mode.trim()));
			}
		}
		return list;
	}

	/** The property's current value, or -1 when the camera lacks it or does not answer. */
	public int getCurrentPropertyValue(int propertyId) {
		String reply = session.request("GET " + propertyId);
		return reply == null ? -1 : Integer.parseInt(reply.trim());
	}

	public boolean setPropertyValue(int propertyId, int value) {
		return session.request("SET " + propertyId + " " + value) != null;
	}
}
