// Stand-in for the tlog library (com.taobao.tao.log), which is not served: logs through android.util.Log.
package com.taobao.tao.log;

import java.util.HashMap;
import java.util.Map;

public class LogManager {
    private final Map<String, LogRecord> mRecords = new HashMap<>();

    /** The level last logged under the tag, null for a tag never logged. */
    public synchronized LogRecord getRecord(String tag) {
        return mRecords.get(tag);
    }

    synchronized void note(String tag, LogRecord level) {
        mRecords.put(tag, level);
    }
}
