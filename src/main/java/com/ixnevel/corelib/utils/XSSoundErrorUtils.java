/*
 * Maps the speech engine's error codes to actions. Only the record-permission error is handled, by
 * showing the permission dialog for recording audio.
 */
package com.ixnevel.corelib.utils;

import android.Manifest;
import android.app.Activity;

import com.example.ui.widget.dialog.DialogUtil;
import com.speech.SpeechError;

public class XSSoundErrorUtils {

    /**
     * Built with create and run only through dealSSoundError, since run is package-private.
     */
    public static class RecordPermissionErrorAction {
        private final Activity activity;

        private RecordPermissionErrorAction(Activity activity) {
            this.activity = activity;
        }

        public static RecordPermissionErrorAction create(Activity activity) {
            return new RecordPermissionErrorAction(activity);
        }

        void run() {
            // create accepts a null activity; the dialog is then skipped.
            if (activity != null) {
                DialogUtil.showRecordPermissionDialog(activity, Manifest.permission.RECORD_AUDIO);
            }
        }
    }

    /** true, after running the action, for the engine's record-permission error. */
    public static boolean dealSSoundError(int errorCode, RecordPermissionErrorAction action) {
        if (errorCode != SpeechError.RECORD_PERMISSION) {
            return false;
        }
        // action must be non-null whenever errorCode can be the record-permission error; for other
        // codes it is never touched.
        action.run();
        return true;
    }
}
