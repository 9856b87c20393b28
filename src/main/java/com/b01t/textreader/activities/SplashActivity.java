/*
 * Shows a splash screen with the version, waits for an interstitial ad or a timeout, checks
 * runtime permissions, then opens the next screen once. init starts both an ad load and a
 * CountDownTimer, and whichever ends first calls checkPermissionsAndProceed. The proceedStarted
 * flag in navigateToNextScreen stops the later one from navigating again. Permission results, the
 * rationale dialog and the return from app settings all lead back to navigateToNextScreen. Until
 * proceeded is set, leaving the screen by back or onStop ends the whole process.
 */
package com.b01t.textreader.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.b01t.textreader.R;
import com.common.module.storage.AppPref;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import callbacks.CompletionCallback;
import app.ui.dialog.AdHelper;
import app.ui.dialog.AppUtils;
import app.ui.dialog.PermissionDialog;

public class SplashActivity extends BaseActivity  implements CompletionCallback {
    @BindView(R.id.tvAppVersion)
    TextView tvAppVersion;

    int delayMillis;
    CountDownTimer countDownTimer;
    InterstitialAd interstitialAd;
    /**
     * proceedStarted guards navigation itself; proceeded tells onStop and onBackPressed that
     * leaving is expected; permissionRequested stops a timer or ad callback from requesting
     * permissions again while a request is pending.
     */
    boolean proceedStarted = false;
    boolean proceeded = false;
    boolean permissionRequested = false;

