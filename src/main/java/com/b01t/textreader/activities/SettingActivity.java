/*
 * Settings screen. Two switches write their state to AppPref, and the cards open dialogs or other
 * activities through onViewClicked. AppPref flags decide which cards stay visible: in init when
 * the screen is built, and again in onComplete. Actions that need a connection check
 * AppUtils.isNetworkConnected first and otherwise show the internet dialog.
 */
package com.b01t.textreader.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.b01t.textreader.R;
import com.b01t.textreader.application.BaseApplication;
import com.common.module.activity.PrivacyPolicyActivity;
import com.common.module.storage.AppPref;

import soup.neumorphism.NeumorphCardView;

import app.ui.dialog.AdHelper;
import app.ui.dialog.AppDialogs;
import app.ui.dialog.AppUtils;

import callbacks.CompletionCallback;

public class SettingActivity extends BaseActivity implements CompletionCallback {
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    /**
     * Bound to the swAutoSpeak view, but it drives the dark mode preference through
     * bindDarkModeSwitch.
     */
    @BindView(R.id.swAutoSpeak)
    SwitchCompat swScreenStatus;
    @BindView(R.id.swCopyToText)
    SwitchCompat swCopyToText;
    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;
    @BindView(R.id.ncvPolicy)
    NeumorphCardView ncvPolicy;
    @BindView(R.id.ncvRateApp)
    NeumorphCardView ncvRateApp;
    @BindView(R.id.ncvShareApp)
    NeumorphCardView ncvShareApp;
    @BindView(R.id.ncvBuyAdFreeVersion)
    NeumorphCardView ncvBuyAdFreeVersion;
    @BindView(R.id.ncvUserConsent)
    NeumorphCardView ncvUserConsent;
    @BindView(R.id.ncvLicenseCredits)
    NeumorphCardView ncvLicenseCredits;
    @BindView(R.id.rlAds)
    RelativeLayout rlAds;

    /** Copy-to-text toggle changed. */
    private void onCopyToTextChanged(CompoundButton button, boolean isActive) {
        AppPref.getInstance(SettingActivity.this).setValue("COPY_TO_TEXT", isActive);
    }

    /** Dark mode toggle changed. */
    private void onDarkModeChanged(CompoundButton button, boolean isActive) {
        // Saves the flag, sets a fade window animation, then applies the night mode through the
        // application object, in that order.
        AppPref.getInstance(SettingActivity.this).setValue("DARK_MODE_IS_ACTIVE", isActive);
        getWindow().setWindowAnimations(R.style.WindowAnimationFadeInOut);
        BaseApplication.getInstance().applyNightMode();
    }

    /** Rate-app dialog confirmed. */
    private void onRateAppConfirmed(View view) {
        AppUtils.openPlayStore(SettingActivity.this);
    }

