// Stand-in for React Native's host (com.facebook.react): the real runtime is native code that cannot load on the JVM.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    protected void addEventEmitters(ThemedReactContext reactContext, T view) {
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    /** Applies each prop through the setter whose @ReactProp has its name. */
    public void updateProperties(T view, ReadableMap props) throws InvocationTargetException, IllegalAccessException {
        // React Native's updateProperties takes a ReactStylesDiffMap and applies props through its
        // cached setters. This stub instead takes a ReadableMap and, for each key, searches every
        // public method by reflection for a @ReactProp with that name.
        ReadableMapKeySetIterator it = props.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            for (Method method : getClass().getMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                if (prop != null && prop.name().equals(key)) {
                    method.invoke(this, view, Arguments.toType(propValue(props, key), method.getParameterTypes()[1], prop.defaultInt()));
                }
            }
        }
    }

    private static Object propValue(ReadableMap props, String key) {
        switch (props.getType(key)) {
            case Null: return null;
            case Boolean: return props.getBoolean(key);
            case Number: return props.getDouble(key);
            case String: return props.getString(key);
            case Map: return props.getMap(key);
            default: return props.getArray(key);
        }
    }
}
