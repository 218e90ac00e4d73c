/*
 * Describes an image to the drawing code: how to read its samples, how to mask and map them, and
 * its size in pixels. Getting the decoder can fail with a PDFException.
 */
package com.solvalio.android.pdfViewer.images;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.imaging.ImageData;
import com.solvalio.android.pdfViewer.color.ColorSpace2;
import com.solvalio.android.pdfViewer.images.decoders.ImageDecoder;

/**
 * An image XObject ready to be decoded and drawn.
 */
public interface ImageSource {

	ImageDecoder getDecoder() throws PDFException;

	ImageMask getMask();

	double[] getDecode();

	ColorSpace2 getColorSpace();

	int getWidth();

	int getHeight();

	ImageData getImageData();
}
