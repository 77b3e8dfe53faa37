/*
 * Exercises OCR and translation started from PreviewActivity on one generated image, with the
 * service address read from the ocr.server system property. Most tests point that property at
 * LocalAiServer. Others use a JDK HttpServer with fixed JSON replies, a port nobody listens on, or
 * a socket that never answers. Results are read from dialogs found by their views, from the
 * clipboard, from toasts and from started intents, with waitFor idling the main looper while
 * background work finishes. Two tests swap RxJava's io and computation schedulers for a
 * TestScheduler so that the 15-second timeouts fire only when time is advanced.
 */
package com.prilaria.pdf.scanner.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilaria.pdf.scanner.OCR.OCRAdapter;
import com.prilaria.pdf.scanner.OCR.OcrManager;
import com.prilaria.pdf.scanner.OCR.OcrTask;
import com.prilaria.pdf.scanner.OCR.TencentOcrResult;
import com.prilaria.pdf.scanner.OCR.VideoActivity;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.preview.PreviewOptions;
import com.prilaria.pdf.scanner.translate.TranslateResultActivity;
import com.prilaria.pdf.scanner.ui.PreviewActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.LocalAiServer;

@RunWith(RobolectricTestRunner.class)
public class OcrJobsTest {

    private Context context;
    /**
     * Path of the PNG made in setUp; OcrManager also reports it as the key of a request on that
     * image.
     */
    private String image;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the stub take any free port; the address it returns reaches the code under
        // test through the property.
        System.setProperty("ocr.server", LocalAiServer.start(0));
        image = printedImage("HELLO WORLD");
    }

    @After
    public void tearDown() {
        // Clearing the property, stopping OcrManager and resetting the Rx plugins keep one test's
        // server, pending requests and TestScheduler from reaching the next test.
        System.clearProperty("ocr.server");
        OcrManager.stop();
        RxJavaPlugins.reset();
    }

    @Test
    public void ocrFromPreviewReadsThePrintedTextAndCopiesIt() {
        PreviewActivity preview = openPreview();
        preview.findViewById(R.id.ocr_pre).performClick();
        // Picks the Tencent entry in the engine chooser that the OCR button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ocr_tencent).performClick();

        Dialog result = waitForResultDialog();
        // The stub reads the drawn text back as one line, with no trailing newline on this path.
        assertEquals(listOf("HELLO WORLD"), resultLines(result));

        result.findViewById(R.id.ocr_copy).performClick();
        assertEquals("HELLO WORLD", clipboardText());
        assertEquals(context.getString(R.string.ocr_copy_success), ShadowToast.getTextOfLatestToast());
        // Copying also closes the result dialog.
        assertTrue(!result.isShowing());
    }

    @Test
    public void translateFromPreviewLimitsTargetsAndShowsBothTexts() {
        PreviewActivity preview = openPreview();
        ListView from = preview.findViewById(R.id.from_language_list);
        ListView to = preview.findViewById(R.id.to_language_list);
        // With no source chosen, six target languages are offered; choosing a source narrows the
        // list.
        assertEquals(6, to.getCount());
        from.performItemClick(null, 5, 0);          // Japanese: only Chinese and English are offered
        assertEquals(2, to.getCount());
        from.performItemClick(null, 2, 0);          // French: the first five
        assertEquals(5, to.getCount());
        to.performItemClick(null, 4, 0);            // German

        // Opens the translate panel, then starts translation of the image.
        preview.findViewById(R.id.translate_preview).performClick();
        preview.findViewById(R.id.translate_image).performClick();
        Intent started = waitForStartedActivity(preview);
        assertEquals(TranslateResultActivity.class.getName(), started.getComponent().getClassName());

        TranslateResultActivity shown = Robolectric.buildActivity(TranslateResultActivity.class, started).setup().get();
        assertEquals("French", text(shown, R.id.fromLanguage));
        assertEquals("German", text(shown, R.id.toLanguage));
        // fromText and toText end each line with a newline, while tran_result holds the
        // translation without one; the "[de] " prefix is how the stub's answer shows the German
        // target.
        assertEquals("HELLO WORLD\n", text(shown, R.id.fromText));
        assertEquals("[de] HELLO WORLD\n", text(shown, R.id.toText));
        assertEquals("[de] HELLO WORLD", text(shown, R.id.tran_result));
        ArrayList<TencentOcrResult> boxes = started.getParcelableArrayListExtra("translate_result");
        // The text is drawn at size 90 from x 60 in a 1000-wide image, so its box must be wider
        // than 200 and taller than 30 pixels.
        assertTrue(boxes.get(0).getWidth() > 200 && boxes.get(0).getHeight() > 30);

        shown.findViewById(R.id.toCopy).performClick();
        assertEquals("[de] HELLO WORLD\n", clipboardText());
        assertEquals(context.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleOcrStaysBehindItsGateWhileItsOwnPathReadsText() {
        PreviewActivity preview = openPreview();
        preview.findViewById(R.id.ocr_pre).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.ll_ocr_google).performClick();
        // Without enough usage the Google entry only shows a toast; the chooser stays open and is
        // still the latest dialog.
        assertEquals(context.getString(R.string.not_enough_ocr_usage), ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isShowing());
        assertTrue(chooser == ShadowDialog.getLatestDialog());   // no OCR was started

        // the rewarded video hands back no result, so it grants nothing
        chooser.findViewById(R.id.rl_ocr_ad).performClick();
        // The ad entry starts VideoActivity; finishing it without setting a result leaves
        // RESULT_CANCELED.
        Intent video = shadowOf(preview).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        Activity videoActivity = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        videoActivity.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(videoActivity).getResultCode());

        // behind the gate, Google's path itself is complete
        new OcrTask(preview, OcrTask.editorSource, true).recognize(image);
        Dialog result = waitForResultDialog();
        assertEquals(listOf("HELLO WORLD\n"), resultLines(result));
    }

    @Test
    public void failedServiceCallsShowTheirToasts() throws Exception {
        int closedPort;
        // Binding port 0 finds a free port, and closing the socket at once leaves it with no
        // listener, so every call to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("ocr.server", "http://127.0.0.1:" + closedPort);
        PreviewActivity preview = openPreview();

        preview.findViewById(R.id.ocr_pre).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ocr_tencent).performClick();
        // Each refused call ends in its own toast, OCR first and then translation; the failed
        // translation starts no activity.
        waitFor(() -> context.getString(R.string.ocr_detect_failed).equals(ShadowToast.getTextOfLatestToast()));

        preview.findViewById(R.id.translate_preview).performClick();
        preview.findViewById(R.id.translate_image).performClick();
        waitFor(() -> context.getString(R.string.translate_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(preview).getNextStartedActivity());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the OCR button shows its toast at once, before any request and
        // without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        preview.findViewById(R.id.ocr_pre).performClick();
        assertEquals(context.getString(R.string.network_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void translationWithoutAResultHidesTheLoading() throws Exception {
        // OCR finds a line; the translation service refuses the request.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers OCR with one item: "HELLO" in a 300 x 80 box at 60, 110.
        server.createContext("/fcgi-bin/ocr/ocr_generalocr", exchange -> answer(exchange, "{\"ret\":0,\"msg\":\"ok\","
                + "\"data\":{\"item_list\":[{\"itemstring\":\"HELLO\",\"itemcoord\":[{\"x\":60,\"y\":110,\"width\":300,\"height\":80}]}]}}"));
        // A non-zero ret refuses the translation, so no translated text exists.
        server.createContext("/fcgi-bin/nlp/nlp_texttranslate", exchange -> answer(exchange, "{\"ret\":16389,\"msg\":\"error\",\"data\":{}}"));
        server.start();
        try {
            System.setProperty("ocr.server", "http://127.0.0.1:" + server.getAddress().getPort());
            PreviewActivity preview = openPreview();
            preview.findViewById(R.id.translate_preview).performClick();
            preview.findViewById(R.id.translate_image).performClick();
            // The loading view is shown as soon as translation starts, and it must be GONE once
            // the failure toast appears.
            assertEquals(View.VISIBLE, preview.findViewById(R.id.loading_view).getVisibility());
            // idle() never returns while the sweep runs, so the main looper runs a task at a time.
            long end = System.currentTimeMillis() + 20000;
            while (!context.getString(R.string.translate_fail).equals(ShadowToast.getTextOfLatestToast())) {
                assertTrue("no toast in time", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).runOneTask();
                Thread.sleep(10);
            }
            assertEquals(View.GONE, preview.findViewById(R.id.loading_view).getVisibility());
            assertNull(shadowOf(preview).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Sends a 200 with the exact byte length; closing the body stream ends the exchange.
     */
    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void staleReplyLeavesTheNewerRequestsTimeoutRunning() throws Exception {
        TestScheduler scheduler = new TestScheduler();
        // Both Rx pools run on the TestScheduler, so queued work starts only at triggerActions and
        // timers fire only on advanceTimeBy.
        RxJavaPlugins.setIoSchedulerHandler(s -> scheduler);
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        List<String> keys = new ArrayList<>();
        // The OS completes connections to a listening socket from its backlog even without
        // accept(), so requests connect and then wait for a reply that never comes.
        try (ServerSocket silent = new ServerSocket(0)) {   // accepts, never answers
            System.setProperty("ocr.server", "http://127.0.0.1:" + silent.getLocalPort());
            String newer = printedImage("SECOND");
            // Each callback records the key it is handed; the image path is the first request's
            // key.
            OcrManager.recognize(image, (key, result) -> keys.add(key));
            OcrManager.recognize(newer, (key, result) -> keys.add(key));
            // Starts both queued requests on the test scheduler.
            scheduler.triggerActions();
            waitFor(() -> keys.contains(image));           // the older, stale request answers first

            // Fifteen seconds fire the newer request's timeout: its callback arrives with an empty
            // key and the timeout toast is shown, even though the stale reply came first.
            scheduler.advanceTimeBy(15, TimeUnit.SECONDS);
            waitFor(() -> keys.contains(""));
            assertEquals(context.getString(R.string.ocr_time_out), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void cancelledOcrAndTranslationShowNoTimeoutLater() throws Exception {
        TestScheduler scheduler = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> scheduler);
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        CountDownLatch translationAsked = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/fcgi-bin/ocr/ocr_generalocr", exchange -> answer(exchange, "{\"ret\":0,\"msg\":\"ok\","
                + "\"data\":{\"item_list\":[{\"itemstring\":\"HELLO\",\"itemcoord\":[{\"x\":60,\"y\":110,\"width\":300,\"height\":80}]}]}}"));
        // Counts down when the translation request reaches the server; this handler writes no
        // response, so the request stays open.
        server.createContext("/fcgi-bin/nlp/nlp_texttranslate", exchange -> translationAsked.countDown());   // never answers
        server.start();
        try {
            System.setProperty("ocr.server", "http://127.0.0.1:" + server.getAddress().getPort());
            PreviewActivity preview = openPreview();
            preview.findViewById(R.id.ocr_pre).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ocr_tencent).performClick();
            // Cancelling before any reply must also drop the pending timeout: advancing 15 seconds
            // and idling must show no toast.
            ShadowDialog.getLatestDialog().cancel();          // the OCR's loading dialog, before any reply
            scheduler.advanceTimeBy(15, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowToast.getTextOfLatestToast());

            preview.findViewById(R.id.translate_preview).performClick();
            preview.findViewById(R.id.translate_image).performClick();
            // idle() never returns while the loading sweep runs, so the main looper runs a task at a time.
            long end = System.currentTimeMillis() + 20000;
            while (!translationAsked.await(10, TimeUnit.MILLISECONDS)) {
                assertTrue("no translation asked", System.currentTimeMillis() < end);
                // Each pass starts queued Rx work and runs one main-looper task, until the server
                // has seen the translation request.
                scheduler.triggerActions();
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // Back cancels the translation in progress; its timeout must not raise a toast either.
            preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            scheduler.advanceTimeBy(15, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Opens PreviewActivity at position 0 on one Doc whose origin is the generated image.
     */
    private PreviewActivity openPreview() {
        Doc doc = new Doc();
        doc.originPath = image;
        List<Doc> docs = new ArrayList<>();
        docs.add(doc);
        Intent intent = new Intent(context, PreviewActivity.class).putExtra("TO_PREVIEW_OPTIONS",
                new PreviewOptions.PreviewOptionsBuilder().setDocs(docs).setPosition(0).build());
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    /**
     * Draws the text in black at size 90, baseline 180, on a white 1000 x 300 canvas and saves it
     * as a PNG in the cache dir; spaces become underscores in the name, so "HELLO WORLD" gives
     * HELLO_WORLD.png.
     */
    private String printedImage(String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(90);
        canvas.drawText(text, 60, 180, paint);
        File file = new File(context.getCacheDir(), text.replace(' ', '_') + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * The result dialog is told apart from the chooser and loading dialogs by its ocr_copy view.
     */
    private Dialog waitForResultDialog() {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.ocr_copy) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private List<String> resultLines(Dialog result) {
        RecyclerView list = result.findViewById(R.id.ocr_recycler_view);
        // Reads the adapter's items directly rather than the bound views.
        return ((OCRAdapter) list.getAdapter()).items;
    }

    /**
     * getNextStartedActivity consumes the intent, so the first non-null one is kept in the array,
     * the only way the lambda can hand it out.
     */
    private Intent waitForStartedActivity(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private String clipboardText() {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Text of the first item of the primary clip, where the copy buttons put their text.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> listOf(String line) {
        List<String> list = new ArrayList<>();
        list.add(line);
        return list;
    }

    /**
     * Polls for up to 20 seconds, idling the main looper before each check so results posted from
     * background threads are delivered. It fails the test on timeout and turns an interrupt into a
     * RuntimeException.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }
}
