/*
 * Side-view panel that shows the given title above a WebView loading the given url. JavaScript and
 * DOM storage are on and links stay inside the WebView; back handling comes from
 * SideViewFactory.createPanel.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.MResource;

/**
 * 网页面板：标题 + 网页
 */
public class UrlPanel {

	public static LinearLayout show(Context context, HamePageMessage message, String url, String title) {
		LinearLayout rootView = SideViewFactory.createPanel(context, "window_url", message);
		((TextView) rootView.findViewById(MResource.getIdByName(context, "id", "url_title"))).setText(title);
		WebView webView = (WebView) rootView.findViewById(MResource.getIdByName(context, "id", "url_webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		return rootView;
	}
}
