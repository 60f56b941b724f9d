/*
 * Robolectric tests of the home activity: the first-launch guide, tabs, the startup dialogs (name,
 * update, membership expiry, token timeout), events posted on the shared bus, the back key,
 * permissions and the browser. Each test starts with user 7 on Wi-Fi and builds its homes through
 * TestSupport.home, which records them so that tearDown can destroy them.
 */
package com.galnerex.caidou.ui;

import static com.galnerex.edu21.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.*;
import android.app.*;
import android.content.*;
import android.support.v4.app.Fragment;
import android.support.v4.view.*;
import android.view.*;
import android.widget.*;
import com.galnerex.caidou.ui.guide.*;
import com.galnerex.common.manager.*;
import com.galnerex.edu21.R;
import com.galnerex.my.ui.setting.*;
import com.ixnevel.corelib.core.*;
import com.ixnevel.corelib.utils.*;
import com.ixnevel.h5.ui.*;
import com.ixnevel.h5.util.*;
import com.sun.net.httpserver.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        user("7");
        network(android.net.ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        // Destroying the homes unhooks them from the shared buses, so they cannot react to the
        // events of the next test.
        closeAll();
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns a null message into "null" instead of throwing, so a missing
        // message fails the assertion with a readable value.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void guideOnFirstLaunchOnly() {
        // Clearing the guide preferences makes the home treat this as a first launch: it finishes
        // itself and starts the guide.
        app().getSharedPreferences("guide", 0).edit().clear().commit();
        AppHomeActivity home = home().get();
        assertTrue(home.isFinishing());
        // nextStarted skips the permission requests the home raises at start and returns the guide
        // intent.
        Intent intent = nextStarted(home);
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        // The pager is the first child of the guide's content view.
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        idle();
        // After the move to index 2, the last child is read as the third page, whose title is
        // checked next.
        View last = pager.getChildAt(pager.getChildCount() - 1);
        assertEquals(guide.getString(R.string.txt_guide_title_3),
            ((TextView) last.findViewById(R.id.id_guide_txt_title)).getText().toString());
        // Clicking the last page closes the guide and records that it was shown, so a new home no
        // longer finishes itself.
        last.performClick();
        assertTrue(guide.isFinishing() && BaseGuideActivity.isGuideShown(guide));
        assertEquals(AppHomeActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        assertFalse(home().get().isFinishing());
    }

    @Test
    public void tabsSwitchAndSurviveRecreation() {
        ActivityController<AppHomeActivity> controller = home();
        AppHomeActivity home = controller.get();
        assertFalse(fragment(home, "homework").isHidden());
        assertTrue(fragment(home, "practice").isHidden());
        // Child 1 of the tab bar is the practice tab.
        home.tabView.getChildAt(1).performClick();
        idle();
        assertTrue(fragment(home, "homework").isHidden());
        assertFalse(fragment(home, "practice").isHidden());
        // recreate rebuilds the activity from its saved state; the checks show that the position
        // and the hidden states come back instead of falling back to the homework tab.
        home = controller.recreate().get();
        idle();
        assertEquals(1, home.position);
        assertFalse(fragment(home, "practice").isHidden());
        assertTrue(fragment(home, "homework").isHidden());
    }

    private static Fragment fragment(AppHomeActivity home, String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void emptyNameOpensSettingNameAndSkipsTheRest() {
        // An empty name sends the home to the name screen, tagged with FromActivity, and the rest
        // of its start is skipped, so no token-timeout callback gets registered.
        UserInfo.getInstance().setName("");
        AppHomeActivity home = home().get();
        Intent intent = nextStarted(home);
        assertEquals("AppHomeActivity", intent.getStringExtra("FromActivity"));
        assertNull(ServiceManager.getInstance().getTokenTimeoutCallback());
        SettingNameActivity setting = Robolectric.buildActivity(SettingNameActivity.class, intent).setup().get();
        // Saving with an empty field only toasts and keeps the screen open; the name entered next
        // is trimmed, so " Ann " is stored as "Ann".
        setting.findViewById(R.id.btn_save).performClick();
        assertEquals(setting.getString(R.string.txt_name_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());
        ((EditText) setting.findViewById(R.id.et_name)).setText(" Ann ");
        setting.findViewById(R.id.btn_save).performClick();
        assertEquals("Ann", UserInfo.getInstance().getName());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void newerVersionShowsUpdateDialogSameVersionNothing() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // serve points the update setting at the full address of version.json, so the home's
        // update check fetches this JSON with versionCode 2.
        HttpServer server = serve(AppConfigHelper.KEY_UPDATE_URL, "/version.json", 200,
            "{\"versionCode\":2,\"versionName\":\"1.1\",\"content\":\"fixes\",\"downloadUrl\":\"http://127.0.0.1/a.apk\"}".getBytes());
        try {
            AppHomeActivity home = home().get();
            // The update check answers from another thread, so the test polls the looper until the
            // dialog appears.
            idleUntil(() -> dialog() != null);
            assertEquals("fixes", message(dialog()));
            click(DialogInterface.BUTTON_POSITIVE);
            // The positive button starts an intent whose data is the downloadUrl from the JSON.
            assertEquals("http://127.0.0.1/a.apk", nextStarted(home).getDataString());
        } finally {
            server.stop(0);
        }
        // The reset drops the first dialog; otherwise it would make the null check below fail.
        ShadowAlertDialog.reset();
        server = serve(AppConfigHelper.KEY_UPDATE_URL, "/version.json", 200, "{\"versionCode\":1}".getBytes());
        try {
            home();
            // With no dialog to wait for, a fixed 500 ms sleep gives the versionCode 1 answer time
            // to arrive before the test checks that nothing was shown.
            Thread.sleep(500);
            idle();
            assertNull(dialog());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void memberExpiredDialogOnceBothButtonsClearFlags() {
        // A one-element array lets the lambda count calls; the count is kept across both rounds.
        int[] lost = {0};
        ServiceManager.getInstance().setRouteLostHandler(() -> lost[0]++);
        // Each round sets the expiry flags again and builds a fresh home, so both buttons are
        // tested; either one must clear the expired flag and mark the tip as shown.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            UserSession.getInstance(app()).setMemberExpired(true);
            UserSession.getInstance(app()).setExpiredTipShown(false);
            AppHomeActivity home = home().get();
            assertEquals(home.getString(R.string.members_expired), message(dialog()));
            click(button);
            assertFalse(UserSession.getInstance(app()).isMemberExpired());
            assertTrue(UserSession.getInstance(app()).isExpiredTipShown());
        }
        // Both rounds together call the route-lost handler once, so only one of the two buttons
        // leads to it.
        assertEquals(1, lost[0]);
        ShadowAlertDialog.reset();
        // Once the tip has been shown, a new home shows no expiry dialog.
        home();
        assertNull(dialog());
    }

    @Test
    public void tokenTimeoutDialogOnlyOnTopBothButtonsLogOut() throws Exception {
        AppHomeActivity home = home().get();
        ActivityManager am = (ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(home, BrowserActivity.class);
        // The fake task reports the browser as the top activity, so the timeout callback
        // registered by the home shows nothing.
        shadowOf(am).setTasks(Collections.singletonList(task));
        ServiceManager.getInstance().getTokenTimeoutCallback().call();
        assertNull(dialog());
        task.topActivity = new ComponentName(home, AppHomeActivity.class);
        // While the home is on top, event 50107 fetches /user/info; the 401 answer is what brings
        // up the timeout dialog.
        HttpServer server = serve(AppConfigHelper.KEY_API_URL, "/user/info", 401, new byte[0]);
        try {
            for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                ShadowAlertDialog.reset();
                // The user is set again each round because the previous click logged out and
                // cleared the name.
                user("7");
                EventBusManager.getInstance().post(new EventBusManager.MessageEvent(50107, null));
                idleUntil(() -> dialog() != null);
                assertEquals(home.getString(R.string.txt_token_time_out), message(dialog()));
                click(button);
                assertNull(UserInfo.getInstance().getName());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void loginInvalidToastsAndLogsOutBeforeAndAfterHome() throws Exception {
        // This call happens before any home exists: the callback alone shows the toast and removes
        // the stored token.
        ServiceManager.getInstance().getLoginInvalidCallback().call();
        assertEquals("登录失效，请尝试重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(XSSpUtil.getString("access_token"));
        user("7");
        home();
        // The reset lets idleUntil wait for the toast caused by the 403 alone, not the earlier
        // one.
        ShadowToast.reset();
        HttpServer server = serve(AppConfigHelper.KEY_API_URL, "/user/info", 403, new byte[0]);
        try {
            EventBusManager.getInstance().post(new EventBusManager.MessageEvent(50107, null));
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("登录失效，请尝试重新登录", ShadowToast.getTextOfLatestToast());
            assertNull(UserInfo.getInstance().getName());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void backKeyExitsOnlyWithinTwoSeconds() {
        AppHomeActivity home = home().get();
        // The first press only shows the exit hint.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // Moving the last press 2.5 s into the past puts it outside the two-second window, so this
        // press counts as a first press again and shows a second toast; the next press falls
        // inside the window and finishes the home.
        home.lastBackPressTime = System.currentTimeMillis() - 2500;
        home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(home.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void exchangeSuccessShowsInfoOnce() {
        UserInfo.getInstance().setVipEndDate("2027-01-31");
        // The flag is static; the home shows the VIP end date once and clears the flag, so a later
        // pause and resume shows nothing.
        BaseHomeActivity.exchangeSucceeded = true;
        ActivityController<AppHomeActivity> controller = home();
        assertTrue(message(dialog()).contains("2027-01-31"));
        assertFalse(BaseHomeActivity.exchangeSucceeded);
        ShadowAlertDialog.reset();
        controller.pause().resume();
        assertNull(dialog());
    }

    @Test
    public void eventsOpenBrowserRechargeAndReloadUser() throws Exception {
        AppHomeActivity home = home().get();
        EventBusManager bus = EventBusManager.getInstance();
        // Event 50103 opens the browser on the path built by buildBrowserUrl, and event 50104
        // opens it on the course detail page for the product id.
        bus.post(new EventBusManager.MessageEvent(50103, "news/1.html"));
        assertEquals(H5UrlBuilder.buildBrowserUrl("news/1.html"), nextStarted(home).getStringExtra("URL"));
        bus.post(new EventBusManager.MessageEvent(50104, "42"));
        assertEquals(H5UrlBuilder.buildCourseDetailUrl("42"), nextStarted(home).getStringExtra("URL"));
        int[] lost = {0};
        ServiceManager.getInstance().setRouteLostHandler(() -> lost[0]++);
        // An empty product id starts no activity and calls the route-lost handler instead.
        bus.post(new EventBusManager.MessageEvent(50104, ""));
        assertEquals(1, lost[0]);
        assertNull(nextStarted(home));
        // Event 50107 reloads the user from /user/info; the fields of the answer are stored in
        // UserInfo.
        HttpServer server = serve(AppConfigHelper.KEY_API_URL, "/user/info", 200,
            "{\"name\":\"Lily\",\"vipEndDate\":\"2027-05-01\"}".getBytes());
        try {
            bus.post(new EventBusManager.MessageEvent(50107, null));
            idleUntil(() -> "Lily".equals(UserInfo.getInstance().getName()));
            assertEquals("2027-05-01", UserInfo.getInstance().getVipEndDate());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void asksOnlyForPermissionsNotGranted() {
        // With no permission granted, both are requested together; after storage is granted, a new
        // home asks for RECORD_AUDIO alone.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
            shadowOf(home().get()).getLastRequestedPermission().requestedPermissions);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
            shadowOf(home().get()).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void browserShowsUrlExtra() {
        Intent intent = new Intent(app(), BrowserActivity.class).putExtra("URL", "http://127.0.0.1:1/p.html");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // The browser's WebView is the first child of the content view, and it loads the URL extra
        // unchanged.
        View web = ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:1/p.html", shadowOf((android.webkit.WebView) web).getLastLoadedUrl());
    }
}
