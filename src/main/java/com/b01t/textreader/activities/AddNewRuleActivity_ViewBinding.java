/*
 * Connects AddNewRuleActivity's view fields and click handler to a layout, and later disconnects
 * them. The constructor looks up each required view by id, casts it to the field's type and stores
 * it on the target. The five clickable views also get a debouncing listener that forwards to
 * onViewClicked, and each is kept in a private field. unbind reverses this once: it nulls the
 * target's fields, removes every listener it set, and throws on a second call.
 */
package com.b01t.textreader.activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.b01t.textreader.R;

import soup.neumorphism.NeumorphCardView;

public class AddNewRuleActivity_ViewBinding implements Unbinder {
    /**
     * Cleared in unbind; null marks the binding as already released.
     */
    private AddNewRuleActivity target;

    /**
     * These view fields exist so unbind can remove the listeners; three of them have no matching
     * field on the activity.
     */
    private View viewAddNewRule;

    private View viewRegularExpression;

    private View viewMatchCase;

    private View viewTestRule;

    private View viewBackFromAddNewRule;

    /**
     * Each lookup throws an error naming the field or method if the id is missing from source, so
     * a layout without any of these ids cannot be bound. The description strings appear only in
     * that error.
     */
    public AddNewRuleActivity_ViewBinding(final AddNewRuleActivity target, View source) {
        this.target = target;

        View view;
        target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
        // A view that is both a field and a click target is looked up once, cast, and then given
        // its listener.
        view = Utils.findRequiredView(source, R.id.ncvRegularExpression, "field 'ncvRegularExpression' and method 'onViewClicked'");
        target.ncvRegularExpression = Utils.castView(view, R.id.ncvRegularExpression, "field 'ncvRegularExpression'", NeumorphCardView.class);
        viewRegularExpression = view;
        // The debouncing listener suppresses rapid repeat clicks, so a double tap reaches
        // onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.ivIsRegularExpression = Utils.findRequiredViewAsType(source, R.id.ivIsRegularExpression, "field 'ivIsRegularExpression'", AppCompatImageView.class);
        view = Utils.findRequiredView(source, R.id.ncvMatchCase, "field 'ncvMatchCase' and method 'onViewClicked'");
        target.ncvMatchCase = Utils.castView(view, R.id.ncvMatchCase, "field 'ncvMatchCase'", NeumorphCardView.class);
        viewMatchCase = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.ivMatchCase = Utils.findRequiredViewAsType(source, R.id.ivMatchCase, "field 'ivMatchCase'", AppCompatImageView.class);
        target.edtOriginalWord = Utils.findRequiredViewAsType(source, R.id.edtOriginalWord, "field 'edtOriginalWord'", AppCompatEditText.class);
        target.edtReplaceWord = Utils.findRequiredViewAsType(source, R.id.edtReplacementWord, "field 'edtReplaceWord'", AppCompatEditText.class);
        target.edtTestRule = Utils.findRequiredViewAsType(source, R.id.edtTestRule, "field 'edtTestRule'", AppCompatEditText.class);
        target.rlAds = Utils.findRequiredViewAsType(source, R.id.rlAds, "field 'rlAds'", RelativeLayout.class);
        // The back, test and add buttons are click targets only, so their views are kept here and
        // not stored on the activity.
        view = Utils.findRequiredView(source, R.id.ncvBackFromAddNewRule, "method 'onViewClicked'");
        viewBackFromAddNewRule = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tvTestRule, "method 'onViewClicked'");
        viewTestRule = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ncvAddNewRule, "method 'onViewClicked'");
        viewAddNewRule = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        AddNewRuleActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tbMain = null;
        target.ncvRegularExpression = null;
        target.ivIsRegularExpression = null;
        target.ncvMatchCase = null;
        target.ivMatchCase = null;
        target.edtOriginalWord = null;
        target.edtReplaceWord = null;
        target.edtTestRule = null;
        target.rlAds = null;

        viewRegularExpression.setOnClickListener(null);
        viewRegularExpression = null;
        viewMatchCase.setOnClickListener(null);
        viewMatchCase = null;
        viewBackFromAddNewRule.setOnClickListener(null);
        viewBackFromAddNewRule = null;
        viewTestRule.setOnClickListener(null);
        viewTestRule = null;
        viewAddNewRule.setOnClickListener(null);
        viewAddNewRule = null;
    }
}
