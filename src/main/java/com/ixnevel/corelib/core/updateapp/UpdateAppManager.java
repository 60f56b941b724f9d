/*
 * Checks for an app update. checkNewVersion fetches the version JSON on its own thread and
 * compares its versionCode with the installed one. Only when the server's is higher does it switch
 * to the activity's UI thread to show the dialog. Any failure along the way is logged and ends the
 * check silently. The manager keeps only the application context, for the package lookup; the
 * activity is passed in each call for the UI work.
 */
package com.ixnevel.corelib.core.updateapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.example.ui.widget.dialog.DialogUtil;
import com.galnerex.edu21.R;
import com.ixnevel.corelib.utils.LogUtils;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the version JSON (versionCode, content, downloadUrl) from the update URL and offers a
 * newer version in a dialog whose button opens its download address.
 */
public class UpdateAppManager {
    private final Context context;

    private UpdateAppManager(Context context) {
        this.context = context;
    }

    public static UpdateAppManager instance(Context context) {
        // Builds a new manager on every call, always on the application context, so it never holds
        // on to an activity.
        return new UpdateAppManager(context.getApplicationContext());
    }

    public void checkNewVersion(final Activity activity, final String updateUrl) {
        // The blocking HTTP call in fetch can't run on the main thread, hence the named background
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject version = new JSONObject(fetch(updateUrl));
                    int current = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode;
                    // Example: a server versionCode of 12 against an installed 11 shows the
                    // dialog; 11 or lower shows nothing. A missing or non-numeric versionCode
                    // throws and is only logged.
                    if (version.getInt("versionCode") > current) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateDialog(activity, version);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network errors, unparsable JSON and a failed package lookup all end here,
                    // and the user sees nothing.
                    LogUtils.warn("version check failed: " + e);
                }
            }
        }, "update-check").start();
    }

    private void showUpdateDialog(final Activity activity, final JSONObject version) {
        // The activity may have finished during the fetch, and a dialog can't be shown on it then.
        if (activity.isFinishing()) {
            return;
        }
        // optString gives an empty string for a missing versionName or content, so the dialog
        // still appears with those parts blank.
        DialogUtil.with(activity)
            .setTitle(activity.getString(R.string.txt_update_title) + " " + version.optString("versionName"))
            .setMessage(version.optString("content"))
            .setNegativeText(R.string.txt_token_time_out_cancel)
            .setPositiveText(R.string.txt_update_now)
            .setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Hands downloadUrl to whichever app handles ACTION_VIEW for it, usually the
                    // browser, which then performs the download.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(version.optString("downloadUrl"))));
                }
            })
            .create()
            .show();
    }

    private static String fetch(String url) throws Exception {
        // try-with-resources closes the response once the body has been read. The body is returned
        // whatever the HTTP status, so a non-JSON error body fails in the JSONObject constructor.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }
}
