package com.solvalio.android.pdf.annotations.appearance;

/**
 * An annotation's appearance: what draws it, or null when it has none.
 */
public class Appearance {

    /**
     * Null when there is nothing to draw with; AppearanceBuilder decides which.
     */
    private final Object content;

    public Appearance(Object content) {
        this.content = content;
    }

    public Object getContent() {
        return content;
    }
}
