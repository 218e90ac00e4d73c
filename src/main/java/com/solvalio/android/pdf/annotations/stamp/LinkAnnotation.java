package com.solvalio.android.pdf.annotations.stamp;

import android.graphics.Color;
import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.annotations.actions.ActionUtil;
import com.solvalio.android.pdf.annotations.appearance.Appearance;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFName;
import com.solvalio.android.pdf.objects.PDFNumber;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFReal;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.objects.PDFString;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfProcess.Destinations;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.android.pdfProcess.PDFPaint;
import com.solvalio.android.pdfProcess.PDFPath;
import com.solvalio.android.pdfProcess.content.ActionContext;
import com.solvalio.android.pdfProcess.content.FormAction;
import com.solvalio.android.pdfViewer.actions.Action;
import com.solvalio.android.pdfViewer.actions.GotoPageAction;
import com.solvalio.android.pdfViewer.actions.TriggerActions;
import com.solvalio.android.pdfViewer.resources.DestinationTarget;
import com.solvalio.android.pdfViewer.resources.PatternResources;
import com.solvalio.android.pdfViewer.resources.RenderContext;

import java.util.List;
import java.util.Vector;

/**
 * The base of every annotation read from a page's /Annots, and a /Link annotation itself: the
 * annotation dictionary, its rectangle and page, and the actions it runs.
 */
public class LinkAnnotation implements Annotation {
    protected PDFDictionary dictionary;
    protected RectF rectangle;
    protected PDFPage page;
    private String subtype;
    private TriggerActions triggerActions;
    private int color = Color.BLACK;
    private int flags;
    /**
     * 1 until /BS /W is read or setBorderWidth is called.
     */
    private float borderWidth = 1;

    /**
     * Reads only the common entries; load also reads subclass entries and the appearance.
     */
    public LinkAnnotation(PDFDictionary dictionary, PDFPage page) throws PDFException {
        read(dictionary, page);
    }

    /** An annotation that is made, not read: load reads it from a page later, if at all. */
    protected LinkAnnotation() {
        // An empty rectangle lets setBounds and copyProperties set it in place; dictionary and
        // page stay null.
        rectangle = new RectF();
    }

    /** Reads the rectangle, subtype and trigger actions of the annotation's dictionary. */
    protected void read(PDFDictionary dictionary, PDFPage page) throws PDFException {
        this.dictionary = dictionary;
        this.page = page;
        // /Rect must give at least four numbers.
        float[] rect = PdfNumbers.toFloatArray(dictionary.get("Rect"));
        rectangle = new RectF(rect[0], rect[1], rect[2], rect[3]);
        // sort makes left ≤ right and top ≤ bottom, so top holds the smaller PDF y, the lower edge
        // on the page: [100 200 50 20] becomes left 50, top 20, right 100, bottom 200.
        rectangle.sort();
        subtype = PdfNumbers.asString(dictionary.get("Subtype"));

        PDFObject aa = dictionary.get("AA");
        // page must not be null here, since its document resolves the trigger actions.
        if (aa instanceof PDFDictionary)
            triggerActions = new TriggerActions((PDFDictionary) aa, page.getDocument());
    }

    /**
     * Reads this annotation from its dictionary on the page: what every annotation reads, then
     * parseFromDictionary, then its appearance.
     */
    public LinkAnnotation load(PDFDictionary dictionary, PDFPage page) throws PDFException {
        // Runs read again even after the reading constructor, replacing the rectangle, subtype and
        // trigger actions.
        read(dictionary, page);
        PDFDocument document = page.getDocument();
        RenderContext context = new RenderContext(document.getLayerManager());
        PatternResources resources = new PatternResources(null, page.getResources());
        // Subclass entries are read before the appearance, so applyAppearance can rely on them.
        parseFromDictionary(dictionary, context, resources, document.getDestinations(), page.getHeight());
        applyAppearance(AppearanceBuilder.build(dictionary, context, resources, rectangle));
        return this;
    }

