// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: hears messages sent to the signed-in user.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.models.Message;

public interface OnAdvanceMsgListener {
    void onRecvNewMessage(Message msg);
}
