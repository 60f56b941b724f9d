/*
 * Logs page starts and each resource request. One second after a page finishes, it hides the
 * fragment's progress bar, loading view and toolbar, and removes the container's top margin. It
 * reaches those views through the fragment's package-private fields, so they must be set before a
 * load finishes.
 */
package com.ixnevel.h5.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnevel.corelib.utils.LogUtils;

class HomeWorkWebViewClient extends WebViewClient {

    final HomeWorkFragment fragment;

    HomeWorkWebViewClient(HomeWorkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtils.error("onPageStarted");
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        LogUtils.error(url);
        // The default null response lets the WebView load every request normally.
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogUtils.error("onPageFinished");
        // webView is read from the fragment when the page finishes, and the delayed hiding runs on
        // that view's message queue.
        fragment.webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.horizontalProgress.setVisibility(View.GONE);
                fragment.loadingView.setVisibility(View.GONE);
                fragment.toolBar.setVisibility(View.GONE);
                fragment.clearTopMargin();
            }
        }, 1000);
        super.onPageFinished(view, url);
    }
}
