/*
 * Defines the two sides of the document list screen: the View receives child lists and delete
 * results and gets its Presenter through ResultCallback, while the Presenter loads, reorders and
 * deletes documents.
 */
package com.prilaria.pdf.scanner.docs;

import com.prilaria.pdf.scanner.base.ResultCallback;
import com.prilaria.pdf.scanner.comom.Doc;

import java.util.List;

public interface DocsContract {

    interface View extends ResultCallback<Presenter> {

        /**
         * child doc list
         * @param docList
         */
        void showChildren(List<Doc> docList);

        /**
         * docs that were deleted
         * @param docList
         */
        void showAfterDelete(List<Doc> docList);
    }

    interface Presenter {
        void loadDocs();
        void loadChildren(Doc doc);
        void saveOrder(List<Doc> docs);
        void deleteDocs(boolean isRoot, List<Doc> docList);
    }
}
