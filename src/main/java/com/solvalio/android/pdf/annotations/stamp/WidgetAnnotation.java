package com.solvalio.android.pdf.annotations.stamp;

import android.graphics.Bitmap;

import com.solvalio.android.debug.ErrorLog;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.appearance.Appearance;
import com.solvalio.android.pdf.form.fields.FontSettings;
import com.solvalio.android.pdf.form.fields.FormField;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfProcess.Destinations;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.android.pdfProcess.content.ActionContext;
import com.solvalio.android.pdfProcess.content.FormAction;
import com.solvalio.android.pdfViewer.fonts.PdfFont;
import com.solvalio.android.pdfViewer.resources.PatternResources;
import com.solvalio.android.pdfViewer.resources.RenderContext;

import java.text.NumberFormat;

/**
 * The widget of a form field. Its appearance and value are brought up to date off the UI thread
 * before it is used; the field kinds that build them override these steps.
 */
public class WidgetAnnotation extends LinkAnnotation {
    protected static final NumberFormat numberFormat = AnnotationFormats.numberFormat;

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
        this.formField = formField;
    }

    /** Lays the widget out again: updateLayout. */
    public void updateAppearance(boolean force, boolean notify) {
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
        readMaxLength(dict, context, resources, dests, pageHeight);
    }

    /** The value as it is shown. The field's format script (/AA /F) is not run here. */
    public String formatValue(String value) {
        return value;
    }

    public FormField getField() {
        return formField;
    }

    /** The widget's own /DA, or null. */
    public String getDefaultAppearance() {
        PDFObject da = dictionary.getRaw("DA");
        return da == null ? null : da.toString();
    }

    /**
     * The font of the field's /DA: the /BaseFont of that font in the form's /DR (Helvetica when
     * there is none) at the /DA size, or at 12 when the size is automatic (0).
     */
    public PdfFont getFont() {
        if (font == null) {
            FontSettings settings = formField.getFontSettings();
            String baseFont = "Helvetica";
            try {
                PDFDictionary dr = formField.getAcroForm().getDefaultResources();
                PDFObject fonts = dr == null ? null : dr.get("Font");
                PDFObject f = fonts instanceof PDFDictionary ? ((PDFDictionary) fonts).get(settings.getFontName()) : null;
                if (f instanceof PDFDictionary && ((PDFDictionary) f).get("BaseFont") != null)
                    baseFont = ((PDFDictionary) f).get("BaseFont").toString();
            } catch (PDFException e) {
                ErrorLog.log(e);
            }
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
        return q == 1 ? 0 : q == 2 ? 4 : 2;
    }

    /** The rotation of /MK /R, in degrees. */
    public int getRotation() {
        try {
            PDFObject mk = dictionary.get("MK");
            return mk instanceof PDFDictionary ? PdfNumbers.getInt(((PDFDictionary) mk).get("R")) : 0;
        } catch (PDFException e) {
            ErrorLog.log(e);
            return 0;
        }
    }

    /** Gives the appearance stream a copy of the form's /DR as its resources, when there is one. */
    public void setResources(PDFStream ap, PDFDictionary dr) {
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
}
