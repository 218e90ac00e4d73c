package com.solvalio.viewer.util;

import com.solvalio.android.debug.ErrorLog;

import java.io.File;
import java.io.IOException;

public class ViewerUtils {
    /** The lock that drawing threads hold while they draw, where needsDrawLock asks for it. */
    public static final Object DRAW_LOCK = new Object();

    /**
     * An image file's path, resolved against the folder embedded files are kept in when it is
     * relative, and that folder: {path, folder}. Both are null when there is no such file.
     */
    public static String[] resolveImagePath(String imagePath, File embeddedParent) throws IOException {
        File file = new File(imagePath);
        if (!file.isAbsolute() && embeddedParent != null)
            file = new File(embeddedParent, imagePath);
        if (!file.exists())
            return new String[2];
        return new String[] {file.getCanonicalPath(), embeddedParent == null ? null : embeddedParent.getCanonicalPath()};
    }

    /** The same as handleException. */
    public static void logException(Exception e) {
        handleException(e);
    }

    /** Whether drawing must be serialized on DRAW_LOCK: not while the viewer draws each page on one thread. */
    public static boolean needsDrawLock() {
        return false;
    }

    /** Logs an error met while drawing. */
    public static void handleException(Throwable e) {
        ErrorLog.log(e);
    }
}
