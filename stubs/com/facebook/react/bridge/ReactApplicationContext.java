// Stand-in for React Native's host (com.facebook.react): the real runtime is native code that cannot load on the JVM.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
