/*
 * Lists what an annotation made on the device must supply beyond LinkAnnotation: a display name,
 * drawing on a canvas or as a preview, a recorded picture, a rotation, output to an image target,
 * an XFDF element and the release of its resources.
 */
package com.solvalio.android.pdf.annotations.stamp;

import android.graphics.Canvas;
import android.graphics.Picture;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdfProcess.output.ImageWriter;
import com.solvalio.android.pdfProcess.output.OutputTarget;
import com.solvalio.android.util.XmlElement;

/**
 * An annotation that is made on the device and draws itself: LinkAnnotation with what such
 * annotations must give.
 */
public abstract class DrawnAnnotation extends LinkAnnotation {

    public DrawnAnnotation(float penWidth) {
        // The implicit super() leaves an empty rectangle and no dictionary, and the pen width
        // becomes the border width that draw strokes and buildDictionary saves in /BS.
        setBorderWidth(penWidth);
    }

    public abstract String getDisplayName();

    public abstract void drawAnnotation(Canvas canvas, boolean preview);

    public abstract Picture getDrawingPicture();

    public abstract int getRotation();

    public abstract void setRotation(int angle);

    protected abstract void releaseResources();

    public abstract void renderTo(OutputTarget target, ImageWriter writer);

    protected abstract XmlElement toXfdfElement() throws PDFException;
}
