package com.dorvivel.yjroottools.utils;

import android.text.TextUtils;

public class VersionCheckUtils {
    /**
     * True when newVer is higher (dot-separated numbers, a missing part counting as 0), false when
     * it is lower; for equal versions true only where a bundle or assets MD5 differs.
     */
    public static boolean needUpdate(String curVer, String newVer, String curBundleMD5, String newBundleMD5,
                                     String curAssetMD5, String newAssetMD5) {
        String[] curs = StringUtils.checkNull(curVer).split("\\.");
        String[] news = StringUtils.checkNull(newVer).split("\\.");
        for (int i = 0; i < Math.max(curs.length, news.length); i++) {
            int cur = part(curs, i);
            int next = part(news, i);
            if (cur != next) {
                return next > cur;
            }
        }
        return !TextUtils.equals(curBundleMD5, newBundleMD5) || !TextUtils.equals(curAssetMD5, newAssetMD5);
    }

    private static int part(String[] parts, int index) {
        return index >= parts.length || parts[index].isEmpty() ? 0 : Integer.parseInt(parts[index]);
    }
}
