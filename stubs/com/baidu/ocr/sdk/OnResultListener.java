// Stand-in for the OCR SDK (com.baidu.ocr), which is not served; its cloud service cannot be had.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
