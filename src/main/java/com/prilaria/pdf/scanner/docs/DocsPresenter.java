/*
 * Runs document queries and updates through DocDao on the RxJava io scheduler and passes results
 * to the view on the Android main thread. Every load drops rows whose original image file no
 * longer exists before calling view.showChildren. The root load also collects rows through
 * DocList.addDocMerging and sorts them by creation time. Folders are keyed by createTime, so
 * loading children and deleting non-root entries both match on that column. Saving the order
 * writes descending position values, so the Position order used by the queries follows the list
 * order.
 */
package com.prilaria.pdf.scanner.docs;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.comom.DocList;
import com.prilaria.pdf.scanner.db.DocDao;
import com.prilaria.pdf.scanner.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of DocsContract
 */
public class DocsPresenter implements DocsContract.Presenter {

    private final String tag = getClass().getSimpleName();

    private final DocsContract.View view;

    /**
     * The presenter hands itself to the view inside the constructor, so the view has it as soon as
     * construction finishes.
     */
    public DocsPresenter(DocsContract.View view) {
        this.view = view;
        view.onResult(this);
    }

    @Override
    public void loadDocs() {
        Observable.create(this::queryAllDocs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::deliverChildren);
    }

    private void queryAllDocs(final ObservableEmitter<DocList> emitter) {
        LeApplication app = LeApplication.getInstance();
        DocDao docDao = app.getDatabase().getDocDao();

        // Rows come sorted by position and then by create time, both descending. The date sort
        // below then sets the final order.
        List<Doc> list = docDao.queryBuilder().orderDesc(DocDao.Properties.Position, DocDao.Properties.CreateTime).list();
        Logger.debug(tag, "doc size:"+list.size());

        DocList data = new DocList();
        for (Doc doc : list) {
            if (doc == null) {
                continue;
            }
            // A row whose original file is missing is skipped, so it never reaches the view, but
            // it stays in the database.
            File f = new File(doc.getOriginPath());
            if (!f.exists()) {
                continue;
            }
            data.addDocMerging(doc);
        }
        Collections.sort(data, (doc1, doc2) -> DocsPresenter.compareByDate(doc1, doc2));
        emitter.onNext(data);
        emitter.onComplete();
    }

    /**
     * Descending by createTime: doc1 at 1000 and doc2 at 2000 give a positive value, which places
     * doc2 first. Null entries compare as equal.
     */
    private static int compareByDate(Doc doc1, Doc doc2) {
        if (doc1==null || doc2==null) {
            return 0;
        }
        return Long.compare(doc2.createTime, doc1.createTime);
    }

    private void deliverChildren(ArrayList children) {
        view.showChildren(children);
    }

    @Override
    public void loadChildren(final Doc doc) {
        Observable.<ArrayList<Doc>>create(s -> queryChildren(doc, s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer(){
                    @Override
                    public void accept(Object obj) {
                        deliver((ArrayList<Doc>) obj);
                    }

                    public void deliver(ArrayList<Doc> docs) {
                        view.showChildren(docs);
                    }
                });
    }

    private void queryChildren(final Doc doc, final ObservableEmitter<ArrayList<Doc>> docEmitter) {
        LeApplication app = LeApplication.getInstance();

        DocDao docDao = app.getDatabase().getDocDao();
        // Children are the rows whose createTime equals the parent's createTime, so a folder is
        // identified by its createTime.
        List<Doc> list = docDao.queryBuilder().where(DocDao.Properties.CreateTime.eq(doc.createTime)).orderDesc(DocDao.Properties.Position).list();
        ArrayList<Doc> children;
        // A new ArrayList is made only when the DAO returns some other List type. Either way, the
        // removals below change the same list that is emitted.
        if (!(list instanceof ArrayList)) {
            children = new ArrayList<>(list);
        } else {
            children = (ArrayList<Doc>) list;
        }
        Logger.debug(tag, "load children");
        // Children whose original file is missing are removed from the emitted list only; their
        // rows stay in the database.
        for (Iterator<Doc> iterator = children.iterator();iterator.hasNext();) {
            Doc next = iterator.next();
            Logger.debug(tag, "position=" + next.getPosition());
            File file = new File(next.originPath);
            if (!file.exists()) {
                Logger.debug(tag, " file not exists ,remove it ");
                iterator.remove();
            }
        }
        docEmitter.onNext(children);
        docEmitter.onComplete();
    }

    @Override
    public void deleteDocs(boolean isRoot, List<Doc> removed) {
        Logger.debug(tag, "Deleting docs");
        // A null or empty list schedules nothing, so the view gets no showAfterDelete call.
        if (removed==null || removed.isEmpty()) {
            return;
        }
        Observable.<Integer>create(s -> deleteInBackground(isRoot, removed, s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> DocsPresenter.this.notifyDeleted(removed, count));
    }

    private static void deleteInBackground(boolean isRoot, List<Doc> removed, ObservableEmitter<Integer> docEmitter) {
        LeApplication application = LeApplication.getInstance();
        DocDao docDao = application.getDatabase().getDocDao();
        // For the root, the given docs themselves are deleted. Otherwise every row sharing
        // each entry's createTime, the entry included, is deleted.
        if (isRoot) {
            docDao.deleteInTx(removed);
        } else {
            for (Doc item : removed) {
                docDao.queryBuilder().where(DocDao.Properties.CreateTime.eq(item.getCreateTime()))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
        // send deleted info
        docEmitter.onNext(removed.size());
        docEmitter.onComplete();
    }

    /**
     * The view gets back the same list that was passed to deleteDocs. The count it carries is that
     * list's size.
     */
    private void notifyDeleted(List<Doc> removed, Integer deletedCount) {
        view.showAfterDelete(removed);
    }

    @Override
    public void saveOrder(final List<Doc> docs) {
        if (docs==null || docs.isEmpty()) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Integer>(){
            @Override
            public void subscribe(ObservableEmitter<Integer> docEmitter) {
                Logger.debug(tag, "before sort docs");
                for (Doc doc : docs) {
                    Logger.debug(tag, "position=" + doc.getPosition());
                }
                // Positions count down from the current time plus the list size. With 3 docs at
                // time T they become T+3, T+2 and T+1, so the first doc gets the largest value and
                // the descending Position queries return the docs in list order. Null entries are
                // skipped and keep their old value.
                long startTime = System.currentTimeMillis()+docs.size();
                for (Doc doc : docs) {
                    if (doc==null) {
                        continue;
                    }
                    doc.setPosition(startTime);
                    startTime--;
                }
                LeApplication application = LeApplication.getInstance();
                DocDao docDao = application.getDatabase().getDocDao();
                // All entries are written with their new positions in one transaction.
                docDao.updateInTx(docs);
                docEmitter.onNext(docs.size());
                Logger.debug(tag, "after sort docs");
                for (Doc doc : docs) {
                    Logger.debug(tag, "position=" + doc.getPosition());
                }
            }

        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onSortFinished);
    }

    private void onSortFinished(Integer count) {
        Logger.debug(tag, "sort docs finished.");
    }

}
