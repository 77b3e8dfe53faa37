/*
 * Shows a live CameraView preview under a cover image, with buttons to capture, to switch between
 * facing 0 and 1, and to pick from the album. A capture runs from takePicture to onStartTake,
 * which plays a black shutter fade, and then to onPictureTaken, which hides the black view and
 * passes the bytes and rotation to the FrameCallback set through setCallback. onResume checks
 * camera availability and permissions and restarts the preview, while onPause and onStop stop it.
 * Denied permissions and camera errors finish the host activity.
 */
package com.prilaria.pdf.scanner.faceold.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.faceold.base.BaseFragment;
import com.prilaria.pdf.scanner.faceold.faceplus.ImagePicker;
import com.prilaria.pdf.scanner.faceold.view.CoverView;
import com.prilaria.pdf.scanner.util.DensityUtil;
import com.prilaria.pdf.scanner.util.Logger;
import com.prilaria.pdf.scanner.util.PermissionUtil;
import com.prilaria.pdf.scanner.util.ToastUtil;
import com.google.android.cameraview.CameraView;

public class CameraFragment extends BaseFragment implements PreviewCallbackSetter {

    @BindView(R.id.camera)
    CameraView mCameraView;

    @BindView(R.id.cover_view)
    CoverView mCoverView;

    /**
     * A full black overlay that the shutter animation fades out; it is hidden again when a picture
     * arrives.
     */
    @BindView(R.id.v_black)
    View mBlackView;

    /**
     * Set by the host through setCallback; onPictureTaken calls it directly.
     */
    protected FrameCallback pictureCallback;
    private CameraActivity cameraActivity;

    /**
     * Holds only the most recent shutter animation, which onDetach cancels.
     */
    private ValueAnimator shutterAnimator;

