// Stand-in for the tlog library (com.taobao.tao.log), which is not served: logs through android.util.Log.
package com.taobao.tao.log;

import android.util.Log;

public class c {
    public static void info(String tag, String msg) {
        info(tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable e) {
        Log.i(tag, msg, e);
        LogCenter.getLogManager().note(tag, LogRecord.I);
    }

    public static void warn(String tag, String msg) {
        warn(tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable e) {
        Log.w(tag, msg, e);
        LogCenter.getLogManager().note(tag, LogRecord.W);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
        LogCenter.getLogManager().note(tag, LogRecord.D);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
        LogCenter.getLogManager().note(tag, LogRecord.E);
    }
}
