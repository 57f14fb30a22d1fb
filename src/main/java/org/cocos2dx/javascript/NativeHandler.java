/*
 * Dispatches requests from the script side to Android features by method name and sends answers
 * back to scripts. handler reads the method and args of a NativeMsg, performs the action, and
 * usually writes the result into the same message and returns it. Downloads reply later through
 * emit, which evaluates a call to window.__$$call on the GL thread with the encoded message.
 * Requests answered by an Android callback, such as permissions, file access, settings and
 * location, are parked in native_handle_storage under their indicia, which also serves as the
 * request code, and are taken back once with getHandleMsg. Every WebView action is posted to the
 * UI thread.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.cocos.js.AndroidHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.deviceUtils.DeviceUtils;
import org.cocos2dx.javascript.utils.Download;
import org.cocos2dx.javascript.utils.FileUtils;
import org.cocos2dx.javascript.web.H5GameTools;
import org.cocos2dx.javascript.web.H5NativeHandler;
import org.cocos2dx.javascript.web.WebInstance;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;

public class NativeHandler {
    // native 消息存储
    private final static Map<Integer, NativeMsg> native_handle_storage = new HashMap<>();

    /**
     * Name of the global script function that receives native replies. emit calls it with optional
     * chaining, so nothing is thrown if the page has not defined it yet.
     */
    private final static String jsCall = "__$$call";


    /**
     * Sends a message that carries only a method name; New sets no "i", so the receiver sees
     * indicia 0.
     */
    public static void emit(String method) {
        emit(NativeMsg.New(method));
    }


    /**
     * A null message is ignored. The call only posts work to the GL thread and returns before the
     * script runs.
     */
    public static void emit(NativeMsg msg) {
        if (msg == null)
            return;
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // toData's text is spliced unescaped into a single-quoted script literal, so it
                // must never contain a quote or a backslash.
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.%s?.('%s')", jsCall, msg.toData()));
            }
        });
    }

    /**
     * @param key 消息索引
     * @return NativeMsg
     */
    public static NativeMsg getHandleMsg(int key) {
        // Looks up and then removes, so each parked message is handed out once; an unknown key, or
        // a second call with the same key, returns null.
        NativeMsg msg = native_handle_storage.get(key);
        if (msg != null) {
            native_handle_storage.remove(key);
        }
        return msg;
    }


    /**
     * Synchronous cases set "r" and return the same object. Asynchronous cases return it without a
     * result and answer later, either through emit or through a parked entry. An unknown method
     * falls to default and comes back unchanged.
     */
    public static NativeMsg handler(NativeMsg msgNative) {
        String method = msgNative.getMethod();
        JSONArray args = msgNative.getArgs();

        switch (method) {
            case "networkString": {
                // The download of arg0 runs off the main thread. On success the text becomes the
                // result and the message is emitted. On an IOException the task is cancelled, and
                // onCancelled emits the message without any "r".
                new AsyncTask<String, Integer, String>() {
                    // 下载任务
                    @Override
                    protected String doInBackground(String... params) {
                        Download download = new Download(msgNative.getStringArgs(0));
                        try {
                            return download.downloadAsString();
                        } catch (IOException e) {
                            // cancel(true) makes AsyncTask call onCancelled instead of
                            // onPostExecute, so the caller still gets exactly one reply.
                            cancel(true);
                        } finally {
                            // Runs on both the success path and the failure path, so the download
                            // is closed either way.
                            download.close();
                        }
                        return null;
                    }

                    // 任务成功
                    @Override
                    protected void onPostExecute(final String s) {
                        //cocos2dx 回调
                        msgNative.setResult(s);
                        emit(msgNative);
                    }

                   @Override
                  protected void onCancelled() {
                        emit(msgNative);
                   }
                }.execute();
            }
            break;
            // A missing path argument reads as "" because getStringArgs falls back to an empty
            // string.
            case "localString":
                //读取 String file 并且返回String 内容
                msgNative.setResult(FileUtils.readFileData(msgNative.getStringArgs(0)));
                break;
            // arg0 is the path and arg1 the content; the result is the write status that FileUtils
            // returns.
            case "localStringSave":
                //返回写入状态
                msgNative.setResult(FileUtils.writeFileData(msgNative.getStringArgs(0), msgNative.getStringArgs(1)));
                break;
            case "getAllAppNames": // 本地app 名字列表
                PackageManager pm = Cocos2dxHelper.getActivity().getPackageManager();
                JSONArray appNames = new JSONArray();
                // Keeps only packages whose FLAG_SYSTEM bit is clear, so preinstalled system apps
                // are left out; the result is a JSON array of package names.
                for (PackageInfo info : pm.getInstalledPackages(0)) {
                    if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        System.out.println("非系统应用==========》" + info.packageName);
                        appNames.put(info.packageName);
                    }
                }
                System.out.println("json 对象===》" + appNames);
                msgNative.setResult(appNames);
                break;
            case "launchAppDetail":
                // Any failure, for example no app that can handle a market URI, is swallowed, and
                // the message returns with no result.
                try {
                    String appId = msgNative.getStringArgs(0); // 传入的应用 ID
                    String preferPackageName = msgNative.getStringArgs(1); // 优先应用

                    // getStringArgs returns "" for a missing id, so nothing starts when arg0 is
                    // absent.
                    if (!TextUtils.isEmpty(appId)) {
                        final Uri uri = Uri.parse("market://details?id=" + appId);
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        // 优先包信息
                        if (!TextUtils.isEmpty(preferPackageName)) intent.setPackage(preferPackageName);

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Cocos2dxHelper.getActivity().startActivity(intent);
                    }
                } catch (Exception e) {
                    // 忽略异常
                }

                break;
            case "copyToClipboard": {
                // Copies arg0 as plain text and echoes it back as the result, so the caller learns
                // what was placed on the clipboard.
                ClipboardManager cm = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
                String text = msgNative.getStringArgs(0);
                cm.setPrimaryClip(ClipData.newPlainText("Text", text));

                msgNative.setResult(text);
            }
            break;
            case "shareText": {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.putExtra(Intent.EXTRA_TEXT, msgNative.getStringArgs(0));
                // Optional target package. Both null and the literal text "null" leave the chooser
                // free to list every share target.
                String packName = msgNative.getStringArgs(1);
                if (packName != null && !packName.equals("null"))
                    sendIntent.setPackage(packName);

                Intent shareIntent = Intent.createChooser(sendIntent, "分享到");
                Cocos2dxHelper.getActivity().startActivity(shareIntent);
            }
            break;
            case "checkAllFile":
                // Short-circuits below Android 11 (API 30, R): the answer is false there and
                // isExternalStorageManager, which exists only from R on, is never called.
                msgNative.setResult(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager());
                break;
            case "requestAllFile":
                // Parked before the settings screen opens, so the activity-result path can find it
                // by indicia, the same number passed as the request code.
                setHandleMsg(msgNative);
                //权限请求
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.fromParts("package", Cocos2dxHelper.getActivity().getPackageName(), null));
                Cocos2dxHelper.getActivity().startActivityForResult(intent, msgNative.getIndicia());
                break;
            case "getFilesDir": {
                String path = FileUtils.getFilesDir();
                msgNative.setResult(path);
            }
            break;
            case "getCacheDir": {
                String path = FileUtils.getCacheDir();
                msgNative.setResult(path);
            }
            break;
            case "getGamePath": {
                String path = H5GameTools.getGamePath();
                msgNative.setResult(path);
            }
            break;
            case "getDeviceId": {
                String deviceId = DeviceUtils.getDeviceId(Cocos2dxHelper.getActivity());
                msgNative.setResult(deviceId);
                return msgNative;
            }
            case "checkPermission": {
                JSONArray result = new JSONArray();

                // args[0] must be a JSON array of permission names. The result holds one
                // checkSelfPermission code per name in the same order, e.g.
                // ["android.permission.CAMERA"] gives [0] when granted and [-1] when denied.
                JSONArray key = args.optJSONArray(0);

                for (int i = 0; i < key.length(); i++) {
                    result.put(Cocos2dxHelper.getActivity().checkSelfPermission(key.optString(i)));
                }
                msgNative.setResult(result);
            }
            break;
            case "requestPermissions": {
                // Takes the same input as checkPermission. The message is parked before the
                // request is made so the permission callback can look it up, because its indicia
                // is the request code.
                JSONArray key = args.optJSONArray(0);

                String[] param = new String[key.length()];

                for (int i = 0; i < key.length(); i++) {
                    param[i] = key.optString(i);
                }
                setHandleMsg(msgNative);
                Cocos2dxHelper.getActivity().requestPermissions(param, msgNative.getIndicia());
            }
            break;
            // Forwards this message's args to the web page as the result of a new message with the
            // same method name. It runs on the UI thread because the WebView must be used there.
            case "cocosToWeb": {
                // 在主线程中更改 WebView
                Cocos2dxHelper.getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // 获取 WebView 实例
                                // 将消息发送到 WebView
                                H5NativeHandler.emit(NativeMsg.New(method).setResult(args), WebInstance.getH5Native());
                            }
                        });
            }
            break;
            case "replyh5Msg": {
                //取出 h5 消息索引
                int indicia = msgNative.getIntArgs(0); // 索引
                JSONArray result = args.optJSONArray(1);
                NativeMsg reply = H5NativeHandler.getH5HandleMsg(indicia);
                reply.setResult(result);
                Cocos2dxHelper.getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // 获取 WebView 实例
                                // 将消息发送到 WebView
                                H5NativeHandler.emit(reply, WebInstance.getH5Native());
                            }
                        });
            }
            break;
            // Closing, resuming and opening URLs all touch the WebView, so each is posted to the
            // UI thread instead of being run here.
            case "closeH5Game":
                Cocos2dxHelper.getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // 获取 WebView 实例
                                // 关闭
                                WebInstance.getH5Native().shutdown();
                            }
                        });
                break;
            case "resumeH5Game":
                Cocos2dxHelper.getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // 获取 WebView 实例
                                // 恢复
                                WebInstance.getH5Native().webVisibility(true);
                            }
                        });
                break;
            case "openBrowserInner":
                Cocos2dxHelper.getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // 获取 WebView 实例
                                // 恢复显示
                                WebInstance.getH5Native().webVisibility(true);
                                // 在h5内部网页挑整
                                WebInstance.getH5Native().openUrl(msgNative.getStringArgs(0));
                            }
                        });
                break;
            // Only parks the request and sets no result; the message waits in storage until
            // getHandleMsg is called with its indicia.
            case "getLocation": // 返回坐标
                setHandleMsg(msgNative);
                break;
            case "orientation":
                // arg0 is an ActivityInfo orientation constant, e.g. 0 for landscape and 1 for
                // portrait; a missing argument gives 0, so landscape.
                Cocos2dxHelper.getActivity().setRequestedOrientation(msgNative.getIntArgs(0));
                break;
            case "gotoSetting":
                // Parks the message first, then passes its indicia and arg0 to
                // AndroidHelper.gotoSetting.
                setHandleMsg(msgNative);
                AndroidHelper.gotoSetting(msgNative.getIndicia(), msgNative.getIntArgs(0));
                break;
            case "setWindowSecure": {
                // A true arg0 sets FLAG_SECURE, which keeps the window out of screenshots and
                // screen recordings; false or a missing arg0 clears it. Each flag check skips the
                // window update when the window is already in the requested state.
                Cocos2dxHelper.getActivity().runOnUiThread(() -> {
                    if (msgNative.getBooleanArgs(0)) {
                        if ((Cocos2dxHelper.getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0)
                            return;
                        Cocos2dxHelper.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } else {
                        if ((Cocos2dxHelper.getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) == 0)
                            return;
                        Cocos2dxHelper.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                });

            }
            break;
            case "checkVpn":
                ConnectivityManager manager = (ConnectivityManager) Cocos2dxHelper.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                // With no active connection getActiveNetwork gives null, capabilities comes back
                // null, and the answer is false.
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
                boolean vpn = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                msgNative.setResult(vpn);
                break;
            case "fileExists":
                msgNative.setResult(FileUtils.exists(msgNative.getStringArgs(0)));
                break;
            case "openBrowser":
                // openBrowser and openUri both view arg0 with ACTION_VIEW; only openUri also sets
                // FLAG_ACTIVITY_NEW_TASK.
                Intent openUrl = new Intent(Intent.ACTION_VIEW);
                openUrl.setData(Uri.parse(msgNative.getStringArgs(0)));
                Cocos2dxHelper.getActivity().startActivity(openUrl);
                break;
            case "openUri":
                Intent openUri = new Intent();
                openUri.setAction(Intent.ACTION_VIEW);
                openUri.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openUri.setData(Uri.parse(msgNative.getStringArgs(0)));
                Cocos2dxHelper.getActivity().startActivity(openUri);
                break;
            case "gameH5Exists":
                msgNative.setResult(new H5GameTools(Cocos2dxHelper.getActivity()).existsH5(msgNative.getStringArgs(0)));
                break;
            case "gameExists":
                msgNative.setResult(new H5GameTools(Cocos2dxHelper.getActivity()).exists(msgNative.getStringArgs(0)));
                break;
            case "gameEnter":
                // Both arguments are read into locals before posting, so the Runnable captures
                // fixed values for the later UI-thread call.
                String gameId = msgNative.getStringArgs(0);
                String gameParam = msgNative.getStringArgs(1);
                Cocos2dxHelper.getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // 获取 WebView 实例
                                // 打开 H5 游戏
                                WebInstance.getH5Native().openH5Game(gameId, gameParam);
                            }
                        });
                break;
            case "gameUpdate":
                // gameUpdate and gameDownload pass the whole message to H5GameTools and set no
                // result here.
                new H5GameTools(Cocos2dxHelper.getActivity()).update(msgNative);
                break;
            case "gameUpdateNotice":
                // A missing arg1 reads as false.
                H5GameTools.Notice(msgNative.getStringArgs(0), msgNative.getBooleanArgs(1));
                break;
            case "gameUpdateRun":
                msgNative.setResult(H5GameTools.Run(msgNative.getStringArgs(0)));
                break;
            case "gameDownload":
                new H5GameTools(Cocos2dxHelper.getActivity()).download(msgNative);
                break;
            case "sdkInt":
                // The result is the device API level as an int, e.g. 30 on Android 11.
                msgNative.setResult(Build.VERSION.SDK_INT);
                break;
            default:
                break;
        }
        return msgNative;
    }


    public static void setHandleMsg(NativeMsg msg) {
        // Keyed by indicia. A message whose indicia is already stored replaces the earlier one,
        // and messages built by New all share indicia 0.
        native_handle_storage.put(msg.getIndicia(), msg);
    }
}