    /**
     * Used when the user leaves before navigation: besides finishing, it kills the process and
     * calls System.exit.
     */
    private void exitApp() {
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Nulling the field makes repeated calls harmless, which matters because both ad callbacks and
     * the delayed retry call it.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void checkPermissionsAndProceed() {
        if (permissionRequested) {
            return;
        }
        // With no permissions to ask for, or all already granted, it navigates straight away;
        // otherwise it requests them and waits for onRequestPermissionsResult.
        if (keys.length > 0) {
            if (PermissionDialog.hasPermissions(this, keys)) {
                navigateToNextScreen();
            } else {
                permissionRequested = true;
                PermissionDialog.dismissDialogSafely();
                PermissionDialog.requestPermissions(this, keys, requestCode);

            }
            return;
        }

        navigateToNextScreen();
    }

    private void loadInterstitialAd() {
        // With ads disabled or removed by purchase, only the countdown timer moves the splash on.
        if (AdHelper.adsEnabled && !AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
            AdRequest interstitialAdRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", interstitialAdRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                            // A loaded ad ends the wait early: the timer is cancelled and
                            // navigation proceeds, where the ad may then be shown.
                            cancelTimer();
                            checkPermissionsAndProceed();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            interstitialAd = null;
                            // On failure the timer is replaced by a fixed 3000 ms delay, so the
                            // splash ends 3 s after the failure whatever timeout was configured.
                            cancelTimer();
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                cancelTimer();
                                checkPermissionsAndProceed();
                            }, 3000);
                        }
                    });
        }
    }

    private void onPermissionRationaleConfirmed(int requestCode, View view) {
        // When the system would not show a rationale, the app settings screen is opened instead of
        // asking again; proceeded is set so the onStop caused by that screen does not kill the
        // process.
        if (!PermissionDialog.shouldShowRationale(this, keys)) {
            AppUtils.openAppSettings(this, requestCode);
            proceeded = true;
            return;
        }
        PermissionDialog.requestPermissions(this, keys, requestCode);
    }

    private void onPermissionRationaleDismissed(View view) {
        // Dismissing the rationale still moves on, without the permissions.
        proceedAfterPermissions();
    }

    private void navigateToNextScreen() {
        if (!proceedStarted) {
            proceedStarted = true;

            // Offline users with the isStatusChanged flag go to DemoActivity; everyone else goes
            // to MainActivity through launchActivity.
            if (!AppUtils.isNetworkConnected(this) && AppPref.getInstance(this).getValue("isStatusChanged", false)) {
                startActivity(new Intent(this, DemoActivity.class));
                finish();
            } else {
                launchActivity(new Intent(this, MainActivity.class));
            }

            // The interstitial is shown only for store installs and only if one has loaded by now;
            // it appears over the freshly started next screen.
            if (AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false)) {
                if (interstitialAd != null) {
                    interstitialAd.show(SplashActivity.this);
                }
            }

            proceeded = true;
            finish();
        }
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1210 is the code used when returning from app settings: granted permissions proceed,
        // otherwise the rationale is shown again.
        if (requestCode == 1210) {
            if (PermissionDialog.hasPermissions(this, keys)) {
                proceedAfterPermissions();
            } else {
                showPermissionRationale(requestCode, getString(R.string.contact_permission_msg), getString(R.string.allow_read_phone_state_permission_text_2));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!proceeded) {
            exitApp();
        }
        super.onBackPressed();
    }

    @Override
    public void onComplete() {
        // onComplete may arrive after the splash has finished; init is skipped then, so no timer
        // or ad load starts for a finishing screen.
        if (this.isFinishing()) {
            return;
        }
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pendingAdRefresh = false;
        if (AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false) ||
                AppPref.getInstance(this).getValue("IS_PURCHASE_PENDING", false)) {
            startBillingConnection();
        }

        AppPref.getInstance(this).setValue("IS_FROM_PLAY_STORE", AppUtils.isInstalledFromStore(this));

        // Offline, or online with ads enabled or removed, init runs at once; otherwise it waits
        // for onComplete.
        if (!AppUtils.isNetworkConnected(this)) {
            init();
        } else {
            if (AdHelper.adsEnabled || AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
                init();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1210) {
            List<String> allowedPermissions = new ArrayList<>();
            // Every entry must be granted; an empty result array, as delivered when the request is
            // interrupted, does nothing.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allowedPermissions.add(permissions[i]);
                }
            }

            if (allowedPermissions.size() == grantResults.length) {
                if (grantResults.length > 0) {
                    proceedAfterPermissions();
                }
            } else {
                showPermissionRationale(requestCode, getString(R.string.contact_permission_msg), getString(R.string.allow_read_phone_state_permission_text_2));
            }
        }
    }

    @Override
    protected void onStop() {
        if (!proceeded) {
            exitApp();
        }
        super.onStop();
    }

    private void init() {
        // With tvAppVersion unbound, no timer starts, so the screen does not move on by itself.
        if (tvAppVersion != null) {
            showVersion();

            loadInterstitialAd();

            configureTimeout();

            countDownTimer = new CountDownTimer(delayMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    checkPermissionsAndProceed();
                }
            }.start();
        }
    }

    /**
     * Later checks override earlier ones: a store install that is online and shows ads gets 15000
     * ms, but the same install offline, or a non-store install, gets 3000 ms.
     */
    private void configureTimeout() {
        if (AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
            delayMillis = 3000; // 3 second
        } else {
            delayMillis = 15000; // 15 second
        }

        if (!AppUtils.isNetworkConnected(this)) {
            delayMillis = 3000; // 3 second
        }

        if (!AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false)) {
            delayMillis = 3000; // 3 second
        }
    }

    private void proceedAfterPermissions() {
        navigateToNextScreen();
    }

    private void showVersion() {
        tvAppVersion.setText(getString(R.string.version).concat("1.0.5"));
    }

    private void showPermissionRationale(final int requestCode, String title, String message) {
        PermissionDialog.dismissDialogSafely();
        PermissionDialog.showPermissionDialog(this, title, message,
                view -> onPermissionRationaleConfirmed(requestCode, view),
                this::onPermissionRationaleDismissed);
    }

    @Override
    protected CompletionCallback getCompletionCallback() {
        return this;
    }
}
