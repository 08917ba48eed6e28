// Stand-in for the OCR SDK (com.baidu.ocr), which is not served; its cloud service cannot be had.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    private final int mErrorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
