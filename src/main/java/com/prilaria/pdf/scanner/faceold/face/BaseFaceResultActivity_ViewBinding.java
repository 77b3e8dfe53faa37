/*
 * Connects a BaseFaceResultActivity to its inflated layout through ButterKnife. The constructor
 * looks up the content container and two buttons by id and routes their clicks to accomplish and
 * retest. unbind reverses all of it, and it may run only once after construction.
 */
package com.prilaria.pdf.scanner.faceold.face;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;

public class BaseFaceResultActivity_ViewBinding implements Unbinder {
  /**
   * Set back to null by unbind, so a null value means the bindings have already been released and
   * a second unbind throws.
   */
  private BaseFaceResultActivity target;

  /**
   * Kept so that unbind can remove the click listener it attached and drop the reference.
   */
  private View accomplishView;

  private View retestView;

  public BaseFaceResultActivity_ViewBinding(final BaseFaceResultActivity target, View source) {
    this.target = target;

    View view;
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentLayout'", ViewGroup.class);
    // findRequiredView fails during construction if the layout lacks this id, so every layout used
    // with this activity must contain both buttons.
    view = Utils.findRequiredView(source, R.id.tv_accomplish, "method 'accomplish'");
    accomplishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.accomplish();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_retest, "method 'retest'");
    retestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.retest();
      }
    });
  }

  @Override
  public void unbind() {
    BaseFaceResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentLayout = null;

    accomplishView.setOnClickListener(null);
    accomplishView = null;
    retestView.setOnClickListener(null);
    retestView = null;
  }
}
