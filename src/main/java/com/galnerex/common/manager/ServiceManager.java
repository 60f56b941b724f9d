/*
 * A process-wide registry. init must run once with the Application, and getInstance returns null
 * until then. It holds callbacks and module services that other code sets and reads back. It also
 * reads the access token from XSSpUtil storage and the update URL from AppConfigHelper, checks the
 * device for a microphone, and clears downloaded audio and cache files.
 */
package com.galnerex.common.manager;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galnerex.common.callback.Callback;
import com.galnerex.common.callback.TimeoutCallback;
import com.ixnevel.corelib.core.AppConfigHelper;
import com.ixnevel.corelib.utils.XSSpUtil;

import java.io.File;

/**
 * Services shared by the modules. Other modules register the route-lost handler, the audio
 * controller and the payment page; none is registered in this app.
 */
public class ServiceManager {
    private static final String KEY_ACCESS_TOKEN = "access_token";

    public interface RouteLostHandler {
        void handle();
    }

    public interface AudioController {
        void stop();
    }

    public interface PaymentPage {
        void show();
    }

    private static ServiceManager instance;

    private final Application application;
    private Callback loginInvalidCallback;
    private TimeoutCallback tokenTimeoutCallback;
    private RouteLostHandler routeLostHandler;
    private AudioController audioController;
    private PaymentPage paymentPage;

    private ServiceManager(Application application) {
        this.application = application;
    }

    public static void init(Application application) {
        // Each call makes a new instance, so anything registered on the old instance is lost.
        instance = new ServiceManager(application);
    }

    public static ServiceManager getInstance() {
        return instance;
    }

    /** Must come before ARouter.init: debug mode opens ARouter's log and debug checks. */
    public void setDebugMode(boolean debug) {
        // With false nothing changes; it does not turn off logging that was turned on before.
        if (debug) {
            ARouter.openLog();
            ARouter.openDebug();
        }
    }

    public Callback getLoginInvalidCallback() {
        return loginInvalidCallback;
    }

    public void setLoginInvalidCallback(Callback callback) {
        loginInvalidCallback = callback;
    }

    public TimeoutCallback getTokenTimeoutCallback() {
        return tokenTimeoutCallback;
    }

    public void setTokenTimeoutCallback(TimeoutCallback callback) {
        tokenTimeoutCallback = callback;
    }

    /**
     * Returns the update URL that AppConfigHelper holds, which is null until its resetState has
     * run.
     */
    public String getAppUpdateConfig() {
        return AppConfigHelper.instance().getUpdateUrl();
    }

    public RouteLostHandler getRouteLostHandler() {
        return routeLostHandler;
    }

    public void setRouteLostHandler(RouteLostHandler handler) {
        routeLostHandler = handler;
    }

    public AudioController getAudioController() {
        return audioController;
    }

    public void setAudioController(AudioController controller) {
        audioController = controller;
    }

    public PaymentPage getPaymentPage() {
        return paymentPage;
    }

    public void setPaymentPage(PaymentPage page) {
        paymentPage = page;
    }

    public String getAccessToken() {
        // Read from XSSpUtil on every call, so a token saved elsewhere is seen at once.
        return XSSpUtil.getString(KEY_ACCESS_TOKEN);
    }

    /** Audio (playback and evaluation) needs the device's microphone. */
    public boolean isAudioEnabled() {
        // This checks that the hardware is present, not that the record permission was granted.
        return application.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    /** Deletes the downloaded audio and the app's cache files. */
    public void clearCache(Context context) {
        // getAudioDir creates the folder if it is missing, so the folder still exists, empty,
        // after clearing. The two folders themselves are kept; only what is inside them is
        // deleted.
        deleteChildren(new File(StorageManager.getAudioDir(context)));
        deleteChildren(context.getCacheDir());
    }

    /**
     * Deletes depth-first, because a folder can only be deleted once it is empty. For a/b/c.mp3
     * the order is c.mp3, then b, then a.
     */
    private static void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a plain file or a folder that can't be read, which ends the
        // recursion.
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteChildren(file);
            // The result of delete() is not checked, so anything that can't be deleted stays and
            // no error is reported.
            file.delete();
        }
    }
}
