/*
 * Holds the group and the member who left it for one group-quit notification.
 */
package io.openim.android.ouicore.entity;

import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;

public class GroupQuitNotification {
    public GroupInfo group;

    public GroupMembersInfo quitUser;

}
