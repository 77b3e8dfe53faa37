package com.prilaria.pdf.scanner.preview;

import com.prilaria.pdf.scanner.base.ResultCallback;

/**
 * The view receives its presenter through ResultCallback. Neither interface declares any methods.
 */
public interface PreviewContract {

    public interface View extends ResultCallback<Presenter> {


    }

    public interface Presenter {


    }

    /**
     * The editor's side of the contract: it is handed its PreviewResult as a plain object.
     */
    public interface PreviewListener {
        void onCallbackReceived(Object callback);
    }

    public interface PreviewResult {
    }
}
