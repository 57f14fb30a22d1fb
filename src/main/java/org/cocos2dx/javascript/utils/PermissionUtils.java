/*
 * Tracks one pending unknown-sources install request. getPer answers at once when installs are
 * already allowed; otherwise it remembers the code and opens settings. The activity forwards every
 * onActivityResult here, and only the remembered code triggers the callback. The callback reads
 * the permission again, because the settings page returns no answer of its own.
 */
package org.cocos2dx.javascript.utils;

import android.app.Activity;

import com.cocos.js.AndroidHelper;

/**
 * 安装未知来源应用的权限检查，没有权限时去设置页，回来后把结果交给监听者
 */
public class PermissionUtils {
    private final Activity activity;
    private PermissionBackListener listener;
    /**
     * -1 means nothing is pending; a second getPer before the first returns replaces the code.
     */
    private int requestCode = -1;

    public interface PermissionBackListener {
        /**
         * @param requestCode getPer 的 requestCode
         * @param granted     是否有权限
         */
        void onPermissionBack(int requestCode, boolean granted);
    }

    public PermissionUtils(Activity activity) {
        this.activity = activity;
    }

    public void setPermissionBackListener(PermissionBackListener listener) {
        this.listener = listener;
    }

    /**
     * @param requestCode 10010: 安装未知来源应用, AndroidHelper.gotoSetting 的设置页
     */
    public void getPer(int requestCode, int type, String[] permissions) {
        if (isGranted()) {
            back(requestCode);
            return;
        }
        this.requestCode = requestCode;
        AndroidHelper.gotoSetting(requestCode);
    }

    /**
     * 从设置页返回时由 Activity 的 onActivityResult 调用
     */
    public void onActivityResult(int requestCode) {
        if (requestCode == this.requestCode) {
            // Cleared before the callback, so a repeated result for the same code reports nothing.
            this.requestCode = -1;
            back(requestCode);
        }
    }

    private boolean isGranted() {
        return activity.getPackageManager().canRequestPackageInstalls();
    }

    private void back(int requestCode) {
        if (listener != null) {
            // With no listener set, the result is dropped.
            listener.onPermissionBack(requestCode, isGranted());
        }
    }
}
