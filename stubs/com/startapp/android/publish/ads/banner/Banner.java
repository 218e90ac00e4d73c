// Stand-in: StartApp's Banner (not the real SDK; no ad server here, so it stays empty). A view, also for layouts.
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Banner extends View {
    public Banner(Activity activity) {
        super(activity);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
