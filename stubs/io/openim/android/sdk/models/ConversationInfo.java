// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: a user's view of one chat.
package io.openim.android.sdk.models;

public class ConversationInfo {
    public String conversationID;
    public int conversationType;
    public String userID;
    public String groupID;
    public String showName;
    public String draftText;
    public int unreadCount;
    /** the newest message as JSON, "" when there is none */
    public String latestMsg;
    public long latestMsgSendTime;
}
