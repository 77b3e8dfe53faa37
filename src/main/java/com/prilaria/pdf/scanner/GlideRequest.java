/*
 * Request builder whose chaining methods return GlideRequest instead of the base builder type,
 * made through its package-private constructor from GlideRequests.as. Each override casts the base
 * result and relies on the base method returning this builder or a clone of it. override also
 * rewrites requestOptions, so the options stored on the builder become GlideOptions.
 */
package com.prilaria.pdf.scanner;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    @Override
    public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.listener(listener);
    }

    @Override
    public GlideRequest<TranscodeType> apply(RequestOptions options) {
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    @Override
    public GlideRequest<TranscodeType> load(File file) {
        return (GlideRequest<TranscodeType>) super.load(file);
    }

    @Override
    public GlideRequest<TranscodeType> load(Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> load(Object model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    public GlideRequest<TranscodeType> load(String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    @Override
    public GlideRequest<TranscodeType> load(byte[] bytes) {
        return (GlideRequest<TranscodeType>) super.load(bytes);
    }

    /**
     * The copy keeps the GlideRequest class, so it can be reconfigured and started separately from
     * this builder.
     */
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.addListener(listener);
    }

    /**
     * Package-private, so builders are made from within this package. GlideRequests.as passes its
     * own glide and context here.
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    // Sets the target size on this builder's options, converting them to GlideOptions first if needed
    public GlideRequest<TranscodeType> override(int width, int height) {
        // If getMutableOptions() already returns GlideOptions, override is applied to it directly. Otherwise a new
        // GlideOptions is built from requestOptions first, so requestOptions ends up as a GlideOptions either way.
        if (getMutableOptions() instanceof GlideOptions) {
            requestOptions = ((GlideOptions) getMutableOptions()).override(width, height);
        } else {
            // apply copies the current settings into the new GlideOptions before override, so
            // earlier options such as placeholders or transformations are kept.
            requestOptions = new GlideOptions().apply(requestOptions).override(width, height);
        }
        // Returns this builder, not a copy, so a chain like override(200, 100).load(file) keeps
        // working on the same request.
        return this;
    }
}
