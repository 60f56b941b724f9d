/*
 * Keeps the user's settings in one private SharedPreferences file, which the string helpers reach
 * through the application context.
 */
package com.ixnevel.corelib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnerex.caidou.base.BaseApplication;

public class XSSpUtil {
    private static final String NAME = "xs_user";

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // Returns null when the key was never stored.
        return preferences(BaseApplication.appContext).getString(key, null);
    }

    public static void putString(String key, String value) {
        // apply writes to disk asynchronously, but the new value can be read at once from memory.
        preferences(BaseApplication.appContext).edit().putString(key, value).apply();
    }

    public static void logout() {
        // Clears every key in this file, not only the login ones.
        preferences(BaseApplication.appContext).edit().clear().apply();
    }
}
