/*
 * Tests the H5 page fragment that the home shows under the tags homework and practice. It covers
 * which URL or placeholder the page shows for the user and network state, the WebView setup,
 * bridge calls that act on the home, reload events, the record permission and the refresh flags.
 * The package helpers page and loaded are reused by AudioSpeechTest.
 */
package com.ixnevel.h5.ui;

import static com.galnerex.edu21.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.*;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.net.*;
import android.os.Looper;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import com.galnerex.caidou.ui.*;
import com.galnerex.common.manager.*;
import com.galnerex.edu21.R;
import com.ixnevel.corelib.core.*;
import com.ixnevel.corelib.utils.*;
import com.ixnevel.h5.manager.*;
import com.ixnevel.h5.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import java.time.*;

@RunWith(RobolectricTestRunner.class)
public class HomeWorkPageTest {
    private final WebNativeBridge bridge = WebNativeBridge.getInstance();

    @Before
    public void setUp() {
        user("5");
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        closeAll();
    }

    static HomeWorkFragment page(AppHomeActivity home, String tag) {
        // Both tabs are HomeWorkFragment instances, so the cast holds for either tag.
        return (HomeWorkFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static String loaded(HomeWorkFragment page) {
        // Robolectric records every URL passed to loadUrl, javascript: callbacks included, so this
        // also returns the bridge's latest callback.
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    @Test
    public void contentByUserAndNetwork() {
        HomeWorkFragment homework = page(home().get(), "homework");
        WebView web = homework.webView;
        assertEquals(H5UrlBuilder.buildUrl(0), loaded(homework));
        // The page registers the bridge singleton under the name WebNativeBridge.
        assertSame(bridge, shadowOf(web).getJavascriptInterface("WebNativeBridge"));
        assertTrue(web.getSettings().getUserAgentString().endsWith(" galnerex(com.galnerex.edu21)/1.0"));
        // Finishing the load plus a second of looper time hides the progress bar, the loading view
        // and the toolbar, and leaves no top margin above the WebView's parent.
        shadowOf(web).getWebViewClient().onPageFinished(web, homework.url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, homework.horizontalProgress.getVisibility());
        assertEquals(View.GONE, homework.loadingView.getVisibility());
        assertEquals(View.GONE, homework.toolBar.getVisibility());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) ((View) web.getParent()).getLayoutParams()).topMargin);

        // For user id 0, the homework tab has no WebView and shows the add-class view, while
        // practice still loads its page.
        user("0");
        AppHomeActivity home = home().get();
        assertNull(page(home, "homework").webView);
        assertEquals(View.VISIBLE, page(home, "homework").getView().findViewById(R.id.rv_add_class).getVisibility());
        assertEquals(H5UrlBuilder.buildUrl(1), loaded(page(home, "practice")));

        // A missing user id is treated like an ordinary user, not like 0.
        XSSpUtil.putString(UserInfo.KEY_USER_ID, null);
        assertEquals(H5UrlBuilder.buildUrl(0), loaded(page(home().get(), "homework")));

        // Offline, the page shows the no-network layout without a WebView; tapping it once back
        // online builds the page and loads the homework URL.
        network(-1);
        homework = page(home().get(), "homework");
        assertNull(homework.webView);
        assertEquals(View.VISIBLE, homework.noNetworkLayout.getVisibility());
        network(ConnectivityManager.TYPE_WIFI);
        homework.getView().findViewById(R.id.rv_refresh_layout).performClick();
        assertEquals(H5UrlBuilder.buildUrl(0), loaded(homework));

        network(-1);
        homework = page(home().get(), "homework");
        network(ConnectivityManager.TYPE_WIFI);
        // The refresh text is a second retry path; it also leaves the progress bar hidden.
        homework.refreshTextView.performClick();
        assertEquals(View.GONE, homework.progressBar.getVisibility());
        assertEquals(H5UrlBuilder.buildUrl(0), loaded(homework));
    }

