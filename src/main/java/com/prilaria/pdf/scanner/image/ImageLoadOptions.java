/*
 * Holds the parameters for one image request read by ImageLoader.display: which source to load,
 * placeholder and error images, and whether the request decodes to a bitmap. The nested builder
 * collects the same values, and build copies each one into a fresh options object.
 */
package com.prilaria.pdf.scanner.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** 加载图片参数 */
public class ImageLoadOptions {
    /**
     * Defaults to 0. ImageLoader.display requests a bitmap when this is 1 and a drawable for any
     * other value.
     */
    public int type;
    public String url;
    public String filePath;
    /**
     * A nonzero resource id takes precedence over the placeholder drawable in ImageLoader.display;
     * the same holds for errorResId over errorDrawable.
     */
    public int placeholderResId;
    public Drawable placeholder;
    public int errorResId;
    public Drawable errorDrawable;
    public BitmapTransformation transformation;
    public byte[] imageBytes;
    /**
     * When true, ImageLoader.display applies its transformation twice in sequence.
     */
    public boolean multiTransform;

    public ImageLoadOptions() {
        type = 0;
        multiTransform = false;
    }

    public static class ImageLoadOptionsBuilder {
        public int type;
        String url;
        String filePath;
        int placeholderResId;
        Drawable placeholder;
        int errorResId;
        Drawable errorDrawable;
        boolean multiTransform;
        public BitmapTransformation transformation;
        private byte[] imageBytes;

        public ImageLoadOptionsBuilder() {
            multiTransform = false;
        }

        public ImageLoadOptionsBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ImageLoadOptionsBuilder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public ImageLoadOptionsBuilder setMultiTransform(boolean multi) {
            this.multiTransform = multi;
            return this;
        }

        public ImageLoadOptionsBuilder setImageBytes(byte[] bytes) {
            // The array is kept by reference and passed unchanged into each built options object.
            imageBytes = bytes;
            return this;
        }

        /**
         * The builder can be built repeatedly; each call returns a new options object, all sharing
         * the same imageBytes array.
         */
        public ImageLoadOptions build() {
            ImageLoadOptions opt = new ImageLoadOptions();
            opt.type = this.type;
            opt.url = this.url;
            opt.filePath = this.filePath;
            opt.placeholder = this.placeholder;
            opt.placeholderResId = this.placeholderResId;
            opt.errorDrawable = this.errorDrawable;
            opt.errorResId = this.errorResId;
            opt.multiTransform = this.multiTransform;
            opt.transformation = this.transformation;
            opt.imageBytes = this.imageBytes;
            return opt;
        }
    }
}
