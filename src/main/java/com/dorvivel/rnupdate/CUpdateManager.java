/*
 * Keeps one shared CUpdateData record and two one-shot listeners in static fields, so every caller
 * in the process sees the same update state. update and updateWithBackup store the caller's
 * listener, record the hosts in CRApiHelper and then hand off to CRLocalManager.update. The result
 * is filled in through setCode, setUpdateMsg and setUpdateType, each of which creates the record
 * first if it is missing. When onUpdateComplete runs, it notifies and clears whichever listeners
 * are set. getResultByAsync treats a code of -1 as a check still in progress and waits for that
 * callback; any other code notifies the listener at once.
 */
package com.dorvivel.rnupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dorvivel.rnupdate.local.CRApiHelper;
import com.dorvivel.rnupdate.local.CRLocalFileHelper;
import com.dorvivel.rnupdate.local.CRLocalManager;
import com.dorvivel.rnupdate.local.CRLocalSpHelper;
import com.dorvivel.rnupdate.local.modules.CUpdateData;
import com.dorvivel.rnupdate.local.modules.CUpdateListener;
import com.dorvivel.yjroottools.utils.DeviceHelper;

/**
 * app本地自身版本更新检测入口
 */
public class CUpdateManager {
    /**
     * Set by update/updateWithBackup and cleared after it fires once. A second update call before
     * completion replaces it, so only the latest caller is notified.
     */
    private static CUpdateListener mListener;//基础监听者
    /**
     * Set by getResultByAsync. It is cleared as soon as it fires, either right away or from
     * onUpdateComplete.
     */
    private static CUpdateListener mGetResultListener;//获取更新数据的监听者
    /**
     * Shared mutable record. initLocal replaces it, the setters create it lazily, and
     * getResultBySync returns this same instance rather than a copy, so callers see later changes.
     */
    private static CUpdateData mUpdateData;//更新数据

    /**
     * 更新类型  全量升级
     */
    public static final int UPDATE_TYPE_FULL = 1;
    /**
     * 更新类型  差分升级
     */
    public static final int UPDATE_TYPE_PATCH = 2;

    //成功
    public static final int CODE_SUCCESS = 0;
    //已是最新版本
    public static final int CODE_LATEST = 1;
    //网络错误
    public static final int CODE_NETWORK_ERROR = 201;
    //请求服务端返回的data为null
    public static final int CODE_RETDATA_IS_NULL = 202;
    //md5 不匹配
    public static final int CODE_MD5_IS_ERROR = 203;
    //资源文件 index.bundle 不匹配
    public static final int CODE_BUNDLE_IS_ERROR = 204;
    //assets.zip不匹配
    public static final int CODE_ASSET_IS_ERROR = 205;
    //其他错误
    public static final int CODE_OTHER_ERROR = 300;

