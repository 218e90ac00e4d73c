// Stand-in: StartApp's StartAppSDK (not the real SDK).
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String accountId, String appId) {
    }
}
