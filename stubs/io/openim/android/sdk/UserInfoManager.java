// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: users' profiles,
// kept by the in-memory IMServer.
package io.openim.android.sdk;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserInfoManager extends Manager {
    UserInfoManager(OpenIMClient client) {
        super(client);
    }

    public void getSelfUserInfo(OnBase<UserInfo> callBack) {
        String self = self(callBack);
        if (self == null) return;
        callBack.onSuccess(IMServer.users.get(self));
    }

    /** userID must be the signed-in user's. */
    public void setSelfInfo(OnBase<String> callBack, String userID, String nickname, int faceURL, int gender,
                            String phoneNumber, long birth, String email, String ex) {
        String self = self(callBack);
        if (self == null) return;
        if (!self.equals(userID)) {
            callBack.onError(IMServer.ERR_ARGS, "not your user " + userID);
            return;
        }
        UserInfo user = IMServer.users.get(self);
        user.nickname = nickname;
        user.faceURL = String.valueOf(faceURL);
        user.gender = gender;
        user.phoneNumber = phoneNumber;
        user.birth = birth;
        user.email = email;
        user.ex = ex;
        callBack.onSuccess("");
    }

    /** IDs of no user are passed over. */
    public void getUsersInfo(OnBase<List<UserInfo>> callBack, List<String> userIDList) {
        if (self(callBack) == null) return;
        List<UserInfo> list = new ArrayList<>();
        for (String id : userIDList)
            if (IMServer.users.containsKey(id)) list.add(IMServer.users.get(id));
        callBack.onSuccess(list);
    }

    /** As getUsersInfo: the server's memory is the cache. groupID is not used. */
    public void getUsersInfoWithCache(OnBase<List<UserInfo>> callBack, List<String> userIDList, String groupID) {
        getUsersInfo(callBack, userIDList);
    }
}
