package com.ixnevel.h5.ui;

import com.ixnevel.h5.util.H5UrlBuilder;

/**
 * Shows the H5 add-class page.
 */
public class AddToClassActivity extends BrowserActivity {

    @Override
    protected String getUrl() {
        return H5UrlBuilder.buildBrowserUrl("class/add.html");
    }
}
