package com.solvalio.android.pdf.form.fields;

import com.solvalio.android.debug.ErrorLog;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.form.RadioButtonGroupField;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;

import java.util.Vector;

/**
 * A group of radio buttons (/FT /Btn with the Radio flag), one widget a button.
 */
public class RadioButtonGroupFormField extends ButtonFormField implements RadioButtonGroupField {
    private Vector options;

    public RadioButtonGroupFormField(PDFDictionary fieldDict, AcroForm acroForm) {
        super(fieldDict, acroForm);
    }

    /** The export values: /Opt, or else the on states of the buttons; read once. */
    public Vector getOptions() {
        if (options == null) {
            options = new Vector();
            try {
                PDFObject opt = getInherited("Opt");
                Vector widgets = getWidgetDictionaries();
                // With an /Opt array, its entries are the options and the widgets only supply the
                // list. Otherwise each widget gives its on state, in /Kids order. On an error the
                // options read so far are kept and cached.
                for (int i = 0; i < (opt instanceof PDFArray ? ((PDFArray) opt).size() : widgets.size()); i++)
                    options.add(opt instanceof PDFArray ? ((PDFArray) opt).get(i).toString() : getOnState((PDFDictionary) widgets.get(i)));
            } catch (PDFException e) {
                ErrorLog.log(e);
            }
        }
        return options;
    }
}
