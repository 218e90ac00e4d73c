// Stand-in: AppLovin's AppLovinAd (not the real SDK; none is ever received here).
package com.applovin.sdk;

public interface AppLovinAd {
}
