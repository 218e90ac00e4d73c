package com.solvalio.viewer.util;

import com.solvalio.android.debug.ErrorLog;

public class ViewerUtils {
    /** The lock that drawing threads hold while they draw, where needsDrawLock asks for it. */
    public static final Object DRAW_LOCK = new Object();

    /** Whether drawing must be serialized on DRAW_LOCK: not while the viewer draws each page on one thread. */
    public static boolean needsDrawLock() {
        return false;
    }

    /** Logs an error met while drawing. */
    public static void handleException(Throwable e) {
        ErrorLog.log(e);
    }
}
