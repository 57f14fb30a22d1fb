/*
 * WEBVIEW_KEFU is built from BASE_URL when the class loads, so the valnonor.server property does
 * not change it.
 */
package com.valnonor.sdk.util;

public class UConstants {
    /** SDK 服务器地址，运行时可用系统属性 valnonor.server 指向别处 */
    public static final String BASE_URL = "http://api.gamesdk.example";
    public static final String WEBVIEW_KEFU = BASE_URL + "/appview/Kefu/index";
}
