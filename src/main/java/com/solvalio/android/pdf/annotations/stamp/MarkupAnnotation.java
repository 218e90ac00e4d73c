package com.solvalio.android.pdf.annotations.stamp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;

import com.solvalio.android.codec.PropertyMap;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFName;
import com.solvalio.android.pdf.objects.PDFReal;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfProcess.Destinations;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.android.pdfProcess.PDFPath;
import com.solvalio.android.pdfViewer.resources.PatternResources;
import com.solvalio.android.pdfViewer.resources.RenderContext;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A markup annotation (a note, a shape, a text mark-up, a stamp, ...).
 */
public class MarkupAnnotation extends LinkAnnotation {
    /** The /LE line ending names, by the codes parseEnding gives. */
    private static final List<String> LINE_ENDINGS = Arrays.asList("None", "Square", "Circle", "Diamond",
            "OpenArrow", "ClosedArrow", "Butt", "ROpenArrow", "RClosedArrow", "Slash");
    /** The outline of each ending for a size of 1: x along the line, pointing out of it, then y across. */
    private static final float[][] ENDING_SHAPES = {{}, {-.5f, -.5f, .5f, -.5f, .5f, .5f, -.5f, .5f},
            {.5f, 0, .25f, .43f, -.25f, .43f, -.5f, 0, -.25f, -.43f, .25f, -.43f},
            {.5f, 0, 0, .5f, -.5f, 0, 0, -.5f}, {-1, .5f, 0, 0, -1, -.5f}, {-1, .5f, 0, 0, -1, -.5f},
            {0, .5f, 0, -.5f}, {1, .5f, 0, 0, 1, -.5f}, {1, .5f, 0, 0, 1, -.5f}, {.25f, .5f, -.25f, -.5f}};
    /**
     * One flag per ending code. OpenArrow and ClosedArrow share an outline and differ only here,
     * as do ROpenArrow and RClosedArrow. Only closed outlines are closed, and so can be filled.
     */
    private static final boolean[] CLOSED_ENDINGS = {false, true, true, true, false, true, false, false, true, false};

    // Set by read, which the reading constructor calls before this class's initializers run, so
    // they have none.
    /** The rectangle y down from the top of the page. */
    protected RectF bounds;
    /**
     * Used to flip y between the y-down bounds and the y-up page-space rectangle.
     */
    protected float pageHeight;
    /** The drawing getDrawingPicture recorded; null when it must be recorded again. */
    protected Picture picture;
    private int fillColor;

    public MarkupAnnotation(PDFDictionary dictionary, PDFPage page) throws PDFException {
        super(dictionary, page);
    }

    /** A markup annotation made on a page of the given height, with a new dictionary. */
    protected MarkupAnnotation(float pageHeight, String subtype) {
        // The creating constructor sets here what read sets when a dictionary is read.
        this.pageHeight = pageHeight;
        bounds = new RectF();
        dictionary = new PDFDictionary();
        if (subtype != null)
            dictionary.put("Subtype", new PDFName(subtype));
    }

    @Override
    protected void read(PDFDictionary dictionary, PDFPage page) throws PDFException {
        super.read(dictionary, page);
        pageHeight = page.getHeight();
        // Each y is mirrored about the page height, the reverse of what setBounds does.
        bounds = new RectF(rectangle.left, pageHeight - rectangle.bottom, rectangle.right, pageHeight - rectangle.top);
    }

    /** Reads the interior colour (/IC) too. */
    @Override
    protected void parseFromDictionary(PDFDictionary dict, RenderContext context, PatternResources resources,
            Destinations dests, float pageHeight) throws PDFException {
        super.parseFromDictionary(dict, context, resources, dests, pageHeight);
        float[] ic = PdfNumbers.toFloatArray(dict.get("IC"));
        if (ic != null && ic.length == 3)
            fillColor = toColor(ic);
    }

    /** Sets the bounds from their top left corner, y down from the top of the page, and size. */
    @Override
    public void setBounds(float x, float y, float w, float h) {
        // Both rectangles are set so that they stay in step. The recorded picture is dropped
        // because it was drawn for the old bounds.
        bounds.set(x, y, x + w, y + h);
        // Page space measures y up from the bottom. With y 100 and h 50 on a 792-high page, the
        // lower edge is at 792 - 100 - 50 = 642.
        super.setBounds(x, pageHeight - y - h, w, h);
        picture = null;
    }

    /** Moves the bounds, y down. */
    public void shiftRectangle(float xDelta, float yDelta) {
        // Keeps the size. It goes through setBounds so that the page-space rectangle and the
        // picture follow.
        setBounds(bounds.left + xDelta, bounds.top + yDelta, bounds.width(), bounds.height());
    }

    public void setIntent(String intent) {
        dictionary.put("IT", new PDFName(intent));
    }

    /** Writes the border style (S, D, B, I or U) with the border width into /BS. */
    public void setBorderStyle(char borderStyle) {
        PDFDictionary bs = new PDFDictionary();
        // The whole /BS is replaced, so any other entry it had is dropped. W is written here to
        // keep the width.
        bs.put("W", new PDFReal(getBorderWidth()));
        bs.put("S", new PDFName(String.valueOf(borderStyle)));
        dictionary.put("BS", bs);
        picture = null;
    }

