/*
 * Looks up the filter tab, crop tab and top bar in the given root view by id and type and assigns
 * them to EditActivity's fields. unbind() clears them once and throws if called again.
 */
package com.prilaria.pdf.scanner.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.view.TopBar;

public class EditActivity_ViewBinding implements Unbinder {
  private EditActivity target;

  public EditActivity_ViewBinding(EditActivity target, View source) {
    this.target = target;

    target.mFilterView = Utils.findRequiredViewAsType(source, R.id.filter_view, "field 'mFilterView'", ImageView.class);
    target.mCropView = Utils.findRequiredViewAsType(source, R.id.crop_view, "field 'mCropView'", ImageView.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTopBar'", TopBar.class);
  }

  @Override
  public void unbind() {
    EditActivity target = this.target;
    // A second unbind fails fast because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFilterView = null;
    target.mCropView = null;
    target.mTopBar = null;
  }
}
