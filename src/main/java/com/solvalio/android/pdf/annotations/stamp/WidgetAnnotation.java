package com.solvalio.android.pdf.annotations.stamp;

import com.solvalio.android.debug.ErrorLog;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.Widget;
import com.solvalio.android.pdf.form.fields.FormField;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFName;
import com.solvalio.android.pdf.objects.PDFNumber;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFReal;
import com.solvalio.android.pdf.objects.PDFString;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.notes.javascript.Color;

/**
 * The widget of a form field. Its appearance and value are brought up to date off the UI thread
 * before it is used; the field kinds that build them override these steps.
 */
public class WidgetAnnotation extends LinkAnnotation implements Widget {
    private static final int HIDDEN = 2, PRINT = 4, NO_VIEW = 32;

    private FormField field;

    public WidgetAnnotation(PDFDictionary dictionary, PDFPage page) throws PDFException {
        super(dictionary, page);
    }

    public void updateAppearance(boolean force, boolean notify) {
    }

    public void updateValue(boolean force, boolean notify) {
    }

    public void loadAppearance(boolean force, boolean notify) {
        updateAppearance(force, notify);
    }

    public void loadValue(boolean force, boolean notify) {
        updateValue(force, notify);
    }

    /** Called when the background update is done. */
    public void finish() {
    }

    /** Called when another view takes the touch from this widget. */
    public void release() {
    }

    /** The form field the widget shows. */
    public FormField getField() {
        if (field == null) {
            try {
                field = page.getDocument().getAcroForm().getField(dictionary);
            } catch (PDFException e) {
                ErrorLog.log(e);
            }
        }
        return field;
    }

    public String getCaption() {
        return PdfNumbers.stringValue(get("MK", "CA"));
    }

    public void setCaption(String caption) {
        put("MK", "CA", new PDFString(caption));
    }

    public char getBorderStyle() {
        PDFObject style = get("BS", "S");
        return style == null ? 'S' : style.toString().charAt(0);
    }

    public void setBorderStyle(char style) {
        put("BS", "S", new PDFName(String.valueOf(style)));
    }

    public float getBorderWidth() {
        PDFObject width = get("BS", "W");
        return width == null ? 1 : PdfNumbers.toFloat(width);
    }

    public void setBorderWidth(float width) {
        put("BS", "W", new PDFReal(width));
    }

    public int getBackground() {
        return getColor("BG");
    }

    public void setBackground(int argb) {
        setColor("BG", argb);
    }

    public int getBorderColor() {
        return getColor("BC");
    }

    public void setBorderColor(int argb) {
        setColor("BC", argb);
    }

    public boolean isHidden() {
        return hasFlag(HIDDEN);
    }

    public void setHidden(boolean hidden) {
        setFlag(HIDDEN, hidden);
    }

    public boolean isPrintable() {
        return hasFlag(PRINT);
    }

    public void setPrintable(boolean printable) {
        setFlag(PRINT, printable);
    }

    public boolean isNoView() {
        return hasFlag(NO_VIEW);
    }

    public void setNoView(boolean noView) {
        setFlag(NO_VIEW, noView);
    }

    private boolean hasFlag(int flag) {
        return (PdfNumbers.getInt(dictionary.getRaw("F")) & flag) != 0;
    }

    private void setFlag(int flag, boolean on) {
        int flags = PdfNumbers.getInt(dictionary.getRaw("F"));
        dictionary.put("F", new PDFNumber(on ? flags | flag : flags & ~flag));
    }

    /** The ARGB of a /MK colour: [], [gray], [r g b] or [c m y k]; 0 (transparent) when it has none. */
    private int getColor(String key) {
        PDFObject color = get("MK", key);
        int n = color instanceof PDFArray ? ((PDFArray) color).size() : 0;
        if (n == 0)
            return 0;
        Object[] jsColor = new Object[n + 1];
        jsColor[0] = n == 1 ? "G" : n == 3 ? "RGB" : "CMYK";
        for (int i = 0; i < n; i++)
            jsColor[i + 1] = ((PDFArray) color).getRaw(i).doubleValue();
        return Color.getJavaColor(jsColor);
    }

    /** Sets a /MK colour as [r g b], or [] (none) for a transparent one. */
    private void setColor(String key, int argb) {
        PDFArray color = new PDFArray();
        for (int shift = 16; (argb >>> 24) != 0 && shift >= 0; shift -= 8)
            color.add(new PDFReal(((argb >> shift) & 0xFF) / 255.0));
        put("MK", key, color);
    }

    /** The entry of the widget's /MK or /BS, or null. */
    private PDFObject get(String dict, String key) {
        try {
            PDFObject sub = dictionary.get(dict);
            return sub instanceof PDFDictionary ? ((PDFDictionary) sub).get(key) : null;
        } catch (PDFException e) {
            ErrorLog.log(e);
            return null;
        }
    }

    /** Sets the entry of the widget's /MK or /BS, which is added when it has none. */
    private void put(String dict, String key, PDFObject value) {
        try {
            PDFObject sub = dictionary.get(dict);
            if (!(sub instanceof PDFDictionary)) {
                sub = new PDFDictionary();
                dictionary.put(dict, sub);
            }
            ((PDFDictionary) sub).put(key, value);
        } catch (PDFException e) {
            ErrorLog.log(e);
        }
    }
}
