// Stand-in for the tlog library (com.taobao.tao.log), which is not served: logs through android.util.Log.
package com.taobao.tao.log;

/** Log levels; each prints as its letter, L standing for none. */
public enum LogRecord {
    D, I, W, E, L
}