    @Test
    public void addClassTipAndPage() {
        user("0");
        AppHomeActivity home = home().get();
        TextView tip = (TextView) shadowOf(app()).getLatestPopupWindow().getContentView();
        assertEquals(home.getString(R.string.txt_add_class_tip), tip.getText().toString());
        page(home, "homework").getView().findViewById(R.id.tv_addclass).performClick();
        Intent intent = nextStarted(home);
        AddToClassActivity add = Robolectric.buildActivity(AddToClassActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) add.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(H5UrlBuilder.buildBrowserUrl("class/add.html"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void examOnlyFromHomeworkPages() {
        AppHomeActivity home = home().get();
        // On the homework tab both exam calls toast because no exam module is present; on the
        // practice tab they show nothing, so the toast count stays at 2.
        bridge.examOpen("{\"id\":\"1\",\"taskId\":\"2\",\"taskName\":\"t\"}");
        assertEquals("未安装模考模块", ShadowToast.getTextOfLatestToast());
        bridge.examDetailOpen("{\"resultId\":\"3\"}");
        assertEquals(2, ShadowToast.shownToastCount());
        home.tabView.getChildAt(1).performClick();
        idle();
        bridge.examOpen("{\"id\":\"1\",\"taskId\":\"2\",\"taskName\":\"t\"}");
        bridge.examDetailOpen("{\"resultId\":\"3\"}");
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void stateUpdatePayPageAndClose() {
        AppHomeActivity home = home().get();
        // stateUpdate hides or shows the tab bar, and openPayPage toasts until a payment page is
        // set and then calls it.
        bridge.stateUpdate("{\"isShow\":false}");
        assertEquals(View.GONE, home.tabView.getVisibility());
        bridge.stateUpdate("{\"isShow\":true}");
        assertEquals(View.VISIBLE, home.tabView.getVisibility());
        bridge.openPayPage("{}");
        assertEquals("未添加支付页面", ShadowToast.getTextOfLatestToast());
        int[] shown = {0};
        ServiceManager.getInstance().setPaymentPage(() -> shown[0]++);
        bridge.openPayPage("{}");
        assertEquals(1, shown[0]);
        bridge.closeActivity("{}");
        assertTrue(home.isFinishing());
    }

    @Test
    public void eventsReloadPages() {
        AppHomeActivity home = home().get();
        HomeWorkFragment homework = page(home, "homework");
        HomeWorkFragment practice = page(home, "practice");
        // Both event codes reload the homework page's own url.
        for (int event : new int[]{3, 50000100}) {
            homework.webView.loadUrl("about:blank");
            EventBusManager.getInstance().post(new EventBusManager.MessageEvent(event, null));
            assertEquals(homework.url, loaded(homework));
        }
        homework.webView.loadUrl("about:blank");
        practice.webView.loadUrl("about:blank");
        // Event 60000100 reloads the homework page only and leaves practice on the blank page.
        EventBusManager.getInstance().post(new EventBusManager.MessageEvent(60000100, null));
        assertEquals(H5UrlBuilder.buildUrl(0), loaded(homework));
        assertEquals("about:blank", loaded(practice));

        homework.webView.loadUrl("about:blank");
        // A connectivity broadcast while offline leaves the page alone; the broadcast after coming
        // back online reloads it.
        network(-1);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("about:blank", loaded(homework));
        network(ConnectivityManager.TYPE_WIFI);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(homework.url, loaded(homework));
    }

    @Test
    public void recordPermissionAskedAndDenialExplained() {
        // With a microphone present, the home asks for RECORD_AUDIO; answering with a denial
        // brings up the explanation dialog.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        AppHomeActivity home = home().get();
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked);
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        assertEquals(home.getString(R.string.txt_record_permission),
            String.valueOf(shadowOf(dialog()).getMessage()));
    }

    @Test
    public void refreshFlagsRefreshTheirTab() {
        ActivityController<AppHomeActivity> controller = home();
        HomeWorkFragment homework = page(controller.get(), "homework");
        HomeWorkFragment practice = page(controller.get(), "practice");
        WebView before = homework.webView;
        // The flag makes resume rebuild the homework WebView, and resume clears it.
        HomeWorkFragment.needRefreshHomework = true;
        controller.pause().resume();
        assertNotSame(before, homework.webView);
        assertFalse(HomeWorkFragment.needRefreshHomework);

        before = practice.webView;
        // The practice flag takes effect when the practice tab is selected.
        HomeWorkFragment.needRefreshPractice = true;
        controller.get().tabView.getChildAt(1).performClick();
        idle();
        assertNotSame(before, practice.webView);

        before = homework.webView;
        WebView practiceBefore = practice.webView;
        // With the practice tab selected, this flag still rebuilds only the homework page and
        // leaves practice untouched.
        HomeWorkFragment.needRefreshOnResume = true;
        controller.pause().resume();
        assertNotSame(before, homework.webView);
        assertSame(practiceBefore, practice.webView);
        assertFalse(HomeWorkFragment.needRefreshOnResume);
    }
}
