// Stand-in for React Native's host (com.facebook.react): the real runtime is native code that cannot load on the JVM.
// Arrays are plain Java lists: the JS arrays the host hands in and the arrays Arguments creates.
package com.facebook.react.bridge;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class ReadableNativeArray implements WritableArray {
    private final List<Object> mList = new ArrayList<>();

    @Override
    public int size() {
        return mList.size();
    }

    @Override
    public ReadableType getType(int index) {
        return Arguments.typeOf(mList.get(index));
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) mList.get(index);
    }

    @Override
    public int getInt(int index) {
        return ((Number) mList.get(index)).intValue();
    }

    @Override
    public double getDouble(int index) {
        return ((Number) mList.get(index)).doubleValue();
    }

    @Override
    public String getString(int index) {
        return (String) mList.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mList.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) mList.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        // Numbers come back with the type they were stored as (pushInt gives an Integer), where
        // React Native's toArrayList gives a Double for every number.
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : mList) {
            list.add(Arguments.toJava(value));
        }
        return list;
    }

    void add(Object value) {
        mList.add(value);
    }

    @Override
    public void pushNull() {
        mList.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        mList.add(value);
    }

    @Override
    public void pushInt(int value) {
        mList.add(value);
    }

    @Override
    public void pushDouble(double value) {
        mList.add(value);
    }

    @Override
    public void pushString(String value) {
        mList.add(value);
    }

    @Override
    public void pushMap(ReadableMap value) {
        mList.add(value);
    }

    @Override
    public void pushArray(ReadableArray value) {
        mList.add(value);
    }

    @Override
    public String toString() {
        return new JSONArray(toArrayList()).toString();
    }
}
