/*
 * Hosts the camera screen that captures one or two face photos in turn. It reads the face type and
 * count from the launching intent, attaches a CameraFragment and receives each captured frame
 * through a FrameCallback. handlePicture saves each frame to a first or second file chosen by
 * mode, then opens CropActivity with request code 101; album picks arrive under request code 100
 * and go through the same crop step. The crop result decides whether to move to the second photo,
 * go back to the first, or finish, and finish reports RESULT_OK with the activity's current
 * intent.
 */
package com.prilaria.pdf.scanner.faceold.camera;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import butterknife.ButterKnife;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.faceold.base.TitlebarActivity;
import com.prilaria.pdf.scanner.faceold.faceplus.FileUtil;
import com.prilaria.pdf.scanner.faceold.faceplus.ImagePicker;
import com.prilaria.pdf.scanner.util.Logger;
import com.happylife.lib.core.android.common.util.BitmapRecycler;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class CameraActivity extends TitlebarActivity implements android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback {
    private final String TAG = getClass().getSimpleName();
    /**
     * Which photo is being taken: 1 for the first, 2 for the second. It selects the save file in
     * handlePicture and is passed to CropActivity. It also makes the back button return to mode 1
     * instead of leaving.
     */
    public int mode = 1;//默认为第一个人
    /**
     * The fragment in R.id.camera_layout; the flip animation hides it and shows it again.
     */
    private Fragment currentFragment;

    /**
     * Created on the first back press in mode 2 and reused after that.
     */
    private Animator flipAnimator;

    /**
     * Read from the intent, default 0; the value 6 changes how crop results end the activity.
     */
    public int faceType; // 换脸的类型
    /**
     * Read from the intent, default 1, and passed through unchanged to CropActivity.
     */
    public int faceNumber; // 需要替换的脸的个数

    @Override
    protected void onDestroy() {
        // The listeners are removed before cancelling, because cancel also delivers onAnimationEnd,
        // which would run a fragment transaction and setMode after destruction.
        super.onDestroy();
        if (flipAnimator != null) {
            flipAnimator.removeAllListeners();
            flipAnimator.cancel();
            flipAnimator = null;
        }
    }

    /**
     * The activity is started for a result, so the caller's onActivityResult gets requestCode back
     * with RESULT_OK and this activity's intent when it finishes.
     */
    public static void start(Activity activity, int type, int faceNumber, int requestCode) {
        Intent intent = new Intent(activity, CameraActivity.class);
        // The extra keys come from string resources. readIntent must read them with the same
        // resources.
        intent.putExtra(activity.getResources().getString(R.string.extra_key_face_type), type);
        intent.putExtra(activity.getResources().getString(R.string.extra_key_face_number), faceNumber);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.old_activity_camera);

        // readIntent runs before initTitlebar; its setMode(1) uses the faceType it has just read
        // to set the title.
        readIntent();

        ButterKnife.bind(this);

        initTitlebar();

        initFragment();
        Analytics.getInstance().logEvent("older_page_show");
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            faceType = intent.getIntExtra(getString(R.string.extra_key_face_type), 0);
            faceNumber = intent.getIntExtra(getString(R.string.extra_key_face_number), 1);
        }
        // Called even when there is no intent, so mode always starts at 1 and the first-player
        // title is set for face types 1, 2, 4, 5 and 6.
        setMode(1);

    }


    private void initTitlebar() {
        titleBar.showBackButton(false);
        titleBar.setTitleSize(18);
        titleBar.refresh();
    }

    private void initFragment() {
        // On recreation the fragment manager restores the earlier fragment, so a new one is added
        // only when none is found; the callback is set in both cases.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.camera_layout);
        if (currentFragment == null) {
            currentFragment = new CameraFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.camera_layout, currentFragment).commit();
        }
        if (currentFragment instanceof PreviewCallbackSetter) {
            ((PreviewCallbackSetter) currentFragment).setCallback(pictureCallback);
        }
    }

    /**
     * 获取相机图片回调接口
     */
    private FrameCallback pictureCallback = new FrameCallback() {
        @Override
        public void onFrame(byte[] data, int rotation) {
            Logger.debug(TAG, "onPictureTaken " + data.length);
            handlePicture(data, rotation);
        }
    };

    /**
     * 处理相机图片回调
     */
    private void handlePicture(byte[] data, int rotation) {
        // Stays empty if mode is neither 1 nor 2, and cropPicture is still called with it.
        String path = "";
        // A rotation of 1 takes the path that decodes, mirrors and re-rotates the image; any other
        // value saves the camera bytes unchanged.
        if (rotation == 1) {
            int exf = 0;
            ByteArrayInputStream imageStream = null;
            try {
                imageStream = new ByteArrayInputStream(data);
                // If reading the orientation fails, exf stays 0 and the image is only mirrored.
                exf = BitmapRecycler.getExifOrientation(imageStream);
                Logger.debug(TAG, "getExifOrientation:" + exf);
            } catch (Exception e) {
                Logger.error(TAG, e);
            } finally {
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The mirror is applied first, then a rotation by minus the EXIF degrees; with exf 90
            // the image is flipped left to right and then turned 90 degrees counterclockwise.
            Matrix m = new Matrix();
            m.preScale(-1, 1);
            if (exf != 0) {
                m.postRotate(-exf);
            }
            Bitmap original = null;
            try {
                // If decoding runs out of memory the method returns before saving or cropping, so
                // this capture is dropped and no screen opens.
                original = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (OutOfMemoryError e) {
                Logger.error(TAG, e);
                System.gc();
                return;
            }

            Bitmap transformed = null;
            try {
                transformed = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);
            } catch (OutOfMemoryError e) {
                Logger.error(TAG, e);
                BitmapRecycler.recycleBitmap(original);
                System.gc();
                return;
            }
            // The source is recycled once the transformed copy exists, and only the copy is saved.
            BitmapRecycler.recycleBitmap(original);


            if (mode == 1) {
                FileUtil.saveBitmapToFirstName(this, transformed);
                path = FileUtil.getFirstFilePath(this);
            } else if (mode == 2) {
                FileUtil.saveBitmapToSecondName(this, transformed);
                path = FileUtil.getSecondFilePath(this);
            }

        } else {
            if (mode == 1) {
                FileUtil.saveBytesToFirstName(this, data);
                path = FileUtil.getFirstFilePath(this);
            } else if (mode == 2) {
                FileUtil.saveBytesToSecondName(this, data);
                path = FileUtil.getSecondFilePath(this);
            }
        }

        cropPicture(path);
    }

    private void cropPicture(String path) {
        // Request code 101 sends CropActivity's result to the second case of onActivityResult.
        CropActivity.start(this, faceType, path, faceNumber, mode, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A null intent is ignored; otherwise the picked image is cropped in the current mode.
            case 100:
                if (data != null) {
                    String path = ImagePicker.getImagePath(this, data);
                    cropPicture(path);
                    Logger.debug(TAG, "选中的相册图片：" + path);
                }
                break;
            // Only RESULT_OK is handled; any other result code leaves the camera open in its
            // current mode.
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    // Checked in order. A request for the second photo switches to mode 2. A
                    // request for the first either finishes (face type 6) or returns to mode 1.
                    // Anything else finishes, and for face type 6 the result also carries the
                    // close_artist_select flag.
                    if (data != null && data.getBooleanExtra(
                            getString(R.string.extra_key_choose_second), false)) {
                        setMode(2);
                    } else if (data != null && data.getBooleanExtra(
                            getString(R.string.extra_key_choose_first), false)) {

                        if(faceType == 6){
                            finish();
                        }else{
                            setMode(1);
                        }

                    } else {
                        if(faceType == 6){
                            if(data == null){
                                // A new Intent is made so the flag can be attached even when crop
                                // returned none.
                                data = new Intent();
                            }
                            data.putExtra(getString(R.string.extra_key_close_artist_select), true);
                            finishWithIntent(data);
                        }else{
                            finish();
                        }

                    }
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In mode 2, back returns to the first photo through the flip animation instead of closing
        // the screen.
        if (mode == 2) {
            switchToFirstPerson();
        } else {
            super.onBackPressed();
        }

    }

    public void finishWithIntent(Intent intent) {
        if(intent != null){
            // Replacing the activity's intent makes finish return this intent as the result data;
            // with null, the launching intent is returned.
            this.setIntent(intent);
        }
        finish();
    }

    @Override
    public void finish() {
        // Every exit reports RESULT_OK with getIntent(), which is the launching intent unless
        // finishWithIntent replaced it.
        setResult(RESULT_OK, this.getIntent());
        super.finish();
    }

    /**
     * 切换回第一个人的拍照模式
     */
    private void switchToFirstPerson() {
        if (flipAnimator == null) {
            // A 0 to 1 animator with no target, used as a 300 ms timer: the fragment is hidden
            // when it starts and shown again when it ends, at which point mode returns to 1.
            flipAnimator = ObjectAnimator.ofInt(new int[]{0, 1});
            flipAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    getSupportFragmentManager().beginTransaction().hide(currentFragment).commit();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    getSupportFragmentManager().beginTransaction().show(currentFragment).commit();
                    setMode(1);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            flipAnimator.setDuration(300);
        }
        flipAnimator.start();
    }

    /**
     * 依据拍照模式进行UI修改
     * @param newMode 拍照模式
     */
    private void setMode(int newMode) {
        // Mode 2 leaves the title as it is; in mode 1 only face types 1, 2, 4, 5 and 6 get the
        // first-player title.
        mode = newMode;
        if (mode == 1) {
            switch (faceType) {
                case 1:
                case 2:
                case 4:
                case 5:
                case 6:
                    setTitle(R.string.the_first_player);
                    break;
            }
        } else if (mode == 2) {
            switch (faceType) {
                default:
                    break;
            }
        }

    }

    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }
}
