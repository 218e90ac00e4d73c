package com.solvalio.android.pdfProcess.output;

import android.graphics.Bitmap;

/**
 * Writes an annotation's image, given as a bitmap or as a file path, at a size.
 */
public interface ImageWriter {

    /**
     * Both forms write into target at width by height.
     */
    void writeImage(Bitmap bitmap, OutputTarget target, int width, int height);

    void writeImage(String path, String basePath, OutputTarget target, int width, int height);
}
