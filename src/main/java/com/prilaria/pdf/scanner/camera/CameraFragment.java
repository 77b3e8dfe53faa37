/*
 * Runs a CameraView that is started while the fragment is resumed and stopped on pause; it first
 * requests camera and storage permission if either is missing. takePicture() triggers a capture.
 * The view's callback then posts a message to CameraHandler, which flashes a background view for
 * 150 ms, and passes the bytes to the PictureListener given through setPresenter().
 * startOcrLoading() and stopOcrLoading() run and end a looping sweep of a loading view over the
 * camera area. Camera errors or an unavailable camera finish the host activity.
 */
package com.prilaria.pdf.scanner.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.base.BaseFragment;
import com.prilaria.pdf.scanner.prefs.AppPreferences;
import com.prilaria.pdf.scanner.util.Logger;
import com.prilaria.pdf.scanner.util.PermissionUtil;
import com.prilaria.pdf.scanner.util.ToastUtil;
import com.google.android.cameraview.CameraView;

import java.lang.ref.WeakReference;

public class CameraFragment extends BaseFragment implements CameraContract {

    @BindView(R.id.camera)
    CameraView mCameraView;
    @BindView(R.id.take_pic_bg)
    View mBgView;
    @BindView(R.id.area_iv)
    View mFocusView;
    @BindView(R.id.translate_loading)
    View mOcrLoadingView;

    /**
     * Created in onCreateView and set to null in onDestroy; it delivers the picture-feedback
     * message and its delayed hide.
     */
    private CameraHandler handler;
    protected PictureListener presenter;
    /**
     * Read by the animator's end listener to decide whether to restart the sweep; stopOcrLoading
     * clears it.
     */
    private boolean animating;
    /**
     * Zero means the sweep has not been sized yet. The first startOcrLoading sets it to 126 and
     * caches the camera view's height, and later calls reuse both values.
     */
    int loadingMargin;
    int cameraHeight;
    AnimatorSet loadingAnimator;

