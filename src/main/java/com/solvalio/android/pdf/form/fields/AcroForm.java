package com.solvalio.android.pdf.form.fields;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfViewer.actions.JSAction;
import com.solvalio.android.pdfViewer.actions.TriggerActions;
import com.solvalio.notes.javascript.Event;
import com.solvalio.notes.javascript.format.EventDispatcher;
import com.solvalio.notes.javascript.format.JsValues;

import java.util.Vector;

/**
 * The document's interactive form (the catalog's /AcroForm dictionary).
 */
public class AcroForm {

    final PDFDictionary formDict;
    private PDFDocument document;
    private final Vector fields = new Vector();
    private final Vector calculationOrder = new Vector();

    /**
     * A form without a document or fields. getDocument and getEventDispatcher need a document.
     */
    public AcroForm(PDFDictionary formDict) {
        this.formDict = formDict;
    }

    /**
     * The form of the document, with its fields (/Fields and their kids) and calculation order
     * (/CO).
     */
    public AcroForm(PDFDictionary formDict, PDFDocument document) throws PDFException {
        this(formDict);
        this.document = document;
        PDFObject list = formDict.get("Fields");
        if (list instanceof PDFArray)
            addFields((PDFArray) list, null);

        list = formDict.get("CO");
        // /CO entries are matched by identity to the fields' dictionaries, in /CO order. An entry
        // naming no field is skipped, and a field listed twice is calculated twice.
        for (int i = 0; list instanceof PDFArray && i < ((PDFArray) list).size(); i++) {
            for (int j = 0; j < fields.size(); j++) {
                if (((FormField) fields.get(j)).fieldDict == ((PDFArray) list).get(i))
                    calculationOrder.add(fields.get(j));
            }
        }
    }

    /** Adds the fields of the list and their kids, depth first; kids without /T are widgets. */
    private void addFields(PDFArray list, FormField parent) throws PDFException {
        for (int i = 0; i < list.size(); i++) {
            PDFObject dict = list.get(i);
            PDFObject name = dict instanceof PDFDictionary ? ((PDFDictionary) dict).get("T") : null;
            // An entry without /T is a widget, and its own kids are not visited.
            if (name == null)
                continue;

            FormField field = FormField.create((PDFDictionary) dict, this);
            // A field with /T "b" under "a" gets the full name "a.b".
            field.fullName = parent == null ? name.toString() : parent.fullName + "." + name;
            fields.add(field);
            if (parent != null)
                parent.getKids().add(field);

            PDFObject kids = ((PDFDictionary) dict).get("Kids");
            if (kids instanceof PDFArray)
                addFields((PDFArray) kids, field);
        }
    }

    /** Every field, parents before their kids. */
    public Vector getFields() {
        return fields;
    }

    /** The field with this full name, or null. */
    public FormField getField(String name) {
        // A linear search. When two fields share a name, the first one in the list wins.
        for (int i = 0; i < fields.size(); i++) {
            if (((FormField) fields.get(i)).fullName.equals(name))
                return (FormField) fields.get(i);
        }
        return null;
    }

    /** The field of a widget dictionary: the field it is, or else its /Parent; null for none. */
    public FormField getField(PDFDictionary widget) throws PDFException {
        // A widget that is also its field has /T itself. Otherwise its /Parent is taken. Fields
        // are matched by identity.
        PDFObject dict = widget.get("T") != null ? widget : widget.get("Parent");
        for (int i = 0; i < fields.size(); i++) {
            if (((FormField) fields.get(i)).fieldDict == dict)
                return (FormField) fields.get(i);
        }
        return null;
    }

    /** The fields whose calculate scripts run, in the order they run. */
    public Vector getCalculationOrder() {
        return calculationOrder;
    }

    PDFDocument getDocument() {
        return document;
    }

    /** The document's script dispatcher, made for the current host activity if there is none yet. */
    EventDispatcher getEventDispatcher() {
        return document.getEventDispatcher(EventDispatcher.getHostActivity());
    }

    /**
     * Runs the calculate script of each field in the calculation order, after source changed. A
     * value a script gives goes through that field's validate script before it is kept.
     */
    void calculate(FormField source) throws PDFException {
        // Each calculation sees the values set by earlier ones, so the /CO order matters.
        for (int i = 0; i < calculationOrder.size(); i++) {
            FormField field = (FormField) calculationOrder.get(i);
            JSAction calculate = field.getAction(TriggerActions.CALCULATE);
            if (calculate == null)
                continue;

            EventDispatcher dispatcher = getEventDispatcher();
            Event event = dispatcher.dispatchCalculate(calculate, dispatcher.fieldFromFormField(field),
                    dispatcher.fieldFromFormField(source), field.fullName);
            // Only a script that leaves rc true and sets a value changes the field.
            if (event.jsGet_rc() && event.jsGet_value() != null)
                field.setValue(field.toValue(JsValues.toText(event.jsGet_value())), false, true, false, new Integer[1]);
        }
    }

    /**
     * The /DR resources that field appearances draw with, or null.
     */
    public PDFDictionary getDefaultResources() throws PDFException {
        PDFObject dr = formDict.get("DR");
        return dr instanceof PDFDictionary ? (PDFDictionary) dr : null;
    }
}
