/*
 * Walks Bounds to pick the subfunction that handles the clipped input, rescales the input into
 * that subfunction's Encode pair, and returns the subfunction's result.
 */
package com.solvalio.android.pdfViewer.interpolation;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.util.PdfNumbers;

/**
 * A type 3 function: the domain is split at /Bounds, and each part is mapped through /Encode to one
 * of the /Functions.
 */
class StitchingFunction implements ShadingFunction {
	private final float[] domain;
	private final float[] bounds;
	private final float[] encode;
	private final ShadingFunction[] functions;

	StitchingFunction(PDFDictionary dict) throws PDFException {
		domain = PdfNumbers.toFloatArray(dict.get("Domain"));
		bounds = PdfNumbers.toFloatArray(dict.get("Bounds"));
		encode = PdfNumbers.toFloatArray(dict.get("Encode"));
		PDFArray array = (PDFArray) dict.get("Functions");
		functions = new ShadingFunction[array.size()];
		for (int i = 0; i < functions.length; i++)
			functions[i] = ShadingFunction.create(array.get(i));
	}

	@Override
	public float[] evaluate(float[] in, float[] out) throws PDFException {
		float x = ShadingFunction.clip(in[0], domain[0], domain[1]);
		int k = 0;
		// An input equal to a bound goes to the upper piece. There must be one more function than
		// there are bounds.
		while (k < bounds.length && x >= bounds[k])
			k++;
		float low = k == 0 ? domain[0] : bounds[k - 1];
		float high = k == bounds.length ? domain[1] : bounds[k];
		// With Domain [0, 1], Bounds [0.5] and Encode [0 1 0 1], input 0.75 gives k = 1 and the
		// range 0.5..1, so functions[1] receives 0.5.
		return functions[k].evaluate(new float[] {ShadingFunction.interpolate(x, low, high, encode[2 * k], encode[2 * k + 1])}, out);
	}
}