    private void prepareInflate(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.prepareInflate();
        View root = inflater.inflate(R.layout.fragment_camera, container, false);
        // Must run before setupCamera(), which uses mCameraView.
        ButterKnife.bind(this, root);
        setupCamera();
        handler = new CameraHandler(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void setupCamera() {
        mCameraView.addCallback(cameraListener);
        mCameraView.setManualFocusable(true);
        // Reads the flag that onCamera2Unsupported writes, so after that callback a new fragment
        // starts on camera1.
        mCameraView.setIsOnlyUseCamera1(AppPreferences.getInstance().getBoolean("use_camera1", false));
    }

    public void startOcrLoading() {
        mOcrLoadingView.setVisibility(View.VISIBLE);
        if (loadingMargin == 0) {
            loadingMargin = 126;
            cameraHeight = mCameraView.getHeight();
        }
        startLoadingAnimation();
    }

    private void startLoadingAnimation(){
        animating = true;
        ObjectAnimator rotationIn = ObjectAnimator.ofFloat(mOcrLoadingView, "rotation", 0f, 180f);
        rotationIn.setDuration(1);
        // Moves the view from just above the camera area to just below it. With a height of 1000
        // the range is -126 to 1126.
        ObjectAnimator translationIn = ObjectAnimator.ofFloat(mOcrLoadingView, "translationY", -loadingMargin, cameraHeight + loadingMargin);
        translationIn.setDuration(1500);
        // Rotations of 1 ms flip the view almost instantly between the downward and upward passes.
        ObjectAnimator rotationOut = ObjectAnimator.ofFloat(mOcrLoadingView, "rotation", 180, 0f);
        rotationOut.setDuration(1);
        ObjectAnimator translationOut = ObjectAnimator.ofFloat(mOcrLoadingView, "translationY", cameraHeight + loadingMargin, -loadingMargin);
        translationOut.setDuration(1500);

        if (loadingAnimator == null) loadingAnimator = new AnimatorSet();
        // One cycle is flip, move down for 1500 ms, flip back, then move up for 1500 ms: about
        // 3002 ms in all.
        loadingAnimator.playSequentially(rotationIn, translationIn, rotationOut, translationOut);
        loadingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                // Restarting on end is what makes the sweep repeat. AnimatorSet.cancel() also
                // calls onAnimationEnd, so the flag must already be false by then.
                if (animating) loadingAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        loadingAnimator.start();
    }

    public void stopOcrLoading() {
        if (loadingAnimator != null) {
            // The flag is cleared before cancel(), because cancel() calls the end listener, which
            // would otherwise start the sweep again.
            animating = false;
            loadingAnimator.cancel();
            loadingAnimator = null;
        }
        mOcrLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(tag, "onResume");
        if(!PermissionUtil.isCameraAvailable()){
            ToastUtil.show(getActivity(), R.string.permission_deny);
            finishActivity();
        }else {
            // If either permission is missing, both are requested together. The camera starts only
            // from onPermissionResult.
            if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)
                    || !PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtil.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        this::onPermissionResult);
            } else {
                // stop() before start() closes any camera still open before it is opened again.
                mCameraView.stop();
                mCameraView.start();
            }
        }
    }

    /**
     * Starts the camera only if every requested permission was granted. For example, {GRANTED,
     * DENIED} finishes the activity.
     */
    private void onPermissionResult(String[] permissions, int[] grantResults){
        // a missing or empty result array, as from an interrupted request, counts as denied
        boolean hasPermission = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
        }
        if (hasPermission) {
            mCameraView.stop();
            mCameraView.start();
        } else {
            finishActivity();
        }
    }

    @Override
    public void onPause() {
        // The camera is released before the superclass pause runs.
        mCameraView.stop();
        super.onPause();
    }

    @Override
    public void setPresenter(PictureListener presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setFlash(int flash) {
        mCameraView.setFlash(flash);
    }

    @Override
    public void takePicture() {
        // Does nothing when the view is not bound or the camera is not open; auto focus is switched on
        // before takePicture().
        if (mCameraView != null && mCameraView.isCameraOpened()) {
            mCameraView.setAutoFocus(true);
            mCameraView.takePicture();
        }
    }

    private CameraView.Callback cameraListener = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {
            Logger.debug(tag, "onCameraOpened");
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            Logger.debug(tag, "onCameraClosed");
        }

        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data, int orientation) {
            // A null picture shows a failure toast and leaves the camera view's stop() and start() to run
            // again instead of reaching the presenter.
            if (data == null) {
                ToastUtil.show(getActivity(), R.string.photo_failure);
                cameraView.stop();
                cameraView.start();
            } else {
                // Feedback runs later through the handler on its own thread, not inside this
                // camera callback.
                handler.sendEmptyMessage(CameraHandler.MSG_SHOW_FEEDBACK);
                mBgView.setVisibility(View.GONE);
                Logger.debug(tag, "onPictureTaken " + data.length);
                // presenter is used without a null check, so setPresenter must have been called
                // before a picture is taken.
                presenter.onPictureTaken(data);
            }
        }

        @Override
        public void onStartTake() {
            Logger.debug(tag, "onStartTake");
        }

        @Override
        public void onCameraUnavailable() {
            finishActivity();
            super.onCameraUnavailable();
        }

        @Override
        public void onFocus(float x, float y) {

        }

        @Override
        public void onCameraError(RuntimeException e) {
            Logger.error(tag, e);
            if(getActivity() != null){
                getActivity().finish();
            }
        }

        @Override
        public void onCamera2Unsupported() {
            // Saved so that the next setupCamera forces camera1. Finishing the activity lets the
            // user open it again with that setting.
            AppPreferences.getInstance().putBoolean("use_camera1", true);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    /**
     * Shows the background view and hides it again after 150 ms through the same handler, so
     * onDestroy also drops a pending hide.
     */
    public void showTakePictureFeedback(){
        mBgView.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBgView.setVisibility(View.GONE);
            }
        }, 150L);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops queued messages and the delayed hide, so none of them touch views after
            // destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Ends the OCR sweep, whose end listener would otherwise restart it for ever.
        stopOcrLoading();
        super.onDestroy();
    }

    /**
     * Holds the fragment only weakly, so pending messages do not keep it alive. Once the fragment
     * is collected, messages are ignored.
     */
    private static class CameraHandler extends Handler {
        public static int MSG_SHOW_FEEDBACK = 2;

        private WeakReference<CameraFragment> fragmentRef;

        private CameraHandler(CameraFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            if (fragment == null) return;

            // This is the only message code handled; any other code does nothing.
            if (msg.what == MSG_SHOW_FEEDBACK) {
                fragment.showTakePictureFeedback();
            }
        }
    }
}
