// Stand-in for the UMeng analytics SDK (com.umeng), which is not served and whose service cannot be had:
// it keeps what it is given and logs each call through android.util.Log.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final String TAG = "UMConfigure";
    public static final int DEVICE_TYPE_PHONE = 1;
    private static String sAppKey;
    private static String sChannel;
    private static String sWraperType;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        sAppKey = appKey;
        sChannel = channel;
        Log.i(TAG, "init appKey=" + sAppKey + " channel=" + sChannel + " deviceType=" + deviceType + " wrapper=" + sWraperType);
    }

    private static void setWraperType(String wraperType, String wraperVersion) {
        sWraperType = wraperType + "/" + wraperVersion;
        Log.i(TAG, "setWraperType " + sWraperType);
    }
}
