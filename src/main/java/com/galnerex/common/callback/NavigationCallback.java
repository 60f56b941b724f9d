/*
 * All four ARouter hooks do nothing here: onFound and onLost run after the route lookup, onArrival
 * after the page starts, and onInterrupt when an interceptor stops the navigation.
 */
package com.galnerex.common.callback;

import com.alibaba.android.arouter.facade.Postcard;

/** ARouter callback with empty bodies, so callers override only what they need. */
public class NavigationCallback implements com.alibaba.android.arouter.facade.callback.NavigationCallback {
    @Override
    public void onFound(Postcard postcard) {
    }

    @Override
    public void onLost(Postcard postcard) {
    }

    @Override
    public void onArrival(Postcard postcard) {
    }

    @Override
    public void onInterrupt(Postcard postcard) {
    }
}
