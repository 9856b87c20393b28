/*
 * Wires MoreOptionsActivity to its layout for ButterKnife. The constructor looks up each required
 * view by ID, casts it and stores it in the activity's field, and it hooks the back button to
 * onViewClicked. unbind undoes all of this in one pass and can run only once.
 */
package com.b01t.textreader.activities;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.b01t.textreader.R;
import com.b01t.textreader.view.CustomSpinner;

public class MoreOptionsActivity_ViewBinding implements Unbinder {
    private MoreOptionsActivity target;

    /**
     * Kept so that unbind can detach the click listener from the back button.
     */
    private View ivBackFromMoreOptionView;

    public MoreOptionsActivity_ViewBinding(final MoreOptionsActivity target, View source) {
        this.target = target;

        View view;
        target.spSelectSleepTime = Utils.findRequiredViewAsType(source, R.id.spSelectSleepTime, "field 'spSelectSleepTime'", CustomSpinner.class);
        target.swAutoSleep = Utils.findRequiredViewAsType(source, R.id.swAutoSleep, "field 'swAutoSleep'", SwitchCompat.class);
        target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
        target.ivOpenOptions = Utils.findRequiredViewAsType(source, R.id.ivOpenOptions, "field 'ivOpenOptions'", AppCompatImageView.class);
        target.flNativeAd = Utils.findRequiredViewAsType(source, R.id.flNativeAd, "field 'flNativeAd'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.ivBackFromMoreOption, "method 'onViewClicked'");
        ivBackFromMoreOptionView = view;
        // The debouncing listener drops repeat taps that arrive in quick succession before they
        // reach onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        MoreOptionsActivity target = this.target;
        // A second call throws here, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views once the bindings are
        // cleared.
        target.spSelectSleepTime = null;
        target.swAutoSleep = null;
        target.tbMain = null;
        target.ivOpenOptions = null;
        target.flNativeAd = null;

        ivBackFromMoreOptionView.setOnClickListener(null);
        ivBackFromMoreOptionView = null;
    }
}
