package com.prilaria.pdf.scanner.image;

import com.bumptech.glide.load.b.a.a_2;
import com.bumptech.glide.load.b.g;
import com.bumptech.glide.load.b.m;
import com.bumptech.glide.load.b.n;
import com.bumptech.glide.load.b.o;
import com.bumptech.glide.load.b.r;
import com.bumptech.glide.load.i;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResizeUrlLoader extends a_2 {

    /**
     * One static instance built with 150 is shared by every loader the factory creates.
     */
    private final static m<String, g> cache = new m<>(150L);
    /**
     * Captures the dash-separated list inside the marker. For example, "__w-320-640-1080__"
     * captures "320-640-1080".
     */
    private final static Pattern WIDTH_PATTERN = Pattern.compile("__w-((?:-?\\d+)+)__");

    @Override
    public boolean a(Object s) {
        return canHandle((String)s);
    }

    @Override
    protected String b(Object s, int width, int height, i options) {
        return resizeUrl((String)s, width, height, options);
    }

    public static class ResizeUrlLoaderFactory implements o<String,InputStream>{

        @Override
        public n<String, InputStream> a(r multiFactory) {
            return new ResizeUrlLoader(multiFactory.a(g.class, InputStream.class), cache);
        }
    }


    public ResizeUrlLoader(n urlLoader, m urlCache) {
        super(urlLoader, urlCache);
    }

    // Replaces "__w-A-B-...__" with "w" plus the first listed width not below the requested one (else the last).
    protected String resizeUrl(String url, int width, int height, i options) {
        Matcher matcher = WIDTH_PATTERN.matcher(url);
        if (!matcher.find()) {
            return url;
        }
        String srcWidthPattern = matcher.group(1);
        String[] sizelist = srcWidthPattern.split("-");
        int srcWidth = 0;
        // The width stays at the last parsed entry when none is large enough. With list
        // 320-640-1080, a request of 500 picks 640 and a request of 2000 picks 1080.
        for (String aSizelist : sizelist) {
            srcWidth = Integer.parseInt(aSizelist);
            if (srcWidth >= width) { break; }
        }

        // A chosen width of 0 or less leaves the URL, marker included, unchanged.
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
        // By default every URL is accepted.
        return true;
    }
}
