/*
 * Maps each key of an additional-actions dictionary to the list of actions parsed from its value,
 * so a viewer looks up what to run for a trigger by its key. The constructor walks every key of
 * the given dictionary, hands each value to ActionUtil.parseActions together with the document's
 * destinations and viewer resources, and stores the filled vector under that same key. Keys other
 * than the constants below are stored the same way.
 */
package com.solvalio.android.pdfViewer.actions;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.actions.ActionUtil;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdfProcess.PDFDocument;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The actions of an additional-actions dictionary (/AA), by trigger: the /AA key.
 */
public class TriggerActions extends Hashtable<String, Vector<Action>> {
    /**
     * The keys a /AA dictionary uses for its triggers; Fo and Bl are the two-letter ones.
     */
    public static final String KEYSTROKE = "K";
    public static final String VALIDATE = "V";
    public static final String CALCULATE = "C";
    public static final String FORMAT = "F";
    public static final String MOUSE_UP = "U";
    public static final String MOUSE_DOWN = "D";
    public static final String MOUSE_ENTERED = "E";
    public static final String MOUSE_EXITED = "X";
    public static final String FOCUS = "Fo";
    public static final String BLUR = "Bl";

    /**
     * Holds no trigger, so every lookup returns null.
     */
    public TriggerActions() {
    }

    /** Reads the actions of each trigger of aa, an /AA of the document. */
    public TriggerActions(PDFDictionary aa, PDFDocument document) throws PDFException {
        for (Enumeration keys = aa.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            Vector<Action> actions = new Vector<Action>();
            // parseActions fills the vector in place; the document's Destinations is created on
            // its first use and then shared by every key.
            ActionUtil.parseActions((PDFDictionary) aa.get(key), actions, document.getDestinations(), document.getViewerResources());
            put(key, actions);
        }
    }

    public Vector<Action> getMouseUpActions() {
        // Null when the /AA had no U key, not an empty vector.
        return get(MOUSE_UP);
    }

    public Vector<Action> getMouseDownActions() {
        return get(MOUSE_DOWN);
    }
}
