/*
 * Binds MainActivity to its layout. The constructor finds each view by id under source. ivInApp,
 * ivEnd and ivOpenOptions become both fields and click targets. The two card containers, the
 * title, the toolbar and the ad container are fields only, and llMyFile, llResentFile and
 * ivAddNewFile are click targets only. Every click target gets a DebouncingOnClickListener that
 * passes the view to onViewClicked, whose switch tells them apart by id. unbind nulls the activity
 * fields and detaches each listener, and it may run only once.
 */
package com.b01t.textreader.activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.b01t.textreader.R;

import soup.neumorphism.NeumorphCardView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * One saved reference per click target, six in all, so unbind can remove listeners even from
   * views that have no field on the activity.
   */
  private View ivInAppView;

  private View ivEndView;

  private View ivOpenOptionsView;

  private View llMyFileView;

  private View llResentFileView;

  private View ivAddNewFileView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivInApp, "field 'ivInApp' and method 'onViewClicked'");
    target.ivInApp = Utils.castView(view, R.id.ivInApp, "field 'ivInApp'", AppCompatImageView.class);
    ivInAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.ivEnd, "field 'ivEnd' and method 'onViewClicked'");
    target.ivEnd = Utils.castView(view, R.id.ivEnd, "field 'ivEnd'", AppCompatImageView.class);
    ivEndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
    target.rlAds = Utils.findRequiredViewAsType(source, R.id.rlAds, "field 'rlAds'", RelativeLayout.class);
    // The view with id ivOpenOptions fills the field named ivAppCenter. The description string
    // names that field and is used in the failure message if the view is missing or has the wrong
    // type.
    view = Utils.findRequiredView(source, R.id.ivOpenOptions, "field 'ivAppCenter' and method 'onViewClicked'");
    target.ivAppCenter = Utils.castView(view, R.id.ivOpenOptions, "field 'ivAppCenter'", AppCompatImageView.class);
    ivOpenOptionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ncvBtnMyFileFileContainer = Utils.findRequiredViewAsType(source, R.id.ncvBtnMyFileFileContainer, "field 'ncvBtnMyFileFileContainer'", NeumorphCardView.class);
    target.ncvBtnHistoryContainer = Utils.findRequiredViewAsType(source, R.id.ncvBtnHistoryContainer, "field 'ncvBtnHistoryContainer'", NeumorphCardView.class);
    // These three views are found by id but stored nowhere on the activity, so the saved
    // references are unbind's only handle on them.
    view = Utils.findRequiredView(source, R.id.llMyFile, "method 'onViewClicked'");
    llMyFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llResentFile, "method 'onViewClicked'");
    llResentFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivAddNewFile, "method 'onViewClicked'");
    ivAddNewFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A null target means unbind already ran, and throwing stops a second pass over fields and
    // listeners that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivInApp = null;
    target.tvToolbarTitle = null;
    target.ivEnd = null;
    target.tbMain = null;
    target.rlAds = null;
    target.ivAppCenter = null;
    target.ncvBtnMyFileFileContainer = null;
    target.ncvBtnHistoryContainer = null;

    // Each listener is detached before its reference is dropped, because once nulled the view
    // could no longer be reached to remove it.
    ivInAppView.setOnClickListener(null);
    ivInAppView = null;
    ivEndView.setOnClickListener(null);
    ivEndView = null;
    ivOpenOptionsView.setOnClickListener(null);
    ivOpenOptionsView = null;
    llMyFileView.setOnClickListener(null);
    llMyFileView = null;
    llResentFileView.setOnClickListener(null);
    llResentFileView = null;
    ivAddNewFileView.setOnClickListener(null);
    ivAddNewFileView = null;
  }
}
