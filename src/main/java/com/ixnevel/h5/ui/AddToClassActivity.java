/*
 * A BrowserActivity that ignores the intent's URL extra and always loads the page built from a
 * fixed relative path.
 */
package com.ixnevel.h5.ui;

import com.ixnevel.h5.util.H5UrlBuilder;

public class AddToClassActivity extends BrowserActivity {

    @Override
    protected String getUrl() {
        return H5UrlBuilder.buildBrowserUrl("class/add.html");
    }
}
