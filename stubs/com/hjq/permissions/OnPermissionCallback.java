// Stand-in for the XXPermissions library (com.hjq.permissions), which is not served: the answer to a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * @param permissions the granted ones
     * @param all         every requested permission is granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param permissions the denied ones
     * @param never       one of them is denied for good (the system will not ask again)
     */
    void onDenied(List<String> permissions, boolean never);
}
