package com.dorvivel.yjroottools.utils;

import android.util.Log;

public class LogUtils {
    public static final String TAG_RN_LOCAL = "RN_LOCAL";
    private static final String TAG = "LogUtils";

    /**
     * The message is formatted only when args are given, so a message holding a URL with % is
     * logged as it is.
     */
    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void e(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }
}
