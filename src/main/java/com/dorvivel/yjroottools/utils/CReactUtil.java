/*
 * Converts data between org.json types and the React Native bridge's Readable and Writable types
 * in both directions, recursing into nested objects and arrays through the matching method for
 * each nested value. The JSON-to-Writable direction checks each value's Java class, while the
 * Readable-to-JSON direction switches on the bridge's type tag. Further helpers flatten a
 * ReadableMap into a string-only HashMap or a URL-encoded query string, or wrap it into a Bundle
 * under a fixed key.
 */
package com.dorvivel.yjroottools.utils;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 转换时按值的实际类型处理，值为null或类型不识别时直接忽略
public class CReactUtil {
    public static final String CROUTER_POP_RESULT = "CRouter_Pop_Result";

    public static WritableArray jsonArray2WritableArray(JSONArray array) {
        WritableArray retArray = null;
        // An empty array returns null rather than an empty WritableArray, so a nested [] reaches
        // its parent as null.
        if (array != null && array.length() != 0){
            retArray = Arguments.createArray();
            for (int i = 0; i < array.length(); i++) {
                try {
                    // A JSONException is swallowed and that element skipped; the opt calls below
                    // read the same index again with the type just matched.
                    Object value = array.get(i);

                    // Unmatched values push nothing, so later elements move down: [1, null, "a"]
                    // becomes [1, "a"].
                    if (value instanceof Boolean) {
                        retArray.pushBoolean(array.optBoolean(i));
                    } else if (value instanceof Integer) {
                        retArray.pushInt(array.optInt(i));
                    } else if (value instanceof Double) {
                        retArray.pushDouble(array.optDouble(i));
                    } else if (value instanceof String) {
                        retArray.pushString(array.optString(i));
                    } else if (value instanceof JSONObject) {
                        retArray.pushMap(jsonObject2WritableMap(array.optJSONObject(i)));
                    } else if (value instanceof JSONArray) {
                        retArray.pushArray(jsonArray2WritableArray(array.getJSONArray(i)));
                    }
                } catch (JSONException e) {
                }
            }
        }

        return retArray;
    }

    public static WritableMap jsonObject2WritableMap(JSONObject object) {
        WritableMap retMap = null;
        if (object != null) {
            // A null object yields null, but an empty object yields an empty map, unlike the array
            // converter.
            retMap = Arguments.createMap();
            String key;
            for (Iterator<String> it = object.keys(); it.hasNext();) {
                key = it.next();
                try {
                    Object value = object.get(key);
                    if (value instanceof Boolean) {
                        retMap.putBoolean(key, object.optBoolean(key));
                    } else if (value instanceof Integer) {
                        retMap.putInt(key, object.optInt(key));
                    } else if (value instanceof Double) {
                        retMap.putDouble(key, object.optDouble(key));
                    } else if (value instanceof String) {
                        retMap.putString(key, object.optString(key));
                    } else if (value instanceof JSONObject) {
                        retMap.putMap(key, jsonObject2WritableMap(object.optJSONObject(key)));
                    } else if (value instanceof JSONArray) {
                        retMap.putArray(key, jsonArray2WritableArray(object.getJSONArray(key)));
                    }
                } catch (JSONException e) {
                }
            }
        }

        return retMap;
    }

    public static JSONArray readableArray2JSONArray(ReadableArray array){
        // Null or empty input returns null, matching jsonArray2WritableArray.
        if (array == null || array.size() == 0){
            return null;
        }
        try {
            JSONArray retArray = new JSONArray();
            for (int i = 0; i < array.size(); i++) {
                switch (array.getType(i)) {
                    // Null entries are dropped rather than stored, so [1, null, 2] becomes a
                    // two-element array.
                    case Null:
                        break;
                    case Boolean:
                        retArray.put(array.getBoolean(i));
                        break;
                    case Number:
                        // Every number is stored as a Double, so an integer 5 becomes 5.0 and
                        // later get calls see a Double, not an Integer.
                        retArray.put(array.getDouble(i));
                        break;
                    case String:
                        retArray.put(array.getString(i));
                        break;
                    case Map:
                        retArray.put(readableMap2JSONObject(array.getMap(i)));
                        break;
                    case Array:
                        retArray.put(readableArray2JSONArray(array.getArray(i)));
                        break;
                    default:
                        // IllegalArgumentException is not a JSONException, so it escapes the catch
                        // below and reaches the caller.
                        throw new IllegalArgumentException("Could not convert object with key: " + i + ".");
                }
            }
            return retArray;
        } catch (JSONException e){
            // put throws JSONException for NaN or infinite doubles, and any such failure returns
            // null for this whole level instead of a partial array.
            return null;
        }
    }

