/*
 * Shows a promotional screen built from stored ad data: a logo, a description, and a button that
 * opens a store link, plus a skip action to the main screen. init parses the saved JSON response
 * into AdDataResponse with Gson and fills the views from its ChangeStatus part. Back closes the
 * whole task instead of returning to an earlier screen.
 */
package com.b01t.textreader.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.b01t.textreader.R;
import com.bumptech.glide.Glide;
import com.common.module.model.AdDataResponse;
import com.common.module.model.ChangeStatus;
import com.google.gson.Gson;

import app.ui.dialog.AdDataStore;
import callbacks.CompletionCallback;

public class DemoActivity extends BaseActivity {
    @BindView(R.id.ivLogo)
    AppCompatImageView ivLogo;
    @BindView(R.id.tvName)
    AppCompatTextView tvName;
    @BindView(R.id.tvDescription)
    AppCompatTextView tvDescription;
    @BindView(R.id.tvNavigate)
    AppCompatTextView tvNavigate;
    /**
     * Set in init and read again when the navigate button is clicked.
     */
    AdDataResponse adData;


    @OnClick({R.id.tvSkip, R.id.tvNavigate})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvNavigate:
                openUrl(adData.getChangeStatus().getPlayStoreUrl());
                break;
            case R.id.tvSkip:
                openMainActivity();
                break;
        }
    }

    /**
     * Does nothing for a null or empty link. A failure to start the view intent, such as when no
     * app handles the link, is swallowed.
     */
    private void openUrl(String playStoreUrl) {
        if (!TextUtils.isEmpty(playStoreUrl)) {
            try {
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(playStoreUrl));
                startActivity(myIntent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Passes comeFromDemo=true to MainActivity, then finishes this screen so it is removed from
     * the back stack.
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("comeFromDemo", true);
        startActivity(intent);
        finish();
    }

    /**
     * Glide errors are caught and printed, which leaves the logo empty; the text views are set
     * regardless.
     */
    private void init() {
        String response = AdDataStore.load(this);
        adData = new Gson().fromJson(response, AdDataResponse.class);
        ChangeStatus changeStatus = adData.getChangeStatus();
        try {
            Glide.with(this)
                    .load(changeStatus.getAppLogo())
                    .into(ivLogo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvDescription.setText(changeStatus.getDescription());
        // Button text may hold "name##button label".
        if(changeStatus.getButtonText().split("##").length==2){
            // Example: "Reader##Install" sets tvName to "Reader" and the button to "Install". Any
            // other number of parts, such as "Install" or "a##b##c", puts the whole text on the
            // button and leaves tvName as laid out.
            String[] data = changeStatus.getButtonText().split("##");
            tvName.setText(data[0]);
            tvNavigate.setText(data[1]);
        } else {
            tvNavigate.setText(changeStatus.getButtonText());
        }

    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_demo;
    }

    @Override
    protected CompletionCallback getCompletionCallback() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and every activity below it in the same task.
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
}
