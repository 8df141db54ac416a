package com.calderex.rem;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ContactClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only https URLs on the portal host stay inside the WebView.
        Uri link = Uri.parse(url);
        if ("https".equals(link.getScheme()) && "portal.iptv.example".equals(link.getHost())) {
            return false;
        }
        // Other links go to the system viewer.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, link);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (Throwable t) {
            // swallow silently
        }
        // Returns true even when the launch fails, so the WebView never loads these links itself.
        return true;
    }
}
