/*
 * Decides at startup which React Native bundle and assets sit in the "use" directory. A staged
 * download in "new" is promoted first; then the packaged app assets replace "use" when it lacks a
 * file or holds an older version. Preference keys are kept in step with each move through
 * CRLocalSpHelper. A process-wide updating flag, set by CRLocalIntentService during a check, is
 * read by update() and getUpdatingState.
 */
package com.dorvivel.rnupdate.local;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dorvivel.yjroottools.utils.IoUtils;
import com.dorvivel.yjroottools.utils.LogUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 本地rn更新管理.
 * 更新方式有:
 * 1. 全量更新
 * 2. 增量更新
 * 更新下载的包先放到临时存储(new)目录中,初始化时:
 * 1. 当有新版(new)时,将new中的文件移动覆盖到使用(use)目录中
 * 2. 使用(use)中没有文件或assets中的版本更高时,拿assets中的包覆盖到使用(use)目录中
 */
public class CRLocalManager {
    /**
     * Keys read from the JSON config that CRLocalFileHelper.readJSONConfig returns for the
     * packaged assets.
     */
    private static final String ASSETS_VERSION = "resV";
    private static final String ASSETS_BUNDLE_MD5 = "bundleMD5";
    private static final String ASSETS_ASSET_MD5 = "assetsMD5";

    /**
     * 更新状态标志
     */
    public enum UPDATING_STATE {
        DOWNLOADING,//下载中
        NEED_RELOAD,//有新包需要更新
        NEWEST,//已是最新
    }

    /**
     * Atomic because the service writes it on its worker thread while other threads read it.
     */
    private static AtomicBoolean updating = new AtomicBoolean(false);

    /**
     * 检查new下是否有更新资源
     */
    private static boolean checkNew(Context context) {
        // Both bundle and assets must exist; a staged bundle without assets does not count as a
        // new package.
        boolean ret = CRLocalFileHelper.checkExist(CRLocalFileHelper.getFilePath(context, CRLocalFileHelper.DIR_NEW, CRLocalFileHelper.FILE_BUNDLE)) && CRLocalFileHelper.checkExist(CRLocalFileHelper.getFilePath(context, CRLocalFileHelper.DIR_NEW, CRLocalFileHelper.FILE_ASSETS));
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "检查new中有无资源:" + ret);
        return ret;
    }

    /**
     * 检查use下是否有能运行的资源
     */
    private static boolean checkUse(Context context) {
        boolean ret = CRLocalFileHelper.checkExist(CRLocalFileHelper.getFilePath(context, CRLocalFileHelper.DIR_USE, CRLocalFileHelper.FILE_BUNDLE)) && CRLocalFileHelper.checkExist(CRLocalFileHelper.getFilePath(context, CRLocalFileHelper.DIR_USE, CRLocalFileHelper.FILE_ASSETS));
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "检查use中有无资源:" + ret);
        return ret;
    }

    /**
     * DOWNLOADING takes priority over a staged package; NEED_RELOAD means new holds both files
     * waiting for the next initLocal.
     */
    public static UPDATING_STATE getUpdatingState(Context context) {
        if (updating.get()) {
            return UPDATING_STATE.DOWNLOADING;
        } else if (checkNew(context)) {
            return UPDATING_STATE.NEED_RELOAD;
        } else {
            return UPDATING_STATE.NEWEST;
        }
    }

    /**
     * 解压缩use文件夹内的assets.zip,解压到use目录中
     */
    private static boolean unzipUseAssets(Context context) {
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "解压缩use中的assets.zip");
        try {
            // The assets zip stays in use and is extracted beside it into the same directory.
            return IoUtils.unZipApache(new FileInputStream(CRLocalFileHelper.getFilePath(context, CRLocalFileHelper.DIR_USE, CRLocalFileHelper.FILE_ASSETS)), CRLocalFileHelper.getDirPath(context, CRLocalFileHelper.DIR_USE));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 把new中的资源复制到use中
     */
    private static boolean moveNew2Use(Context context) {
        // clearUse runs first, so a failed move leaves use without files; the checkUse test later
        // in initLocal then refills it from the packaged assets.
        return CRLocalFileHelper.clearUse(context) && CRLocalFileHelper.moveBundleAndAssets(context, CRLocalFileHelper.DIR_NEW, CRLocalFileHelper.DIR_USE);
    }

    /**
     * 把assets中的资源复制到use中
     */
    private static boolean moveAssets2Use(Context context) {
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "把assets中的资源复制到use中");
        //复制
        return CRLocalFileHelper.clearUse(context)
                && CRLocalFileUtils.copyAssetsToData(context, CRLocalFileHelper.FILE_BUNDLE, CRLocalFileHelper.getFilePath(context, CRLocalFileHelper.DIR_USE, CRLocalFileHelper.FILE_BUNDLE))
                && CRLocalFileUtils.copyAssetsToData(context, CRLocalFileHelper.FILE_ASSETS, CRLocalFileHelper.getFilePath(context, CRLocalFileHelper.DIR_USE, CRLocalFileHelper.FILE_ASSETS));
    }

    /**
     * 初始化本地
     */
    public static void initLocal(Context context) {
        LogUtils.e("initLocal========================================");
        //判断new中是否有包,如果有则进行更新
        if (checkNew(context) && moveNew2Use(context) && unzipUseAssets(context)) {
            CRLocalFileHelper.clearNew(context);
            // Copies the new keys into the use keys, then removes the new keys.
            CRLocalSpHelper.new2Use(context);
        }
        //判断use中是否有包,如果无或assets中的版本更高则拿Assets中的包覆盖use
        if (!checkUse(context) || CRLocalSpHelper.isNeedUpdateUseFromAssets(context)) {
            if (moveAssets2Use(context) && unzipUseAssets(context)) {
                //sp配置赋值
                JSONObject json = CRLocalFileHelper.readJSONConfig(context);
                if (json != null) {
                    // If the config cannot be read, the files are replaced but the use keys keep
                    // their previous values.
                    CRLocalSpHelper.save(context, json.getString(ASSETS_VERSION), json.getString(ASSETS_BUNDLE_MD5), json.getString(ASSETS_ASSET_MD5));
                }
            }
        }
    }

    public static void setUpdating(boolean updating) {
        CRLocalManager.updating.set(updating);
    }

    /**
     * 尝试更新,正在更新时直接返回
     */
    public static void update(Context context) {
        //下载中
        if (CRLocalManager.updating.get()) {
            return;
        }
        //开始下载
        Intent intent = new Intent(context, CRLocalIntentService.class);
        // The flag is set only inside onHandleIntent, so calls made before the service starts each
        // queue an intent; IntentService handles queued intents one at a time.
        context.startService(intent);
    }
}
