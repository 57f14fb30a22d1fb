/*
 * Status values IMEvent pushes into IM's helper: connection progress and login outcome.
 */
package io.openim.android.ouicore.im;

public class Constants {
    public enum ConnectStatus {
        DEFAULT, CONNECT_ING, CONNECT_SUC, CONNECT_FAIL
    }

    public enum LoginStatus {
        LOGOUT, SUCCESS, LOGGING, FAIL, KICKED, USER_TOKEN_EXPIRED
    }
}
