/*
 * Abstract home screen that hosts a tab view and runs post-login checks when first created.
 * onCreate inflates the layout and subscribes to the event bus. On a fresh start it has the
 * subclass build the views, then may leave for the name-setting screen or a subclass redirect.
 * Otherwise it checks for updates when storage permission is granted, offers a single
 * member-expiry dialog and installs token-timeout and login-invalid callbacks. After recreation
 * the views are built in onRestoreInstanceState with the saved tab position; event-bus messages
 * open browser pages, open recharge or refresh the cached user info, and back must be pressed
 * twice within two seconds to finish.
 */
package com.galnerex.caidou.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.example.ui.widget.dialog.DialogUtil;
import com.example.ui.widget.tabview.TabView;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.core.updateapp.UpdateAppManager;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.h5.ui.BrowserActivity;
import com.ixnevel.h5.util.H5UrlBuilder;
import com.galnerex.caidou.AppConstants;
import com.galnerex.caidou.api.ApiClient;
import com.galnerex.caidou.nav.ActivityHelper;
import com.galnerex.common.ModuleRouter;
import com.galnerex.common.callback.NavigationCallback;
import com.galnerex.common.manager.ServiceManager;
import com.galnerex.common.manager.UserInfo;
import com.galnerex.common.manager.UserSession;
import com.galnerex.edu21.R;
import com.galnerex.my.ui.setting.SettingNameActivity;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseHomeActivity extends BaseActivity implements EventBusManager.SubscriberListener {

    /**
     * Found in onCreate after setContentView; null before that.
     */
    public TabView tabView;

    /**
     * Current tab index, saved to and restored from the instance state under the key "position"; 0
     * on a fresh start.
     */
    public int position = 0;

    /**
     * Time in ms of the last back press that showed the exit toast; 0 means none yet, so the first
     * press always shows the toast.
     */
    protected long lastBackPressTime = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_student_home);
        // Registered on every creation and unregistered in onDestroy, which pairs the two calls
        // per instance.
        EventBusManager.getInstance().register(this);
        tabView = findViewById(R.id.tabView);
        // On recreation this block is skipped, and initViews runs instead in
        // onRestoreInstanceState after the saved position is read.
        if (savedInstanceState == null) {
            initViews();
            // An empty cached name sends the user to SettingNameActivity, tagged as coming from
            // AppHomeActivity; the return skips the update check, the expiry dialog and the
            // callback registration below.
            if (TextUtils.isEmpty(UserInfo.getInstance().getName())) {
                Bundle bundle = new Bundle();
                bundle.putString("FromActivity", "AppHomeActivity");
                ActivityHelper.startActivity(this, SettingNameActivity.class, bundle);
                return;
            }
            // A subclass redirect also returns early and skips the same steps.
            if (redirectIfNeeded()) {
                return;
            }
        }
        //获取sdcard读写权限之后再检测新版本
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED) {
            // Skipped without notice while the write-storage permission is not granted.
            UpdateAppManager.instance(this).checkNewVersion(this, ServiceManager.getInstance().getAppUpdateConfig());
        }

        // Shown only if the tip has not been shown yet and membership is expired; either button
        // clears the expired flag and marks the tip as shown, so later creations skip it.
        if (!UserSession.getInstance(this).isExpiredTipShown() && UserSession.getInstance(this).isMemberExpired()) {
            DialogUtil.from(this).setMessage(R.string.members_expired).setCancelable(true)
                .setPositiveText(R.string.txt_go_recharge).setNegativeText(R.string.txt_token_time_out_cancel).setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // If the recharge route cannot be found, onLost passes control to the
                    // manager's route-lost handler when one is set.
                    ModuleRouter.getInstance().openRecharge(BaseHomeActivity.this, new NavigationCallback() {
                        @Override
                        public void onLost(Postcard postcard) {
                            super.onLost(postcard);
                            if (ServiceManager.getInstance().getRouteLostHandler() != null) {
                                ServiceManager.getInstance().getRouteLostHandler().handle();
                            }

                        }
                    });
                    UserSession.getInstance(BaseHomeActivity.this).setMemberExpired(false);
                    UserSession.getInstance(BaseHomeActivity.this).setExpiredTipShown(true);
                }
            }).setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    UserSession.getInstance(BaseHomeActivity.this).setMemberExpired(false);
                    UserSession.getInstance(BaseHomeActivity.this).setExpiredTipShown(true);
                }
            }).create().show();
        }
        // Token timeouts show the re-login dialog only while this activity is on top in the
        // foreground.
        ServiceManager.getInstance().setTokenTimeoutCallback(TopActivityLogoutListener.create(this));
        // Uses LogoutListener through the same setter the application used for
        // SessionExpiredListener.
        ServiceManager.getInstance().setLoginInvalidCallback(LogoutListener.getInstance());

        // Each callback only calls its super method, except view creation, which also logs a
        // warning with the fragment; false limits them to this manager's own fragments and leaves
        // out nested child fragments.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
                super.onFragmentPreAttached(fm, f, context);

            }

            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                super.onFragmentAttached(fm, f, context);
            }

            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                super.onFragmentCreated(fm, f, savedInstanceState);

            }

            @Override
            public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                super.onFragmentActivityCreated(fm, f, savedInstanceState);

            }

            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                LogUtils.warn("onFragmentViewCreated" + f);
                super.onFragmentViewCreated(fm, f, v, savedInstanceState);
            }

            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                super.onFragmentStarted(fm, f);
            }

            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                super.onFragmentResumed(fm, f);
            }

            @Override
            public void onFragmentPaused(FragmentManager fm, Fragment f) {
                super.onFragmentPaused(fm, f);
            }

            @Override
            public void onFragmentStopped(FragmentManager fm, Fragment f) {
                super.onFragmentStopped(fm, f);
            }

            @Override
            public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f, Bundle outState) {
                super.onFragmentSaveInstanceState(fm, f, outState);
            }

            @Override
            public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                super.onFragmentViewDestroyed(fm, f);
            }

            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                super.onFragmentDestroyed(fm, f);
            }

            @Override
            public void onFragmentDetached(FragmentManager fm, Fragment f) {
                super.onFragmentDetached(fm, f);
            }
        }, false);
    }

    @Override
    protected String[] getNeedPermissions() {
        // Write storage gates the update check in onCreate; record audio is requested with it.
        return new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
        };
    }


    @Override
    protected boolean isStateColor() {
        return false;
    }

    public static boolean isRunning = false;
    /**
     * When true, the next onResume clears it and shows the redemption dialog, so the dialog
     * appears once for each time the flag is set.
     */
    public static boolean exchangeSucceeded = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (exchangeSucceeded) {
            exchangeSucceeded = false;
            // The 30-day VIP text is fixed; the end date shown is whatever UserInfo holds at that
            // moment.
            ActivityHelper.showInfoDialog(this, "恭喜您兑换成功", "您已拥有"
                    + AppConstants.appName + "30天VIP会员权限", "VIP会员截止日期: " + UserInfo.getInstance().getVipEndDate());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the tab position is written to the bundle.
        outState.putInt("position", position);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The position is read before initViews so the rebuilt views can use the saved tab.
        position = savedInstanceState.getInt("position");
        initViews();
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Called once per creation: from onCreate on a fresh start, or from onRestoreInstanceState
     * after recreation.
     */
    protected abstract void initViews();

    /**
     * true if redirect
     *
     * @return boolean
     */
    protected abstract boolean redirectIfNeeded();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and never reaches the default handling, so it can finish the
        // activity only through handleBackPress.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void handleBackPress() {
        // A second press within 2000 ms finishes. For example, a press at 10000 ms shows the toast
        // and records 10000; a press at 11500 gives 1500, which is not over 2000, so finish runs;
        // a press at 12500 gives 2500 and shows the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次后退键退出程序", Toast.LENGTH_SHORT)
                .show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void onEventHandler(EventBusManager.MessageEvent event) {
        // event.data is cast to String for 50103 and 50104, so it must hold that type there; other
        // event types are ignored.
        switch (event.eventType) {
            case 50103:
                Bundle bundle = new Bundle();
                // The data is turned into a browser URL and passed under the "URL" key.
                bundle.putString("URL", H5UrlBuilder.buildBrowserUrl((String) event.data));
                ActivityHelper.startActivity(this, BrowserActivity.class, bundle);
                break;
            case 50104:
                String productId = (String) event.data;
                // A null or empty product id opens recharge; any other id opens that product's
                // course detail page in the browser.
                if (TextUtils.isEmpty(productId)) {
                    ModuleRouter.getInstance().openRecharge(BaseHomeActivity.this, new NavigationCallback() {
                        @Override
                        public void onLost(Postcard postcard) {
                            super.onLost(postcard);
                            if (ServiceManager.getInstance().getRouteLostHandler() != null) {
                                ServiceManager.getInstance().getRouteLostHandler().handle();
                            }
                        }

                    });
                } else {
                    Bundle courseDetailBundle = new Bundle();
                    courseDetailBundle.putString("URL", H5UrlBuilder.buildCourseDetailUrl(productId));
                    ActivityHelper.startActivity(this, BrowserActivity.class, courseDetailBundle);
                }
                break;
            case 50107:
                loadUserInfo();
                break;
            default:
                break;
        }
    }

    public void loadUserInfo() {
        Map<String, String> map = new HashMap<>();
        // The request map carries the current access token under "access-token".
        map.put("access-token", ServiceManager.getInstance().getAccessToken());
        RetrofitRequestManager<UserInfoSettingEntity> requestManager =
            new RetrofitRequestManager<>(this);
        requestManager.setSourceObservable(
            ApiClient.getInstance().getUserInfo(map));
        requestManager.setObserverCallback(new ObserverCallback<UserInfoSettingEntity>() {
            @Override
            public void onSuccess(UserInfoSettingEntity entity) {
                // On success only the name and the VIP end date are copied into the cached
                // UserInfo.
                handleUserInfo(entity);
            }


            public void handleUserInfo(UserInfoSettingEntity entity) {
                UserInfo.getInstance().setName(entity.name);
                UserInfo.getInstance().setVipEndDate(entity.vipEndDate);
            }

            @Override
            public void onFailure(String errorType, String msg, boolean isNetError) {
            }
        });
        // subscribe runs last, once both the source observable and the callback are in place.
        requestManager.subscribe();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBusManager.getInstance().unRegister(this);
    }
}
