package com.solvalio.android.pdf.form.fields;

import com.solvalio.android.debug.ErrorLog;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.form.ChoiceField;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFString;

import java.util.Vector;

/**
 * A list box or combo box (/FT /Ch). Its options (/Opt) are read once into a display and an
 * export vector of the same length.
 */
public abstract class ChoiceFormField extends FormField implements ChoiceField {
    private Vector displayOptions;
    private Vector exportOptions;

    public ChoiceFormField(PDFDictionary fieldDict, AcroForm acroForm) {
        super(fieldDict, acroForm);
    }

    public Vector getDisplayOptions() {
        readOptions();
        return displayOptions;
    }

    public Vector getExportOptions() {
        readOptions();
        return exportOptions;
    }

    /** Each /Opt entry is a text that is both, or an [export display] pair. */
    private void readOptions() {
        // Both vectors are filled on the first call only. Later reads return them as they are
        // until setOptions replaces them.
        if (displayOptions != null)
            return;
        displayOptions = new Vector();
        exportOptions = new Vector();
        try {
            PDFObject opt = getInherited("Opt");
            for (int i = 0; opt instanceof PDFArray && i < ((PDFArray) opt).size(); i++) {
                PDFObject item = ((PDFArray) opt).get(i);
                // For a pair, item 0 is the export value and item 1 the display text. A bare text
                // fills both at the same index, so the two vectors stay the same length.
                exportOptions.add((item instanceof PDFArray ? ((PDFArray) item).get(0) : item).toString());
                displayOptions.add((item instanceof PDFArray ? ((PDFArray) item).get(1) : item).toString());
            }
        } catch (PDFException e) {
            // A failed read keeps the options read before the failure, and it is not retried
            // because displayOptions is already set.
            ErrorLog.log(e);
        }
    }

    public void setOptions(Vector exportOptions, Vector displayOptions) {
        // The vectors passed in are kept as they are, so later changes to them change the options
        // seen here.
        this.displayOptions = displayOptions == null ? new Vector() : displayOptions;
        this.exportOptions = exportOptions == null ? new Vector() : exportOptions;

        PDFArray opt = new PDFArray();
        for (int i = 0; i < this.displayOptions.size(); i++) {
            String display = this.displayOptions.get(i).toString();
            // A missing export value falls back to the display text. Equal texts are written as
            // one string and unequal ones as a pair: export 1 with display One gives [(1) (One)].
            // Export values beyond the display count are not written.
            String export = i < this.exportOptions.size() ? this.exportOptions.get(i).toString() : display;
            if (export.equals(display)) {
                opt.add(new PDFString(display));
            } else {
                PDFArray pair = new PDFArray();
                pair.add(new PDFString(export));
                pair.add(new PDFString(display));
                opt.add(pair);
            }
        }
        fieldDict.put("Opt", opt);
    }

    /** The selected values (/V, a text or an array of them); empty when none is. */
    public Vector getValues() {
        PDFObject value = getInherited("V");
        Vector values = new Vector();
        // A single text /V becomes a one-item vector; no /V gives an empty one.
        for (int i = 0; value instanceof PDFArray && i < ((PDFArray) value).size(); i++)
            values.add(((PDFArray) value).getRaw(i).toString());
        if (value != null && !(value instanceof PDFArray))
            values.add(value.toString());
        return values;
    }

    /** The option index of each value, -1 for a value that is no option. */
    public int[] getIndices(Vector values) {
        // Export values are matched when there are any. Display texts are matched only when the
        // export vector is empty, as setOptions with no export values leaves it.
        Vector options = getExportOptions().isEmpty() ? getDisplayOptions() : getExportOptions();
        int[] indices = new int[values.size()];
        for (int i = 0; i < indices.length; i++)
            indices[i] = options.indexOf(values.get(i).toString());
        return indices;
    }

    /** The option value at each index. */
    public Vector getValues(int[] indices) {
        Vector options = getExportOptions().isEmpty() ? getDisplayOptions() : getExportOptions();
        Vector values = new Vector();
        for (int i = 0; i < indices.length; i++)
            values.add(options.get(indices[i]));
        return values;
    }

    /** Stores the values, with no scripts run. */
    public void setValues(Vector values) throws PDFException {
        putValue(toValue(values));
    }

    /** Sets the values; see FormField.setValue for the scripts it runs. */
    public void setValues(Vector values, boolean validate, boolean calculate, Integer[] done) throws PDFException {
        setValue(toValue(values), false, validate, calculate, done);
    }

    /** Sets one value, or none for null; see FormField.setValue for the scripts it runs. */
    public void setValue(String value, boolean validate, boolean calculate, Integer[] done) throws PDFException {
        // Null stores an empty array, which getValues reads back as no selection.
        setValue(value == null ? new PDFArray() : new PDFString(value), false, validate, calculate, done);
    }

    /** One value as a text, several as an array. */
    private static PDFObject toValue(Vector values) {
        // Exactly one value is stored as a string; none or several are stored as an array.
        if (values.size() == 1)
            return new PDFString(values.get(0).toString());
        PDFArray array = new PDFArray();
        for (int i = 0; i < values.size(); i++)
            array.add(new PDFString(values.get(i).toString()));
        return array;
    }

    public boolean isCommitOnSelChange() {
        // Bit 27 of /Ff, counted from 1 as hasFlag does.
        return hasFlag(27);
    }

    public void setCommitOnSelChange(boolean commit) {
        setFlag(27, commit);
    }
}
