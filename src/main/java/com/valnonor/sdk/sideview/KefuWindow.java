/*
 * Shows a customer-service web page inside a side panel and sends the page's links to the right
 * handler. The constructor inflates the layout, plays the entry animation and wires up the close
 * button and a feedback link that starts CancellationActivity. loadKefuPage then configures the
 * WebView and loads a URL that buildUrl signs with the current user's name and a login time in
 * seconds. Web links stay in the WebView, while dial, copy and app schemes go to the system, the
 * clipboard or other apps. Closing animates out and notifies the parent through HamePageMessage
 * after a delay, and show rebuilds the window each time.
 */
package com.valnonor.sdk.sideview;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.ui.CancellationActivity;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import util.DigestUtils;
import com.valnonor.sdk.util.UConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class KefuWindow implements View.OnClickListener {

	public static LinearLayout rootView;
	public LinearLayout sum_lin;
	public Animation outAnimation;
	public Animation inAnimation;

	public static KefuWindow instance = null;

	/**
	 * Always builds a new window; the else branch only drops the old references first, so the
	 * returned rootView belongs to the newest instance.
	 */
	public static LinearLayout show(final Context context, final HamePageMessage handler) {
		if (rootView == null) {
			instance = new KefuWindow(context, handler);
		} else {
			instance = null;
			rootView = null;
			instance = new KefuWindow(context, handler);
		}
		return rootView;
	}

	public final ImageView call_back_image;
	public final Context context;
	public final LayoutInflater inflater;
	public final HamePageMessage message;
	public final Handler handler = new Handler();
	public final WebView webView;
	public final TextView feedbackText;


	public KefuWindow(Context context, HamePageMessage message) {
		this.message = message;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (LinearLayout) inflater.inflate(
				MResource.getIdByName(context, "layout", "fragment_ke_fu"),
				null);
		// initAnimations has to run before initSumLayout, which attaches inAnimation to the panel
		// body.
		initAnimations();
		initSumLayout();
		call_back_image = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "back"));
		call_back_image.setOnClickListener(this);
		feedbackText = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "fragment_kefu_feedback"));
		webView = (WebView) rootView.findViewById(MResource.getIdByName(context, "id", "kefu_webview"));
		feedbackText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CancellationActivity.class);
				// Starting an activity from a context that is not an Activity requires NEW_TASK;
				// the flag lets this work whatever context the panel was given.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		loadKefuPage();
	}

	public final void initAnimations() {
		if (!SideHomeView.isPortrait) {
			this.inAnimation = AnimationUtils
					.loadAnimation(this.context, MResource.getIdByName(context, "anim", "homepage_in"));
			this.outAnimation = AnimationUtils
					.loadAnimation(this.context, MResource.getIdByName(context, "anim", "homepage_out"));
		} else {
			this.inAnimation = AnimationUtils
					.loadAnimation(this.context, MResource.getIdByName(context, "anim", "homepage_in2"));
			this.outAnimation = AnimationUtils
					.loadAnimation(this.context, MResource.getIdByName(context, "anim", "homepage_out2"));
		}
		this.inAnimation.setFillEnabled(true);
		this.inAnimation.setFillAfter(true);
		this.outAnimation.setFillEnabled(true);
		this.outAnimation.setFillAfter(true);
	}

	public void initSumLayout() {
		sum_lin = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "sum_lin"));
		sum_lin.setAnimation(this.inAnimation);
		sum_lin.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		// There is no id check: this listener is only registered on the close button, so any click
		// that arrives here closes the panel.
		call_back_image.setClickable(false);
		sum_lin.setAnimation(this.outAnimation);
		sum_lin.setVisibility(View.INVISIBLE);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				message.sendMessage(false);
			}
		}, 500);

	}

	/**
	 * Appends gameid, username, logintime, sign and device as query parameters. A "?" is always
	 * prepended, so the parameters start a new query string on the given URL.
	 */
	public String buildUrl(String url) {
		String logintime = String.valueOf(System.currentTimeMillis());
		// Drops the last three digits to turn milliseconds into seconds; for example, "12345678"
		// becomes "12345".
		logintime = logintime.substring(0, logintime.length()-3);
		// The sign is an MD5 hash of the username, the app key and logintime, in that order; the
		// same username and logintime are also sent in the query alongside it.
		String sign = DigestUtils
				.hash("username=" + ValnonorSDKAppService.userInfo.username + "&appkey=APP_KEY_PLACEHOLDER&logintime="
						+ logintime, "MD5");
		String args = "?gameid=" + ValnonorSDKAppService.gameId +
				"&username=" + ValnonorSDKAppService.userInfo.username +
				"&logintime=" + logintime +
				"&sign=" + sign +
				"&device=android";

		url += args;

		Log.i("aaa", sign + "");
		return url;
	}

	public void loadKefuPage() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
				view.loadUrl(url);
				return true;
			}
		});
		//启用JavaScript支持
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setAppCacheEnabled(false);
		webView.getSettings().setDomStorageEnabled(true);
		// This client decides where each link goes: returning false lets the WebView load the
		// link, and returning true means it was handled here.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Ordinary web links load inside the WebView.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}

				// Otherwise allow the OS to handle things like tel, mailto, etc.
				if (url.startsWith("weixin://")) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(intent); // 打开微信
					// After the link is handed to another app, the WebView steps back to the page
					// that held the link.
					webView.goBack(); // 返回原网页
					return true;
				}
				if (url.startsWith("tel:")) {
					// If no dialer is found or the start fails, the error is printed and
					// swallowed; the link is still marked as handled.
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}

				if (url.startsWith("wancopy://?")) {
					String text = decodeUrl(url);
					ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText("simple text", text.substring(11));
					Toast.makeText(context,text.substring(11)+"",Toast.LENGTH_SHORT).show();
					clipboard.setPrimaryClip(clipData);
					return true;
				}

				if (url.startsWith("mqq:")) {
					if (isQqInstalled(context)) {
						// Everything after the sixth character of the link becomes the uin of the
						// chat URL.
						String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + url.substring(6);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else {
						Toast.makeText(context, "未安装手机qq", Toast.LENGTH_SHORT).show();
					}
				}
				// Any other scheme goes to whatever app handles ACTION_VIEW. If no such app
				// exists, the link is silently dropped, and returning true keeps the WebView from
				// trying to load it.
				try {
					Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(intent2);
				} catch (ActivityNotFoundException ignored) {
				}

				return true;
			}
		});

		String url = buildUrl(UConstants.WEBVIEW_KEFU);
		webView.loadUrl(url);
		Logger.msg(webView.getUrl());
	}

	/**
	 * Scans every installed package and matches either of the two listed package names, ignoring
	 * case; a null package list counts as not installed.
	 */
	public boolean isQqInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> list = pm.getInstalledPackages(0);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				PackageInfo info = list.get(i);
				String packageName = info.packageName;
				if (packageName.equalsIgnoreCase("com.tencent.qqlite") || packageName.equalsIgnoreCase
						("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Re-reads the bytes as UTF-8, then URL-decodes them, turning %XX escapes into characters and
	 * "+" into spaces. If UnsupportedEncodingException is thrown, the value held at that point is
	 * returned: the empty string or the not-yet-decoded text.
	 */
	public static String decodeUrl(String url) {
		String str = "";
		try {
			str = new String(url.getBytes(), StandardCharsets.UTF_8);
			str = URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return str;
	}
}
