/*
 * Static helpers for activity navigation, a foreground check and two dialogs. The start methods
 * copy an optional bundle into an explicit intent. isActivityOnTop combines the top activity of
 * the first running task with this app's process importance. The token-timeout dialog logs the
 * user out from either button.
 */
package com.galnerex.caidou.nav;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.example.ui.widget.dialog.DialogUtil;
import com.example.ui.widget.dialog.InfoDialog;
import com.ixnevel.corelib.utils.XSSpUtil;
import com.galnerex.edu21.R;

import java.util.List;

public class ActivityHelper {

    /**
     * start activity
     *
     * @param activity openActivity
     * @param cls      将要打开的activity
     * @param bundle   附带参数
     */
    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        // A null bundle is allowed and simply sends no extras.
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * start activity and activity finish
     *
     * @param activity openActivity  目前所在activity
     * @param cls      openActivity
     * @param bundle   Bundle
     */
    public static void startActivityAndFinish(Activity activity, Class<?> cls,
                                              Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        // finish runs after startActivity, so the caller leaves the back stack once the new screen
        // has been launched.
        activity.finish();
    }


    /**
     * 判断页面是否在最前端显示
     *
     * @param activity  context
     * @param className class name
     * @return true: 前端   false: 后台
     */
    public static boolean isActivityOnTop(Activity activity, String className) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first running task is read, and its top activity is matched by substring, so
        // any class name containing className counts, e.g. "Home" matches "a.b.HomeActivity".
        ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
        if (cn.getClassName().contains(className)) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // When the top matches, the result depends on this package's process: true unless its
            // importance is IMPORTANCE_BACKGROUND; if no process has the package name, the loop
            // ends and false is returned.
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(activity.getPackageName())) {
                    return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                }
            }
        }
        return false;
    }

    /**
     * 显示 提示对话框
     *
     * @param activity context
     * @param title    标题
     * @param content  内容
     * @param note     附加说明
     */
    public static void showInfoDialog(Activity activity, String title, String content, String note) {
        // Builds and shows the dialog at once; title, content and note are passed through
        // unchanged.
        new InfoDialog.Builder(activity)
                .setTitle(title)
                .setContent(content)
                .setNote(note)
                .setButton("好哒", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 显示token过期的提示框，然后点击后去登录界面
     *
     * @param activity context
     */
    public static void showTokenTimeoutDialog(Activity activity) {
        DialogUtil
                .with(activity)
                .setMessage(R.string.txt_token_time_out)
                .setNegativeText(R.string.txt_token_time_out_cancel)
                .setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        XSSpUtil.logout();
                    }
                })
                .setPositiveText(R.string.txt_token_time_out_ok)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        XSSpUtil.logout();
                    }
                })
                .create()
                .show();
    }
}
