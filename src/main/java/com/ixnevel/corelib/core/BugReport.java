/*
 * init wraps whatever default handler is set at that moment, so it must run after any handler it
 * should pass crashes on to.
 */
package com.ixnevel.corelib.core;

import android.app.Application;
import android.util.Log;

import com.ixnevel.corelib.utils.LogUtils;

/** Logs an uncaught exception with its stack, then hands it on to the previous handler. */
public class BugReport {

    public static void init(Application application) {
        // The previous handler is captured once, here; a handler installed later replaces this one
        // instead of being called by it.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                LogUtils.error("crash in " + thread.getName() + ": " + Log.getStackTraceString(throwable));
                // With no previous handler, the log line is the only thing that happens.
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
