// Stand-in: Meta Audience Network's AdError (not the real SDK).
package com.facebook.ads;

public class AdError {
    /** What every load of the stand-ins reports: there is no ad server here. */
    public static final AdError NO_FILL = new AdError("No fill");
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
