/*
 * Hosts a two-tab pager of file lists, Text and Audio, with banner and interstitial ads and
 * toolbar buttons for delete, select-all and more options. pagerAdapter holds the two fragments,
 * and selectedTab, set on each tab change, decides which fragment receives each toolbar click. On
 * a tab change any active selection mode is cleared, and the more-options button is shown only
 * when the new tab's adapter has files. The tab is then refreshed. Back first leaves selection
 * mode, and only otherwise shows the interstitial and closes the screen.
 */
package com.b01t.textreader.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.b01t.textreader.R;
import com.google.android.material.tabs.TabLayout;

import app.ui.RulesPagerAdapter;
import callbacks.CompletionCallback;
import app.ui.dialog.AdHelper;

import soup.neumorphism.NeumorphCardView;

public class MyFileActivity extends BaseActivity implements CompletionCallback {

    @BindView(R.id.ivSelectionAllIcon)
    public AppCompatImageView ivSelectionAllIcon;
    @BindView(R.id.ivMoreOptions)
    public AppCompatImageView ivMoreOptions;
    @BindView(R.id.ivDeleteSelection)
    public AppCompatImageView ivDeleteSelection;
    @BindView(R.id.ncvDeleteSelection)
    public NeumorphCardView ncvDeleteSelection;
    @BindView(R.id.ncvMoreOptions)
    public NeumorphCardView ncvMoreOptions;
    @BindView(R.id.ncvSelectionAllIcon)
    public NeumorphCardView ncvSelectionAllIcon;
    @BindView(R.id.tab_layout)
    public TabLayout tabLayout;
    @BindView(R.id.pager)
    public ViewPager viewPager;
    /**
     * Created in setupTabs. Its firstFragment and secondFragment fields are read directly, and the
     * selection checks test them for null before use.
     */
    public RulesPagerAdapter pagerAdapter;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.rlAds)
    RelativeLayout rlAds;

    private void loadAds() {
        AdHelper.showBannerAd(this, rlAds);
        AdHelper.loadInterstitialAd(this);
    }

    /**
     * Tab 0 reloads the first fragment's list and tab 1 reapplies the second fragment's view type;
     * any other position does nothing.
     */
    private void runTabAction(int position) {
        if (position == 0) {
            pagerAdapter.firstFragment.refreshList();
        } else if (position == 1) {
            pagerAdapter.secondFragment.applyViewType();
        }
    }

    private void setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText("Text"));
        tabLayout.addTab(tabLayout.newTab().setText("Audio"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The tab count passed here is 2, since both tabs are added just above.
        pagerAdapter = new RulesPagerAdapter(MyFileActivity.this, getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // Swiping the pager moves the tab indicator, while the listener below moves the pager when
        // a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // leaving a tab ends any selection mode that is active
                if (pagerAdapter.firstFragment != null && pagerAdapter.firstFragment.adapter != null && pagerAdapter.firstFragment.adapter.selectionMode) {
                    pagerAdapter.firstFragment.clearSelection();
                } else if (pagerAdapter.secondFragment != null && pagerAdapter.secondFragment.adapter != null && pagerAdapter.secondFragment.adapter.selectionMode) {
                    pagerAdapter.secondFragment.clearSelection();
                }
                // If the tab's adapter is not built yet the button is hidden; otherwise its file
                // count decides, so 0 files hides the button and 3 files show it.
                if (tab.getPosition() == 0) {
                    if (pagerAdapter.firstFragment.adapter == null) {
                        ncvMoreOptions.setVisibility(View.GONE);
                    } else
                        updateMoreOptionsVisibility(pagerAdapter.firstFragment.adapter.files.size());
                } else if (tab.getPosition() == 1) {
                    if (pagerAdapter.secondFragment.adapter == null) {
                        ncvMoreOptions.setVisibility(View.GONE);
                    } else
                        updateMoreOptionsVisibility(pagerAdapter.secondFragment.adapter.files.size());
                }
                runTabAction(tab.getPosition());
                // Recorded last, after the refresh, so that onClick and onViewClicked send later
                // button taps to this tab's fragment.
                selectedTab = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
    }


    private void init() {
        loadAds();
        setWindowFullScreen(tbMain);
        setupTabs();
    }

    /**
     * Starts at 0 to match the Text tab shown first; only the tab listener changes it.
     */
    private int selectedTab = 0;

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_temp_file;
    }

    /**
     * Zero hides the more-options card so that it takes no space; any other size shows it.
     */
    public void updateMoreOptionsVisibility(int size) {
        if (size == 0) {
            ncvMoreOptions.setVisibility(View.GONE);
        } else {
            ncvMoreOptions.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.nacBackFromMyFile, R.id.ivMoreOptions})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.nacBackFromMyFile:
                onBackPressed();
                break;
            case R.id.ivMoreOptions:
                if (view.getId() == R.id.ivMoreOptions) {
                    // Sends the tap to the fragment of the tab last selected; any other value of
                    // selectedTab does nothing.
                    if (selectedTab == 0)
                        pagerAdapter.firstFragment.onMoreOptionsClick();
                    else if (selectedTab == 1)
                        pagerAdapter.secondFragment.onMoreOptionsClick();
                }
                break;


        }
    }

    @Override
    public void onBackPressed() {
        // Back is used first to leave selection mode. The first fragment is checked before the
        // second, so one press clears at most one of them.
        if (pagerAdapter.firstFragment != null && pagerAdapter.firstFragment.adapter != null && pagerAdapter.firstFragment.adapter.selectionMode) {
            pagerAdapter.firstFragment.clearSelection();
        } else if (pagerAdapter.secondFragment != null && pagerAdapter.secondFragment.adapter != null && pagerAdapter.secondFragment.adapter.selectionMode) {
            pagerAdapter.secondFragment.clearSelection();
        } else {
            // Only when no selection is active does the interstitial show and the screen close.
            AdHelper.showInterstitialAd(this);
            super.onBackPressed();
        }
    }

    @OnClick({R.id.ncvDeleteSelection, R.id.ncvSelectionAllIcon})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ncvDeleteSelection:
                // Delete on tab 0 opens firstFragment's delete dialog, and on tab 1 goes through
                // secondFragment.showDeleteDialog. Any other selectedTab value does nothing.
                if (selectedTab == 0)
                    pagerAdapter.firstFragment.showDeleteDialog();
                else if (selectedTab == 1)
                    pagerAdapter.secondFragment.showDeleteDialog();
                break;
            case R.id.ncvSelectionAllIcon:
                // Select-all uses the same routing by selectedTab as delete.
                if (selectedTab == 0)
                    pagerAdapter.firstFragment.toggleSelectAll();
                else if (selectedTab == 1)
                    pagerAdapter.secondFragment.toggleSelectAll();
                break;
            default:
                break;

        }
    }

    @Override
    protected CompletionCallback getCompletionCallback() {
        return this;
    }

    @Override
    public void onComplete() {
        // Ads are not reloaded for a screen that is closing.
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
