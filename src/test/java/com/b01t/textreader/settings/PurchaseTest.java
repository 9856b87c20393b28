/*
 * Robolectric tests of the ad-free purchase flow and the consent card. The first test clicks Buy
 * on the home screen, where billing answers without starting a purchase screen. It then calls the
 * home screen's billing callbacks directly with purchases built from JSON and checks the stored
 * flags, the pending dialog, the hidden buy icon and a broadcast asking to delete the push token.
 * Settings then hides its buy and consent cards. The second test opens settings with ads not
 * allowed and checks that the consent card runs to completion.
 */
package com.b01t.textreader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.b01t.textreader.R;
import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.MainActivity;
import com.b01t.textreader.activities.SettingActivity;
import com.common.module.storage.AppPref;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import app.ui.dialog.AdHelper;

/** Buy ad-free asks the real billing client, which answers unpaid; purchases the test hands over take their paths. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private Application app;
    private AppPref pref;

    @Before
    public void setUp() throws Exception {
        // Firebase outlives a test: drop it so this test's app starts its own
        FirebaseApp.clearInstancesForTest();
        // Clearing the static store field lets FirebaseMessaging be created again for the new app.
        ReflectionHelpers.setStaticField(FirebaseMessaging.class, "store", null);
        app = TestSupport.startApp();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        pref = AppPref.getInstance(app);
        // Marks the install as coming from the store and the user as in the EEA; a completed
        // purchase must clear EEA_USER, as the first test checks.
        pref.setValue("IS_FROM_PLAY_STORE", true);
        pref.setValue("EEA_USER", true);
    }

    @After
    public void tearDown() {
        // canRequestAds is static, so it is restored after each test and does not carry into the
        // next one.
        AdHelper.canRequestAds = true;
    }

    /**
     * Builds one Purchase from JSON with the given purchaseState and acknowledged flag and a fixed
     * signature; the other fields stay the same.
     */
    private static List<Purchase> purchase(int state, boolean acknowledged) throws Exception {
        return Collections.singletonList(new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.b01t.textreader\",\"productId\":\"ad_free\","
                + "\"purchaseTime\":1,\"purchaseState\":" + state + ",\"purchaseToken\":\"token\",\"acknowledged\":" + acknowledged + "}", "signature"));
    }

    /**
     * Scans every broadcast sent so far and returns null until one carries delete set to "1".
     */
    private Intent deleteRequest() {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("1".equals(sent.getStringExtra("delete"))) {
                return sent;
            }
        }
        return null;
    }

    @Test
    public void buyIsUnpaidAndHandedPurchasesTakeTheirPaths() throws Exception {
        // the host: Play services that hold this app's push token
        PackageInfo gms = new PackageInfo();
        // The installed package requests the send permission with the granted flag set.
        gms.packageName = "com.google.android.gms";
        gms.requestedPermissions = new String[]{"com.google.android.c2dm.permission.SEND"};
        gms.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(gms);
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|123456789012|*",
                "{\"token\":\"push\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View inApp = home.findViewById(R.id.ivInApp);
        assertEquals(View.VISIBLE, inApp.getVisibility());
        // The Buy click makes the billing request: the dialog closes, no purchase screen starts,
        // and ads stay on.
        inApp.performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        buy.findViewById(R.id.tvBuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(buy.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(pref.getValue("REMOVE_ADS_KEY", false));

        // JSON purchaseState 0 is purchased, 4 pending
        BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();
        // unacknowledged: the unconnected client refuses the acknowledgement, nothing is granted
        home.onPurchasesUpdated(ok, purchase(0, false));
        // The stored flag stays false because the acknowledgement was refused.
        assertFalse(pref.getValue("REMOVE_ADS_KEY", false));
        // A pending purchase from the query sets IS_PURCHASE_PENDING.
        home.onQueryPurchasesResponse(ok, purchase(4, false));
        assertTrue(pref.getValue("IS_PURCHASE_PENDING", false));
        // Response code 1 is a user cancel; with a pending purchase stored, the home screen shows
        // the pending dialog, which has no cancel button.
        home.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(1).build(), null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog pending = ShadowDialog.getLatestDialog();
        assertTrue(pending.isShowing());
        assertNull(pending.findViewById(R.id.tvCancel));

        // An acknowledged purchase grants ad removal, clears EEA_USER, stops ad requests and hides
        // the buy icon.
        home.onQueryPurchasesResponse(ok, purchase(0, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pref.getValue("REMOVE_ADS_KEY", false));
        assertFalse(pref.getValue("EEA_USER", true));
        assertFalse(AdHelper.canRequestAds);
        assertEquals(View.GONE, inApp.getVisibility());
        // the token's deletion is asked of Play services
        for (int wait = 0; wait < 100 && deleteRequest() == null; wait++) {
            // The test polls up to 100 times, 100 ms apart, about ten seconds in all, and stops as
            // soon as the broadcast appears.
            Thread.sleep(100);
        }
        assertNotNull(deleteRequest());

        home.findViewById(R.id.ivEnd).performClick();
        // Settings is opened from the intent the end icon started, and its cards read the stored
        // purchase.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.ncvBuyAdFreeVersion).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ncvUserConsent).getVisibility());
    }

    @Test
    public void consentCardRunsTheConsentFormToOnComplete() {
        // With ad requests not allowed the consent card shows; finishing the form sets
        // canRequestAds and hides the card.
        AdHelper.canRequestAds = false;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View consent = settings.findViewById(R.id.ncvUserConsent);
        assertEquals(View.VISIBLE, consent.getVisibility());
        consent.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdHelper.canRequestAds);
        assertEquals(View.GONE, consent.getVisibility());
    }
}
