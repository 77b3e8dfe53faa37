/*
 * Registers itself with its view on construction. When handed docs, it removes them from the
 * database unless keepDocs is set, and for action 0 it deletes their image files on an io thread.
 */
package com.prilaria.pdf.scanner.preview;

import android.text.TextUtils;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.util.FileUtils;
import com.prilaria.pdf.scanner.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

import org.greenrobot.greendao.DaoException;

public class PreviewPresenter implements PreviewContract.Presenter {

    private final PreviewContract.View view;
    private final String tag = getClass().getSimpleName();

    public PreviewPresenter(PreviewContract.View view) {
        this.view = view;
        // The view receives the presenter as soon as it is constructed, after the view field is
        // set.
        view.onResult(this);
    }

    public void processDocs(ArrayList<Doc> docs, PreviewOptions options) {

        // A null or empty list does nothing.
        if (docs != null && docs.size() > 0) {
            if (!options.keepDocs) {
                try {
                    // deleteInTx removes all rows in one transaction. Errors are only logged, so
                    // file deletion for action 0 still proceeds.
                    LeApplication.getInstance().getDatabase().getDocDao().deleteInTx(docs);
                } catch (DaoException e) {
                    Logger.error(tag, "db do not contains this data", e);
                } catch (Exception e) {
                    Logger.error(tag, e);
                }
            }
            // File deletion does not depend on keepDocs. Example: keepDocs true and action 0 keep
            // the database rows but delete the files.
            if (options.action == 0) {

                Observable.create((ObservableOnSubscribe<Object>) emitter -> deleteDocFiles(docs, emitter)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(o -> consumeResult(o));
            }

        }
    }

    /**
     * Collects up to three paths per doc (crop, origin, temp), skipping null docs and empty paths,
     * and deletes them in one call only when at least one was found.
     */
    private static void deleteDocFiles(ArrayList<Doc> docs, io.reactivex.ObservableEmitter emitter) {
        ArrayList<String> ret = new ArrayList<>();
        for (Doc item : docs) {
            if (item != null) {
                if (!TextUtils.isEmpty(item.cropPath)) {
                    ret.add(item.cropPath);
                }
                if (!TextUtils.isEmpty(item.originPath)) {
                    ret.add(item.originPath);
                }
                if (!TextUtils.isEmpty(item.tempPath)) {
                    ret.add(item.tempPath);
                }
            }
        }
        if (ret.size() > 0) {
            FileUtils.deleteFiles(ret);

        }
    }

    private static void consumeResult(Object o) {


    }
}
