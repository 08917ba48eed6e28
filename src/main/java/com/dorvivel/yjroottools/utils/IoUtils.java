package com.dorvivel.yjroottools.utils;

import android.content.Context;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class IoUtils {
    /**
     * The asset's UTF-8 text, null when it is missing.
     */
    public static String readFromAssets(Context context, String name) {
        try (InputStream is = context.getAssets().open(name)) {
            return IOUtils.toString(is, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unzips the stream into dirPath, which is created when missing; the stream is closed.
     */
    public static boolean unZipApache(InputStream inputStream, String dirPath) {
        try (ZipArchiveInputStream zis = new ZipArchiveInputStream(inputStream)) {
            File dir = new File(dirPath);
            ZipArchiveEntry entry;
            while ((entry = zis.getNextZipEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(file)) {
                    IOUtils.copy(zis, os);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
