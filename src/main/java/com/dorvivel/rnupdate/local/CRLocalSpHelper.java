/*
 * Stores React Native package versions in shared preferences under two key sets: "use" for the
 * package in the use directory and "new" for a staged download. It also holds a gray key that
 * update requests send. It compares the packaged assets version with the use version segment by
 * segment as numbers. It shows debug-only toasts on the UI thread with the current and offered
 * versions.
 */
package com.dorvivel.rnupdate.local;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.facebook.react.bridge.UiThreadUtil;
import com.dorvivel.rnupdate.local.model.CRUpdateModel;
import com.dorvivel.yjroottools.utils.AppUtils;
import com.dorvivel.yjroottools.utils.LogUtils;
import com.dorvivel.yjroottools.utils.SPUtils;

/**
 * Sp管理
 */
public class CRLocalSpHelper {

    /**
     * Keys for the package now in use; doHttpUpdate sends these values.
     */
    private static final String VERSION = "LocalSpHelper_VERSION";
    private static final String BUNDLE_MD5 = "LocalSpHelper_BUNDLE_MD5";
    private static final String ASSETS_MD5 = "LocalSpHelper_ASSETS_MD5";
    /**
     * Keys for a staged package that new2Use later copies into the use keys.
     */
    private static final String NEW_VERSION = "LocalSpHelper_NEW_VERSION";
    private static final String NEW_BUNDLE_MD5 = "LocalSpHelper_NEW_BUNDLE_MD5";
    private static final String NEW_ASSETS_MD5 = "LocalSpHelper_NEW_ASSETS_MD5";
    private static final String GRAY_KEY = "LocalSpHelper_GRAY_KEY";

    public static void clearNew(Context context) {
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "清空new_sp");
        SPUtils.remove(context, NEW_VERSION);
        SPUtils.remove(context, NEW_BUNDLE_MD5);
        SPUtils.remove(context, NEW_ASSETS_MD5);
    }

    public static void clearUse(Context context) {
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "清空use_sp");
        SPUtils.remove(context, VERSION);
        SPUtils.remove(context, BUNDLE_MD5);
        SPUtils.remove(context, ASSETS_MD5);
    }

    public static String getAssetsMd5(Context context) {
        // Returns "" when nothing has been saved yet, as on first launch, and that empty value is
        // what gets posted.
        return SPUtils.getString(context, ASSETS_MD5, "");
    }

    public static String getBundleMd5(Context context) {
        return SPUtils.getString(context, BUNDLE_MD5, "");
    }

    public static String getGrayKey(Context context) {
        return SPUtils.getString(context, GRAY_KEY, "");
    }

    public static String getVersion(Context context) {
        return SPUtils.getString(context, VERSION, "");
    }

    /**
     * Pads a shorter version with zeros: comparing "1.2" with "1.2.0", index 2 of "1.2" reads as
     * "0", so the two are equal.
     */
    private static String getVersionIndex(String[] ss, int index) {
        if (ss.length == 0 || index >= ss.length) {
            return "0";//下标超出该版本号的段数时按0处理,防止越界
        }
        return ss[index];
    }

    public static String getVersionName(Context context) {
        PackageManager mPackageManager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packInfo = mPackageManager.getPackageInfo(context.getPackageName(), 0);
            // Stays "" if the package lookup fails.
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 是否需要从assets更新use
     * 比较assets配置中的版本号与use_sp中的版本号,assets中的版本号更大时返回true,无法比较时也返回true
     */
    public static boolean isNeedUpdateUseFromAssets(Context context) {
        // On first launch this is "", which splits to [""]; parseInt("") then throws and the
        // method returns true.
        String currentV = SPUtils.getString(context, VERSION, "");
        try {
            String assetsV = CRLocalFileHelper.readJSONConfig(context).getString("resV");
            String[] currents = currentV.split("\\.");
            String[] assets = assetsV.split("\\.");
            //比较版本号
            int maxLength = currents.length > assets.length ? currents.length : assets.length;
            for (int i = 0; i < maxLength; i++) {
                // Compares numbers, not strings: assets "1.10.0" against current "1.9.3" matches
                // at index 0, then 10 > 9 returns true.
                if (Integer.parseInt(getVersionIndex(assets, i)) != Integer.parseInt(getVersionIndex(currents, i))) {
                    return Integer.parseInt(getVersionIndex(assets, i)) > Integer.parseInt(getVersionIndex(currents, i));
                }
            }
            // Every segment equal means the use package is not older, so no copy from assets.
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any exception: an unreadable config, a non-numeric segment, or an empty
        // current version.
        return true;
    }

    public static void new2Use(Context context) {
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "更新new_sp到use_sp中");
        // Missing new keys become "" in the use keys.
        save(context, SPUtils.getString(context, NEW_VERSION, ""), SPUtils.getString(context, NEW_BUNDLE_MD5, ""), SPUtils.getString(context, NEW_ASSETS_MD5, ""));
        // The new keys are removed only after the use keys are written.
        clearNew(context);
    }

    public static void save(Context context, String version, String bundleMD5, String assetsMD5) {
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "保存use_sp\nVERSION:" + version + "\nBUNDLE_MD5:" + bundleMD5 + "\nASSETS_MD5:" + assetsMD5);
        SPUtils.setString(context, VERSION, version);
        SPUtils.setString(context, BUNDLE_MD5, bundleMD5);
        SPUtils.setString(context, ASSETS_MD5, assetsMD5);
    }

    public static void saveNew(Context context, String version, String bundleMD5, String assetsMD5) {
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "保存new_sp\nVERSION:" + version + "\nBUNDLE_MD5:" + bundleMD5 + "\nASSETS_MD5:" + assetsMD5);
        SPUtils.setString(context, NEW_VERSION, version);
        SPUtils.setString(context, NEW_BUNDLE_MD5, bundleMD5);
        SPUtils.setString(context, NEW_ASSETS_MD5, assetsMD5);
    }

    public static void setGrayKey(Context context, String grayKey) {
        SPUtils.setString(context, GRAY_KEY, grayKey);
    }

    public static void showCurrentVersionToast(final Context context) {
        // Only debug builds show the toast.
        if (!AppUtils.isDebug()) {
            return;
        }
        // Toast is posted to the UI thread because callers include the service worker thread.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "***当前版本***\nresV:" + getVersion(context) + "\n"
                        + "bundleMD5:" + getBundleMd5(context) + "\n"
                        + "assetsMD5:" + getAssetsMd5(context), Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showUpdateVersionToast(final Context context, final String msg, final CRUpdateModel updateModel) {
        if (!AppUtils.isDebug() || updateModel == null) {
            return;
        }
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The current part reads the use keys when the toast runs, so right after saveNew
                // it still shows the old version in use.
                String m = "***当前版本***\nresV:" + getVersion(context) + "\n"
                        + "bundleMD5:" + getBundleMd5(context) + "\n"
                        + "assetsMD5:" + getAssetsMd5(context) + "\n\n***" + msg + "***\nresV:"
                        + updateModel.getCanUpdateResV() + "\n"
                        + "bundleMD5:" + updateModel.getBundleMD5() + "\n"
                        + "assetsMD5:" + updateModel.getAssetMD5();
                Toast.makeText(context, m, Toast.LENGTH_LONG).show();
            }
        });
    }


}
