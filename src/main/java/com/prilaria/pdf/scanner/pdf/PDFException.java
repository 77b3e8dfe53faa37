/*
 * Unchecked exception that can carry a PdfRequest in its public result field.
 */
package com.prilaria.pdf.scanner.pdf;

public class PDFException extends RuntimeException {

    public PdfRequest result;
}
