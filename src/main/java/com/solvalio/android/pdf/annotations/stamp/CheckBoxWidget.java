/*
 * Gives a check box or radio widget the name of its on state, read from its annotation dictionary.
 */
package com.solvalio.android.pdf.annotations.stamp;

import com.solvalio.android.debug.ErrorLog;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.WidgetCheckBox;
import com.solvalio.android.pdf.form.fields.ButtonFormField;
import com.solvalio.android.pdf.form.fields.FormField;

/**
 * The widget of a check box or of one radio button.
 */
public class CheckBoxWidget extends WidgetAnnotation implements WidgetCheckBox {

    public CheckBoxWidget(float docScale, FormField formField) {
        super(docScale, formField);
    }

    public String getOnValue() {
        try {
            return ButtonFormField.getOnState(dictionary);
        } catch (PDFException e) {
            ErrorLog.log(e);
            return "Off";
        }
    }
}
