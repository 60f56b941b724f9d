/*
 * Login-invalid callback used by the home screen: when called it shows a centred toast asking the
 * user to log in again, then logs the user out.
 */
package com.galnerex.caidou.ui;

import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.XSSpUtil;
import com.galnerex.common.callback.Callback;

final class LogoutListener implements Callback {
    private static final LogoutListener instance = new LogoutListener();

    private LogoutListener() {
    }

    public static Callback getInstance() {
        return instance;
    }

    @Override
    public void call() {
        ToastUtils.showCenterToast("登录失效，请尝试重新登录");
        XSSpUtil.logout();
    }
}
