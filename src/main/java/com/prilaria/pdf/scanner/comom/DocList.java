/*
 * A list of docs in which a doc whose create time matches an existing entry is not stored.
 * Instead, that entry's childrenCount goes up by one.
 */
package com.prilaria.pdf.scanner.comom;

import java.util.ArrayList;

public class DocList extends ArrayList<Doc> {

    /**
     * Routing the plain List add through merging means every add call on the list merges. It
     * returns false when the doc was merged and not stored.
     */
    @Override
    public boolean add(Doc doc) {
        return addDocMerging(doc);
    }

    // docs with the same create time are merged into one entry that counts them
    public boolean addDocMerging(Doc doc) {
        // This is a linear scan, so adding n docs costs on the order of n² comparisons.
        Doc sameDoc = findByCreateTime(doc.getCreateTime());
        if (sameDoc == null) {
            // Any incoming childrenCount is overwritten with 1.
            doc.childrenCount = 1;
            return super.add(doc);
        } else {
            sameDoc.childrenCount ++;
            return false;
        }
    }

    private Doc findByCreateTime(long createTime) {
        for (Doc oldDoc : this) {
            if (oldDoc.getCreateTime() == createTime) {
                return oldDoc;
            }
        }
        return null;
    }
}
