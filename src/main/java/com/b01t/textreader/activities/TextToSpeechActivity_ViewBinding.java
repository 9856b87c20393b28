/*
 * Binds the text-to-speech screen: it finds each widget in a given root view, assigns it to the
 * activity's matching field, and attaches debounced click listeners that all forward to the
 * activity's single onClick(View). The constructor needs the complete layout already inflated into
 * source, because every lookup is required and fails at once if its id or view type does not
 * match. Thirteen clicked views are kept in this class so that unbind() can later detach them.
 * unbind() nulls the fourteen activity fields it assigned, then clears those listeners, and can
 * run only once.
 */
package com.b01t.textreader.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.b01t.textreader.R;

/**
 * target doubles as the bound/unbound flag: unbind() sets it to null and refuses to run again when
 * it finds it already null.
 */
public class TextToSpeechActivity_ViewBinding implements Unbinder {
  private TextToSpeechActivity target;

  /**
   * Each stored view exists so its click listener can be removed in unbind(). Some of these views
   * also have an activity field and some do not, so the activity fields alone could not reach all
   * of them.
   */
  private View viewIvPlay;

  private View viewIvUndo;

  private View viewIvRedo;

  private View viewIvCloseSearchView;

  private View viewIvMoveAtPreviousFoundWord;

  private View viewIvMoveAtNextFoundWord;

  private View viewIvRepeatMode;

  private View viewIvOpenOptions;

  private View viewRlAutoSpeak;

  private View viewIvOptionMenu;

  private View viewIvTextSetting;

  private View viewIvBackward;

  private View viewIvForward;

