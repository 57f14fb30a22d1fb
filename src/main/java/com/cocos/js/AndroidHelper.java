/*
 * Bridges the Cocos JavaScript game to Android and to the login, payment and risk SDKs through one
 * lazily created singleton whose static methods the script side calls by name. getHelper and then
 * init must run before any static method, because nearly every method reaches the stored helper,
 * its activity or its SDK manager. Results go back to the script as source strings such as
 * Script.loginSuccess(...) handed to callToJS. callToJS queues them in list_msg while the activity
 * is paused or before gameInited has run, and otherwise evaluates them on the GL thread.
 * activityLifecycle and gameInited drain that queue in arrival order under the same lock, while
 * the other helpers read package and manifest data, open settings pages and other apps, and handle
 * permissions, the clipboard, notifications, photo picking and the downloaded asset folders.
 */
package com.cocos.js;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import cn.tongdun.mobrisk.TDRisk;
import cn.tongdun.mobrisk.TDRiskCallback;

import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionPageCallback;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.domain.LoginErrorMsg;
import com.valnonor.sdk.domain.LogincallBack;
import com.valnonor.sdk.domain.LogoutErrorMsg;
import com.valnonor.sdk.domain.LogoutcallBack;
import com.valnonor.sdk.domain.OnInstanceLinstener;
import com.valnonor.sdk.domain.OnLoginListener;
import com.valnonor.sdk.domain.OnLogoutListener;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.pictureselector.GlideEngine;
import org.cocos2dx.javascript.pictureselector.ImageFileCropEngine;
import org.cocos2dx.javascript.utils.FileUtils;
import util.DigestUtils;
import org.cocos2dx.javascript.utils.NotificationScheduler;
import org.cocos2dx.javascript.utils.PermissionUtils;
import org.cocos2dx.javascript.utils.ZipUtils;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用功能
 * 图片选择
 */
public class AndroidHelper {
    /**
     * Holds the "data" query parameter of the URI that opened the app. init fills it from the
     * launch intent, onNewIntent replaces it, and getOpenAppSendData reads it back.
     */
    public String urlOpenAppData = "";
    /**
     * Set in init; login, logout, payment, showDialog and onRestart all call through it, so they
     * cannot work before init has run.
     */
    private ValnonorSDKManager manager;
    private AppActivity activity;
    /**
     * Root view that setWebView searches depth-first for a WebView.
     */
    private FrameLayout layout;
    public PermissionUtils permissionUtils;
    /**
     * Set once by gameInited and never cleared; together with isResume it decides whether callToJS
     * runs a script now or queues it.
     */
    private boolean GAME_INITED;
    /**
     * Starts true, so before the first lifecycle report only the game-ready flag holds scripts
     * back.
     */
    private boolean isResume = true;
    /**
     * FIFO of script strings waiting for delivery; it is also the lock that guards GAME_INITED,
     * isResume and the queue itself.
     */
    private final List<String> list_msg = new ArrayList<>();
    /**
     * gameId and appId come from manifest meta-data in getMetaData and are 0 when absent; sdkInit
     * stays 0 until the SDK instance callback sets it to 1.
     */
    private int gameId, appId, sdkInit;
    /**
     * deviceId is filled by the risk SDK callback as an MD5 hash and userName by a successful
     * login; both stay "" until then, and getJavaData reports whatever is current.
     */
    private String userName = "", deviceId = "";
    private final String myKetKey = "YOUR_VALNONOR_PUBLIC_KEY";
    /**
     * The single shared instance; the static methods reach all state through this reference.
     */
    private static AndroidHelper helper = null;
    private static final String TAG = "AndroidHelper";
    /**
     * Process-wide key/value store kept apart from the singleton, so it can be used before
     * getHelper or init.
     */
    private static final Map<String, String> extra = new HashMap<>();

    private AndroidHelper() {
    }

    /**
     * 设置额外数据
     */
    public static void setExtraInfo(String key, String value) {
        // A later put with the same key replaces the earlier value.
        extra.put(key, value);
    }

    /**
     * 获取额外数据
     */
    public static String getExtraInfo(String key) {
        // Missing keys and keys stored with a null value both read back as "", so callers never
        // receive null.
        String value = extra.get(key);
        if (value == null) return "";
        return value;
    }


