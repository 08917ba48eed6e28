// Stand-in for the OCR SDK (com.baidu.ocr), which is not served; its cloud service cannot be had.
// The camera itself is the device's: it writes the picture to KEY_OUTPUT_FILE_PATH and answers with
// KEY_CONTENT_TYPE as Android delivers an activity's result.
package com.baidu.ocr.ui.camera;

import android.app.Activity;

public class CameraActivity extends Activity {
    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String CONTENT_TYPE_ID_CARD_FRONT = "IDCardFront";
    public static final String CONTENT_TYPE_ID_CARD_BACK = "IDCardBack";
}
