/*
 * Copies, moves and deletes files and directory trees on local storage, reporting failure as a
 * boolean instead of throwing. move deletes its target and then copies with copyDir or copyFile,
 * so the source stays in place. copyDir wipes its destination and recurses, stopping at the first
 * entry that fails. Both the file copy and the asset copy stream through a 1 KB buffer and close
 * their streams quietly in finally.
 */
package com.dorvivel.rnupdate.local;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class CRLocalFileUtils {
    /**
     * 复制全局目录以及文件
     *
     * @param srcDir  源目录
     * @param destDir 目标目录
     * @return 复制是否成功
     */
    public static boolean copyDir(String srcDir, String destDir) {
        // Returns false without changes if the source is missing, is not a directory or is not
        // readable. Otherwise the destination is wiped and rebuilt, and a failure part way through
        // leaves a partial copy.
        boolean result = true;
        File src = new File(srcDir);
        File desDir = new File(destDir);
        if (!src.exists() || !src.isDirectory() || !src.canRead()) {//源目录不存在或不是文件夹或不可读
            result = false;
        } else {
            if (desDir.exists()) {
                // Removing the old destination first keeps stale files from an earlier copy from
                // surviving alongside the new ones.
                deleteFileOrDir(new File(destDir));
            }

            if (!desDir.exists()) {
                desDir.mkdirs();
            }

            try {
                // If list() returns null, the loop throws a NullPointerException, which the catch
                // below turns into false.
                String[] list = src.list();
                File temp;

                for (int i = 0; i < list.length; i++) {
                    // Avoids a doubled separator when srcDir already ends with one, for example
                    // "a/" + "b" rather than "a//b".
                    if (srcDir.endsWith(File.separator)) {
                        temp = new File(srcDir + list[i]);
                    } else {
                        temp = new File(srcDir + File.separator + list[i]);
                    }

                    if (temp.isFile()) {//文件
                        boolean copy = copyFile(temp, new File(destDir + "/" + temp.getName()));
                        if (!copy) {
                            result = false;
                            return result;
                        }
                    } else {//文件夹
                        // Subdirectories recurse, and a failure at any depth stops the whole copy.
                        if (!copyDir(srcDir + "/" + list[i], destDir + "/" + list[i])) {//递归复制
                            result = false;
                            return result;
                        }
                    }
                }

            } catch (Exception e) {
                result = false;
            }
        }

        return result;
    }

    /**
     * 复制单个文件
     *
     * @param oldFile 源文件
     * @param newFile 目标文件
     * @return 复制成功或失败
     */
    public static boolean copyFile(File oldFile, File newFile) {
        InputStream is = null;
        FileOutputStream fos = null;

        // A missing, non-regular or unreadable source fails before the target is touched.
        if (!oldFile.exists() || !oldFile.isFile() || !oldFile.canRead()) {
            return false;
        }

        if (!newFile.getParentFile().exists()) {//如果目录不存在则创建
            newFile.getParentFile().mkdirs();
        }

        // Deleting first means a failed copy leaves no old target behind, only a partial or empty
        // new one.
        if (newFile.exists()) {
            newFile.delete();
        }

        boolean result = true;
        try {
            is = new FileInputStream(oldFile);

            if (!newFile.exists()) {
                newFile.createNewFile();
            }
            fos = new FileOutputStream(newFile);

            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            // Streams are closed in finally on both the success and the error path.
            fos.flush();

        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fos);
        }

        return result;

    }

    /**
     * 创建一个新的空文件
     *
     * @param pathName 文件路径
     * @return 创建成功或失败
     */
    public static boolean createNewFile(String pathName) {
        try {
            File file = new File(pathName);
            // Any existing file is removed so the result is a new empty file. The method returns
            // createNewFile's result, and an IOException gives false.
            if (file.exists()) {
                file.delete();
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldPath 源文件
     * @param newPath 目标文件
     * @return 复制成功或失败
     */

    public static boolean copyFile(String oldPath, String newPath) {
        return copyFile(new File(oldPath), new File(newPath));
    }

    /**
     * 把assets目录下的文件拷贝到 newPath
     *
     * @param context
     * @param fileName
     * @param newPath
     * @return
     */
    public static boolean copyAssetsToData(Context context, String fileName, String newPath) {
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            is = context.getResources().getAssets().open(fileName);
            File newFile = new File(newPath);
            // The result of createNewFile is ignored; FileOutputStream creates the file or throws
            // on its own.
            createNewFile(newPath);
            fos = new FileOutputStream(newFile);

            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();

            // The finally block still closes both streams before this true is returned.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fos);
        }

        return false;
    }

    /**
     * 移动全局目录以及文件
     *
     * @param oldPath
     * @param newPath
     * @return 复制是否成功
     */
    public static boolean move(String oldPath, String newPath) {
        boolean isSuccess = true;
        //判断文件还是文件夹
        File oldFile = new File(oldPath);
        // Whether the source is a directory is read before the target is deleted. A missing source
        // counts as a file, so copyFile fails and the method returns false after the target has
        // already been removed.
        boolean isDir = oldFile.isDirectory();
        //先删除目标路径文件夹
        File targetFile = new File(newPath);
        if (targetFile.exists()) {
            deleteFileOrDir(new File(newPath));
        }
        if (isDir) {
            //移动文件夹
            isSuccess = copyDir(oldPath, newPath);
        } else {
            //移动文件
            isSuccess = copyFile(oldPath, newPath);
        }
        return isSuccess;
    }

    /**
     * 删除文件夹或者子文件
     *
     * @param dir 文件或者文件夹
     * @return
     */
    public static boolean deleteFileOrDir(File dir) {
        // A missing path counts as success, so callers can clear directories that were never
        // created.
        if (!dir.exists()) {
            return true;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // Children are removed depth-first before the directory itself, because File.delete
            // fails on a non-empty directory. The first failure stops the walk and returns false.
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFileOrDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
