// Stand-in for the XXPermissions library (com.hjq.permissions), which is not served: checks and asks for
// runtime permissions through the platform. The activity hands the system's answers on through
// onRequestPermissionsResult and onActivityResult.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class XXPermissions {
    private static final Map<Integer, OnPermissionCallback> requests = new HashMap<>();
    private static final Map<Integer, Runnable> pages = new HashMap<>();
    private static int lastCode = 0x5800;
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        return permission(Arrays.asList(permissions));
    }

    public XXPermissions permission(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    /**
     * The library checks the manifest here; nothing is checked.
     */
    public XXPermissions unchecked() {
        return this;
    }

    public void request(OnPermissionCallback callback) {
        if (permissions.isEmpty()) {
            throw new IllegalArgumentException("The requested permissions are empty");
        }
        if (isGranted(activity, permissions)) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        requests.put(++lastCode, callback);
        // Every permission, special ones included, goes to the runtime dialog here; the library
        // sends special permissions such as all-files access to their own settings pages instead
        // of the dialog.
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), lastCode);
    }

    public static boolean isGranted(Context context, String... permissions) {
        return isGranted(context, Arrays.asList(permissions));
    }

    public static boolean isGranted(Context context, List<String> permissions) {
        if (permissions.isEmpty()) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the app's settings page; the callback hears whether all are granted on the way back.
     */
    public static void startPermissionActivity(Activity activity, String[] permissions, OnPermissionPageCallback callback) {
        pages.put(++lastCode, () -> {
            if (isGranted(activity, permissions)) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        });
        // The page here is always the app details page, whatever the permissions; the library
        // chooses the settings page that fits the requested permissions.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, lastCode);
    }

    /**
     * The activity's onRequestPermissionsResult hands the system's answer here.
     *
     * @return whether the request was one of these
     */
    public static boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        OnPermissionCallback callback = requests.remove(requestCode);
        if (callback == null) {
            return false;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
                never |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
        return true;
    }

    /**
     * The activity's onActivityResult hands the return from the settings page here.
     *
     * @return whether the page was opened by startPermissionActivity
     */
    public static boolean onActivityResult(int requestCode) {
        Runnable page = pages.remove(requestCode);
        if (page != null) {
            page.run();
        }
        return page != null;
    }
}
