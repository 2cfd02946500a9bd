/*
 * Connects NewPostersActivity's annotated view fields and its click handler to views in the
 * layout, and disconnects them again. The constructor looks up each view by id and assigns the
 * five view fields. It gives the five buttons debouncing click listeners that all forward to
 * onViewClicked. The button views are kept in fields only so unbind can remove those listeners,
 * and unbind reverses the whole binding once.
 */
package com.evnonor.bsyq;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NewPostersActivity_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind; a null value marks the binding as already released.
   */
  private NewPostersActivity target;

  private View viewWeixin;

  private View viewWeixinCircle;

  private View viewQQ;

  private View viewSaveImage;

  private View viewCancel;

  @UiThread
  public NewPostersActivity_ViewBinding(NewPostersActivity target) {
    // With only the activity given, lookups start from the window's decor view, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewPostersActivity_ViewBinding(final NewPostersActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from source or the view has the wrong type;
    // the quoted text names the field or method in that error.
    target.ivPosters = Utils.findRequiredViewAsType(source, R.id.ivPosters, "field 'ivPosters'", ImageView.class);
    target.ivQrCode = Utils.findRequiredViewAsType(source, R.id.ivQrCode, "field 'ivQrCode'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
    target.svPosters = Utils.findRequiredViewAsType(source, R.id.svPosters, "field 'svPosters'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.llShareWeixin, "method 'onViewClicked'");
    viewWeixin = view;
    // The debouncing listener ignores rapid repeat clicks, so one quick double tap does not
    // trigger the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llShareWeixinCircle, "method 'onViewClicked'");
    viewWeixinCircle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llShareQQ, "method 'onViewClicked'");
    viewQQ = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llShareSaveImage, "method 'onViewClicked'");
    viewSaveImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCancel, "method 'onViewClicked'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewPostersActivity target = this.target;
    // A second unbind call fails here instead of touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPosters = null;
    target.ivQrCode = null;
    target.tvTitle = null;
    target.tvPrice = null;
    target.svPosters = null;

    // Removing the listeners drops the views' references to target through the listener closures.
    viewWeixin.setOnClickListener(null);
    viewWeixin = null;
    viewWeixinCircle.setOnClickListener(null);
    viewWeixinCircle = null;
    viewQQ.setOnClickListener(null);
    viewQQ = null;
    viewSaveImage.setOnClickListener(null);
    viewSaveImage = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
