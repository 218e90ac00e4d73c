/*
 * Maps one input to as many outputs as C0 has, blending from C0 toward C1 by the clipped input
 * raised to N. C0 defaults to 0 and C1 to 1 when they are missing.
 */
package com.solvalio.android.pdfViewer.interpolation;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.util.PdfNumbers;

/**
 * A type 2 function: C0 + x^N * (C1 - C0).
 */
class ExponentialFunction implements ShadingFunction {
	private final float[] domain;
	private final float[] c0;
	private final float[] c1;
	private final float n;

	ExponentialFunction(PDFDictionary dict) throws PDFException {
		domain = PdfNumbers.toFloatArray(dict.get("Domain"));
		float[] c0 = PdfNumbers.toFloatArray(dict.get("C0"));
		float[] c1 = PdfNumbers.toFloatArray(dict.get("C1"));
		this.c0 = c0 == null ? new float[] {0} : c0;
		this.c1 = c1 == null ? new float[] {1} : c1;
		n = PdfNumbers.toFloat(dict.get("N"));
	}

	@Override
	public float[] evaluate(float[] in, float[] out) {
		// With C0 {0}, C1 {1} and N 2, input 0.5 gives x = 0.25 and output 0.25.
		float x = (float) Math.pow(ShadingFunction.clip(in[0], domain[0], domain[1]), n);
		if (out == null)
			out = new float[c0.length];
		// The output length follows C0, so C1 must be at least as long as C0.
		for (int i = 0; i < c0.length; i++)
			out[i] = c0[i] + x * (c1[i] - c0[i]);
		return out;
	}
}
