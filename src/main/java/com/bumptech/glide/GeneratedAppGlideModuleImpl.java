/*
 * Adapts the app's Glide module to the generated-module contract Glide expects. One
 * LeAppGlideModule is created with this object, and options, component registration and the
 * manifest-parsing flag are passed straight through to it. No module classes are excluded. Request
 * managers come from GeneratedRequestManagerFactory, so Glide's retriever hands out GlideRequests
 * objects rather than plain RequestManager ones.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.prilaria.pdf.scanner.LeAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The glue Glide's annotation processor generates for the app's @GlideModule (Glide looks it up by
 * name), kept by hand like GlideRequests.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final LeAppGlideModule appGlideModule;

  GeneratedAppGlideModuleImpl() {
    appGlideModule = new LeAppGlideModule();
    // The discovery message is written only when the Glide tag is loggable at DEBUG, so it stays
    // out of the log unless that tag is enabled.
    if (Log.isLoggable("Glide", Log.DEBUG)) {
      Log.d("Glide", "Discovered AppGlideModule from annotation: com.prilaria.pdf.scanner.LeAppGlideModule");
    }
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  @NonNull
  public Set<Class<?>> getExcludedModuleClasses() {
    // An empty set, so no module class is filtered out.
    return Collections.emptySet();
  }

  @Override
  @NonNull
  GeneratedRequestManagerFactory getRequestManagerFactory() {
    return new GeneratedRequestManagerFactory();
  }
}
