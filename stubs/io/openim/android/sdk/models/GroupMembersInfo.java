// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: one member of a group.
package io.openim.android.sdk.models;

public class GroupMembersInfo {
    public String groupID;
    public String userID;
    public String nickname;
    /** 1 member, 2 admin, 3 owner */
    public int roleLevel;
    public long joinTime;
    public int joinSource;
}
