package com.ixnevel.corelib.entity;

/**
 * The user-info answer of the API server.
 */
public class UserInfoSettingEntity {
    public String name;
    public String vipEndDate;
}
