/*
 * Downloads a packaged H5 game archive, or a list of hot-update files, for a game id on background
 * AsyncTasks and places everything under the activity's files directory in game/<id>/. Both flows
 * share two static maps. _notice decides per game whether progress events are emitted. _run is set
 * to true just before a task starts and back to false in onPostExecute or onCancelled, which lets
 * Run report whether work is in flight. Progress goes out as gameDownloadProgress or
 * gameUpdateProgress messages through NativeHandler. At the end the original NativeMsg is emitted
 * again with result true on completion or false on cancellation. Every target path is first
 * checked with isInsideGameDir.
 */
package org.cocos2dx.javascript.web;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.NativeHandler;
import org.cocos2dx.javascript.NativeMsg;
import org.cocos2dx.javascript.utils.Download;
import org.cocos2dx.javascript.utils.FileUtils;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public class H5GameTools {
    private Activity _activity;
    /**
     * Per-game switch set through Notice; progress events are published only while it holds true
     * for that id, and a missing entry counts as off. It is a synchronized map so worker threads
     * can read it while Notice writes from another thread.
     */
    private static Map<String, Boolean> _notice = Collections.synchronizedMap(new HashMap<>());
    /**
     * Per-game in-flight flag: put true just before execute and false in both completion callbacks
     * of either task.
     */
    private static Map<String, Boolean> _run = Collections.synchronizedMap(new HashMap<>());

    public H5GameTools(Activity activity) {
        _activity = activity;
    }

    public static void Notice(String gameid, boolean notice){
        _notice.put(gameid,notice);
    }

    /**
     * Returns false for an id that was never started, as well as for one whose task has finished
     * or been cancelled.
     */
    public static boolean Run(String gameid){
        if (_run.containsKey(gameid)) {
            return _run.get(gameid);
        }
        return false;
    }

    /**
     * Root for all game files, with a trailing separator. Every other path here appends an id and
     * a suffix, e.g. id abc gives <filesDir>/game/abc.game for the archive and
     * <filesDir>/game/abc/ for its extracted contents.
     */
    public String getGameDir() {
        return _activity.getFilesDir().getAbsolutePath() + File.separator + "game" + File.separator;

    }

    /**
     * Builds the same game/ layout under the Cocos writable path rather than the activity files
     * dir that getGameDir uses.
     */
    public static String getGamePath() {
        return Cocos2dxHelper.getWritablePath() + File.separator + "game" + File.separator;
    }

    /**
     * These suffixes begin with the separator so they attach directly after getGameDir() + id, as
     * existsH5 does.
     */
    public String getIndexHtml() {
        return File.separator + "index.html";
    }

    public String getFilelist() {
        return File.separator + "filelist.json";
    }

    public String getCode() {
        return File.separator + "code";
    }

    /**
     * A game counts as installed when game/<id>/code exists; existsH5 instead looks for
     * game/<id>/index.html.
     */
    public boolean exists(String gameid) {
        return FileUtils.exists(getGameDir() + gameid + File.separator + "code");
    }

    public boolean existsH5(String gameid) {
        return FileUtils.exists(getGameDir() + gameid + getIndexHtml());
    }

    /**
     * Both paths go through getCanonicalPath, which collapses .. segments and symlinks, and the
     * candidate must then start with the game dir plus a separator. The separator keeps a sibling
     * such as gamex/ from passing for game/. For example, id ../x gives game/../x.game, which
     * resolves to <filesDir>/x.game and fails. An IOException while resolving counts as outside.
     */
    private boolean isInsideGameDir(String path) {
        try {
            String base = new File(getGameDir()).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    // 下载 download h5 game
    public void download(final NativeMsg msg) {
        // Arg 0 is the game id and arg 1 the URL prefix. The archive URL is prefix + id + .game,
        // so the prefix must carry its own trailing slash: prefix p/ with id abc gives p/abc.game.
        final String gameid = msg.getStringArgs(0);
        final String download_url = msg.getStringArgs(1) + gameid + ".game";

        class downloadTask extends AsyncTask<Integer, Map, String> {
            @Override
            protected String doInBackground(Integer... params) {
                // Both the final and the temp path are checked before any network work; an id that
                // resolves outside game/ cancels the task, which ends in onCancelled with result
                // false.
                if (!isInsideGameDir(getGameDir() + gameid + ".game")
                        || !isInsideGameDir(getGameDir() + gameid + ".temp")) {
                    this.cancel(true);
                    return null;
                }
                try {
                    URL url = new URL(download_url);
                    HttpURLConnection conn  = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // 50000 ms, i.e. 50 seconds to establish the connection; no read timeout is
                    // set here.
                    conn.setConnectTimeout(50000);
                    // This is -1 when the server sends no length. Percentage updates are then
                    // skipped and only the final 100 is published.
                    int content_length = conn.getContentLength();
                    InputStream in = new BufferedInputStream(conn.getInputStream());

                    String game_dir = getGameDir();
                    final String game_path = game_dir + gameid + ".game";
                    String temp_path = game_dir + gameid + ".temp";

                    File dir = new File(game_dir);
                    // Creates game/ so the temp file can be opened inside it.
                    if (!dir.exists()) { dir.mkdirs(); }

                    File game_file = new File(game_path);
                    // Downloads only when no finished archive exists; otherwise the else branch
                    // reports 100 and extracts the existing archive again.
                    if (!game_file.exists()) {
                        try {
                            File temp_file = new File(temp_path);
                            // Bytes land in <id>.temp and are renamed to <id>.game only after the
                            // stream ends. A .game file therefore appears only after a full read,
                            // and an interrupted download leaves just the .temp, which is
                            // truncated and rewritten on the next attempt.
                            FileOutputStream out = new FileOutputStream(temp_file);
                            int read;
                            byte[] buffer = new byte[4096];
                            long downloaded = 0, last_time = 0;
                            while ((read = in.read(buffer)) != -1) {
                                downloaded += read;
                                // Throttled to at most one event per 100 ms; last_time starts at
                                // 0, so the first chunk always reports.
                                if (content_length > 0 && _notice.containsKey(gameid) && _notice.get(gameid)) {
                                    long cur_time = System.currentTimeMillis();
                                    if (cur_time - last_time >= 100) {
                                        Map progress = new HashMap();
                                        progress.put("id", gameid);
                                        // Multiplying before dividing keeps integer precision:
                                        // 1500 of 4000 bytes gives 100*1500/4000 = 37. Because
                                        // downloaded is a long, the product does not overflow on
                                        // large files.
                                        progress.put("p", (int) (100 * downloaded / content_length));
                                        publishProgress(progress);
                                        last_time = cur_time;
                                    }
                                }
                                out.write(buffer, 0, read);
                                out.flush();

                            }
                            out.close();
                            temp_file.renameTo(game_file);
                            // A final 100 is sent whenever notices are on, even if the server gave
                            // no length or the last throttled update was skipped.
                            if (_notice.containsKey(gameid) && _notice.get(gameid)) {
                                Map progress = new HashMap();
                                progress.put("id", gameid);
                                progress.put("p", 100);
                                publishProgress(progress);
                            }
                            // Extracts into game/<id>/. A false return cancels, so the caller gets
                            // false even though the downloaded archive stays on disk.
                            if (!FileUtils.unZip(game_path, getGameDir() + gameid + File.separator)) { this.cancel(true); }
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.cancel(true);
                        }
                    } else {
                        if (_notice.containsKey(gameid) && _notice.get(gameid)) {
                            Map progress = new HashMap();
                            progress.put("id", gameid);
                            progress.put("p", 100);
                            publishProgress(progress);
                        }
                        if (!FileUtils.unZip(game_path, getGameDir() + gameid + File.separator)) { this.cancel(true); }
                    }
                    in.close();
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, such as a malformed URL or a connection error, cancels the task
                    // instead of returning normally, and that is what routes the outcome to
                    // onCancelled.
                    this.cancel(true);
                }
                return null;
            }

            /**
             * Runs on the UI thread; each map carries id and p, where p is a percentage from 0 to
             * 100.
             */
            protected void onProgressUpdate(Map... v) {
                NativeHandler.emit(NativeMsg.New("gameDownloadProgress").setResult(v[0]));
            }

            /**
             * Reached only when doInBackground returned without cancel; marks the game idle and
             * answers the original message with true.
             */
            public void onPostExecute(String result) {
                _run.put(gameid, false);
                msg.setResult(true);
                NativeHandler.emit(msg);
            }
            protected void onCancelled() {
                _run.put(gameid, false);
                msg.setResult(false);
                NativeHandler.emit(msg);
            }
        }
        AsyncTask<Integer, Map, String> task = new downloadTask();
        // The flag is set before execute so Run already reports true when download returns.
        _run.put(gameid, true);
        task.execute();
    }

    // 热更 hotUpdate h5 game
    public void update(final NativeMsg msg) {
        final String game_id = msg.getStringArgs(0);

        // Works in three passes: download each entry into game/cache/<id><path>, copy every entry
        // into game/<id><path>, then delete the cached copies. The first failure skips the
        // remaining passes and cancels the task.
        class downloadFilesTask extends AsyncTask<String, Map, String> {
            @Override
            protected String doInBackground(String... params) {
                boolean is_abort = false;
                // Arg 1 is an array of objects with url, path, name and md5 fields.
                JSONArray array = msg.getArgs().optJSONArray(1);
                int array_length = array.length();
                long last_time = 0;
                for (int i=0; i < array_length; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    String file_url = obj.optString("url");
                    // The path is appended straight after the id, so it must start with a
                    // separator and end with one before the name: id abc, path /res/ and name
                    // a.png give cache/abc/res/a.png.
                    String file_path = "cache" + File.separator + game_id + obj.optString("path");
                    String file_name = obj.optString("name");
                    String file_md5 = obj.optString("md5");

                    // Both the cache target and the final target must resolve inside game/. The
                    // first entry that does not aborts the whole update before anything more is
                    // downloaded.
                    if (!isInsideGameDir(getGameDir() + file_path + file_name)
                            || !isInsideGameDir(getGameDir() + game_id + obj.optString("path") + file_name)) {
                        is_abort = true;
                        break;
                    }

                    // A file already in the cache is treated as done and skipped, so a retried
                    // update does not fetch again what a failed run left cached. It still counts
                    // toward progress.
                    if (FileUtils.exists(getGameDir() + file_path + file_name)) {
                        if (_notice.containsKey(game_id) && _notice.get(game_id)) {
                            long cur_time = System.currentTimeMillis();
                            if (cur_time - last_time >= 100) {
                                Map progress = new HashMap();
                                progress.put("id", game_id);
                                progress.put("type", "download");
                                // i is zero-based and all is the entry count, so the last of 10
                                // files reports i=9, all=10.
                                progress.put("i", i);
                                progress.put("all", array_length);
                                progress.put("name", file_name);
                                publishProgress(progress);
                                last_time = cur_time;
                            }
                        }
                        continue;
                    }

                    // The expected md5 travels as the md5 query parameter on the file URL; the
                    // target directory and file name are passed separately.
                    boolean done = new Download(file_url + "?md5=" + file_md5).downloadFileResult(getGameDir() + file_path, file_name);
                    if (!done) {   // 下载失败 failed to download file
                        // The partial file is removed so the cache-exists check above won't take
                        // it for a finished download next time.
                        FileUtils.deleteFile(getGameDir() + file_path + file_name);
                        is_abort = true;
                        break;
                    } else {
                        if (_notice.containsKey(game_id) && _notice.get(game_id)) {
                            long cur_time = System.currentTimeMillis();
                            if (cur_time - last_time >= 100) {
                                Map progress = new HashMap();
                                progress.put("id", game_id);
                                progress.put("type", "download");
                                progress.put("i", i);
                                progress.put("all", array_length);
                                progress.put("name", file_name);
                                publishProgress(progress);
                                last_time = cur_time;
                            }
                        }
                    }
                }

                // 下载完成后从临时目录复制到游戏目录 move file from temp directory to game directory
                if (!is_abort) {
                    // Copying starts only once every entry is cached, so a failed download leaves
                    // game/<id> untouched. If a copy fails midway, earlier files are already
                    // replaced and the cache is kept for the next attempt.
                    for (int i=0; i < array_length; i++) {
                        JSONObject obj = array.optJSONObject(i);
                        String file_path = obj.optString("path");
                        String file_name = obj.optString("name");
                        // Copies name from the cached directory to the matching directory under
                        // game/<id>.
                        boolean done = FileUtils.copyFile(getGameDir() + "cache" + File.separator + game_id + file_path, getGameDir() + game_id + file_path, file_name);
                        if (!done) {   // 处理失败 failed to move file
                            is_abort = true;
                            break;
                        } else {
                            if (_notice.containsKey(game_id) && _notice.get(game_id)) {
                                long cur_time = System.currentTimeMillis();
                                if (cur_time - last_time >= 100) {
                                    Map progress = new HashMap();
                                    progress.put("id", game_id);
                                    progress.put("type", "move");
                                    progress.put("i", i);
                                    progress.put("all", array_length);
                                    progress.put("name", file_name);
                                    publishProgress(progress);
                                    last_time = cur_time;
                                }
                            }
                        }
                    }
                }

                // 清理临时下载文件 clear temp files
                if (!is_abort) {
                    // Cleanup runs only if every copy succeeded. A failed delete also aborts,
                    // reporting false even though the game files are already in place.
                    for (int i=0; i < array_length; i++) {
                        JSONObject obj = array.optJSONObject(i);
                        String file_path = obj.optString("path");
                        String file_name = obj.optString("name");
                        boolean done = FileUtils.deleteFile(getGameDir() + "cache" + File.separator + game_id + file_path + file_name);
                        if (!done) {   // 处理失败 failed to delete file
                            is_abort = true;
                            break;
                        } else {
                            if (_notice.containsKey(game_id) && _notice.get(game_id)) {
                                long cur_time = System.currentTimeMillis();
                                if (cur_time - last_time >= 100) {
                                    Map progress = new HashMap();
                                    progress.put("id", game_id);
                                    progress.put("type", "clear");
                                    progress.put("i", i);
                                    progress.put("all", array_length);
                                    progress.put("name", file_name);
                                    publishProgress(progress);
                                    last_time = cur_time;
                                }
                            }
                        }
                    }
                }
                // Cancelling is what routes an aborted update to onCancelled instead of
                // onPostExecute.
                if (is_abort) { this.cancel(true); }
                return null;
            }

            /**
             * Each event carries id, type (download, move or clear), i, all and the file name.
             */
            protected void onProgressUpdate(Map... v) {
                NativeHandler.emit(NativeMsg.New("gameUpdateProgress").setResult(v[0]));
            }

            public void onPostExecute(String result) {
                _run.put(game_id, false);
                msg.setResult(true);
                NativeHandler.emit(msg);
            }
            protected void onCancelled() {
                _run.put(game_id, false);
                msg.setResult(false);
                NativeHandler.emit(msg);
            }
        }
        AsyncTask<String, Map, String> task = new downloadFilesTask();
        _run.put(game_id, true);
        task.execute();
    }

}
