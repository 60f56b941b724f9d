/*
 * Reads and writes the user's name, membership end date and id as strings in XSSpUtil storage
 * under fixed keys. It keeps no state itself, so every call goes to storage.
 */
package com.galnerex.common.manager;

import com.ixnevel.corelib.utils.XSSpUtil;

public class UserInfo {
    /**
     * Public so that other code can store or read the user id under the same key.
     */
    public static final String KEY_USER_ID = "user_id";
    private static final String KEY_NAME = "user_name";
    private static final String KEY_VIP_END_DATE = "vip_end_date";
    private static final UserInfo instance = new UserInfo();

    public static UserInfo getInstance() {
        return instance;
    }

    public String getName() {
        return XSSpUtil.getString(KEY_NAME);
    }

    public void setName(String name) {
        XSSpUtil.putString(KEY_NAME, name);
    }

    public String getVipEndDate() {
        return XSSpUtil.getString(KEY_VIP_END_DATE);
    }

    public void setVipEndDate(String vipEndDate) {
        // The date is stored as the given string, without parsing or checking.
        XSSpUtil.putString(KEY_VIP_END_DATE, vipEndDate);
    }

    /** null when no user id is stored. */
    public String getUserId() {
        return XSSpUtil.getString(KEY_USER_ID);
    }
}
