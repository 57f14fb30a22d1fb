/*
 * Display extras kept per chat message: selection and time flags, send progress, a vanish counter,
 * tip text, and parsed notification, mention, meeting and location content.
 */
package io.openim.android.ouicore.entity;

import android.text.SpannableStringBuilder;

public class MsgExpand {
    /**
     * 消息是否被选择 ,多选时有用
     */
    public boolean isChoice;

    public boolean isShowTime;

    /**
     * 发送的进度
     */
    public long sendProgress = 0L;

    /**
     * 阅后即焚
     */
    public int readVanishNum;

    public CharSequence tips;
    public NotificationMsg notificationMsg;
    public AtMsgInfo atMsgInfo;
    public MeetingInfo meetingInfo;
    public LocationInfo locationInfo;
    /**
     * Marked transient, so Java serialization skips this prebuilt text.
     */
    public transient SpannableStringBuilder sequence;
}
