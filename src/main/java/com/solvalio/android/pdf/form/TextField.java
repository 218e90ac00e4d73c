/*
 * A form field whose value is read as one string.
 */
package com.solvalio.android.pdf.form;

public interface TextField extends FormField {
    String getValue();
}
