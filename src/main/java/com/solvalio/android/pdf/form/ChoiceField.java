package com.solvalio.android.pdf.form;

import java.util.Vector;

/**
 * A list box or combo box. Its options are kept as two vectors of equal length.
 */
public interface ChoiceField extends FormField {
    /**
     * Entry i pairs with entry i of getExportOptions.
     */
    Vector getDisplayOptions();

    Vector getExportOptions();

    /** The selected values. */
    Vector getValues();

    /** Replaces the options; null clears them. */
    void setOptions(Vector exportOptions, Vector displayOptions);
}
