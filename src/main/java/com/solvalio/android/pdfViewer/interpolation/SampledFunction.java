/*
 * Maps each input through Domain and Encode to a position in the sample table, passes those
 * positions to the interpolator, then maps its results through Decode and clips them to Range. The
 * interpolator reads size, bitsPerSample and samples from this object and adds into its own output
 * array, which evaluate clears before each call.
 */
package com.solvalio.android.pdfViewer.interpolation;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.util.PdfNumbers;

import java.util.Arrays;

/**
 * A type 0 function: a table of samples, interpolated between the nearest ones.
 */
public class SampledFunction implements ShadingFunction {
	/** The domain of each input */
	final float[][] inputs;
	/** The range of each output */
	final float[][] outputs;
	final int[] size;
	final int bitsPerSample;
	final byte[] samples;
	private final float[] encode;
	private final float[] decode;
	private final Interpolator interpolator;

	SampledFunction(PDFStream stream) throws PDFException {
		inputs = pairs(PdfNumbers.toFloatArray(stream.get("Domain")));
		outputs = pairs(PdfNumbers.toFloatArray(stream.get("Range")));
		float[] size = PdfNumbers.toFloatArray(stream.get("Size"));
		this.size = new int[size.length];
		float[] encode = new float[2 * size.length];
		for (int i = 0; i < size.length; i++) {
			this.size[i] = (int) size[i];
			// The default Encode maps each input's domain onto 0..size-1; the even entries stay 0.
			encode[2 * i + 1] = size[i] - 1;
		}
		bitsPerSample = PdfNumbers.toInt(stream.get("BitsPerSample"));
		float[] decode = PdfNumbers.toFloatArray(stream.get("Decode"));
		this.encode = stream.get("Encode") == null ? encode : PdfNumbers.toFloatArray(stream.get("Encode"));
		// Without a Decode array, the Range pairs serve as the decode pairs.
		this.decode = decode == null ? PdfNumbers.toFloatArray(stream.get("Range")) : decode;
		samples = stream.getDecodedData();
		interpolator = new CubeInterpolator(this);
	}

	/**
	 * An odd trailing value is dropped by the integer division.
	 */
	private static float[][] pairs(float[] values) {
		float[][] pairs = new float[values.length / 2][];
		for (int i = 0; i < pairs.length; i++)
			pairs[i] = new float[] {values[2 * i], values[2 * i + 1]};
		return pairs;
	}

	@Override
	public synchronized float[] evaluate(float[] in, float[] out) {
		float[] e = new float[inputs.length];
		for (int i = 0; i < e.length; i++) {
			float x = ShadingFunction.clip(in[i], inputs[i][0], inputs[i][1]);
			// With Domain [0, 1] and Size 5, input 0.3 becomes position 1.2, then is clipped to
			// 0..4.
			e[i] = ShadingFunction.clip(ShadingFunction.interpolate(x, inputs[i][0], inputs[i][1], encode[2 * i], encode[2 * i + 1]), 0, size[i] - 1);
		}
		// the interpolator adds into its output
		Arrays.fill(interpolator.output, 0);
		float[] r = interpolator.interpolate(e);
		if (out == null)
			out = new float[outputs.length];
		// With 8 bits per sample, max is 255, so an interpolated 127.5 with the decode pair [0, 1]
		// gives 0.5 before it is clipped to Range.
		float max = (float) (Math.pow(2, bitsPerSample) - 1);
		for (int j = 0; j < outputs.length; j++)
			out[j] = ShadingFunction.clip(ShadingFunction.interpolate(r[j], 0, max, decode[2 * j], decode[2 * j + 1]), outputs[j][0], outputs[j][1]);
		return out;
	}
}
