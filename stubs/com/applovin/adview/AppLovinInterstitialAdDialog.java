// Stand-in: AppLovin's AppLovinInterstitialAdDialog (not the real SDK).
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;

public interface AppLovinInterstitialAdDialog {
    void showAndRender(AppLovinAd ad);
}
