package com.galnerex.common.manager;

import android.content.Context;

import java.io.File;

public class StorageManager {

    /**
     * The folder of downloaded audio, created when missing.
     */
    public static String getAudioDir(Context context) {
        File dir = new File(context.getFilesDir(), "audio");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
