/*
 * A singleton that opens pay and exam pages in other modules by building ARouter paths with string
 * and boolean extras. The outcome of each navigation comes through the given NavigationCallback.
 */
package com.galnerex.common;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galnerex.common.callback.NavigationCallback;

/**
 * Opens the pages of other modules through ARouter. A module that is not installed has no route,
 * so ARouter calls the callback's onLost.
 */
public class ModuleRouter {
    private static final ModuleRouter instance = new ModuleRouter();

    public static ModuleRouter getInstance() {
        return instance;
    }

    public void openRecharge(Activity activity, NavigationCallback callback) {
        // Passing the activity lets ARouter start the target page from it. The path must match the
        // route the target module declares.
        ARouter.getInstance().build("/pay/recharge").navigation(activity, callback);
    }

    public void openPayPage(Activity activity, NavigationCallback callback) {
        ARouter.getInstance().build("/pay/page").navigation(activity, callback);
    }

    public void openExam(Activity activity, String paperId, String submitId, String name,
                         boolean fromHomework, NavigationCallback callback) {
        // The extra keys must match the names the exam page reads. fromHomework tells that page
        // whether it was opened from homework.
        ARouter.getInstance().build("/exam/paper")
            .withString("paperId", paperId)
            .withString("submitId", submitId)
            .withString("name", name)
            .withBoolean("fromHomework", fromHomework)
            .navigation(activity, callback);
    }

    public void openExamResult(Activity activity, String resultId, boolean fromHomework,
                               NavigationCallback callback) {
        // The result page gets only the result id and the fromHomework flag.
        ARouter.getInstance().build("/exam/result")
            .withString("resultId", resultId)
            .withBoolean("fromHomework", fromHomework)
            .navigation(activity, callback);
    }
}
