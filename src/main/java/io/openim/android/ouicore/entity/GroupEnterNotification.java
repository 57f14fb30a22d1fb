/*
 * Carries the group and the member who entered it for one group-entry notification.
 */
package io.openim.android.ouicore.entity;

import io.openim.android.sdk.models.GroupInfo;
import io.openim.android.sdk.models.GroupMembersInfo;

/**
 * 群进入通知
 */
public class GroupEnterNotification {
    public GroupInfo group;

    public GroupMembersInfo entrantUser;
}
