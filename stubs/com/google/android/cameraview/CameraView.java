// Stand-in for Google's CameraView (a camera device): takePicture hands the callbacks the JPEG file named by the system property "cameraview.picture", or a plain generated frame.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    private final List<Callback> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean opened;
    private int facing;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void start() {
        opened = true;
        for (Callback callback : callbacks) {
            callback.onCameraOpened(this);
        }
    }

    public void stop() {
        if (!opened) {
            return;
        }
        opened = false;
        for (Callback callback : callbacks) {
            callback.onCameraClosed(this);
        }
    }

    public boolean isCameraOpened() {
        return opened;
    }

    /** Starts a capture; the picture arrives later on the main thread, as from a camera. */
    public void takePicture() {
        for (Callback callback : callbacks) {
            callback.onStartTake();
        }
        // The picture comes from a file or is drawn, and the rotation passed on is always 0, where
        // a real device reports the orientation of its sensor.
        handler.post(() -> {
            byte[] data = capture();
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onPictureTaken(this, data, 0);
            }
        });
    }

    private byte[] capture() {
        String path = System.getProperty("cameraview.picture");
        if (path != null && !path.isEmpty()) {
            try {
                return Files.readAllBytes(new File(path).toPath());
            } catch (IOException e) {
                return null;
            }
        }
        // A light page on a dark desk, as a plain frame.
        Bitmap frame = Bitmap.createBitmap(960, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.rgb(70, 60, 50));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(225, 220, 205));
        canvas.drawRect(120, 160, 840, 1120, paint);
        paint.setColor(Color.rgb(60, 60, 70));
        for (int y = 260; y < 1040; y += 80) {
            canvas.drawRect(200, y, 760, y + 24, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        return out.toByteArray();
    }

    /**
     * This setter and the flash, picture-size, focus and camera-choice setters below ignore their
     * arguments, while the library applies them to the camera.
     */
    public void setAutoFocus(boolean autoFocus) {
    }

    public int getFacing() {
        return facing;
    }

    public void setFacing(int facing) {
        // The new value is only stored, while the library switches to the camera facing that way.
        this.facing = facing;
    }

    public void setFlash(int flash) {
    }

    public void setMaxPictureSize(boolean max) {
    }

    public void setManualFocusable(boolean manualFocusable) {
    }

    public void setIsOnlyUseCamera1(boolean onlyCamera1) {
    }

    /** Camera events; every method has an empty default body. */
    public abstract static class Callback {

        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data, int rotation) {
        }

        public void onStartTake() {
        }

        public void onCameraUnavailable() {
        }

        public void onFocus(float x, float y) {
        }

        public void onCameraError(RuntimeException e) {
        }

        public void onCamera2Unsupported() {
        }
    }
}
