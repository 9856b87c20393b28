/*
 * Shows a settings screen with an auto-sleep switch and a sleep-time spinner, both stored in
 * AppPref, plus native and interstitial ads. onCreate runs init, which sets the switch from the
 * "SLEEP_TIME" flag, builds the spinner from the sleepTime string array and then restores the
 * saved index stored under "SELECTED_SLEEP_TIME". Each later change is written straight back to
 * AppPref, so the views hold the only state. Opening and closing the spinner rotates the arrow
 * icon, and onComplete reloads the ads unless the activity is finishing.
 */
package com.b01t.textreader.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.b01t.textreader.R;
import com.b01t.textreader.view.CustomSpinner;
import com.common.module.storage.AppPref;

import app.ui.RuleSpinnerAdapter;
import callbacks.AdCompleteListener;
import callbacks.CompletionCallback;
import app.spinner.RuleOption;
import app.ui.dialog.AdHelper;

import java.util.ArrayList;

public class MoreOptionsActivity extends BaseActivity implements CompletionCallback, AdCompleteListener {

    @BindView(R.id.flNativeAd)
    FrameLayout flNativeAd;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.spSelectSleepTime)
    CustomSpinner spSelectSleepTime;
    @BindView(R.id.swAutoSleep)
    SwitchCompat swAutoSleep;
    @BindView(R.id.ivOpenOptions)
    AppCompatImageView ivOpenOptions;

    /**
     * Body of the switch listener. The button argument is unused; only the checked state is
     * stored, under the same "SLEEP_TIME" key that initAutoSleepSwitch reads.
     */
    private void saveAutoSleep(CompoundButton compoundButton, boolean isChecked) {
        AppPref.getInstance(this).setValue("SLEEP_TIME", isChecked);
    }

    private void loadAds() {
        AdHelper.loadInterstitialAd(this);
        AdHelper.loadNativeAd(flNativeAd, true, this);
    }

    String[] sleepTimes;

    /**
     * Registering this activity for spinner events is what sends opens and closes to
     * onSpinnerOpened and onSpinnerClosed. Each array string becomes one RuleOption, so a
     * three-entry array gives positions 0 to 2.
     */
    private void setupSleepTimeSpinner() {
        spSelectSleepTime.setSpinnerEventsListener(this);
        sleepTimes = getResources().getStringArray(R.array.sleepTime);
        ArrayList<RuleOption> ruleOptions = new ArrayList<>();
        for (String sleepTime : sleepTimes) {
            RuleOption ruleOption = new RuleOption();
            ruleOption.setValue(sleepTime);
            ruleOptions.add(ruleOption);
        }
        RuleSpinnerAdapter sleepTimeAdapter = new RuleSpinnerAdapter(this, ruleOptions);
        spSelectSleepTime.setAdapter(sleepTimeAdapter);
        spSelectSleepTime.setSelection(0);

    }

    private void initAutoSleepSwitch() {
        // The switch is set before its listener is attached, so restoring the stored value does
        // not write it back. A missing key gives false.
        swAutoSleep.setChecked(AppPref.getInstance(this).getValue("SLEEP_TIME", false));
        swAutoSleep.setOnCheckedChangeListener((buttonView, isChecked) ->
                saveAutoSleep(buttonView, isChecked));
    }

    private void initSleepTimeSelection() {
        // Must run after setupSleepTimeSpinner, because the stored index only means something once
        // the adapter holds the array. With no saved value it falls back to 0.
        spSelectSleepTime.setSelection(AppPref.getInstance(this).getValue("SELECTED_SLEEP_TIME", 0));

        spSelectSleepTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppPref.getInstance(MoreOptionsActivity.this).setValue("SELECTED_SLEEP_TIME", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_more_options;
    }


    @Override
    public void onSpinnerOpened(Spinner spinner) {
        // Only the sleep-time spinner turns the arrow; events from any other spinner are ignored.
        switch (spinner.getId()) {
            case R.id.spSelectSleepTime:
                ivOpenOptions.setRotation(90);
                break;
        }
    }

    @Override
    public void onSpinnerClosed(Spinner spinner) {
        switch (spinner.getId()) {
            case R.id.spSelectSleepTime:
                ivOpenOptions.setRotation(270);
                break;
        }

    }

    @OnClick({R.id.ivBackFromMoreOption})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivBackFromMoreOption:
                onBackPressed();
                break;

        }
    }

    public void init() {
        loadAds();
        AdHelper.loadNativeAd(flNativeAd, true, this);
        setWindowFullScreen(tbMain);
        initAutoSleepSwitch();
        setupSleepTimeSpinner();
        initSleepTimeSelection();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AdHelper.showInterstitialAd(this);
    }

    @Override
    protected CompletionCallback getCompletionCallback() {
        return this;
    }

    @Override
    public void onComplete() {
        // Skips reloading ads into a screen that is closing.
        if (isFinishing()) {
            return;
        }
        loadAds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }


}
