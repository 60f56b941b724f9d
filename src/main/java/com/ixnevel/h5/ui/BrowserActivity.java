/*
 * Screen holding one WebView with JavaScript and DOM storage enabled, which loads the URL returned
 * by getUrl; subclasses override getUrl to fix the page.
 */
package com.ixnevel.h5.ui;

import android.os.Bundle;
import android.webkit.WebViewClient;

import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.widget.XSWebView;

public class BrowserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XSWebView webView = new XSWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getUrl());
    }

    protected String getUrl() {
        // Returns null when the intent has no "URL" extra.
        return getIntent().getStringExtra("URL");
    }
}
