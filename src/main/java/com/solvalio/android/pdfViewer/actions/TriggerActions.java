package com.solvalio.android.pdfViewer.actions;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The actions of an additional-actions dictionary (/AA), by trigger: the /AA key.
 */
public class TriggerActions extends Hashtable<String, Vector<Action>> {
    public static final String MOUSE_UP = "U";
    public static final String MOUSE_DOWN = "D";

    public Vector<Action> getMouseUpActions() {
        return get(MOUSE_UP);
    }

    public Vector<Action> getMouseDownActions() {
        return get(MOUSE_DOWN);
    }
}
