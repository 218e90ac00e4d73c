package com.solvalio.notes.javascript;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script object "global", where scripts keep values for one another.
 */
public class Global extends ScriptableObject {

    /**
     * Has no Java fields; whatever scripts store lives on as ordinary script properties.
     */
    @Override
    public String getClassName() {
        return "Global";
    }
}
