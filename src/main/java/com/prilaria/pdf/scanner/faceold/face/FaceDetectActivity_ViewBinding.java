/*
 * Binds FaceDetectActivity's ViewStub field to the layout's viewstub id on construction and nulls
 * it on unbind, which throws if called a second time.
 */
package com.prilaria.pdf.scanner.faceold.face;

import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;

public final class FaceDetectActivity_ViewBinding implements Unbinder {
  private FaceDetectActivity target;

  public FaceDetectActivity_ViewBinding(FaceDetectActivity target, View source) {
    this.target = target;

    // The view is cast to ViewStub here, so a missing view or a view of another type fails at
    // binding time rather than later.
    target.mViewStub = Utils.findRequiredViewAsType(source, R.id.viewstub, "field 'mViewStub'", ViewStub.class);
  }

  @Override
  public void unbind() {
    FaceDetectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewStub = null;
  }
}