    public static Bundle readableMap2Bundle(Bundle data, ReadableMap result){
        Bundle bundle;
        // With a caller's Bundle, that same object is changed and returned, and any entry already
        // under CROUTER_POP_RESULT is replaced.
        if (data == null){
            bundle = new Bundle();
        } else {
            bundle =data;
        }
        bundle.putBundle(CROUTER_POP_RESULT, Arguments.toBundle(result));
        return bundle;
    }

    public static HashMap<String,String> readableMap2HashMap(ReadableMap map){
        if (map == null) {
            return null;
        }
        HashMap<String,String> paramMap = new HashMap<String,String>();
        ReadableMapKeySetIterator it = map.keySetIterator();
        String key;
        while (it.hasNextKey()) {
            key = it.nextKey();
            // Only String values are kept; numbers, booleans, maps, arrays and nulls are left out.
            switch (map.getType(key)) {
                case String:
                    paramMap.put(key, map.getString(key));
                    break;
            }
        }

        return paramMap;
    }

    public static JSONObject readableMap2JSONObject(ReadableMap map) {
        if (map == null){
            return null;
        }
        try {
            JSONObject retObj = new JSONObject();
            ReadableMapKeySetIterator it = map.keySetIterator();
            String key;
            while (it.hasNextKey()) {
                key = it.nextKey();
                switch (map.getType(key)) {
                    // Null values are skipped, so the key is absent from the result rather than
                    // mapped to JSONObject.NULL.
                    case Null:
                        break;
                    case Boolean:
                        retObj.put(key,map.getBoolean(key));
                        break;
                    case Number:
                        retObj.put(key,map.getDouble(key));
                        break;
                    case String:
                        retObj.put(key,map.getString(key));
                        break;
                    case Map:
                        // A nested value that fails to convert comes back null, and JSONObject.put
                        // with a null value removes the key, so that key disappears.
                        retObj.put(key,readableMap2JSONObject(map.getMap(key)));
                        break;
                    case Array:
                        // An empty array also converts to null, so {a: []} becomes {}.
                        retObj.put(key,readableArray2JSONArray(map.getArray(key)));
                        break;
                    default:
                        throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
                }
            }
            return retObj;
        } catch (JSONException e){
            return null;
        }
    }

    public static String readableMap2StringParams(ReadableMap map){
        if (map == null) {
            return "";
        }
        ReadableMapKeySetIterator it = map.keySetIterator();
        String key,encodedKey,value;
        // Each pair is appended with a trailing '&' that is trimmed after the loop: {a: "x y", b:
        // true} gives a=x+y&b=1, in iterator order.
        String retParams = "";
        while (it.hasNextKey()) {
            key = it.nextKey();
            try {
                encodedKey = URLEncoder.encode(key, "UTF-8");
                // Types with no case, such as Null, Map or Array, keep this empty value and still
                // emit the key, as in c=.
                value = "";
                switch (map.getType(key)) {
                    case Boolean:
                        value = map.getBoolean(key) ? "1" : "0";
                        value = URLEncoder.encode(value, "UTF-8");
                        break;
                    case Number:
                        // Numbers format through String.valueOf(double), so 3 becomes 3.0.
                        value = String.valueOf(map.getDouble(key));
                        value = URLEncoder.encode(value, "UTF-8");
                        break;
                    case String:
                        value = map.getString(key);
                        value = URLEncoder.encode(value, "UTF-8");
                        break;
                }

                retParams += encodedKey + "=" + value + "&";
            } catch(UnsupportedEncodingException e){
                // UTF-8 is a standard charset that Java always supports, so this branch is not
                // expected to run; if it did, that pair would be left out.
                e.printStackTrace();
            }
        }

        if (retParams.endsWith("&")){
            retParams = retParams.substring(0,retParams.length() - 1);
        }
        return retParams;
    }
}
