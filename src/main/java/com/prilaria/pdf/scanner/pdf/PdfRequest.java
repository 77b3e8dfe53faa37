/*
 * Describes one job in PdfManager's queue: prepared images or file paths to load, the output file
 * name and an optional callback. action selects the outcome (-1 callback, 0 open, 1 share), and
 * outputPath is set once the build succeeds.
 */
package com.prilaria.pdf.scanner.pdf;

import com.lowagie.text.Image;

import java.util.List;

public class PdfRequest {
    public Image[] images;
    public String[] paths;
    public String fileName;
    public PdfCallbacks.ProgressCallback callback;
    public String outputPath;
    public String label;
    public String note;
    public int action = -1;

    public PdfRequest(String[] paths, String output, PdfCallbacks.ProgressCallback observable) {
        this.paths = paths;
        fileName = output;
        callback = observable;
    }

    public PdfRequest(List<String> paths, String output, PdfCallbacks.ProgressCallback observable) {
        this(paths.toArray(new String[paths.size()]), output, observable);
    }
}
