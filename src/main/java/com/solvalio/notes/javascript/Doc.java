package com.solvalio.notes.javascript;

import com.solvalio.android.pdf.form.fields.AcroForm;
import com.solvalio.android.pdf.form.fields.FormField;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.notes.javascript.format.EventDispatcher;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * The script object "doc" (and "this" of document and field scripts): the document's form fields.
 */
public class Doc extends ScriptableObject {
    private AcroForm form;

    @Override
    public String getClassName() {
        return "Doc";
    }

    /**
     * The argument must be a PDFDocument; anything else fails the cast.
     */
    public void jsConstructor(Object pdfDocument) {
        form = ((PDFDocument) pdfDocument).getAcroForm();
    }

    public Integer jsGet_numFields() {
        return form.getFields().size();
    }

    /** The field with this full name as a script Field, or null. */
    public Object jsFunction_getField(String name) {
        FormField field = form.getField(name);
        if (field == null)
            return null;

        // newObject needs an entered Context; the finally block exits it even when construction
        // throws.
        Context cx = EventDispatcher.enterContext();
        try {
            // Built through the "Field" constructor of the top-level scope, with the FormField as
            // its only argument.
            return cx.newObject(ScriptableObject.getTopLevelScope(this), "Field", new Object[] { field });
        } finally {
            Context.exit();
        }
    }

    public String jsFunction_getNthFieldName(Integer index) {
        return ((FormField) form.getFields().get(index)).getFullFieldName();
    }
}
