/*
 * ButterKnife binder for a palette row: the constructor assigns the thumbnail ImageView and the
 * label TextView of the inflated item into the holder; unbind nulls both and forgets the holder,
 * so calling it twice throws IllegalStateException.
 */
package com.prilaria.pdf.scanner.filter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;

public class PaletteAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PaletteAdapter.ViewHolder target;

  public PaletteAdapter$ViewHolder_ViewBinding(PaletteAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if either id is absent from the item layout.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.item_palette_image_view, "field 'imageView'", ImageView.class);
    target.filterText = Utils.findRequiredViewAsType(source, R.id.item_palette_text_view, "field 'filterText'", TextView.class);
  }

  @Override
  public void unbind() {
    PaletteAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.filterText = null;
  }
}
