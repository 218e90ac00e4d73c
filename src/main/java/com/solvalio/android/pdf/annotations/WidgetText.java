package com.solvalio.android.pdf.annotations;

/**
 * A widget of a text field.
 */
public interface WidgetText {

    int getMaxLength();

    void setMaxLength(int maxLength);

    /**
     * A comb field splits its width into getMaxLength equal cells.
     */
    boolean isCombFormat();

    boolean isMultiLine();

    boolean isPassword();

    boolean doNotScroll();

    double stringWidth(String text);
}
