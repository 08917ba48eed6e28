// Stand-in for the OCR SDK (com.baidu.ocr), which is not served; its cloud service cannot be had.
package com.baidu.ocr.sdk.model;

import android.os.SystemClock;

public class AccessToken {
    private final String mAccessToken;
    private final long mExpiresTime;

    public AccessToken(String accessToken, long expiresTime) {
        mAccessToken = accessToken;
        mExpiresTime = expiresTime;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /** Expired once the clock passes the expiry the token was issued with (the token lives in memory only). */
    public boolean hasExpired() {
        return SystemClock.elapsedRealtime() >= mExpiresTime;
    }
}
