/*
 * Full-screen page that shows the title intent extra in its header and loads the url extra into a
 * WebView. The back view finishes the activity.
 */
package com.valnonor.sdk.floatwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

public class FloatWebActivity extends Activity {

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_float_web"));
        ((TextView) findViewById(MResource.getIdByName(this, "id", "web_title"))).setText(getIntent().getStringExtra("title"));
        findViewById(MResource.getIdByName(this, "id", "web_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(MResource.getIdByName(this, "id", "web_view"));
        // JavaScript and DOM storage are switched on so scripted pages that use local storage can
        // run. A plain WebViewClient keeps followed links inside this WebView instead of handing
        // them to a browser app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
