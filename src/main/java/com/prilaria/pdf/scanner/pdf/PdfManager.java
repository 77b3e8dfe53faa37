/*
 * Builds PDFs from image files on a background queue, opens or shares them through Android
 * intents, and converts HTML files to PDF. The page size and margin choices live in static arrays.
 * The current choice of each is loaded from preferences when the class loads and saved again by
 * the setters, and createPdf reads both for every page. enqueue appends a PdfRequest to a shared
 * synchronized list, and processTasks works through it on an io thread, calling createPdf for each
 * request. Each finished request reaches handleResult on the main thread, which runs its callback
 * or opens or shares the output file.
 */
package com.prilaria.pdf.scanner.pdf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.prilaria.pdf.scanner.LeApplication;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.prefs.AppPreferences;
import com.prilaria.pdf.scanner.util.BitmapUtils;
import com.prilaria.pdf.scanner.util.FileUtils;
import com.prilaria.pdf.scanner.util.Logger;
import com.prilaria.pdf.scanner.util.ToastUtil;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PdfManager {


    /**
     * Margins are in millimetres and are converted to points by mmToPoints when images are placed.
     * Entry 0 is the fallback when no stored name matches.
     */
    public static final PdfMargin[] margins = {new PdfMargin("No Margin", 0, 0), new PdfMargin("Normal", 25.4f, 31.8f), new PdfMargin("Narrow", 12.7f, 12.7f)};
    /**
     * Entry 1, A4, is the fallback used by loadPageSize. The names double as preference values, so
     * renaming an entry makes stored choices of it fall back.
     */
    public static final PdfPageSize[] pageSizes = {
            new PdfPageSize("A3", PageSize.A3),
            new PdfPageSize("A4", PageSize.A4),
            new PdfPageSize("A5", PageSize.A5),
            new PdfPageSize("B5", PageSize.B5),
            new PdfPageSize("Letter", PageSize.LETTER),
            new PdfPageSize("Legal", PageSize.LEGAL),
            new PdfPageSize("Executive", PageSize.EXECUTIVE)
    };
    private final static String outputDir = FileUtils.getPdfDir();
    /**
     * Static fields initialise in textual order, so margins and pageSizes must stay declared above
     * this line and the next; otherwise loadMargin and loadPageSize would iterate null arrays.
     */
    private static PdfMargin margin = loadMargin();
    private static PdfPageSize pageSize = loadPageSize();

    /**
     * Makes m the current margin and leaves it as the only selected entry of margins, when m is
     * one of them. Its name is stored under pdfMargin, where loadMargin finds it on the next
     * start. m must be non-null.
     */
    public static void setMargin(PdfMargin m) {
        margin = m;

        for (PdfMargin item : margins) {
            item.selected = false;
        }

        m.selected = true;

        AppPreferences.getInstance().putString("pdfMargin", m.name);

    }

    /**
     * Same pattern as setMargin, stored under pdfSize.
     */
    public static void setPageSize(PdfPageSize size) {
        pageSize = size;
        for (PdfPageSize pageSize : pageSizes) {
            pageSize.selected = false;
        }
        size.selected = true;
        AppPreferences.getInstance().putString("pdfSize", size.name);
    }

    /**
     * Returns the entry whose name matches the stored one and marks it selected. An absent or
     * unknown name yields the first entry, No Margin.
     */
    public static PdfMargin loadMargin() {
        String m = AppPreferences.getInstance().getString("pdfMargin", "No Margin");
        for (PdfMargin item : margins) {
            if (item.name.equals(m)) {
                item.selected = true;
                return item;
            }
        }
        margins[0].selected = true;
        return margins[0];
    }

    /**
     * Returns the stored page size and marks it selected, or A4 when the stored name matches none.
     */
    public static PdfPageSize loadPageSize() {
        String m = AppPreferences.getInstance().getString("pdfSize", "A4");
        for (PdfPageSize pageSize : pageSizes) {
            if (pageSize.name.equals(m)) {
                pageSize.selected = true;
                return pageSize;
            }
        }
        pageSizes[1].selected = true;
        return pageSizes[1];
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets handleResult call this with the application context rather than
     * an Activity.
     */
    public static void openPdf(Context context, String path) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        // Below API 24 a file URI is used. From 24 on, a FileProvider content URI is built whose
        // authority is the package name plus .fileprovider, which must match a declared provider
        // covering path. getUriForFile throws for paths outside that provider, and the call is
        // outside the try.
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(new File(path));
        } else {
            uri = FileProvider.getUriForFile(LeApplication.getInstance(),
                    LeApplication.getInstance().getPackageName() + ".fileprovider", new File(path));
        }
        intent.setDataAndType(uri, "application/pdf");
        // The grant lets the receiving viewer read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("PDFManager", e);
            ToastUtil.show(context, R.string.pdf_error);
        }
    }

    /**
     * Builds one URI per path, in order, the same way openPdf does, and offers them all through a
     * chooser. An empty array sends an empty stream list.
     */
    public static void sharePdfs(Context context, String[] paths) {
        ArrayList<Uri> ret = new ArrayList();
        for (String path : paths) {
            Uri uri;
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(new File(path));
            } else {
                uri = FileProvider.getUriForFile(LeApplication.getInstance(),
                        LeApplication.getInstance().getPackageName() + ".fileprovider", new File(path));
            }
            ret.add(uri);
        }

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ret);
        sharingIntent.setType("image/*");
        context.startActivity(Intent.createChooser(sharingIntent, LeApplication.getInstance().getString(R.string.pdf_share)));

    }

    /**
     * Offers a single file through a chooser, with read access granted on its URI.
     */
    public static void sharePdf(Context context, String path) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        Uri uri;
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(new File(path));
        } else {
            uri = FileProvider.getUriForFile(LeApplication.getInstance(),
                    LeApplication.getInstance().getPackageName() + ".fileprovider", new File(path));
        }
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, LeApplication.getInstance().getString(R.string.pdf_share)));
    }

    /**
     * Shared between the caller's thread, which appends, and the io thread, which reads by index.
     * The synchronized wrapper makes each single call atomic.
     */
    private static List<PdfRequest> pendingTasks = Collections.synchronizedList(new ArrayList<PdfRequest>());
    /**
     * True from startTasks until onComplete, clearTasks or a failure in handleResult. While it is
     * set, enqueue only appends.
     */
    private static boolean running = false;

    /**
     * A run starts only when none is active. The loop re-reads the list size on every pass, so
     * requests appended during a run are built in that same run, or in the next one when they come
     * after its last pass.
     */
    public static void enqueue(PdfRequest request) {
        pendingTasks.add(request);
        if (!running) {
            startTasks();
        }
    }

    /**
     * The running loop rereads the size, so an emptied list stops it after its current request.
     * onComplete then removes at most what is left.
     */
    public static void clearTasks() {
        pendingTasks.clear();
        running = false;
    }

    /**
     * Does nothing on an empty queue, so running stays false.
     */
    private static void startTasks() {
        if (pendingTasks.size() > 0) {
            running = true;
            processTasks();
        }
    }

    /**
     * Builds the queued requests one by one in list order and passes each result to handleResult.
     * When the run completes, its requests leave the queue, running is reset and any requests
     * left start a new run.
     */
    private static void processTasks() {

        io.reactivex.Observable.create(new ObservableOnSubscribe<PdfRequest>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<PdfRequest> emitter) {
                try {
                    for (int i = 0; i < pendingTasks.size(); i++) {
                        PdfRequest request = pendingTasks.get(i);
                        Logger.debug("PDFManager", "start create pdf:" + request.fileName);
                        // createPdf signals failure by leaving outputPath null rather than
                        // throwing, and handleResult checks for that null.
                        createPdf(request);
                        Logger.debug("PDFManager", "pdf:" + request.fileName);
                        // Each request is emitted as soon as it is built, so its result reaches
                        // the main thread while later requests are still building.
                        emitter.onNext(request);
                    }
                    emitter.onComplete();
                } catch (PDFException e) {
                    emitter.onNext(e.result);
                }


            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer() {
            io.reactivex.disposables.Disposable disposable;
            // Counts the results delivered, so onComplete can drop exactly the requests this run
            // built.
            int built;

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Object o) {
                built++;
                handleResult((PdfRequest) o);
            }

            @Override
            public void onError(Throwable t) {
                clearTasks();
            }

            @Override
            public void onComplete() {
                // observeOn keeps order, so every onNext has run before this. Example: two
                // requests queued and a third appended and built mid-run give built 3, and all
                // three are removed. A fourth added after the last pass moves to index 0, and
                // startTasks runs it. The min handles a list that clearTasks emptied.
                pendingTasks.subList(0, Math.min(built, pendingTasks.size())).clear();
                disposable.dispose();
                running = false;
                startTasks();
            }

            // Action -1 (the default) or a missing output goes to the callback; action 0 opens the
            // file and action 1 shares it. Example: action 0 with outputPath null reports failure
            // through the callback and never calls openPdf. Any other action with a path does
            // nothing.
            public void handleResult(PdfRequest request) {
                if (request.action == -1 || request.outputPath == null) {
                    // Once clearTasks has reset running, later results of that run reach no
                    // callback.
                    if (request.callback != null && running) {
                        if (request.outputPath == null) {
                            request.callback.onComplete(false, null);
                            // A failure ends the run: the subscription is disposed and the queue
                            // emptied, so the loop stops and the requests still queued are
                            // dropped.
                            disposable.dispose();
                            clearTasks();
                        } else {
                            request.callback.onComplete(true, request.outputPath);
                        }
                    }
                } else {
                    if (request.action == 0) {
                        openPdf(LeApplication.getInstance(), request.outputPath);
                        return;
                    }
                    if (request.action == 1) {
                        sharePdf(LeApplication.getInstance(), request.outputPath);
                        return;
                    }
                }
            }
        });
    }


    /**
     * Writes one PDF into outputDir under fileName, using the current pageSize and margin. Success
     * shows only through outputPath. Each failure is logged and returns, leaving outputPath as it
     * was, which is null for a new request.
     */
    private static void createPdf(PdfRequest request) {
        ensureOutputDir();
        // FileOutputStream truncates any existing file of that name.
        String path = outputDir + "/" + request.fileName;
        Document document = new Document();
        try {
            PdfWriter.getInstance(document, new FileOutputStream(path));
        } catch (FileNotFoundException | DocumentException e) {
            Logger.error("PDFManager", e);
            return;
        }

        // Set before open so that it applies to the first page too.
        document.setPageSize(pageSize.size);
        document.open();
        // Images are loaded from paths only when none were supplied. Null entries and paths to
        // missing files are skipped, so the PDF can have fewer pages than paths.
        if (request.images == null) {
            try {
                Logger.debug("PDFManager", "create resources:" + request.paths.length);
                List<Image> temp = new ArrayList<>();
                for (String item : request.paths) {
                    if (item != null && new File(item).exists()) {
                        Image image = Image.getInstance(item);
                        int degrees = BitmapUtils.getExifOrientation(item);

                        // EXIF degrees are clockwise and PDF rotation is counter-clockwise: 90 gives -π/2.
                        float angle = (float) (Math.PI * ((float) -degrees / 180f));
                        image.setInitialRotation(angle);
                        temp.add(image);
                    }
                }
                request.images = temp.toArray(new Image[temp.size()]);
            } catch (IOException | DocumentException e) {
                Logger.error("PDFManager", e);
                return;
            }
        }
        if (request.images != null) {
            try {
                for (Image image : request.images) {
                    document.newPage();
                    // Each image goes on its own page. It is scaled, keeping its aspect ratio, to
                    // fit the page less both margins, then centred on the page. Example: A4 (595 x
                    // 842 pt) with Narrow margins of 12.7 mm (36 pt) gives a 523 x 770 box, and a
                    // 1000 x 1000 image becomes 523 x 523 placed at x 36, y 159.5.
                    image.scaleToFit(pageSize.size.getWidth() - (mmToPoints(margin.horizontal) * 2f), pageSize.size.getHeight() - (mmToPoints(margin.vertical) * 2f));
                    image.setAbsolutePosition(
                            (pageSize.size.getWidth() - image.getScaledWidth()) / 2,
                            (pageSize.size.getHeight() - image.getScaledHeight()) / 2);
                    document.add(image);
                }
                // Set only after every image is added, so a failure part way through leaves it
                // unset.
                request.outputPath = path;
            } catch (DocumentException e) {
                Logger.error("PDFManager", e);
                return;
            }


        }
        try {
            document.close();
        } catch (RuntimeException e) {
            // A document without pages cannot be written.
            Logger.error("PDFManager", e);
            request.outputPath = null;
        }
    }


    /**
     * mkdir creates only the last level, so the parent must already exist. If it fails, the
     * FileOutputStream in createPdf throws and the request fails.
     */
    private static void ensureOutputDir() {
        File fileFolder = new File(outputDir);
        if (!fileFolder.exists()) {
            fileFolder.mkdir();
        }
    }


    /**
     * 72 points per inch over 25.4 mm per inch, so 595 pt is about 209.9 mm.
     */
    public static float pointsToMm(float f) {
        return f / (72 / 25.4f);
    }

    /**
     * Inverse of pointsToMm: 25.4 mm gives 72 pt.
     */
    private static float mmToPoints(float f) {
        return f * 72.0f / 25.4f;
    }

    /**
     * Converts the HTML file src into outputDir/output and returns its absolute path, or null when
     * src is missing. An existing output is returned as it is, with no conversion, so a changed
     * source keeps its old PDF until that file is deleted.
     */
    public static String htmlToPdf(String src, String output) throws IOException {

        ensureOutputDir();
        File source = new File(src);
        if (!source.exists()) return null;


        File destinationFile = new File(outputDir, output);

        if (!destinationFile.exists()) {
            // When createNewFile returns false the file already exists, and its path is returned
            // without converting.
            boolean created = destinationFile.createNewFile();
            if (created) {
                PdfRendererBuilder builder = new PdfRendererBuilder();
                builder.withFile(source);
                try {
                    builder.toStream(new FileOutputStream(destinationFile)).run();
                } catch (IOException | RuntimeException e) {
                    // A failed conversion leaves no file behind, so a later call converts again.
                    destinationFile.delete();
                    throw e;
                }
            }
        }
        return destinationFile.getAbsolutePath();
    }


}
