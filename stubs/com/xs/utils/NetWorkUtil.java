/*
 * Both checks read the active network from ConnectivityManager, and each returns false when there
 * is none.
 */
package com.xs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Stand-in for the speech-evaluation SDK (see README): the network state it checks. */
public class NetWorkUtil {
    private static final NetWorkUtil instance = new NetWorkUtil();

    public static NetWorkUtil getInstance() {
        return instance;
    }

    public boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
