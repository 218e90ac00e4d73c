package com.solvalio.android.pdf.form;

/**
 * The check box kind of form field.
 */
public interface CheckBoxField extends FormField {
    /** The state name of the checked box, or "Off". */
    String getValue();
}
