// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: one page of a chat's history, oldest first.
package io.openim.android.sdk.models;

import java.util.List;

public class AdvancedMessage {
    public List<Message> messageList;
    /** no more messages in the direction loaded */
    public boolean isEnd;
}
