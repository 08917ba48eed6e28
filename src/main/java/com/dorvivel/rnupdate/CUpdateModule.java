/*
 * Exposes the update flow to React Native as the module "CUpdate", with update, getResult and
 * applyBundle. Each method resolves its promise with the shared CUpdateData from CUpdateManager.
 * The record is serialized with Gson, parsed into an org.json object and converted to a
 * WritableMap. No method rejects its promise, and a failed conversion resolves with null.
 */
package com.dorvivel.rnupdate;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.dorvivel.rnupdate.local.modules.CUpdateData;
import com.dorvivel.rnupdate.local.modules.CUpdateListener;
import com.dorvivel.yjroottools.modules.CBaseModule;
import com.dorvivel.yjroottools.utils.CReactUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RN 模块接口
 */
public class CUpdateModule extends CBaseModule {

    /**
     * Passed to every CUpdateManager call, which uses it for file paths, preferences and the
     * package name.
     */
    private ReactContext mReactContext;

    public CUpdateModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        // The name JavaScript uses to reach these methods.
        return "CUpdate";
    }

    /**
     * 开始更新
     *
     * @param promise promise
     */
    @ReactMethod
    public void update(String host, final Promise promise) {
        // The promise stays pending until the manager calls onUpdateComplete. If a later update
        // call replaces this listener, it is never resolved.
        CUpdateManager.update(mReactContext, host, new CUpdateListener() {
            @Override
            public void onUpdateComplete() {
                promise.resolve(getUpdateWritableMap());
            }
        });
    }

    private WritableMap getUpdateWritableMap() {
        // Gson output goes through JSONObject, so the map's keys are the JSON field names that
        // Gson produces for CUpdateData.
        CUpdateData data = CUpdateManager.getResultBySync(mReactContext);
        data = (data == null) ? new CUpdateData() : data;
        String dataStr = new Gson().toJson(data);
        try {
            return CReactUtil.jsonObject2WritableMap(new JSONObject(dataStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when the Gson output cannot be parsed, and the promise then resolves with
        // null.
        return null;
    }

    @ReactMethod
    public void getResult(final Promise promise) {
        // Resolves at once if the stored code is not -1; otherwise it waits for the running update
        // to complete.
        CUpdateManager.getResultByAsync(mReactContext, new CUpdateListener() {
            @Override
            public void onUpdateComplete() {
                promise.resolve(getUpdateWritableMap());
            }
        });
    }

    @ReactMethod
    public void applyBundle(final Promise promise) {
        // Resets the shared record and runs local initialization on the calling thread, then
        // resolves with the freshly built record.
        CUpdateManager.initLocal(mReactContext);
        promise.resolve(getUpdateWritableMap());
    }
}
