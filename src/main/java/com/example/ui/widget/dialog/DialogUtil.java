/*
 * Wraps AlertDialog.Builder in a chained Builder. Title, message and cancelable go straight to the
 * platform builder, while button texts and listeners are held until create(), which adds each
 * button only if its text was set. with, from and the create...Dialog factories all return a new
 * Builder with nothing set. The two show methods use it to build fixed dialogs.
 */
package com.example.ui.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

import com.galnerex.edu21.R;

public class DialogUtil {

    public static class Builder {
        private final Activity activity;
        private final AlertDialog.Builder builder;
        /**
         * A null text means that button is left out in create(), even when a listener was set for
         * it.
         */
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        Builder(Activity activity) {
            this.activity = activity;
            builder = new AlertDialog.Builder(activity);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveText(int textId) {
            // The resource is resolved now with getText, so any styling in the string resource is
            // kept.
            positiveText = activity.getText(textId);
            return this;
        }

        public Builder setNegativeText(int textId) {
            negativeText = activity.getText(textId);
            return this;
        }

        public Builder setPositiveListener(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /**
         * Buttons are added here and not in the setters, so texts and listeners can be set in any
         * order.
         */
        public AlertDialog create() {
            if (positiveText != null) {
                // The listener may be null; an AlertDialog button closes the dialog by itself
                // after a click, so a null listener just closes it.
                builder.setPositiveButton(positiveText, positiveListener);
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negativeListener);
            }
            return builder.create();
        }
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static Builder from(Activity activity) {
        return new Builder(activity);
    }

    public static Builder createStorageDialog(Activity activity) {
        return new Builder(activity);
    }

    public static Builder createWifiDialog(Activity activity) {
        return new Builder(activity);
    }

    public static Builder createErrorDialog(Activity activity) {
        return new Builder(activity);
    }

    /** Explains why the permission is needed; the button asks for it again. */
    public static void showRecordPermissionDialog(final Activity activity, final String permission) {
        // The cancel button has no listener, so it only closes the dialog and no permission is
        // requested.
        with(activity)
            .setMessage(R.string.txt_record_permission)
            .setNegativeText(R.string.txt_add_to_class_cancel)
            .setPositiveText(R.string.txt_grant_permission)
            .setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The result comes to the activity's onRequestPermissionsResult with request
                    // code 256; the handler there must check for this same number.
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, 256);
                }
            })
            .create()
            .show();
    }

    /**
     * One OK button with no listener: a tap only closes the dialog.
     */
    public static void showNetworkError(Activity activity) {
        with(activity)
            .setMessage(R.string.no_net)
            .setPositiveText(R.string.txt_common_ok)
            .create()
            .show();
    }
}
