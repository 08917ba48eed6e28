// Stand-in for React Native's host (com.facebook.react): the real runtime is native code that cannot load on the JVM.
// Once per process it makes the context, the packages' modules and view managers, and reads the
// bundle (it runs no JavaScript); callNativeMethod is a call from JS to a module's @ReactMethod.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import org.json.JSONArray;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactApplicationContext mReactContext;
    private String mBundlePath;
    private String mBundleText;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected abstract List<ReactPackage> getPackages();

    protected String getJSBundleFile() {
        return null;
    }

    public synchronized ReactApplicationContext getReactContext() {
        if (mReactContext == null) {
            ReactApplicationContext context = new ReactApplicationContext(mApplication);
            List<ViewManager> viewManagers = new ArrayList<>();
            for (ReactPackage reactPackage : getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    context.registerNativeModule(module);
                }
                viewManagers.addAll(reactPackage.createViewManagers(context));
            }
            context.registerNativeModule(new UIManagerModule(context, viewManagers));
            mBundlePath = getJSBundleFile();
            try {
                // Without a bundle path, as getJSBundleFile gives by default, new File throws and
                // the text stays null; the bundle is only read as text, where React Native loads
                // and runs it.
                mBundleText = new String(Files.readAllBytes(new File(mBundlePath).toPath()), StandardCharsets.UTF_8);
            } catch (Exception e) {
                mBundleText = null;
            }
            mReactContext = context;
        }
        return mReactContext;
    }

    public String getBundlePath() {
        return mBundlePath;
    }

    public String getBundleText() {
        return mBundleText;
    }

    /**
     * Calls module.method with the JS arguments; returns what a blocking synchronous method
     * returns, else the promise the call was given (null for a method without one).
     */
    public Object callNativeMethod(String moduleName, String methodName, JSONArray jsArgs) throws Exception {
        NativeModule module = getReactContext().getNativeModules().get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            ReactMethod annotation = method.getAnnotation(ReactMethod.class);
            if (annotation == null || !method.getName().equals(methodName)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            PromiseImpl promise = null;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Promise.class) {
                    values[i] = promise = new PromiseImpl();
                } else {
                    values[i] = Arguments.toType(Arguments.fromJS(jsArgs.opt(i)), types[i], 0);
                }
            }
            try {
                // The method runs on the calling thread and returns at once, where React Native
                // runs methods that are not blocking synchronous on its native modules thread.
                Object result = method.invoke(module, values);
                return annotation.isBlockingSynchronousMethod() ? result : promise;
            } catch (InvocationTargetException e) {
                throw (Exception) e.getCause();
            }
        }
        throw new IllegalArgumentException("No method " + moduleName + "." + methodName);
    }
}
