package com.solvalio.android.pdf.annotations;

/**
 * The widget of a check box or radio button.
 */
public interface WidgetCheckBox extends Widget {
    /** The name of its "on" appearance state. */
    String getOnValue();
}
