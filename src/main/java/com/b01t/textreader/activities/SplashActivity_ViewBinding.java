/*
 * Binds the splash screen's version TextView into SplashActivity and clears it on unbind, which
 * throws if called twice.
 */
package com.b01t.textreader.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.b01t.textreader.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity activity;

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    activity = target;

    // Throws if the layout has no tvAppVersion view.
    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tvAppVersion, "field 'tvAppVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    target.tvAppVersion = null;
  }
}
