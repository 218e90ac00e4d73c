/*
 * A list box whose only addition to ChoiceFormField is reading and writing the multi-select flag,
 * number 22, through FormField's hasFlag and setFlag.
 */
package com.solvalio.android.pdf.form.fields;

import com.solvalio.android.pdf.form.ListField;
import com.solvalio.android.pdf.objects.PDFDictionary;

/**
 * A list box (/FT /Ch without the Combo flag).
 */
public class ListFormField extends ChoiceFormField implements ListField {

    public ListFormField(PDFDictionary fieldDict, AcroForm acroForm) {
        super(fieldDict, acroForm);
    }

    public boolean isMultiSelect() {
        return hasFlag(22);
    }

    public void setMultiSelect(boolean multiSelect) {
        setFlag(22, multiSelect);
    }
}
