/*
 * Passes new bitmaps on to thumbnail rendering: constructing it registers it on the presenter
 * through onResult, and onBitmapReady regenerates thumbnails, ending in
 * presenter.onPreviewCreated.
 */
package com.prilaria.pdf.scanner.filter;

import android.graphics.Bitmap;

public class FilterPresenterBinder implements FilterContract.BitmapCallback {

    private final FilterContract.FilterPresenter presenter;

    public FilterPresenterBinder(FilterContract.FilterPresenter presenter) {
        this.presenter = presenter;
        presenter.onResult(this);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        FilterManager.generatePreviews(bitmap, presenter);
    }
}
