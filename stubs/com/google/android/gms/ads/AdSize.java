// Stand-in: Google Mobile Ads' AdSize (not the real SDK).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
