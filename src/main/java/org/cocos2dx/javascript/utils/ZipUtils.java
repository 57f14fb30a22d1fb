/*
 * Extracts a zip archive into a destination directory. It returns true on success and false on any
 * IOException. Each entry path is resolved against the canonical destination, and entries that
 * would land outside it are skipped. Files that were written before a failure are left in place.
 */
package org.cocos2dx.javascript.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    // 解压成功返回 true
    public static boolean unZip(String zipPath, String desDir) {
        try (ZipFile zf = new ZipFile(zipPath)) {
            // Canonicalizing resolves "..", so it can be compared by prefix with each entry's
            // canonical path.
            String basePath = new File(desDir + File.separator).getCanonicalPath();
            Log.e("ZipUtils", "unZip: 解压开始" + zf.size() + " " + new Date().getTime());
            for (Enumeration entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());

                String entryPath = desDir + File.separator + entry.getName();
                // Skips entries such as "../x" whose resolved path leaves the destination
                // directory.
                if (!isInside(basePath, new File(entryPath))) {
                    continue;
                }
                if (entry.isDirectory()) {
                    File fileDir = new File(entryPath);
                    fileDir.mkdirs(); // 建立目录,若目录已存在则不建立
                } else {
                    File desFile = new File(entryPath);
                    // Creates the parent directories, because a file entry may come before its
                    // directory entry or have no directory entry at all.
                    desFile.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(desFile);
                    // Closing Bout also closes out, so the file handle is released after each
                    // entry.
                    try (BufferedOutputStream Bout = new BufferedOutputStream(out);
                         BufferedInputStream Bin = new BufferedInputStream(zf.getInputStream(entry))) {
                        byte[] buffer = new byte[1024 * 1024];
                        int readCount = 0;
                        while ((readCount = Bin.read(buffer, 0, 1024)) != -1) {
                            Bout.write(buffer, 0, readCount);

                        }
                    }

                }
            }
            Log.e("ZipUtils", "unZip: 解压完成" + zf.size() + " " + new Date().getTime());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean isInside(String basePath, File target) throws IOException {
        String targetPath = target.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/data/app2" from matching the base
        // "/data/app".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }
}
