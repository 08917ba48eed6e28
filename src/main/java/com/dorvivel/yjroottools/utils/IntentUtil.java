package com.dorvivel.yjroottools.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Description: Intent帮助类
 */
@SuppressWarnings("JavadocReference")
public class IntentUtil {

    /**
     * 功能描述：根据当前 {@link Intent} 获取传参的{@code boolean}值
     * @param sourceIntent 当前的意图
     * @param extraName 传参的参数名
     * @param defaultValue 默认值
     * @return 传参的值
     */
    public static final boolean getBooleanExtra(Intent sourceIntent, String extraName, boolean defaultValue) {
        // sourceIntent must not be null. A value equal to defaultValue cannot be told apart from a
        // missing one, so the lookup falls through to the next source.
        boolean ret = sourceIntent.getBooleanExtra(extraName, defaultValue);
        if (ret != defaultValue) {
            return ret;
        }
        Bundle bundle = sourceIntent.getExtras();
        if (bundle != null){
            ret = bundle.getBoolean(extraName, defaultValue);
        }
        if (ret != defaultValue){
            return ret;
        }
        // The last fallback is a string extra or URI query parameter. Only the exact text "true"
        // gives true, so "True" or "1" return false even when defaultValue is true.
        String s = getStringExtra(sourceIntent, extraName);
        if (s != null) {
            ret = s.equals("true");
        }
        return ret;
    }

    /**
     * 功能描述：根据当前 {@link Intent} 获取传参的{@code int}值
     * @param sourceIntent 当前的意图
     * @param extraName 传参的参数名
     * @param defaultValue 默认值
     * @return 传参的值
     */
    public static final int getIntExtra(Intent sourceIntent, String extraName, int defaultValue) {
        int ret = sourceIntent.getIntExtra(extraName, defaultValue);
        if (ret != defaultValue) {
            return ret;
        }
        Bundle bundle = sourceIntent.getExtras();
        if (bundle != null){
            ret = bundle.getInt(extraName, defaultValue);
        }
        if (ret != defaultValue){
            return ret;
        }
        String str = getStringExtra(sourceIntent, extraName);
        if (str != null) {
            try {
                // Unparseable text keeps defaultValue, e.g. "12a" returns the default while "12"
                // returns 12.
                ret = Integer.parseInt(str);
            } catch (Exception ex) {

            }
        }
        return ret;
    }

    /**
     * 功能描述：根据当前 {@link android.content.Intent} 获取传参的{@code long}值
     * @param sourceIntent 当前的意图
     * @param extraName 传参的参数名
     * @param defaultValue 默认值
     * @return 传参的值
     */
    public static final long getLongExtra(Intent sourceIntent, String extraName, long defaultValue) {
        long ret = sourceIntent.getLongExtra(extraName, defaultValue);
        if (ret != defaultValue) {
            return ret;
        }
        Bundle bundle = sourceIntent.getExtras();
        if (bundle != null){
            ret = bundle.getLong(extraName, defaultValue);
        }
        if (ret != defaultValue){
            return ret;
        }
        String str = getStringExtra(sourceIntent, extraName);
        if (str != null) {
            try {
                // As with ints, text that is not a valid long leaves defaultValue in place.
                ret = Long.parseLong(str);
            } catch (Exception ex) {

            }
        }
        return ret;
    }

    /**
     * 功能描述：根据当前 {@link Intent} 获取传参的{@code String}值
     * @param sourceIntent Intent
     * @param extraName key
     * @return Value
     */
    public static final String getStringExtra(Intent sourceIntent, String extraName) {
        // Looks first in the string extra, then in the extras bundle, then in the data URI's
        // query, which is read only when the intent has a scheme and a hierarchical URI. Returns
        // null if no source has the key.
        String ret = sourceIntent.getStringExtra(extraName);
        if (ret != null) {
            return ret;
        }
        Bundle bundle = sourceIntent.getExtras();
        if (bundle != null) {
            ret = bundle.getString(extraName);
        }
        if (ret != null) {
            return ret;
        }
        String scheme = sourceIntent.getScheme();
        Uri data = sourceIntent.getData();
        if (scheme != null && data != null && data.isHierarchical()) {
            // The value comes back decoded. Non-hierarchical URIs such as mailto: have no query.
            ret = data.getQueryParameter(extraName);
        }
        return ret;
    }
}
