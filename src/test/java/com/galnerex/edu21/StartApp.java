/*
 * Launches the home activity under Robolectric with native graphics, follows it to the first
 * activity it starts, if any, and draws that activity's window into a PNG file. The system
 * properties must set up the name and the guide flag before the home is built, because the home
 * picks its next screen during setup. The output is a file named after the activity that was
 * drawn.
 */
package com.galnerex.edu21;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.view.View;

import com.galnerex.caidou.ui.AppHomeActivity;
import com.galnerex.common.manager.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

import java.io.*;

/**
 * Starts the app as a launcher would (BaseApplication, then AppHomeActivity) and writes the first
 * screen the user sees to target/screenshots/. Not part of the test suite: see README.
 * -Dname=NAME sets the user's name (none: the name screen); -Dguide=true shows the guide first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("name", "");
        if (!name.isEmpty()) {
            UserInfo.getInstance().setName(name);
        }
        // Boolean.getBoolean reads the system property; unless it is "true", the guide is marked
        // as shown so the home does not finish itself.
        if (!Boolean.getBoolean("guide")) {
            RuntimeEnvironment.getApplication().getSharedPreferences("guide", 0).edit()
                .putBoolean("shown", true).commit();
        }
        Activity activity = Robolectric.buildActivity(AppHomeActivity.class).setup().get();
        // Idling runs the work the home posted during setup before its started intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        // nextStarted skips permission requests, so a home that only asked for permissions is
        // drawn itself.
        Intent next = TestSupport.nextStarted(activity);
        if (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size under the configured 360x640 dp xhdpi
        // screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Each activity writes to its own file, and a later run overwrites it.
        File out = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // compress returns false when encoding fails; the assertion turns that into a failed
            // run.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("screen: " + out.getAbsolutePath());
    }
}
