/*
 * Interpolates a sampled function multilinearly. For an input point in sample-grid coordinates, it
 * takes the 2^n surrounding grid corners, fetches their samples, and blends them with weights
 * built from the fractional parts. computeCorners and computeWeights fill reused arrays that
 * interpolate then reads, so both must run for the same coefficients before the sum.
 */
package com.solvalio.android.pdfViewer.interpolation;

public class CubeInterpolator extends Interpolator {
	private int cornerCount;
	float[] weights;
	float[] fractions;
	int[][] cornerIndices;
	private long[][] cornerValues;

	CubeInterpolator(SampledFunction function) {
		super(function);
		cornerCount = (int) Math.pow(2, function.inputs.length);
		cornerValues = new long[cornerCount][];
		for (int j = 0; j < cornerCount; ++j) {
			cornerValues[j] = new long[function.outputs.length];
		}
	}

	@Override
	protected float[] interpolate(float[] nCoeff) {
		computeCorners(nCoeff);
		for (int i = 0; i < cornerCount; ++i) {
			lookupSamples(cornerIndices[i], cornerValues[i]);
		}
		computeWeights(nCoeff);

		//Fill in the output array
		for (int i = 0; i < function.outputs.length; ++i) {
			for (int j = 0; j < cornerCount; ++j) {
				output[i] += cornerValues[j][i] * weights[j];
			}
		}

		return output;
	}

	/**
	 * Each corner's weight is the product, over all dimensions, of the fraction where the corner's
	 * bit is set and 1 minus the fraction otherwise. For (1.25, 3.5) the four weights are 0.375,
	 * 0.125, 0.375 and 0.125, summing to 1.
	 */
	void computeWeights(float[] nCoeff) {
		if (fractions == null || fractions.length != nCoeff.length) {
			fractions = new float[nCoeff.length];
		}
		for (int i = 0; i < nCoeff.length; ++i) {
			fractions[i] = (float) (nCoeff[i] - Math.floor(nCoeff[i]));
		}

		final int cornerCount = (int) Math.pow(2, nCoeff.length);
		if (weights == null || weights.length != cornerCount) {
			weights = new float[cornerCount];
		}

		for (int corner = 0; corner < cornerCount; ++corner) {
			weights[corner] = 1.0f;
			for (int c = 0; c < nCoeff.length; ++c) {
				if (((1 << c) & corner) != 0) {
					weights[corner] *= fractions[c];
				} else {
					weights[corner] *= 1.0f - fractions[c];
				}
			}
		}
	}

	void computeCorners(float[] nCoeff) {
		final int cornerCount = (int) Math.pow(2, nCoeff.length); //4 for 2d, 8 for 3d
		if (cornerIndices == null || cornerIndices.length != cornerCount) {
			cornerIndices = new int[cornerCount][];
		}

		for (int corner = 0; corner < cornerCount; ++corner) {
			if (cornerIndices[corner] == null || cornerIndices[corner].length != nCoeff.length) {
				cornerIndices[corner] = new int[nCoeff.length];
			}
			for (int c = 0; c < nCoeff.length; ++c) {
				// Bit c of the corner index selects ceil or floor in dimension c; on an integer
				// coordinate both agree, and the ceil corners get weight 0.
				if (((1 << c) & corner) != 0) {
					cornerIndices[corner][c] = (int) Math.ceil(nCoeff[c]);
				} else {
					cornerIndices[corner][c] = (int) Math.floor(nCoeff[c]);
				}
			}
		}
	}
}
