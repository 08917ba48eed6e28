/*
 * Abstract base for React Native native modules that adds shared return-code constants, an
 * activity identity check, and conversion of Bundle or JSONObject data into the WritableMap handed
 * back to JavaScript. Activities are identified by the decimal string of their hashCode, the same
 * form AppManager.finishTheTopAllActivity matches.
 */
package com.dorvivel.yjroottools.modules;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.dorvivel.yjroottools.utils.CReactUtil;

import org.json.JSONObject;

public abstract class CBaseModule extends ReactContextBaseJavaModule {

    protected static final String CFP_ROOT_ID = "cfp_root_id";
    protected static final String VERSION = "VERSION";

    protected static final String RET_CODE_ERROR_NOT_EXIST = "0";
    protected static final String RET_CODE_ERROR_UNKNOWN = "1";
    protected static final String RET_CODE_ERROR_PARAMS = "2";
    protected static final String RET_CODE_ERROR_CANCEL = "3";

    public CBaseModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public boolean isCurrentActivity(Activity activity, String id) {
        boolean isCurrent = false;
        if (activity != null) {
            // For an activity whose hashCode is 12345 this yields "12345", so id must arrive in
            // exactly that decimal form; a null activity gives false.
            String hash = String.valueOf(activity.hashCode());
            if (hash != null && hash.equals(id)) {
                isCurrent = true;
            }
        }

        return isCurrent;
    }

    public boolean isCurrentActivity(String id) {
        return isCurrentActivity(getCurrentActivity(), id);
    }

    public WritableMap retData(Bundle data) {
        return Arguments.fromBundle(data);
    }

    public WritableMap retData(JSONObject data){
        // Returns null when data is null, because jsonObject2WritableMap does.
        return CReactUtil.jsonObject2WritableMap(data);
    }
}
