/*
 * Process-wide session state kept in static fields. ApiClient.post puts gameId and
 * userInfo.username into every request body; floatEnabled starts true, the other flags false and
 * gameId 0.
 */
package com.valnonor.sdk;

/**
 * 登录后的用户和悬浮窗等设置
 */
public class ValnonorSDKAppService {
    public static UserInfo userInfo = new UserInfo();
    public static int gameId;
    public static boolean floatEnabled = true;
    public static boolean quickLogin;
    public static boolean accountSwitched;
    public static boolean isLoggedIn;

    public static class UserInfo {
        public String username;
        public String id;
    }
}
