// Stand-in for the iCatch Wi-Fi camera SDK: log levels of the SDK's own log.
package com.icatch.wificam.customer.type;

public enum ICatchLogLevel {
	ICH_LOG_LEVEL_DEBUG, ICH_LOG_LEVEL_INFO, ICH_LOG_LEVEL_WARN, ICH_LOG_LEVEL_ERROR
}
