/*
 * Returns the path of the private "audio" folder under the app's internal files folder, creating
 * it first when it is missing.
 */
package com.galnerex.common.manager;

import android.content.Context;

import java.io.File;

public class StorageManager {

    public static String getAudioDir(Context context) {
        File dir = new File(context.getFilesDir(), "audio");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
