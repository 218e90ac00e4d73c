package com.solvalio.android.debug;

import android.util.Log;

/**
 * Whether the library reports detail meant for its developers: on when the "solvalio" log tag is
 * set to DEBUG (adb shell setprop log.tag.solvalio DEBUG).
 */
public class DebugSettings {
    public static boolean isDebugMode() {
        // Also true when the tag is set to VERBOSE, the level below DEBUG.
        return Log.isLoggable("solvalio", Log.DEBUG);
    }
}
