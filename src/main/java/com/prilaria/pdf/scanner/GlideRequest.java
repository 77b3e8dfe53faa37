package com.prilaria.pdf.scanner;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.prilaria.pdf.scanner.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.prilaria.pdf.scanner.RequestOptions;

import java.io.File;

/**
 * Like GlideOptions, each override only narrows the return type by casting the superclass result,
 * which must be a GlideRequest.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    @Override
    public GlideRequest<TranscodeType> a(RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.a(listener);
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

    @Override
    public GlideRequest<TranscodeType> b() {
        return (GlideRequest<TranscodeType>) super.b();
    }

    @Override
    public GlideRequest<TranscodeType> b(RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.b(listener);
    }

    /**
     * Delegates to b(); the result is what b() returns, cast to GlideRequest.
     */
    @Override
    public Object clone() {
        return b();
    }

    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    // Sets the target size on this builder's options, converting them to GlideOptions first if needed
    public GlideRequest<TranscodeType> override(int width, int height) {
        // If a() already returns GlideOptions, override is applied to it directly. Otherwise a new
        // GlideOptions is built from b first, so b ends up as a GlideOptions either way.
        if (a() instanceof GlideOptions) {
            b = ((GlideOptions) a()).override(width, height);
        } else {
            b = new GlideOptions().apply(b).override(width, height);
        }
        return this;
    }
}
