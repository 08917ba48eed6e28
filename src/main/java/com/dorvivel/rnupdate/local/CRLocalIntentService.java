/*
 * Runs one update check for the React Native package per intent on the IntentService worker
 * thread. It posts the locally stored version and MD5s to the primary API, and falls back to the
 * backup API when the reply code is 999999. When the reply offers a newer package, it tries a
 * patch first and falls back to a full package, working inside the download directory. A
 * successful download is moved into the new directory and recorded under the "new" preference
 * keys, which CRLocalManager.initLocal later promotes. The updating flag brackets the run, and
 * CUpdateManager receives the target version, status codes and a final completion call.
 */
package com.dorvivel.rnupdate.local;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorvivel.rnupdate.CUpdateManager;
import com.dorvivel.rnupdate.local.model.CRUpdateModel;
import com.dorvivel.rnupdate.local.model.CRUpdateRespModel;
import com.dorvivel.yjroottools.utils.DeviceHelper;
import com.dorvivel.yjroottools.utils.IoUtils;
import com.dorvivel.yjroottools.utils.LogUtils;
import com.dorvivel.yjroottools.utils.MD5Utils;
import com.dorvivel.yjroottools.utils.OKHttpHelper;
import com.dorvivel.yjroottools.utils.VersionCheckUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * 本地rn更新管理
 * 注意：所有的方法都是在该Service线程内运行，保证了单线程运行。
 */
public class CRLocalIntentService extends IntentService {

