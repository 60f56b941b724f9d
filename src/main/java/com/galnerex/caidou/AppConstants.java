/*
 * Holds the app's display name as a constant for use in code.
 */
package com.galnerex.caidou;

public class AppConstants {
    /** The app's display name, as the manifest's label (string app_name). */
    public static final String appName = "英语作业";
}
