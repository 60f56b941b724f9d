/*
 * Helper for getting a piece of work onto the main thread.
 */
package com.ixnevel.corelib.utils;

import android.os.Handler;
import android.os.Looper;

public class UIThreadUtil {

    /** Runs at once on the main thread, else posts to it. */
    public static void ensureRunOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Makes a fresh Handler on the main looper each time. The runnable runs after whatever
            // the main queue already holds, not at once.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
