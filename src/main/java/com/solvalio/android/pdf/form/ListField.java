/*
 * Marks a choice field as a list box; it adds no members.
 */
package com.solvalio.android.pdf.form;

public interface ListField extends ChoiceField {
}
