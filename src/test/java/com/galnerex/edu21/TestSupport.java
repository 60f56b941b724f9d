/*
 * Static helpers shared by the tests. Each test's setUp calls user and network. home builds a
 * started home and records its controller so that closeAll, called from tearDown, can destroy
 * every one. serve answers one path on a loopback server and points the app's configuration at it.
 * idle and idleUntil drive the main looper, while dialog and click act on the latest AlertDialog.
 */
package com.galnerex.edu21;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.net.*;
import android.os.Looper;

import com.galnerex.caidou.ui.AppHomeActivity;
import com.galnerex.common.manager.UserInfo;
import com.ixnevel.corelib.core.AppConfigHelper;
import com.ixnevel.corelib.utils.XSSpUtil;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.OutputStream;
import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the user, the servers on 127.0.0.1, the network, the main looper. */
public final class TestSupport {

    /** A user with a name, an id and a token, who has seen the guide. */
    public static void user(String userId) {
        UserInfo.getInstance().setName("Tom");
        XSSpUtil.putString(UserInfo.KEY_USER_ID, userId);
        XSSpUtil.putString("access_token", "tok");
        // Marking the guide as shown keeps the home from finishing itself to show the guide.
        app().getSharedPreferences("guide", 0).edit().putBoolean("shown", true).commit();
    }

    /**
     * Holds every controller built by home, in build order, until closeAll clears the list.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    public static ActivityController<AppHomeActivity> home() {
        ActivityController<AppHomeActivity> home = Robolectric.buildActivity(AppHomeActivity.class).setup();
        started.add(home);
        // Runs the work the home posted while starting, so callers see its settled state.
        idle();
        return home;
    }

    /** Destroys the homes of the test, as leaving the app would: they leave the shared buses. */
    public static void closeAll() {
        for (ActivityController<?> controller : started) {
            // Each controller goes through pause, then stop, then destroy, in that order.
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void click(int button) {
        // Throws NullPointerException when no dialog exists; the idle call then runs the work the
        // click posted.
        dialog().getButton(button).performClick();
        idle();
    }

    /** Serves status and body at path on 127.0.0.1 and points the setting key there. */
    public static HttpServer serve(String key, String path, int status, byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, exchange -> {
            // Every request under the path gets the same status and body; HttpServer treats length
            // 0 as a chunked response, which here stays empty.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The update key gets the full file address, base + /version.json; every other key gets
        // the base with a trailing slash, after which the app appends its own paths such as
        // user/info.
        setting(key, key.equals(AppConfigHelper.KEY_UPDATE_URL) ? base + path : base + "/");
        return server;
    }

    public static void setting(String key, String value) {
        app().getSharedPreferences(AppConfigHelper.PREFS, 0).edit().putString(key, value).commit();
        // The preference is committed before the configuration state is reset.
        AppConfigHelper.instance().resetState();
    }

    /** type: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE; -1: offline. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the offline case (-1) is modelled.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going on, until the condition holds (20 s at most). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        // Each round moves the looper's clock on by 50 ms and sleeps 10 ms of real time so that
        // background threads can post their results; after 20 s of real time the loop ends and the
        // assertion fails.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The next activity that the given one started, past permission requests. */
    public static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Permission requests arrive as started activities with ACTION_REQUEST_PERMISSIONS;
        // skipping them leaves the app's own navigation, or null when there is none.
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
