/*
 * A signature form field that tells whether it holds a signature.
 */
package com.solvalio.android.pdf.form;

public interface SignatureField extends FormField {
    boolean hasBeenSigned();
}