    /** Buy-ad-free dialog confirmed. */
    private void onPurchaseConfirmed(View view) {
        // Runs only when the user confirms the buy dialog.
        queryAdFreeProduct();
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    protected CompletionCallback getCompletionCallback() {
        return this;
    }

    /**
     * The switch below matches R.id constants, so a case can fire only if that view's id is among
     * the numeric ids listed here.
     */
    @OnClick({2131362083, 2131362243, 2131362257, 2131362275, 2131362302, 2131362277, 2131362286, 2131362240,
            2131362246, 2131362252})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivEnd:
                onBackPressed();
                break;
            case R.id.ncvCheckUpdate:
                AppDialogs.showUpdateCheckDialog(this);
                break;
            case R.id.ncvUserConsent:
                // The consent form loads only with a connection and only while ads are not
                // removed. Once ads are removed, the card is hidden instead.
                if (AppUtils.isNetworkConnected(this)) {
                    if (!AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
                        loadConsentForm();
                    } else {
                        ncvUserConsent.setVisibility(View.GONE);
                    }

                } else AppDialogs.showInternetConnectionDialog(this);
                break;
            case R.id.ncvPolicy:
                if (AppUtils.isNetworkConnected(this)) {
                    openPrivacyPolicy();
                } else AppDialogs.showInternetConnectionDialog(this);
                break;
            case R.id.ncvFloatingWindow:
                openFloatingWindowSettings();
                break;
            case R.id.ncvBuyAdFreeVersion:
                if (AppUtils.isNetworkConnected(SettingActivity.this)) {
                    AppDialogs.showBuyAdFreeDialog(SettingActivity.this, SettingActivity.this::onPurchaseConfirmed);
                } else {
                    AppDialogs.showInternetConnectionDialog(SettingActivity.this);
                }
                break;
            case R.id.ncvRateApp:
                AppDialogs.showRateAppDialog(SettingActivity.this, SettingActivity.this::onRateAppConfirmed);
                break;
            case R.id.ncvShareApp:
                AppUtils.shareText(SettingActivity.this, getString(R.string.share_app_message));
                break;
            case R.id.ncvLicenseCredits:
                openLicenseDetails();
                break;
            default:
                break;
        }
    }

    private void openLicenseDetails() {
        Intent intent = new Intent(SettingActivity.this, LicenseDetailActivity.class);
        launchActivity(intent);
    }

    private void openFloatingWindowSettings() {
        Intent intent = new Intent(SettingActivity.this, FloatingWindowControlActivity.class);
        launchActivity(intent);
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(SettingActivity.this, PrivacyPolicyActivity.class);
        intent.putExtra("url", "http://policy.example:8081/consent/policy/ExampleApps");
        // Opened with plain startActivity and the policy address in the "url" extra, unlike the
        // other screens, which use launchActivity.
        startActivity(intent);
    }

    @Override
    public void onComplete() {
        if (isFinishing()) return;
        if (AdHelper.adLoaded) {
            AdHelper.showBannerAd(this, rlAds);
        } else {
            rlAds.setVisibility(View.GONE);
            ncvUserConsent.setVisibility(View.GONE);
        }
        if (AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false)) {
            ncvBuyAdFreeVersion.setVisibility(View.GONE);
        }
        if (AppPref.getInstance(this).getValue("IS_PURCHASE_PENDING", false)) {
            AppDialogs.showAdFreePendingDialog(this);
        }
    }

    private void setupAds() {
        AdHelper.showBannerAd(this, rlAds);
        AdHelper.loadInterstitialAd(this);
    }

    private void bindCopyToTextSwitch() {
        // The listener is attached before setChecked, so setChecked calls onCopyToTextChanged
        // whenever the stored value differs from the switch's current state, writing that value
        // back.
        swCopyToText.setOnCheckedChangeListener(this::onCopyToTextChanged);
        swCopyToText.setChecked(AppPref.getInstance(this).getValue("COPY_TO_TEXT", false));
    }

    private void bindDarkModeSwitch() {
        // Same order as the copy switch. A stored value that differs from the switch's state runs
        // onDarkModeChanged, which applies night mode again.
        swScreenStatus.setOnCheckedChangeListener(this::onDarkModeChanged);
        swScreenStatus.setChecked(AppPref.getInstance(this).getValue("DARK_MODE_IS_ACTIVE", false));
    }
    private void init() {
        setWindowFullScreen(tbMain);


        // The consent and buy cards are hidden when ads are already removed or IS_FROM_PLAY_STORE
        // is false. A non-EEA user also loses the consent card.
        if (AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false) ||
                !AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false)) {
            ncvUserConsent.setVisibility(View.GONE);
            ncvBuyAdFreeVersion.setVisibility(View.GONE);
        }
        if (!AppPref.getInstance(this).getValue("EEA_USER", false)) {
            ncvUserConsent.setVisibility(View.GONE);
        }
        setupAds();
        bindDarkModeSwitch();
        bindCopyToTextSwitch();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onBackPressed() {
        // Leaves first, then shows the interstitial.
        super.onBackPressed();
        AdHelper.showInterstitialAd(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Calls the base onBackPressed directly, so the home button skips this class's
            // override and shows no interstitial.
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
