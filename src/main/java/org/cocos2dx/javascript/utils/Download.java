/*
 * Fetches one URL over HTTP, either into a string or into a file on disk. The constructor opens a
 * single connection, and every download method then reads from that same connection. If the URL
 * cannot be parsed or opened, the connection stays null and the download methods throw an
 * IOException. Callers finish with close() to disconnect.
 */
package org.cocos2dx.javascript.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Download {

    private final String urlstr;
    /**
     * Opened once in the constructor and shared by every download method; null when the URL was
     * malformed or could not be opened.
     */
    private final HttpURLConnection urlcon;

    public Download(String urlstr) {
        this.urlstr = urlstr;
        this.urlcon = getConnection();
    }

    /**
     * 获取URL连接对象
     */
    private HttpURLConnection getConnection() {
        // Stays null if the URL cannot be parsed or opened; the downloads then throw an IOException.
        HttpURLConnection urlcon = null;

        try {
            // openConnection only prepares the request; the network exchange happens later, when
            // getInputStream is called.
            urlcon = (HttpURLConnection) (new URL(urlstr)).openConnection();
        } catch (Exception e) {

        }
        return urlcon;
    }


    /**
     * 关闭连接
     */
    public void close() {
        if (this.urlcon != null) this.urlcon.disconnect();
    }


    /**
     * 获取响应数据
     */
    public String downloadAsString() throws IOException {
        if (this.urlcon == null) throw new IOException("cannot open " + urlstr);
        StringBuilder result = new StringBuilder();
        char[] buffer = new char[1024];
        int length;
        // InputStreamReader is given no charset, so the body is decoded with the platform default
        // charset.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(this.urlcon.getInputStream()))) {
            while ((length = reader.read(buffer)) != -1) {
                result.append(buffer, 0, length);
            }
        }
        return result.toString();

    }

    public void downloadFile(String path, String fileName) throws IOException {
        // The directory is created first; if mkdirs fails, the FileOutputStream below fails with
        // an IOException.
        StringBuilder builder = new StringBuilder(path);
        File file = new File(builder.toString());
        if (!file.exists()) {
            file.mkdirs();
        }

        // fileName is appended with no separator, so path must end in one; for example "/data/dl/"
        // plus "a.zip" gives "/data/dl/a.zip".
        builder.append(fileName);
        File target = new File(builder.toString());
        if (this.urlcon == null) throw new IOException("cannot open " + urlstr);
        try (InputStream is = this.urlcon.getInputStream(); FileOutputStream fo = new FileOutputStream(target)) {
            byte[] databuffer = new byte[1024];

            int length;
            while ((length = is.read(databuffer)) != -1) {
                fo.write(databuffer, 0, length);
            }

            fo.flush();
        }
    }

    /**
     * Returns false for any IOException, including an unopened connection.
     */
    public boolean downloadFileResult(String path, String fileName) {
        try {
            downloadFile(path, fileName);
            return true;
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * 获取数据长度
     */
    public int getLength() {
        // HttpURLConnection returns -1 when the server sends no Content-Length.
        return this.urlcon.getContentLength();
    }
}
