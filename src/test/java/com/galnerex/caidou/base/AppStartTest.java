/*
 * Checks that the application's onCreate sets up the app-wide state: the ready flag, the shared
 * context, the login-invalid callback, Fresco and the configured API base URL.
 */
package com.galnerex.caidou.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galnerex.common.manager.ServiceManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixnevel.corelib.core.AppConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void onCreateStartsServicesAndEngineReady() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // ready is cleared first, so the assertion proves that this onCreate call set it.
        BaseApplication.ready = false;
        app.onCreate();
        assertTrue(BaseApplication.ready);
        assertSame(app.getApplicationContext(), BaseApplication.appContext);
        assertSame(SessionExpiredListener.getInstance(), ServiceManager.getInstance().getLoginInvalidCallback());
        assertTrue(Fresco.hasBeenInitialized());
        assertEquals("http://127.0.0.1:8080/api/", AppConfigHelper.instance().getApiBaseUrl());
    }
}
