/*
 * Sets up process-wide services when the app starts and tracks when the speech engine is ready.
 * attachBaseContext installs MultiDex; onCreate then stores the application context in a static
 * field and initialises config state, the service manager, bug reporting, downloads, image
 * loading, the speech engine, routing and network-state watching, in that order. The class is
 * itself the speech engine listener, and only its ready callback does anything: it sets the static
 * ready flag. Last, a login-invalid callback is registered that shows a toast and logs the user
 * out.
 */
package com.galnerex.caidou.base;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.ixnevel.corelib.core.AppConfigHelper;
import com.ixnevel.corelib.core.BugReport;
import com.ixnevel.corelib.core.download.XSFileDownloadUrlConnection;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.net.XSNetWorkStateReceiver;
import com.ixnevel.h5.engine.EngineHelper;
import com.galnerex.common.manager.ServiceManager;
import com.speech.SpeechError;

import java.net.Proxy;

import org.json.JSONObject;

public class BaseApplication extends Application implements EngineHelper.OnReadyListener {

    /**
     * Application context for static use; null until onCreate runs.
     */
    public static Context appContext;

    /**
     * Becomes true once the speech engine reports ready; nothing here resets it.
     */
    public static boolean ready;

    public BaseApplication() {

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can load during
        // startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AppConfigHelper.instance().resetState();
        // init comes before the getInstance calls that follow, which configure the same manager.
        ServiceManager.init(this);
        ServiceManager.getInstance().setDebugMode(false);
        BugReport.init(this);
        initDownloaderAndImage();
        initSpeechEngine();
        initRouter();
        XSNetWorkStateReceiver.initNetStateReceiver();
        ServiceManager.getInstance().setLoginInvalidCallback(SessionExpiredListener.getInstance());
    }

    private void initSpeechEngine() {
        // The listener is added before init, so a ready callback raised during init still reaches
        // it.
        EngineHelper.getInstance().addListener(this);
        EngineHelper.getInstance().init(this);
    }

    private void initDownloaderAndImage() {
        // Downloads connect and read with 15000 ms (15 s) timeouts and bypass any proxy through
        // Proxy.NO_PROXY.
        FileDownloader.init(getApplicationContext(),
            new DownloadMgrInitialParams.InitCustomMaker().connectionCreator(
                new XSFileDownloadUrlConnection.Creator(new XSFileDownloadUrlConnection.Configuration()
                    .connectTimeout(15000)
                    .readTimeout(15000)
                    .proxy(Proxy.NO_PROXY)
                )));

        Fresco.initialize(this);
    }

    /**
     * 初始化路由
     */
    private void initRouter() {
        ARouter.init(this);
    }

    @Override
    public void onReadyComplete() {
        ready = true;
        LogUtils.error("OnReadyComplete");
    }

    @Override
    public void onJsonResult(JSONObject result) {

    }

    @Override
    public void onSpeechError(SpeechError error) {

    }

    @Override
    public void onPairResult(String pair, String engine) {

    }

    @Override
    public void onDone() {

    }

}
