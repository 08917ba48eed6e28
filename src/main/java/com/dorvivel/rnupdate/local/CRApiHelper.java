/*
 * Builds the URL used for the update request from a host that was stored earlier. setActApi stores
 * the context and main host, and setActApiBackup stores the backup host, all in static fields.
 * getActApi returns the host unchanged unless the stored context's package name matches one
 * specific value. In that case it rewrites the host with a regex and appends UPDATE_REQUEST_URL.
 * Until setActApi has run, the context is null, so no rewriting happens.
 */
package com.dorvivel.rnupdate.local;

import android.content.Context;

import com.dorvivel.yjroottools.utils.LogUtils;
import com.dorvivel.yjroottools.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RN 更新请求地址
 */
public class CRApiHelper {

    /**
     * These are null until their setters run. Both getters pass them through the same mapping.
     */
    private static String mHost, mBackupHost;
    /**
     * Used only to read the package name that decides whether a host is rewritten.
     */
    private static Context mContext;

    //rn更新请求api
    private static final String UPDATE_REQUEST_URL = "/actapi_v2/rn/upgrade";

    public static String getActApi() {
        return getActApi(mHost);
    }

    public static String getActApi(String host) {
        // With a null context or a different package, control falls through and the host is
        // returned unchanged.
        if (mContext != null && "com.dorvivel.ygb".equals(mContext.getPackageName())) {
            String hosthead = "https://h.rnhost.example";

            Pattern p = Pattern.compile("^http(s)?://m-h-hybrid(.*?)(\\..*?)?\\.rnhost\\.example(.*)?");
            Matcher m = p.matcher(host);

            if (m.matches()) {
                // A plain m-h-hybrid host, with group 2 empty and group 3 null, keeps the default
                // hosthead. A host that does not match also keeps the default.
                if (!StringUtils.checkNull(m.group(2)).isEmpty() || m.group(3) != null) {
                    hosthead = "http" + StringUtils.checkNull(m.group(1)) + "://h-hybrid" +
                            StringUtils.checkNull(m.group(2)) + StringUtils.checkNull(m.group(3)) + ".rnhost.example";
                } else {
                    hosthead = "https://h.rnhost.example";
                }
            }

            // The request path is appended only on this branch; the fall-through return leaves the
            // host exactly as given.
            String api = hosthead + UPDATE_REQUEST_URL;

            LogUtils.d(LogUtils.TAG_RN_LOCAL, "getActApi===========\nhost=%s\napi=%s", host, api);
            return api;
        }
        return host;
    }

    public static String getActApiBackup() {
        return getActApi(mBackupHost);
    }

    public static void setActApi(Context context, String host) {
        CRApiHelper.mContext = context;
        mHost = host;
    }

    public static void setActApiBackup(Context context, String hostBackup) {
        // The context argument is not stored here, so only setActApi decides which context
        // getActApi checks.
        mBackupHost = hostBackup;
    }
}
