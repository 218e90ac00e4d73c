package com.solvalio.android.pdfViewer.interpolation;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.util.PdfNumbers;

/**
 * A PDF function, mapping input values to output values.
 */
public interface ShadingFunction {

	/**
	 * @param out the array to fill, or null for a new one
	 * @return the output values
	 */
	float[] evaluate(float[] in, float[] out) throws PDFException;

	/**
	 * The function of a /Function value: a sampled (type 0), exponential (type 2) or stitching
	 * (type 3) function, or an array of one-output functions giving one output each.
	 */
	static ShadingFunction create(PDFObject function) throws PDFException {
		// Each entry gets the same input and gives its first output, so n functions give n
		// outputs.
		if (function instanceof PDFArray) {
			PDFArray array = (PDFArray) function;
			ShadingFunction[] parts = new ShadingFunction[array.size()];
			for (int i = 0; i < parts.length; i++)
				parts[i] = create(array.get(i));
			return (in, out) -> {
				if (out == null)
					out = new float[parts.length];
				for (int i = 0; i < parts.length; i++)
					out[i] = parts[i].evaluate(in, null)[0];
				return out;
			};
		}
		// Anything not an array must be a dictionary, and a type 0 function must be a stream.
		// Other function types throw PDFException.
		PDFDictionary dict = (PDFDictionary) function;
		switch (PdfNumbers.toInt(dict.get("FunctionType"))) {
			case 0:
				return new SampledFunction((PDFStream) dict);
			case 2:
				return new ExponentialFunction(dict);
			case 3:
				return new StitchingFunction(dict);
			default:
				throw new PDFException("Unsupported function type " + dict.get("FunctionType"));
		}
	}

	/**
	 * x clipped to [min, max].
	 */
	static float clip(float x, float min, float max) {
		// When min > max the result is always min.
		return Math.max(min, Math.min(max, x));
	}

	/**
	 * x mapped linearly from [xMin, xMax] to [yMin, yMax].
	 */
	static float interpolate(float x, float xMin, float xMax, float yMin, float yMax) {
		// Equal x bounds give yMin rather than dividing by zero. x is not clipped, so values
		// outside the range extrapolate; 0.5 from [0, 1] to [10, 20] gives 15.
		return xMax == xMin ? yMin : yMin + (x - xMin) * (yMax - yMin) / (xMax - xMin);
	}
}