    /** Lines and arrowheads are drawn in the annotation's colour. */
    public int getBorderColor() {
        return getColor();
    }

    /** The code of a line ending name; 0 (None) for a name that is not one. */
    public int parseEnding(PDFName name) {
        // indexOf gives -1 for an unknown name, which max turns into 0. The codes index
        // ENDING_SHAPES and CLOSED_ENDINGS.
        return Math.max(0, LINE_ENDINGS.indexOf(name.getName()));
    }

    /** The codes of the two names of an /LE array: the start's, then the end's. */
    public int[] parseEndingArray(PDFArray endings) throws PDFException {
        int[] codes = new int[2];
        // A missing entry or a non-name entry stays 0 (None). Entries past the second are ignored.
        for (int i = 0; i < 2 && i < endings.size(); i++)
            codes[i] = endings.get(i) instanceof PDFName ? parseEnding((PDFName) endings.get(i)) : 0;
        return codes;
    }

    /**
     * The head ending at (x1, y1) and the tail ending at (x2, y2) of the line between them, as
     * paths; an entry is null for None.
     */
    public Path[] buildArrowheads(int head, int tail, float x1, float x2, float y1, float y2) {
        // The arguments come as x1, x2, y1, y2, unlike addEnding's x, y, fromX, fromY. The tail is
        // given the line reversed so that it points out of its own end.
        return new Path[] {addEnding(head, x1, y1, x2, y2, new Path(), null), addEnding(tail, x2, y2, x1, y1, new Path(), null)};
    }

    /** Adds the head and tail endings of buildArrowheads to the PDF path. */
    public void drawArrowheads(int head, int tail, float x1, float x2, float y1, float y2, PDFPath path) {
        addEnding(head, x1, y1, x2, y2, null, path);
        addEnding(tail, x2, y2, x1, y1, null, path);
    }

    /** Adds the ending at (x, y), on the line from (fromX, fromY), to path or else to pdfPath. */
    private Path addEnding(int style, float x, float y, float fromX, float fromY, Path path, PDFPath pdfPath) {
        // None and out-of-range codes add nothing. The Path caller then gets null.
        if (style <= 0 || style >= ENDING_SHAPES.length)
            return null;
        // This is the unit vector along the line towards this end. A zero-length line points along
        // +x, so there is no division by zero.
        float length = (float) Math.hypot(x - fromX, y - fromY);
        float ux = length == 0 ? 1 : (x - fromX) / length;
        float uy = length == 0 ? 0 : (y - fromY) / length;
        // The ending grows with the border width: width 1 gives 9 and width 2 gives 12.
        float size = 3 * getBorderWidth() + 6;
        float[] shape = ENDING_SHAPES[style];
        for (int i = 0; i < shape.length; i += 2) {
            // Rotates the unit outline so that its x axis lies along the line, then scales it and
            // moves it to the end. A Square corner (-.5, -.5) at size 9 on a line along +x lands
            // at (x - 4.5, y - 4.5).
            float px = x + size * (shape[i] * ux - shape[i + 1] * uy);
            float py = y + size * (shape[i] * uy + shape[i + 1] * ux);
            if (path != null && i == 0)
                path.moveTo(px, py);
            else if (path != null)
                path.lineTo(px, py);
            else if (i == 0)
                pdfPath.moveTo(px, py);
            else
                pdfPath.lineTo(px, py);
        }
        // Open arrows, Butt and Slash stay open polylines.
        if (CLOSED_ENDINGS[style] && path != null)
            path.close();
        else if (CLOSED_ENDINGS[style])
            pdfPath.closePath();
        return path;
    }

    /** Fills the default bounds with the interior colour, if there is one. */
    public void drawFill(Canvas canvas) {
        // 0 means /IC was missing or was not three numbers.
        if (fillColor != 0) {
            Paint paint = new Paint();
            paint.setColor(fillColor);
            canvas.drawRect(getDefaultBounds(), paint);
        }
    }

    /** Draws the lines of the contents inside the default bounds. */
    public void drawText(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(12);
        RectF box = getDefaultBounds();
        List<String> lines = parseContents(getContents());
        for (int i = 0; i < lines.size(); i++)
            canvas.drawText(lines.get(i), box.left + 2, box.top + (i + 1) * paint.getFontSpacing(), paint);
    }

    /** The lines of the text; none for null. */
    public List<String> parseContents(String text) {
        // CRLF is tried first so that it counts as one break. An empty string gives one empty
        // line. The list from Arrays.asList is fixed-size.
        return text == null ? new ArrayList<String>() : Arrays.asList(text.split("\\r\\n|\\r|\\n"));
    }

    /** The properties of the annotation: subtype, rectangle (l,t,r,b in page space), colour, contents. */
    protected PropertyMap buildProperties() throws PDFException {
        PropertyMap properties = new PropertyMap();
        properties.put("subtype", getSubtype());
        NumberFormat f = AnnotationFormats.numberFormat;
        // The numbers use the shared number format and are joined by commas in left, top, right,
        // bottom order.
        properties.put("rect", f.format(rectangle.left) + "," + f.format(rectangle.top) + "," + f.format(rectangle.right) + ","
                + f.format(rectangle.bottom));
        properties.put("color", getColor());
        if (getContents() != null)
            properties.put("contents", getContents());
        return properties;
    }
}
