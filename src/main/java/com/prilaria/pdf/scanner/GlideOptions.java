package com.prilaria.pdf.scanner;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.prilaria.pdf.scanner.RequestOptions;

/**
 * Request options whose chained calls keep returning this type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @Override
    public final GlideOptions a() {
        return (GlideOptions) super.a();
    }

    @Override
    public final GlideOptions sizeMultiplier(float f) {
        return (GlideOptions) super.sizeMultiplier(f);
    }

    @Override
    public final GlideOptions a(int i) {
        return (GlideOptions) super.a(i);
    }

    @Override
    public final GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public final GlideOptions a(Drawable drawable) {
        return (GlideOptions) super.a(drawable);
    }

    @Override
    public final GlideOptions apply(RequestOptions options) {
        return (GlideOptions) super.apply(options);
    }

    @Override
    public final GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    public final GlideOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    public final <T> GlideOptions set(Option<T> option, T value) {
        return (GlideOptions) super.set(option, value);
    }

    @Override
    @SafeVarargs
    public final GlideOptions transforms(Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.transforms(transformations);
    }

    @Override
    public final GlideOptions b(int i) {
        return (GlideOptions) super.b(i);
    }

    @Override
    public final GlideOptions b(Drawable drawable) {
        return (GlideOptions) super.b(drawable);
    }

    @Override
    public final GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public final GlideOptions signature(Key key) {
        return (GlideOptions) super.signature(key);
    }

    @Override
    public final GlideOptions b(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.b(transformation);
    }

    @Override
    public final GlideOptions decode(Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @Override
    public final GlideOptions b(boolean z) {
        return (GlideOptions) super.b(z);
    }

    @Override
    public final GlideOptions c(boolean z) {
        return (GlideOptions) super.c(z);
    }

    /**
     * Delegates to a(), so clone returns whatever a() returns, cast to GlideOptions.
     */
    @Override
    public Object clone() {
        return a();
    }

    @Override
    public final GlideOptions d() {
        return (GlideOptions) super.d();
    }

    @Override
    public final GlideOptions e() {
        return (GlideOptions) super.e();
    }

    @Override
    public final GlideOptions f() {
        return (GlideOptions) super.f();
    }

    @Override
    public final GlideOptions g() {
        return (GlideOptions) super.g();
    }

    @Override
    public final GlideOptions h() {
        return (GlideOptions) super.h();
    }
}
