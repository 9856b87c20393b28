/*
 * Robolectric tests for the splash screen: the launcher intent for the app's package starts
 * SplashActivity, whose version label is checked before the main looper is advanced four seconds
 * so it can move on. The next started intent then names the home screen by default, or the demo
 * screen when the isStatusChanged preference is set and no network is active.
 */
package com.b01t.textreader.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.b01t.textreader.R;
import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.DemoActivity;
import com.b01t.textreader.activities.MainActivity;
import com.b01t.textreader.activities.SplashActivity;
import com.common.module.storage.AppPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The launcher intent opens the splash, which shows the version and moves on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
    }

    private Intent nextScreenAfterSplash() {
        // Built from the package manager's launcher intent, so the manifest's launcher entry is
        // what gets tested.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals("Version 1.0.5", ((TextView) splash.findViewById(R.id.tvAppVersion)).getText().toString());
        // Advancing four seconds of looper time runs delayed navigation without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherShowsVersionThenHome() {
        assertEquals(MainActivity.class.getName(), nextScreenAfterSplash().getComponent().getClassName());
    }

    @Test
    public void offlineWithChangedStatusOpensDemo() {
        AppPref.getInstance(app).setValue("isStatusChanged", true);
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(DemoActivity.class.getName(), nextScreenAfterSplash().getComponent().getClassName());
    }
}
