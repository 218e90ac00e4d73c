package com.solvalio.viewer.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.widget.Toast;

import com.solvalio.android.debug.ErrorLog;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.viewer.QPDFViewerView;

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
        // An absolute path, or a null folder, means the path is used as given.
        if (!file.isAbsolute() && embeddedParent != null)
            file = new File(embeddedParent, imagePath);
        // No such file: {null, null}.
        if (!file.exists())
            return new String[2];
        // Canonical paths resolve "." and ".." and can throw IOException. Paths to one file give
        // the same string.
        return new String[] {file.getCanonicalPath(), embeddedParent == null ? null : embeddedParent.getCanonicalPath()};
    }

    /** The same as handleException. */
    public static void logException(Exception e) {
        handleException(e);
    }

    /** Whether drawing must be serialized on DRAW_LOCK: not while the viewer draws each page on one thread. */
    public static boolean needsDrawLock() {
        // Always false, so callers that ask first draw without holding DRAW_LOCK.
        return false;
    }

    /** The pixels that dip density-independent pixels take on the context's display, rounded. */
    public static int dipToPixels(int dip, Context context) {
        // Example: 8 dip at density 2.75 is 22 pixels.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    /** Logs an error met while drawing. */
    public static void handleException(Throwable e) {
        ErrorLog.log(e);
    }

    /** Turns a rectangle in page space into the page view's pixels, widened by pad on each side. */
    public static void adjustRect(RectF rect, PDFPage page, QPDFViewerView viewer, int pad) {
        // Page space to device points first, then points to pixels. pad is in pixels and is added
        // after scaling.
        page.getDeviceMatrix().mapRect(rect);
        float scale = viewer.getBaseScale();
        rect.set(rect.left * scale - pad, rect.top * scale - pad, rect.right * scale + pad, rect.bottom * scale + pad);
    }

    /** Logs the error and tells the user. */
    public static void showError(Context context, Exception e) {
        ErrorLog.log(e);
        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    /** showError from any thread: it runs on the activity's UI thread. */
    public static void handleException(final Activity activity, final Exception e) {
        // Returns before the error shows; the toast runs later on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showError(activity, e);
            }
        });
    }
}
