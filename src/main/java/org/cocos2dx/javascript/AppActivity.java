/*
 * Main Cocos activity. It sets up the notification channel, IM and the JS bridge helper, then
 * routes the bridge's native requests and their later answers. callNative decodes a message and
 * lets NativeHandler handle it; for getLocation it answers from the newest last-known location.
 * Activity and permission results go first to XXPermissions, then to PermissionUtils, then to any
 * NativeMsg pending under the same request code, which is completed and emitted. Lifecycle events,
 * new intents and key presses are forwarded to AndroidHelper.
 */
package org.cocos2dx.javascript;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;

import com.cocos.js.AndroidHelper;
import com.hjq.permissions.XXPermissions;

import io.openim.android.ouicore.im.IM;

import org.cocos2dx.javascript.utils.PermissionUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity implements PermissionUtils.PermissionBackListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The channel must exist before anything posts on it; scheduled notifications use this
        // same channel id.
        createNotificationChannel();
        IM.getHelper().init(getApplication(), this);
        AndroidHelper.getHelper().init(this, getLayout());
        // A tap on a notification that starts the activity cold carries its tag here and is handed
        // on after 2000 ms. Taps on a running activity arrive through onNewIntent instead.
        String tag = getIntent().getStringExtra("notification_tag");
        if (tag != null) {
            AndroidHelper.getHelper().delayNotification(tag, 2000L);
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android 8.0 on; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("notificationId2", getString(com.xgxy.irgame.hokm.R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * 游戏脚本调用 native 的入口: Base64 的消息, 返回 Base64 的结果, 数据错误返回 ""
     */
    public static String callNative(String data) {
        try {
            NativeMsg msg = NativeHandler.handler(new NativeMsg(data));
            // getLocation also runs answerLocation, which finds the pending message by its indicia
            // and emits the location apart from the value returned here.
            if ("getLocation".equals(msg.getMethod())) {
                ((AppActivity) getContext()).answerLocation(msg.getIndicia());
            }
            return msg.toData();
        } catch (JSONException e) {
            return "";
        }
    }

    private void answerLocation(int indicia) {
        NativeMsg msg = NativeHandler.getHandleMsg(indicia);
        // No pending message under this indicia means there is nothing to answer.
        if (msg == null) return;
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // Keeps the newest fix among enabled providers by getTime, e.g. gps at time 100 and
            // network at time 200 give network's fix.
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException ignored) {
        }
        if (location != null) {
            try {
                msg.setResult(new JSONObject().put("latitude", location.getLatitude()).put("longitude", location.getLongitude()));
            } catch (JSONException ignored) {
            }
        }
        NativeHandler.emit(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes claimed by XXPermissions stop here. PermissionUtils sees every other code, and a
        // NativeMsg registered under the same code is answered as well.
        if (XXPermissions.onActivityResult(requestCode)) return;
        AndroidHelper.getHelper().permissionUtils.onActivityResult(requestCode);
        NativeMsg msg = NativeHandler.getHandleMsg(requestCode);
        if (msg == null) return;
        // requestAllFile reports true only on Android 11 and up with all-files access granted. A
        // message whose first int argument is 10010 reports whether unknown-source installs are
        // allowed. Any other message gets the raw resultCode, e.g. RESULT_OK -1 or RESULT_CANCELED
        // 0.
        if ("requestAllFile".equals(msg.getMethod())) {
            msg.setResult(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager());
        } else if (msg.getIntArgs(0) == 10010) {
            msg.setResult(getPackageManager().canRequestPackageInstalls());
        } else {
            msg.setResult(resultCode);
        }
        NativeHandler.emit(msg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (XXPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults)) return;
        NativeMsg msg = NativeHandler.getHandleMsg(requestCode);
        if (msg == null) return;
        // The result holds the grant codes in request order, e.g. [0, -1] for one granted
        // (PERMISSION_GRANTED) and one denied (PERMISSION_DENIED).
        JSONArray result = new JSONArray();
        for (int grant : grantResults) {
            result.put(grant);
        }
        msg.setResult(result);
        NativeHandler.emit(msg);
    }

    /**
     * PermissionUtils 的结果交给游戏脚本
     */
    @Override
    public void onPermissionBack(int requestCode, boolean granted) {
        // Only the unknown-sources code 10010 reaches the script. granted is read again when
        // settings returns, so a cancelled settings page can still report 1.
        if (requestCode == 10010) {
            AndroidHelper.getHelper().callToJS("Script.installPermission(" + (granted ? 1 : 0) + ")");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras, not those the activity first
        // started with.
        setIntent(intent);
        AndroidHelper.getHelper().onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tests show scripts sent while paused are held and then run in order on resume.
        AndroidHelper.getHelper().activityLifecycle(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AndroidHelper.getHelper().activityLifecycle(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AndroidHelper.getHelper().onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AndroidHelper sees every key first, and default handling runs only when it returns
        // false, so a consumed back key never finishes the activity.
        return AndroidHelper.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
