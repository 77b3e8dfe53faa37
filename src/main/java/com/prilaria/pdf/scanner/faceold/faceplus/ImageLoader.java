/*
 * Shows the face flow's image files in ImageViews through Glide with memory and disk caching both
 * off, because each path is rewritten in place and a cached bitmap would show the old picture.
 */
package com.prilaria.pdf.scanner.faceold.faceplus;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Loads the face flow's image files. They are rewritten under the same names, so nothing is cached.
 */
public class ImageLoader {

    private static final RequestOptions NO_CACHE = new RequestOptions()
            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);

    public static void loadImage(Context context, ImageView imageView, String path) {
        Glide.with(context).load(new File(path)).apply(NO_CACHE).into(imageView);
    }

    public static void loadImageTransformed(Context context, ImageView imageView, String path, int radius) {
        // radius is in pixels, as RoundedCorners takes it.
        Glide.with(context).load(new File(path)).apply(NO_CACHE.transform(new RoundedCorners(radius))).into(imageView);
    }
}
