/*
 * Request manager that hands out GlideRequest builders and keeps its stored options as
 * GlideOptions. asBitmap, asGif, asDrawable and both load methods reach a builder through as,
 * which is why their casts to GlideRequest hold. setRequestOptions wraps any plain RequestOptions
 * in a new GlideOptions before passing them to the base class.
 */
package com.prilaria.pdf.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {

    public GlideRequests(Glide glide, Lifecycle lifecycle,
                         RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // The casts in load, asBitmap, asGif and asDrawable rely on this returning a GlideRequest.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    /**
     * Typed as Drawable because the base load builds on asDrawable.
     */
    @Override
    public GlideRequest<Drawable> load(Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @Override
    public GlideRequest<Drawable> load(String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        // Always keep the options as GlideOptions
        if (options instanceof GlideOptions) {
            super.setRequestOptions(options);
        } else {
            // apply copies the incoming settings into a new GlideOptions, so they are kept while
            // the stored type changes.
            super.setRequestOptions(new GlideOptions().apply(options));
        }
    }
}
