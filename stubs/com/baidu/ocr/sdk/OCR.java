// Stand-in for the OCR SDK (com.baidu.ocr), which is not served; its cloud service cannot be had.
// initAccessToken issues a token with an expiry as the service's sign-in would; recognizeIDCard reads
// the card's fields from the picture file's "field: value" text lines (in place of reading pixels).
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.SystemClock;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class OCR {
    public static final int ERROR_IMAGE_EMPTY = 216200;
    private static final long TOKEN_LIFETIME = TimeUnit.DAYS.toMillis(30);
    private static final OCR INSTANCE = new OCR();
    private AccessToken mAccessToken;

    public static OCR getInstance() {
        return INSTANCE;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        mAccessToken = new AccessToken(UUID.randomUUID().toString(), SystemClock.elapsedRealtime() + TOKEN_LIFETIME);
        listener.onResult(mAccessToken);
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    /** The credential the sign-in gave, null before it. */
    public String getLicense() {
        return mAccessToken == null ? null : mAccessToken.getAccessToken();
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        File file = params.getImageFile();
        if (file == null || !file.isFile() || file.length() == 0) {
            listener.onError(new OCRError(ERROR_IMAGE_EMPTY, "image is empty"));
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    fields.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        } catch (Exception e) {
            listener.onError(new OCRError(ERROR_IMAGE_EMPTY, e.getMessage()));
            return;
        }
        listener.onResult(new IDCardResult(fields, params.getIdCardSide()));
    }
}
