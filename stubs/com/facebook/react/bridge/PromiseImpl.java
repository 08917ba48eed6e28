// Stand-in for React Native's host (com.facebook.react): the real runtime is native code that cannot load on the JVM.
// The promise the host adds to a call: the JS side reads what it was resolved with.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private volatile boolean mResolved;
    private volatile Object mValue;

    @Override
    public void resolve(Object value) {
        mValue = value;
        mResolved = true;
    }

    public boolean isResolved() {
        return mResolved;
    }

    public Object getValue() {
        return mValue;
    }
}
