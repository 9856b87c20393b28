/*
 * Wires FloatingWindowControlActivity to its layout. The constructor finds each required view by
 * id under source, stores it in the activity's fields, and gives the back button a
 * DebouncingOnClickListener that passes the clicked view to onViewClicked. unbind reverses this by
 * nulling the fields and removing the listener, so it must run only once after construction.
 */
package com.b01t.textreader.activities;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.b01t.textreader.R;

public class FloatingWindowControlActivity_ViewBinding implements Unbinder {
  private FloatingWindowControlActivity target;

  /**
   * Kept only so unbind can detach the click listener, because the back button has no field on the
   * activity.
   */
  private View backButtonView;

  public FloatingWindowControlActivity_ViewBinding(final FloatingWindowControlActivity target,
      View source) {
    this.target = target;

    View view;
    target.swFloatingControlWindow = Utils.findRequiredViewAsType(source, R.id.swFloatingControlWindow, "field 'swFloatingControlWindow'", SwitchCompat.class);
    target.swShowSpeakingText = Utils.findRequiredViewAsType(source, R.id.swShowSpeakingText, "field 'swShowSpeakingText'", SwitchCompat.class);
    target.tvCurrentSpeakingText = Utils.findRequiredViewAsType(source, R.id.tvCurrentSpeakingText, "field 'tvCurrentSpeakingText'", TextView.class);
    target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.ivBackFromFloatingWindowControl, "method 'onViewClicked'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    FloatingWindowControlActivity target = this.target;
    // On a second call target is already null, so unbind throws rather than clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swFloatingControlWindow = null;
    target.swShowSpeakingText = null;
    target.tvCurrentSpeakingText = null;
    target.tbMain = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
