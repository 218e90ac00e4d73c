package com.solvalio.android.pdf.annotations.stamp;

import android.graphics.Bitmap;

import com.solvalio.android.debug.ErrorLog;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.Widget;
import com.solvalio.android.pdf.annotations.appearance.Appearance;
import com.solvalio.android.pdf.form.fields.FontSettings;
import com.solvalio.android.pdf.form.fields.FormField;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFName;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFReal;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.objects.PDFString;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfProcess.Destinations;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.android.pdfProcess.content.ActionContext;
import com.solvalio.android.pdfProcess.content.FormAction;
import com.solvalio.android.pdfViewer.fonts.PdfFont;
import com.solvalio.android.pdfViewer.resources.PatternResources;
import com.solvalio.android.pdfViewer.resources.RenderContext;
import com.solvalio.notes.javascript.Color;

import java.text.NumberFormat;

/**
 * The widget of a form field. Its appearance and value are brought up to date off the UI thread
 * before it is used; the field kinds that build them override these steps.
 */
public class WidgetAnnotation extends LinkAnnotation implements Widget {
    protected static final NumberFormat numberFormat = AnnotationFormats.numberFormat;
    /**
     * Bit values of the annotation flags (/F).
     */
    private static final int HIDDEN = 2, PRINT = 4, NO_VIEW = 32;

    protected FormField formField;
    /** The appearance read from /AP; null when it must be read again. */
    protected Appearance appearanceCache;
    /** The widget drawn from its appearance; null when it must be drawn again. */
    protected Bitmap renderCache;
    private PdfFont font;

    public WidgetAnnotation(PDFDictionary dictionary, PDFPage page) throws PDFException {
        super(dictionary, page);
    }

    /**
     * The widget of a field, read from its page with load. The appearance is built in page space,
     * whatever the document's scale (docScale) on the screen.
     */
    public WidgetAnnotation(float docScale, FormField formField) {
        // Made without a dictionary or page. getField then returns this field without looking up
        // the page, and getFont and getHorzTextAlign can use it.
        this.formField = formField;
    }

    /** Lays the widget out again: updateLayout. */
    public void updateAppearance(boolean force, boolean notify) {
        // Errors are logged, not thrown, so the background update carries on.
        try {
            updateLayout();
        } catch (PDFException e) {
            ErrorLog.log(e);
        }
    }

    /** Builds the appearance from the field's value again: loadValueAsync. */
    public void updateValue(boolean force, boolean notify) {
        try {
            loadValueAsync(null, null);
        } catch (PDFException e) {
            ErrorLog.log(e);
        }
    }

    /** Reads the appearance for the widget's current layout. */
    public void updateLayout() throws PDFException {
        refreshAppearance();
    }

    /** Reads the appearance from /AP again. */
    public void refreshAppearance() throws PDFException {
        // Built from the dictionary and the rectangle as they are now, so it must be called again
        // after either changes.
        appearanceCache = AppearanceBuilder.build(dictionary, new RenderContext(), null, rectangle);
    }

    /** Builds the appearance from the field's value; the field kinds that have a value do. */
    protected void loadValueAsync(FormAction action, ActionContext context) throws PDFException {
    }

    /** Reads /MaxLen; the text widget does. */
    protected void readMaxLength(PDFDictionary dict, RenderContext context, PatternResources resources, Destinations dests,
            float pageHeight) throws PDFException {
    }

    @Override
    protected void parseFromDictionary(PDFDictionary dict, RenderContext context, PatternResources resources,
            Destinations dests, float pageHeight) throws PDFException {
        super.parseFromDictionary(dict, context, resources, dests, pageHeight);
        // Runs after the superclass has read the common entries.
        readMaxLength(dict, context, resources, dests, pageHeight);
    }

    /** The value as it is shown: as the field's format script (/AA /F) makes it. */
    public String formatValue(String value) {
        // getField must find a field; this call needs one.
        return getField().formatValue(value);
    }

    /** The form field the widget shows: the one it was made for, or else the form's field of its dictionary. */
    public FormField getField() {
        // The field is looked up once and kept. A failed lookup is logged and leaves null, so the
        // next call tries again.
        if (formField == null) {
            try {
                formField = page.getDocument().getAcroForm().getField(dictionary);
            } catch (PDFException e) {
                ErrorLog.log(e);
            }
        }
        return formField;
    }

    /** The widget's own /DA, or null. */
    public String getDefaultAppearance() {
        PDFObject da = dictionary.getRaw("DA");
        // Only the widget's own entry is read. A /DA on the field or the form is not looked at.
        return da == null ? null : da.toString();
    }

