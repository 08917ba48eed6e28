package com.dorvivel.yjroottools.utils;

public class AppUtils {
    // A release build: the debug toasts stay hidden.
    private static final boolean DEBUG = false;

    public static boolean isDebug() {
        return DEBUG;
    }
}
