/*
 * Settings screen with two switches. One turns on a floating control window and walks the user
 * through the system overlay permission; the other stores whether the speaking text is shown. Both
 * switch states live in AppPref and are read back in init. When the floating switch turns on, a
 * dialog offers to open the overlay settings page. The result callback prompts again while the
 * permission is still missing, and onResume unchecks the switch whenever the permission is absent.
 */
package com.b01t.textreader.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.b01t.textreader.R;
import com.common.module.storage.AppPref;

import app.ui.dialog.AppDialogs;
import callbacks.CompletionCallback;
import androidx.activity.result.contract.ActivityResultContracts;

public class FloatingWindowControlActivity extends BaseActivity implements CompletionCallback {
    @BindView(R.id.swFloatingControlWindow)
    SwitchCompat swFloatingControlWindow;
    @BindView(R.id.swShowSpeakingText)
    SwitchCompat swShowSpeakingText;
    @BindView(R.id.tvCurrentSpeakingText)
    TextView tvCurrentSpeakingText;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    /**
     * Registered as a field initializer so that registration happens before the activity is
     * started, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> overlayPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onOverlayPermissionResult);

    @OnClick(R.id.ivBackFromFloatingWindowControl)
    public void onViewClicked(View view) {
        if (view.getId() == R.id.ivBackFromFloatingWindowControl) {
            onBackPressed();
        }
    }

    private void requestOverlayPermission() {
        // Prompts only when overlays are not yet allowed; with the permission already granted,
        // turning the switch on just stores the flag.
        if (!Settings.canDrawOverlays(this)) {
            AppDialogs.showOverlayPermissionDialog(
                    this,
                    this::onGrantPermissionClicked,
                    this::onDenyPermissionClicked
            );
        }
    }

    private void onGrantPermissionClicked(View view) {
        openOverlaySettings();
    }

    private void onDenyPermissionClicked(View view) {
        // Unchecking fires onFloatingControlToggled, which stores false for the flag.
        swFloatingControlWindow.setChecked(false);
    }

    private void onFloatingControlToggled(CompoundButton buttonView, boolean isChecked) {
        // The flag is saved as true before the permission is known. A later refusal unchecks the
        // switch, which saves false again through this same listener.
        if (isChecked) {
            AppPref.getInstance(this).setValue("SHOW_FLOATING_CONTROL_WINDOW", true);
            requestOverlayPermission();
        } else {
            AppPref.getInstance(this).setValue("SHOW_FLOATING_CONTROL_WINDOW", false);
        }
    }

    private void init() {
        setWindowFullScreen(tbMain);
        initFloatingControlSwitch();
        initSpeakingTextSwitch();
    }

    private void onSpeakingTextToggled(CompoundButton buttonView, boolean isChecked) {
        // Checked stores true and hides tvCurrentSpeakingText; unchecked stores false and shows
        // it, matching initSpeakingTextSwitch.
        AppPref.getInstance(this).setValue("SHOW_SPEAKING_TEXT", isChecked);
        if (isChecked) {
            tvCurrentSpeakingText.setVisibility(View.GONE);
        } else {
            tvCurrentSpeakingText.setVisibility(View.VISIBLE);
        }
    }

    private void onRetryGrantClicked(View view) {
        openOverlaySettings();
    }

    private void onRetryDenyClicked(View view) {
        swFloatingControlWindow.setChecked(false);
    }

    public void openOverlaySettings() {
        // Opens the system overlay page for this package through the launcher, so returning from
        // it lands in onOverlayPermissionResult.
        Intent intent = new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())
        );
        overlayPermissionLauncher.launch(intent);
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_floating_window_control;
    }

    @Override
    protected CompletionCallback getCompletionCallback() {
        return this;
    }

    @Override
    public void onComplete() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    // Back from the overlay settings screen: ask again while the permission is still missing.
    private void onOverlayPermissionResult(ActivityResult result) {
        pendingAdRefresh = false;
        // The retry dialog uses its own pair of handlers, which again open the settings page or
        // uncheck the switch.
        if (!Settings.canDrawOverlays(this)) {
            AppDialogs.showOverlayPermissionDialog(
                    this,
                    this::onRetryGrantClicked,
                    this::onRetryDenyClicked
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a permission revoked in system settings unchecks
        // the switch, and its listener stores false.
        if (!Settings.canDrawOverlays(this)) {
            swFloatingControlWindow.setChecked(false);
        }
    }

    private void initFloatingControlSwitch() {
        // The stored value is applied before the listener is attached, so restoring it does not
        // trigger the permission prompt.
        swFloatingControlWindow.setChecked(
                AppPref.getInstance(this).getValue("SHOW_FLOATING_CONTROL_WINDOW", false)
        );

        swFloatingControlWindow.setOnCheckedChangeListener(this::onFloatingControlToggled);
    }

    private void initSpeakingTextSwitch() {
        // The visibility and switch state are set before the listener is attached, so restoring
        // them does not rewrite the preference.
        if (AppPref.getInstance(this).getValue("SHOW_SPEAKING_TEXT", false)) {
            tvCurrentSpeakingText.setVisibility(View.GONE);
            swShowSpeakingText.setChecked(true);
        } else {
            tvCurrentSpeakingText.setVisibility(View.VISIBLE);
            swShowSpeakingText.setChecked(false);
        }

        swShowSpeakingText.setOnCheckedChangeListener(this::onSpeakingTextToggled);
    }

}
