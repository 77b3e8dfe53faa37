/*
 * Drives PreviewActivity under Robolectric through paging, renaming, deleting, editing, saving and
 * OCR, and checks the screen, the Doc table and the image files on disk. Each test writes its
 * pages as real JPEG files into FileUtils.getImageDir() and opens the activity through a
 * PreviewOptions extra that carries an action, the docs and a starting position. Action 1 is used
 * with folders already inserted through DocDao, and action 0 with camera pages that have not been
 * saved yet. Work posted to the main looper is flushed with idle. Results that arrive off the main
 * thread (thumbnails, file removal, OCR) are polled with waitFor. Dialogs are reached through
 * ShadowDialog.getLatestDialog, so each step must act on the dialog opened just before it.
 */
package com.prilaria.pdf.scanner.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.OCR.OCRAdapter;
import com.prilaria.pdf.scanner.OCR.OcrManager;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.db.DocDao;
import com.prilaria.pdf.scanner.ui.EditActivity;
import com.prilaria.pdf.scanner.ui.PreviewActivity;
import com.prilaria.pdf.scanner.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.LocalAiServer;

@RunWith(RobolectricTestRunner.class)
public class PreviewJobsTest {

    @Before
    public void setUp() {
        Glide.tearDown();   // a process-wide singleton: restart it on this test's application
    }

    @Test
    public void pagerThumbnailsAndIndicatorStayInStep() throws Exception {
        // Starts on the second of three saved pages, so the indicator reads position plus one over
        // the page count.
        PreviewActivity preview = open(1, folder("Trip", 3), 1);
        assertShown(preview, 1, "2/3");

        // Clicking a thumbnail must move the pager. Reaching the holder needs the strip laid out,
        // which the visible() call in open provides.
        strip(preview).findViewHolderForAdapterPosition(2).itemView.performClick();
        // The page change and the thumbnail selection are applied through posted work, so the
        // looper is flushed before asserting.
        idle();
        assertShown(preview, 2, "3/3");

        ((ViewPager) preview.findViewById(R.id.pre_viewpager)).setCurrentItem(0);
        idle();
        assertShown(preview, 0, "1/3");

        back(preview);   // nothing changed: leaves without asking
        assertTrue(preview.isFinishing());
    }

