/*
 * Reads the app's package name and version name through the application-wide context, so it works
 * without an activity.
 */
package com.ixnevel.corelib.utils;

import android.content.pm.PackageManager;

import com.galnerex.caidou.base.BaseApplication;

public class MobileUtil {

    public static String getPackageName() {
        return BaseApplication.appContext.getPackageName();
    }

    public static String getAppVersionName() {
        try {
            return BaseApplication.appContext.getPackageManager()
                .getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty string instead of an exception when the package lookup fails.
            return "";
        }
    }
}
