package com.prilaria.pdf.scanner.pdf;

/**
 * A named page margin in millimetres: horizontal for left and right, vertical for top and bottom.
 */
public class PdfMargin {
    public String name;
    public float horizontal;
    public float vertical;
    public boolean selected = false;

    public PdfMargin(String name, float horizontal, float vertical) {
        this.name = name;
        this.horizontal = horizontal;
        this.vertical = vertical;
    }
}
