/*
 * Connects the rules screen's layout to the activity and later disconnects it. The constructor
 * finds each view by id inside the given source view, casts it to the field's type and stores it
 * on the target activity. Four of those views also get a click listener that forwards to the
 * activity's onViewClicked. The clickable views are also kept in this object's own fields so that
 * unbind can remove their listeners. unbind may run only once after construction, and it clears
 * the activity's view fields before it clears the listeners.
 */
package com.b01t.textreader.activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.b01t.textreader.R;
import com.common.module.view.CustomRecyclerView;

import soup.neumorphism.NeumorphCardView;

public class TextToSpeechRulesActivity_ViewBinding implements Unbinder {
    private TextToSpeechRulesActivity target;

    private View viewAddNewRule;

    private View viewSelectionAllIcon;

    private View viewBack;

    private View viewDeleteSelection;

    /**
     * Each lookup passes a text naming the field or method, which is used in the error raised when
     * the id is not in source. So every one of these ids must be in the layout being bound.
     */
    public TextToSpeechRulesActivity_ViewBinding(final TextToSpeechRulesActivity target, View source) {
        this.target = target;

        // This holds each clickable view just long enough to cast it, store it and attach its
        // listener, and is then reused for the next one.
        View view;
        target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
        target.ncvSwNoReadWebLinks = Utils.findRequiredViewAsType(source, R.id.ncvSwNoReadWebLinks, "field 'ncvSwNoReadWebLinks'", NeumorphCardView.class);
        target.swNoReadWebLinks = Utils.findRequiredViewAsType(source, R.id.swNoReadWebLinks, "field 'swNoReadWebLinks'", SwitchCompat.class);
        target.swNoReadPunctuations = Utils.findRequiredViewAsType(source, R.id.swNoReadPunctuations, "field 'swNoReadPunctuations'", SwitchCompat.class);
        target.swNoReadNumbers = Utils.findRequiredViewAsType(source, R.id.swNoReadNumbers, "field 'swNoReadNumbers'", SwitchCompat.class);
        target.rvRules = Utils.findRequiredViewAsType(source, R.id.rvRules, "field 'rvRules'", CustomRecyclerView.class);
        // This view is both an activity field and a click target, so it is found once and stored
        // in two places: on the activity and in viewSelectionAllIcon.
        view = Utils.findRequiredView(source, R.id.ncvSelectionAllIcon, "field 'ncvSelectionAllIcon' and method 'onViewClicked'");
        target.ncvSelectionAllIcon = Utils.castView(view, R.id.ncvSelectionAllIcon, "field 'ncvSelectionAllIcon'", NeumorphCardView.class);
        viewSelectionAllIcon = view;
        // The debouncing listener ignores a click that comes right after another one, so a double
        // tap calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.ivSelectionAllIcon = Utils.findRequiredViewAsType(source, R.id.ivSelectionAllIcon, "field 'ivSelectionAllIcon'", AppCompatImageView.class);
        view = Utils.findRequiredView(source, R.id.ncvDeleteSelection, "field 'ncvDeleteSelection' and method 'onViewClicked'");
        target.ncvDeleteSelection = Utils.castView(view, R.id.ncvDeleteSelection, "field 'ncvDeleteSelection'", NeumorphCardView.class);
        viewDeleteSelection = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.svRulesNestedScroll = Utils.findRequiredViewAsType(source, R.id.svRulesNestedScroll, "field 'svRulesNestedScroll'", ScrollView.class);
        target.rlAds = Utils.findRequiredViewAsType(source, R.id.rlAds, "field 'rlAds'", RelativeLayout.class);
        // The back and add views get no activity field, so the fields of this object are the only
        // references that unbind can use to detach them.
        view = Utils.findRequiredView(source, R.id.ivBackFromTextToSpeechRules, "method 'onViewClicked'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvAddNewRule, "method 'onViewClicked'");
        viewAddNewRule = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        TextToSpeechRulesActivity target = this.target;
        // The target is set to null once below, so a second call to unbind fails here instead of
        // clearing fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tbMain = null;
        target.ncvSwNoReadWebLinks = null;
        target.swNoReadWebLinks = null;
        target.swNoReadPunctuations = null;
        target.swNoReadNumbers = null;
        target.rvRules = null;
        target.ncvSelectionAllIcon = null;
        target.ivSelectionAllIcon = null;
        target.ncvDeleteSelection = null;
        target.svRulesNestedScroll = null;
        target.rlAds = null;

        // Each anonymous listener captures target, so removing the listeners drops those
        // references to the activity.
        viewSelectionAllIcon.setOnClickListener(null);
        viewSelectionAllIcon = null;
        viewDeleteSelection.setOnClickListener(null);
        viewDeleteSelection = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewAddNewRule.setOnClickListener(null);
        viewAddNewRule = null;
    }
}
