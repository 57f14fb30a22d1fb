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
    private static Map<String, Boolean> _notice = Collections.synchronizedMap(new HashMap<>());
    private static Map<String, Boolean> _run = Collections.synchronizedMap(new HashMap<>());

    public H5GameTools(Activity activity) {
        _activity = activity;
    }

    public static void Notice(String gameid, boolean b){
        _notice.put(gameid,b);
    }

    public static boolean Run(String gameid){
        if (_run.containsKey(gameid)) {
            return _run.get(gameid);
        }
        return false;
    }

    public String getGameDir() {
        return _activity.getFilesDir().getAbsolutePath() + File.separator + "game" + File.separator;

    }

    public static String getGamePath() {
        return Cocos2dxHelper.getWritablePath() + File.separator + "game" + File.separator;
    }

    public String getIndexHtml() {
        return File.separator + "index.html";
    }

    public String getFilelist() {
        return File.separator + "filelist.json";
    }

    public String getCode() {
        return File.separator + "code";
    }

    public boolean exists(String g) {
        return FileUtils.exists(getGameDir() + g + File.separator + "code");
    }

    public boolean existsH5(String g) {
        return FileUtils.exists(getGameDir() + g + getIndexHtml());
    }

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
        final String gameid = msg.getStringArgs(0);
        final String download_url = msg.getStringArgs(1) + gameid + ".game";

        class downloadTask extends AsyncTask<Integer, Map, String> {
            @Override
            protected String doInBackground(Integer... params) {
                if (!isInsideGameDir(getGameDir() + gameid + ".game")
                        || !isInsideGameDir(getGameDir() + gameid + ".temp")) {
                    this.cancel(true);
                    return null;
                }
                try {
                    URL url = new URL(download_url);
                    HttpURLConnection conn  = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(50000);
                    int _i = conn.getContentLength();
                    InputStream in = new BufferedInputStream(conn.getInputStream());

                    String _p = getGameDir();
                    final String _f = _p + gameid + ".game";
                    String _t = _p + gameid + ".temp";

                    File _d = new File(_p);
                    if (!_d.exists()) { _d.mkdirs(); }

                    File _t_game = new File(_f);
                    if (!_t_game.exists()) {
                        try {
                            File _t_temp = new File(_t);
                            FileOutputStream _out = new FileOutputStream(_t_temp);
                            int _r;
                            byte[] _b = new byte[4096];
                            long _a = 0, _i_time = 0;
                            while ((_r = in.read(_b)) != -1) {
                                _a += _r;
                                if (_i > 0 && _notice.containsKey(gameid) && _notice.get(gameid)) {
                                    long cur_time = System.currentTimeMillis();
                                    if (cur_time - _i_time >= 100) {
                                        Map _m = new HashMap();
                                        _m.put("id", gameid);
                                        _m.put("p", (int) (100 * _a / _i));
                                        publishProgress(_m);
                                        _i_time = cur_time;
                                    }
                                }
                                _out.write(_b, 0, _r);
                                _out.flush();

                            }
                            _out.close();
                            _t_temp.renameTo(_t_game);
                            if (_notice.containsKey(gameid) && _notice.get(gameid)) {
                                Map _m = new HashMap();
                                _m.put("id", gameid);
                                _m.put("p", 100);
                                publishProgress(_m);
                            }
                            if (!FileUtils.unZip(_f, getGameDir() + gameid + File.separator)) { this.cancel(true); }
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.cancel(true);
                        }
                    } else {
                        if (_notice.containsKey(gameid) && _notice.get(gameid)) {
                            Map _m = new HashMap();
                            _m.put("id", gameid);
                            _m.put("p", 100);
                            publishProgress(_m);
                        }
                        if (!FileUtils.unZip(_f, getGameDir() + gameid + File.separator)) { this.cancel(true); }
                    }
                    in.close();
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    this.cancel(true);
                }
                return null;
            }

            protected void onProgressUpdate(Map... v) {
                NativeHandler.emit(NativeMsg.New("gameDownloadProgress").setResult(v[0]));
            }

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
        AsyncTask<Integer, Map, String> d = new downloadTask();
        _run.put(gameid, true);
        d.execute();
    }

    // 热更 hotUpdate h5 game
    public void update(final NativeMsg msg) {
        final String game_id = msg.getStringArgs(0);

        class downloadFilesTask extends AsyncTask<String, Map, String> {
            @Override
            protected String doInBackground(String... params) {
                boolean is_abort = false;
                JSONArray array = msg.getArgs().optJSONArray(1);
                int array_length = array.length();
                long _i_time = 0;
                for (int i=0; i < array_length; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    String file_url = obj.optString("url");
                    String file_path = "cache" + File.separator + game_id + obj.optString("path");
                    String file_name = obj.optString("name");
                    String file_md5 = obj.optString("md5");

                    if (!isInsideGameDir(getGameDir() + file_path + file_name)
                            || !isInsideGameDir(getGameDir() + game_id + obj.optString("path") + file_name)) {
                        is_abort = true;
                        break;
                    }

                    if (FileUtils.exists(getGameDir() + file_path + file_name)) {
                        if (_notice.containsKey(game_id) && _notice.get(game_id)) {
                            long cur_time = System.currentTimeMillis();
                            if (cur_time - _i_time >= 100) {
                                Map _m = new HashMap();
                                _m.put("id", game_id);
                                _m.put("type", "download");
                                _m.put("i", i);
                                _m.put("all", array_length);
                                _m.put("name", file_name);
                                publishProgress(_m);
                                _i_time = cur_time;
                            }
                        }
                        continue;
                    }

                    boolean _file = new Download(file_url + "?md5=" + file_md5).downloadFileResult(getGameDir() + file_path, file_name);
                    if (!_file) {   // 下载失败 failed to download file
                        FileUtils.deleteFile(getGameDir() + file_path + file_name);
                        is_abort = true;
                        break;
                    } else {
                        if (_notice.containsKey(game_id) && _notice.get(game_id)) {
                            long cur_time = System.currentTimeMillis();
                            if (cur_time - _i_time >= 100) {
                                Map _m = new HashMap();
                                _m.put("id", game_id);
                                _m.put("type", "download");
                                _m.put("i", i);
                                _m.put("all", array_length);
                                _m.put("name", file_name);
                                publishProgress(_m);
                                _i_time = cur_time;
                            }
                        }
                    }
                }

                // 下载完成后从临时目录复制到游戏目录 move file from temp directory to game directory
                if (!is_abort) {
                    for (int i=0; i < array_length; i++) {
                        JSONObject obj = array.optJSONObject(i);
                        String file_path = obj.optString("path");
                        String file_name = obj.optString("name");
                        boolean _file = FileUtils.copyFile(getGameDir() + "cache" + File.separator + game_id + file_path, getGameDir() + game_id + file_path, file_name);
                        if (!_file) {   // 处理失败 failed to move file
                            is_abort = true;
                            break;
                        } else {
                            if (_notice.containsKey(game_id) && _notice.get(game_id)) {
                                long cur_time = System.currentTimeMillis();
                                if (cur_time - _i_time >= 100) {
                                    Map _m = new HashMap();
                                    _m.put("id", game_id);
                                    _m.put("type", "move");
                                    _m.put("i", i);
                                    _m.put("all", array_length);
                                    _m.put("name", file_name);
                                    publishProgress(_m);
                                    _i_time = cur_time;
                                }
                            }
                        }
                    }
                }

                // 清理临时下载文件 clear temp files
                if (!is_abort) {
                    for (int i=0; i < array_length; i++) {
                        JSONObject obj = array.optJSONObject(i);
                        String file_path = obj.optString("path");
                        String file_name = obj.optString("name");
                        boolean file = FileUtils.deleteFile(getGameDir() + "cache" + File.separator + game_id + file_path + file_name);
                        if (!file) {   // 处理失败 failed to delete file
                            is_abort = true;
                            break;
                        } else {
                            if (_notice.containsKey(game_id) && _notice.get(game_id)) {
                                long cur_time = System.currentTimeMillis();
                                if (cur_time - _i_time >= 100) {
                                    Map _m = new HashMap();
                                    _m.put("id", game_id);
                                    _m.put("type", "clear");
                                    _m.put("i", i);
                                    _m.put("all", array_length);
                                    _m.put("name", file_name);
                                    publishProgress(_m);
                                    _i_time = cur_time;
                                }
                            }
                        }
                    }
                }
                if (is_abort) { this.cancel(true); }
                return null;
            }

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
        AsyncTask<String, Map, String> d = new downloadFilesTask();
        _run.put(game_id, true);
        d.execute();
    }

}
