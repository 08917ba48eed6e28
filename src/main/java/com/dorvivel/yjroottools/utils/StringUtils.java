package com.dorvivel.yjroottools.utils;

public class StringUtils {
    public static String checkNull(String str) {
        return str == null ? "" : str;
    }
}
