/*
 * Token-timeout callback bound to one home activity. When called, it shows the re-login dialog
 * only if that activity's class tops the first running task and the app is not in the background.
 */
package com.galnerex.caidou.ui;

import com.galnerex.caidou.nav.ActivityHelper;
import com.galnerex.common.callback.TimeoutCallback;

final class TopActivityLogoutListener implements TimeoutCallback {
    private final BaseHomeActivity activity;

    private TopActivityLogoutListener(BaseHomeActivity activity) {
        this.activity = activity;
    }

    public static TimeoutCallback create(BaseHomeActivity activity) {
        return new TopActivityLogoutListener(activity);
    }

    @Override
    public void call() {
        if (ActivityHelper.isActivityOnTop(activity, activity.getClass().getName())) {
            ActivityHelper.showTokenTimeoutDialog(activity);
        }
    }
}
