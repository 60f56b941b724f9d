/*
 * Returns the free bytes on the data partition as available blocks times block size, computed in
 * long so large storage doesn't overflow.
 */
package com.ixnevel.corelib.utils;

import android.os.Environment;
import android.os.StatFs;

public class FileUtil {

    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
