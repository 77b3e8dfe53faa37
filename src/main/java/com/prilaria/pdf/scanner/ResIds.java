package com.prilaria.pdf.scanner;

/**
 * Attribute sets read by the custom views; the indexes the views use follow the order of the
 * declare-styleable entries in values/home.xml.
 */
public final class ResIds {

    private ResIds() {
    }

    public static final class Styleable {
        /** 0 enabled, 1 countSelected, 2 tapered, 3 star margin, 4 star count, 5 star drawable, 6 star size. */
        public static final int[] CommonRatingBar = R.styleable.CommonRatingBar;

        /** 1 corner radius. */
        public static final int[] Le = R.styleable.Le;
    }
}
