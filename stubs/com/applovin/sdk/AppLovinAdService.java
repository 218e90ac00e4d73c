// Stand-in: AppLovin's AppLovinAdService (not the real SDK; no ad server here, so every load fails unfilled).
package com.applovin.sdk;

public class AppLovinAdService {
    /** The SDK's "no fill" error code. */
    public static final int NO_FILL = 204;

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        listener.failedToReceiveAd(NO_FILL);
    }
}
