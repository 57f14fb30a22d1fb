// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: the answer of sendMessage.
package io.openim.android.sdk.listener;

import io.openim.android.sdk.models.Message;

public interface OnMsgSendCallback extends OnBase<Message> {
    /** Upload progress in percent, for messages that carry files. */
    default void onProgress(long progress) {
    }
}
