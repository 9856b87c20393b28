/*
 * Shows the license credits page. onCreate sets a light status bar and calls init, which titles
 * the toolbar and shows the end icon as a back button. It also pads the WebView by 20 pixels on
 * the left and right, colors the status bar and loads HTML from the license asset folder. The
 * layout comes from getLayoutResId, and no completion callback is supplied.
 */
package com.b01t.textreader.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.b01t.textreader.R;

import java.io.IOException;

public class LicenseDetailActivity extends com.b01t.textreader.activities.BaseActivity {

    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.wvAll)
    WebView wvAll;
    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;

    String licenseAssetDir = "license";
    String pathSeparator = "/";
    String licenseFileName = "license.html";

    private void init() {
        setUpToolbar();
        ivEnd.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) wvAll.getLayoutParams();
        // The margins are raw pixels set on the existing layout params, which must be
        // MarginLayoutParams or the cast throws.
        marginLayoutParams.setMargins(20, 0, 20, 0);
        wvAll.setLayoutParams(marginLayoutParams);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        loadUrl();
    }

    private void loadUrl() {
        wvAll.clearCache(true);
        wvAll.getSettings().setBuiltInZoomControls(true);
        wvAll.setInitialScale(2);
        wvAll.getSettings().setLoadWithOverviewMode(true);
        wvAll.getSettings().setUseWideViewPort(true);
        try {
            String[] files = getAssets().list(licenseAssetDir);
            if (files != null) {
                for (String f : files) {
                    if (!TextUtils.isEmpty(f) && f.endsWith(".html")) {
                        wvAll.loadUrl("file:///android_asset/" + licenseAssetDir + pathSeparator + f);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setUpToolbar() {
        tvToolbarTitle.setText(getString(R.string.license_credits));
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.comman_activity_webview_all;
    }

    @Override
    protected callbacks.CompletionCallback getCompletionCallback() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(getWindow().getDecorView(), this);
        init();
    }

    @OnClick(R.id.ivEnd)
    public void onViewClicked() {
        onBackPressed();
    }
}
