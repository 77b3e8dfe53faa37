/*
 * Central entry point for loading images into an ImageView with Glide. The display overloads chain
 * down to the five-argument one. It skips finishing or destroyed activities, turns
 * ImageLoadOptions into Glide request options, picks a bitmap or drawable request, selects the
 * first available source and starts the load. ImageLoadCallback is the interface that
 * ImageLoadTarget reports to.
 */
package com.prilaria.pdf.scanner.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.prilaria.pdf.scanner.GlideUtils;
import com.prilaria.pdf.scanner.util.Logger;

import java.io.File;

/**
 * 图片加载统一管理，使用Glide实现
 */
public class ImageLoader {

    /**
     * The holder class is loaded, and the instance created, only on the first getInstance call,
     * and JVM class initialization runs that once.
     */
    private static class SingletonHolder {
        private static ImageLoader INSTANCE = new ImageLoader();
    }

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void display(Context context, ImageView imageView, final ImageLoadOptions loadOptions) {
        display(context, imageView, loadOptions, null);
    }

    public void display(Context context, ImageView imageView, final ImageLoadOptions loadOptions, BitmapTransformation transformation) {
        display(context, imageView, loadOptions, transformation, null);
    }

    /**
     * loadOptions must not be null, as its fields are read without a check; transformation and
     * requestListener may be null.
     */
    public void display(Context context, ImageView imageView, final ImageLoadOptions loadOptions, BitmapTransformation transformation, RequestListener requestListener) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
            // isDestroyed exists only from API 17, so older devices rely on the isFinishing check
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }
        }
        if (imageView == null) {
            return;
        }
        RequestOptions requestOptions = new RequestOptions();
        if (loadOptions.placeholderResId != 0) {
            requestOptions = requestOptions.placeholder(loadOptions.placeholderResId);
        } else if (loadOptions.placeholder != null) {
            requestOptions = requestOptions.placeholder(loadOptions.placeholder);
        }
        if (loadOptions.errorResId != 0) {
            requestOptions = requestOptions.error(loadOptions.errorResId);
        } else if (loadOptions.errorDrawable != null){
            requestOptions = requestOptions.error(loadOptions.errorDrawable);
        }

        if (transformation != null) {
            if (!loadOptions.multiTransform) {
                requestOptions = requestOptions.transform(transformation);
            } else {
                // With multiTransform, the same transformation runs twice in order, the second
                // pass working on the output of the first.
                requestOptions = requestOptions.transforms(new Transformation[]{transformation, transformation});
            }
        }

        RequestBuilder requestBuilder = null;
        if (loadOptions.type == 1) {
            requestBuilder = GlideUtils.with(context).asBitmap();
        } else {
            requestBuilder = GlideUtils.with(context).asDrawable();
        }
        if (requestListener != null) {
            requestBuilder = requestBuilder.listener(requestListener);
        }
        RequestBuilder reqBuilder = null;
        // The source order is URL, then file path, then bytes. With none set, the load is logged
        // and skipped without touching the view.
        if (!TextUtils.isEmpty(loadOptions.url)) {
            reqBuilder = requestBuilder.load(loadOptions.url);
        } else if (!TextUtils.isEmpty(loadOptions.filePath)) {
            reqBuilder = requestBuilder.load(new File(loadOptions.filePath));
        } else if (loadOptions.imageBytes != null) {
            reqBuilder = requestBuilder.load(loadOptions.imageBytes);
        } else {
            Logger.error("ImageLoader", "load resoure null");
            return;
        }
        reqBuilder.apply(requestOptions).into(imageView);
    }

    public interface ImageLoadCallback {

        void onLoaded(Bitmap bitmap);

        void onCleared();

    }

}
