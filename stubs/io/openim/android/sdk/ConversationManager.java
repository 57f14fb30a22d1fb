// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: the signed-in
// user's conversations, kept by the in-memory IMServer.
package io.openim.android.sdk;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationManager extends Manager {
    ConversationManager(OpenIMClient client) {
        super(client);
    }

    /** Newest message first. */
    public void getAllConversationList(OnBase<List<ConversationInfo>> callBack) {
        String self = self(callBack);
        if (self == null) return;
        List<ConversationInfo> list = new ArrayList<>();
        for (IMServer.Chat chat : IMServer.chats(self).values()) list.add(chat.info(self));
        list.sort((a, b) -> Long.compare(b.latestMsgSendTime, a.latestMsgSendTime));
        callBack.onSuccess(list);
    }

    /** Made when the user has none with sourceID yet. */
    public void getOneConversation(OnBase<ConversationInfo> callBack, String sourceID, int sessionType) {
        String self = self(callBack);
        if (self == null) return;
        callBack.onSuccess(IMServer.chat(self, sourceID, sessionType).info(self));
    }

    /** "" when no user is signed in. sessionType SINGLE_CHAT for a user, else a group. */
    public String getConversationIDBySessionType(String sourceID, int sessionType) {
        return client.userID == null ? "" : IMServer.conversationID(client.userID, sourceID, sessionType);
    }

    /** IDs the user has no conversation for are passed over. */
    public void getMultipleConversation(OnBase<List<ConversationInfo>> callBack, List<String> conversationIDs) {
        String self = self(callBack);
        if (self == null) return;
        List<ConversationInfo> list = new ArrayList<>();
        for (String id : conversationIDs) {
            IMServer.Chat chat = IMServer.chats(self).get(id);
            if (chat != null) list.add(chat.info(self));
        }
        callBack.onSuccess(list);
    }

    public void getTotalUnreadMsgCount(OnBase<String> callBack) {
        String self = self(callBack);
        if (self == null) return;
        int count = 0;
        for (IMServer.Chat chat : IMServer.chats(self).values()) count += chat.info(self).unreadCount;
        callBack.onSuccess(String.valueOf(count));
    }

    public void setConversationDraft(OnBase<String> callBack, String conversationID, String draftText) {
        IMServer.Chat chat = chat(callBack, conversationID);
        if (chat == null) return;
        chat.info.draftText = draftText;
        callBack.onSuccess("");
    }

    public void deleteConversationAndDeleteAllMsg(OnBase<String> callBack, String conversationID) {
        IMServer.Chat chat = chat(callBack, conversationID);
        if (chat == null) return;
        IMServer.chats(client.userID).remove(conversationID);
        callBack.onSuccess("");
    }
}
