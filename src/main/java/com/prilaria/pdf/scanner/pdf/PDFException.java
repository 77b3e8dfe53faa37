package com.prilaria.pdf.scanner.pdf;

public class PDFException extends Exception {

    /**
     * Public and mutable, and null unless a thrower assigns it.
     */
    public PdfRequest result;
}
