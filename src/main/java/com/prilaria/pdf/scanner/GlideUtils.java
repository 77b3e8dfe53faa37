/*
 * Gets Glide's request manager for a context or view and casts it to GlideRequests; the cast
 * throws ClassCastException if Glide supplies another RequestManager type.
 */
package com.prilaria.pdf.scanner;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;

/**
 * Entry points that return the app's {@link GlideRequests}.
 */
public final class GlideUtils{

    public static GlideRequests with(Context context){
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests with(View view){
        return (GlideRequests) Glide.with(view);
    }
}
