package com.solvalio.notes.javascript;

import java.util.Enumeration;
import java.util.Hashtable;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script object "event": what a field or document event is about. Scripts change value, change
 * and rc; the dispatcher reads them back when the script has run.
 */
public class Event extends ScriptableObject {
    private Object value;
    private String change;
    private Object target;
    private Integer selStart;
    private Integer selEnd;
    private boolean willCommit;
    private boolean silenceErrors;
    /**
     * Starts true: a change or value is accepted unless a script sets rc to false.
     */
    private boolean rc = true;

    @Override
    public String getClassName() {
        return "Event";
    }

    /**
     * Takes its entries from a Hashtable of properties (type, name, target, value, change, ...).
     * Those with no accessor here become plain read-only properties of the event.
     */
    public void jsConstructor(Object props) {
        Hashtable p = (Hashtable) props;
        for (Enumeration e = p.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            // Keys the prototype already has an accessor for, such as value and change, are
            // skipped, so a read-only own property does not hide those accessors.
            if (!ScriptableObject.hasProperty(getPrototype(), key))
                defineProperty(key, p.get(key), READONLY);
        }
        value = p.get("value");
        // An absent change reads as "", never null.
        change = p.containsKey("change") ? (String) p.get("change") : "";
        target = p.get("target");
        // selStart and selEnd stay null when absent; when present they must be Integers.
        selStart = (Integer) p.get("selStart");
        selEnd = (Integer) p.get("selEnd");
        // Only Boolean.TRUE counts; the string "true" gives false.
        willCommit = Boolean.TRUE.equals(p.get("willCommit"));
        silenceErrors = Boolean.TRUE.equals(p.get("silenceErrors"));
    }

    public Object jsGet_value() {
        return value;
    }

    public void jsSet_value(Object value) {
        this.value = value;
    }

    public String jsGet_change() {
        return change;
    }

    public void jsSet_change(String change) {
        this.change = change;
    }

    public Object jsGet_target() {
        return target;
    }

    public Integer jsGet_selStart() {
        return selStart;
    }

    public Integer jsGet_selEnd() {
        return selEnd;
    }

    public boolean jsGet_willCommit() {
        return willCommit;
    }

    public boolean jsGet_silenceErrors() {
        return silenceErrors;
    }

    /** False when the script rejects the change or the value. */
    public boolean jsGet_rc() {
        return rc;
    }

    public void jsSet_rc(Boolean rc) {
        this.rc = rc.booleanValue();
    }
}
