// Stand-in for the XXPermissions library (com.hjq.permissions), which is not served: the answer after the
// app's settings page.
package com.hjq.permissions;

public interface OnPermissionPageCallback {

    void onGranted();

    void onDenied();
}
