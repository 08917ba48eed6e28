/*
 * Produces a device identifier, caches it in a static field and saves it through SPUtils, so later
 * calls and later launches reuse it. When nothing is stored, it hashes the Wi-Fi MAC string
 * together with the telephony device id, or else the Android ID, and keeps a 16-character slice of
 * the hash. A random UUID is used when no usable id exists or any step throws.
 */
package com.dorvivel.yjroottools.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceHelper {
    private static String mDeviceId;
    private static final String SP_DEVICE_ID = "DeviceHelper_deviceId";

    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(mDeviceId)) {
            return mDeviceId;
        }

        if (context == null) {
            return mDeviceId;
        }

        // 从SP读取
        mDeviceId = SPUtils.getString(context, SP_DEVICE_ID, "");
        // This one stored value is treated as absent, so a new id is computed and saved over it.
        if ("329f99707d881f09".equals(mDeviceId)) {
            mDeviceId = "";
        }

        if (TextUtils.isEmpty(mDeviceId)) {
            // 重新在真正获取一次DeviceId
            String deviceId = "";
            String stripped = "";
            String macAdd = "";
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    // Removing '0' characters means an id made only of zeros counts as missing,
                    // which moves on to the Android ID.
                    stripped = deviceId.replace("0", "");
                }
                if (TextUtils.isEmpty(stripped)) {
                    // 根据android id补上
                    deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (!TextUtils.isEmpty(deviceId)) {
                        stripped = deviceId.replace("0", "");
                    }
                }

                // 根据wifi的mac地址补上
                WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                macAdd = wifiInfo.getMacAddress();

                /*
                如果没有imei号和android id，并且mac地址获取不到，只能用随机的UUID，且不保存
                 */
                if (TextUtils.isEmpty(stripped) && "02:00:00:00:00:00".equals(macAdd)) {
                    // This random id is returned without being saved, so the next process computes
                    // a new one.
                    mDeviceId = UUID.randomUUID().toString();
                    return mDeviceId;
                }

                mDeviceId = MD5Utils.toMD5(macAdd + deviceId);
                // Keeps characters 8 through 23 of the hash string, 16 in all.
                mDeviceId = mDeviceId.substring(8, 24);
            } catch (Exception e) {
                // Any exception, such as a null service or a hash shorter than 24 characters,
                // lands here, and unlike the early return above, this UUID is then saved.
                mDeviceId = UUID.randomUUID().toString();
            }

            synchronized (DeviceHelper.class) {
                SPUtils.setString(context, SP_DEVICE_ID, mDeviceId);
            }
        }

        return mDeviceId;
    }
}
