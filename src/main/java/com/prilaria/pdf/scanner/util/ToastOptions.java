/*
 * Holder for toast gravity, offsets and duration, filled only by Builder.build, which copies the
 * builder's fields. The Builder sets gravity through setGravity and duration through its public
 * field; the offsets stay 0.
 */
package com.prilaria.pdf.scanner.util;

/**
 * <p>
 * Toast的一些设置项。
 * </p>
 */
public class ToastOptions {

    private int gravity;
    private int xOffset;
    private int yOffset;
    private int duration;

    public int getGravity() {
        return gravity;
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public int getDuration() {
        return duration;
    }

    public static class Builder {

        private int gravity;
        private int xOffset;
        private int yOffset;
        /**
         * Public, so callers assign the duration directly; left unset it is 0, the value of
         * Toast.LENGTH_SHORT.
         */
        public int duration;

        /**
         * 设置显示位置，{@link android.view.Gravity}
         */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToastOptions build() {
            ToastOptions options = new ToastOptions();
            options.gravity = gravity;
            options.xOffset = xOffset;
            options.yOffset = yOffset;
            options.duration = duration;
            return options;
        }
    }
}
