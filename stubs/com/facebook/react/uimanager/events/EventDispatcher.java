// Stand-in for React Native's host (com.facebook.react): the real runtime is native code that cannot load on the JVM.
package com.facebook.react.uimanager.events;

public class EventDispatcher {
    private final RCTEventEmitter mEmitter;

    public EventDispatcher(RCTEventEmitter emitter) {
        mEmitter = emitter;
    }

    public void dispatchEvent(Event event) {
        event.dispatch(mEmitter);
        event.onDispose();
    }
}
