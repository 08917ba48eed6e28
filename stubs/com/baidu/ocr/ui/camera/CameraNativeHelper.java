// Stand-in for the OCR SDK (com.baidu.ocr), which is not served; its cloud service cannot be had.
package com.baidu.ocr.ui.camera;

import android.content.Context;

/** The camera's native quality check; it reports an error only without a license. */
public class CameraNativeHelper {
    public interface CameraNativeInitCallback {
        void onError(int errorCode, Throwable e);
    }

    public static final int CAMERA_INIT_ERROR_NO_LICENSE = 10;

    public static void init(Context context, String license, CameraNativeInitCallback callback) {
        if (license == null) {
            callback.onError(CAMERA_INIT_ERROR_NO_LICENSE, new IllegalStateException("no license"));
        }
    }

    public static void release() {
    }
}
