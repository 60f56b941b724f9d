/*
 * Two boolean flags kept in the preferences from XSSpUtil: whether the membership has expired and
 * whether the expired tip was shown. getInstance builds a new object on every call, but all of
 * them read the same preferences, so they always agree.
 */
package com.galnerex.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnevel.corelib.utils.XSSpUtil;

/** Membership flags of the session, kept with the user so that logout clears them. */
public class UserSession {
    private static final String KEY_MEMBER_EXPIRED = "member_expired";
    private static final String KEY_EXPIRED_TIP_SHOWN = "expired_tip_shown";
    private final SharedPreferences preferences;

    private UserSession(Context context) {
        preferences = XSSpUtil.preferences(context);
    }

    public static UserSession getInstance(Context context) {
        return new UserSession(context);
    }

    public boolean isMemberExpired() {
        // False when the flag was never written.
        return preferences.getBoolean(KEY_MEMBER_EXPIRED, false);
    }

    public void setMemberExpired(boolean expired) {
        // apply() writes in the background; a read right after it already sees the new value.
        preferences.edit().putBoolean(KEY_MEMBER_EXPIRED, expired).apply();
    }

    public boolean isExpiredTipShown() {
        return preferences.getBoolean(KEY_EXPIRED_TIP_SHOWN, false);
    }

    public void setExpiredTipShown(boolean shown) {
        preferences.edit().putBoolean(KEY_EXPIRED_TIP_SHOWN, shown).apply();
    }
}
