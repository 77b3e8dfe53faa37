/*
 * Connects CameraFragment's annotated fields and click handlers to the views under a layout root,
 * as ButterKnife.bind(this, view) does in the fragment. Each lookup is required, so a missing or
 * wrongly typed view makes the binding fail. Clicks go through debouncing listeners to
 * takePicture, changeCamera and openAlbum. unbind undoes this once: it nulls the fragment's view
 * fields and detaches the listeners, and a second call throws.
 */
package com.prilaria.pdf.scanner.faceold.camera;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.faceold.view.CoverView;
import com.google.android.cameraview.CameraView;

public class CameraFragment_ViewBinding implements Unbinder {
    private CameraFragment target;

    /**
     * Kept so that unbind can remove their listeners.
     */
    private View takePictureView;
    private View changeCameraView;
    private View albumView;

    public CameraFragment_ViewBinding(final CameraFragment target, View source) {
        this.target = target;

        // The string names the field or method in the error raised when the view is missing.
        target.mCameraView = Utils.findRequiredViewAsType(source, R.id.camera, "field 'mCameraView'", CameraView.class);
        target.mCoverView = Utils.findRequiredViewAsType(source, R.id.cover_view, "field 'mCoverView'", CoverView.class);
        target.mBlackView = Utils.findRequiredView(source, R.id.v_black, "field 'mBlackView'");
        takePictureView = Utils.findRequiredView(source, R.id.iv_take_picture, "method 'takePicture'");
        takePictureView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.takePicture();
            }
        });
        changeCameraView = Utils.findRequiredView(source, R.id.iv_change_camera, "method 'changeCamera'");
        changeCameraView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.changeCamera();
            }
        });
        albumView = Utils.findRequiredView(source, R.id.iv_album, "method 'openAlbum'");
        albumView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.openAlbum();
            }
        });
    }

    @Override
    public void unbind() {
        CameraFragment target = this.target;
        // target is cleared first, so any later unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCameraView = null;
        target.mCoverView = null;
        target.mBlackView = null;

        takePictureView.setOnClickListener(null);
        takePictureView = null;
        changeCameraView.setOnClickListener(null);
        changeCameraView = null;
        albumView.setOnClickListener(null);
        albumView = null;
    }
}
