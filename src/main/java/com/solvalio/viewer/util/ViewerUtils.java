package com.solvalio.viewer.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.solvalio.android.debug.ErrorLog;

public class ViewerUtils {
    /** The lock that drawing threads hold while they draw, where needsDrawLock asks for it. */
    public static final Object DRAW_LOCK = new Object();

    /** Whether drawing must be serialized on DRAW_LOCK: not while the viewer draws each page on one thread. */
    public static boolean needsDrawLock() {
        return false;
    }

    /** The pixels that dip density-independent pixels take on the context's display, rounded. */
    public static int dipToPixels(int dip, Context context) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    /** Logs an error met while drawing. */
    public static void handleException(Throwable e) {
        ErrorLog.log(e);
    }

    /** Logs an error and shows its message on the activity. */
    public static void handleException(final Activity activity, final Exception e) {
        ErrorLog.log(e);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
            }
        });
    }
}
