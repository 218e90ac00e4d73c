/*
 * Marks a choice field as a combo box; it adds no members.
 */
package com.solvalio.android.pdf.form;

public interface ComboField extends ChoiceField {
}
