/*
 * Binds the settings screen's views into SettingActivity and sends their clicks to its single
 * onViewClicked handler, then undoes both in unbind. The constructor finds each view in the given
 * root and casts it into the activity's fields. Where a click is wanted, it also attaches a
 * debouncing listener and keeps its own reference to that view, so unbind can detach the listener
 * later. unbind may be called once; afterwards the activity's bound fields are null.
 */
package com.b01t.textreader.activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.b01t.textreader.R;

import soup.neumorphism.NeumorphCardView;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind and null afterwards, which is how a second unbind call is detected.
   */
  private SettingActivity activity;

  /**
   * Kept, like the other View fields below, only so unbind can remove the click listener set on
   * it.
   */
  private View rateAppCard;

  private View shareAppCard;

  private View licenseCreditsCard;

  private View userConsentCard;

  private View buyAdFreeCard;

  private View policyCard;

  private View endIcon;

  private View checkUpdateView;

  private View copyToSpeakView;

  private View floatingWindowView;

  /**
   * Each required lookup throws if the id is missing from source, with the quoted description in
   * the message, so a layout lacking any of these ids fails here rather than at first use. All
   * clickable views share target.onViewClicked, which must tell them apart by the view passed in.
   */
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    activity = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ncvRateApp, "field 'ncvRateApp' and method 'onViewClicked'");
    target.ncvRateApp = Utils.castView(view, R.id.ncvRateApp, "field 'ncvRateApp'", NeumorphCardView.class);
    rateAppCard = view;
    // The debouncing listener ignores a further click that arrives before the current one has been
    // posted through, so a double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ncvShareApp, "field 'ncvShareApp' and method 'onViewClicked'");
    target.ncvShareApp = Utils.castView(view, R.id.ncvShareApp, "field 'ncvShareApp'", NeumorphCardView.class);
    shareAppCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ncvLicenseCredits, "field 'ncvLicenseCredits' and method 'onViewClicked'");
    target.ncvLicenseCredits = Utils.castView(view, R.id.ncvLicenseCredits, "field 'ncvLicenseCredits'", NeumorphCardView.class);
    licenseCreditsCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ncvUserConsent, "field 'ncvUserConsent' and method 'onViewClicked'");
    target.ncvUserConsent = Utils.castView(view, R.id.ncvUserConsent, "field 'ncvUserConsent'", NeumorphCardView.class);
    userConsentCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ncvBuyAdFreeVersion, "field 'ncvBuyAdFreeVersion' and method 'onViewClicked'");
    target.ncvBuyAdFreeVersion = Utils.castView(view, R.id.ncvBuyAdFreeVersion, "field 'ncvBuyAdFreeVersion'", NeumorphCardView.class);
    buyAdFreeCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ncvPolicy, "field 'ncvPolicy' and method 'onViewClicked'");
    target.ncvPolicy = Utils.castView(view, R.id.ncvPolicy, "field 'ncvPolicy'", NeumorphCardView.class);
    policyCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // rlAds, tbMain and both switches are bound without listeners; only the activity's fields are
    // set.
    target.rlAds = Utils.findRequiredViewAsType(source, R.id.rlAds, "field 'rlAds'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ivEnd, "field 'ivEnd' and method 'onViewClicked'");
    target.ivEnd = Utils.castView(view, R.id.ivEnd, "field 'ivEnd'", AppCompatImageView.class);
    endIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
    // The field swScreenStatus is filled from the view with id swAutoSpeak; the id and field name
    // differ, so renaming either must keep this pairing.
    target.swScreenStatus = Utils.findRequiredViewAsType(source, R.id.swAutoSpeak, "field 'swScreenStatus'", SwitchCompat.class);
    target.swCopyToText = Utils.findRequiredViewAsType(source, R.id.swCopyToText, "field 'swCopyToText'", SwitchCompat.class);
    // These three views get click handling but no field in the activity; the references stored
    // below are the only ones kept.
    view = Utils.findRequiredView(source, R.id.ncvCheckUpdate, "method 'onViewClicked'");
    checkUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ncvCopyToSpeak, "method 'onViewClicked'");
    copyToSpeakView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ncvFloatingWindow, "method 'onViewClicked'");
    floatingWindowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Reading and clearing activity first makes a repeated unbind throw instead of touching views
    // that were already released.
    SettingActivity target = activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    target.ncvRateApp = null;
    target.ncvShareApp = null;
    target.ncvLicenseCredits = null;
    target.ncvUserConsent = null;
    target.ncvBuyAdFreeVersion = null;
    target.ncvPolicy = null;
    target.rlAds = null;
    target.ivEnd = null;
    target.tbMain = null;
    target.swScreenStatus = null;
    target.swCopyToText = null;

    // Listeners are removed because each anonymous listener holds the activity as target; leaving
    // them set would keep the activity reachable from the views.
    rateAppCard.setOnClickListener(null);
    rateAppCard = null;
    shareAppCard.setOnClickListener(null);
    shareAppCard = null;
    licenseCreditsCard.setOnClickListener(null);
    licenseCreditsCard = null;
    userConsentCard.setOnClickListener(null);
    userConsentCard = null;
    buyAdFreeCard.setOnClickListener(null);
    buyAdFreeCard = null;
    policyCard.setOnClickListener(null);
    policyCard = null;
    endIcon.setOnClickListener(null);
    endIcon = null;
    checkUpdateView.setOnClickListener(null);
    checkUpdateView = null;
    copyToSpeakView.setOnClickListener(null);
    copyToSpeakView = null;
    floatingWindowView.setOnClickListener(null);
    floatingWindowView = null;
  }
}
