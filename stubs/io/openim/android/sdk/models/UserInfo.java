// Stand-in for the OpenIM Android SDK (io.openim.android.sdk), which is not served: a user.
package io.openim.android.sdk.models;

public class UserInfo {
    public String userID;
    public String nickname;
    public String faceURL;
    public int gender;
    public String phoneNumber;
    public long birth;
    public String email;
    public String ex;
}
