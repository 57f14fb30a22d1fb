/*
 * WebView subclass whose constructors all apply the same settings: JavaScript and DOM storage on,
 * content debugging only in debuggable builds, caching off, a wide viewport with pinch zoom but no
 * on-screen controls, and file access allowed while file URLs get no cross-origin access.
 */
package org.cocos2dx.javascript.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class UIWeb extends WebView {
    public UIWeb(Context context) {
        super(context);
        this._initUIWeb(context);
    }

    public UIWeb(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._initUIWeb(context);
    }

    public UIWeb(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this._initUIWeb(context);
    }

    public UIWeb(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        this._initUIWeb(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void _initUIWeb(Context ctx) {
        // The debuggable flag comes from the manifest, so release builds can't be inspected
        // remotely.
        UIWeb.setWebContentsDebuggingEnabled((ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WebSettings settings = this.getSettings();
        settings.setDomStorageEnabled(true);// 支持localStorage
        // This is overridden by the LOAD_NO_CACHE set further down; only the last call takes
        // effect.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        // Lets an HTTPS page load HTTP subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setBlockNetworkImage(false);
        settings.setUseWideViewPort(true);// 启用广泛的视口
        settings.setLoadWithOverviewMode(true);// 页面将采用概览模式
        settings.setSupportZoom(true);// 支持缩放
        settings.setBuiltInZoomControls(true);// 使用 WebView 内置的缩放机制
        settings.setDisplayZoomControls(false);// 隐藏 WebView 内置缩放组件
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//关闭缓存
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// JS 开窗
        settings.setLoadsImagesAutomatically(true);// 图片资源自加载
        settings.setDefaultTextEncodingName("utf-8");
    }
}
