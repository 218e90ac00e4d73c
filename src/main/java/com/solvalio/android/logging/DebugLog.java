package com.solvalio.android.logging;

import com.solvalio.android.debug.ErrorLog;

/**
 * The library's one ErrorLog, under the name the annotation code logs through.
 */
public class DebugLog extends ErrorLog {
}
