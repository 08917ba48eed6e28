// Stand-in for the OCR SDK (com.baidu.ocr), which is not served; its cloud service cannot be had.
package com.baidu.ocr.sdk.model;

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

    /** Expired once the clock passes the expiry the token was issued with. */
    public boolean hasExpired() {
        return System.currentTimeMillis() >= mExpiresTime;
    }
}
