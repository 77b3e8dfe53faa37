/*
 * Glide target that hands a loaded image to an ImageLoader.ImageLoadCallback as a Bitmap and
 * reports when the load is cleared. Resources that are not a BitmapDrawable arrive as null.
 */
package com.prilaria.pdf.scanner.image;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class ImageLoadTarget extends SimpleTarget {

    /**
     * Set by the caller before loading; while it is null, both events are ignored.
     */
    ImageLoader.ImageLoadCallback callback;

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        if (callback != null) {
            if (resource instanceof BitmapDrawable) {
                callback.onLoaded(((BitmapDrawable) resource).getBitmap());
            } else {
                callback.onLoaded(null);
            }
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        if (callback != null) {
            callback.onCleared();
        }
        super.onLoadCleared(placeholder);
    }
}
