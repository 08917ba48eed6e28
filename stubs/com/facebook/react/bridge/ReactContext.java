// Stand-in for React Native's host (com.facebook.react): the real runtime is native code that cannot load on the JVM.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<LifecycleEventListener> mLifecycleEventListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private final Map<String, NativeModule> mNativeModules = new ConcurrentHashMap<>();
    /** What native code delivered to the JS side, in order: {event name, data}. */
    public final List<Object[]> eventsSentToJS = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity.get();
    }

    /**
     * A listener added while the host is already resumed gets no onHostResume here until the next
     * resume, unlike React Native, which calls it right away in that state.
     */
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleEventListeners.add(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void registerNativeModule(NativeModule module) {
        mNativeModules.put(module.getName(), module);
    }

    public Map<String, NativeModule> getNativeModules() {
        return mNativeModules;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : mNativeModules.values()) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    /** A JS module's calls (emit, receiveEvent) arrive on the JS side as {first argument, last argument}. */
    public <T> T getJSModule(Class<T> jsModuleClass) {
        return jsModuleClass.cast(Proxy.newProxyInstance(jsModuleClass.getClassLoader(), new Class<?>[]{jsModuleClass},
                (proxy, method, args) -> {
                    emitToJS((String) args[0], args[args.length - 1]);
                    return null;
                }));
    }

    public void emitToJS(String eventName, Object data) {
        eventsSentToJS.add(new Object[]{eventName, data});
    }

    public boolean startActivityForResult(Intent intent, int code, Bundle bundle) {
        getCurrentActivity().startActivityForResult(intent, code, bundle);
        return true;
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy(Activity activity) {
        if (getCurrentActivity() != activity) {
            return;
        }
        mCurrentActivity = new WeakReference<>(null);
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostDestroy();
        }
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onNewIntent(intent);
        }
    }
}
