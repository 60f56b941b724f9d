/*
 * A WebView with only the single Context constructor, so it can be created in code but not
 * inflated from a layout.
 */
package com.ixnevel.corelib.widget;

import android.content.Context;
import android.webkit.WebView;

public class XSWebView extends WebView {

    public XSWebView(Context context) {
        super(context);
    }
}
