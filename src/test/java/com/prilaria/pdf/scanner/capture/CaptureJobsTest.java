/*
 * Drives the scanning flows end to end through the app's own activities and intents. Pictures flow
 * from the main screen or a folder into the camera, then the cropper, then the filter screen, and
 * saving lands in a folder's page list. Each activity is built by hand from the intent the
 * previous one started. setUp grants the permissions and empties the Doc table, so page counts
 * start at zero. waitFor, nextStarted and dialog pump the main looper until something appears and
 * then assert on it. Further tests cover filter previews, the loading dialog and failure paths.
 */
package com.prilaria.pdf.scanner.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.camera.CameraActivity;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.cropper.CropperActivity;
import com.prilaria.pdf.scanner.cropper.CropperFragment;
import com.prilaria.pdf.scanner.docs.DocChildrenActivity;
import com.prilaria.pdf.scanner.filter.FilterItem;
import com.prilaria.pdf.scanner.filter.FilterManager;
import com.prilaria.pdf.scanner.preview.PreviewOptions;
import com.prilaria.pdf.scanner.preview.PreviewWrapper;
import com.prilaria.pdf.scanner.ui.EditActivity;
import com.prilaria.pdf.scanner.ui.FilterActivity;
import com.prilaria.pdf.scanner.ui.MainActivity;
import com.prilaria.pdf.scanner.ui.PreviewActivity;
import com.prilaria.pdf.scanner.util.FileUtils;
import com.prilaria.pdf.scanner.view.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The capture jobs, driven through the app's own intents; the CameraView stand-in photographs its
 * generated frame: a 720x960 light page at (120, 160) on a dark 960x1280 desk.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureJobsTest {

    @Before
    public void setUp() {
        // Granted to the application before any activity of a test is built, so the camera and
        // storage paths meet granted permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LeApplication.getInstance().getDatabase().getDocDao().deleteAll();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 s: each round runs 20 ms of main-looper time, tests the condition,
        // then sleeps 20 ms of real time for background threads. The condition is tested once more
        // after the deadline before failing with timed out.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static Intent nextStarted(Activity activity, Class<?> expected) throws Exception {
        Intent[] next = new Intent[1];
        // The lambda stores each polled intent in the array, since it cannot assign a local
        // variable; getNextStartedActivity removes the intent it returns, so each one is read
        // once.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Fails if the first activity started is of another class, even if the expected one
        // follows it.
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, post-create, resume and visible, so its
        // views exist as on a real launch.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<Doc> pages() {
        return LeApplication.getInstance().getDatabase().getDocDao().loadAll();
    }

    private static void takePicture(CameraActivity camera, int count) throws Exception {
        camera.findViewById(R.id.take_picture).performClick();
        TextView number = camera.findViewById(R.id.pic_number_view);
        // Compared as a string: pic_number_view must show count once the picture has been taken
        // and counted.
        waitFor(() -> String.valueOf(count).equals(number.getText().toString()));
    }

    private static Intent cameraFromFolder(Doc folder) throws Exception {
        // The folder's page list is opened with the folder as its doc extra; the camera intent
        // comes from that screen's camera button, so pictures belong to that folder.
        DocChildrenActivity children = start(DocChildrenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DocChildrenActivity.class).putExtra("doc", folder));
        children.findViewById(R.id.doc_children_camera).performClick();
        return nextStarted(children, CameraActivity.class);
    }

    private static Doc folder() {
        // createTime and position 1000, folder name trip; the origin path names no real file, as
        // only the folder's identity is used.
        Doc folder = new Doc(null, "trip", 1000L, 1000L, "/nowhere/a.jpg", null, 1);
        LeApplication.getInstance().getDatabase().getDocDao().insert(folder);
        return folder;
    }

    /** A single-mode capture from a folder, handed to the cropper as CameraActivity does. */
    private static Intent cropperIntent(Doc folder) throws Exception {
        CameraActivity camera = start(CameraActivity.class, cameraFromFolder(folder));
        // The camera starts in single mode here, so one press sends the picture straight to the
        // cropper.
        camera.findViewById(R.id.take_picture).performClick();
        return nextStarted(camera, CropperActivity.class);
    }

    private static CropperFragment cropper(CropperActivity activity) throws Exception {
        // The fragment sits in the filter_content container. getCropPoints stays null until the
        // crop view has points, so tests wait for it before reading the points or pressing back.
        CropperFragment fragment = (CropperFragment) activity.getSupportFragmentManager().findFragmentById(R.id.filter_content);
        waitFor(() -> fragment.mCropView.getCropPoints() != null);
        return fragment;
    }

    /** A whole press of the hardware back key, down and up, as the window delivers it. */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static Dialog dialog() {
        // Takes the latest dialog recorded and requires it to be showing, so an old dialog already
        // closed fails here.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void shortcutButtonsOpenTheCameraInTheirMode() throws Exception {
        // modes[i] and panels[i] go together: the single mode has no panel (0), while OCR and
        // translate each have one.
        int[] modes = {R.id.single_view, R.id.ocr_view, R.id.translate_view};
        int[] panels = {0, R.id.rl_ocr_layout, R.id.rl_translate_mode};
        for (int i = 0; i < modes.length; i++) {
            MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra("function_id", 65537 + i));
            CameraActivity camera = start(CameraActivity.class, nextStarted(main, CameraActivity.class));
            for (int mode : modes) {
                assertEquals(mode != modes[i], camera.findViewById(mode).isEnabled());
            }
            for (int panel : panels) {
                // 0 marks the single mode, which has no panel to check.
                if (panel != 0) {
                    assertEquals(panel == panels[i], camera.findViewById(panel).getVisibility() == View.VISIBLE);
                }
            }
        }
    }

    @Test
    public void singlePictureFromMainIsCroppedFilteredAndSavedInANewFolder() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.main_camera).performClick();
        CameraActivity camera = start(CameraActivity.class, nextStarted(main, CameraActivity.class));
        camera.findViewById(R.id.take_picture).performClick();
        Intent cropIntent = nextStarted(camera, CropperActivity.class);
        Doc taken = cropIntent.getParcelableExtra("doc");
        assertTrue(new File(taken.originPath).exists());

        // Crop the page out of the frame, turned a quarter.
        CropperActivity cropActivity = start(CropperActivity.class, cropIntent);
        CropperFragment fragment = cropper(cropActivity);
        Point[] full = fragment.mCropView.getCropPoints();
        // Before any edit the crop points span the whole 960x1280 frame; index 2 is the
        // bottom-right corner.
        assertEquals(new Point(960, 1280), full[2]);
        // The points trace the page at (120, 160): right edge 120 + 720 = 840, bottom 160 + 960 =
        // 1120.
        fragment.mCropView.setCropPoints(new Point[]{new Point(120, 160), new Point(840, 160),
                new Point(840, 1120), new Point(120, 1120)});
        // A quarter turn swaps width and height, so the 720x960 page should crop to about 960x720,
        // as asserted below within 10 pixels.
        cropActivity.findViewById(R.id.rotate_img).performClick();
        // The view the activity gives id 1; clicking it confirms the crop and moves on to
        // FilterActivity.
        cropActivity.findViewById(1).performClick();
        Intent filterIntent = nextStarted(cropActivity, FilterActivity.class);
        Doc cropped = filterIntent.getParcelableExtra("doc");
        Bitmap crop = BitmapFactory.decodeFile(cropped.cropPath);
        assertEquals(960, crop.getWidth(), 10);
        assertEquals(720, crop.getHeight(), 10);
        // The centre (480, 360) of the crop lies inside the light page; its red channel must be
        // 225 within 6.
        assertEquals(225, Color.red(crop.getPixel(480, 360)), 6);

        // Gray is the sixth palette entry; done saves the page.
        FilterActivity filterActivity = start(FilterActivity.class, filterIntent);
        RecyclerView palette = filterActivity.findViewById(R.id.palette_recycler_view);
        waitFor(() -> palette.getAdapter() != null && palette.getAdapter().getItemCount() == 7);
        // The palette recycles its views, so position 5 is scrolled into view and waited for
        // before its holder can be clicked.
        palette.scrollToPosition(5);
        waitFor(() -> palette.findViewHolderForAdapterPosition(5) != null);
        palette.findViewHolderForAdapterPosition(5).itemView.performClick();
        filterActivity.findViewById(1).performClick();
        Intent children = nextStarted(filterActivity, DocChildrenActivity.class);
        // Saving starts the folder's page list and finishes the filter screen.
        assertTrue(filterActivity.isFinishing());

        List<Doc> saved = pages();
        assertEquals(1, saved.size());
        Doc page = saved.get(0);
        // The saved page keeps the createTime given at capture, which is also the createTime
        // handed to the page list.
        assertEquals(taken.createTime, page.createTime);
        assertTrue(page.folderName.startsWith("doc "));
        assertEquals(page.createTime, ((Doc) children.getParcelableExtra("doc")).createTime);
        int pixel = BitmapFactory.decodeFile(page.cropPath).getPixel(480, 360);
        // Gray output has red and blue within 3 of each other at the same pixel.
        assertEquals(Color.red(pixel), Color.blue(pixel), 3);
        assertTrue(Math.abs(Color.blue(pixel) - 205) > 8);

        // The saved filter closes the cropper, and the cropper the camera.
        shadowOf(cropActivity).receiveResult(filterIntent, Activity.RESULT_OK, null);
        assertTrue(cropActivity.isFinishing());
        shadowOf(camera).receiveResult(cropIntent, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void batchPicturesJoinTheFolderOrAreDiscarded() throws Exception {
        Doc folder = folder();
        Intent cameraIntent = cameraFromFolder(folder);
        CameraActivity camera = start(CameraActivity.class, cameraIntent);
        // Batch mode keeps pictures in the camera, counted in pic_number_view, instead of opening
        // the cropper for each one.
        camera.findViewById(R.id.batch_view).performClick();
        takePicture(camera, 1);
        takePicture(camera, 2);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.taken_pic).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_save_doc).getVisibility());

        camera.findViewById(R.id.taken_pic).performClick();
        // The preview receives both unsaved pictures in its options.
        PreviewOptions options = nextStarted(camera, PreviewActivity.class).getParcelableExtra("TO_PREVIEW_OPTIONS");
        assertEquals(2, options.docs.size());

        camera.findViewById(R.id.camera_save_doc).performClick();
        assertTrue(camera.isFinishing());
        List<Doc> saved = pages();
        // Three rows: the folder's own row from folder() plus the two batch pictures, all with the
        // folder's createTime and name.
        assertEquals(3, saved.size());
        for (Doc page : saved) {
            assertEquals(folder.createTime, page.createTime);
            assertEquals("trip", page.folderName);
        }
        // Saving from the camera adds to the existing folder without opening another screen.
        assertNull(shadowOf(camera).getNextStartedActivity());

        // Back with unsaved pictures asks; Cancel deletes them.
        CameraActivity second = start(CameraActivity.class, cameraIntent);
        second.findViewById(R.id.batch_view).performClick();
        takePicture(second, 1);
        // Listed after one picture is taken, so discarding must leave exactly one file fewer.
        File[] files = FileUtils.getImageDir().listFiles();
        // onKeyDown is called directly here, not through dispatchKeyEvent as pressBack does.
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog().findViewById(R.id.le_dialog_negative).performClick();
        assertTrue(second.isFinishing());
        assertEquals(files.length - 1, FileUtils.getImageDir().listFiles().length);
        assertEquals(3, pages().size());
    }

    @Test
    public void leavingTheCropperAsksToSaveOrDiscard() throws Exception {
        Doc folder = folder();
        Intent intent = cropperIntent(folder);
        Doc taken = intent.getParcelableExtra("doc");

        CropperActivity discard = start(CropperActivity.class, intent);
        cropper(discard);
        // Back alone must not close the cropper while the capture is unsaved; it raises the
        // save-or-discard dialog instead.
        pressBack(discard);
        assertFalse(discard.isFinishing());
        dialog().findViewById(R.id.le_dialog_negative).performClick();
        assertTrue(discard.isFinishing());
        // Discarding deletes the captured original file.
        assertFalse(new File(taken.originPath).exists());

        intent = cropperIntent(folder);
        CropperActivity save = start(CropperActivity.class, intent);
        cropper(save);
        pressBack(save);
        // Positive saves into the folder carried along from the camera, so its name stays trip.
        dialog().findViewById(R.id.le_dialog_positive).performClick();
        Intent children = nextStarted(save, DocChildrenActivity.class);
        assertTrue(save.isFinishing());
        Doc page = children.getParcelableExtra("doc");
        assertEquals("trip", page.folderName);
        // Two rows: the folder's own and the saved page; the discarded capture left none.
        assertEquals(2, pages().size());
        // No crop edit was made, so the saved crop keeps the frame's full 960-pixel width.
        assertEquals(960, BitmapFactory.decodeFile(page.cropPath).getWidth());
    }

    @Test
    public void everyPaletteFilterThatChangesPixelsGivesItsOwnImage() throws Exception {
        // Colour bands, so saturation, grey and tone changes all show.
        Bitmap source = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // Four bands of 100 rows, colour picked by y / 100: mostly red, mostly green, mostly blue
        // and a mid grey.
        int[] colors = {Color.rgb(200, 60, 40), Color.rgb(40, 160, 90), Color.rgb(60, 80, 200), Color.rgb(120, 120, 120)};
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 300; x++) {
                source.setPixel(x, y, colors[y / 100]);
            }
        }
        // Quality 100 JPEG is still lossy; that does not matter, since the previews are compared
        // with each other, not with these colours.
        File file = new File(FileUtils.getCropDir(), "bands.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Doc doc = new Doc(null, "bands", 1L, 1L, file.getPath(), file.getPath(), 1);
        FilterActivity activity = start(FilterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class).putExtra("doc", doc));
        RecyclerView palette = activity.findViewById(R.id.palette_recycler_view);
        waitFor(() -> palette.getAdapter() != null && palette.getAdapter().getItemCount() == 7);

        String[] titles = {"filter_original", "filter_auto", "filter_black_white", "filter_lighten",
                "filter_enhance", "filter_gray", "filter_detect"};
        // Read after the palette reached 7 items; entry i must match titles[i], looked up by
        // resource name.
        List<FilterItem> items = FilterManager.filters;
        for (int i = 0; i < items.size(); i++) {
            int res = activity.getResources().getIdentifier(titles[i], "string", activity.getPackageName());
            assertEquals(activity.getString(res), items.get(i).title);
            // Each filter is compared with every earlier one, so any two equal previews fail with
            // both names in the message.
            for (int j = 0; j < i; j++) {
                assertFalse(titles[i] + " = " + titles[j], items.get(i).preview.sameAs(items.get(j).preview));
            }
        }
    }

    @Test
    public void anAnimatedLoadingAfterAPlainOneShowsItsAnimationAndDim() {
        LoadingDialog loading = new LoadingDialog(start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)));
        // A plain loading (-1) is shown and cancelled first, so this checks that showMode(1)
        // afterwards gets its own animation and dim.
        loading.showMode(-1);
        loading.cancelIfSafe();
        loading.showMode(1);
        Dialog shown = dialog();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.loading_gif).getVisibility());
        // A dimAmount above zero means the window darkens what lies behind it.
        assertTrue(shown.getWindow().getAttributes().dimAmount > 0);
    }

    @Test
    public void aFilterSaveThatCannotWriteIsReportedAndNothingSaved() throws Exception {
        File page = new File(FileUtils.getCropDir(), "page.jpg");
        try (FileOutputStream out = new FileOutputStream(page)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop is to be written in a folder that is not there.
        File crop = new File(new File(FileUtils.getCropDir(), "gone"), "crop.jpg");
        // The crop path points into the missing folder, so the filtered crop has nowhere to be
        // written.
        Doc doc = new Doc(null, "trip", 1L, 1L, page.getPath(), crop.getPath(), 1);
        FilterActivity activity = start(FilterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class).putExtra("doc", doc));
        activity.findViewById(1).performClick();
        // The failure is reported by a save_fail toast; the screen stays open and no page row is
        // written.
        waitFor(() -> activity.getString(R.string.save_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(pages().isEmpty());
    }

    @Test
    public void aFailedCropForTheFilterTabLetsTheTabsWorkAgain() throws Exception {
        // A page whose image is gone: the crop for the filter tab has no picture to crop.
        PreviewWrapper wrapper = new PreviewWrapper();
        // The origin path names a file that was never written.
        wrapper.doc = new Doc(null, "trip", 1L, 1L, new File(FileUtils.getImageDir(), "gone.jpg").getPath(), null, 1);
        EditActivity edit = start(EditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("preview_wrapper", wrapper));
        edit.findViewById(R.id.filter_view).performClick();
        // Tapping the filter tab shows a loading dialog while the crop runs; once it closes, the
        // failed crop has been handled.
        Dialog loading = dialog();
        waitFor(() -> !loading.isShowing());

        ImageView cropTab = edit.findViewById(R.id.crop_view);
        cropTab.performClick();
        // getCreatedFromResId gives the resource the drawable came from; icon_adsorb is expected
        // once the crop tab is clicked after the failure.
        assertEquals(R.drawable.icon_adsorb, shadowOf(cropTab.getDrawable()).getCreatedFromResId());
    }
}
