/*
 * Robolectric tests that drive MainActivity and DocChildrenActivity against the application's real
 * DocDao table, then check both the views on screen and the stored rows. Each test starts from an
 * empty table, inserts pages backed by small PNG files, clicks views and runs the main looper.
 * Pages belong to a folder by their createTime, which also ends up in the folder name, and
 * position orders the pages within a folder. The waitFor and click helpers run work queued on the
 * main looper so background loads land before the assertions. openFolder turns the intent recorded
 * by a grid tap into a DocChildrenActivity.
 */
package com.prilaria.pdf.scanner.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.db.DocDao;
import com.prilaria.pdf.scanner.docs.DocChildrenActivity;
import com.prilaria.pdf.scanner.docs.DocsFragment;
import com.prilaria.pdf.scanner.ui.MainActivity;
import com.prilaria.pdf.scanner.util.DateUtils;
import com.prilaria.pdf.scanner.view.EditDialog;
import com.prilaria.pdf.scanner.view.LeDialog;
import com.prilaria.pdf.scanner.view.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home jobs from the application's own start: the folder grid, a folder's pages, renaming,
 * selecting and deleting, reordering and back.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * These createTime values key the two folders. OTHER is newer, so it comes first in the
     * newest-first root grid and FOLDER sits at position 1.
     */
    private static final long FOLDER = 1000L;
    private static final long OTHER = 2000L;

    /**
     * Set again in every setUp and shared by the insert and query helpers.
     */
    private DocDao dao;

    @Before
    public void setUp() throws Exception {
        dao = LeApplication.getInstance().getDatabase().getDocDao();
        // Clearing the table means that only rows inserted by the current test count in the grid
        // and in the DAO queries.
        dao.deleteAll();
    }

    /** Folder FOLDER holds pages a, b, c in that order; folder OTHER holds one page. */
    private void insertDocs() throws Exception {
        // The pages go in out of position order, so the folder view has to sort by position,
        // descending. That gives a (30), b (20), c (10), whatever order the rows were inserted in.
        dao.insert(page(FOLDER, 30, "a"));
        dao.insert(page(FOLDER, 10, "c"));
        dao.insert(page(FOLDER, 20, "b"));
        dao.insert(page(OTHER, 5, "z"));
    }

    /**
     * Writes a 40x60 gray PNG named after the page into the files directory, so that thumbnails
     * decode a real image. Both path arguments of the Doc point to that one file, and the folder
     * name is "Folder " followed by the createTime.
     */
    private Doc page(long createTime, long position, String name) throws Exception {
        File file = new File(LeApplication.getInstance().getFilesDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Doc(null, "Folder " + createTime, createTime, position, file.getPath(), file.getPath(), 1);
    }

    /**
     * Checks the condition first and returns at once if it already holds. Otherwise, each round
     * sleeps 20 ms and then runs everything queued on the main looper. After 10 seconds the assert
     * fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clicks and runs what the click posts (ButterKnife's debounce re-enables clicks by a post). */
    private static void click(View view) {
        // performClick returns true only when a click listener ran, so the assert also proves the
        // view is clickable.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView grid(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.documents_data);
    }

    /** Waits until the grid shows the given number of entries (plus its trailing spacer). */
    private static RecyclerView waitForEntries(Activity activity, int entries) throws InterruptedException {
        RecyclerView grid = grid(activity);
        // With entries folders the adapter holds entries + 1 items because of the spacer, for
        // example 2 folders give a count of 3. With none it holds 0. The last real entry must also
        // have a view holder, so entry() will not return null afterwards.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == (entries == 0 ? 0 : entries + 1)
                && (entries == 0 || grid.findViewHolderForAdapterPosition(entries - 1) != null));
        return grid;
    }

    private static View entry(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // callers wait with waitForEntries first.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View titleAction(Activity activity, int index) {
        // Returns the index-th child of the menu group. These tests use index 0 at the root and
        // index 2 inside a folder as the edit action.
        return ((ViewGroup) activity.findViewById(R.id.menu)).getChildAt(index);
    }

    private static DocsFragment fragment(Activity activity, int container) {
        // Both activities host a DocsFragment in a support container: main_content at the root and
        // doc_children_content in a folder.
        return (DocsFragment) ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(container);
    }

    private MainActivity startMain() {
        // setup() takes the activity through create, start and resume, so the fragment and the
        // grid exist on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Robolectric only records the intent from the tap and does not start the activity, so the
     * helper reads it back, checks its target and builds the activity from it. Position 1 is
     * FOLDER, because the newer OTHER is at 0.
     */
    private DocChildrenActivity openFolder(MainActivity main, int position) throws InterruptedException {
        RecyclerView grid = waitForEntries(main, 2);
        click(entry(grid, position).findViewById(R.id.item_documents_image));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DocChildrenActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DocChildrenActivity.class, intent).setup().get();
    }

    /**
     * Reads the stored order, by position descending to match the folder view, as file names. The
     * reorder and delete tests compare it with shownPages.
     */
    private List<String> pageNames(long createTime) {
        List<String> names = new ArrayList<>();
        for (Doc doc : dao.queryBuilder().where(DocDao.Properties.CreateTime.eq(createTime))
                .orderDesc(DocDao.Properties.Position).list()) {
            names.add(new File(doc.originPath).getName());
        }
        return names;
    }

    /**
     * Reads the fragment's list instead of the views, so it also covers pages that are not laid
     * out.
     */
    private static List<String> shownPages(DocChildrenActivity activity) {
        List<String> names = new ArrayList<>();
        for (Doc doc : fragment(activity, R.id.doc_children_content).getChildDocs()) {
            names.add(new File(doc.originPath).getName());
        }
        return names;
    }

    @Test
    public void startShowsOneEntryPerFolder() throws Exception {
        insertDocs();
        MainActivity main = startMain();
        // At the root, the title bar shows the app name.
        assertEquals(main.getString(R.string.app_name), text(main.findViewById(R.id.titlebar), R.id.tv_title));
        assertTrue(fragment(main, R.id.main_content) != null);

        RecyclerView grid = waitForEntries(main, 2);
        // Newest folder first; each entry shows its name, date and page count.
        View first = entry(grid, 0);
        View second = entry(grid, 1);
        assertEquals("Folder " + OTHER, text(first, R.id.item_documents_name));
        assertEquals("Folder " + FOLDER, text(second, R.id.item_documents_name));
        // The date shown comes from the folder's createTime.
        assertEquals(DateUtils.formatDate(FOLDER), text(second, R.id.item_documents_date));
        // The count shows how many pages the folder has: three pages in FOLDER, one in OTHER.
        assertEquals("3", text(second, R.id.item_documents_count));
        assertEquals("1", text(first, R.id.item_documents_count));
        assertEquals(View.GONE, main.findViewById(R.id.empty_bg_layout).getVisibility());
        // Thumbnails load after the grid binds, so the test waits for the drawable to appear.
        waitFor(() -> ((android.widget.ImageView) entry(grid, 1).findViewById(R.id.item_documents_image)).getDrawable() != null);
    }

    @Test
    public void foldersWeeksApartStayNewestFirst() throws Exception {
        long now = System.currentTimeMillis();
        long hour = 3600_000L;
        // Folders from 40 days, 1 hour and 2 days ago are inserted out of order. The grid must
        // still list them by createTime, newest first, across that spread.
        dao.insert(page(now - 40 * 24 * hour, 1, "old"));
        dao.insert(page(now - hour, 1, "new"));
        dao.insert(page(now - 2 * 24 * hour, 1, "mid"));
        RecyclerView grid = waitForEntries(startMain(), 3);
        assertEquals("Folder " + (now - hour), text(entry(grid, 0), R.id.item_documents_name));
        assertEquals("Folder " + (now - 2 * 24 * hour), text(entry(grid, 1), R.id.item_documents_name));
        assertEquals("Folder " + (now - 40 * 24 * hour), text(entry(grid, 2), R.id.item_documents_name));
    }

    @Test
    public void startWithoutDocsShowsTheEmptyBackground() throws Exception {
        MainActivity main = startMain();
        // With no docs there is no spacer, so waiting for the adapter is enough and its count must
        // be 0.
        waitFor(() -> grid(main).getAdapter() != null);
        assertEquals(0, grid(main).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_bg_layout).getVisibility());
        // No docs, no edit action.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.menu)).getChildCount());
    }

    @Test
    public void tapOnFolderListsItsPagesInPageOrder() throws Exception {
        insertDocs();
        // Position 1 is FOLDER, with its three pages.
        DocChildrenActivity folder = openFolder(startMain(), 1);
        RecyclerView grid = waitForEntries(folder, 3);
        assertEquals("Folder " + FOLDER, text(folder.findViewById(R.id.titlebar), R.id.tv_title));
        List<String> expected = new ArrayList<>();
        expected.add("a.png");
        expected.add("b.png");
        expected.add("c.png");
        assertEquals(expected, shownPages(folder));
        // Inside a folder the count view shows each page's number in two digits: the first page
        // reads 01 and the third reads 03.
        assertEquals("01", text(entry(grid, 0), R.id.item_documents_count));
        assertEquals("03", text(entry(grid, 2), R.id.item_documents_count));
    }

    @Test
    public void renameRefusesBadNamesAndRenamesEveryPage() throws Exception {
        insertDocs();
        DocChildrenActivity folder = openFolder(startMain(), 1);
        waitForEntries(folder, 3);
        TextView title = (TextView) folder.findViewById(R.id.tv_title);
        // Tapping the folder title opens an EditDialog filled with the current folder name.
        click(title);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EditDialog);
        EditText edit = (EditText) dialog.findViewById(R.id.le_dialog_edit);
        assertEquals("Folder " + FOLDER, edit.getText().toString());
        View save = dialog.findViewById(R.id.le_dialog_positive);

        // An empty name only shows a toast.
        edit.setText("");
        click(save);
        assertEquals(folder.getString(R.string.doc_name_empty), ShadowToast.getTextOfLatestToast());
        // A name with a slash is refused with its own toast, and the dialog stays open after both
        // bad names.
        edit.setText("a/b");
        click(save);
        assertEquals(folder.getString(R.string.not_available_filename), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        edit.setText("Receipts");
        click(save);
        assertFalse(dialog.isShowing());
        assertEquals("Receipts", title.getText().toString());
        // Every row of FOLDER takes the new name.
        for (Doc doc : dao.queryBuilder().where(DocDao.Properties.CreateTime.eq(FOLDER)).list()) {
            assertEquals("Receipts", doc.folderName);
        }
        // The other folder keeps its name.
        assertEquals("Folder " + OTHER, dao.queryBuilder().where(DocDao.Properties.CreateTime.eq(OTHER)).unique().folderName);
    }

    @Test
    public void selectAllAndDeleteWholeFoldersAtTheRoot() throws Exception {
        insertDocs();
        MainActivity main = startMain();
        RecyclerView grid = waitForEntries(main, 2);
        TextView count = (TextView) main.findViewById(R.id.docs_bottombar_count);
        // The first title action enters select mode: the camera and bridge views hide and the
        // bottom bar appears.
        click(titleAction(main, 0));
        assertEquals(View.GONE, main.findViewById(R.id.main_camera).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_bridge).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.docs_bottombar).getVisibility());
        // In select mode a tap selects the folder instead of opening it.
        click(entry(grid, 1).findViewById(R.id.item_documents_image));
        assertEquals("1", count.getText().toString());
        // Select all, then select all again clears the selection.
        click(titleAction(main, 0));
        assertEquals("2", count.getText().toString());
        click(titleAction(main, 0));
        assertEquals("0", count.getText().toString());
        // Clearing the selection selects nothing.
        click(entry(grid, 0).findViewById(R.id.item_documents_image));
        // clearSelection is called straight on the fragment and must bring the count back to 0.
        fragment(main, R.id.main_content).clearSelection();
        assertEquals("0", count.getText().toString());
        // Selects FOLDER alone and confirms the delete in the LeDialog.
        click(entry(grid, 1).findViewById(R.id.item_documents_image));
        click(main.findViewById(R.id.docs_bottombar_delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LeDialog);
        click(dialog.findViewById(R.id.le_dialog_positive));

        // An item count of 2 means one folder plus the spacer.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // Deleting a folder at the root removes all of its pages.
        assertEquals(0, dao.queryBuilder().where(DocDao.Properties.CreateTime.eq(FOLDER)).count());
        assertEquals(1, dao.queryBuilder().where(DocDao.Properties.CreateTime.eq(OTHER)).count());
        // After the delete the fragment leaves select mode and the camera comes back.
        assertFalse(fragment(main, R.id.main_content).isSelectMode());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_camera).getVisibility());
    }

    @Test
    public void deleteInsideAFolderRemovesOnlyTheSelectedPages() throws Exception {
        insertDocs();
        DocChildrenActivity folder = openFolder(startMain(), 1);
        RecyclerView grid = waitForEntries(folder, 3);
        // Actions in a folder: pdf, share, edit.
        click(titleAction(folder, 2));
        assertEquals(View.GONE, folder.findViewById(R.id.doc_children_camera).getVisibility());
        // Selects page b, at position 1.
        click(entry(grid, 1).findViewById(R.id.item_documents_image));
        assertEquals("1", text(folder.findViewById(R.id.docs_bottombar), R.id.docs_bottombar_count));
        click(folder.findViewById(R.id.docs_bottombar_delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.le_dialog_positive));

        // Two pages remain, a and c, both in the database and in the fragment.
        waitForEntries(folder, 2);
        List<String> expected = new ArrayList<>();
        expected.add("a.png");
        expected.add("c.png");
        assertEquals(expected, pageNames(FOLDER));
        assertEquals(expected, shownPages(folder));
    }

    /**
     * Every event of one gesture shares the downTime of its ACTION_DOWN, while the event time is
     * the current uptime. recycle returns the event to the pool after dispatch.
     */
    private static void touch(View view, int action, float x, float y, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void longPressDragReordersPagesForGood() throws Exception {
        insertDocs();
        MainActivity main = startMain();
        DocChildrenActivity folder = openFolder(main, 1);
        RecyclerView grid = waitForEntries(folder, 3);

        // Long-press page a, drag it one cell to the right, over page b, and drop it.
        View first = entry(grid, 0);
        View second = entry(grid, 1);
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(grid, MotionEvent.ACTION_DOWN, x, y, down);
        // Idling 800 ms of looper time without a move lets the long press fire, and that long
        // press also turns on select mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(fragment(folder, R.id.doc_children_content).isSelectMode());
        // The drag distance is the gap between the two cells' right edges plus a quarter of a cell
        // width. With cells of width w side by side, dx = 1.25w, so the pointer ends past the
        // middle of page b.
        float dx = second.getRight() - first.getRight() + first.getWidth() / 4f;
        // The drag is split into four moves with 100 ms of looper time after each, so the drag
        // handling sees a steady motion instead of one jump.
        for (int step = 1; step <= 4; step++) {
            touch(grid, MotionEvent.ACTION_MOVE, x + dx * step / 4, y, down);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        touch(grid, MotionEvent.ACTION_UP, x + dx, y, down);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> expected = new ArrayList<>();
        expected.add("b.png");
        expected.add("a.png");
        expected.add("c.png");
        assertEquals(expected, shownPages(folder));
        // The new order shows at once, but the database write may land later, so the test waits
        // for it.
        waitFor(() -> expected.equals(pageNames(FOLDER)));

        // A new visit to the folder loads the saved order.
        DocChildrenActivity again = openFolder(main, 1);
        waitForEntries(again, 3);
        assertEquals(expected, shownPages(again));
    }

    @Test
    public void backLeavesSelectModeThenTheImportPanelThenTheApp() throws Exception {
        insertDocs();
        MainActivity main = startMain();
        waitForEntries(main, 2);
        DocsFragment docs = fragment(main, R.id.main_content);
        // The import button shows the import panel, with the album entry visible.
        click(main.findViewById(R.id.main_import));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_album).getVisibility());
        click(titleAction(main, 0));
        assertTrue(docs.isSelectMode());

        // The first back press only leaves select mode, and the import panel stays open.
        main.onBackPressed();
        assertFalse(docs.isSelectMode());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_word).getVisibility());
        assertFalse(main.isFinishing());

        // The second back press closes the import panel.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.main_word).getVisibility());
        assertFalse(main.isFinishing());

        // Only the third back press finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFolderImageThatGrowsAfterItsFirstDrawFillsItsNewSize() {
        RoundedImageView image = new RoundedImageView(LeApplication.getInstance());
        image.setImageDrawable(new ColorDrawable(Color.RED));
        // Both draws go to the same 200x200 frame. The first, at 100x100, never touches (150,
        // 150), so that pixel turns red only if the second draw uses the new 200x200 size.
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        image.layout(0, 0, 100, 100);
        image.draw(new Canvas(frame));
        image.layout(0, 0, 200, 200);
        image.draw(new Canvas(frame));
        assertEquals(Color.RED, frame.getPixel(150, 150));
    }
}