    public CRLocalIntentService() {
        super("CRLocalIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Marks the check as running, so CRLocalManager.update starts no second service and
        // getUpdatingState reports DOWNLOADING; it is cleared at the end of every path that
        // returns normally.
        CRLocalManager.setUpdating(true);
        // doHttpUpdate returns "" when the request throws, so the empty check below skips all
        // parsing and goes straight to completion.
        String result = doHttpUpdate(CRApiHelper.getActApi());
        if (!TextUtils.isEmpty(result)) {
            Gson gson = new Gson();
            CRUpdateRespModel updateRespModel = null;
            try {
                LogUtils.d(LogUtils.TAG_RN_LOCAL, "result=" + result);
                // A malformed body is swallowed and leaves updateRespModel null, so the run ends
                // with only the completion call.
                updateRespModel = gson.fromJson(result, CRUpdateRespModel.class);
            } catch (Exception ignored) {
            }
            if (updateRespModel != null) {
                // 判断是否可以进行备份请求
                if (updateRespModel.getRetCode() == 999999 && !TextUtils.isEmpty(CRApiHelper.getActApiBackup())) {
                    // The backup reply replaces the primary one; if it is empty Gson yields null
                    // and the check below stops, and if parsing throws, the primary 999999 model
                    // is kept and fails the code-0 test.
                    result = doHttpUpdate(CRApiHelper.getActApiBackup());
                    try {
                        LogUtils.d(LogUtils.TAG_RN_LOCAL, "result=" + result);
                        updateRespModel = gson.fromJson(result, CRUpdateRespModel.class);
                    } catch (Exception ignored) {
                    }
                }
                if (updateRespModel != null) {
                    // Only retCode 0 goes on; any other code ends the run without a status being
                    // set here.
                    if (updateRespModel.getRetCode() == 0) {
                        CRUpdateModel updateModel = updateRespModel.getRetData();
                        // 对接口返回的参数进行版本大小的对比，看是否需要更新
                        if (updateModel.isCanUpdate() && VersionCheckUtils.needUpdate(CRLocalSpHelper.getVersion(this), updateModel.getCanUpdateResV(), CRLocalSpHelper.getBundleMd5(this), updateModel.getBundleMD5(), CRLocalSpHelper.getAssetsMd5(this), updateModel.getAssetMD5())) {
                            // Hands the target version and every expected MD5 to CUpdateManager
                            // before any file is downloaded.
                            CUpdateManager.setUpdateMsg(updateModel.getCanUpdateResV(), updateModel.getBundleMD5(), updateModel.getAssetMD5(), updateModel.getResMD5(), updateModel.getPatchFullMD5());
                            // 更新资源包
                            // 下载目录中可能有上次被中断时遗留的数据,直接清空一次
                            CRLocalFileHelper.clearDownload(this);
                            // 现在有两个更新方法:1.全量更新;2.增量更新
                            // 我们优先走增量更新.当增量更新失败时再采用全量更新的方案
                            if (!doPatch(updateModel)) {
                                // The full package runs whenever doPatch returns false: empty
                                // patch URL, failed download, MD5 mismatch, or failed merge or
                                // move.
                                doTotal(updateModel);
                            }
                        } else {
                            //这个版本更新的参数不变,对更新不做处理
                            CUpdateManager.setCode(CUpdateManager.CODE_LATEST);
                            // The toast appears only in debug builds and only with a non-null
                            // model.
                            CRLocalSpHelper.showUpdateVersionToast(this, "不需要更新版本", updateModel);
                        }
                    }
                }
            }
        }
        //设置更新完毕
        CUpdateManager.onUpdateComplete();
        CRLocalManager.setUpdating(false);
    }

    /**
     * Sends the stored version, both MD5s, the app version name and the gray key as a form, with
     * the device id in a "uuid" header. It returns the body, or "" when postSync throws, and in
     * that case also sets CODE_NETWORK_ERROR.
     */
    private String doHttpUpdate(String url) {
        FormBody body = new FormBody.Builder()
                .add("resV", CRLocalSpHelper.getVersion(this))
                .add("platform", "android")
                .add("bundleMD5", CRLocalSpHelper.getBundleMd5(this))
                .add("assetMD5", CRLocalSpHelper.getAssetsMd5(this))
                .add("appV", CRLocalSpHelper.getVersionName(this))
                .add("grayKey", CRLocalSpHelper.getGrayKey(this))
                .build();
        HashMap<String, String> headers = new HashMap<>();
        String uuid = DeviceHelper.getDeviceId(this);
        headers.put("uuid", uuid);
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "发送更新请求:\n" + body.toString());
        try {
            // The JSON copy exists only for the debug log; any error building it is ignored and
            // never touches the request.
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < body.size(); i++) {
                jsonObject.put(body.name(i), body.value(i));
            }
            LogUtils.d(LogUtils.TAG_RN_LOCAL, "发送更新请求内容:\n" + jsonObject.toString());
        } catch (Exception ignored) {
        }
        String result = "";
        try {
            result = OKHttpHelper.postSync(url, body, headers);
        } catch (Exception e) {
            // 网络请求失败
            CUpdateManager.setCode(CUpdateManager.CODE_NETWORK_ERROR);
            e.printStackTrace();
        }
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "请求result:\n" + result);
        return result;
    }

    /**
     * 增量（补丁）更新
     */
    private boolean doPatch(CRUpdateModel updateResult) {
        // Returns true only when download, MD5 check, both merges and the move into new all
        // succeed; every other path sets CODE_OTHER_ERROR and returns false, so the caller tries a
        // full update.
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "开始补丁流程");
        if (TextUtils.isEmpty(updateResult.getPatchUrl())) {
            LogUtils.d(LogUtils.TAG_RN_LOCAL, "补丁流程失败,补丁地址为空");
            return false;
        }
        String zipFileName = CRLocalFileHelper.getFilePath(this, CRLocalFileHelper.DIR_DOWNLOAD, CRLocalFileHelper.FILE_PATCH_ZIP);
        CRLocalFileUtils.createNewFile(zipFileName);
        CUpdateManager.setUpdateType(CUpdateManager.UPDATE_TYPE_PATCH);
        if (CRLocalHttpHelper.downloadFile(this, updateResult.getPatchUrl(), zipFileName)) {
            File file = new File(zipFileName);
            //校验MD5
            LogUtils.d(LogUtils.TAG_RN_LOCAL, "检查MD5");
            // The whole patch zip is checked against getPatchFullMD5; a missing file or mismatch
            // skips straight to failure.
            if (file.exists() && TextUtils.equals(MD5Utils.getFileMD5(file), updateResult.getPatchFullMD5())) {
                //检查通过 解压缩
                LogUtils.d(LogUtils.TAG_RN_LOCAL, "解压zip");
                try {
                    // An unzip IOException is only printed; the flow still goes on to the merge
                    // step.
                    IoUtils.unZipApache(new FileInputStream(zipFileName), CRLocalFileHelper.getDirPath(this, CRLocalFileHelper.DIR_DOWNLOAD));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //进行差分更新
                LogUtils.d(LogUtils.TAG_RN_LOCAL, "差分更新");
                // The patch files sit in a subfolder named by getPatchPkg from the server reply,
                // under the download directory.
                String bundlePatchPath = CRLocalFileHelper.getFilePath(this, CRLocalFileHelper.DIR_DOWNLOAD + "/" + updateResult.getPatchPkg(), CRLocalFileHelper.PATCH_BUNDLE);
                String assetsPatchPath = CRLocalFileHelper.getFilePath(this, CRLocalFileHelper.DIR_DOWNLOAD + "/" + updateResult.getPatchPkg(), CRLocalFileHelper.PATCH_ASSETS);
                File downloadDir = file.getParentFile();
                // Both patch paths must resolve inside the download directory after
                // canonicalisation; a package name such as "../x" leads outside, which makes this
                // false and skips both merges.
                boolean patchInDownload = downloadDir != null
                        && isInsideDir(bundlePatchPath, downloadDir)
                        && isInsideDir(assetsPatchPath, downloadDir);
                //---- bundle的差分更新
                boolean bundleResult = patchInDownload && CRLocalFileHelper.doPatchMerge(updateResult.getBundleMD5(),
                        //old
                        CRLocalFileHelper.getFilePath(this, CRLocalFileHelper.DIR_USE, CRLocalFileHelper.FILE_BUNDLE),
                        //差分
                        bundlePatchPath,
                        //merge输出
                        CRLocalFileHelper.getFilePath(this, CRLocalFileHelper.DIR_DOWNLOAD, CRLocalFileHelper.FILE_BUNDLE)
                );
                //----- assets的差分跟新
                boolean assetsResult = patchInDownload && CRLocalFileHelper.doPatchMerge(updateResult.getAssetMD5(),
                        //old
                        CRLocalFileHelper.getFilePath(this, CRLocalFileHelper.DIR_USE, CRLocalFileHelper.FILE_ASSETS),
                        //差分
                        assetsPatchPath,
                        //merge输出
                        CRLocalFileHelper.getFilePath(this, CRLocalFileHelper.DIR_DOWNLOAD, CRLocalFileHelper.FILE_ASSETS)
                );
                // Each merge takes the file now in use and a patch file, writes into download, and
                // receives the target MD5 as its first argument. Only when both merges succeed are
                // bundle and assets moved into new.
                if (bundleResult && assetsResult && CRLocalFileHelper.moveBundleAndAssets(this, CRLocalFileHelper.DIR_DOWNLOAD, CRLocalFileHelper.DIR_NEW)) {
                    //保存到sp
                    CRLocalSpHelper.saveNew(this, updateResult.getCanUpdateResV(), updateResult.getBundleMD5(), updateResult.getAssetMD5());
                    LogUtils.d(LogUtils.TAG_RN_LOCAL, "补丁流程成功");
                    CUpdateManager.setCode(CUpdateManager.CODE_SUCCESS);
                    CUpdateManager.setUpdateType(CUpdateManager.UPDATE_TYPE_PATCH);
                    CRLocalSpHelper.showUpdateVersionToast(this, "增量更新版本成功", updateResult);
                    return true;
                }
            }
        }
        CUpdateManager.setCode(CUpdateManager.CODE_OTHER_ERROR);
        CRLocalSpHelper.showUpdateVersionToast(this, "增量更新版本失败", updateResult);
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "补丁流程失败");
        return false;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The added separator
     * stops a sibling such as "/a/download2" matching base "/a/download". Any IOException counts
     * as outside.
     */
    private static boolean isInsideDir(String path, File dir) {
        try {
            String base = dir.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 全量更新，下载资源文件，保存，解压缩到临时Dir
     */
    private void doTotal(CRUpdateModel updateResult) {
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "开始全量流程");
        String zipFileName = CRLocalFileHelper.getFilePath(this, CRLocalFileHelper.DIR_DOWNLOAD, CRLocalFileHelper.FILE_TOTAL_ZIP);
        CRLocalFileUtils.createNewFile(zipFileName);
        CUpdateManager.setUpdateType(CUpdateManager.UPDATE_TYPE_FULL);
        // The full package comes from getResUrl and is verified against getResMD5, unlike the
        // patch URL and MD5 used by doPatch.
        if (CRLocalHttpHelper.downloadFile(this, updateResult.getResUrl(), zipFileName)) {
            File file = new File(zipFileName);
            //校验MD5
            LogUtils.d(LogUtils.TAG_RN_LOCAL, "检查MD5:" + MD5Utils.getFileMD5(file) + "     " + updateResult.getResMD5());
            if (file.exists() && TextUtils.equals(MD5Utils.getFileMD5(file), updateResult.getResMD5())) {
                //检查通过 解压缩
                LogUtils.d(LogUtils.TAG_RN_LOCAL, "解压zip");
                boolean unzipped = false;
                try {
                    // Unlike doPatch, a false result or an exception from unzipping stops the full
                    // flow here.
                    unzipped = IoUtils.unZipApache(new FileInputStream(zipFileName), CRLocalFileHelper.getDirPath(this, CRLocalFileHelper.DIR_DOWNLOAD));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The full zip extracts into a DIR_TOTAL subfolder of download, and that subfolder
                // is the source of the move into new.
                if (unzipped && CRLocalFileHelper.moveBundleAndAssets(this, CRLocalFileHelper.DIR_DOWNLOAD + "/" + CRLocalFileHelper.DIR_TOTAL, CRLocalFileHelper.DIR_NEW)) {
                    CRLocalSpHelper.saveNew(this, updateResult.getCanUpdateResV(), updateResult.getBundleMD5(), updateResult.getAssetMD5());
                    LogUtils.d(LogUtils.TAG_RN_LOCAL, "全量流程成功");
                    CRLocalSpHelper.showUpdateVersionToast(this, "全量更新版本成功", updateResult);
                    CUpdateManager.setCode(CUpdateManager.CODE_SUCCESS);
                    CUpdateManager.setUpdateType(CUpdateManager.UPDATE_TYPE_FULL);
                    return;
                }
            }
        }
        // On failure nothing is saved under the new keys and CODE_OTHER_ERROR is left for
        // CUpdateManager.
        CUpdateManager.setCode(CUpdateManager.CODE_OTHER_ERROR);
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "全量流程失败");
        CRLocalSpHelper.showUpdateVersionToast(this, "全量更新版本失败", updateResult);
    }
}
