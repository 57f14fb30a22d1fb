// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: one chat message; contentType tells which element it carries.
package io.openim.android.sdk.models;

public class Message {
    public String clientMsgID;
    public String serverMsgID;
    public long createTime;
    public long sendTime;
    public int sessionType;
    public String sendID;
    public String recvID;
    public String groupID;
    public String senderNickname;
    public int contentType;
    /** 1 sending, 2 sent, 3 failed */
    public int status;
    public boolean isRead;
    public TextElem textElem;
    public PictureElem pictureElem;
    public SoundElem soundElem;
    public VideoElem videoElem;
    public FileElem fileElem;
    public CustomElem customElem;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getContentType() {
        return contentType;
    }

    public CustomElem getCustomElem() {
        return customElem;
    }
}
