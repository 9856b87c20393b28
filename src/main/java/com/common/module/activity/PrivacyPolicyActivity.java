/*
 * Shows a web page in a WebView. The URL comes from the launching intent's "url" extra, under a
 * toolbar titled with the privacy_policy string and an end icon that acts as back. onCreate
 * applies status-bar styling from the stored dark-mode flag before super.onCreate, then inflates
 * the layout and runs init. init finds the views, sets the WebView margins, sets the title and
 * loads the URL. onCreate then calls setUpToolbar and loadUrl again after init has returned.
 */
package com.common.module.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.common.module.R;
import com.common.module.storage.AppPref;

@SuppressLint({"SetJavaScriptEnabled"})
public class PrivacyPolicyActivity extends AppCompatActivity {
    AppCompatImageView ivEnd;
    Toolbar tbMain;
    AppCompatTextView tvToolbarTitle;
    WebView wvAll;

    private void init() {
        this.tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        this.tbMain = findViewById(R.id.tbMain);
        this.wvAll = findViewById(R.id.wvAll);
        this.ivEnd = findViewById(R.id.ivEnd);
        this.ivEnd.setVisibility(View.VISIBLE);
        setUpToolbar();
        this.ivEnd.setOnClickListener(view -> onBackPressed());
        // init runs after setLightStatusBar, so this colorPrimary status-bar color replaces the
        // light or dark color chosen there.
        getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.wvAll.getLayoutParams();
        // setMargins takes raw pixels, so this gives 20 px on the left and right regardless of
        // screen density. The cast needs the WebView's layout params to be MarginLayoutParams.
        params.setMargins(20, 0, 20, 0);
        this.wvAll.setLayoutParams(params);
        loadUrl();
    }

    private void loadUrl() {
        if (getIntent() == null) {
            finish();
        }
        // Passing true also clears the disk cache, so the page is not served from cached files.
        this.wvAll.clearCache(true);
        this.wvAll.getSettings().setJavaScriptEnabled(true);
        this.wvAll.getSettings().setBuiltInZoomControls(true);
        // An initial scale of 1 percent, combined with overview mode and a wide viewport, makes
        // the page open zoomed out to fit the screen width.
        this.wvAll.setInitialScale(1);
        this.wvAll.getSettings().setLoadWithOverviewMode(true);
        this.wvAll.getSettings().setUseWideViewPort(true);
        this.wvAll.loadUrl(getIntent().getStringExtra("url"));
    }

    private void setUpToolbar() {
        this.tvToolbarTitle.setText(getString(R.string.privacy_policy));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This only touches the window and decor view, so it can run before super.onCreate and
        // setContentView.
        setLightStatusBar(getWindow().getDecorView(), this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comman_activity_webview_all);
        init();
        setUpToolbar();
        loadUrl();
    }

    // When no dark-mode value is stored, the default of false selects the light branch. Both
    // branches change only the light-status-bar bit, using OR or AND-NOT, so other system UI flags
    // are kept.
    public void setLightStatusBar(View view, Activity activity) {
        if (!AppPref.getInstance(this).getValue(AppPref.DARK_MODE_IS_ACTIVE, false)) {
            // Light mode sets the light-status-bar flag. The dark branch clears the same flag.
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            activity.getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(activity, R.color.colorStatusBarBgInLight));
            return;
        }
        activity.getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(activity, R.color.colorStatusBarBgInDark));
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

    }
}
