// Stand-in for React Native's host (com.facebook.react): the real runtime is native code that cannot load on the JVM.
// createView/updateView as JS calls them; a view's events reach JS under its manager's registration names.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIManagerModule extends ReactContextBaseJavaModule implements RCTEventEmitter {
    private final Map<String, ViewManager> mViewManagers = new HashMap<>();
    private final Map<Integer, ViewManager> mManagerByTag = new HashMap<>();
    private final EventDispatcher mEventDispatcher = new EventDispatcher(this);

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
        super(reactContext);
        for (ViewManager manager : viewManagers) {
            mViewManagers.put(manager.getName(), manager);
        }
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public EventDispatcher getEventDispatcher() {
        return mEventDispatcher;
    }

    @ReactMethod
    public void createView(int tag, String className, int rootViewTag, ReadableMap props) throws Exception {
        ViewManager manager = mViewManagers.get(className);
        Activity activity = getCurrentActivity();
        ThemedReactContext themedContext = new ThemedReactContext(getReactApplicationContext(), activity);
        View view = manager.createViewInstance(themedContext);
        view.setId(tag);
        manager.addEventEmitters(themedContext, view);
        mManagerByTag.put(tag, manager);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        manager.updateProperties(view, props);
    }

    @ReactMethod
    public void updateView(int tag, String className, ReadableMap props) throws Exception {
        mViewManagers.get(className).updateProperties(getCurrentActivity().findViewById(tag), props);
    }

    @Override
    public void receiveEvent(int targetTag, String eventName, WritableMap event) {
        Map<String, Object> types = mManagerByTag.get(targetTag).getExportedCustomDirectEventTypeConstants();
        Map<?, ?> type = types == null ? null : (Map<?, ?>) types.get(eventName);
        // Only direct event types the manager exports reach JS, where React Native also dispatches
        // bubbling events.
        if (type != null) {
            getReactApplicationContext().emitToJS((String) type.get("registrationName"), event);
        }
    }
}
