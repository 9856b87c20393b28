/*
 * Binds MyFileActivity's fields to its layout for ButterKnife and routes its four clickable views
 * to the activity. The constructor finds each required view by ID and casts it to the field's
 * type. For clickable views it also keeps the raw View, so that unbind can remove the listener.
 * unbind nulls every field, detaches the four listeners and refuses to run twice.
 */
package com.b01t.textreader.activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.b01t.textreader.R;
import com.google.android.material.tabs.TabLayout;

import soup.neumorphism.NeumorphCardView;

public class MyFileActivity_ViewBinding implements Unbinder {
    private MyFileActivity target;

    /**
     * These four hold the clickable views only for unbind. ivMoreOptions and nacBackFromMyFile
     * lead to onViewClicked, and the two cards lead to onClick.
     */
    private View ncvDeleteSelectionView;
    private View ivMoreOptionsView;
    private View ncvSelectionAllIconView;
    private View nacBackFromMyFileView;

    public MyFileActivity_ViewBinding(final MyFileActivity target, View source) {
        this.target = target;

        View view;
        target.ivSelectionAllIcon = Utils.findRequiredViewAsType(source, R.id.ivSelectionAllIcon, "field 'ivSelectionAllIcon'", AppCompatImageView.class);
        // A view that is both a field and a click target is fetched once with findRequiredView and
        // then cast, so one lookup serves both uses.
        view = Utils.findRequiredView(source, R.id.ivMoreOptions, "field 'ivMoreOptions' and method 'onViewClicked'");
        target.ivMoreOptions = Utils.castView(view, R.id.ivMoreOptions, "field 'ivMoreOptions'", AppCompatImageView.class);
        ivMoreOptionsView = view;
        // Taps pass through the debouncing listener, which drops repeat clicks arriving in quick
        // succession, and then reach onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.ivDeleteSelection = Utils.findRequiredViewAsType(source, R.id.ivDeleteSelection, "field 'ivDeleteSelection'", AppCompatImageView.class);
        view = Utils.findRequiredView(source, R.id.ncvDeleteSelection, "field 'ncvDeleteSelection' and method 'onClick'");
        target.ncvDeleteSelection = Utils.castView(view, R.id.ncvDeleteSelection, "field 'ncvDeleteSelection'", NeumorphCardView.class);
        ncvDeleteSelectionView = view;
        // The delete card calls onClick, which picks the fragment by selectedTab.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // ncvMoreOptions is bound as a field only. updateMoreOptionsVisibility drives its
        // visibility, while taps are taken by ivMoreOptions.
        target.ncvMoreOptions = Utils.findRequiredViewAsType(source, R.id.ncvMoreOptions, "field 'ncvMoreOptions'", NeumorphCardView.class);
        view = Utils.findRequiredView(source, R.id.ncvSelectionAllIcon, "field 'ncvSelectionAllIcon' and method 'onClick'");
        target.ncvSelectionAllIcon = Utils.castView(view, R.id.ncvSelectionAllIcon, "field 'ncvSelectionAllIcon'", NeumorphCardView.class);
        ncvSelectionAllIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
        target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
        target.rlAds = Utils.findRequiredViewAsType(source, R.id.rlAds, "field 'rlAds'", RelativeLayout.class);
        // The back view has no field, so only its listener is bound, and its View is kept for
        // unbind.
        view = Utils.findRequiredView(source, R.id.nacBackFromMyFile, "method 'onViewClicked'");
        nacBackFromMyFileView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        MyFileActivity target = this.target;
        // Clearing target first makes any second call fail here instead of touching views that are
        // already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivSelectionAllIcon = null;
        target.ivMoreOptions = null;
        target.ivDeleteSelection = null;
        target.ncvDeleteSelection = null;
        target.ncvMoreOptions = null;
        target.ncvSelectionAllIcon = null;
        target.tabLayout = null;
        target.viewPager = null;
        target.tbMain = null;
        target.rlAds = null;

        // Removing the listeners stops late taps from calling into an activity whose fields are
        // now null.
        ivMoreOptionsView.setOnClickListener(null);
        ivMoreOptionsView = null;
        ncvDeleteSelectionView.setOnClickListener(null);
        ncvDeleteSelectionView = null;
        ncvSelectionAllIconView.setOnClickListener(null);
        ncvSelectionAllIconView = null;
        nacBackFromMyFileView.setOnClickListener(null);
        nacBackFromMyFileView = null;
    }
}
