// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: connection and sign-in changes of a client.
package io.openim.android.sdk.listener;

public interface OnConnListener {
    default void onConnecting() {
    }

    default void onConnectSuccess() {
    }

    default void onConnectFailed(int code, String error) {
    }

    /** The same user signed in on another client. */
    default void onKickedOffline() {
    }

    /** The server issued the user a new token. */
    default void onUserTokenExpired() {
    }
}
