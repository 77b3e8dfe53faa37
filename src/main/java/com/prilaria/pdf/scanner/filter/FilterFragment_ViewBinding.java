/*
 * ButterKnife binder: the constructor puts the palette RecyclerView into the fragment's field;
 * unbind nulls that field and forgets the fragment, so a second unbind throws.
 */
package com.prilaria.pdf.scanner.filter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;

public class FilterFragment_ViewBinding implements Unbinder {
  private FilterFragment target;

  public FilterFragment_ViewBinding(FilterFragment target, View source) {
    this.target = target;

    target.paletteView = Utils.findRequiredViewAsType(source, R.id.palette_recycler_view, "field 'paletteView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FilterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // FilterFragment.onPreviewCreated checks for this null to ignore late thumbnail completions.
    target.paletteView = null;
  }
}
