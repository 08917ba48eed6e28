/*
 * Exposes an optional logging library through static helpers that degrade quietly when it is
 * absent. A static initializer probes once for a library class and stores the result in a shared
 * flag, and each method checks that flag before touching library types.
 */
package com.taobao.log.bridge;

import com.taobao.tao.log.LogCenter;
import com.taobao.tao.log.LogManager;
import com.taobao.tao.log.LogRecord;
import com.taobao.tao.log.c;

public class LogBridge {

	/**
	 * Written only by the static initializer.
	 */
	private static boolean available = false;
	
	// Logging only takes effect when the log library is present at runtime.
	static {
		try {
			Class.forName("com.taobao.tao.log.c");
			available = true;
		} catch (ClassNotFoundException e) {
			available = false;
		}
	}
	
	public static String getDefaultLog() {
		return getLog(null);
	}
	
	public static String getLog(String tag) {
		// Fallback order is the manager's record for the tag, then the library default when the
		// manager or record is null, then a fixed string without the library.
		if(available) {
			LogManager manager = LogCenter.getLogManager();
			if(manager != null) {
				LogRecord record = manager.getRecord(tag);
				if(record != null) {
					return record.toString();
				}
			}
			return LogRecord.L.toString();
		} else {
			return "L";
		}
	}
	
	public static void info(String tag, String msg) {
		// Without the library, messages are dropped.
		if(available)
			c.info(tag, msg);
	}
	
	public static void infoWithError(String tag, String msg, Throwable e) {
		if(available)
			c.info(tag, msg, e);
	}
	
	public static void warn(String tag, String msg) {
		if(available)
			c.warn(tag, msg);
	}
	
	public static void warnWithError(String tag, String msg, Throwable e) {
		if(available)
			c.warn(tag, msg, e);
	}
	
	public static void debug(String tag, String msg) {
		if(available)
			c.debug(tag, msg);
	}
	
	public static void error(String tag, String msg) {
		if(available)
			c.error(tag, msg);
	}
}
