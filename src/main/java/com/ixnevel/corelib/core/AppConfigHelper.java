/*
 * Holds the API, H5 and update URLs in memory. resetState reloads them from the preferences, and
 * each one falls back to the local address plus its own path. The getters return null until
 * resetState has run, and they keep the old values after the preferences change until it runs
 * again.
 */
package com.ixnevel.corelib.core;

import android.content.SharedPreferences;

import com.galnerex.caidou.base.BaseApplication;

/**
 * The app's server settings, read from the "app_config" preferences. Each defaults to this
 * machine.
 */
public class AppConfigHelper {
    /**
     * The keys are public so that other code can write URLs to the preferences; those take effect
     * on the next resetState.
     */
    public static final String PREFS = "app_config";
    public static final String KEY_API_URL = "api_url";
    public static final String KEY_H5_URL = "h5_url";
    public static final String KEY_UPDATE_URL = "update_url";
    private static final String LOCAL = "http://127.0.0.1:8080/";
    private static final AppConfigHelper instance = new AppConfigHelper();

    private String apiBaseUrl;
    private String h5BaseUrl;
    private String updateUrl;

    public static AppConfigHelper instance() {
        return instance;
    }

    public void resetState() {
        // BaseApplication.appContext must already be set, or this call fails.
        SharedPreferences prefs = BaseApplication.appContext.getSharedPreferences(PREFS, 0);
        // ApiClient compares this value against its current client's URL to decide whether to
        // build a new one.
        apiBaseUrl = prefs.getString(KEY_API_URL, LOCAL + "api/");
        h5BaseUrl = prefs.getString(KEY_H5_URL, LOCAL + "h5/");
        updateUrl = prefs.getString(KEY_UPDATE_URL, LOCAL + "update/version.json");
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public String getH5BaseUrl() {
        return h5BaseUrl;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }
}
