package com.solvalio.android.pdf.form.fields;

import com.solvalio.android.pdf.form.CheckBoxField;
import com.solvalio.android.pdf.objects.PDFDictionary;

/**
 * A check box (/FT /Btn, neither radio nor push button).
 */
public class CheckBoxFormField extends ButtonFormField implements CheckBoxField {

    /**
     * FormField.create picks this for /Btn with neither the Radio nor the Pushbutton flag.
     */
    public CheckBoxFormField(PDFDictionary fieldDict, AcroForm acroForm) {
        super(fieldDict, acroForm);
    }
}