    /** Reads /C, /F, /Contents and the border width of /BS; subclasses read their own entries. */
    protected void parseFromDictionary(PDFDictionary dict, RenderContext context, PatternResources resources,
            Destinations dests, float pageHeight) throws PDFException {
        float[] c = PdfNumbers.toFloatArray(dict.get("C"));
        // Only RGB is taken; a gray (1) or CMYK (4) /C keeps the current colour.
        if (c != null && c.length == 3)
            setColor(toColor(c));
        flags = PdfNumbers.getInt(dict.get("F"));
        PDFObject contents = dict.get("Contents");
        if (contents != null)
            setContents(contents.toString());
        PDFObject bs = dict.get("BS");
        if (bs instanceof PDFDictionary && ((PDFDictionary) bs).get("W") != null)
            borderWidth = PdfNumbers.toFloat(((PDFDictionary) bs).get("W"));
    }

    /** The colour of RGB components from 0 to 1. */
    static int toColor(float[] rgb) {
        // Components are scaled and rounded: 0.5 → 128, 1 → 255.
        return Color.rgb(Math.round(rgb[0] * 255), Math.round(rgb[1] * 255), Math.round(rgb[2] * 255));
    }

    /** Takes the appearance read from /AP; annotations that draw with it keep it. */
    protected void applyAppearance(Appearance appearance) {
    }

    /**
     * The annotation dictionary as it is saved: /Type, /Subtype, /Rect, /C, /F, /Contents, /BS and
     * an /AP whose normal appearance is what draw writes.
     */
    public PDFDictionary buildDictionary(PDFDocument doc, boolean encrypting) {
        // A made annotation gets a fresh dictionary here. A read one is updated in place and keeps
        // entries not written below.
        if (dictionary == null)
            dictionary = new PDFDictionary();
        dictionary.put("Type", new PDFName("Annot"));
        dictionary.put("Subtype", new PDFName(getSubtype()));
        // After sort, left top right bottom are the PDF lower-left x, lower-left y, upper-right x
        // and upper-right y.
        dictionary.put("Rect", numbers(rectangle.left, rectangle.top, rectangle.right, rectangle.bottom));
        // Each component becomes 0 to 1: 255 → 1, 128 → 0.50196.
        dictionary.put("C", numbers(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f));
        dictionary.put("F", new PDFNumber(flags));
        // getContents reads this same dictionary, so this writes the text back as a PDFString.
        if (getContents() != null)
            dictionary.put("Contents", new PDFString(getContents()));
        // A fresh /BS, so any other entries of the read /BS are dropped.
        PDFDictionary bs = new PDFDictionary();
        bs.put("W", new PDFReal(borderWidth));
        dictionary.put("BS", bs);

        FormAction content = new FormAction();
        // draw must finish writing into content before its bytes are copied into the stream.
        draw(content, new ActionContext());
        PDFStream normal = new PDFStream();
        normal.put("Type", new PDFName("XObject"));
        normal.put("Subtype", new PDFName("Form"));
        // The form box starts at the origin and takes the rectangle's size, not its position: left
        // 50, top 20, right 100, bottom 200 gives [0 0 50 180].
        normal.put("BBox", numbers(0, 0, rectangle.width(), rectangle.height()));
        normal.setContent(content.getContent());
        PDFDictionary ap = new PDFDictionary();
        ap.put("N", normal);
        // Replaces the whole /AP, including any /D or /R appearances.
        dictionary.put("AP", ap);
        return dictionary;
    }

    private static PDFArray numbers(float... values) {
        PDFArray array = new PDFArray();
        for (float value : values)
            array.add(new PDFReal(value));
        return array;
    }

    /** Writes the annotation's appearance content: its border, in its colour and border width. */
    public void draw(FormAction content, ActionContext context) {
        RectF box = getDefaultBounds();
        // Inset by half the stroke so the line stays inside the box: width 2 strokes from 1 to
        // width − 1.
        float inset = borderWidth / 2;
        PDFPath path = new PDFPath(rectangle.height());
        path.moveTo(box.left + inset, box.top + inset);
        path.lineTo(box.right - inset, box.top + inset);
        path.lineTo(box.right - inset, box.bottom - inset);
        path.lineTo(box.left + inset, box.bottom - inset);
        path.closePath();
        PDFPaint paint = new PDFPaint();
        paint.setStrokeWidth(borderWidth);
        paint.setStrokeColor(color);
        paint.setStyle(PDFPaint.Style.STROKE);
        content.drawPath(path.getBytes(), paint);
    }

    /** The box draw frames, y down from the top left of the annotation: all of it. */
    RectF getDefaultBounds() {
        return new RectF(0, 0, rectangle.width(), rectangle.height());
    }

