package com.solvalio.android.pdf.form.fields;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFName;
import com.solvalio.android.pdf.objects.PDFObject;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A check box or radio button group: its value is the name of the appearance state its checked
 * widget shows, or Off.
 */
public abstract class ButtonFormField extends FormField {

    ButtonFormField(PDFDictionary fieldDict, AcroForm acroForm) {
        super(fieldDict, acroForm);
    }

    public String getValue() {
        PDFObject value = getInherited("V");
        // No /V, here or on a parent, reads as Off, the state of an unchecked button.
        return value == null ? "Off" : value.toString();
    }

    /** Sets the value; see FormField.setValue for the scripts it runs. */
    public void setValue(String value, boolean validate, Integer[] done) throws PDFException {
        setValue(toValue(value), false, validate, false, done);
    }

    /** A name; null is Off. */
    @Override
    PDFObject toValue(String text) {
        return new PDFName(text == null ? "Off" : text);
    }

    /** Stores the value and shows it on the widget that has it as its on state; the others go Off. */
    @Override
    void putValue(PDFObject value) throws PDFException {
        super.putValue(value);
        Vector widgets = getWidgetDictionaries();
        for (int i = 0; i < widgets.size(); i++) {
            PDFDictionary widget = (PDFDictionary) widgets.get(i);
            // Only a widget whose on state equals the value shows it; every other widget gets /AS
            // Off. For Off or an unknown value, every widget ends up Off.
            widget.put("AS", getOnState(widget).equals(value.toString()) ? value : new PDFName("Off"));
        }
    }

    /** The widget dictionaries: the field's own when it has no kids, else its kids. */
    Vector getWidgetDictionaries() throws PDFException {
        Vector widgets = new Vector();
        PDFObject kids = fieldDict.get("Kids");
        // A /Kids that is missing or is not an array adds nothing.
        for (int i = 0; kids instanceof PDFArray && i < ((PDFArray) kids).size(); i++)
            widgets.add(((PDFArray) kids).get(i));
        // A field with no kids is also its own single widget, so its dictionary carries /AP and
        // /AS.
        if (widgets.isEmpty())
            widgets.add(fieldDict);
        return widgets;
    }

    /** The widget's appearance state (of /AP /N) that is not Off, or Off when it has none. */
    public static String getOnState(PDFDictionary widget) throws PDFException {
        PDFObject ap = widget.get("AP");
        PDFObject normal = ap instanceof PDFDictionary ? ((PDFDictionary) ap).get("N") : null;
        // With no /AP or no /N dictionary the enumeration is null and the loop does not run. Of
        // several non-Off states, the first in key order wins.
        for (Enumeration e = normal instanceof PDFDictionary ? ((PDFDictionary) normal).keys() : null;
                e != null && e.hasMoreElements();) {
            String state = (String) e.nextElement();
            if (!state.equals("Off"))
                return state;
        }
        return "Off";
    }
}
