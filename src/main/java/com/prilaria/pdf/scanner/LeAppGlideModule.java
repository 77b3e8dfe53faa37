/*
 * Glide configuration for the app: it caps the memory cache at a fixed size, adds a loader for
 * String models, and turns off modules declared in the manifest.
 */
package com.prilaria.pdf.scanner;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;
import com.prilaria.pdf.scanner.image.ResizeUrlLoader;

import java.io.InputStream;

@GlideModule
public final class LeAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setMemoryCache(new LruResourceCache(52428800L));// 50 MB
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append puts this loader after any already registered for String to InputStream, so the
        // earlier loaders are tried first.
        registry.append(String.class, InputStream.class, new ResizeUrlLoader.ResizeUrlLoaderFactory());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
