/*
 * Pairs the crop screen's view with its presenter. The presenter decodes and crops images and
 * reports back through showBitmap, onCropDone and onDocSaved, and the view receives its presenter
 * through onResult.
 */
package com.prilaria.pdf.scanner.cropper;

import android.graphics.Bitmap;

import com.prilaria.pdf.scanner.base.ResultCallback;
import com.prilaria.pdf.scanner.comom.Doc;

import me.pqpo.smartcropperlib.view.CropImageView;

public interface CropContract {

    interface CropView extends ResultCallback<CropPresenter> {
        void showBitmap(Bitmap bitmap);

        void onCropDone(Doc doc);

        void onDocSaved(Doc doc);

    }

    interface CropPresenter {

        void loadImage(String imagePath);

        void saveCrop(CropImageView imageView, Doc doc, int rotate);

        /**
         * Unlike saveCrop, this crops in one step off the main thread and reports through
         * onDocSaved instead of onCropDone.
         */
        void saveCropAsync(CropImageView imageView, Doc doc, int rotate);
    }
}
