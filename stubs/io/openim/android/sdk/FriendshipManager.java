// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: the signed-in
// user's friends and blacklist, kept by the in-memory IMServer.
package io.openim.android.sdk;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FriendshipManager extends Manager {
    FriendshipManager(OpenIMClient client) {
        super(client);
    }

    /** Ends the friendship on both sides. */
    public void deleteFriend(OnBase<String> callBack, String friendUserID) {
        String self = self(callBack);
        if (self == null) return;
        if (!IMServer.set(IMServer.friends, self).remove(friendUserID)) {
            callBack.onError(IMServer.ERR_NOT_FOUND, "not a friend " + friendUserID);
            return;
        }
        IMServer.set(IMServer.friends, friendUserID).remove(self);
        callBack.onSuccess("");
    }

    /** Of the given users, those who are friends. */
    public void getFriendsInfo(OnBase<List<UserInfo>> callBack, List<String> userIDList) {
        String self = self(callBack);
        if (self == null) return;
        List<String> ids = new ArrayList<>(userIDList);
        ids.retainAll(IMServer.set(IMServer.friends, self));
        callBack.onSuccess(users(ids));
    }

    /** A blacklisted user's messages to the signed-in user are refused. */
    public void addBlacklist(OnBase<String> callBack, String blackUserID) {
        String self = self(callBack);
        if (self == null) return;
        if (!IMServer.users.containsKey(blackUserID)) {
            callBack.onError(IMServer.ERR_NOT_FOUND, "no user " + blackUserID);
            return;
        }
        IMServer.set(IMServer.blacklists, self).add(blackUserID);
        callBack.onSuccess("");
    }

    public void removeBlacklist(OnBase<String> callBack, String blackUserID) {
        String self = self(callBack);
        if (self == null) return;
        if (!IMServer.set(IMServer.blacklists, self).remove(blackUserID)) {
            callBack.onError(IMServer.ERR_NOT_FOUND, "not blacklisted " + blackUserID);
            return;
        }
        callBack.onSuccess("");
    }

    public void getBlacklist(OnBase<List<UserInfo>> callBack) {
        String self = self(callBack);
        if (self == null) return;
        callBack.onSuccess(users(IMServer.set(IMServer.blacklists, self)));
    }

    private static List<UserInfo> users(Collection<String> userIDs) {
        List<UserInfo> list = new ArrayList<>();
        for (String id : userIDs)
            if (IMServer.users.containsKey(id)) list.add(IMServer.users.get(id));
        return list;
    }
}
