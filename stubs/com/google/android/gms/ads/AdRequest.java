// Stand-in: Google Mobile Ads' AdRequest (not the real SDK; no ad server here).
package com.google.android.gms.ads;

public class AdRequest {
    /** The SDK's "no fill" error code, which every load of the stand-ins reports. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
