// Stand-in for the tlog library (com.taobao.tao.log), which is not served: logs through android.util.Log.
package com.taobao.tao.log;

public class LogCenter {
    private static final LogManager MANAGER = new LogManager();

    public static LogManager getLogManager() {
        return MANAGER;
    }
}