    /**
     * The font of the field's /DA: the /BaseFont of that font in the form's /DR (Helvetica when
     * there is none) at the /DA size, or at 12 when the size is automatic (0).
     */
    public PdfFont getFont() {
        // The font is built once and kept, so later /DA or /DR changes do not reach it. setFont
        // replaces it.
        if (font == null) {
            FontSettings settings = formField.getFontSettings();
            String baseFont = "Helvetica";
            try {
                PDFDictionary dr = formField.getAcroForm().getDefaultResources();
                PDFObject fonts = dr == null ? null : dr.get("Font");
                // The font is found by its /DA name in the /DR /Font dictionary. A missing or
                // non-dictionary entry keeps Helvetica.
                PDFObject f = fonts instanceof PDFDictionary ? ((PDFDictionary) fonts).get(settings.getFontName()) : null;
                if (f instanceof PDFDictionary && ((PDFDictionary) f).get("BaseFont") != null)
                    baseFont = ((PDFDictionary) f).get("BaseFont").toString();
            } catch (PDFException e) {
                ErrorLog.log(e);
            }
            // A /DA size of 0 means automatic size, so 12 is used instead.
            font = new PdfFont(baseFont, settings.getFontSize() == 0 ? 12 : settings.getFontSize());
        }
        return font;
    }

    public void setFont(PdfFont font) {
        this.font = font;
    }

    /** The field's /Q as an alignment code: 0 centred, 4 right, 2 left. */
    public int getHorzTextAlign() {
        int q = PdfNumbers.getInt(formField.getInherited("Q"));
        // /Q 1 is centred and /Q 2 is right. Any other value gives left.
        return q == 1 ? 0 : q == 2 ? 4 : 2;
    }

    /** The rotation of /MK /R, in degrees. */
    public int getRotation() {
        try {
            PDFObject mk = dictionary.get("MK");
            // Without /MK the rotation is 0.
            return mk instanceof PDFDictionary ? PdfNumbers.getInt(((PDFDictionary) mk).get("R")) : 0;
        } catch (PDFException e) {
            ErrorLog.log(e);
            return 0;
        }
    }

    /** Gives the appearance stream a copy of the form's /DR as its resources, when there is one. */
    public void setResources(PDFStream ap, PDFDictionary dr) {
        // Without /DR the stream's resources are left as they are.
        if (dr != null)
            ap.put("Resources", dr.copy());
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

    public String getCaption() {
        return PdfNumbers.stringValue(get("MK", "CA"));
    }

    public void setCaption(String caption) {
        put("MK", "CA", new PDFString(caption));
    }

    public char getBorderStyle() {
        PDFObject style = get("BS", "S");
        // Without /BS /S the style is 'S' (solid).
        return style == null ? 'S' : style.toString().charAt(0);
    }

    public void setBorderStyle(char style) {
        put("BS", "S", new PDFName(String.valueOf(style)));
    }

    public int getBackground() {
        return getMKColor("BG");
    }

    public void setBackground(int argb) {
        setMKColor("BG", argb);
    }

    public int getBorderColor() {
        return getMKColor("BC");
    }

    public void setBorderColor(int argb) {
        setMKColor("BC", argb);
    }

    public boolean isHidden() {
        return isInvisible();
    }

    public void setHidden(boolean hidden) {
        setFlag(HIDDEN, hidden);
    }

    public boolean isPrintable() {
        return hasFlag(PRINT);
    }

    public boolean isNoView() {
        return hasFlag(NO_VIEW);
    }

    public void setNoView(boolean noView) {
        setFlag(NO_VIEW, noView);
    }

    /** The ARGB of a /MK colour: [], [gray], [r g b] or [c m y k]; 0 (transparent) when it has none. */
    private int getMKColor(String key) {
        PDFObject color = get("MK", key);
        // An entry that is not an array counts as no colour.
        int n = color instanceof PDFArray ? ((PDFArray) color).size() : 0;
        if (n == 0)
            return 0;
        // This is the script colour form: a space name, then the components. A gray 0.5 becomes
        // {"G", 0.5}.
        Object[] jsColor = new Object[n + 1];
        // Any count other than 1 or 3 is passed as CMYK.
        jsColor[0] = n == 1 ? "G" : n == 3 ? "RGB" : "CMYK";
        for (int i = 0; i < n; i++)
            jsColor[i + 1] = ((PDFArray) color).getRaw(i).doubleValue();
        return Color.getJavaColor(jsColor);
    }

    /** Sets a /MK colour as [r g b], or [] (none) for a transparent one. */
    private void setMKColor(String key, int argb) {
        PDFArray color = new PDFArray();
        // Any argb with alpha 0 writes []. Otherwise red, green and blue are written as 0..1, so
        // 0xFF3366CC gives [0.2 0.4 0.8]. Alpha itself is not kept.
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
            // A missing entry, or one that is not a dictionary, is replaced by a new empty
            // dictionary.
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
