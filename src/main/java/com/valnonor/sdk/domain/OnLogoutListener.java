/*
 * Logout outcome callback; FloatWindowManager.showFloat keeps the one it is given in a static
 * field until recycle.
 */
package com.valnonor.sdk.domain;

public interface OnLogoutListener {
    void logoutError(LogoutErrorMsg logoutErrorMsg);

    void logoutSuccess(LogoutcallBack logoutcallBack);
}
