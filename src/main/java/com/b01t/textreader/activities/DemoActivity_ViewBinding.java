/*
 * Binds DemoActivity's logo, name, description and navigate views from a layout. Clicks on the
 * navigate and skip views reach onViewClicked through debouncing listeners. unbind may be called
 * once; it clears the four fields and both listeners.
 */
package com.b01t.textreader.activities;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.b01t.textreader.R;

public class DemoActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a second unbind is detected and rejected.
     */
    private DemoActivity target;

    private View viewNavigate;

    private View viewSkip;

    /**
     * Each required lookup throws an error naming the field or method when the id is missing from
     * source.
     */
    public DemoActivity_ViewBinding(final DemoActivity target, View source) {
        this.target = target;

        View view;
        target.ivLogo = Utils.findRequiredViewAsType(source, R.id.ivLogo, "field 'ivLogo'", AppCompatImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", AppCompatTextView.class);
        target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", AppCompatTextView.class);
        // tvNavigate is both a field and a click target, so it is found once, cast, and given its
        // listener.
        view = Utils.findRequiredView(source, R.id.tvNavigate, "field 'tvNavigate' and method 'onViewClicked'");
        target.tvNavigate = Utils.castView(view, R.id.tvNavigate, "field 'tvNavigate'", AppCompatTextView.class);
        viewNavigate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Skip has no field on the activity; only its view is kept, so unbind can remove the
        // listener.
        view = Utils.findRequiredView(source, R.id.tvSkip, "method 'onViewClicked'");
        viewSkip = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        DemoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivLogo = null;
        target.tvName = null;
        target.tvDescription = null;
        target.tvNavigate = null;

        viewNavigate.setOnClickListener(null);
        viewNavigate = null;
        viewSkip.setOnClickListener(null);
        viewSkip = null;
    }
}
