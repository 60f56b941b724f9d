package com.ixnevel.corelib.core;

import android.app.Application;

import com.ixnevel.corelib.utils.LogUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Logs an uncaught exception, appends it to files/crash.log, then hands it on to the previous
 * handler.
 */
public class BugReport {

    public static void init(final Application application) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                LogUtils.error("crash in " + thread.getName() + ": " + throwable);
                try (PrintWriter writer = new PrintWriter(new FileWriter(
                    new File(application.getFilesDir(), "crash.log"), true))) {
                    writer.println(System.currentTimeMillis() + " " + thread.getName());
                    throwable.printStackTrace(writer);
                } catch (IOException e) {
                    LogUtils.error("crash log not written: " + e);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
