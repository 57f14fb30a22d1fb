// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: the answer of one call.
package io.openim.android.sdk.listener;

public interface OnBase<T> {
    default void onError(int code, String error) {
    }

    void onSuccess(T data);
}
