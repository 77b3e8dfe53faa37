/*
 * Drops any click that comes within 1000 ms of the last accepted one and passes the rest to
 * onSafeClick.
 */
package com.prilaria.pdf.scanner.view;

import android.view.View;

public abstract class SafeClickListener implements View.OnClickListener {
    /**
     * Static, so every instance shares it: an accepted click on one button also blocks the others.
     */
    private static long lastClickTime;

    @Override
    public void onClick(View v) {

        long time = System.currentTimeMillis();

        if (time - lastClickTime < 1000) {
            return;
        }

        lastClickTime = time;

        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
