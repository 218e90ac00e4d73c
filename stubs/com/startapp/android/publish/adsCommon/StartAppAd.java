// Stand-in: StartApp's StartAppAd (not the real SDK; no ad server here, so it shows nothing).
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public static void showAd(Context context) {
    }
}
