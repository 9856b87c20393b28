/*
 * Application subclass that keeps a static reference to itself, applies the saved dark-mode choice
 * and records the screen width when the process starts.
 */
package com.b01t.textreader.application;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.common.module.storage.AppPref;
import com.common.module.utils.CommonUtils;

public class BaseApplication extends Application {
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only in onCreate, so getInstance returns null before the application is created.
        instance = this;
        applyNightMode();
        // Every dialog sizes itself from this width.
        CommonUtils.SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
    }

    public void applyNightMode() {
        // The preference defaults to false, so night mode stays off until it is set; calling this
        // again switches the mode to match the new value.
        if (AppPref.getInstance(this).getValue("DARK_MODE_IS_ACTIVE", false)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
