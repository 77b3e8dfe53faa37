/*
 * Tests Word import from the home screen and from inside a folder. Each test builds either a
 * minimal .docx (a zip holding only word/document.xml) or a plain text file in a temporary folder.
 * It answers the ACTION_GET_CONTENT picker with that file's URI, then checks the resulting toast
 * and the Doc rows in the database. Before each test the rows are deleted and the toast record is
 * reset, so counts and the latest toast belong to that test alone; the page size a test sets is
 * put back afterwards.
 */
package com.prilaria.pdf.scanner.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.docs.DocChildrenActivity;
import com.prilaria.pdf.scanner.pdf.PdfManager;
import com.prilaria.pdf.scanner.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Word import from the home screen and from a folder, through the system file picker's result.
 */
@RunWith(RobolectricTestRunner.class)
public class WordImportTest {

    /**
     * Gives each test its own directory; newFile fails if the name already exists, so each fixed
     * file name is created at most once per test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Deleting every Doc row makes the counts and loadAll results below reflect only this
        // test's import.
        LeApplication.getInstance().getDatabase().getDocDao().deleteAll();
        ShadowToast.reset();
    }

    @After
    public void tearDown() {
        // Puts the page size back to index 1 so the A5 choice made by the first test does not stay
        // in PdfManager for later tests.
        PdfManager.setPageSize(PdfManager.pageSizes[1]);
    }

    /** A .docx holding the given number of one-line paragraphs. */
    private Uri docx(int paragraphs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < paragraphs; i++) {
            // Each paragraph holds one run: the text "Line i", a tab, then "text", so 50
            // paragraphs give 50 short lines.
            body.append("<w:p><w:r><w:t>Line ").append(i).append("</w:t><w:tab/><w:t>text</w:t></w:r></w:p>");
        }
        File file = temp.newFile("letter.docx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><w:document xmlns:w="
                    + "\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>" + body
                    + "</w:body></w:document>").getBytes("UTF-8"));
        }
        return Uri.fromFile(file);
    }

    /** Clicks the Word entry, answers the picker with the file, and waits for the result toast. */
    private static String pick(Activity activity, Uri file) throws Exception {
        activity.findViewById(R.id.main_word).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Toasts are cleared after the click, so the wait below ends only on the toast raised
        // while handling this result.
        ShadowToast.reset();
        // Delivers RESULT_OK with the file URI as the data, the way the picker answers.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
        AlbumImportTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void wordFileFromHomeBecomesANewFolderOfPages() throws Exception {
        PdfManager.setPageSize(PdfManager.pageSizes[2]); // A5: 420 x 595 points
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(activity.getString(R.string.toast_import_doc_success), pick(activity, docx(50)));

        List<Doc> pages = LeApplication.getInstance().getDatabase().getDocDao().loadAll();
        // Fifty lines fill two A5 pages, while the three lines of the folder test fit on one; both
        // pages carry the same createTime, which puts them in one new folder.
        assertEquals(2, pages.size());
        assertEquals(pages.get(0).createTime, pages.get(1).createTime);
        Bitmap first = BitmapFactory.decodeFile(pages.get(0).cropPath);
        // The page bitmap is twice the page size in points: 420 x 2 = 840 wide and 595 x 2 = 1190
        // high.
        assertEquals(840, first.getWidth());
        assertEquals(1190, first.getHeight());
        // Text is drawn inside the margins; the margins stay white.
        assertTrue(darkPixels(first, 144, 144, 840 - 144, 300) > 100);
        // At this 2x scale a 144-pixel band is 72 points: the full-width rows 0 to 139 must hold
        // no dark pixel, while the block from 144 inward holds more than 100.
        assertEquals(0, darkPixels(first, 0, 0, 840, 140));
    }

    @Test
    public void folderImportAddsPagesAndRejectsOtherFiles() throws Exception {
        // The folder's createTime 4242 and name are what an imported page must copy, as the last
        // two asserts check.
        Doc folder = new Doc(null, "My folder", 4242L, 1L, "/origin", "/crop", 1);
        DocChildrenActivity activity = Robolectric.buildActivity(DocChildrenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DocChildrenActivity.class).putExtra("doc", folder))
                .setup().get();

        // A text file that is not a zip stands for a non-Word pick; it must raise the failure
        // toast and add no row.
        File text = temp.newFile("notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a word document".getBytes("UTF-8"));
        }
        assertEquals(activity.getString(R.string.toast_import_doc_failed), pick(activity, Uri.fromFile(text)));
        assertEquals(0, LeApplication.getInstance().getDatabase().getDocDao().count());

        assertEquals(activity.getString(R.string.toast_import_doc_success), pick(activity, docx(3)));
        List<Doc> pages = LeApplication.getInstance().getDatabase().getDocDao().loadAll();
        assertEquals(1, pages.size());
        assertEquals(4242L, pages.get(0).createTime);
        assertEquals("My folder", pages.get(0).folderName);
    }

    /**
     * Counts pixels in the half-open box [left, right) x [top, bottom) whose lowest byte, the blue
     * channel, is below 128; with black text on white this separates ink from paper.
     */
    private static int darkPixels(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if ((bitmap.getPixel(x, y) & 0xFF) < 128) {
                    count++;
                }
            }
        }
        return count;
    }
}
