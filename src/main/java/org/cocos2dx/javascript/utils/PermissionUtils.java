package org.cocos2dx.javascript.utils;

import android.app.Activity;

import com.cocos.js.AndroidHelper;
import com.hjq.permissions.XXPermissions;

/**
 * 权限检查，没有权限时去设置页，回来后把结果交给监听者
 */
public class PermissionUtils {
    private final Activity activity;
    private PermissionBackListener listener;
    private int requestCode = -1;
    private String[] permissions;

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
     * @param requestCode 10010: 安装未知来源应用；其他: AndroidHelper.gotoSetting 的设置页
     * @param type        1: 没有权限时打开设置页，回来后再回调；其他: 立即回调
     * @param permissions requestCode 不是 10010 时要检查的权限
     */
    public void getPer(int requestCode, int type, String[] permissions) {
        this.permissions = permissions;
        if (isGranted(requestCode) || type != 1) {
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
            this.requestCode = -1;
            back(requestCode);
        }
    }

    private boolean isGranted(int requestCode) {
        if (requestCode == 10010) {
            return activity.getPackageManager().canRequestPackageInstalls();
        }
        return XXPermissions.isGranted(activity, permissions);
    }

    private void back(int requestCode) {
        if (listener != null) {
            listener.onPermissionBack(requestCode, isGranted(requestCode));
        }
    }
}
