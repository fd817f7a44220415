// Stand-in for the iCatch Wi-Fi camera SDK: the camera's working modes (its name on the wire is
// the constant's name without the "ICH_MODE_" prefix).
package com.icatch.wificam.customer.type;

public enum ICatchMode {
	ICH_MODE_VIDEO, ICH_MODE_CAMERA, ICH_MODE_TIMELAPSE
}
