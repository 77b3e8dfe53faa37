package com.prilaria.pdf.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.prilaria.pdf.scanner.RequestOptions;

/**
 * Request manager whose as() builds GlideRequest, so the load methods' casts to GlideRequest hold.
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(Glide glide, Lifecycle lifecycle,
                         RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // The casts in load, f, g and h rely on this returning a GlideRequest.
        return new GlideRequest<>(a, this, resourceClass, b);
    }

    @Override
    public GlideRequest<Drawable> load(Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @Override
    public GlideRequest<Drawable> load(String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @Override
    public GlideRequest<Bitmap> f() {
        return (GlideRequest<Bitmap>) super.f();
    }

    @Override
    public GlideRequest<GifDrawable> g() {
        return (GlideRequest<GifDrawable>) super.g();
    }

    @Override
    public GlideRequest<Drawable> h() {
        return (GlideRequest<Drawable>) super.h();
    }

    @Override
    protected void a(RequestOptions options) {
        // Always keep the options as GlideOptions
        if (options instanceof GlideOptions) {
            super.a(options);
        } else {
            // Without this wrap, the GlideOptions casts in chained calls could meet a plain
            // RequestOptions and throw ClassCastException.
            super.a(new GlideOptions().apply(options));
        }
    }
}
