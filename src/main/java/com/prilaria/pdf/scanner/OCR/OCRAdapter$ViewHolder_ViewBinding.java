/*
 * Binding for OCRAdapter.ViewHolder that fills its two text fields from the item layout and clears
 * them again on unbind.
 */
package com.prilaria.pdf.scanner.OCR;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;

public class OCRAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OCRAdapter.ViewHolder target;

  public OCRAdapter$ViewHolder_ViewBinding(OCRAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not a TextView; the quoted
    // text names the field in that error.
    target.dataTextView = Utils.findRequiredViewAsType(source, R.id.ocr_data, "field 'dataTextView'", TextView.class);
    target.positionTextView = Utils.findRequiredViewAsType(source, R.id.ocr_position, "field 'positionTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    OCRAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dataTextView = null;
    target.positionTextView = null;
  }
}