    /**
     * 获取APP版本号
     */
    static private String getAppVersion(Context context) {
        // Reads versionName from the installed package. If the package lookup fails, it returns ""
        // instead of throwing.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取当前使用的 index.bundle 路径
     */
    static public String getJSBundleFile(Context context) {
        // Builds the path only and does not check that the file exists. For example, a files dir
        // of /data/x/files gives /data/x/files/rn_dir_use/index.bundle.
        return CRLocalFileHelper.getFilePath(context, CRLocalFileHelper.DIR_USE, CRLocalFileHelper.FILE_BUNDLE);
    }

    /**
     * 获取检测结果
     *
     * @param context
     * @param listener
     */
    public static void getResultByAsync(Context context, CUpdateListener listener) {
        // The listener is stored before the check so that, if the result is still pending, the
        // later onUpdateComplete call can reach it.
        CUpdateManager.mGetResultListener = listener;
        CUpdateData data = getResultBySync(context);
        //检测尚未结束时，等待 onUpdateComplete 回调
        if (data.getCode() == -1) {
            return;
        }
        // The result is already final, so the listener fires now and is then cleared, which keeps
        // it from firing a second time.
        listener.onUpdateComplete();
        CUpdateManager.mGetResultListener = null;
    }

    /**
     * 同步获取检测结果
     *
     * @param context
     * @return
     */
    public static CUpdateData getResultBySync(Context context) {
        // Creates the record lazily, so this method never returns null.
        if (mUpdateData == null) {
            mUpdateData = new CUpdateData();
        }
        // With a null context, only the existing record is returned. The device id, app version
        // and local version/MD5 fields are refreshed only when a context is given.
        if (context != null) {
            mUpdateData.setUdid(DeviceHelper.getDeviceId(context));
            mUpdateData.setAppVer(getAppVersion(context));
            mUpdateData.setCurVer(CRLocalSpHelper.getVersion(context));
            mUpdateData.setCurBundleMD5(CRLocalSpHelper.getBundleMd5(context));
            mUpdateData.setCurAssetMD5(CRLocalSpHelper.getAssetsMd5(context));
        }

        return mUpdateData;
    }

    /**
     * 获取当前版本号
     *
     * @param context
     * @return
     */
    public static String getVersion(Context context) {
        return CRLocalSpHelper.getVersion(context);
    }

    /**
     * 重置更新数据并初始化本地资源
     *
     * @param context
     */
    public static void initLocal(Context context) {
        // The record is reset before local init, so any earlier code and server data are dropped.
        // Values set during CRLocalManager.initLocal land on the new record.
        mUpdateData = new CUpdateData();
        CRLocalManager.initLocal(context);
    }

    /**
     * 更新结束之后的回调
     */
    public static void onUpdateComplete() {

        // Clearing right after firing makes each listener one-shot. A repeated onUpdateComplete
        // will not notify it again.
        if (mListener != null) {
            mListener.onUpdateComplete();
            mListener = null;
        }

        if (mGetResultListener != null) {
            mGetResultListener.onUpdateComplete();
            mGetResultListener = null;
        }
    }

    /**
     * 设置code
     *
     * @param code
     */
    public static void setCode(int code) {
        // Same lazy creation as in getResultBySync, so the code can be set before any read.
        if (mUpdateData == null) {
            mUpdateData = new CUpdateData();
        }
        mUpdateData.setCode(code);
    }

    /**
     * 服务端返回的数据
     *
     * @param newVer
     * @param newBundleMD5
     * @param newAssetMD5
     * @param resMD5
     * @param patchFullMD5
     */
    public static void setUpdateMsg(String newVer, String newBundleMD5, String newAssetMD5, String resMD5, String patchFullMD5) {
        // Stores the server's version and MD5 values on the shared record, creating the record
        // first if needed.
        if (mUpdateData == null) {
            mUpdateData = new CUpdateData();
        }
        mUpdateData.setNewVer(newVer);
        mUpdateData.setNewBundleMD5(newBundleMD5);
        mUpdateData.setNewAssetMD5(newAssetMD5);
        mUpdateData.setResMD5(resMD5);
        mUpdateData.setPatchFullMD5(patchFullMD5);
    }

    /**
     * 设置updateType
     *
     * @param updateType
     */
    public static void setUpdateType(int updateType) {
        if (mUpdateData == null) {
            mUpdateData = new CUpdateData();
        }
        // The given update type is stored as the record's success type.
        mUpdateData.setSuccessType(updateType);
    }

    /**
     * 加入获取更新请求
     *
     * @param context
     */
    public static void update(Context context, String host) {
        // With no listener, the outcome can only be read later through getResultBySync or
        // getResultByAsync.
        update(context, host, null);
    }

    /**
     * 加入获取更新请求
     *
     * @param context
     * @param listener
     */
    public static void update(Context context, String host, CUpdateListener listener) {
        // Stored before the request starts, so it is in place whenever onUpdateComplete is called.
        CUpdateManager.mListener = listener;
        // Records the context and main host that CRApiHelper.getActApi uses later to build the
        // request URL.
        CRApiHelper.setActApi(context, host);
        CRLocalManager.update(context);
    }

    /**
     * 加入获取更新请求
     *
     * @param context
     */
    public static void updateWithBackup(Context context, String host, String hostBackup) {
        updateWithBackup(context, host, hostBackup, null);
    }

    /**
     * 加入获取更新请求
     *
     * @param context
     * @param listener
     */
    public static void updateWithBackup(Context context, String host, String hostBackup,  CUpdateListener listener) {
        CUpdateManager.mListener = listener;
        CRApiHelper.setActApi(context, host);
        // The backup host goes through the same host-to-URL mapping as the main one, via
        // getActApiBackup.
        CRApiHelper.setActApiBackup(context, hostBackup);
        CRLocalManager.update(context);
    }
}
