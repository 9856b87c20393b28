/*
 * Connects RecentFilesActivity to its layout. The constructor looks up each view by id and stores
 * it in the matching field of the target. The three selection and back icons are routed to
 * target.onClick through debouncing click listeners, and those views are kept in fields. unbind
 * reverses the constructor: it clears the target's fields, detaches the kept listeners and forbids
 * a second call.
 */
package com.b01t.textreader.activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.b01t.textreader.R;
import com.common.module.view.CustomRecyclerView;

public class RecentFilesActivity_ViewBinding implements Unbinder {
    private RecentFilesActivity target;

    private View viewSelectionAllIcon;

    private View viewDeleteSelection;

    private View viewBackFromResentFile;

    /**
     * The required lookups throw if the id is missing from source, so a layout without any of
     * these views fails at bind time rather than later.
     */
    public RecentFilesActivity_ViewBinding(final RecentFilesActivity target, View source) {
        this.target = target;

        View view;
        target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.ivSelectionAllIcon, "field 'ivSelectionAllIcon' and method 'onClick'");
        target.ivSelectionAllIcon = Utils.castView(view, R.id.ivSelectionAllIcon, "field 'ivSelectionAllIcon'", AppCompatImageView.class);
        viewSelectionAllIcon = view;
        // A DebouncingOnClickListener drops clicks that arrive too close to one another, so a
        // quick double tap does not run onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivDeleteSelection, "field 'ivDeleteSelection' and method 'onClick'");
        target.ivDeleteSelection = Utils.castView(view, R.id.ivDeleteSelection, "field 'ivDeleteSelection'", AppCompatImageView.class);
        viewDeleteSelection = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivBackFromResentFile, "field 'ivBackFromResentFile' and method 'onClick'");
        target.ivBackFromResentFile = Utils.castView(view, R.id.ivBackFromResentFile, "field 'ivBackFromResentFile'", AppCompatImageView.class);
        viewBackFromResentFile = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.rvFiles = Utils.findRequiredViewAsType(source, R.id.rvFiles, "field 'rvFiles'", CustomRecyclerView.class);
        target.rlAds = Utils.findRequiredViewAsType(source, R.id.rlAds, "field 'rlAds'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        RecentFilesActivity target = this.target;
        // target is set to null below, so a second unbind call reaches this check and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tbMain = null;
        target.ivSelectionAllIcon = null;
        target.ivDeleteSelection = null;
        target.ivBackFromResentFile = null;
        target.rvFiles = null;
        target.rlAds = null;

        // Listeners are removed through the kept view references, because the target's fields were
        // already cleared above.
        viewSelectionAllIcon.setOnClickListener(null);
        viewSelectionAllIcon = null;
        viewDeleteSelection.setOnClickListener(null);
        viewDeleteSelection = null;
        viewBackFromResentFile.setOnClickListener(null);
        viewBackFromResentFile = null;
    }
}