    public CameraFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CameraActivity) {
            cameraActivity = (CameraActivity) context;
        }
    }

    @OnClick(R.id.iv_take_picture)
    public void takePicture() {
        Logger.debug("CameraFragment", "takePicture");
        if (mCameraView != null) {
            // Acts only when the camera is open.
            if (mCameraView.isCameraOpened()) {
                Analytics.getInstance().logEvent("older_photo_take");
                // Autofocus is turned on just before each capture.
                mCameraView.setAutoFocus(true);
                mCameraView.takePicture();
            }
        }
    }

    @OnClick(R.id.iv_change_camera)
    public void changeCamera() {
        if (mCameraView != null) {
            if (mCameraView.isCameraOpened()) {
                // Toggles between facing values 0 and 1; any value other than 0 switches to 0.
                if (mCameraView.getFacing() == 0) {
                    mCameraView.setFacing(1);
                } else {
                    mCameraView.setFacing(0);
                }
            }
        }
    }

    @OnClick(R.id.iv_album)
    public void openAlbum() {
        // Uses request code 100, which CameraActivity.onActivityResult handles; nothing happens
        // when getSafeActivity returns null.
        Activity pickActivity = this.getSafeActivity();
        if (pickActivity != null) {
            ImagePicker.pickImage(pickActivity, 100);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.old_fragment_camera, container, false);

        ButterKnife.bind(this, view);

        // Views must be bound before setupCamera and setupCover, because both use the bound
        // fields.
        setupCamera();
        setupCover();

        return view;
    }

    /**
     * 设置相机
     */
    private void setupCamera() {
        // 初始化Camera相关配置
        mCameraView.addCallback(cameraListener);
        mCameraView.setMaxPictureSize(false);
        mCameraView.setManualFocusable(true);
    }

    private CameraView.Callback cameraListener = new CameraView.Callback(){

        @Override
        public void onCameraOpened(CameraView cameraView) {
            Logger.debug("CameraFragment", "onCameraOpened");
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            Logger.debug("CameraFragment", "onCameraClosed");
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data, int rotation) {
            // With null data the camera is restarted, and the callback is not called.
            if(data == null) {
                // Stopping and starting reopens the camera so that a later capture can run.
                cameraView.stop();
                cameraView.start();
                return;
            }

            // The black view may still be showing if the shutter animation has not ended, so it is
            // hidden before the frame is handed on.
            if(mBlackView.getVisibility() == View.VISIBLE){
                Logger.debug("CameraFragment", "mBlackView setInvisible");
                mBlackView.setVisibility(View.GONE);
            }

            Logger.debug("CameraFragment", "onPictureTaken " + data.length);
            pictureCallback.onFrame(data, rotation);
        }

        @Override
        public void onStartTake() {
            Logger.debug("CameraFragment", "onStartTake");
            // The fade starts when the capture starts, before the bytes arrive.
            playShutterAnimation();
        }

        @Override
        public void onCameraUnavailable() {
            // The host is finished before the superclass handler runs.
            finishActivity();
            super.onCameraUnavailable();
        }

        @Override
        public void onFocus(float focusX, float focusY) {

        }

        @Override
        public void onCameraError(RuntimeException e) {
            Logger.error("CameraFragment", e);

            // getActivity can be null once the fragment is detached, and then finish is skipped.
            if(getActivity() != null){
                getActivity().finish();
            }
        }

        @Override
        public void onCamera2Unsupported() {
            if(getActivity() != null){
                getActivity().finish();
            }
        }
    };

    private void setupCover() {
        mCoverView.setImage(R.drawable.old_cover_pic);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("CameraFragment", "onResume");

        // Checked first: if the camera is unavailable, a denial message is shown and the host
        // finishes without asking for permissions.
        if (!PermissionUtil.isCameraAvailable()) {
            ToastUtil.show(this.getActivity(), R.string.permission_deny);
            finishActivity();
            return;
        }

        // Both camera and storage permissions are needed; stop then start reopens the preview each
        // time the fragment resumes.
        if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)
                && PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mCameraView.stop();
            mCameraView.start();
        } else {
            // 请求权限
            PermissionUtil.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    (String[] permissions, int[] grantResults)->{onPermissionsResult(permissions, grantResults);});
        }
    }

    private void onPermissionsResult(String[] permissions, int[] grantResults) {

        // Null or empty grantResults, as from an interrupted request, count as denied, like an
        // explicit non-granted entry: the host finishes.
        boolean cameraSuccess = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            // For example, {GRANTED, DENIED} stops at the second entry and finishes the host,
            // while {GRANTED, GRANTED} restarts the camera.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    cameraSuccess = false;
                    break;
                }
            }
        }
        if (cameraSuccess) {
            mCameraView.stop();
            mCameraView.start();
        } else {
            finishActivity();
        }
    }

    @Override
    public void onPause() {
        // mCameraView.stop() runs before the superclass call.
        mCameraView.stop();
        super.onPause();
    }

    @Override
    public void onStop() {
        mCameraView.stop();
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling runs onAnimationCancel, which hides the black view.
        if (shutterAnimator != null) {
            shutterAnimator.cancel();
            shutterAnimator = null;
        }
    }

    @Override
    public void setCallback(FrameCallback callback) {
        // Called by CameraActivity.initFragment after the fragment is added or found.
        this.pictureCallback = callback;
    }

    public void playShutterAnimation() {
        // Each capture makes a new animator and stores it here; an earlier one keeps running to
        // its end.
        shutterAnimator = ValueAnimator.ofFloat(0, 1);
        shutterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Alpha goes from 1 to 0, so the screen flashes black and then clears; halfway
                // through, the alpha is 0.5.
                mBlackView.setAlpha(1 - value);
            }
        });

        shutterAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                Logger.debug("CameraFragment", "onAnimationStart");
                mBlackView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.debug("CameraFragment", "onAnimationEnd");
                mBlackView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mBlackView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        Logger.debug("CameraFragment", "MODE:" + DensityUtil.getDeviceModel());
        // One device model gets a 100 ms fade and all others get 300 ms.
        if ("SM-J7108".equals(DensityUtil.getDeviceModel())) {
            shutterAnimator.setDuration(100);
        } else {
            shutterAnimator.setDuration(300);
        }
        shutterAnimator.start();

    }
}
