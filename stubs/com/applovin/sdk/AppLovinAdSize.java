// Stand-in: AppLovin's AppLovinAdSize (not the real SDK).
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}
