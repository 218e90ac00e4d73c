package com.solvalio.android.pdf.annotations.stamp;

import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.annotations.actions.ActionUtil;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.android.pdfViewer.actions.Action;
import com.solvalio.android.pdfViewer.actions.GotoPageAction;
import com.solvalio.android.pdfViewer.actions.TriggerActions;
import com.solvalio.android.pdfViewer.resources.DestinationTarget;

import java.util.Enumeration;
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

    public LinkAnnotation(PDFDictionary dictionary, PDFPage page) throws PDFException {
        this.dictionary = dictionary;
        this.page = page;
        float[] rect = PdfNumbers.toFloatArray(dictionary.get("Rect"));
        rectangle = new RectF(rect[0], rect[1], rect[2], rect[3]);
        rectangle.sort();
        subtype = PdfNumbers.asString(dictionary.get("Subtype"));

        PDFObject aa = dictionary.get("AA");
        if (aa instanceof PDFDictionary) {
            triggerActions = new TriggerActions();
            for (Enumeration keys = ((PDFDictionary) aa).keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                triggerActions.put(key, parseActions((PDFDictionary) ((PDFDictionary) aa).get(key), page));
            }
        }
    }

    @Override
    public RectF getRectangle() {
        return rectangle;
    }

    public PDFPage getPage() {
        return page;
    }

    /** The /Subtype, e.g. "Link" or "Widget". */
    public String getSubtype() {
        return subtype;
    }

    /** The actions of /A, or the GoTo of /Dest; null when it has neither. */
    public List<Action> getActions(PDFPage page) throws PDFException {
        PDFObject a = dictionary.get("A");
        PDFObject dest = dictionary.get("Dest");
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
            return actions;
        }
        return null;
    }

    /** The actions of /AA by trigger, or null when it has none. */
    public TriggerActions getTriggerActions() {
        return triggerActions;
    }

    private static Vector<Action> parseActions(PDFDictionary a, PDFPage page) throws PDFException {
        PDFDocument document = page.getDocument();
        Vector<Action> actions = new Vector<Action>();
        ActionUtil.parseActions(a, actions, document.getDestinations(), document.getViewerResources());
        return actions;
    }
}
