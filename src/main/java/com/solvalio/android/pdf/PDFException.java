/*
 * A checked exception for PDF operations, which can wrap the underlying cause.
 */
package com.solvalio.android.pdf;

public class PDFException extends Exception {
    public PDFException(String message) {
        super(message);
    }

    public PDFException(String message, Throwable cause) {
        super(message, cause);
    }
}
