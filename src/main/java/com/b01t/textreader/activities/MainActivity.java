/*
 * Home screen of the reader. onCreate runs init, which reads whether the demo extra was passed,
 * sets up the toolbar, counts speech engines, schedules a notification worker and loads server
 * ads. init then checks for a pending purchase and asks for notification permission. Clicks go
 * through onViewClicked to settings, the rate dialog, My Files, recent files, the TTS data check
 * or the ad-free purchase flow. Storage permission results and the app settings screen lead back
 * into openMyFiles. onComplete and onResume use AppPref flags to decide whether the banner and the
 * in-app button are shown.
 */
package com.b01t.textreader.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.b01t.textreader.R;
import com.b01t.textreader.datalayers.serverad.OnAdLoaded;
import com.b01t.textreader.notification.workmanager.NotificationWorkStart;
import com.common.module.storage.AppPref;

import java.util.concurrent.TimeUnit;

import soup.neumorphism.NeumorphCardView;

import app.ui.dialog.AdHelper;
import app.ui.dialog.AppDialogs;
import app.ui.dialog.AppUtils;
import app.ui.dialog.PermissionDialog;
import app.ui.dialog.StorageConstants;

public class MainActivity extends com.b01t.textreader.activities.BaseActivity implements callbacks.CompletionCallback, OnAdLoaded {
    @BindView(R.id.ivInApp)
    AppCompatImageView ivInApp;
    @BindView(R.id.ivOpenOptions)
    AppCompatImageView ivAppCenter;
    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.rlAds)
    RelativeLayout rlAds;
    @BindView(R.id.ncvBtnHistoryContainer)
    NeumorphCardView ncvBtnHistoryContainer;
    @BindView(R.id.ncvBtnMyFileFileContainer)
    NeumorphCardView ncvBtnMyFileFileContainer;
    /**
     * Requested only on API 33 and above, by requestNotificationPermission with request code 1234.
     */
    private final String[] permissions = {
            "android.permission.POST_NOTIFICATIONS"
    };
    /**
     * Set from whether the comeFromDemo extra is present, not from its value. adLoad reads it to
     * avoid sending the user back to DemoActivity.
     */
    boolean cameFromDemo = false;
    long lastClickTime = 0;
    /**
     * Shared by throttleClick and by the double-back exit window in handleBackPress.
     */
    private long clickDelayMs = 1500;
    /**
     * Registered when the field is initialized, since registerForActivityResult must be called
     * before the activity starts. Results go to onTtsCheckResult.
     */
    private final ActivityResultLauncher<Intent> ttsCheckLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onTtsCheckResult
            );
    private long lastBackPressTime = 0;


    /**
     * Reached only through the retry button of the storage dialog. Request code 1113 brings the
     * answer back to onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        if (!PermissionDialog.hasPermissions(this, StorageConstants.getRequiredPermissions())) {
            PermissionDialog.requestPermissions(this, StorageConstants.getRequiredPermissions(), 1113);
        } else {
            openMyFiles();
        }
    }

    private static void onStorageDialogDismissed(View view) {
        // nothing to do
    }

    private void onStorageRetryClicked(View view) {
        checkStoragePermission();
    }

    private static void onSettingsDialogDismissed(View view) {
        // nothing to do
    }

    /**
     * Opens this app's system details page with request code 1114, so onActivityResult can try
     * openMyFiles again once the user returns.
     */
    private void onOpenSettingsClicked(View view) {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.b01t.textreader")
        );
        startActivityForResult(intent, 1114);
    }

    private static void onTtsInitStatus(int status) {
        // nothing to do
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_main;
    }

    private void init() {
        if (this.getIntent() != null)
            cameFromDemo = this.getIntent().hasExtra("comeFromDemo");

        setUpToolbar();
        initTextToSpeech();
        scheduleNotificationWork();
        loadAds();
        showOpenOptionsButton();
        checkPendingPurchase();
        setWindowFullScreen(tbMain);
        requestNotificationPermission();
    }

    private void showOpenOptionsButton() {
        ivAppCenter.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the pending-purchase dialog whenever the IS_PURCHASE_PENDING flag is true. It runs
     * from init and again from onComplete.
     */
    private void checkPendingPurchase() {
        if (AppPref.getInstance(this).getValue("IS_PURCHASE_PENDING", false)) {
            AppDialogs.showAdFreePendingDialog(this);
        }
    }

    /**
     * The delay in minutes comes from AppUtils.minutesUntilNotifyTime. A new one-time request is
     * enqueued on every call, which happens once per activity creation.
     */
    private void scheduleNotificationWork() {
        long scheduleMinutes = AppUtils.minutesUntilNotifyTime();
        OneTimeWorkRequest startNotificationWorker = new OneTimeWorkRequest.Builder(NotificationWorkStart.class).setInitialDelay(scheduleMinutes, TimeUnit.MINUTES).build();
        WorkManager.getInstance(getApplicationContext()).enqueue(startNotificationWorker);
    }

    private void loadAds() {
        displayAds();
    }

    private void initTextToSpeech() {
        // The engine is created only to count installed engines, and the count is stored under
        // TOTAL_COUNT_OF_SPEECH_ENGINE_AVAILABLE. It is released straight after.
        TextToSpeech textToSpeech = new TextToSpeech(this, MainActivity::onTtsInitStatus);
        AppPref.getInstance(this).setValue("TOTAL_COUNT_OF_SPEECH_ENGINE_AVAILABLE", textToSpeech.getEngines().size());
        textToSpeech.shutdown();
    }

    private void setUpToolbar() {
        ivInApp.setVisibility(View.VISIBLE);
        tvToolbarTitle.setText(getString(R.string.mainactivity));
        ivEnd.setVisibility(View.VISIBLE);
    }

    @OnClick({
            R.id.ivInApp,
            R.id.ivEnd,
            R.id.ivAddNewFile,
            R.id.ivOpenOptions,
            R.id.llResentFile,
            R.id.llMyFile
    })
    public void onViewClicked(View view) {
        // ivAddNewFile starts the TTS data check instead of opening a screen directly. The
        // text-to-speech screen opens only from onTtsCheckResult.
        switch (view.getId()) {
            case R.id.ivEnd:
                openSettings();
                break;
            case R.id.ivOpenOptions:
                showRateAppDialog();
                break;
            case R.id.llMyFile:
                openMyFiles();
                break;
            case R.id.llResentFile:
                openRecentFiles();
                break;
            case R.id.ivAddNewFile:
                openTtsDataCheck();
                break;
            case R.id.ivInApp:
                onInAppClicked();
                break;
        }
    }

    /**
     * The purchase dialog is shown only when connected. Offline, only the connection dialog
     * appears and no product query runs.
     */
    private void onInAppClicked() {
        if (AppUtils.isNetworkConnected(this)) {
            AppDialogs.showBuyAdFreeDialog(this, this::onPremiumPurchaseClicked);
        } else {
            AppDialogs.showInternetConnectionDialog(this);
        }
    }

    private void onPremiumPurchaseClicked(View view) {
        queryAdFreeProduct();
    }

    private void showRateAppDialog() {
        AppDialogs.showRateAppDialog(this, this::onRateAppConfirmed);
    }

    private void onRateAppConfirmed(View view) {
        AppUtils.openPlayStore(this);
    }

    /**
     * Records the current elapsed time only when at least clickDelayMs (1500 ms) have passed since
     * the last record. For example, with lastClickTime at 10000, a call at 11000 leaves it
     * unchanged and a call at 11600 sets it to 11600. elapsedRealtime is used, so wall-clock
     * changes do not affect it.
     */
    private void throttleClick() {
        if (SystemClock.elapsedRealtime() - lastClickTime < clickDelayMs) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
    }

    private void openSettings() {
        throttleClick();
        launchActivity(new Intent(MainActivity.this, SettingActivity.class));
    }

    private void openRecentFiles() {
        throttleClick();
        // Shape type 1 is set here on navigating away, and onResume sets it back to 0.
        ncvBtnHistoryContainer.setShapeType(1);
        startActivity(new Intent(MainActivity.this, RecentFilesActivity.class));
    }

    private void openTtsDataCheck() {
        throttleClick();
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        // resolveActivity returns null when no installed app handles ACTION_CHECK_TTS_DATA. In
        // that case a toast is shown instead of launching the check.
        if (checkIntent.resolveActivity(getPackageManager()) != null) {
            ttsCheckLauncher.launch(checkIntent);
        } else {
            showShortToast(getString(R.string.text_to_speech_engine_not_found), true);
        }
    }

    private void displayAds() {
        loadServerAds(this);
    }

    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                !PermissionDialog.hasPermissions(this, permissions)) {
            PermissionDialog.requestPermissions(this, permissions, 1234);
        }
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE directly. When it is missing, the request uses code 1113, and
     * MyFileActivity is then opened from onRequestPermissionsResult instead of here.
     */
    private void openMyFiles() {
        throttleClick();
        ncvBtnMyFileFileContainer.setShapeType(1);
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1113);
        } else {
            launchActivity(new Intent(this, MyFileActivity.class));
        }
    }

    /**
     * Any result other than CHECK_VOICE_DATA_PASS, including a cancelled check, leaves the user on
     * this screen.
     */
    private void onTtsCheckResult(ActivityResult result) {
        pendingAdRefresh = false;
        if (result.getResultCode() == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            Intent intent = new Intent(MainActivity.this, TextToSpeechActivity.class);
            launchActivity(intent);
        }
    }

    /**
     * This activity is handed to BaseActivity as its completion callback through
     * getCompletionCallback. It returns early while finishing, so a closing activity's views are
     * not touched. The banner follows AdHelper.bannerEnabled, and the in-app button is hidden once
     * REMOVE_ADS_KEY is set.
     */
    @Override
    public void onComplete() {
        if (isFinishing()) {
            return;
        }
        if (AdHelper.bannerEnabled) {
            AdHelper.showBannerAd(this, rlAds);
        } else {
            rlAds.setVisibility(View.GONE);
        }
        if (AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
            ivInApp.setVisibility(View.GONE);
        }
        checkPendingPurchase();
    }

    @Override
    protected callbacks.CompletionCallback getCompletionCallback() {
        return this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The outcome is judged by StorageConstants.getRequiredPermissions, not by the permissions
        // array passed in. If those permissions are still missing and allShouldShowRationale is
        // true, the dialog's action retries the request. Otherwise the action opens the app
        // settings page. Both dismiss handlers do nothing.
        if (requestCode == 1113) {
            if (!PermissionDialog.hasPermissions(this, StorageConstants.getRequiredPermissions())) {
                if (PermissionDialog.allShouldShowRationale(this, StorageConstants.getRequiredPermissions())) {
                    AppDialogs.showExternalPermissionDialog(
                            this,
                            getString(R.string.required_storage_permission),
                            getString(R.string.required_storage_permission_message_for_read_text_file),
                            this::onStorageRetryClicked,
                            MainActivity::onStorageDialogDismissed
                    );
                } else {
                    AppDialogs.showExternalPermissionDialog(
                            this,
                            getString(R.string.required_storage_permission),
                            getString(R.string.required_storage_permission_message_for_read_text_file),
                            this::onOpenSettingsClicked,
                            MainActivity::onSettingsDialogDismissed
                    );
                }
            } else {
                launchActivity(new Intent(MainActivity.this, MyFileActivity.class));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings round trip from onOpenSettingsClicked uses 1114. On return,
        // openMyFiles checks the permission again and either opens the file list or asks once
        // more.
        if (requestCode == 1114) {
            pendingAdRefresh = false;
            openMyFiles();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * When the user did not arrive from the demo and isStatusChanged is set, DemoActivity replaces
     * this screen, and finish removes the home screen. isDone is not read.
     */
    @Override
    public void adLoad(boolean isDone) {
        if (!cameFromDemo) {
            if (AppPref.getInstance(this).getValue("isStatusChanged", false)) {
                Intent intent = new Intent(this, DemoActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Exiting needs two presses within clickDelayMs. A press at 10000 ms stores that time and
     * shows the toast. A second press at 10800 passes the check (10000 + 1500 > 10800) and closes,
     * while one at 12000 shows the toast again and restarts the window. This uses wall-clock time,
     * unlike throttleClick.
     */
    private void handleBackPress() {
        if (lastBackPressTime + clickDelayMs > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            showShortToast(getString(R.string.tap_again_to_exit), true);
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets both card shapes to 0, undoing the 1 that was set when their screens were opened.
        ncvBtnHistoryContainer.setShapeType(0);
        ncvBtnMyFileFileContainer.setShapeType(0);

        // The banner shows only when AdHelper.bannerEnabled is set. Otherwise the ad container is hidden.
        if (AdHelper.bannerEnabled) {
            AdHelper.showBannerAd(this, rlAds);
        } else {
            rlAds.setVisibility(View.GONE);
        }

        // Together, the checks below hide the in-app button when REMOVE_ADS_KEY is true or
        // IS_FROM_PLAY_STORE is false. Otherwise the button keeps whatever visibility it already
        // had.
        if (AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
            ivInApp.setVisibility(View.GONE);
            ivInApp.setVisibility(View.GONE);
        }

        if (!AppPref.getInstance(MainActivity.this).getValue("IS_FROM_PLAY_STORE", false)) {
            ivInApp.setVisibility(View.GONE);
        }

        if (AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
            ivInApp.setVisibility(View.GONE);
        } else if (!AppPref.getInstance(MainActivity.this).getValue("IS_FROM_PLAY_STORE", false)) {
            ivInApp.setVisibility(View.GONE);
        }
    }
}
