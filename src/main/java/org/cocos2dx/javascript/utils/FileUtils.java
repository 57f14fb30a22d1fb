/*
 * Path-based file helpers for the bridge, all on plain java.io. They cover the app's dirs from the
 * Cocos context, whole-file UTF-8 read and write, delete, copy and unzip. Failures come back as ""
 * or false rather than as exceptions. The directory getters need the Cocos activity context to
 * exist when they are called.
 */
package org.cocos2dx.javascript.utils;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * 应用的 files 目录
     */
    public static String getFilesDir() {
        return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();
    }

    /**
     * 应用的 cache 目录
     */
    public static String getCacheDir() {
        return Cocos2dxActivity.getContext().getCacheDir().getAbsolutePath();
    }

    /**
     * 读取文本文件，失败返回 ""
     */
    public static String readFileData(String path) {
        File file = new File(path);
        // The buffer is sized from the length at open. A missing file has length 0 and then fails
        // to open, which gives "".
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int n = 0;
            // read may return fewer bytes than asked for, so it loops. If the file shrinks, the
            // loop stops at end of file and only the n bytes read are decoded.
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(data, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 写入文本文件（覆盖）
     *
     * @return 是否写入成功
     */
    public static boolean writeFileData(String path, String data) {
        File file = new File(path);
        File parent = file.getParentFile();
        // mkdirs' result is not checked; if the parent can't be made, opening the stream fails and
        // false comes back.
        if (parent != null) parent.mkdirs();
        // FileOutputStream truncates first, so no tail of longer old content survives.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * 删除单个文件
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // False for a directory or a missing path.
        return file.isFile() && file.delete();
    }

    /**
     * 删除目录及其中的所有文件
     */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        // A plain file or a missing path gives false.
        if (!dir.isDirectory()) return false;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Children go first because delete() removes only empty directories. Their
                    // results are ignored, so the final dir.delete() is what tells whether the
                    // whole tree went.
                    deleteDirectory(f.getPath());
                } else {
                    f.delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * 把 fromDir 下的 name 复制到 toDir 下
     */
    public static boolean copyFile(String fromDir, String toDir, String name) {
        File to = new File(toDir, name);
        // name may hold subfolders, e.g. copyFile("a", "b", "x/y.txt") reads a/x/y.txt into
        // b/x/y.txt, creating b/x first.
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(new File(fromDir, name));
             OutputStream out = new FileOutputStream(to)) {
            // Copies in 8 KiB chunks. An existing target is overwritten, and after a failure it
            // may be left partly written.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 解压 zip 到 dir，失败返回 false
     */
    public static boolean unZip(String zip, String dir) {
        return ZipUtils.unZip(zip, dir);
    }
}
