/*
 * Tells whether the device currently has a connected network, by asking the system connectivity
 * service.
 */
package com.ixnevel.corelib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnerex.caidou.base.BaseApplication;

public class XSNetUtils {

    public static boolean isNetAvailable() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.appContext
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return info != null && info.isConnected();
    }
}
