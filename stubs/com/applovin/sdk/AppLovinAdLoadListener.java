// Stand-in: AppLovin's AppLovinAdLoadListener (not the real SDK).
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
