/*
 * Watches connectivity broadcasts and posts an event on the app's event bus when the device goes
 * from offline to online. initNetStateReceiver registers one instance on the application context,
 * and that instance remembers the last known state between broadcasts.
 */
package com.ixnevel.corelib.utils.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.galnerex.caidou.base.BaseApplication;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.utils.XSNetUtils;

/** Posts event 3 when the network comes back. */
public class XSNetWorkStateReceiver extends BroadcastReceiver {
    public static final int EVENT_NETWORK_BACK = 3;
    /**
     * Read when the receiver is built, so being online at registration does not count as the
     * network coming back.
     */
    private boolean connected = XSNetUtils.isNetAvailable();

    public static void initNetStateReceiver() {
        BaseApplication.appContext.registerReceiver(new XSNetWorkStateReceiver(),
            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the current state rather than the broadcast's extras.
        boolean now = XSNetUtils.isNetAvailable();
        // Example: while offline, a broadcast finds a connection; connected is false and now is
        // true, so the event is posted. Later broadcasts while still online post nothing.
        if (now && !connected) {
            // The event carries no payload.
            EventBusManager.getInstance().post(new EventBusManager.MessageEvent(EVENT_NETWORK_BACK, null));
        }
        connected = now;
    }
}
