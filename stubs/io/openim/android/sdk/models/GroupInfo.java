// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: a group.
package io.openim.android.sdk.models;

public class GroupInfo {
    public String groupID;
    public String groupName;
    public String ownerUserID;
    public int memberCount;
    public long createTime;
}
