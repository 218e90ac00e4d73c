package com.solvalio.android.pdfViewer.images;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.util.PdfNumbers;

import java.util.stream.IntStream;

/**
 * Base of the image sources read from image streams.
 */
public abstract class BaseImage {

	/**
	 * The numbers of a /Decode array as a new array, or null if there is none.
	 */
	protected static double[] parseDecode(PDFObject decode) throws PDFException {
		float[] values = PdfNumbers.toFloatArray(decode);
		// Each float is widened to double, so 0.1 comes out slightly above 0.1.
		return values == null ? null : IntStream.range(0, values.length).mapToDouble(i -> values[i]).toArray();
	}
}
