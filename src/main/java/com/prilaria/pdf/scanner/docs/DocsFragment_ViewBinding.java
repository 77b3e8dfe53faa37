/*
 * Connects DocsFragment's annotated fields and click handlers to views in an inflated layout, and
 * undoes the connection on unbind. The constructor looks up each required id and wires the back
 * and delete buttons. unbind clears the fields and listeners and may run only once.
 */
package com.prilaria.pdf.scanner.docs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;

public class DocsFragment_ViewBinding implements Unbinder {
  private DocsFragment target;

  private View backView;

  private View deleteView;

  public DocsFragment_ViewBinding(final DocsFragment target, View view) {
    this.target = target;

    // Each required lookup fails immediately if the id is missing from the layout, naming the
    // field or method in its message.
    target.mDataView = Utils.findRequiredViewAsType(view, R.id.documents_data, "field 'mDataView'", RecyclerView.class);
    target.mBottomBarView =
        Utils.findRequiredView(view, R.id.docs_bottombar, "field 'mBottomBarView'");
    target.mCountView = Utils.findRequiredViewAsType(view, R.id.docs_bottombar_count, "field 'mCountView'", TextView.class);
    target.mEmptyBgView =
        Utils.findRequiredView(view, R.id.empty_bg_layout, "field 'mEmptyBgView'");
    View backButton =
        Utils.findRequiredView(view, R.id.docs_bottombar_back, "method 'clickBottomBack'");
    backView = backButton;
    // DebouncingOnClickListener guards against rapid repeat clicks reaching the fragment's
    // handlers.
    backButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBottomBack();
      }
    });
    View deleteButton;
    deleteButton = Utils.findRequiredView(view, R.id.docs_bottombar_delete, "method 'clickBottomDelete'");
    deleteView = deleteButton;
    deleteButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBottomDelete();
      }
    });
  }

  @Override
  public void unbind() {
    DocsFragment target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDataView = null;
    target.mBottomBarView = null;
    target.mCountView = null;
    target.mEmptyBgView = null;

    backView.setOnClickListener(null);
    backView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
