/*
 * Exercises DocDao the way folder lists use it: each row is a page, and pages that share
 * createTime form one folder. setUp empties the table so counts start at zero. page() builds a row
 * whose paths end in a short name. childNames reads a folder back by descending position, which
 * the tests treat as page order. One test merges rows into a DocList and reorders pages by
 * rewriting positions; the other deletes one folder by createTime.
 */
package com.prilaria.pdf.scanner.app;

import static org.junit.Assert.assertEquals;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.comom.DocList;
import com.prilaria.pdf.scanner.db.DocDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs DocsPresenter's queries through the DAO of the application's session.
 */
@RunWith(RobolectricTestRunner.class)
public class DocDaoTest {

    private DocDao dao;

    @Before
    public void setUp() {
        dao = LeApplication.getInstance().getDatabase().getDocDao();
        dao.deleteAll();
    }

    private static Doc page(long createTime, long position, String name) {
        // Folder name and createTime both come from createTime, so rows made with the same
        // createTime agree on their folder.
        return new Doc(null, "folder " + createTime, createTime, position, "/origin/" + name, "/crop/" + name, 2);
    }

    private List<String> childNames(long createTime) {
        List<String> names = new ArrayList<>();
        for (Doc doc : dao.queryBuilder().where(DocDao.Properties.CreateTime.eq(createTime))
                .orderDesc(DocDao.Properties.Position).list()) {
            // Strips the /origin/ prefix so assertions compare bare names such as a, b and c.
            names.add(doc.originPath.substring("/origin/".length()));
        }
        return names;
    }

    @Test
    public void pagesComeBackAsOneFolderInPageOrder() {
        // Inserted out of page order; the highest position is the first page.
        dao.insertInTx(Arrays.asList(page(1000L, 11L, "b"), page(1000L, 12L, "a"), page(1000L, 10L, "c")));
        dao.insert(page(2000L, 5L, "other"));

        DocList folders = new DocList();
        // Rows arrive by position, descending, so the folder's highest position comes first. The
        // test expects the merged folder to carry page a (position 12) and a childrenCount of 3.
        for (Doc doc : dao.queryBuilder().orderDesc(DocDao.Properties.Position, DocDao.Properties.CreateTime).list()) {
            folders.addDocMerging(doc);
        }
        assertEquals(2, folders.size());
        // The order of the two folders in DocList is not assumed, so the one with createTime 1000
        // is picked out.
        Doc folder = folders.get(0).createTime == 1000L ? folders.get(0) : folders.get(1);
        assertEquals(3, folder.childrenCount);
        assertEquals("/origin/a", folder.originPath);
        assertEquals("/crop/a", folder.cropPath);
        assertEquals(2, folder.filterType);
        assertEquals("folder 1000", folder.folderName);

        List<Doc> pages = dao.queryBuilder().where(DocDao.Properties.CreateTime.eq(1000L))
                .orderDesc(DocDao.Properties.Position).list();
        assertEquals(Arrays.asList("a", "b", "c"), childNames(1000L));

        // Reordering writes new positions for the same rows.
        pages.get(0).setPosition(1L);
        pages.get(2).setPosition(100L);
        dao.updateInTx(pages);
        assertEquals(Arrays.asList("c", "b", "a"), childNames(1000L));
        // The updates change rows in place: still three pages plus the other folder's one.
        assertEquals(4, dao.count());
    }

    @Test
    public void deletingAFolderRemovesOnlyItsPages() {
        dao.insertInTx(Arrays.asList(page(1000L, 2L, "a"), page(1000L, 1L, "b"), page(2000L, 1L, "other")));

        // Deletes in SQL by createTime; the 2000 folder's row must survive, and childNames queries
        // afresh to see it.
        dao.queryBuilder().where(DocDao.Properties.CreateTime.eq(1000L))
                .buildDelete().executeDeleteWithoutDetachingEntities();

        assertEquals(Arrays.<String>asList(), childNames(1000L));
        assertEquals(Arrays.asList("other"), childNames(2000L));
    }
}
