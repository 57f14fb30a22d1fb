package io.openim.android.ouicore.entity;

/**
 * Kept in MsgExpand; nothing reads its content yet.
 */
public class MeetingInfo {
}
