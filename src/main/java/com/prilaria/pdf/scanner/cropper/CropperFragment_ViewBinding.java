/*
 * Binds the fragment's crop view, trim button and rotate button by id from the inflated layout,
 * and clears them again on unbind. All three views are required, so binding fails if any id is
 * missing from the layout. A second unbind throws IllegalStateException because target is nulled
 * the first time.
 */
package com.prilaria.pdf.scanner.cropper;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;

import me.pqpo.smartcropperlib.view.CropImageView;

public class CropperFragment_ViewBinding implements Unbinder {
  private CropperFragment target;

  public CropperFragment_ViewBinding(CropperFragment target, View source) {
    this.target = target;

    target.mCropView = Utils.findRequiredViewAsType(source, R.id.crop_iv, "field 'mCropView'", CropImageView.class);
    target.mCropTrim = Utils.findRequiredViewAsType(source, R.id.enlarge_size, "field 'mCropTrim'", ImageView.class);
    target.mCropRotate = Utils.findRequiredView(source, R.id.rotate_img, "field 'mCropRotate'");
  }

  @Override
  public void unbind() {
    CropperFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCropView = null;
    target.mCropTrim = null;
    target.mCropRotate = null;
  }
}
