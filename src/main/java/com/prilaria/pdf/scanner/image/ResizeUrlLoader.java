/*
 * Glide model loader that rewrites image URLs carrying a width marker so that the listed server
 * size suited to the target width is fetched. Glide calls handles and then getUrl with the target
 * size. getUrl delegates to resizeUrl, and the base class turns the resulting string into a
 * GlideUrl fetched through the wrapped GlideUrl loader. The factory gives every loader it builds
 * the one shared cache.
 */
package com.prilaria.pdf.scanner.image;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResizeUrlLoader extends BaseGlideUrlLoader {

    /**
     * Shared by all loaders from the factory; it keeps up to 150 resolved GlideUrls keyed by model
     * and requested size.
     */
    private final static ModelCache<String, GlideUrl> cache = new ModelCache<>(150L);
    /**
     * Captures the dash-separated numbers after "__w-", for example "200-400-800" from
     * "__w-200-400-800__".
     */
    private final static Pattern WIDTH_PATTERN = Pattern.compile("__w-((?:-?\\d+)+)__");

    @Override
    public boolean handles(Object s) {
        return canHandle((String)s);
    }

    @Override
    protected String getUrl(Object s, int width, int height, Options options) {
        return resizeUrl((String)s, width, height, options);
    }

    public static class ResizeUrlLoaderFactory implements ModelLoaderFactory<String,InputStream>{

        @Override
        public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new ResizeUrlLoader(multiFactory.build(GlideUrl.class, InputStream.class), cache);
        }

        @Override
        public void teardown() {
        }
    }


    public ResizeUrlLoader(ModelLoader urlLoader, ModelCache urlCache) {
        super(urlLoader, urlCache);
    }

    // Replaces "__w-A-B-...__" with "w" plus the first listed width not below the requested one (else the last).
    protected String resizeUrl(String url, int width, int height, Options options) {
        Matcher matcher = WIDTH_PATTERN.matcher(url);
        if (!matcher.find()) {
            return url;
        }
        String srcWidthPattern = matcher.group(1);
        String[] sizelist = srcWidthPattern.split("-");
        int srcWidth = 0;
        // With the list 200-400-800 and a width of 300, 200 is skipped and 400 stops the loop,
        // giving "w400". A width of 1000 runs past every entry and uses the last, 800.
        for (String aSizelist : sizelist) {
            srcWidth = Integer.parseInt(aSizelist);
            if (srcWidth >= width) { break; }
        }

        // A chosen size of 0 or less leaves the URL unchanged.
        if (srcWidth > 0) {
            url = matcher.replaceFirst("w" + srcWidth);
        }

        return url;
    }

    /**
     * Override this method if you need to subset
     * which URL to handle.
     */
    public boolean canHandle(String url) {
        // Every string model is accepted; a URL without the marker passes through resizeUrl
        // unchanged.
        return true;
    }
}
