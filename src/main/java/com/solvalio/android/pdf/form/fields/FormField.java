package com.solvalio.android.pdf.form.fields;

import com.solvalio.android.debug.ErrorLog;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.annotations.stamp.WidgetAnnotation;
import com.solvalio.android.pdf.form.impl.SignatureFieldImpl;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFNumber;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFString;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfViewer.actions.JSAction;
import com.solvalio.android.pdfViewer.actions.TriggerActions;
import com.solvalio.notes.javascript.Event;
import com.solvalio.notes.javascript.format.EventDispatcher;
import com.solvalio.notes.javascript.format.JsValues;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * A field of the document's form, over its field dictionary. Inheritable entries (/DA, /Ff,
 * /V, /MaxLen, ...) are looked up through the /Parent chain.
 */
public class FormField implements com.solvalio.android.pdf.form.FormField {

    protected final PDFDictionary fieldDict;
    private final AcroForm acroForm;
    /**
     * Null until something sets it; it is the name the scripts are given.
     */
    String fullName;
    private final Vector kids = new Vector();
    private Vector widgets;
    private TriggerActions triggerActions;

    public FormField(PDFDictionary fieldDict, AcroForm acroForm) {
        this.fieldDict = fieldDict;
        this.acroForm = acroForm;
    }

    /** The field of a field dictionary, as the kind its /FT and /Ff name. */
    public static FormField create(PDFDictionary fieldDict, AcroForm acroForm) {
        PDFObject type = getInherited(fieldDict, "FT");
        int flags = PdfNumbers.getInt(getInherited(fieldDict, "Ff"));

        if (type == null)
            return new FormField(fieldDict, acroForm);
        if (type.isName("Tx"))
            return new TextFormField(fieldDict, acroForm);
        // 1 << 17 is bit 18 of /Ff, the Combo flag.
        if (type.isName("Ch"))
            return (flags & (1 << 17)) != 0 ? new ComboFormField(fieldDict, acroForm) : new ListFormField(fieldDict, acroForm);
        // Pushbutton (1 << 16) is tested before Radio (1 << 15), so a /Btn with both flags is a
        // push button.
        if (type.isName("Btn") && (flags & (1 << 16)) != 0)
            return new PushButtonFormField(fieldDict, acroForm);
        if (type.isName("Btn"))
            return (flags & (1 << 15)) != 0 ? new RadioButtonGroupFormField(fieldDict, acroForm) : new CheckBoxFormField(fieldDict, acroForm);
        if (type.isName("Sig"))
            return new SignatureFieldImpl(fieldDict, acroForm, acroForm.getDocument().getContent());
        // An /FT of any other name gets the plain field, as does no /FT.
        return new FormField(fieldDict, acroForm);
    }

    public AcroForm getAcroForm() {
        return acroForm;
    }

    /**
     * The font of the field's /DA, or of the form's when the field has none.
     */
    public FontSettings getFontSettings() {
        PDFObject da = getInherited("DA");
        if (da == null)
            da = getInherited(acroForm.formDict, "DA");
        return new FontSettings(da == null ? null : da.toString());
    }

