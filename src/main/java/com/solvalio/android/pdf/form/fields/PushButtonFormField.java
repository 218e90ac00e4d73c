package com.solvalio.android.pdf.form.fields;

import com.solvalio.android.pdf.form.PushButtonField;
import com.solvalio.android.pdf.objects.PDFDictionary;

/**
 * A push button (/FT /Btn with the Pushbutton flag): it has actions and no value.
 */
public class PushButtonFormField extends FormField implements PushButtonField {

    /**
     * FormField.create picks this for /Btn with the Pushbutton flag, checked before the Radio
     * flag.
     */
    public PushButtonFormField(PDFDictionary fieldDict, AcroForm acroForm) {
        super(fieldDict, acroForm);
    }
}
