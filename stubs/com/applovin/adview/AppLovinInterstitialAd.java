// Stand-in: AppLovin's AppLovinInterstitialAd (not the real SDK; its dialog shows nothing).
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return ad -> {
        };
    }
}
