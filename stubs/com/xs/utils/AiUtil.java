package com.xs.utils;

import android.content.Context;

/** Stand-in for the speech-evaluation SDK (see README): the SDK's files folder. */
public class AiUtil {

    public static String externalFilesDir(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }
}
