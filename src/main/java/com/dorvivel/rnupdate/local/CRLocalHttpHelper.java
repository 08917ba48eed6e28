/*
 * Downloads a URL to a local file in one blocking OkHttp call and returns whether it succeeded. A
 * fresh client is built on every call, and execute() blocks the calling thread until the whole
 * body has been written. Failures are logged and reported as false, never thrown.
 */
package com.dorvivel.rnupdate.local;

import android.content.Context;

import com.dorvivel.yjroottools.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

public class CRLocalHttpHelper {

    /**
     * 下载文件
     *
     * @param zipUrl
     * @return
     */
    public static boolean downloadFile(Context context, String zipUrl, String targetPath) {
        // Stays false unless the response is successful (HTTP 2xx) and the body is copied without
        // an exception.
        boolean success = false;
        LogUtils.d(LogUtils.TAG_RN_LOCAL, "下载file:" + zipUrl + "\n保存至：" + targetPath);
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            OkHttpClient httpClient = new OkHttpClient();
            // A malformed URL makes Request.Builder throw an IllegalArgumentException, which is
            // caught below and gives false.
            Request request = new Request.Builder().url(zipUrl).build();
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                LogUtils.d(LogUtils.TAG_RN_LOCAL, "downloadZip_success");
                //首先创建路径存储文件
                is = response.body().byteStream();
                if (is != null) {
                    // The parent directory is created only when the file does not exist yet. An
                    // existing file is truncated when FileOutputStream opens it, so the old
                    // contents are replaced.
                    File file = new File(targetPath);
                    //文件路径优先创建
                    if (!file.exists()) {
                        File parent = file.getParentFile();
                        if (parent != null) {
                            parent.mkdirs();
                        }
                        file.createNewFile();
                    }
                    //文件流从打开的socket输出至file
                    LogUtils.d(LogUtils.TAG_RN_LOCAL, "downloadZip: to " + file.getAbsolutePath());
                    fos = new FileOutputStream(file);
                    // The body is copied in 2 KB chunks.
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                }
                success = true;
            } else {
                // A non-2xx response is closed here, and the method returns false without touching
                // the target file.
                response.close();
            }
        } catch (IllegalArgumentException iae) {
            LogUtils.d(LogUtils.TAG_RN_LOCAL, "downloadZip_onFailure");
            iae.printStackTrace();
        } catch (IOException e1) {
            // An IOException during the copy leaves whatever part of the file was already written
            // on disk.
            LogUtils.d(LogUtils.TAG_RN_LOCAL, "downloadZip_onFailure");
            e1.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fos);
        }
        return success;
    }
}
