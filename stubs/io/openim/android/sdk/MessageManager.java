// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: makes, sends and
// keeps messages through the in-memory IMServer; each user keeps a copy of every message of a chat.
package io.openim.android.sdk;

import io.openim.android.sdk.listener.OnAdvanceMsgListener;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnMsgSendCallback;
import io.openim.android.sdk.models.AdvancedMessage;
import io.openim.android.sdk.models.CustomElem;
import io.openim.android.sdk.models.FileElem;
import io.openim.android.sdk.models.GroupMembersInfo;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.OfflinePushInfo;
import io.openim.android.sdk.models.PictureElem;
import io.openim.android.sdk.models.SoundElem;
import io.openim.android.sdk.models.TextElem;
import io.openim.android.sdk.models.VideoElem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MessageManager extends Manager {
    public static final int TEXT = 101, PICTURE = 102, VOICE = 103, VIDEO = 104, FILE = 105, CUSTOM = 110, REVOKED = 111;
    OnAdvanceMsgListener listener;

    MessageManager(OpenIMClient client) {
        super(client);
    }

    public void setAdvancedMsgListener(OnAdvanceMsgListener listener) {
        this.listener = listener;
    }

    private static Message create(int contentType) {
        Message message = new Message();
        message.clientMsgID = UUID.randomUUID().toString();
        message.createTime = System.currentTimeMillis();
        message.contentType = contentType;
        message.status = 1;
        return message;
    }

    public Message createTextMessage(String text) {
        Message message = create(TEXT);
        message.textElem = new TextElem();
        message.textElem.content = text;
        return message;
    }

    public Message createImageMessageFromFullPath(String imagePath) {
        Message message = create(PICTURE);
        message.pictureElem = new PictureElem();
        // Only sourcePath is set, unlike the OpenIM SDK, which also fills in the picture's size
        // and dimensions from the file.
        message.pictureElem.sourcePath = imagePath;
        return message;
    }

    public Message createSoundMessageFromFullPath(String soundPath, long duration) {
        Message message = create(VOICE);
        message.soundElem = new SoundElem();
        message.soundElem.soundPath = soundPath;
        message.soundElem.duration = duration;
        return message;
    }

    public Message createVideoMessageFromFullPath(String videoPath, String videoType, long duration, String snapshotPath) {
        Message message = create(VIDEO);
        message.videoElem = new VideoElem();
        message.videoElem.videoPath = videoPath;
        message.videoElem.videoType = videoType;
        message.videoElem.duration = duration;
        message.videoElem.snapshotPath = snapshotPath;
        return message;
    }

    public Message createFileMessageFromFullPath(String filePath, String fileName) {
        Message message = create(FILE);
        message.fileElem = new FileElem();
        message.fileElem.filePath = filePath;
        message.fileElem.fileName = fileName;
        return message;
    }

    public Message createCustomMessage(String data, String extension, String description) {
        Message message = create(CUSTOM);
        message.customElem = new CustomElem();
        message.customElem.data = data;
        message.customElem.extension = extension;
        message.customElem.description = description;
        return message;
    }

    /**
     * To the group recvGid when it is given, else to the user recvUid. Refused when the sender is
     * not in the group, the user is unknown or has blacklisted the sender, or a file of the message
     * is missing. Each receiver's client that is signed in hears the message.
     */
    public void sendMessage(OnMsgSendCallback callBack, Message message, String recvUid, String recvGid, OfflinePushInfo offlinePushInfo) {
        // offlinePushInfo is ignored, unlike the OpenIM SDK, which sends it with the message for
        // offline push notifications.
        String self = self(callBack);
        if (self == null) return;
        boolean group = recvGid != null && !recvGid.isEmpty();
        Set<String> to = new LinkedHashSet<>();
        to.add(self);
        if (group) {
            if (IMServer.member(recvGid, self) == null) {
                callBack.onError(IMServer.ERR_NOT_MEMBER, "not in group " + recvGid);
                return;
            }
            for (GroupMembersInfo m : IMServer.members.get(recvGid)) to.add(m.userID);
        } else if (recvUid == null || !IMServer.users.containsKey(recvUid)) {
            callBack.onError(IMServer.ERR_NOT_FOUND, "no user " + recvUid);
            return;
        } else if (IMServer.set(IMServer.blacklists, recvUid).contains(self)) {
            callBack.onError(IMServer.ERR_BLOCKED, "blocked by " + recvUid);
            return;
        } else {
            to.add(recvUid);
        }
        List<String> files = files(message);
        for (String path : files) {
            if (path == null || !new File(path).isFile()) {
                callBack.onError(IMServer.ERR_NOT_FOUND, "no file " + path);
                return;
            }
        }
        // Progress is reported once, at 100, unlike the OpenIM SDK, which reports upload progress
        // step by step while the files go up.
        if (!files.isEmpty()) callBack.onProgress(100);
        message.serverMsgID = UUID.randomUUID().toString();
        message.sendTime = System.currentTimeMillis();
        message.sessionType = group ? IMServer.GROUP_CHAT : IMServer.SINGLE_CHAT;
        message.sendID = self;
        message.recvID = group ? null : recvUid;
        message.groupID = group ? recvGid : null;
        message.senderNickname = IMServer.users.get(self).nickname;
        message.status = 2;
        for (String userID : to) {
            Message copy = IMServer.copy(message, Message.class);
            IMServer.chat(userID, group ? recvGid : userID.equals(self) ? recvUid : self, message.sessionType).messages.add(copy);
            if (userID.equals(self)) continue;
            for (OpenIMClient other : IMServer.clients)
                if (userID.equals(other.userID) && other.messageManager.listener != null)
                    other.messageManager.listener.onRecvNewMessage(copy);
        }
        callBack.onSuccess(message);
    }

    private static List<String> files(Message message) {
        List<String> files = new ArrayList<>();
        if (message.pictureElem != null) files.add(message.pictureElem.sourcePath);
        if (message.soundElem != null) files.add(message.soundElem.soundPath);
        if (message.videoElem != null) {
            files.add(message.videoElem.videoPath);
            files.add(message.videoElem.snapshotPath);
        }
        if (message.fileElem != null) files.add(message.fileElem.filePath);
        return files;
    }

    /** Older messages: the newest `count` before startMsg, or before the end when it is null. */
    public void getAdvancedHistoryMessageList(OnBase<AdvancedMessage> callBack, String conversationID, Message startMsg, int count) {
        IMServer.Chat chat = chat(callBack, conversationID);
        if (chat == null) return;
        int end = startMsg == null ? chat.messages.size() : Math.max(0, chat.messages.indexOf(chat.find(startMsg.clientMsgID)));
        int from = Math.max(0, end - count);
        callBack.onSuccess(page(chat, from, end, from == 0));
    }

    /** Newer messages: the oldest `count` after startMsg, or from the start when it is null. */
    public void getAdvancedHistoryMessageListReverse(OnBase<AdvancedMessage> callBack, String conversationID, Message startMsg, int count) {
        IMServer.Chat chat = chat(callBack, conversationID);
        if (chat == null) return;
        int from = startMsg == null ? 0 : chat.messages.indexOf(chat.find(startMsg.clientMsgID)) + 1;
        int end = Math.min(chat.messages.size(), from + count);
        callBack.onSuccess(page(chat, from, end, end == chat.messages.size()));
    }

    private static AdvancedMessage page(IMServer.Chat chat, int from, int end, boolean isEnd) {
        AdvancedMessage page = new AdvancedMessage();
        page.messageList = new ArrayList<>(chat.messages.subList(from, end));
        page.isEnd = isEnd;
        return page;
    }

    public void markConversationMessageAsRead(String conversationID, OnBase<String> callBack) {
        markMessageAsReadByConID(callBack, conversationID);
    }

    public void markMessageAsReadByConID(OnBase<String> callBack, String conversationID) {
        IMServer.Chat chat = chat(callBack, conversationID);
        if (chat == null) return;
        // Only the signed-in user's copies are flagged, unlike the OpenIM SDK, which also sends
        // the sender a read receipt in single chats.
        for (Message m : chat.messages) m.isRead = true;
        callBack.onSuccess("");
    }

    /** IDs not in the chat are passed over. */
    public void markMessagesAsReadByMsgID(String conversationID, List<String> clientMsgIDs, OnBase<String> callBack) {
        IMServer.Chat chat = chat(callBack, conversationID);
        if (chat == null) return;
        for (String id : clientMsgIDs) {
            Message m = chat.find(id);
            if (m != null) m.isRead = true;
        }
        callBack.onSuccess("");
    }

    /** Deletes the message from the signed-in user's chat. */
    public void deleteMessageFromLocalAndSvr(String conversationID, String clientMsgID, OnBase<String> callBack) {
        IMServer.Chat chat = chat(callBack, conversationID);
        if (chat == null) return;
        if (!chat.messages.remove(chat.find(clientMsgID))) {
            callBack.onError(IMServer.ERR_NOT_FOUND, "no message " + clientMsgID);
            return;
        }
        callBack.onSuccess("");
    }

    /** Only the sender revokes; every copy of the message turns into a REVOKED one without content. */
    public void revokeMessageV2(OnBase<String> callBack, String conversationID, String clientMsgID) {
        IMServer.Chat chat = chat(callBack, conversationID);
        if (chat == null) return;
        Message message = chat.find(clientMsgID);
        if (message == null || !message.sendID.equals(client.userID)) {
            callBack.onError(IMServer.ERR_NOT_FOUND, "no message of yours " + clientMsgID);
            return;
        }
        for (Map<String, IMServer.Chat> chats : IMServer.chats.values()) {
            IMServer.Chat other = chats.get(conversationID);
            Message copy = other == null ? null : other.find(clientMsgID);
            if (copy == null) continue;
            copy.contentType = REVOKED;
            copy.textElem = null;
            copy.pictureElem = null;
            copy.soundElem = null;
            copy.videoElem = null;
            copy.fileElem = null;
            copy.customElem = null;
        }
        callBack.onSuccess("");
    }

    /** Empties the signed-in user's chat and keeps the conversation. */
    public void clearConversationAndDeleteAllMsg(String conversationID, OnBase<String> callBack) {
        IMServer.Chat chat = chat(callBack, conversationID);
        if (chat == null) return;
        chat.messages.clear();
        callBack.onSuccess("");
    }
}
