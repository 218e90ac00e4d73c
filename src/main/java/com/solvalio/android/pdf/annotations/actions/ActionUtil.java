package com.solvalio.android.pdf.annotations.actions;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFName;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfProcess.Destinations;
import com.solvalio.android.pdfViewer.actions.Action;
import com.solvalio.android.pdfViewer.actions.GotoPageAction;
import com.solvalio.android.pdfViewer.resources.DestinationTarget;
import com.solvalio.android.pdfViewer.resources.ViewerResources;

import java.util.Vector;

/**
 * Reads and writes action dictionaries. Of the action types, GoTo is known; the others are
 * skipped.
 */
public class ActionUtil {

    /** Adds the actions of the dictionary and of its /Next chain to out, in order. */
    public static void parseActions(PDFDictionary a, Vector<Action> out, Destinations dests, ViewerResources res)
            throws PDFException {
        if (isGoTo(a)) {
            DestinationTarget target = dests.resolveDest(a.get("D"));
            if (target != null) {
                GotoPageAction action = new GotoPageAction(target.getPage());
                applyDestination(action, target);
                out.add(action);
            }
        }

        PDFObject next = a.get("Next");
        if (next instanceof PDFDictionary)
            parseActions((PDFDictionary) next, out, dests, res);
        for (int i = 0; next instanceof PDFArray && i < ((PDFArray) next).size(); i++)
            parseActions((PDFDictionary) ((PDFArray) next).get(i), out, dests, res);
    }

    /** Makes the action show its page as the destination does. */
    public static void applyDestination(GotoPageAction action, DestinationTarget target) {
        action.setView(target.getView());
    }

    /**
     * A new action dictionary for the action, whose page is in the page tree pagesDict; its
     * destination is /Fit when the action has no view.
     */
    public static PDFDictionary toDictionary(Action action, PDFDictionary pagesDict) throws PDFException {
        if (!(action instanceof GotoPageAction))
            throw new PDFException("Cannot write " + action);
        GotoPageAction gotoAction = (GotoPageAction) action;

        PDFArray d = new PDFArray();
        d.add(gotoAction.getPage().getDictionary().getReference());
        PDFArray view = gotoAction.getView();
        if (view == null || view.size() == 0)
            d.add(new PDFName("Fit"));
        for (int i = 0; view != null && i < view.size(); i++)
            d.add(view.getRaw(i));

        PDFDictionary dict = new PDFDictionary();
        dict.put("S", new PDFName("GoTo"));
        dict.put("D", d);
        return dict;
    }

    /**
     * Removes from the action chain that holder's key starts with each GoTo action whose
     * explicit destination is on the page; the actions after it take its place.
     */
    public static void removePageReferences(PDFDictionary holder, String key, PDFDictionary action,
            PDFDictionary page) throws PDFException {
        PDFObject next = action.get("Next");
        if (next instanceof PDFDictionary)
            removePageReferences(action, "Next", (PDFDictionary) next, page);

        PDFObject d = action.get("D");
        if (isGoTo(action) && d instanceof PDFArray && ((PDFArray) d).get(0) == page) {
            if (action.getRaw("Next") != null)
                holder.put(key, action.getRaw("Next"));
            else
                holder.remove(key);
        }
    }

    private static boolean isGoTo(PDFDictionary action) throws PDFException {
        return "GoTo".equals(PdfNumbers.asString(action.get("S")));
    }
}
