/*
 * Plain holder for a user's name and VIP end date, both kept as strings.
 */
package com.ixnevel.corelib.entity;

public class UserInfoSettingEntity {
    public String name;
    public String vipEndDate;
}
