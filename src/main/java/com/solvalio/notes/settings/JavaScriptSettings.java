package com.solvalio.notes.settings;

/**
 * The user's settings for form scripts.
 */
public class JavaScriptSettings {
    /** Whether scripts keep their error alerts to themselves; the app shows them. */
    public static boolean isSilenceErrors() {
        // Always false, so script error alerts are shown by the app.
        return false;
    }
}
