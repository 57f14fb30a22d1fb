// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: groups and their
// members, kept by the in-memory IMServer. Joining needs no approval.
package io.openim.android.sdk;

import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GroupManager extends Manager {
    /** joinSource of a member who was invited; the creator's users are added as invited too */
    public static final int INVITED = 2;

    GroupManager(OpenIMClient client) {
        super(client);
    }

    /**
     * The owner (the signed-in user when ownerUserID is empty), the admins and the users become
     * members. groupInfo.groupID is made when empty and must not be taken yet.
     */
    public void createGroup(List<String> userIDList, List<String> adminUserIDList, GroupInfo groupInfo, String ownerUserID, OnBase<GroupInfo> callBack) {
        String self = self(callBack);
        if (self == null) return;
        GroupInfo group = IMServer.copy(groupInfo, GroupInfo.class);
        if (group.groupID == null || group.groupID.isEmpty()) group.groupID = UUID.randomUUID().toString();
        if (IMServer.groups.containsKey(group.groupID)) {
            callBack.onError(IMServer.ERR_EXISTS, "group exists " + group.groupID);
            return;
        }
        group.ownerUserID = ownerUserID == null || ownerUserID.isEmpty() ? self : ownerUserID;
        group.createTime = System.currentTimeMillis();
        IMServer.groups.put(group.groupID, group);
        IMServer.members.put(group.groupID, new ArrayList<>());
        add(group.groupID, group.ownerUserID, 3, INVITED);
        for (String id : adminUserIDList) add(group.groupID, id, 2, INVITED);
        for (String id : userIDList) add(group.groupID, id, 1, INVITED);
        callBack.onSuccess(info(group.groupID));
    }

    /** Users not known to the server, or already members, are passed over. */
    private static void add(String groupID, String userID, int roleLevel, int joinSource) {
        if (!IMServer.users.containsKey(userID) || IMServer.member(groupID, userID) != null) return;
        GroupMembersInfo member = new GroupMembersInfo();
        member.groupID = groupID;
        member.userID = userID;
        member.nickname = IMServer.users.get(userID).nickname;
        member.roleLevel = roleLevel;
        member.joinTime = System.currentTimeMillis();
        member.joinSource = joinSource;
        IMServer.members.get(groupID).add(member);
    }

    private static GroupInfo info(String groupID) {
        GroupInfo group = IMServer.groups.get(groupID);
        group.memberCount = IMServer.members.get(groupID).size();
        return group;
    }

    public void joinGroup(OnBase<String> callBack, String groupID, String reqMsg, int joinSource) {
        String self = self(callBack);
        if (self == null) return;
        if (!IMServer.groups.containsKey(groupID)) {
            callBack.onError(IMServer.ERR_NOT_FOUND, "no group " + groupID);
            return;
        }
        if (IMServer.member(groupID, self) != null) {
            callBack.onError(IMServer.ERR_EXISTS, "already in group " + groupID);
            return;
        }
        // reqMsg is ignored and the user joins at once, unlike the OpenIM SDK, where a join is an
        // application that the group's verification setting may hold for approval.
        add(groupID, self, 1, joinSource);
        callBack.onSuccess("");
    }

    public void quitGroup(OnBase<String> callBack, String groupID) {
        String self = self(callBack);
        if (self == null) return;
        GroupMembersInfo member = IMServer.member(groupID, self);
        if (member == null) {
            callBack.onError(IMServer.ERR_NOT_MEMBER, "not in group " + groupID);
            return;
        }
        IMServer.members.get(groupID).remove(member);
        callBack.onSuccess("");
    }

    /** Only a member invites. */
    public void inviteUserToGroup(OnBase<String> callBack, String groupID, List<String> userIDList, String reason) {
        String self = self(callBack);
        if (self == null) return;
        if (IMServer.member(groupID, self) == null) {
            callBack.onError(IMServer.ERR_NOT_MEMBER, "not in group " + groupID);
            return;
        }
        for (String id : userIDList) add(groupID, id, 1, INVITED);
        callBack.onSuccess("");
    }

    /** filter 0 gives every member, else those of that roleLevel; then offset and count apply. */
    public void getGroupMemberList(OnBase<List<GroupMembersInfo>> callBack, String groupID, int filter, int offset, int count) {
        if (self(callBack) == null) return;
        if (!IMServer.groups.containsKey(groupID)) {
            callBack.onError(IMServer.ERR_NOT_FOUND, "no group " + groupID);
            return;
        }
        List<GroupMembersInfo> list = new ArrayList<>();
        for (GroupMembersInfo m : IMServer.members.get(groupID))
            if (filter == 0 || m.roleLevel == filter) list.add(m);
        callBack.onSuccess(new ArrayList<>(list.subList(Math.min(offset, list.size()), Math.min(offset + count, list.size()))));
    }

    /** IDs of no group are passed over. */
    public void getGroupsInfo(OnBase<List<GroupInfo>> callBack, List<String> groupIDList) {
        if (self(callBack) == null) return;
        List<GroupInfo> list = new ArrayList<>();
        for (String id : groupIDList)
            if (IMServer.groups.containsKey(id)) list.add(info(id));
        callBack.onSuccess(list);
    }

    public void getJoinedGroupList(OnBase<List<GroupInfo>> callBack) {
        String self = self(callBack);
        if (self == null) return;
        List<GroupInfo> list = new ArrayList<>();
        for (String id : IMServer.groups.keySet())
            if (IMServer.member(id, self) != null) list.add(info(id));
        callBack.onSuccess(list);
    }
}
