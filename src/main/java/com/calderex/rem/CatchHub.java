/*
 * Hosts a full-screen WebView with JavaScript and DOM storage on. It loads a bundled asset page or
 * a remote page named by the "u" intent extra, and it destroys the WebView when the activity is
 * destroyed.
 */
package com.calderex.rem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CatchHub extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        webView = new WebView(this);
        webView.setBackgroundColor(0xFF000000);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webView.setWebViewClient(new WebViewClient());
        Mvb.hook(webView);
        setContentView(webView);
        webView.requestFocus();

        // With no "u" extra the default asset page is used. A value starting with "http", which
        // includes "https", loads remotely; anything else loads as a path under assets.
        String url = "mv_catchup.html";
        Intent intent = getIntent();
        if (intent != null) {
            String custom = intent.getStringExtra("u");
            if (custom != null) {
                url = custom;
            }
        }

        if (url.startsWith("http")) {
            webView.setWebViewClient(new ContactClient());
            webView.loadUrl(url);
        } else {
            webView.loadUrl("file:///android_asset/" + url);
        }
    }

    public void closeHub() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (webView != null) {
            // If the page defines no window.mvBack, the call does nothing, so back never closes
            // the activity while the WebView exists.
            webView.loadUrl("javascript:(window.mvBack&&window.mvBack())");
        } else {
            super.onBackPressed();
        }
    }
}