    @Test
    public void renameDeleteAndLeaveOnlyAfterConfirming() throws Exception {
        // Starts on position 2, the last of three pages, so the later delete exercises the
        // last-position case.
        PreviewActivity preview = open(1, folder("Trip", 3), 2);

        // Tapping the title opens the rename dialog, which then becomes the latest dialog.
        preview.findViewById(R.id.tv_title).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.le_dialog_edit)).setText("Receipts");
        rename.findViewById(R.id.le_dialog_positive).performClick();
        assertEquals("Receipts", text(preview.findViewById(R.id.tv_title)));
        // The new name is placed on the result intent as "new_name" while the activity is still
        // open.
        assertEquals("Receipts", shadowOf(preview).getResultIntent().getStringExtra("new_name"));
        // Renaming is written to the table at once for every page of the folder, while a deletion
        // waits for saving, as the final count shows.
        for (Doc doc : dao().loadAll()) {
            assertEquals("Receipts", doc.folderName);
        }

        // deleting the last position moves to the page before it
        confirm(preview, R.id.delete_preview);
        assertShown(preview, 1, "2/2");

        // With a deletion pending, back must ask for confirmation instead of finishing.
        back(preview);
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals(preview.getString(R.string.confirm_quit), text(quit.findViewById(R.id.le_dialog_text)));
        assertFalse(preview.isFinishing());
        // The negative button leaves without saving, so the deleted page is still in the table
        // afterwards.
        quit.findViewById(R.id.le_dialog_negative).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(3, dao().count());   // left without saving: nothing deleted
    }

    @Test
    public void deletingTheOnlyPageRemovesTheFolder() throws Exception {
        // A one-page folder, opened on that page.
        PreviewActivity preview = open(1, folder("Solo", 1), 0);
        confirm(preview, R.id.delete_preview);

        // Deleting the only page finishes at once with RESULT_OK and the "pre_delete_doc" flag,
        // and removes the row right away rather than waiting for a save.
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertTrue(shadowOf(preview).getResultIntent().getBooleanExtra("pre_delete_doc", false));
        assertEquals(0, dao().count());
    }

    @Test
    public void cameraBatchSavesKeptPagesAndDropsTheDeletedPagesFiles() throws Exception {
        // Two camera pages that are never inserted. Each has a 40x30 crop file next to its 60x40
        // origin file, so removal of both files can be checked.
        ArrayList<Doc> docs = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Doc doc = page("Batch", i);
            doc.cropPath = jpeg("crop" + i, 40, 30, Color.GRAY);
            docs.add(doc);
        }
        PreviewActivity preview = open(0, docs, 0);
        confirm(preview, R.id.delete_preview);
        assertShown(preview, 0, "1/1");

        // On this screen the save action is child 0 of the menu group. Saving inserts only the
        // page that was kept.
        okButton(preview, 0).performClick();
        assertTrue(preview.isFinishing());
        List<Doc> saved = dao().loadAll();
        assertEquals(1, saved.size());
        assertEquals(docs.get(1).originPath, saved.get(0).originPath);
        // The deleted page's origin and crop files are removed off the main thread, so this polls
        // for it. The kept page's crop must survive.
        waitFor(() -> !new File(docs.get(0).originPath).exists() && !new File(docs.get(0).cropPath).exists());
        assertTrue(new File(docs.get(1).cropPath).exists());
    }

    @Test
    public void editedPageIsShownAndSavedAsItsCrop() throws Exception {
        PreviewActivity preview = open(1, folder("Trip", 2), 1);
        // Both pages start as 60x40 landscape. landscape returns null until the thumbnail loads,
        // so comparing to Boolean.TRUE also covers the not-yet-loaded case.
        waitFor(() -> landscape(pageImage(preview, 1)) == Boolean.TRUE);
        preview.findViewById(R.id.edit_pre).performClick();
        // The edit button only records a started intent. The editor is then built by hand from
        // that same intent.
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());

        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        // Waits for the crop image to load before rotating, because the rotate control acts on the
        // loaded image.
        waitFor(() -> ((ImageView) editor.findViewById(R.id.crop_iv)).getDrawable() != null);
        View rotate = editor.findViewById(R.id.rotate_img);
        assertTrue(rotate.isShown());
        // Rotate, reset, rotate gives one net quarter turn, which proves that reset undoes the
        // earlier rotation.
        rotate.performClick();
        editor.findViewById(R.id.reset_text).performClick();   // back to the page as it came
        rotate.performClick();
        // In the editor the confirm action is child 1 of the menu group.
        okButton(editor, 1).performClick();
        waitFor(editor::isFinishing);

        Intent result = shadowOf(editor).getResultIntent();
        String temp = result.getStringExtra("temp_path");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size and MIME type of the saved edit, without decoding
        // its pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(temp, bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertTrue(bounds.outHeight > bounds.outWidth);   // the 60x40 page turned a quarter

        // Hands the editor's result back to the preview as if the editor had returned. Page 1 must
        // switch to the portrait edit while page 0 stays landscape.
        shadowOf(preview).receiveResult(edit, Activity.RESULT_OK, result);
        waitFor(() -> landscape(pageImage(preview, 1)) == Boolean.FALSE);
        assertEquals(Boolean.TRUE, landscape(pageImage(preview, 0)));

        okButton(preview, 0).performClick();
        // Finds the row with Position 1. unique() expects at most one such row.
        Doc saved = dao().queryBuilder().where(DocDao.Properties.Position.eq(1)).unique();
        // The edited file becomes the page's crop path and is kept on disk after saving.
        assertEquals(temp, saved.cropPath);
        assertTrue(new File(temp).exists());
    }

    @Test
    public void ocrReadsThePageShown() throws Exception {
        // Points OCR at the local stub server through the "ocr.server" system property, using the
        // string LocalAiServer.start returns.
        System.setProperty("ocr.server", LocalAiServer.start(0));
        try {
            ArrayList<Doc> docs = folder("Notes", 1);
            // The second page is rendered text, while the first is a plain red field. A result of
            // "PAGE TWO" therefore shows that the page currently shown was read.
            Doc printed = page("Notes", 1);
            printed.originPath = printed("PAGE TWO");
            docs.add(printed);
            PreviewActivity preview = open(1, docs, 0);
            strip(preview).findViewHolderForAdapterPosition(1).itemView.performClick();
            idle();

            preview.findViewById(R.id.ocr_pre).performClick();
            // Picks an engine option in the chooser dialog. The result dialog then replaces the
            // chooser as the latest dialog.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ocr_tencent).performClick();
            // Waits until the latest dialog both holds the result list and is showing, since
            // recognition finishes asynchronously.
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ocr_recycler_view) != null
                    && ShadowDialog.getLatestDialog().isShowing());
            RecyclerView lines = ShadowDialog.getLatestDialog().findViewById(R.id.ocr_recycler_view);
            assertEquals("PAGE TWO", ((OCRAdapter) lines.getAdapter()).items.get(0));
        } finally {
            // Clears the property and stops OcrManager even when the test fails, so later tests
            // inherit neither the server address nor a running manager.
            System.clearProperty("ocr.server");
            OcrManager.stop();
        }
    }

    /**
     * setup() runs create, start and resume, and visible() attaches the window so views are
     * measured and laid out. idle() then runs work the activity posted while starting.
     */
    private static PreviewActivity open(int action, ArrayList<Doc> docs, int position) {
        Intent intent = new Intent(LeApplication.getInstance(), PreviewActivity.class).putExtra("TO_PREVIEW_OPTIONS",
                new PreviewOptions.PreviewOptionsBuilder().setAction(action).setDocs(docs).setPosition(position).build());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().visible().get();
        idle();
        return preview;
    }

    /** Saved folder of landscape pages, 60x40, told apart by position. */
    private static ArrayList<Doc> folder(String name, int pages) throws Exception {
        ArrayList<Doc> docs = new ArrayList<>();
        for (int i = 0; i < pages; i++) {
            docs.add(page(name, i));
        }
        // Inserts all pages in one transaction, so the tests see them as an already saved folder.
        dao().insertInTx(docs);
        return docs;
    }

    /**
     * Position 0 is red and every other position is blue. The file name is the folder name plus
     * the position, so the pages of one folder get separate files.
     */
    private static Doc page(String name, int position) throws Exception {
        Doc doc = new Doc(null, name, System.currentTimeMillis(), position,
                jpeg(name + position, 60, 40, position == 0 ? Color.RED : Color.BLUE), null, 1);
        return doc;
    }

    /**
     * A solid-colour bitmap of the given size, written out as a JPEG.
     */
    private static String jpeg(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return write(bitmap, name + ".jpg");
    }

    /**
     * 900x300 white page with the text drawn at size 90, with its baseline at y 180 and in the
     * default paint colour. It is always written to "printed.jpg".
     */
    private static String printed(String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(90);
        canvas.drawText(text, 60, 180, paint);
        return write(bitmap, "printed.jpg");
    }

    /**
     * Compresses at quality 95 into the app's image directory. try-with-resources closes the
     * stream before the path is returned.
     */
    private static String write(Bitmap bitmap, String name) throws Exception {
        File file = new File(FileUtils.getImageDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    private static DocDao dao() {
        return LeApplication.getInstance().getDatabase().getDocDao();
    }

    private static RecyclerView strip(PreviewActivity preview) {
        return preview.findViewById(R.id.pre_listview);
    }

    /** The pager, the thumbnail marks and the indicator all name the same page. */
    private static void assertShown(PreviewActivity preview, int page, String indicator) {
        // Checks all three views together: the pager item, the indicator text, and that exactly
        // the thumbnail at the page index is selected.
        assertEquals(page, ((ViewPager) preview.findViewById(R.id.pre_viewpager)).getCurrentItem());
        assertEquals(indicator, text(preview.findViewById(R.id.which_page)));
        RecyclerView strip = strip(preview);
        // Reads every adapter position, so every thumbnail must have a bound holder; the few pages
        // these tests use fit on screen.
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            assertEquals("thumbnail " + i, i == page, strip.findViewHolderForAdapterPosition(i).itemView.isSelected());
        }
    }

    /** Thumbnail image of a page; null until loaded. */
    private static Drawable pageImage(PreviewActivity preview, int page) {
        // A thumbnail scrolled out of view or not yet bound has no holder, and this returns null
        // for it.
        RecyclerView.ViewHolder holder = strip(preview).findViewHolderForAdapterPosition(page);
        return holder == null ? null : ((ImageView) holder.itemView.findViewById(R.id.preview_thumb)).getDrawable();
    }

    private static Boolean landscape(Drawable drawable) {
        // A drawable with no intrinsic size reports a width of zero or less. Treating that as not
        // loaded returns null instead of a wrong orientation.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return null;
        }
        return drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight();
    }

    /**
     * Clicks the button, then the positive button of the confirmation dialog it opened, then
     * flushes the resulting work.
     */
    private static void confirm(PreviewActivity preview, int button) {
        preview.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.le_dialog_positive).performClick();
        idle();
    }

    private static void back(Activity activity) {
        // Calls onKeyDown directly, so only the activity's own back-key handling runs, with no
        // dispatch through the view tree.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The index of the wanted child in the menu group differs by screen: 0 in the preview and 1 in
     * the editor.
     */
    private static View okButton(Activity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.menu)).getChildAt(index);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        // Runs every main-looper task that is due now. It does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Deadline of twenty seconds. Sleeping 50 ms between checks lets background threads make
        // progress, and each pass idles first so their posted results are applied.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Reached only when the deadline passes with the condition still false.
        fail("condition not met in time");
    }
}
