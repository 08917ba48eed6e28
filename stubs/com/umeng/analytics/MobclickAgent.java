// Stand-in for the UMeng analytics SDK (com.umeng), which is not served and whose service cannot be had:
// it keeps what it is given and logs each call through android.util.Log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {
    public static final String TAG = "MobclickAgent";

    public enum PageMode {
        AUTO, MANUAL
    }

    private static PageMode sPageMode = PageMode.AUTO;
    private static String sPuid;
    private static final Map<String, Object> sPreProperties = new TreeMap<>();

    public static void setPageCollectionMode(PageMode mode) {
        sPageMode = mode;
        Log.i(TAG, "setPageCollectionMode " + sPageMode);
    }

    /** The event with its values, the registered pre-properties riding on it, and the signed-in user. */
    public static synchronized void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Map<String, Object> values = new TreeMap<>(map);
        values.putAll(sPreProperties);
        Log.i(TAG, "onEventObject " + eventId + " " + values + " puid=" + sPuid);
    }

    public static void onPageStart(String pageName) {
        Log.i(TAG, "onPageStart " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.i(TAG, "onPageEnd " + pageName);
    }

    public static void onProfileSignIn(String puid) {
        sPuid = puid;
        Log.i(TAG, "onProfileSignIn " + sPuid);
    }

    public static synchronized void registerPreProperties(Context context, JSONObject properties) {
        for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
            String key = it.next();
            sPreProperties.put(key, properties.opt(key));
        }
        Log.i(TAG, "registerPreProperties " + sPreProperties);
    }
}
