/*
 * Ties the filter screen to thumbnail rendering: the presenter takes selections and completion,
 * and receives through onResult the callback that takes new bitmaps.
 */
package com.prilaria.pdf.scanner.filter;

import android.graphics.Bitmap;

import com.prilaria.pdf.scanner.base.ResultCallback;

public interface FilterContract {
    interface FilterPresenter extends ResultCallback<FilterContract.BitmapCallback> {
        void onFilterSelected(FilterItem filterItem);
        void onPreviewCreated();
    }

    interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }
}
