// Stand-in: Google Mobile Ads' NativeAdOptions (not the real SDK).
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
