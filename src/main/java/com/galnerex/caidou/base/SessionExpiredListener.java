/*
 * Shared login-invalid callback: when called it shows a centred toast asking the user to log in
 * again, then logs the user out.
 */
package com.galnerex.caidou.base;

import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.XSSpUtil;
import com.galnerex.common.callback.Callback;

final class SessionExpiredListener implements Callback {
    private static final SessionExpiredListener instance = new SessionExpiredListener();

    private SessionExpiredListener() {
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
