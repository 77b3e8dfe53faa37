/*
 * Tests PDF building, sharing, the PdfManager request queue and HTML conversion. Most tests write
 * noisy JPEG fixtures to FileUtils.getImageDir(), insert Doc rows for a folder named Trip, open it
 * in DocChildrenActivity and then drive its DocsFragment. Files produced by the code under test
 * are read back through the FileProvider URI in the started intent. They are parsed with
 * PdfReader, down to the image placement matrix in a page's content. waitFor idles the main looper
 * between checks, so work finished on other threads is delivered.
 */
package com.prilaria.pdf.scanner.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfReader;
import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.docs.DocChildrenActivity;
import com.prilaria.pdf.scanner.docs.DocsFragment;
import com.prilaria.pdf.scanner.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * PdfManager, ImageCache and FileProvider keep the folders of the test that first used them (an app's
 * folders never move), while each Robolectric test gets new ones: the share test, which uses all
 * three, runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class PdfJobsTest {

    /**
     * Every viewed or shared URI must carry this FileProvider authority.
     */
    private static final String AUTHORITY = "com.prilaria.pdf.scanner.fileprovider";

    @Test
    public void thePdfActionWritesOnePagePerImageAtChosenSizeAndMarginAndOpensIt() throws Exception {
        // Size index 0 is checked below as A3, and margin index 2 as 36 points.
        PdfManager.setPageSize(PdfManager.pageSizes[0]);
        PdfManager.setMargin(PdfManager.margins[2]);
        DocChildrenActivity activity = openFolder();

        docs(activity).createPdf();

        Intent view = nextIntent(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The PDF is named after the folder.
        assertEquals("Trip.pdf", view.getData().getLastPathSegment());

        PdfReader reader = new PdfReader(read(activity, view));
        assertEquals(2, reader.getNumberOfPages());
        for (int page = 1; page <= 2; page++) {
            assertEquals(PageSize.A3.getWidth(), reader.getPageSize(page).getWidth(), 0.5f);
            assertEquals(PageSize.A3.getHeight(), reader.getPageSize(page).getHeight(), 0.5f);
        }
        // Narrow margin: 12.7 mm = 36 pt on each side; the landscape image fills the width.
        float[] upright = imageMatrix(reader, 1);
        // Element a is 842 - 72 = 770 points of width on A3, and e = 36 is the left offset: the
        // landscape 480 x 320 image is scaled to that width.
        assertEquals(PageSize.A3.getWidth() - 72, upright[0], 0.5f);
        assertEquals(36, upright[4], 0.5f);
        // The second image's EXIF says 180 degrees: it is drawn upside down.
        float[] turned = imageMatrix(reader, 2);
        assertTrue(turned[0] < 0 && turned[3] < 0);
    }

    @Test
    public void shareSendsSmallerLowQualityPicturesAndThePdfWithReadGrant() throws Exception {
        DocChildrenActivity activity = openFolder();
        docs(activity).shareDocs();
        Dialog dialog = shownShareDialog();
        String highLabel = text(dialog, R.id.share_pic_size);
        // Switches the share to pictures and then to low quality, which must change the size
        // label.
        dialog.findViewById(R.id.share_pic).performClick();
        dialog.findViewById(R.id.share_low).performClick();
        assertNotEquals(highLabel, text(dialog, R.id.share_pic_size));
        dialog.findViewById(R.id.share_complete).performClick();

        Intent pictures = sentIntent(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, pictures.getAction());
        ArrayList<Uri> uris = pictures.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        long low = 0;
        for (Uri uri : uris) {
            // Each URI is read with the chooser's flags, so read() also checks the read grant.
            low += read(activity, new Intent().setData(uri).setFlags(pictures.getFlags())).length;
        }
        // The originals are the two files written by openFolder.
        long high = new File(FileUtils.getImageDir(), "a.jpg").length() + new File(FileUtils.getImageDir(), "b.jpg").length();
        assertTrue(low + " < " + high, low < high);

        // A new share starts again at PDF and high quality.
        docs(activity).shareDocs();
        dialog = shownShareDialog();
        dialog.findViewById(R.id.share_complete).performClick();
        Intent pdf = sentIntent(activity);
        // A PDF share uses ACTION_SEND with a single stream.
        assertEquals(Intent.ACTION_SEND, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        Uri uri = pdf.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(2, new PdfReader(read(activity, new Intent().setData(uri).setFlags(pdf.getFlags()))).getNumberOfPages());
    }

    @Test
    public void sharingAFolderWithAnUnreadableImageStillOffersItsPictures() throws Exception {
        // Three bytes that are not a JPEG; the row is added before openFolder, which puts a.jpg
        // and b.jpg into the same Trip folder.
        File broken = new File(FileUtils.getImageDir(), "c.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[] {1, 2, 3});
        }
        LeApplication.getInstance().getDatabase().getDocDao().insertInTx(new Doc(null, "Trip", 1700000000000L, 3, broken.getPath(), null, 1));
        DocChildrenActivity activity = openFolder();
        docs(activity).shareDocs();
        Dialog dialog = shownShareDialog();
        dialog.findViewById(R.id.share_pic).performClick();
        dialog.findViewById(R.id.share_low).performClick();
        dialog.findViewById(R.id.share_complete).performClick();
        ArrayList<Uri> uris = sentIntent(activity).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Of the three pages, only the two readable images are sent.
        assertEquals(2, uris.size());
    }

    @Test
    public void theQueueGoesOnAfterAFailedRequestAndBuildsOneQueuedAsARunEnds() throws Exception {
        String page = jpeg(new File(FileUtils.getImageDir(), "a.jpg"), ExifInterface.ORIENTATION_NORMAL).getPath();
        List<String> done = new ArrayList<>();
        // A path that does not exist makes the first request fail, so its callback gets false.
        PdfManager.enqueue(new PdfRequest(new String[] {page + ".gone"}, "gone.pdf", (ok, path) -> done.add("gone " + ok)));
        waitFor(() -> done.size() == 1);

        PdfManager.enqueue(new PdfRequest(new String[] {page}, "one.pdf", (ok, path) -> done.add("one " + ok)));
        // The run's last pass is over; its completion waits on the main looper.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(5);
        }
        // The third request is enqueued while that completion is still undelivered, because
        // nothing idles the looper until waitFor; it must still be built and reported.
        Thread.sleep(200);
        PdfManager.enqueue(new PdfRequest(new String[] {page}, "two.pdf", (ok, path) -> done.add("two " + ok)));
        waitFor(() -> done.size() == 3);
        // Callbacks come in request order, and the missing file reports false.
        assertEquals(Arrays.asList("gone false", "one true", "two true"), done);
    }

    @Test
    public void theHtmlConversionThatFailsLeavesNoFileSoTheNextOneConverts() throws Exception {
        File html = new File(LeApplication.getInstance().getCacheDir(), "page.html");
        Files.write(html.toPath(), "<html><body><p>open</body></html>".getBytes("UTF-8"));
        try {
            // The unclosed p tag makes the conversion throw a RuntimeException.
            PdfManager.htmlToPdf(html.getPath(), "page.pdf");
            fail("converted a broken page");
        } catch (RuntimeException expected) {
        }
        Files.write(html.toPath(), "<html><body><p>closed</p></body></html>".getBytes("UTF-8"));
        // Uses the same input and output names as the failed call; this time it must yield a
        // one-page PDF.
        assertEquals(1, new PdfReader(PdfManager.htmlToPdf(html.getPath(), "page.pdf")).getNumberOfPages());
    }

    /** A folder "Trip" of two noisy 480x320 JPEGs, the second tagged EXIF 180, shown in its screen. */
    private DocChildrenActivity openFolder() throws Exception {
        // One createTime ties the two rows to the folder entry passed in the intent.
        long folder = 1700000000000L;
        File first = jpeg(new File(FileUtils.getImageDir(), "a.jpg"), ExifInterface.ORIENTATION_NORMAL);
        File second = jpeg(new File(FileUtils.getImageDir(), "b.jpg"), ExifInterface.ORIENTATION_ROTATE_180);
        LeApplication.getInstance().getDatabase().getDocDao().insertInTx(
                new Doc(null, "Trip", folder, 2, first.getPath(), null, 1),
                new Doc(null, "Trip", folder, 1, second.getPath(), null, 1));
        Intent intent = new Intent(LeApplication.getInstance(), DocChildrenActivity.class)
                .putExtra("doc", new Doc(null, "Trip", folder, 0, first.getPath(), null, 1));
        DocChildrenActivity activity = Robolectric.buildActivity(DocChildrenActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.documents_data);
        // Waits until the list has its adapter before the test drives the fragment.
        waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    private static DocsFragment docs(DocChildrenActivity activity) {
        // The folder screen's DocsFragment sits in doc_children_content.
        return (DocsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.doc_children_content);
    }

    private static File jpeg(File file, int orientation) throws Exception {
        int[] pixels = new int[480 * 320];
        // Seeding from the file name's hash makes each file's noise the same on every run; the
        // noise keeps the JPEG large, so a low-quality share sends measurably fewer bytes.
        Random random = new Random(file.getName().hashCode());
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is forced to 0xFF, and the low 24 bits are a random colour.
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 480, 320, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // Writes the orientation tag into the saved file, so the second fixture reads as turned
        // 180 degrees.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /** The a b c d e f of the first "cm" on the page: how the image is scaled, turned and placed. */
    private static float[] imageMatrix(PdfReader reader, int page) throws Exception {
        // ISO-8859-1 maps each byte to one char, so the content stream decodes without loss; of
        // the six numbers before cm, a and d scale the image and e and f place it.
        Matcher m = Pattern.compile("([-\\d.]+) ([-\\d.]+) ([-\\d.]+) ([-\\d.]+) ([-\\d.]+) ([-\\d.]+) cm")
                .matcher(new String(reader.getPageContent(page), "ISO-8859-1"));
        // Fails if the page content has no cm operator.
        assertTrue(m.find());
        float[] matrix = new float[6];
        for (int i = 0; i < 6; i++) {
            matrix[i] = Float.parseFloat(m.group(i + 1));
        }
        return matrix;
    }

    /** Checks the intent hands a FileProvider URI with read permission, and reads it through the provider. */
    private static byte[] read(DocChildrenActivity activity, Intent intent) throws Exception {
        assertEquals(AUTHORITY, intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads through the activity's resolver, so the FileProvider serves the bytes.
        try (InputStream in = activity.getContentResolver().openInputStream(intent.getData())) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return bytes.toByteArray();
    }

    private static Dialog shownShareDialog() throws Exception {
        // The share dialog is recognised by its share_complete view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.share_complete) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The intent inside the next share chooser. */
    private static Intent sentIntent(DocChildrenActivity activity) throws Exception {
        Intent chooser = nextIntent(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static Intent nextIntent(DocChildrenActivity activity) throws Exception {
        // Peeks first, so the wait does not consume the intent it is waiting for.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Polls for up to 10 seconds, idling the main looper before each check, and fails the test on
     * timeout.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
