/*
 * Pairs a display name with a page rectangle and a selection flag; getDescription gives the size
 * in millimetres, such as A4:209.9mm X 297.0mm.
 */
package com.prilaria.pdf.scanner.pdf;

import com.lowagie.text.Rectangle;

public class PdfPageSize {
    public String name;
    public Rectangle size;
    public boolean selected = false;

    public PdfPageSize(String name, Rectangle size) {
        this.name = name;
        this.size = size;
    }

    public String getDescription() {
        return String.format(name + ":%.1fmm X %.1fmm", PdfManager.pointsToMm(size.getRight()), PdfManager.pointsToMm(size.getTop()));
    }

}
