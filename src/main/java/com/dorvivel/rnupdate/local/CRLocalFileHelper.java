/*
 * Manages the update files kept under the app's internal files directory. The named subdirectories
 * rn_dir_use, rn_dir_new and rn_dir_download hold index.bundle and assets.zip at their different
 * stages, and getDirPath/getFilePath build every path from context.getFilesDir(). The helpers
 * clear a whole stage directory, merge a bundle patch and check the merged file's MD5, and copy
 * the bundle and assets between stages. build.json is read from the APK assets, not from these
 * directories.
 */
package com.dorvivel.rnupdate.local;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvivel.rnupdate.utils.PatchUtil;
import com.dorvivel.yjroottools.utils.IoUtils;
import com.dorvivel.yjroottools.utils.LogUtils;
import com.dorvivel.yjroottools.utils.MD5Utils;

import java.io.File;
import java.io.IOException;

/**
 * rn这边用到的本地文件管理
 * <p/>
 * rn_dir_use用户当前使用的包，要用于jsbundle的加载
 */
public class CRLocalFileHelper {

    public static final String FILE_BUNDLE = "index.bundle";
    public static final String FILE_ASSETS = "assets.zip";
    public static final String FILE_TOTAL_ZIP = "total.zip";
    public static final String FILE_PATCH_ZIP = "patch.zip";

    public static final String PATCH_BUNDLE = "index.bundle.patch";
    public static final String PATCH_ASSETS = "assets.zip.patch";

    /**
     * Each DIR_* value is a subdirectory name joined to context.getFilesDir() by getDirPath and
     * getFilePath.
     */
    public static final String DIR_USE = "rn_dir_use";//use目录
    public static final String DIR_NEW = "rn_dir_new";//new目录
    public static final String DIR_DOWNLOAD = "rn_dir_download";//downlaod目录
    public static final String DIR_PATCH = "patch";//patch目录
    public static final String DIR_TOTAL = "bulkRes";

    public static final String FILE_DEFAULT_BUILD = "build.json";

    /**
     * 获取表示当前bundle版本的json文件，用于判断是否存在子版本号
     *
     * @param context
     * @return
     */
    public static JSONObject readJSONConfig(Context context) {
        // Reads build.json from the APK's assets and parses it with fastjson.
        String json = IoUtils.readFromAssets(context, FILE_DEFAULT_BUILD);
        return JSON.parseObject(json);
    }

    /**
     * 清空 download 资源
     *
     * @param context
     */
    public static void clearDownload(Context context) {
        // The delete result is ignored here, unlike in clearNew and clearUse, which return it.
        File downloadFile = new File(getDirPath(context, DIR_DOWNLOAD));
        CRLocalFileUtils.deleteFileOrDir(downloadFile);
    }

    /**
     * 清除new中的资源
     *
     * @param context
     * @return
     */
    public static boolean clearNew(Context context) {
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "清空new中的资源");
        File file = new File(getDirPath(context, DIR_NEW));
        // Returns true when the directory was already absent, because deleteFileOrDir treats a
        // missing path as success.
        return CRLocalFileUtils.deleteFileOrDir(file);
    }

    /**
     * 清空上次更新的资源
     *
     * @param context
     * @return
     */
    public static boolean clearUse(Context context) {
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "清空use中的资源");
        File usefile = new File(getDirPath(context, DIR_USE));
        return CRLocalFileUtils.deleteFileOrDir(usefile);
    }

    /**
     * 合并差分文件为全量文件index.bundle
     *
     * @param newMd5       新文件的md5
     * @param oldFilePath  旧文件的路径
     * @param patchPath    差分文件路径
     * @param newFilePath  新文件的路径
     */
    public static boolean doPatchMerge(String newMd5, String oldFilePath, String patchPath, String newFilePath) {
        // Returns true only when both input files exist, the patch returns 0 and the merged file's
        // MD5 equals newMd5. Every other case, including an IOException, returns false and leaves
        // the new file on disk, possibly empty.
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "开始差分合并");
        final File oldFile = new File(oldFilePath);
        final File patchFile = new File(patchPath);
        final File newFile = new File(newFilePath);
        try {
            if (!newFile.exists()) {
                // createNewFile throws an IOException when the parent directory is missing, so the
                // caller must create it first or the merge fails.
                newFile.createNewFile();
            }
            LogUtils.d(LogUtils.TAG_RN_LOCAL, "%s=%s, %s=%s", oldFilePath, oldFile.exists(), patchPath, patchFile.exists());
            if (patchFile.exists() && oldFile.exists()) {
                int ret = PatchUtil.patch(oldFilePath, newFilePath, patchPath);
                LogUtils.d(LogUtils.TAG_RN_LOCAL, "result=%s, md5=%s, getFileMD5=%s", ret, newMd5, MD5Utils.getFileMD5(newFile));
                //合并结果判断
                if (ret == 0 && TextUtils.equals(newMd5, MD5Utils.getFileMD5(newFile))) {
                    LogUtils.d(LogUtils.TAG_RN_LOCAL, "差分合并成功\n" + newFile.getAbsolutePath());
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.d(LogUtils.TAG_RN_LOCAL, "差分合并出错：" + e.getMessage());
        }
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "差分合并失败");
        return false;
    }

    /**
     * @param context  上下文
     * @param dirName  子目录名称
     * @param fileName 文件名称
     * @return 获取存储目录下的某个文件路径
     */
    public static String getFilePath(Context context, String dirName, String fileName) {
        // Unlike getDirPath, this does not check for a null context.
        return context.getFilesDir().getAbsolutePath() + "/" + dirName + "/" + fileName;
    }

    public static boolean checkExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * @param context  上下文
     * @param dirName 子目录名称
     * @return 获取存储目录
     */
    public static String getDirPath(Context context, String dirName) {
        // With a null context, the result is "" rather than a path under the files directory.
        String dirPath = "";
        if (context != null) {
            dirPath = context.getFilesDir().getAbsolutePath() + "/" + dirName;
        }
        return dirPath;
    }

    /**
     * 把FILE_BUNDLE, FILE_ASSETS从原目录移动到目标目录
     *
     * @param context
     * @param fromDir 原文件目录
     * @param toDir   目标文件目录
     * @return
     */
    public static boolean moveBundleAndAssets(Context context, String fromDir, String toDir) {
        // The bundle is copied first, and assets.zip only if that worked, so a false result can
        // still leave a new index.bundle in toDir. Source files stay in place, because
        // CRLocalFileUtils.move copies and does not delete.
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "移动资源\nfrom:" + fromDir + "\nto:" + toDir);
        boolean result = false;
        LogUtils.d(LogUtils.TAG_RN_LOCAL, getFilePath(context, fromDir, CRLocalFileHelper.FILE_BUNDLE));
        //先保证目标文件目录存在，不存在则创建
        File toFile = new File(getDirPath(context, toDir));
        // The target directory is created up front because copyFile creates only the parent of
        // each file it writes.
        if (!toFile.exists()) {
            toFile.mkdirs();
        }
        //拷贝bundle
        result = CRLocalFileUtils.move(getFilePath(context, fromDir, CRLocalFileHelper.FILE_BUNDLE),
                getFilePath(context, toDir, CRLocalFileHelper.FILE_BUNDLE));
        if (result) {
            //拷贝assets
            result = CRLocalFileUtils.move(getFilePath(context, fromDir, CRLocalFileHelper.FILE_ASSETS),
                    getFilePath(context, toDir, CRLocalFileHelper.FILE_ASSETS));
            if (result) {
                return result;
            }
        }
        return result;
    }
}