    /** Gives the other annotation this one's colour, flags, border width, rectangle and contents. */
    public void copyProperties(LinkAnnotation a) {
        // Goes through the setters, so subclass overrides of setColor and setContents run.
        // setContents has no effect if the target has no dictionary yet.
        a.setColor(color);
        a.flags = flags;
        a.borderWidth = borderWidth;
        // Copies in place; the target's rectangle exists, as both constructors create one.
        a.rectangle.set(rectangle);
        a.setContents(getContents());
    }

    /** Sets the rectangle in page space from its lower left corner and size. */
    public void setBounds(float x, float y, float w, float h) {
        // (x, y) is the lower left, so top holds y and bottom y + h, as in a sorted /Rect: (10,
        // 20, 100, 50) gives [10 20 110 70].
        rectangle.set(x, y, x + w, y + h);
        // A made annotation has no dictionary yet; buildDictionary writes /Rect then.
        if (dictionary != null)
            dictionary.put("Rect", numbers(x, y, x + w, y + h));
    }

    /** The text of /Contents, or null. */
    public String getContents() {
        // Always null for a made annotation until buildDictionary.
        PDFObject contents = dictionary == null ? null : dictionary.getRaw("Contents");
        return contents == null ? null : contents.toString();
    }

    public void setContents(String contents) {
        // The text is stored only in the dictionary; with none, the call has no effect. null
        // removes /Contents.
        if (dictionary != null && contents != null)
            dictionary.put("Contents", new PDFString(contents));
        else if (dictionary != null)
            dictionary.remove("Contents");
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    /** Sets the Print flag (/F bit 3). */
    public void setPrintable(boolean printable) {
        // Bit 3, counting from 1, has the value 4: flags 1 becomes 5 when this is set.
        flags = printable ? flags | 4 : flags & ~4;
    }

    /** True when the Hidden flag (/F bit 2) is set: the annotation is not shown. */
    public boolean isInvisible() {
        // Hidden is bit 2, value 2. NoView (value 32) is not checked here.
        return (flags & 2) != 0;
    }

    /** Whether the /F flag (a bit value) is set. */
    protected boolean hasFlag(int flag) {
        // True if any bit of flag is set: hasFlag(6) holds when either Hidden or Print is.
        return (flags & flag) != 0;
    }

    /**
     * flag is a bit value, not a bit number: 4 for Print.
     */
    protected void setFlag(int flag, boolean on) {
        flags = on ? flags | flag : flags & ~flag;
    }

    @Override
    public RectF getRectangle() {
        // The live rectangle. Changes to it reach /Rect only at buildDictionary.
        return rectangle;
    }

    public PDFPage getPage() {
        return page;
    }

    /** The /Subtype, e.g. "Link" or "Widget". */
    public String getSubtype() {
        // Only read sets it, so a made annotation depends on a subclass override.
        return subtype;
    }

    /** The actions of /A, or the GoTo of /Dest; null when it has neither. */
    public List<Action> getActions(PDFPage page) throws PDFException {
        // Needs a dictionary, so a made annotation must be built or loaded first. Destinations
        // resolve through the given page's document.
        PDFObject a = dictionary.get("A");
        PDFObject dest = dictionary.get("Dest");
        // /A wins over /Dest when both are present.
        if (a instanceof PDFDictionary) {
            return parseActions((PDFDictionary) a, page);
        } else if (dest != null) {
            Vector<Action> actions = new Vector<Action>();
            DestinationTarget target = page.getDocument().getDestinations().resolveDest(dest);
            if (target != null) {
                GotoPageAction action = new GotoPageAction(target.getPage());
                ActionUtil.applyDestination(action, target);
                actions.add(action);
            }
            // An unresolved /Dest gives an empty list, not null.
            return actions;
        }
        return null;
    }

    /** The actions of /AA by trigger, or null when it has none. */
    public TriggerActions getTriggerActions() {
        return triggerActions;
    }

    public void setTriggerActions(TriggerActions triggerActions) {
        this.triggerActions = triggerActions;
    }

    private static Vector<Action> parseActions(PDFDictionary a, PDFPage page) throws PDFException {
        PDFDocument document = page.getDocument();
        Vector<Action> actions = new Vector<Action>();
        ActionUtil.parseActions(a, actions, document.getDestinations(), document.getViewerResources());
        return actions;
    }
}
