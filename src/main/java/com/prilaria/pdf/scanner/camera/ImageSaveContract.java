/*
 * Pairs a sink that saves image bytes under a name with a presenter told the saved path.
 */
package com.prilaria.pdf.scanner.camera;

import com.prilaria.pdf.scanner.base.ResultCallback;

public interface ImageSaveContract {

    interface ImageSink {
        void save(final byte[] data, String fileName);
    }

    interface SavePresenter extends ResultCallback<ImageSink> {

        void onSaved(String path);

    }
}
