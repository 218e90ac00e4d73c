package com.solvalio.android.pdf.annotations.stamp;

import com.solvalio.android.debug.ErrorLog;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.WidgetCheckBox;
import com.solvalio.android.pdf.form.fields.ButtonFormField;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdfProcess.PDFPage;

/**
 * The widget of a check box or of one radio button.
 */
public class CheckBoxWidget extends WidgetAnnotation implements WidgetCheckBox {

    public CheckBoxWidget(PDFDictionary dictionary, PDFPage page) throws PDFException {
        super(dictionary, page);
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
