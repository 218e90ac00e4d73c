/*
 * Gives scripts an object with the class name Console; it defines no functions or properties of
 * its own.
 */
package com.solvalio.notes.javascript;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script object "console".
 */
public class Console extends ScriptableObject {

    @Override
    public String getClassName() {
        return "Console";
    }
}
