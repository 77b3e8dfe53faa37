/*
 * Robolectric tests of importing photos through AlbumSelectActivity. setUp registers MediaProvider
 * under the MediaStore authority, writes three JPEGs and a text file into DCIM/Camera and
 * Pictures/Shots, and clears the DocDao table. start grants storage permissions, launches with the
 * "orgin_from_main" extra and waits for the photo grid to fill. The tests then tap photos and
 * press the view with id 1. savedPages waits for the activity to finish before it reads the saved
 * Doc rows. The checks cover selection numbers, the EXIF rotation, the optional auto filter and
 * the intent that opens DocChildrenActivity.
 */
package com.prilaria.pdf.scanner.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.docs.DocChildrenActivity;
import com.prilaria.pdf.scanner.ui.AlbumSelectActivity;
import com.prilaria.pdf.scanner.view.TopBar;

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
import org.robolectric.shadows.ShadowToast;

/**
 * Album import through AlbumSelectActivity, with the MediaStore stand-in registered as the system
 * would.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumImportTest {

    /**
     * Granted up front by start. The deny test also passes them as the result array.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * A 200x100 photo tagged with a 90-degree EXIF rotation, so its saved page must come out
     * 100x200.
     */
    private File rotated;

    @Before
    public void setUp() throws Exception {
        // After this, content queries on the MediaStore authority reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Shots");
        rotated = image(new File(camera, "a.jpg"), 200, 100);
        ExifInterface exif = new ExifInterface(rotated.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Newest first within a folder; the Shots photo is the newest of all, yet Camera comes first.
        long now = System.currentTimeMillis();
        // These times put Camera in the order b, then a, so the rotated photo a sits at grid
        // position 1.
        rotated.setLastModified(now - 20000);
        image(new File(camera, "b.jpg"), 120, 120).setLastModified(now - 10000);
        image(new File(shots, "c.jpg"), 120, 120).setLastModified(now);
        // A file that is not an image; Shots must still list only its one photo.
        new File(shots, "notes.txt").createNewFile();
        LeApplication.getInstance().getDatabase().getDocDao().deleteAll();
    }

    /**
     * A flat gray of 96 at JPEG quality 100, so decoded pixels stay close to 96 unless a filter
     * alters them.
     */
    private static File image(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(96, 96, 96));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * Unlike a plain poll, each round first runs 20 ms of main looper time, so delayed posts fire
     * before the condition is checked. It gives up with "timed out" after 10 seconds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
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

    private AlbumSelectActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the build, so the activity can load photos at once
        // without asking.
        shadowOf(app).grantPermissions(PERMISSIONS);
        final AlbumSelectActivity activity = Robolectric.buildActivity(AlbumSelectActivity.class,
                new Intent(app, AlbumSelectActivity.class).putExtra("orgin_from_main", true)).setup().get();
        final RecyclerView grid = activity.findViewById(R.id.album_gallery);
        // The grid needs both adapter items and laid-out children before the tests look up view
        // holders.
        waitFor(() -> grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0);
        return activity;
    }

    private static void tap(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.item_album_photo_image_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static String number(RecyclerView grid, int position) {
        TextView marker = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_album_photo_select);
        // Returns "-" when the selection marker is hidden, so an unselected photo is easy to
        // assert.
        return marker.getVisibility() == View.VISIBLE ? marker.getText().toString() : "-";
    }

    private static List<Doc> savedPages(AlbumSelectActivity activity) throws Exception {
        // Saving ends with the activity finishing, so the rows are read only after that.
        waitFor(activity::isFinishing);
        return LeApplication.getInstance().getDatabase().getDocDao().loadAll();
    }

    @Test
    public void deniedPermissionShowsToastAndCloses() {
        // Built without granted permissions, so the activity asks for them, starting with read
        // access.
        AlbumSelectActivity activity = Robolectric.buildActivity(AlbumSelectActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // One denied permission out of the two is enough for the toast and for closing.
        activity.onRequestPermissionsResult(1, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals(activity.getString(R.string.permission_deny), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectedPhotosBecomeTurnedPagesOfANewFolder() throws Exception {
        final AlbumSelectActivity activity = start();
        TopBar topBar = activity.findViewById(R.id.titlebar);
        final RecyclerView grid = activity.findViewById(R.id.album_gallery);
        assertEquals("Camera", topBar.getTitle());
        // Camera holds two photos and Shots holds one; notes.txt is not counted.
        assertEquals(2, grid.getAdapter().getItemCount());

        // The title spinner switches folders.
        activity.onItemSelected(1);
        assertEquals("Shots", topBar.getTitle());
        assertEquals(1, grid.getAdapter().getItemCount());
        activity.onItemSelected(0);
        shadowOf(Looper.getMainLooper()).idle();

        // The view with id 1 acts as the OK action. Pressed with nothing selected, it only shows a
        // toast.
        View ok = activity.findViewById(1);
        ok.performClick();
        assertEquals(activity.getString(R.string.no_img_selected), ShadowToast.getTextOfLatestToast());

        // Tapping numbers photos in tap order; unselecting renumbers the rest.
        tap(grid, 0);
        tap(grid, 1);
        waitFor(() -> number(grid, 0).equals("1") && number(grid, 1).equals("2"));
        tap(grid, 0);
        // Unselecting photo 0 renumbers photo 1 from 2 to 1.
        waitFor(() -> number(grid, 0).equals("-") && number(grid, 1).equals("1"));

        ok.performClick();
        List<Doc> pages = savedPages(activity);
        assertEquals(1, pages.size());
        Doc page = pages.get(0);
        // Only photo a stays selected, so the one page comes from it.
        assertEquals(rotated.getPath(), page.originPath);
        Bitmap saved = BitmapFactory.decodeFile(page.cropPath);
        // The EXIF rotation is applied, turning the 200x100 image into 100x200.
        assertEquals(100, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // Without the filter the center stays gray, within 4 levels of 96 to allow for JPEG loss.
        assertEquals(96, Color.red(saved.getPixel(50, 100)), 4);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocChildrenActivity.class.getName(), opened.getComponent().getClassName());
        // The opened folder is the new page's folder, matched by createTime.
        assertEquals(page.createTime, ((Doc) opened.getParcelableExtra("doc")).createTime);
    }

    @Test
    public void checkedBoxAppliesTheAutoFilter() throws Exception {
        AlbumSelectActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.album_gallery);
        ((CheckBox) activity.findViewById(R.id.album_select_crop)).setChecked(true);
        tap(grid, 0);
        activity.findViewById(1).performClick();

        List<Doc> pages = savedPages(activity);
        assertEquals(1, pages.size());
        Bitmap saved = BitmapFactory.decodeFile(pages.get(0).cropPath);
        // At the center of the 120x120 page, the filter moves the red level more than 10 away from
        // the original 96.
        assertTrue(Math.abs(Color.red(saved.getPixel(60, 60)) - 96) > 10);
    }
}
