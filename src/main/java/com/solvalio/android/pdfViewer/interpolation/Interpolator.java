package com.solvalio.android.pdfViewer.interpolation;

/**
 * Interpolates a sampled function's outputs between its samples.
 */
public abstract class Interpolator {
	/** The function whose samples are interpolated */
	protected final SampledFunction function;
	/** The outputs; interpolate adds into them, so they are zeroed before each call */
	protected final float[] output;

	Interpolator(SampledFunction function) {
		this.function = function;
		output = new float[function.outputs.length];
	}

	/**
	 * @param nCoeff the position in the sample table, one coordinate per input
	 */
	protected abstract float[] interpolate(float[] nCoeff);

	/**
	 * Reads the outputs of the sample at the given table index (the first input varies fastest).
	 */
	void lookupSamples(int[] sampleIndex, long[] out) {
		// The first input varies fastest. With Size {4, 3}, sample {1, 2} is at index 2 * 4 + 1 =
		// 9.
		SampledFunction f = function;
		long index = 0;
		for (int i = sampleIndex.length; i-- > 0;)
			index = index * f.size[i] + sampleIndex[i];
		// Each sample holds out.length outputs of bitsPerSample bits, read high bit first and
		// possibly across bytes. With 8 bits and 3 outputs, index 9 starts at bit 216, in byte 27.
		long bit = index * out.length * f.bitsPerSample;
		for (int j = 0; j < out.length; j++) {
			long value = 0;
			for (int b = 0; b < f.bitsPerSample; b++, bit++)
				value = (value << 1) | ((f.samples[(int) (bit >> 3)] >> (7 - (bit & 7))) & 1);
			out[j] = value;
		}
	}
}
