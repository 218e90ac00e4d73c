/*
 * Looks up user-visible strings by key in the messages resource bundle, loaded once when the class
 * initialises.
 */
package com.solvalio.android.resources;

import java.util.ResourceBundle;

/**
 * The library's user-visible messages, from messages.properties.
 */
public class Messages {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.solvalio.android.resources.messages");

    public static String getString(String key) {
        // A key the bundle lacks throws MissingResourceException.
        return BUNDLE.getString(key);
    }
}
