package com.solvalio.android.pdf.form;

import com.solvalio.android.pdfViewer.actions.TriggerActions;

import java.util.Vector;

/**
 * A field of the document's interactive form, as scripts and the viewer see it.
 */
public interface FormField {
    /** The widget annotations (Widget) that show this field. */
    Vector getWidgets();

    /** The child fields (FormField), empty for a terminal field. */
    Vector getKids();

    /**
     * The field's event actions. setTriggerActions replaces them.
     */
    TriggerActions getTriggerActions();

    void setTriggerActions(TriggerActions actions);

    /** The partial names from the root down, joined with '.'. */
    String getFullFieldName();

    boolean isReadOnly();

    void setReadOnly(boolean readOnly);

    boolean isRequired();

    /** The alternate name (/TU) shown to the user. */
    String getUserName();

    void setUserName(String name);
}
