/*
 * Bridges a UIWeb page and the native side in both directions. Page scripts call into Java through
 * this object, registered under nativeCall: getData and receive parse a NativeMsg and pass it to
 * H5NativeHandler. Java calls back into the page by evaluating a call to the window function named
 * by jsCall. The class also opens installed H5 games through WebServer, manages the optional
 * splash image and hands two app URL schemes to other apps. View changes are posted to the
 * WebView's thread because JavaScript interface calls arrive on a background thread.
 */
package org.cocos2dx.javascript.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.cocos2dx.javascript.NativeMsg;
import org.json.JSONException;
import org.json.JSONObject;

public class H5Native {
    private final UIWeb _web_view;
    private final ImageView _splashlogo;
    private final boolean _vconsole;
    /**
     * Cached asset text. It stays null until the first read and becomes an empty string if the
     * asset can't be read, so a failed read is not retried.
     */
    private String _vconsoleScript = null;
    /**
     * Receives messages whose method H5NativeHandler doesn't recognise; while null, those messages
     * are returned unchanged.
     */
    private H5NativeCustomHandler _customHandler;

    private static final String nativeCall = "__$$native";
    private static final String jsCall = "__$$call";

    public H5Native (final UIWeb webView) {
        this(webView, null, false);
    }

    public H5Native (final UIWeb webView, final ImageView splashlogo) {
        this(webView, splashlogo, false);
    }

    public H5Native (final UIWeb webView, final boolean vconsole) {
        this(webView, null, vconsole);
    }

    public H5Native (final UIWeb webView, final ImageView splashlogo, final boolean vconsole) {
        this._web_view = webView;
        this._splashlogo = splashlogo;
        this._vconsole = vconsole;
        // Only the methods annotated with @JavascriptInterface, here getData and receive, are
        // reachable from page scripts.
        webView.addJavascriptInterface(this, nativeCall);
        this._initWebClient();
    }

    private void _evaluateJavascript(final String js) {
        // evaluateJavascript has to run on the view's thread and callers may be elsewhere, so the
        // call is always posted.
        _web_view.post(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                _web_view.evaluateJavascript(js, null);
            }
        });
    }

    private String _getVconsole () {
        if (_vconsoleScript != null) { return _vconsoleScript; }
        try (InputStream in = _web_view.getContext().getAssets().open("Vconsole")) {
            // The whole asset is read in a single call into a buffer sized by available().
            int size = in.available();
            byte[] bytes = new byte[size];
            in.read(bytes);
            _vconsoleScript = new String(bytes, 0, size, StandardCharsets.UTF_8);
        } catch (Exception e) {
            _vconsoleScript = "";
        }

        return _vconsoleScript;
    }

    private void _initWebClient() {
        this._web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Injected after every page finish, so the script is applied again on each
                // navigation while the flag is on.
                if (_vconsole) { enableVconsole(); }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // These two app schemes are handed to another app through ACTION_VIEW; returning
                // true stops the WebView from trying to load them itself.
                if (url.startsWith("weixin://wap/pay?")  // pay with wechat
                        || url.startsWith("alipays://platformapi/startApp?")) // to alipay
                {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    _web_view.getContext().startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    public void customHandler(H5NativeCustomHandler handler) { this._customHandler = handler; }

    public void emit(final NativeMsg msg) {
        // the payload is passed as a quoted JS string literal so quotes in it cannot break out of the call
        this._evaluateJavascript(String.format("javascript:window.%s&&window.%s(%s)", jsCall, jsCall, JSONObject.quote(msg.toData())));
    }

    public void enableVconsole() {
        this._evaluateJavascript("javascript:" + this._getVconsole());
    }

    public Context getContext() { return _web_view.getContext(); }

    @JavascriptInterface
    public String getData(String data) {
        try {
            return H5NativeHandler.handler(this, new NativeMsg(data)).toData();
        } catch (JSONException e) {
            return "";
        }
    }

    public H5NativeCustomHandler getHandler() { return _customHandler; }

    public ImageView getSplashLogo() { return _splashlogo; }

    public UIWeb getWeb() { return _web_view; }

    public void openH5Game(final String gameId) {
        this.openH5Game(gameId, "");
    }

    public void openH5Game(final String gameId, final String param) {
        if (_splashlogo != null) {
            // The splash is read from <filesDir>/game/<id>/splash.png, the tree H5GameTools
            // installs into. A missing or unreadable file hides the splash instead.
            String logo_path = this.getContext().getFilesDir().getAbsolutePath() + "/game/" + gameId + "/splash.png";
            File logo = new File(logo_path);
            if (logo.exists()) {
                try (FileInputStream in = new FileInputStream(logo)) {
                    Drawable d = Drawable.createFromStream(in, null);
                    this._splashlogo.setImageDrawable(d);
                    this.splashLogoVisibility(true);
                } catch (IOException e) {
                    this.splashLogoVisibility(false);
                }
            } else {
                this.splashLogoVisibility(false);
            }
        }

        // The page is served over HTTP by the local server rooted at the files dir, so
        // /game/<id>/index.html maps to the installed game. A null base URL leaves the view
        // untouched. Param lv=2 gives .../game/abc/index.html?lv=2, and the one-argument overload
        // leaves a bare trailing ?.
        WebServer.startup(getContext(), new WebServer.Start() {
            @Override
            public void run(final String baseUrl) {
                if (baseUrl == null) { return; }
                final String index = baseUrl + "/game/" + gameId + "/index.html?" + param;
                _web_view.post(new Runnable() {
                    @Override
                    public void run() {
                        _web_view.setVisibility(View.VISIBLE);
                        // The cache is cleared before every load so freshly updated game files are
                        // fetched instead of stale copies.
                        _web_view.clearCache(true);
                        _web_view.loadUrl(index);
                    }
                });
            }
        });
    }

    public void openUrl(final String url) {
        this._web_view.post(new Runnable() {
            @Override
            public void run() {
                _web_view.clearCache(true);
                _web_view.loadUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void receive(String data) {
        try {
            NativeMsg msg = new NativeMsg(data);
            H5NativeHandler.handler(this, msg);
        } catch (JSONException e) { }
    }



    public void shutdown() {
        _web_view.post(new Runnable() {
            @Override public void run() {
                _web_view.loadUrl("");
                _web_view.setVisibility(View.INVISIBLE);
                if (_splashlogo != null) {
                    _splashlogo.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Runs right after posting, so the server may stop before the posted runnable clears the
        // page.
        WebServer.shutdown();
    }

    public void splashLogoVisibility(final boolean visibility) {
        if (this._splashlogo == null) { return; }
        this._web_view.post(new Runnable() {
            @Override public void run() {
                _splashlogo.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    public void webVisibility(final boolean visibility) {
        this._web_view.post(new Runnable() {
            @Override public void run() {
                _web_view.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }
}