  /**
   * Lookups run in a fixed sequence, and the first missing or mistyped view throws with its quoted
   * description, so no partly bound activity is returned. Views with no listener, such as
   * pbLoadingDocument or swAutoSpeak, are fetched and cast in one typed call.
   */
  public TextToSpeechActivity_ViewBinding(final TextToSpeechActivity target, View source) {
    this.target = target;

    View view;
    target.pbLoadingDocument = Utils.findRequiredViewAsType(source, R.id.pbLoadingDocument, "field 'pbLoadingDocument'", ProgressBar.class);
    target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
    target.edtTextToSpeech = Utils.findRequiredViewAsType(source, R.id.edtTextToSpeech, "field 'edtTextToSpeech'", AppCompatEditText.class);
    target.swAutoSpeak = Utils.findRequiredViewAsType(source, R.id.swAutoSpeak, "field 'swAutoSpeak'", SwitchCompat.class);
    // Clicked views with a field are fetched untyped and then cast, so the untyped reference can
    // be saved for unbind() before it is stored on the activity.
    view = Utils.findRequiredView(source, R.id.ivPlay, "field 'ivPlay' and method 'onClick'");
    target.ivPlay = Utils.castView(view, R.id.ivPlay, "field 'ivPlay'", AppCompatImageView.class);
    viewIvPlay = view;
    // The debouncing wrapper drops a click that arrives before it has re-enabled itself on the
    // main thread, which keeps a fast double tap from calling onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All thirteen listeners call this one method, so onClick must switch on v's id, and a new
        // clickable id needs a matching branch there.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivUndo, "field 'ivUndo' and method 'onClick'");
    target.ivUndo = Utils.castView(view, R.id.ivUndo, "field 'ivUndo'", AppCompatImageView.class);
    viewIvUndo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRedo, "field 'ivRedo' and method 'onClick'");
    target.ivRedo = Utils.castView(view, R.id.ivRedo, "field 'ivRedo'", AppCompatImageView.class);
    viewIvRedo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The normal and search toolbars are both bound at startup, so the activity can switch between
    // them without running any further lookups.
    target.llNormalScreenToolBar = Utils.findRequiredViewAsType(source, R.id.llNormalScreenToolBar, "field 'llNormalScreenToolBar'", LinearLayout.class);
    target.llSearchScreenToolBar = Utils.findRequiredViewAsType(source, R.id.llSearchScreenToolBar, "field 'llSearchScreenToolBar'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ivCloseSearchView, "field 'ivCloseSearchView' and method 'onClick'");
    target.ivCloseSearchView = Utils.castView(view, R.id.ivCloseSearchView, "field 'ivCloseSearchView'", AppCompatImageView.class);
    viewIvCloseSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.edtSearchText = Utils.findRequiredViewAsType(source, R.id.edtSearchText, "field 'edtSearchText'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.ivMoveAtPreviousFoundWord, "field 'ivMoveAtPreviousFoundWord' and method 'onClick'");
    target.ivMoveAtPreviousFoundWord = Utils.castView(view, R.id.ivMoveAtPreviousFoundWord, "field 'ivMoveAtPreviousFoundWord'", AppCompatImageView.class);
    viewIvMoveAtPreviousFoundWord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivMoveAtNextFoundWord, "field 'ivMoveAtNextFoundWord' and method 'onClick'");
    target.ivMoveAtNextFoundWord = Utils.castView(view, R.id.ivMoveAtNextFoundWord, "field 'ivMoveAtNextFoundWord'", AppCompatImageView.class);
    viewIvMoveAtNextFoundWord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRepeatMode, "field 'ivRepeatMode' and method 'onClick'");
    target.ivRepeatMode = Utils.castView(view, R.id.ivRepeatMode, "field 'ivRepeatMode'", AppCompatImageView.class);
    viewIvRepeatMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // From here on, views are bound for clicks only: the activity gets no field for them, and the
    // local reference below is the only handle this class keeps.
    view = Utils.findRequiredView(source, R.id.ivOpenOptions, "method 'onClick'");
    viewIvOpenOptions = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The auto-speak row gets the click listener while the switch inside it, swAutoSpeak, only has
    // a field; taps on the row therefore reach onClick, not a listener on the switch.
    view = Utils.findRequiredView(source, R.id.rlAutoSpeak, "method 'onClick'");
    viewRlAutoSpeak = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivOptionMenu, "method 'onClick'");
    viewIvOptionMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivTextSetting, "method 'onClick'");
    viewIvTextSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBackward, "method 'onClick'");
    viewIvBackward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivForward, "method 'onClick'");
    viewIvForward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The activity is copied to a local and this.target is nulled before any field is cleared, so
    // a repeated call fails the null check and throws.
    TextToSpeechActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fourteen fields set in the constructor are cleared here; after this, activity code
    // that reads them gets null.
    target.pbLoadingDocument = null;
    target.tbMain = null;
    target.edtTextToSpeech = null;
    target.swAutoSpeak = null;
    target.ivPlay = null;
    target.ivUndo = null;
    target.ivRedo = null;
    target.llNormalScreenToolBar = null;
    target.llSearchScreenToolBar = null;
    target.ivCloseSearchView = null;
    target.edtSearchText = null;
    target.ivMoveAtPreviousFoundWord = null;
    target.ivMoveAtNextFoundWord = null;
    target.ivRepeatMode = null;

    // Listeners are cleared through the stored references, because the activity fields were nulled
    // above and six of these views never had a field.
    viewIvPlay.setOnClickListener(null);
    viewIvPlay = null;
    viewIvUndo.setOnClickListener(null);
    viewIvUndo = null;
    viewIvRedo.setOnClickListener(null);
    viewIvRedo = null;
    viewIvCloseSearchView.setOnClickListener(null);
    viewIvCloseSearchView = null;
    viewIvMoveAtPreviousFoundWord.setOnClickListener(null);
    viewIvMoveAtPreviousFoundWord = null;
    viewIvMoveAtNextFoundWord.setOnClickListener(null);
    viewIvMoveAtNextFoundWord = null;
    viewIvRepeatMode.setOnClickListener(null);
    viewIvRepeatMode = null;
    viewIvOpenOptions.setOnClickListener(null);
    viewIvOpenOptions = null;
    viewRlAutoSpeak.setOnClickListener(null);
    viewRlAutoSpeak = null;
    viewIvOptionMenu.setOnClickListener(null);
    viewIvOptionMenu = null;
    viewIvTextSetting.setOnClickListener(null);
    viewIvTextSetting = null;
    viewIvBackward.setOnClickListener(null);
    viewIvBackward = null;
    viewIvForward.setOnClickListener(null);
    viewIvForward = null;
  }
}
