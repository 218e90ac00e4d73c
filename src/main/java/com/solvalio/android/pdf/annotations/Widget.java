package com.solvalio.android.pdf.annotations;

import com.solvalio.android.pdf.form.FormField;
import com.solvalio.android.pdfViewer.actions.TriggerActions;

/**
 * A widget annotation: one place on a page where a form field is shown.
 */
public interface Widget {
    /**
     * The field this widget shows; the same field may be shown at other places.
     */
    FormField getField();

    /** The normal caption (/MK /CA). */
    String getCaption();

    void setCaption(String caption);

    TriggerActions getTriggerActions();

    void setTriggerActions(TriggerActions actions);

    /** The border style (/BS /S): 'S', 'D', 'B', 'I' or 'U'. */
    char getBorderStyle();

    void setBorderStyle(char style);

    /**
     * These three read as the Hidden, Print and NoView annotation flags.
     */
    boolean isHidden();

    void setHidden(boolean hidden);

    boolean isPrintable();

    void setPrintable(boolean printable);

    boolean isNoView();

    void setNoView(boolean noView);

    /** The background colour (/MK /BG) as ARGB; 0 is transparent. */
    int getBackground();

    void setBackground(int argb);

    /** The border colour (/MK /BC) as ARGB; 0 is transparent. */
    int getBorderColor();

    void setBorderColor(int argb);

    float getBorderWidth();

    void setBorderWidth(float width);
}
