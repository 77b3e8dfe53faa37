/*
 * Binds CameraFragment's camera view and three plain views by id, failing if any is missing.
 * unbind() sets them to null and throws if called twice.
 */
package com.prilaria.pdf.scanner.camera;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;
import com.google.android.cameraview.CameraView;

public class CameraFragment_ViewBinding implements Unbinder {
    private CameraFragment target;

    public CameraFragment_ViewBinding(CameraFragment target, View source) {
        this.target = target;
        // Only the camera view is type-checked; the other three are bound as plain View.
        target.mCameraView = Utils.findRequiredViewAsType(source, R.id.camera, "field 'mCameraView'", CameraView.class);
        target.mBgView = Utils.findRequiredView(source, R.id.take_pic_bg, "field 'mBgView'");
        target.mFocusView = Utils.findRequiredView(source, R.id.area_iv, "field 'mFocusView'");
        target.mOcrLoadingView = Utils.findRequiredView(source, R.id.translate_loading, "field 'mOcrLoadingView'");
    }

    @Override
    public void unbind() {
        CameraFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCameraView = null;
        target.mBgView = null;
        target.mFocusView = null;
        target.mOcrLoadingView = null;
    }
}
