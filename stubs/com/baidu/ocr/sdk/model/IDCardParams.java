// Stand-in for the OCR SDK (com.baidu.ocr), which is not served; its cloud service cannot be had.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class IDCardParams {
    private boolean mDetectDirection;
    private String mIdCardSide;
    private File mImageFile;

    public boolean getDetectDirection() {
        return mDetectDirection;
    }

    public void setDetectDirection(boolean detectDirection) {
        mDetectDirection = detectDirection;
    }

    public String getIdCardSide() {
        return mIdCardSide;
    }

    public void setIdCardSide(String idCardSide) {
        mIdCardSide = idCardSide;
    }

    public File getImageFile() {
        return mImageFile;
    }

    public void setImageFile(File imageFile) {
        mImageFile = imageFile;
    }
}
