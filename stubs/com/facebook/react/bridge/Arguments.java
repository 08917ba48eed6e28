// Stand-in for React Native's host (com.facebook.react): the real runtime is native code that cannot load on the JVM.
package com.facebook.react.bridge;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Arguments {

    public static WritableMap createMap() {
        return new ReadableNativeMap();
    }

    public static WritableArray createArray() {
        return new ReadableNativeArray();
    }

    /**
     * A JS value, as org.json parses it, as the bridge hands it to native code: objects become
     * ReadableNativeMap, arrays ReadableNativeArray.
     */
    public static Object fromJS(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        // org.json gives whole numbers in int range as Integer, and that type is kept, so 7 stays
        // an Integer while 2.5 or a long becomes a Double; React Native hands every JS number to
        // native code as a double.
        if (value instanceof Number && !(value instanceof Integer)) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof JSONObject) {
            ReadableNativeMap map = new ReadableNativeMap();
            for (Iterator<String> it = ((JSONObject) value).keys(); it.hasNext(); ) {
                String key = it.next();
                map.set(key, fromJS(((JSONObject) value).opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            ReadableNativeArray array = new ReadableNativeArray();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                array.add(fromJS(((JSONArray) value).opt(i)));
            }
            return array;
        }
        return value;
    }

    public static WritableMap fromBundle(Bundle bundle) {
        ReadableNativeMap map = new ReadableNativeMap();
        for (String key : bundle.keySet()) {
            map.set(key, fromBundleValue(bundle.get(key)));
        }
        return map;
    }

    private static Object fromBundleValue(Object value) {
        if (value instanceof Bundle) {
            return fromBundle((Bundle) value);
        }
        if (value instanceof List || (value != null && value.getClass().isArray())) {
            ReadableNativeArray array = new ReadableNativeArray();
            List<?> list = value instanceof List ? (List<?>) value : java.util.Arrays.asList(toObjects(value));
            for (Object item : list) {
                array.add(fromBundleValue(item));
            }
            return array;
        }
        // Any other value is stored as it is (a Long stays a Long), where React Native's
        // fromBundle turns numbers other than Integer into doubles and throws for types it cannot
        // convert.
        return value;
    }

    private static Object[] toObjects(Object array) {
        Object[] items = new Object[java.lang.reflect.Array.getLength(array)];
        for (int i = 0; i < items.length; i++) {
            items[i] = java.lang.reflect.Array.get(array, i);
        }
        return items;
    }

    public static Bundle toBundle(ReadableMap map) {
        if (map == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        ReadableMapKeySetIterator it = map.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            switch (map.getType(key)) {
                case Null:
                    bundle.putString(key, null);
                    break;
                case Boolean:
                    bundle.putBoolean(key, map.getBoolean(key));
                    break;
                case Number:
                    bundle.putDouble(key, map.getDouble(key));
                    break;
                case String:
                    bundle.putString(key, map.getString(key));
                    break;
                case Map:
                    bundle.putBundle(key, toBundle(map.getMap(key)));
                    break;
                case Array:
                    bundle.putSerializable(key, map.getArray(key).toArrayList());
                    break;
            }
        }
        return bundle;
    }

    /** A bridge value as a native parameter of the given type; a null number takes defaultInt. */
    public static Object toType(Object value, Class<?> type, int defaultInt) {
        if (type == int.class || type == Integer.class) {
            return value == null ? defaultInt : ((Number) value).intValue();
        } else if (type == double.class || type == Double.class) {
            return value == null ? (double) defaultInt : ((Number) value).doubleValue();
        } else if (type == float.class || type == Float.class) {
            return value == null ? (float) defaultInt : ((Number) value).floatValue();
        } else if (type == boolean.class) {
            return value != null && (Boolean) value;
        }
        return value;
    }

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        }
        return ReadableType.Array;
    }

    static Object toJava(Object value) {
        if (value instanceof ReadableNativeMap) {
            return ((ReadableNativeMap) value).toHashMap();
        } else if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }
}