    /**
     * 检查app是否存在
     *
     * @param pcgName 包名
     * @return true 不存在  false 存在
     */
    public static boolean isAppInstalled(String pcgName) {
        // A null or empty name counts as absent and returns true, in line with the inverted
        // contract: true means not installed, false means installed.
        if (pcgName!=null && !pcgName.isEmpty()) {
            PackageManager packageManager =  helper.activity.getPackageManager();
            // Compares every installed package name exactly; the first match returns false.
            List<PackageInfo> info = packageManager.getInstalledPackages(0);
            if (!info.isEmpty()) {
                for (int j = 0; j < info.size(); j++) {
                    String name = info.get(j).packageName;
                    if (pcgName.equals(name)) {
                        return false;
                    }
                }
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * 通过url打开app
     *
     * @param url 要打开的url
     * @return 返回值   0-没有可处理该url的app -1-异常 1-成功
     */
    public static int openApp(String url) {
        // The hasApplication check comes first, so a URL that no activity can handle returns 0
        // rather than reaching startActivity.
        if (!helper.hasApplication(url)) {
            return 0;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            helper.activity.startActivity(intent);
            return 1;
        } catch (Exception e) {
            Log.e("openApp-->", Objects.requireNonNull(e.getMessage()));
            return -1;
        }
    }

    /**
     * app唤醒需求
     *
     * @param pcgName 包名
     * @param data    发送的数据
     * @return 返回值   0-app不存在 -1-异常 1-成功
     */
    public static int openApp(String pcgName, String data) {
        // isAppInstalled returns true when the package is missing, so this guard maps a missing
        // app to 0.
        if (isAppInstalled(pcgName)) {
            return 0;
        }
        try {
            PackageManager packageManager = helper.activity.getPackageManager();
            // Uses the package's launcher entry; the caller's string travels to the target app as
            // the extra "data".
            Intent intent = packageManager.getLaunchIntentForPackage(pcgName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("data", data);
            helper.activity.startActivity(intent);
            return 1;
        } catch (Exception e) {
            Log.e("openApp-->", Objects.requireNonNull(e.getMessage()));
            return -1;
        }
    }

    /**
     * app唤醒需求
     *
     * @param pcgName  包名
     * @param activity 唤醒app的Activity
     * @param data     发送的数据
     * @return 返回值   0-app不存在 -1-异常 1-成功
     */
    public static int openApp(String pcgName, String activity, String data) {
        if (isAppInstalled(pcgName)) {
            return 0;
        }
        try {
            // Targets one named activity class inside the package; if that activity cannot be
            // started, startActivity throws and -1 is returned.
            ComponentName componentName = new ComponentName(pcgName, activity);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("data", data);
            intent.setComponent(componentName);
            helper.activity.startActivity(intent);
            return 1;
        } catch (Exception e) {
            Log.e("openApp-->", Objects.requireNonNull(e.getMessage()));
            return -1;
        }
    }

    /**
     * 是否有可处理该url的app
     */
    private boolean hasApplication(String url) {
        // True when at least one activity resolves a VIEW intent for the parsed URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return !helper.activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * 获取app列表
     */
    public static String getAppList() {
        try {
            // Lists only apps with a launcher entry and returns a JSON object from package name to
            // label, for example {"com.example.notes":"Notes"}. Several launcher activities in one
            // package collapse into one key, with the last label winning, and any failure returns
            // "".
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager pm = helper.activity.getApplicationContext().getPackageManager();
            List<ResolveInfo> info = pm.queryIntentActivities(mainIntent, PackageManager.MATCH_ALL);
            Map<String, String> map = new HashMap<>();
            for (ResolveInfo resolveInfo : info) {
                CharSequence app_name = resolveInfo.loadLabel(pm);
                String pcg_name = resolveInfo.activityInfo.applicationInfo.packageName;
                ApplicationInfo appInfo = pm.getApplicationInfo(pcg_name, 0);
                //跳过系统自带的应用
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                    map.put(pcg_name, app_name.toString());
                }
            }
            Gson gson = new Gson();
            return gson.toJson(map);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取APP的版本
     *
     * @return 版本名
     */
    public static String getAppVersion() {
        // Returns "" when init has not stored an activity or when the package lookup fails.
        if (helper.activity == null) {
            return "";
        }
        PackageManager packageManager = helper.activity.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(helper.activity.getPackageName(), 0);

            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }


    /**
     * 获取安装权限
     */
    public static void getInstallPermission() {
        // Passes request code 10010, the same code that gotoSetting maps to the unknown-sources
        // settings page.
        helper.permissionUtils.getPer(10010, 1, null);
    }

    /**
     * 获取包名
     *
     * @return 包名
     */
    public static String getPcgName() {
        // Returns the app's own package name, or null if the lookup throws; installApp builds its
        // FileProvider authority from it.
        try {
            PackageManager manager = helper.activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(helper.activity.getPackageName(), 0);
            return info.packageName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 安装apk
     *
     * @param path     安装包的路径
     * @param isFinish 是否自动退出安装程序
     */
    public static void installApp(String path, boolean isFinish) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        // A missing file is reported to the script as Script.installError(), and no installer is
        // started.
        if (!file.exists()) {
            String js = "Script.installError()";
            helper.callToJS(js);
            return;
        }
        Uri data;
        // 判断版本大于等于7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // authorities 为 包名 + ".FileProvider"
            String packageName = AndroidHelper.getPcgName();

            data = FileProvider.getUriForFile(helper.activity, packageName + ".FileProvider", file);
            // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        // This MIME type makes the VIEW intent open the system package installer.
        intent.setDataAndType(data, "application/vnd.android.package-archive");

        helper.activity.startActivity(intent);
        // The Handler is created inside the UI-thread runnable, so it is bound to the main looper.
        // 3000 ms after the installer starts, the activity is finished and the process exits.
        if (isFinish) {
            helper.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            helper.activity.finish();
                            System.exit(0);
                        }
                    }, 3000);
                }
            });
        }
    }

    /**
     * 获取单例对象
     */
    public static AndroidHelper getHelper() {
        // Creates the instance on the first call and returns that same object afterwards; init
        // still has to be called on it before the static methods work.
        if (helper == null) {
            helper = new AndroidHelper();
        }
        return helper;
    }

    public AppActivity getActivity() {
        return activity;
    }

    /**
     * 保存数据到相册
     *
     * @param filePath    要保存的文件本地地址
     * @param imageName   要保存的名称
     * @param description 相册应用中显示的描述信息
     * @return 是否成功
     */
    public static boolean saveToPhoto(String filePath, String imageName, String description) {
        try {
            // insertImage copies the file into the MediaStore images table. A null result or any
            // exception gives false, and true is returned only after the scan broadcast has been
            // posted.
            if (MediaStore.Images.Media.insertImage(helper.getActivity().getContentResolver(), filePath, imageName, description) == null) {
                return false;
            }
            helper.refreshPhoto(filePath);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 刷新相册
     *
     * @param path 保存的文件目录
     */
    private void refreshPhoto(String path) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.parse("file://" + path);
                scanIntent.setData(uri);
                helper.activity.sendBroadcast(scanIntent);
            }
        });

    }

    /**
     * 游戏初始化完成的回调
     */
    public static void gameInited() {
        // Marks the game as ready and flushes waiting scripts in arrival order. Inside the loop
        // callToJS sees both flags true and evaluates instead of re-queueing; the lock is
        // reentrant, so its nested synchronized does not block. If the activity is paused,
        // isResume stops the loop and the rest waits for activityLifecycle(true).
        synchronized (helper.list_msg) {
            helper.GAME_INITED = true;
            while (helper.GAME_INITED && helper.isResume && !helper.list_msg.isEmpty()) {
                String msg = helper.list_msg.remove(0);
                helper.callToJS(msg);
            }
        }
    }

    /**
     * 改变APP的屏幕方向
     *
     * @param orientation 屏幕方向
     */
    public static void changeOrientation(int orientation) {
        // setRequestedOrientation has to run on the UI thread; the int is passed straight through
        // as an ActivityInfo screen-orientation constant.
        helper.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                helper.activity.setRequestedOrientation(orientation);
            }
        });
    }


    /**
     * 拷贝内容到剪切板
     */
    public static void copyToClipboard(String text) {
        try {
            helper.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The clipboard is written on the UI thread; "Text" is only the clip's label,
                    // not its content.
                    ClipboardManager clipboard = (ClipboardManager) helper.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Text", text);
                    clipboard.setPrimaryClip(clip);
                }
            });
        } catch (Exception e) {
            Log.e("copyToClipboard-->", Objects.requireNonNull(e.getMessage()));
        }
    }

    /**
     * 获取剪切板上的内容，通过回调返回给js
     */
    public static void getTextFromClip() {

        try {

            helper.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) helper.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // With no clip the script receives (0,''). Otherwise it receives 1 and the
                    // quoted text: clipboard text hi gives Script.getTextFromClip(1,"hi").
                    // JSONObject.quote escapes quotes and newlines, so the text cannot break the
                    // script literal.
                    if (!clipboard.hasPrimaryClip()) {
                        helper.callToJS("Script.getTextFromClip(" + 0 + ",'" + "" + "')");
                        return;
                    }
                    ClipData clipData = clipboard.getPrimaryClip();
                    // Only the first item is read; coerceToText also turns URI or intent items
                    // into text.
                    ClipData.Item item = clipData.getItemAt(0);
                    CharSequence text = item.coerceToText(helper.activity);
                    helper.callToJS("Script.getTextFromClip(" + 1 + "," + JSONObject.quote(text.toString()) + ")");
                }
            });
        } catch (Exception e) {
            Log.e("getTextFromClip->", Objects.requireNonNull(e.getMessage()));

        }
    }

    /**
     * 执行回调
     *
     * @param js 要执行的js
     */
    public void callToJS(String js) {
        // The flags are checked and the message queued under the lock, so a message cannot slip in
        // between the check and a concurrent drain in gameInited or activityLifecycle. The
        // evaluation itself happens outside the lock.
        synchronized (helper.list_msg) {
            if (!helper.isResume || !helper.GAME_INITED) {
                helper.list_msg.add(js);
                return;
            }
        }
        // With no activity the script is dropped, not queued.
        if (helper.activity == null) {
            return;
        }
        // evalString runs on the GL thread, where the Cocos JavaScript engine executes.
        helper.activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }


    /**
     * 检查权限是否已授予
     */
    public static boolean checkPermissionsGranted(String permissionsJson) {
        // Expects a JSON array of permission names such as ["android.permission.CAMERA"].
        // Malformed JSON gives an empty list through getStringList.
        List<String> list = helper.getStringList(permissionsJson);
        return XXPermissions.isGranted(helper.activity, list);
    }

    /**
     * @param permissionsJson 权限数组
     */
    public static void gotoPermissionForSDK(String permissionsJson) {
        List<String> list = helper.getStringList(permissionsJson);
        // The script receives 0 when every permission is granted, 1 when a request is denied, and
        // 2 when it is permanently denied. A partial grant makes onGranted return without sending
        // anything.
        XXPermissions.with(helper.activity).permission(list).unchecked().request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (!all) {
                    return;
                }
                Log.i("AndroidHelper", "获取权限成功");
                String js = "Script.permissionGranted(" + 0 + ")";
                helper.callToJS(js);
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {

                if (never) {
                    Log.i("AndroidHelper", "被永久拒绝授权，请手动授权");
                    String js = "Script.permissionGranted(" + 2 + ")";
                    helper.callToJS(js);

                } else {
                    Log.i("AndroidHelper", "获取权限失败");
                    String js = "Script.permissionGranted(" + 1 + ")";
                    helper.callToJS(js);
                }
            }
        });
    }

    /**
     * @param permissionJson 权限数组
     */
    public static void gotoPermissionSetting(String... permissionJson) {
        // Takes the permission names directly as varargs. A permanent denial opens the app's
        // permission page, and the outcome of that page is reported as 0 or 1.
        XXPermissions.with(helper.activity).permission(permissionJson).unchecked().request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (!all) {
                    return;
                }
                Log.i("AndroidHelper", "获取权限成功");
                String js = "Script.permissionGranted(" + 0 + ")";
                helper.callToJS(js);
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {

                if (never) {
                    Log.i("AndroidHelper", "被永久拒绝授权，去设置中手动授权");
                    // 被永久拒绝时跳转到应用权限设置页面
                    XXPermissions.startPermissionActivity(helper.activity, permissionJson, new OnPermissionPageCallback() {
                        @Override
                        public void onGranted() {
                            Log.i("AndroidHelper", "获取权限成功");
                            String js = "Script.permissionGranted(" + 0 + ")";
                            helper.callToJS(js);
                        }

                        @Override
                        public void onDenied() {
                            Log.i("AndroidHelper", "获取权限失败");
                            String js = "Script.permissionGranted(" + 1 + ")";
                            helper.callToJS(js);
                        }
                    });
                } else {
                    Log.i("AndroidHelper", "获取权限失败");
                    String js = "Script.permissionGranted(" + 1 + ")";
                    helper.callToJS(js);
                }
            }
        });
    }

    /**
     * 播放手机振动
     *
     * @param ms 振动时长（毫秒）
     */
    public static void phoneVibration(int ms) {
        // Vibrates for the given number of milliseconds through the system vibrator service.
        Vibrator vibrator = (Vibrator) helper.activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(ms);
    }

    public static void openBrowser(String url) {

        // Opens the URL in whatever app handles VIEW for it; an unhandled URL makes startActivity
        // throw.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        helper.activity.startActivity(intent);
    }

    public static void setWebView(String name, String ads, String key, String isDebug) {
        helper.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because WebView settings have to be touched there. The
                // script gets 1 when a WebView was found and updated and 0 when none exists under
                // layout.
                WebView webView = helper.findWebView(helper.layout);
                String callBackJS = "Script.setWebViewCallBack(";
                if (webView != null) {
                    helper.initUserAgent(webView, name, ads, key);
                    // Content debugging is enabled process-wide, and only when isDebug is exactly
                    // "true".
                    if (TextUtils.equals(isDebug, "true")) {
                        Log.e("[AndroidHelper]", "设置setWebViewDebug:" + isDebug);
                        WebView.setWebContentsDebuggingEnabled(true);
                    }
                    callBackJS += "1)";
                } else {
                    callBackJS += "0)";
                }
                helper.callToJS(callBackJS);
            }
        });

    }


    public static void checkVer() {
        // ver.log records the app version for which the downloaded asset folders are valid. If
        // ver.log holds 1.0.2 and the app reports 1.0.3, both asset folders are deleted and
        // ver.log is rewritten to 1.0.3; a matching version leaves everything untouched.
        File file = new File(FileUtils.getFilesDir() + "/ver.log");
        if (file.exists()) {
            String appVer = getAppVersion();
            String assetVer = FileUtils.readFileData(FileUtils.getFilesDir() + "/ver.log");
            if (!appVer.equals(assetVer)) {
                helper.delAsset();
                FileUtils.writeFileData(FileUtils.getFilesDir() + "/ver.log", appVer);
            }
        } else {
            // A missing ver.log is treated like a mismatch: assets are wiped and the current
            // version is recorded.
            helper.delAsset();
            FileUtils.writeFileData(FileUtils.getFilesDir() + "/ver.log", getAppVersion());
        }
    }


    public static boolean delDir() {
        // Deletes a fixed folder under external storage and returns the delete result; it returns
        // false when nothing is there.
        String filePath = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "xgxy" + File.separator;
        File files = new File(filePath);

        if (files.exists()) {
            if (files.isFile()) {
                return FileUtils.deleteFile(filePath);
            } else {
                return FileUtils.deleteDirectory(filePath);
            }
        } else {
            Log.v("Clear Directory:", "没有可清理的文件");
        }
        return false;
    }

    public static void unZip(String path) {
        Log.e(TAG, "unZip: " + path);
        // Extracts into remote_asset, the same folder that delAsset wipes on a version change.
        ZipUtils.unZip(path, FileUtils.getFilesDir() + "/remote_asset");
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static int getAppNavBarHeight() {

        // Returns 0 when the device seems to have physical keys or the platform defines no height
        // resource.
        return helper.getNavigationBarHeight(helper.activity);
    }

    public static String getAppActivitySize() {
        // Reports the display metrics in pixels as JSON; a 1080 by 2340 display gives
        // {"width":1080,"height":2340}.
        DisplayMetrics metrics = helper.activity.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        return "{\"width\":" + screenWidth + ",\"height\":" + screenHeight + "}";
    }

    public static void callPhone(String iphone) {

        // ACTION_DIAL only opens the dialer with the number filled in. No call is placed, so no
        // call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + iphone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        helper.activity.startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.FROYO)
    public static void gotoSetting(int requestCode) {

        Uri packageURI = Uri.parse("package:" + helper.activity.getPackageName());

        // Each code is checked on its own, and codes other than 10009, 10005 and 10010 do nothing.
        // 10009 opens the details page without waiting for a result, though its fallback uses
        // startActivityForResult.
        if (requestCode == 10009) {
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                helper.activity.startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                helper.activity.startActivityForResult(intent, requestCode);
            }
        }

        if (requestCode == 10005) {
            try {
                //在应用的详情页面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                helper.activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                helper.activity.startActivityForResult(intent, requestCode);
            }
        }
        // If no activity handles the unknown-sources page, the exception path opens the general
        // application settings list instead.
        if (requestCode == 10010) {
            try {
                //允许安装未知来源应用的设置页面
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                helper.activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                helper.activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    public static void gotoSetting(int requestCode, int subCode) {

        Uri packageURI = Uri.parse("package:" + helper.activity.getPackageName());

        // subCode chooses the settings page, and requestCode only tags the activity result; 10004
        // and 10005 share the app-details page.
        switch (subCode) {
            case 10009: {
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    helper.activity.startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                    helper.activity.startActivityForResult(intent, requestCode);
                }

            }
            break;
            case 10004:
            case 10005: {
                try {
                    //在应用的详情页面
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    helper.activity.startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                    helper.activity.startActivityForResult(intent, requestCode);
                }
            }
            break;
            case 10010: {
                try {
                    //允许安装未知来源应用的设置页面
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    helper.activity.startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                    helper.activity.startActivityForResult(intent, requestCode);
                }
            }
            break;
        }
    }

    public static String getSchemeData() {

        Intent intent = helper.activity.getIntent();

        // Reads the "data" query parameter of the launching URI: a query of data=abc returns abc.
        // A missing URI or parameter returns "".
        Uri data = intent.getData();
        Log.e(TAG, "url打开app数据：" + data);

        if (data != null) {
            String value = data.getQueryParameter("data");
            Log.w(TAG, "parameter: " + value);
            if (value != null) {
                return value;
            }
        }
        return "";
    }

    public static String getOpenAppSendData() {
        return helper.urlOpenAppData;
    }

    public static void setOpenAppSendData(String data, boolean isJsCall) {
        // The value is always stored. With isJsCall true it is also pushed to the script at once,
        // queued if the game is not ready; with false the script has to pull it through
        // getOpenAppSendData.
        helper.urlOpenAppData = data;
        if (isJsCall) {
            helper.callToJS("Script.openAppData(" + JSONObject.quote(data) + ")");
        }
    }

    public static void urlOpenAppSendData(String data) {
        // A null payload sends nothing; otherwise it is JSON-quoted into Script.urlOpenApp.
        if (data != null) {
            helper.callToJS("Script.urlOpenApp(" + JSONObject.quote(data) + ")");
        }
    }


    public static String getJavaData() {
        try {
            // All values are sent as strings. Before init finishes this gives gameId, appId and
            // sdkInit as "0" and userName and deviceId as "", and key order follows HashMap rather
            // than insertion.
            Map<String, String> map = new HashMap<>();
            map.put("gameId", "" + helper.gameId);
            map.put("appId", "" + helper.appId);
            map.put("sdkInit", "" + helper.sdkInit);
            map.put("userName", helper.userName);
            map.put("deviceId", helper.deviceId);

            Gson gson = new Gson();
            return gson.toJson(map);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    public static String getAPKChannel() {
        if (helper.activity == null) {
            return "";
        }
        String channel = "";
        try {
            PackageManager packageManager = helper.activity.getPackageManager();
            if (packageManager != null) {
                // Reads channel_name from the manifest meta-data. The result is "" when no
                // activity is stored or the lookup throws, and null when meta-data exists but
                // lacks that key.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(helper.activity.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    channel = applicationInfo.metaData.getString("channel_name");
                }
            }
        } catch (Exception ignored) {
        }
        return channel;
    }

    public static boolean jumpVest() {
        // Returns true when no activity is stored; otherwise it returns the jump_vest meta-data
        // flag, which is false when absent or on error.
        if (helper.activity == null) {
            return true;
        }
        boolean jump = false;
        try {
            PackageManager packageManager = helper.activity.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(helper.activity.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    jump = applicationInfo.metaData.getBoolean("jump_vest");
                }
            }
        } catch (Exception ignored) {
        }
        return jump;
    }

    public static boolean jumpHotUpdate() {
        // Same pattern as jumpVest, but reads the jump_update meta-data flag.
        if (helper.activity == null) {
            return true;
        }
        boolean jump = false;
        try {
            PackageManager packageManager = helper.activity.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(helper.activity.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    jump = applicationInfo.metaData.getBoolean("jump_update");
                }
            }
        } catch (Exception ignored) {
        }
        return jump;
    }

    //打开相册
    public static void openPhoto(final boolean isBase64) {
        Log.d(TAG, "openPhoto: 打开相册");
        helper.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the image-only picker limited to one selection, with Glide loading and the
                // crop engine attached; it has to be built on the UI thread.
                PictureSelector.create(helper.activity).openGallery(SelectMimeType.ofImage()).setImageEngine(GlideEngine.createGlideEngine()).setMaxSelectNum(1).setCropEngine(new ImageFileCropEngine()).forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        Log.i(TAG, "onResult: 相册选择");
                        LocalMedia media = result.get(0);

                        String path = media.getPath();
                        // Later assignments win, so the compressed path beats the cropped path,
                        // which beats the original path.
                        if (media.isCut()) {
                            path = media.getCutPath();
                        }
                        if (media.isCompressed()) {
                            path = media.getCompressPath();
                        }
                        helper.choosePhoto(path, isBase64);
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling only logs; the script receives no callback in that case.
                        Log.i(TAG, "onCancel: 取消相册选择");
                    }
                });
            }
        });
    }

    //选择照片后后续的操作
    public void choosePhoto(String path, boolean isBase64) {
        File file = new File(path);
        String base64 = getFileDataStr(file);
        // Sends the Base64 data in single quotes, which is safe because the Base64 alphabet
        // contains no quote, followed by the JSON-quoted absolute path and isBase64 as a bare
        // true/false. Both data and path are always sent; the flag is only forwarded.
        String js = "Script.chosePhoto('" + base64 + "'," + JSONObject.quote(file.getAbsolutePath()) + "," + isBase64 + ")";
        callToJS(js);
    }

    //base64编码
    private String getFileDataStr(File file) {
        String fileStr = "";
        try {
            FileInputStream fis = new FileInputStream(file);

            // Loads the whole file into a buffer sized to its length and encodes it on one line
            // with NO_WRAP. An IOException becomes a RuntimeException, which propagates into the
            // picker callback.
            byte[] data = new byte[(int) file.length()];
            fis.read(data);
            fis.close();

            fileStr = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return fileStr;
    }

    /**
     * 注册一个将要播放的通知
     *
     * @param tag     通知的标识
     * @param title   通知的标题
     * @param content 通知的内容
     * @param time    通知的延迟时间
     */
    public static void registerNotification(String tag, String title, String content, int time) {
        helper.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // tag identifies the notification, so cancelNotification and the notification_tag
                // extra read in onNewIntent refer to it; time is passed unchanged to
                // NotificationScheduler.
                NotificationScheduler.scheduleNotification(helper.activity, tag, title, content, time);
            }
        });
    }

    /**
     * 取消一个通知
     *
     * @param tag 通知的标识
     */
    public static void cancelNotification(String tag) {
        helper.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotificationScheduler.cancelNotification(helper.activity, tag);
            }
        });
    }


    private int getNavigationBarHeight(Context context) {
        int result = 0;
        if (checkDeviceHasNavigationBar(context)) {
            Resources res = context.getResources();
            // Looks up the platform's navigation_bar_height dimension by name; id 0 means it is
            // undefined, and the height stays 0.
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    //通过判断设备是否有返回键、菜单键(不是虚拟键,是手机屏幕外的按键)来确定是否有navigation bar
    private boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        // True only when the device has neither a permanent menu key nor a hardware back key; both
        // checks are always evaluated.
        return !hasMenuKey & !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }


    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key event reaches the script first with its code and action. Only a back-key down
        // is then consumed: it opens the SDK dialog and returns true, while everything else
        // returns false so default handling continues.
        String js = "Script.onKeyDown(" + keyCode + "," + event.getAction() + ")";
        helper.callToJS(js);
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            helper.showDialog();
            return true;
        }
        return false;
    }

    /**
     * Searches depth-first in child order and returns the first WebView found; a null root or a
     * tree without one gives null.
     */
    private WebView findWebView(ViewGroup viewGroup) {
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);

                if (childView instanceof WebView) {
                    return (WebView) childView;
                } else if (childView instanceof ViewGroup) {
                    WebView webView = findWebView((ViewGroup) childView);
                    if (webView != null) {
                        return webView;
                    }
                }
            }
        }
        return null;
    }

    private void initUserAgent(WebView webView, String name, String ads, String key) {
        String sourceUserAgent = webView.getSettings().getUserAgentString();
        // name, ads and key are appended to the current agent in that order with no separators.
        // Each call appends again, so two calls add the suffix twice.
        String newUserAgent = sourceUserAgent + name + ads + key;
        webView.getSettings().setUserAgentString(newUserAgent);
    }

    private void delAsset() {
        // Removes both remote_asset_temp and remote_asset when they exist as directories, printing
        // each path before deleting it.
        String assetTempPath = FileUtils.getFilesDir() + "/remote_asset_temp";
        File assetTempDir = new File(assetTempPath);
        if (assetTempDir.exists() && assetTempDir.isDirectory()) {
            String assetPathTemp = assetTempDir.getAbsolutePath();
            System.out.println(assetPathTemp);
            FileUtils.deleteDirectory(assetPathTemp);
        }
        String assetPath = FileUtils.getFilesDir() + "/remote_asset";
        File assetDir = new File(assetPath);
        if (assetDir.exists() && assetDir.isDirectory()) {
            String assetPathTemp = assetDir.getAbsolutePath();
            System.out.println(assetPathTemp);
            FileUtils.deleteDirectory(assetPathTemp);
        }
    }

    public void activityLifecycle(boolean isResume) {
        // Updates isResume under the list lock. On resume with the game ready, the queue is
        // flushed in FIFO order, and callToJS evaluates directly because both flags are now true.
        synchronized (helper.list_msg) {
            helper.isResume = isResume;
            if (helper.isResume && helper.GAME_INITED) {
                while (!helper.list_msg.isEmpty()) {
                    String msg = helper.list_msg.remove(0);
                    helper.callToJS(msg);
                }
            }
        }
    }

    public List<String> getStringList(String s) {
        List<String> list = new ArrayList<>();
        try {
            // Malformed JSON is logged and yields an empty list, because the JSONArray constructor
            // throws before any element is added.
            JSONArray array = new JSONArray(s);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            Log.e("AndroidHelper", "解析失败");
        }
        return list;
    }

    public void init(AppActivity activity, FrameLayout layout) {
        // activity and layout are stored first because getMetaData, getSchemeData, the SDK setup
        // and checkVer all read them.
        helper.activity = activity;
        helper.layout = layout;

        TDRisk.Builder builder = new TDRisk.Builder();
        builder.callback(new TDRiskCallback() {
            @Override
            public void onEvent(@NonNull JSONObject jsonObject) {
                // The device id arrives asynchronously and is kept only as an MD5 hash, so
                // deviceId stays "" until this callback fires.
                String deviceId = jsonObject.optString("device_id");
                //获取deviceId
                helper.deviceId = DigestUtils.hash(deviceId, "MD5");
            }
        });
        //初始化sdk
        TDRisk.initWithOptions(activity, builder);
        //获取元数据
        helper.getMetaData();
        //初始化wancms的SDK
        helper.manager = ValnonorSDKManager.getInstance(helper.activity, new OnInstanceLinstener() {
            @Override
            public void InstanceSuccess() {
                // sdkInit becomes 1 only after the SDK reports a successful instance; getJavaData
                // exposes this flag to the script.
                helper.sdkInit = 1;
            }
        });
        //设置mykey
        helper.manager.setMyKetKey(helper.myKetKey);
        //获取的url打开app的数据
        helper.urlOpenAppData = getSchemeData();
        //权限配置
        helper.permissionUtils = new PermissionUtils(activity);

        helper.permissionUtils.setPermissionBackListener(activity);

        // Runs last, once the activity is known, so stale downloaded assets are cleared before the
        // game loads them.
        checkVer();
    }

    public void onNewIntent(Intent intent) {

        // Handles intents delivered to the running activity. A "data" query parameter is stored
        // and pushed to the script straight away through setOpenAppSendData with isJsCall true.
        Uri data = intent.getData();
        if (data != null) {
            Log.d("AppActivity", "url打开app数据：" + data);
            String value = data.getQueryParameter("data");
            if (value != null) {
                helper.setOpenAppSendData(value, true);
            }
        }
        if (intent.hasExtra("notification_tag")) {
            // A notification tag on the intent is forwarded to the script after 2000 ms.
            delayNotification(intent.getStringExtra("notification_tag"), 2000L);
        }
    }

    public void delayNotification(String tag, long delayMillis) {
        // The Handler binds to the calling thread's looper; a null tag is sent as the quoted text
        // "null" because of String.valueOf.
        new Handler().postDelayed(() -> helper.callToJS("Script.notification(" + JSONObject.quote(String.valueOf(tag)) + ")"), delayMillis);
    }

    public void getMetaData() {
        try {
            ApplicationInfo appInfo = helper.activity.getPackageManager().getApplicationInfo(helper.activity.getPackageName(), PackageManager.GET_META_DATA);
            // 从清单文件中读取
            helper.gameId = appInfo.metaData.getInt("VALNONOR_GAMEID", 0);
            helper.appId = appInfo.metaData.getInt("VALNONOR_APPID", 0);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("NameNotFoundException", Objects.requireNonNull(e.getMessage()));
        }
    }


    public void showDialog() {
        // Relies on manager having been set by init.
        helper.manager.showdialog();
    }

    public void onRestart() {
        helper.manager.ReStartServer();//sdk重启服务
    }

    public static void login() {
        // Login errors go to the script as the Gson-serialized error object. On success the
        // floating view is shown with a logout listener, the username is stored, and the whole
        // LogincallBack object is passed as a JSON literal.
        helper.manager.showLogin(helper.activity, new OnLoginListener() {
            @Override
            public void loginError(LoginErrorMsg loginErrorMsg) {
                Gson gson = new Gson();
                String str = gson.toJson(loginErrorMsg, LoginErrorMsg.class);
                helper.callToJS("Script.loginError(" + str + ")");
            }

            @Override
            public void loginSuccess(LogincallBack logincallBack) {
                helper.manager.showFloatView(new OnLogoutListener() {
                    @Override
                    public void logoutError(LogoutErrorMsg logoutErrorMsg) {
                        helper.callToJS("Script.logoutError(" + JSONObject.quote(logoutErrorMsg.msg)
                                + ")");
                    }

                    @Override
                    public void logoutSuccess(LogoutcallBack logoutcallBack) {
                        // SDK memory is recycled before the script hears of the logout; the
                        // username comes from the SDK callback.
                        helper.manager.recycle();//sdk 内存回收
                        helper.callToJS("Script.logoutSuccess(" + JSONObject.quote(logoutcallBack.username)
                                + ")");
                    }
                });
                helper.userName = logincallBack.username;
                Gson gson = new Gson();
                String str = gson.toJson(logincallBack, LogincallBack.class);
                helper.callToJS("Script.loginSuccess(" + str + ")");

            }

        });
    }

    public static void logout() {
        // Reports the stored userName, which is not cleared here, so getJavaData keeps returning
        // it after logout.
        helper.manager.recycle();//sdk 内存回收
        helper.callToJS("Script.logoutSuccess(" + JSONObject.quote(helper.userName)
                + ")");
    }

    public static void payment(String roleId, String serverId, String roleName, String payAmount,
                               String extension, String productName, String paymentType) {
        // All order fields are passed through unchanged; both outcomes reach the script as
        // Gson-serialized JSON object literals.
        helper.manager.showPay(helper.activity, roleId, serverId, roleName, payAmount,
                extension, productName, paymentType, new OnPaymentListener() {
                    @Override
                    public void paymentError(PaymentErrorMsg paymentErrorMsg) {

                        Gson gson = new Gson();
                        String str = gson.toJson(paymentErrorMsg, PaymentErrorMsg.class);
                        helper.callToJS("Script.paymentError(" + str + ")");
                    }

                    @Override
                    public void paymentSuccess(PaymentCallbackInfo paymentCallbackInfo) {
                        Gson gson = new Gson();
                        String str = gson.toJson(paymentCallbackInfo,
                                PaymentCallbackInfo.class);
                        helper.callToJS("Script.paymentSuccess(" + str + ")");
                    }
                });
    }
}
