package com.solvalio.android.pdfViewer.actions;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The actions of an annotation or field by trigger (the keys of its /AA), each a Vector of
 * actions.
 */
public class TriggerActions extends Hashtable<String, Vector> {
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

    public TriggerActions() {
    }

    /**
     * Reads the JavaScript actions of an /AA dictionary; other action types are left out.
     */
    public TriggerActions(PDFDictionary aa) throws PDFException {
        for (Enumeration e = aa.keys(); e.hasMoreElements();) {
            String trigger = (String) e.nextElement();
            PDFObject action = aa.get(trigger);

            if (action instanceof PDFDictionary && ((PDFDictionary) action).get("S").isName("JavaScript")) {
                Vector actions = new Vector();
                actions.add(new JSAction(((PDFDictionary) action).get("JS")));
                put(trigger, actions);
            }
        }
    }
}
