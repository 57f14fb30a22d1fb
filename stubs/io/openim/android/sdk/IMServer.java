// Stand-in for the OpenIM chat server, which is not served: the in-memory state that every
// OpenIMClient of this process shares (users and their tokens, each user's chats, groups, friends,
// blacklists). One thread at a time.
package io.openim.android.sdk;

import com.google.gson.Gson;

import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class IMServer {
    public static final int SINGLE_CHAT = 1, GROUP_CHAT = 3;
    /** Error codes of this stand-in. */
    public static final int ERR_ARGS = 1001, ERR_NOT_LOGGED_IN = 1002, ERR_TOKEN = 1003,
        ERR_NOT_FOUND = 1004, ERR_NOT_MEMBER = 1005, ERR_BLOCKED = 1006, ERR_EXISTS = 1007, ERR_NOT_CONNECTED = 1008;

    static final Map<String, String> tokens = new HashMap<>();
    static final Map<String, UserInfo> users = new HashMap<>();
    /** userID -> conversationID -> that user's chat */
    static final Map<String, Map<String, Chat>> chats = new HashMap<>();
    static final Map<String, GroupInfo> groups = new HashMap<>();
    static final Map<String, List<GroupMembersInfo>> members = new HashMap<>();
    static final Map<String, Set<String>> friends = new HashMap<>();
    static final Map<String, Set<String>> blacklists = new HashMap<>();
    /** connected clients */
    static final List<OpenIMClient> clients = new ArrayList<>();
    static final Gson gson = new Gson();

    /**
     * What the app's own server does for a user: makes it known and issues it a new token. Clients
     * signed in with the old token are signed out and told the token expired.
     */
    public static String register(String userID, String nickname) {
        UserInfo user = users.computeIfAbsent(userID, k -> new UserInfo());
        user.userID = userID;
        user.nickname = nickname;
        String token = UUID.randomUUID().toString();
        tokens.put(userID, token);
        for (OpenIMClient client : new ArrayList<>(clients)) {
            if (userID.equals(client.userID)) {
                client.signOut();
                client.connListener.onUserTokenExpired();
            }
        }
        return token;
    }

    /** What the app's own server does when two users become friends. */
    public static void addFriend(String userID, String friendID) {
        set(friends, userID).add(friendID);
        set(friends, friendID).add(userID);
    }

    static Set<String> set(Map<String, Set<String>> map, String userID) {
        return map.computeIfAbsent(userID, k -> new HashSet<>());
    }

    static Map<String, Chat> chats(String userID) {
        return chats.computeIfAbsent(userID, k -> new HashMap<>());
    }

    /** Single chats have one ID for both sides. */
    static String conversationID(String userID, String sourceID, int sessionType) {
        if (sessionType != SINGLE_CHAT) return "group_" + sourceID;
        return userID.compareTo(sourceID) < 0 ? "single_" + userID + "_" + sourceID : "single_" + sourceID + "_" + userID;
    }

    /** The user's chat with sourceID (a user, or a group for GROUP_CHAT), made when missing. */
    static Chat chat(String userID, String sourceID, int sessionType) {
        String id = conversationID(userID, sourceID, sessionType);
        return chats(userID).computeIfAbsent(id, k -> new Chat(id, sourceID, sessionType));
    }

    static GroupMembersInfo member(String groupID, String userID) {
        for (GroupMembersInfo m : members.getOrDefault(groupID, new ArrayList<>()))
            if (m.userID.equals(userID)) return m;
        return null;
    }

    static <T> T copy(T o, Class<T> type) {
        return gson.fromJson(gson.toJson(o), type);
    }

    static class Chat {
        final ConversationInfo info = new ConversationInfo();
        /** oldest first */
        final List<Message> messages = new ArrayList<>();

        Chat(String id, String sourceID, int sessionType) {
            info.conversationID = id;
            info.conversationType = sessionType;
            if (sessionType == SINGLE_CHAT) info.userID = sourceID;
            else info.groupID = sourceID;
        }

        /** The info with name, unread count and newest message as they are now. */
        ConversationInfo info(String userID) {
            int unread = 0;
            for (Message m : messages)
                if (!m.isRead && !userID.equals(m.sendID)) unread++;
            info.unreadCount = unread;
            Message last = messages.isEmpty() ? null : messages.get(messages.size() - 1);
            info.latestMsg = last == null ? "" : gson.toJson(last);
            info.latestMsgSendTime = last == null ? 0 : last.sendTime;
            UserInfo user = info.userID == null ? null : users.get(info.userID);
            GroupInfo group = info.groupID == null ? null : groups.get(info.groupID);
            info.showName = user != null ? user.nickname : group != null ? group.groupName : null;
            return info;
        }

        Message find(String clientMsgID) {
            for (Message m : messages)
                if (m.clientMsgID.equals(clientMsgID)) return m;
            return null;
        }
    }
}
