/*
 * Loads and crops doc images off the main thread and reports to the view. loadImage decodes the
 * file on an io thread, sampled at 1080 and turned by its EXIF orientation, and passes the bitmap
 * (or null on failure) to showBitmap. saveCrop drives the fragment's animated crop and writes only
 * the final frame, as a crop_ JPEG in the crop directory, then calls onCropDone. saveCropAsync
 * crops the view in one step on an io thread and ends in onDocSaved. Both add the view's own
 * rotation angle to the given rotate before writing.
 */
package com.prilaria.pdf.scanner.cropper;

import android.graphics.Bitmap;

import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.cropper.CropContract.CropPresenter;
import com.prilaria.pdf.scanner.cropper.CropContract.CropView;
import com.prilaria.pdf.scanner.util.BitmapUtils;
import com.prilaria.pdf.scanner.util.FileUtils;
import com.prilaria.pdf.scanner.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pqpo.smartcropperlib.SmartCropper;
import me.pqpo.smartcropperlib.view.CropImageView;

public class CropperPresenter implements CropPresenter {


    private final CropView view;

    /**
     * view.onResult(this) stores this presenter in the view as soon as it is built.
     */
    public CropperPresenter(CropView view) {
        this.view = view;
        view.onResult(this);
    }


    /**
     * Casts the view to CropperFragment, so it only works with that view. Nothing happens unless
     * imageView.canRightCrop() is true. Every frame is shown; only the final one is rotated and saved.
     */
    @Override
    public void saveCrop(CropImageView imageView, Doc doc, int rotate) {
        if (imageView.canRightCrop()) {
            CropperFragment fragment = (CropperFragment) view;

            fragment.mCropView.setCanDrawPL(false);

            fragment.startSmartCrop(new SmartCropper.CropCallback() {
                @Override
                public void onCropped(Bitmap bitmap, boolean isLast) {

                    fragment.mCropView.setImageBitmap(bitmap);

                    if (isLast) {
                        // Example: a view turned to 90 with rotate 0 gives 90; a total of 0 writes
                        // the bitmap unrotated.
                        int rotateAngle = imageView.getRotateAngle() + rotate;
                        Logger.info("CropperPresenter", "rotate:" + rotateAngle);
                        if (rotateAngle != 0) {
                            bitmap = BitmapUtils.rotateBitmap(Bitmap.createBitmap(bitmap), rotateAngle);
                        }

                        // The name comes from originPath, so cropping the same doc again writes
                        // over the same file.
                        String fileName = FileUtils.getFileName(doc.originPath);
                        File outFile = new File(FileUtils.getCropDir(), "crop_" + fileName);

                        try (FileOutputStream fileOutputStream = new FileOutputStream(outFile)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            fileOutputStream.flush();
                            fileOutputStream.close();

                            doc.cropPath = outFile.getAbsolutePath();

                            view.onCropDone(doc);
                        } catch (IOException e) {
                            Logger.error("CropperPresenter", e);
                            view.onCropDone(null);
                        }
                    }

                }
            });
        }
    }

    @Override
    public void loadImage(String imagePath) {
        // Decodes on an io thread. Both the result and any error reach the view on the main
        // thread, through showBitmap.
        Observable.create((ObservableOnSubscribe<Bitmap>) emitter -> decodeImage(imagePath, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleLoadSuccess, this::handleLoadError);

    }

    /**
     * When a rotated copy is made, the decoded original is recycled and only the copy is emitted.
     * A failed decode becomes an error, which handleLoadError turns into showBitmap(null).
     */
    private static void decodeImage(String imagePath, ObservableEmitter emitter) {
        Bitmap originBitmap = BitmapUtils.decodeSampledBitmap(imagePath, 1080);
        if (originBitmap != null) {
            Logger.info("CropperPresenter", "originBitmap height：" + originBitmap.getHeight() + "\n width:" + originBitmap.getWidth());
            int rotation = BitmapUtils.getExifOrientation(imagePath);
            Bitmap rotateBitmap = null;
            if (rotation != 0) {
                rotateBitmap = BitmapUtils.rotateBitmap(originBitmap, rotation);
            }
            if (rotateBitmap != null) {
                originBitmap.recycle();
            }
            emitter.onNext(rotateBitmap == null ? originBitmap : rotateBitmap);

        } else {
            emitter.onError(new Throwable());
        }
        emitter.onComplete();
    }

    private void handleLoadSuccess(Bitmap bitmap) {
        view.showBitmap(bitmap);
    }

    /**
     * Any load error reaches the view as showBitmap(null), which the fragment only logs.
     */
    private void handleLoadError(Throwable e) {

        view.showBitmap(null);
    }

    /**
     * Errors in cropping or writing reach onDocSaved as null through handleSaveError.
     */
    @Override
    public void saveCropAsync(CropImageView imageView, Doc doc, int rotate) {
        Observable.create((ObservableOnSubscribe<Doc>) emitter -> cropAndSave(imageView, rotate, doc, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::onDocSaved, this::handleSaveError);
    }

    /**
     * The doc reaches the view through the emitter, so onDocSaved runs on the main thread; a failed
     * write becomes an error. Nothing is saved unless imageView.canRightCrop() is true.
     */
    private void cropAndSave(CropImageView imageView, int rotate, Doc doc, ObservableEmitter emitter) {
        if (imageView.canRightCrop()) {
            Bitmap bitmap = imageView.crop();

            int rotateAngle = imageView.getRotateAngle() + rotate;
            Logger.info("CropperPresenter", "rotate:" + rotateAngle);
            if (rotateAngle != 0) {
                bitmap = BitmapUtils.rotateBitmap(bitmap, rotateAngle);
            }

            String fileName = FileUtils.getFileName(doc.originPath);
            File outFile = new File(FileUtils.getCropDir(), "crop_" + fileName);

            try (FileOutputStream fileOutputStream = new FileOutputStream(outFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // The crop is recycled only after it has been written.
                bitmap.recycle();

                doc.cropPath = outFile.getAbsolutePath();
                emitter.onNext(doc);
            } catch (IOException e) {
                Logger.error("CropperPresenter", e);
                emitter.onError(e);
            }
        }

        // When canRightCrop is false the stream completes with no value, so neither onDocSaved nor
        // handleSaveError runs.
        emitter.onComplete();
    }

    private void handleSaveError(Throwable e) {
        view.onDocSaved(null);
    }
}
