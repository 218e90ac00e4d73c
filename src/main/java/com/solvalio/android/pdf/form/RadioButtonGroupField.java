package com.solvalio.android.pdf.form;

import java.util.Vector;

/**
 * The radio button group kind of form field.
 */
public interface RadioButtonGroupField extends FormField {
    /** The state name of the selected button, or "Off". */
    String getValue();

    /** The export values of the buttons (/Opt); changes to the vector are kept. */
    Vector getOptions();
}