    /**
     * Sets the text colour in the field's /DA, in place of the colour it had.
     */
    public void setTextColor(int argb) {
        PDFObject da = getInherited("DA");
        if (da == null)
            da = getInherited(acroForm.formDict, "DA");
        // Every colour operator is removed and one RGB operator appended, so alpha is dropped:
        // 0xFFFF8000 gives " 1.000 0.502 0.000 rg". Locale.US keeps the decimal point a period.
        // The result goes on this field only, even when the old /DA was inherited; with no /DA
        // anywhere it holds only the colour.
        String rest = da == null ? "" : FontSettings.COLOR.matcher(da.toString()).replaceAll("").trim();
        fieldDict.put("DA", new PDFString(rest + String.format(Locale.US, " %.3f %.3f %.3f rg",
                ((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f, (argb & 0xFF) / 255f)));
    }

    public String getFullFieldName() {
        return fullName;
    }

    /** The child fields, filled in by the AcroForm. */
    public Vector getKids() {
        return kids;
    }

    /** The widget annotations of the field, from the annotations of the document's pages. */
    public Vector getWidgets() {
        // Built once, by scanning every page's annotations for widgets bound to this field. An
        // exception stops the scan and keeps the widgets found so far.
        if (widgets == null) {
            widgets = new Vector();
            PDFDocument document = acroForm.getDocument();
            try {
                for (int i = 0; i < document.getPageCount(); i++) {
                    List<Annotation> annotations = document.getPage(i).getAnnotations();
                    for (int j = 0; j < annotations.size(); j++) {
                        if (annotations.get(j) instanceof WidgetAnnotation && ((WidgetAnnotation) annotations.get(j)).getField() == this)
                            widgets.add(annotations.get(j));
                    }
                }
            } catch (PDFException e) {
                ErrorLog.log(e);
            }
        }
        return widgets;
    }

    /** The scripts of the field's /AA, read on first use. */
    public TriggerActions getTriggerActions() {
        // Read once. While the field has no /AA dictionary this stays null, and the lookup is
        // repeated on each call.
        if (triggerActions == null) {
            try {
                PDFObject aa = fieldDict.get("AA");
                if (aa instanceof PDFDictionary)
                    triggerActions = new TriggerActions((PDFDictionary) aa, acroForm.getDocument());
            } catch (PDFException e) {
                ErrorLog.log(e);
            }
        }
        return triggerActions;
    }

    public void setTriggerActions(TriggerActions actions) {
        triggerActions = actions;
    }

    /** The first script the field has for the trigger, or null. */
    JSAction getAction(String trigger) {
        Vector actions = getTriggerActions() == null ? null : getTriggerActions().get(trigger);
        // Actions for the trigger that are not scripts are skipped.
        for (int i = 0; actions != null && i < actions.size(); i++) {
            if (actions.get(i) instanceof JSAction)
                return (JSAction) actions.get(i);
        }
        return null;
    }

    public boolean isReadOnly() {
        return hasFlag(1);
    }

    public void setReadOnly(boolean readOnly) {
        setFlag(1, readOnly);
    }

    public boolean isRequired() {
        return hasFlag(2);
    }

    public void setRequired(boolean required) {
        setFlag(2, required);
    }

    public boolean hasDoNotSpellCheckFlag() {
        return hasFlag(23);
    }

    public void setDoNotSpellCheck(boolean doNotSpellCheck) {
        setFlag(23, doNotSpellCheck);
    }

    public String getUserName() {
        return PdfNumbers.stringValue(getInherited("TU"));
    }

    public void setUserName(String name) {
        fieldDict.put("TU", new PDFString(name));
    }

    /** The default value (/DV) as text, or null. */
    public String getDefaultValue() {
        PDFObject dv = getInherited("DV");
        // An array default is joined with commas, as valueText does.
        return dv instanceof PDFArray ? valueText(dv) : PdfNumbers.stringValue(dv);
    }

    public void setDefaultValue(String value) {
        // The field's toValue decides the kind: a name for buttons, a string otherwise.
        fieldDict.put("DV", toValue(value));
    }

    /**
     * The value as the field's format script shows it, or the value itself when it has none.
     */
    public String formatValue(String value) {
        JSAction format = getAction(TriggerActions.FORMAT);
        if (format == null)
            return value;
        EventDispatcher dispatcher = acroForm.getEventDispatcher();
        Event event = dispatcher.dispatchFormat(format, dispatcher.fieldFromFormField(this), 0, fullName, true, value);
        return JsValues.toText(event.jsGet_value());
    }

    /**
     * Sets the value. When asked, the keystroke (commit) and validate scripts see it first: either
     * may reject it, and the text they leave in event.value is what is kept. calculate then runs
     * the form's calculations. done[0] is set to 1 when it has finished, taken or not.
     */
    protected void setValue(PDFObject value, boolean keystroke, boolean validate, boolean calculate, Integer[] done)
            throws PDFException {
        try {
            // Scripts see the value as text; an array is joined with commas.
            String text = valueText(value);
            JSAction action = keystroke ? getAction(TriggerActions.KEYSTROKE) : null;
            if (action != null) {
                EventDispatcher dispatcher = acroForm.getEventDispatcher();
                Event event = dispatcher.dispatchKeystroke(action, dispatcher.fieldFromFormField(this), 0, "", "",
                        false, false, false, 0, 0, fullName, text, true);
                // A false rc rejects the value: nothing is stored and no calculation runs, but the
                // finally still sets done[0].
                if (!event.jsGet_rc())
                    return;
                text = JsValues.toText(event.jsGet_value());
            }
            action = validate ? getAction(TriggerActions.VALIDATE) : null;
            if (action != null) {
                EventDispatcher dispatcher = acroForm.getEventDispatcher();
                Event event = dispatcher.dispatchValidate(action, dispatcher.fieldFromFormField(this), "", "",
                        false, false, false, fullName, text);
                if (!event.jsGet_rc())
                    return;
                text = JsValues.toText(event.jsGet_value());
            }
            // When the scripts left the text unchanged, the original object is stored, keeping an
            // array or a name intact. Changed text is rebuilt by the field's toValue.
            putValue(text.equals(valueText(value)) ? value : toValue(text));
            if (calculate)
                acroForm.calculate(this);
        } finally {
            // Set on every exit, whether the value was stored, rejected or an exception was
            // thrown.
            done[0] = 1;
        }
    }

    /** The value of the field's kind for text; a string here. */
    PDFObject toValue(String text) {
        return new PDFString(text);
    }

    /** Stores the value as /V. */
    void putValue(PDFObject value) throws PDFException {
        fieldDict.put("V", value);
    }

    /** The text of a value; the items of an array are joined with ",". */
    static String valueText(PDFObject value) {
        if (!(value instanceof PDFArray))
            return value == null ? "" : value.toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ((PDFArray) value).size(); i++)
            sb.append(i > 0 ? "," : "").append(((PDFArray) value).getRaw(i));
        return sb.toString();
    }

    public PDFObject getInherited(String key) {
        return getInherited(fieldDict, key);
    }

    /** The entry of dict or of its nearest /Parent that has it; null also when it cannot be read. */
    static PDFObject getInherited(PDFDictionary dict, String key) {
        try {
            // Walks up /Parent; the nearest dictionary holding the key wins, so a field's own
            // entry overrides a parent's.
            for (; dict != null; dict = (PDFDictionary) dict.get("Parent")) {
                PDFObject value = dict.get(key);
                if (value != null)
                    return value;
            }
        } catch (PDFException e) {
            ErrorLog.log(e);
        }
        return null;
    }

    protected boolean hasFlag(int bit) {
        // Bits count from 1, as /Ff does: bit 1 is the value 1, and bit 14 is 1 << 13 = 8192.
        return (PdfNumbers.getInt(getInherited("Ff")) & (1 << (bit - 1))) != 0;
    }

    protected void setFlag(int bit, boolean on) {
        int flags = PdfNumbers.getInt(getInherited("Ff"));
        // Flags are read through the parents but written to this field only. From then on the
        // field's own /Ff overrides the inherited one for every bit.
        fieldDict.put("Ff", new PDFNumber(on ? flags | (1 << (bit - 1)) : flags & ~(1 << (bit - 1))));
    }
}
