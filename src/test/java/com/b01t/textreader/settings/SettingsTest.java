/*
 * Drives Settings through its real entry point, home's ivEnd icon. It then clicks each card and
 * switch and checks the stored preference, the activity started or the dialog shown. The click
 * helper idles the main looper and returns the next started activity, or null if the click started
 * none. A second test builds Settings directly and checks which cards show depending on the
 * IS_FROM_PLAY_STORE preference.
 */
package com.b01t.textreader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatDelegate;

import com.b01t.textreader.R;
import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.FloatingWindowControlActivity;
import com.b01t.textreader.activities.LicenseDetailActivity;
import com.b01t.textreader.activities.MainActivity;
import com.b01t.textreader.activities.SettingActivity;
import com.common.module.activity.PrivacyPolicyActivity;
import com.common.module.storage.AppPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Home's settings icon opens Settings, whose switches and cards store and open what they name. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        // the night mode and the preferences outlive this test
        AppPref.getInstance(app).setValue("DARK_MODE_IS_ACTIVE", false);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private SettingActivity openSettings() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click only records the intent; Settings is then built from that intent so any extras
        // it carries reach the screen.
        home.findViewById(R.id.ivEnd).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /**
     * Returns null when the click opens no activity, which the offline policy check relies on.
     */
    private Intent click(SettingActivity settings, int id) {
        settings.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void settingsStoreAndOpen() {
        SettingActivity settings = openSettings();
        AppPref pref = AppPref.getInstance(app);

        settings.findViewById(R.id.swCopyToText).performClick();
        assertTrue(pref.getValue("COPY_TO_TEXT", false));
        // opened again, the switch shows the stored choice
        assertTrue(((CompoundButton) Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.swCopyToText)).isChecked());

        Intent policy = click(settings, R.id.ncvPolicy);
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        // The policy page loads into wvAll exactly the url extra that Settings put in the intent.
        assertEquals(policy.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.wvAll)).getLastLoadedUrl());

        Intent licence = click(settings, R.id.ncvLicenseCredits);
        LicenseDetailActivity credits = Robolectric.buildActivity(LicenseDetailActivity.class, licence).setup().get();
        // The licence page instead loads a fixed asset bundled with the app, checked by its file
        // URL.
        assertEquals("file:///android_asset/license/license.html", shadowOf((WebView) credits.findViewById(R.id.wvAll)).getLastLoadedUrl());

        assertEquals(FloatingWindowControlActivity.class.getName(), click(settings, R.id.ncvFloatingWindow).getComponent().getClassName());

        // Share goes through a chooser: the click's intent wraps the real share intent in
        // EXTRA_INTENT. Its text is the message, a blank line and the store link for the app's
        // package.
        Intent share = click(settings, R.id.ncvShareApp).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getString(R.string.share_app_message) + "\n\nhttps://play.google.com/store/apps/details?id=com.b01t.textreader",
                share.getStringExtra(Intent.EXTRA_TEXT));

        click(settings, R.id.ncvCheckUpdate);
        // Check update opens a dialog, which the test recognises by its tvUpdateNow button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvUpdateNow));

        click(settings, R.id.ncvRateApp);
        View rate = ShadowDialog.getLatestDialog().findViewById(R.id.tvRateApp);
        // The row holding tvRateApp only becomes visible after a delay, so 3 s of looper time pass
        // before its parent is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, ((View) rate.getParent()).getVisibility());
        rate.performClick();
        assertEquals("market://details?id=com.b01t.textreader", shadowOf(settings).getNextStartedActivity().getDataString());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network, the policy card starts nothing and shows a dialog with a close
        // control instead.
        assertNull(click(settings, R.id.ncvPolicy));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ncvClose));

        // In Settings, the switch with id swAutoSpeak is the one bound to dark mode: it stores
        // DARK_MODE_IS_ACTIVE and switches AppCompat to night mode.
        settings.findViewById(R.id.swAutoSpeak).performClick();
        assertTrue(pref.getValue("DARK_MODE_IS_ACTIVE", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void consentAndBuyCardsFollowStoreAndEeaFlags() {
        SettingActivity sideLoaded = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With no IS_FROM_PLAY_STORE value stored, both the buy card and the consent card are
        // hidden.
        assertEquals(View.GONE, sideLoaded.findViewById(R.id.ncvBuyAdFreeVersion).getVisibility());
        assertEquals(View.GONE, sideLoaded.findViewById(R.id.ncvUserConsent).getVisibility());

        AppPref.getInstance(app).setValue("IS_FROM_PLAY_STORE", true);
        SettingActivity outsideEea = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Setting IS_FROM_PLAY_STORE to true shows the buy card, while the consent card stays
        // hidden.
        assertEquals(View.VISIBLE, outsideEea.findViewById(R.id.ncvBuyAdFreeVersion).getVisibility());
        assertEquals(View.GONE, outsideEea.findViewById(R.id.ncvUserConsent).getVisibility());
    }
}
