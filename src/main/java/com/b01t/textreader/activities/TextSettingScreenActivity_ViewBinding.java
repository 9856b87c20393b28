/*
 * Looks up each widget of the text-setting screen inside a given root view, stores it in the
 * matching field of the activity, and attaches debounced click listeners that all forward to the
 * activity's onViewClicked(View). The constructor performs every lookup at once, so a layout
 * containing every listed id must already be inflated into source before it runs. The five clicked
 * views are also kept here so that unbind() can detach their listeners. unbind() then nulls every
 * activity field the constructor set, and it can succeed only once per binding.
 */
package com.b01t.textreader.activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.b01t.textreader.R;
import com.b01t.textreader.view.CustomSpinner;

import soup.neumorphism.NeumorphCardView;

/**
 * Holds the activity until unbind() clears it; a null target means the binding has already been
 * released.
 */
public class TextSettingScreenActivity_ViewBinding implements Unbinder {
  private TextSettingScreenActivity target;

  /**
   * Clicked views are held here, apart from the activity's fields, so their listeners can still be
   * removed in unbind() after those fields are nulled. ncvBack and ivManageVoiceData have no
   * activity field, so these references are the only ones this class keeps for them.
   */
  private View viewNcvChangeSpeechEngine;

  private View viewIvManageVoiceData;

  private View viewTvAddRule;

  private View viewTvMoreOption;

  private View viewNcvBack;

  /**
   * Each required lookup throws if the id is missing from source or if the view is not of the
   * field's type, and the quoted description goes into the message. A layout change therefore
   * fails here, at bind time, instead of surfacing later as a null field.
   */
  public TextSettingScreenActivity_ViewBinding(final TextSettingScreenActivity target,
      View source) {
    this.target = target;

    View view;
    // Views that also get a listener are fetched untyped first, so the plain View can be kept for
    // unbind() and then cast for the activity field.
    view = Utils.findRequiredView(source, R.id.ncvChangeSpeechEngine, "field 'ncvChangeSpeechEngine' and method 'onViewClicked'");
    target.ncvChangeSpeechEngine = Utils.castView(view, R.id.ncvChangeSpeechEngine, "field 'ncvChangeSpeechEngine'", NeumorphCardView.class);
    viewNcvChangeSpeechEngine = view;
    // The debouncing listener ignores a click that arrives before it has re-enabled itself on the
    // main thread, so a quick double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener in this class calls this same method, so onViewClicked has to tell the
        // views apart by v's id.
        target.onViewClicked(v);
      }
    });
    target.spSelectSpeechEngine = Utils.findRequiredViewAsType(source, R.id.spSelectSpeechEngine, "field 'spSelectSpeechEngine'", CustomSpinner.class);
    target.spSelectLanguage = Utils.findRequiredViewAsType(source, R.id.spSelectLanguage, "field 'spSelectLanguage'", CustomSpinner.class);
    target.spSelectVoice = Utils.findRequiredViewAsType(source, R.id.spSelectVoice, "field 'spSelectVoice'", CustomSpinner.class);
    target.ncvManageVoiceData = Utils.findRequiredViewAsType(source, R.id.ncvManageVoiceData, "field 'ncvManageVoiceData'", NeumorphCardView.class);
    target.ivOpenOptions = Utils.findRequiredViewAsType(source, R.id.ivOpenOptions, "field 'ivOpenOptions'", AppCompatImageView.class);
    target.ivLanguageDropdownIcon = Utils.findRequiredViewAsType(source, R.id.ivLanguageDropdownIcon, "field 'ivLanguageDropdownIcon'", AppCompatImageView.class);
    target.ivVoice = Utils.findRequiredViewAsType(source, R.id.ivVoice, "field 'ivVoice'", AppCompatImageView.class);
    target.seekBarRate = Utils.findRequiredViewAsType(source, R.id.seekBarRate, "field 'seekBarRate'", SeekBar.class);
    target.seekBarPitch = Utils.findRequiredViewAsType(source, R.id.seekBarPitch, "field 'seekBarPitch'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.tvAddRule, "field 'tvAddRule' and method 'onViewClicked'");
    target.tvAddRule = Utils.castView(view, R.id.tvAddRule, "field 'tvAddRule'", AppCompatTextView.class);
    viewTvAddRule = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvVoiceTitle = Utils.findRequiredViewAsType(source, R.id.tvVoiceTitle, "field 'tvVoiceTitle'", AppCompatTextView.class);
    target.ncvLanguageVoice = Utils.findRequiredViewAsType(source, R.id.ncvLanguageVoice, "field 'ncvLanguageVoice'", NeumorphCardView.class);
    target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.tvMoreOption, "field 'tvMoreOption' and method 'onViewClicked'");
    target.tvMoreOption = Utils.castView(view, R.id.tvMoreOption, "field 'tvMoreOption'", AppCompatTextView.class);
    viewTvMoreOption = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rlAds = Utils.findRequiredViewAsType(source, R.id.rlAds, "field 'rlAds'", RelativeLayout.class);
    target.cvLoader = Utils.findRequiredViewAsType(source, R.id.cvLoader, "field 'cvLoader'", RelativeLayout.class);
    // This view is bound only for its click; the activity has no field for it, which is why the
    // description names only the method.
    view = Utils.findRequiredView(source, R.id.ncvBack, "method 'onViewClicked'");
    viewNcvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivManageVoiceData, "method 'onViewClicked'");
    viewIvManageVoiceData = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // target is read into a local before this.target is cleared, so a second unbind() throws
    // instead of touching an already released activity.
    TextSettingScreenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any activity code that reads these widget fields gets null, so they must not be
    // used once the binding is released.
    target.ncvChangeSpeechEngine = null;
    target.spSelectSpeechEngine = null;
    target.spSelectLanguage = null;
    target.spSelectVoice = null;
    target.ncvManageVoiceData = null;
    target.ivOpenOptions = null;
    target.ivLanguageDropdownIcon = null;
    target.ivVoice = null;
    target.seekBarRate = null;
    target.seekBarPitch = null;
    target.tvAddRule = null;
    target.tvVoiceTitle = null;
    target.ncvLanguageVoice = null;
    target.tbMain = null;
    target.tvMoreOption = null;
    target.rlAds = null;
    target.cvLoader = null;

    // Listeners are removed through the stored views because the activity fields above are already
    // null, and two of these views never had a field.
    viewNcvChangeSpeechEngine.setOnClickListener(null);
    viewNcvChangeSpeechEngine = null;
    viewTvAddRule.setOnClickListener(null);
    viewTvAddRule = null;
    viewTvMoreOption.setOnClickListener(null);
    viewTvMoreOption = null;
    viewNcvBack.setOnClickListener(null);
    viewNcvBack = null;
    viewIvManageVoiceData.setOnClickListener(null);
    viewIvManageVoiceData = null;
  }
}
