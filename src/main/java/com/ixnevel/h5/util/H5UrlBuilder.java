/*
 * Builds the H5 page addresses on the configured H5 base URL and appends the current access token
 * to each one as a query parameter. Every public builder passes its result through withToken,
 * which chooses the separator according to whether the address already has a query.
 */
package com.ixnevel.h5.util;

import android.net.Uri;

import com.galnerex.common.manager.ServiceManager;
import com.ixnevel.corelib.core.AppConfigHelper;

/** The H5 pages' addresses on the H5 base URL, each with the access token. */
public class H5UrlBuilder {
    /**
     * Indexed by the type given to buildUrl; a type outside 0..1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] PAGES = {"homework/index.html", "practice/index.html"};

    /** 0: homework page, 1: practice page. */
    public static String buildUrl(int type) {
        return withToken(AppConfigHelper.instance().getH5BaseUrl() + PAGES[type]);
    }

    /** A full address stays; a path is taken on the H5 base URL. */
    public static String buildBrowserUrl(String url) {
        // Any address that starts with http, https included, is kept whole; a path such as
        // news/1.html is appended to the base URL before the token is added.
        return withToken(url.startsWith("http") ? url : AppConfigHelper.instance().getH5BaseUrl() + url);
    }

    public static String buildCourseDetailUrl(String productId) {
        // The product id is URI-encoded, so characters such as & or a space cannot break the
        // query.
        return withToken(AppConfigHelper.instance().getH5BaseUrl() + "course/detail.html?id=" + Uri.encode(productId));
    }

    private static String withToken(String url) {
        String token = ServiceManager.getInstance().getAccessToken();
        // A null token becomes an empty value, so the parameter is always present;
        // course/detail.html?id=42 already has a '?', so it gets &access-token=... appended.
        return url + (url.contains("?") ? "&" : "?") + "access-token=" + Uri.encode(token == null ? "" : token);
    }
}
