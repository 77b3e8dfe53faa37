/*
 * Wires CropActivity's annotated fields to views in its layout and routes clicks on both the crop
 * icon and the choose-age label to crop. The constructor looks up each view by id and fails if one
 * is absent; unbind then clears those fields and removes both click listeners, and may be called
 * once per binding.
 */
package com.prilaria.pdf.scanner.faceold.camera;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.faceold.view.CoverView;

import uk.co.senab.photoview.PhotoView;

public class CropActivity_ViewBinding implements Unbinder {
  private CropActivity target;

  /**
   * Held only so unbind can remove the click listener set on it.
   */
  private View cropView;

  private View chooseAgeView;

  public CropActivity_ViewBinding(final CropActivity target, View source) {
    this.target = target;

    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'mPhotoView'", PhotoView.class);
    target.mCoverView = Utils.findRequiredViewAsType(source, R.id.cover_view, "field 'mCoverView'", CoverView.class);

    View view;
    view = Utils.findRequiredView(source, R.id.iv_crop, "field 'mCropView' and method 'crop'");
    target.mCropView = view;
    cropView = view;
    // DebouncingOnClickListener drops clicks that follow each other too closely, on top of the
    // disabling done inside crop.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.crop();
      }
    });
    // Both views call crop, which picks the button to disable from faceType.
    view = Utils.findRequiredView(source, R.id.tv_choose_age, "field 'mTvChooseAge' and method 'crop'");
    target.mTvChooseAge = view;
    chooseAgeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.crop();
      }
    });

    target.mOlderLayout = Utils.findRequiredView(source, R.id.ll_older, "field 'mOlderLayout'");
    target.mAgeList = Utils.findRequiredViewAsType(source, R.id.rv_age, "field 'mAgeList'", RecyclerView.class);

    target.mGrayLayout = Utils.findRequiredViewAsType(source, R.id.ll_gray, "field 'mGrayLayout'", LinearLayout.class);
    target.mGrayBase = Utils.findRequiredViewAsType(source, R.id.et_gray_base, "field 'mGrayBase'", EditText.class);
    target.mGrayLevel = Utils.findRequiredViewAsType(source, R.id.et_gray_level, "field 'mGrayLevel'", EditText.class);
  }

  @Override
  public void unbind() {
    CropActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhotoView = null;
    target.mCoverView = null;
    target.mCropView = null;
    target.mTvChooseAge = null;
    target.mOlderLayout = null;
    target.mAgeList = null;
    target.mGrayLayout = null;
    target.mGrayBase = null;
    target.mGrayLevel = null;

    // Removing the listeners stops these views from holding the activity through the anonymous
    // callbacks.
    cropView.setOnClickListener(null);
    cropView = null;
    chooseAgeView.setOnClickListener(null);
    chooseAgeView = null;
  }
}
