/*
 * Marks a form field as a push button; it adds no members.
 */
package com.solvalio.android.pdf.form;

public interface PushButtonField extends FormField {
}
