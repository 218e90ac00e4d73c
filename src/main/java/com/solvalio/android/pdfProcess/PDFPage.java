package com.solvalio.android.pdfProcess;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.annotations.stamp.CalloutAnnotation;
import com.solvalio.android.pdf.annotations.stamp.CheckBoxWidget;
import com.solvalio.android.pdf.annotations.stamp.LinkAnnotation;
import com.solvalio.android.pdf.annotations.stamp.MarkupAnnotation;
import com.solvalio.android.pdf.annotations.stamp.StampAnnotation;
import com.solvalio.android.pdf.annotations.stamp.TextFieldWidget;
import com.solvalio.android.pdf.annotations.stamp.WidgetAnnotation;
import com.solvalio.android.pdf.form.fields.ButtonFormField;
import com.solvalio.android.pdf.form.fields.FormField;
import com.solvalio.android.pdf.form.fields.TextFormField;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.util.PdfNumbers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * A page of a PDFDocument.
 */
public class PDFPage {
    /** The /Subtype values of markup annotations. */
    private static final List<String> MARKUP_TYPES = Arrays.asList("Text", "FreeText", "Line", "Square", "Circle",
            "Polygon", "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret", "Ink",
            "FileAttachment", "Sound", "Redact");

    private final PDFDocument document;
    private final PDFDictionary pageDict;
    private final int pageIndex;
    private final float width;
    private final float height;
    private final int rotation;
    /** Page space to device space: unscaled, y down, from the top left of the turned page. */
    private final Matrix deviceMatrix = new Matrix();
    private List<Annotation> annotations;

    /**
     * /MediaBox must be on the page or an ancestor, or construction fails.
     */
    PDFPage(PDFDocument document, PDFDictionary pageDict, int pageIndex) throws PDFException {
        this.document = document;
        this.pageDict = pageDict;
        this.pageIndex = pageIndex;

        PDFArray box = (PDFArray) getInherited("MediaBox");
        // Abs gives a positive size whichever corner comes first. For example, [0 0 612 792] gives
        // 612 by 792.
        width = (float) Math.abs(box.get(2).doubleValue() - box.get(0).doubleValue());
        height = (float) Math.abs(box.get(3).doubleValue() - box.get(1).doubleValue());
        rotation = PdfNumbers.getInt(getInherited("Rotate"));

        float[] corners = PdfNumbers.toFloatArray(box);
        RectF bounds = new RectF(corners[0], corners[1], corners[2], corners[3]);
        // Flip y, then rotate, then shift the mapped box's top left to the origin. With [0 0 612
        // 792] and no rotation, the box maps to (0,-792)-(612,0), the shift is (0,792), and page
        // point (0,792) lands on (0,0).
        deviceMatrix.setScale(1, -1);
        deviceMatrix.postRotate(rotation);
        // mapRect replaces bounds with the sorted bounding box of the transformed rectangle.
        deviceMatrix.mapRect(bounds);
        deviceMatrix.postTranslate(-bounds.left, -bounds.top);
    }

    /** The value of the page's key, or of the nearest ancestor in the page tree that has it. */
    private PDFObject getInherited(String key) throws PDFException {
        // Walks the /Parent chain. The page's own value wins over any ancestor's.
        for (PDFDictionary node = pageDict; node != null; node = (PDFDictionary) node.get("Parent")) {
            PDFObject value = node.get(key);
            if (value != null)
                return value;
        }
        return null;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public PDFDictionary getDictionary() {
        return pageDict;
    }

    /** The width of the MediaBox in points, before /Rotate. */
    public float getWidth() {
        return width;
    }

    /** The height of the MediaBox in points, before /Rotate. */
    public float getHeight() {
        return height;
    }

    /** The page's size in points as it is shown, after /Rotate. */
    public PointF getDeviceSize() {
        // 90 and 270, and also -90, swap width and height, since -90 % 180 is -90.
        return rotation % 180 == 0 ? new PointF(width, height) : new PointF(height, width);
    }

    /** The page's /Rotate in degrees (a multiple of 90). */
    public int getRotation() {
        return rotation;
    }

    public PDFDocument getDocument() {
        return document;
    }

    /** Page space to device space: unscaled, y down, from the top left of the turned page. */
    public Matrix getDeviceMatrix() {
        return deviceMatrix;
    }

    /** The page's /Resources, from the page tree where the page has none. */
    public PDFDictionary getResources() throws PDFException {
        return (PDFDictionary) getInherited("Resources");
    }

    /** The decoded content streams of /Contents, one after the other. */
    public byte[] getContents() throws PDFException {
        PDFObject contents = pageDict.get("Contents");
        PDFArray streams = new PDFArray();
        // /Contents may be one stream or an array. Without it, the result is empty.
        if (contents instanceof PDFArray)
            streams = (PDFArray) contents;
        else if (contents != null)
            streams.add(contents);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < streams.size(); i++) {
            out.writeBytes(((PDFStream) streams.get(i)).getDecodedData());
            // The newline keeps the last token of one stream from joining the first of the next.
            out.write('\n');
        }
        return out.toByteArray();
    }

    /** A point in device space in page space. */
    public PointF convPoint(float x, float y) {
        Matrix toPage = new Matrix();
        deviceMatrix.invert(toPage);
        float[] point = {x, y};
        toPage.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /** The annotations of /Annots, in their order; a /Link, widget or markup as that kind. */
    public List<Annotation> getAnnotations() throws PDFException {
        // Built once and cached, so later changes to /Annots are not seen.
        if (annotations == null) {
            annotations = new Vector<Annotation>();
            PDFObject annots = pageDict.get("Annots");
            for (int i = 0; annots instanceof PDFArray && i < ((PDFArray) annots).size(); i++) {
                PDFDictionary annot = (PDFDictionary) ((PDFArray) annots).get(i);
                String subtype = PdfNumbers.asString(annot.get("Subtype"));
                // Stamp and FreeText are also in MARKUP_TYPES, so they must be tested before the
                // list. Any subtype not listed becomes a LinkAnnotation.
                if (subtype.equals("Widget")) {
                    FormField field = document.getAcroForm().getField(annot);
                    annotations.add((field instanceof TextFormField ? new TextFieldWidget(1, field)
                            : field instanceof ButtonFormField ? new CheckBoxWidget(1, field) : new WidgetAnnotation(1, field)).load(annot, this));
                } else if (subtype.equals("Stamp"))
                    annotations.add(new StampAnnotation(0).load(annot, this));
                else if (subtype.equals("FreeText") && "FreeTextCallout".equals(PdfNumbers.stringValue(annot.get("IT"))))
                    annotations.add(new CalloutAnnotation(height).load(annot, this));
                else if (MARKUP_TYPES.contains(subtype))
                    annotations.add(new MarkupAnnotation(annot, this));
                else
                    annotations.add(new LinkAnnotation(annot, this));
            }
        }
        return annotations;
    }

    /** The topmost annotation whose rectangle holds the point in page space, or null. */
    public Annotation intersectsAnnot(float x, float y) throws PDFException {
        List<Annotation> annots = getAnnotations();
        // Walks back from the last entry, since later annotations lie on top.
        for (int i = annots.size() - 1; i >= 0; i--) {
            if (annots.get(i).getRectangle().contains(x, y))
                return annots.get(i);
        }
        return null;
    }
}
