/*
 * Converts CIE L*a*b* colours to packed opaque Android ARGB ints, one colour at a time or for
 * whole rows of 8-bit samples. The sample entry points (samplesToRgb, convertPixels, convertRows)
 * rescale 0..255 samples into L 0..100 and the configured a and b ranges. They then go through
 * componentsToRgb, which clamps the values, turns Lab into XYZ scaled by the white point, and
 * hands XYZ to xyzToSrgb for the matrix and gamma step. The white point and ranges are set once in
 * the constructor and are read by every conversion, including those made through the adapter
 * returned by createConverter.
 */
package com.solvalio.android.pdfViewer.color;

import android.graphics.Color;

public class LabColorConverter implements ColorSpace2 {
	private float[] aRange = {-100, 100};
	private float[] bRange = {-100, 100};
	private float[] originLab = {0, 0, 0};
	private float[] whitePoint = {0.9505f, 1.0000f, 1.0890f};

	private static final float labSlope = 0.12841855f;
	private static final float labOffset = (float) (4 / 29d);
	private static final float labThreshold = (float) (6 / 29d);

    /**
     * Each non-null argument overwrites the leading elements of the matching default array, a null
     * keeps the default, and extra elements are ignored. Arrays shorter than three (white point,
     * origin) or two (ranges) throw ArrayIndexOutOfBoundsException.
     */
    public LabColorConverter(float[] whitePoint, float[] origin, float[] aRange,
			float[] bRange) {
		super();

		if (whitePoint != null) {
			this.whitePoint[0] = whitePoint[0];
			this.whitePoint[1] = whitePoint[1];
			this.whitePoint[2] = whitePoint[2];
		}

		if (origin != null) {
			originLab[0] = origin[0];
			originLab[1] = origin[1];
			originLab[2] = origin[2];
		}

        if (aRange != null) {
			this.aRange[0] = aRange[0];
			this.aRange[1] = aRange[1];
        }

        if (bRange != null) {
			this.bRange[0] = bRange[0];
			this.bRange[1] = bRange[1];
        }
	}

	/**
	 * Undoes the Lab companding: values at or above the threshold are cubed and lower ones use the
	 * straight segment, so 1.0 gives 1.0.
	 */
	private float linearize(float val) {
        return val >= labThreshold ? (float) Math.pow(val, 3) : (val - labOffset) * labSlope;
    }

    private float[] xyzToSrgb(float X, float Y, float Z) {
        // Convert to linear RGB
        float rLinear = XYZ_TO_RGB[0] * X + XYZ_TO_RGB[3] * Y + XYZ_TO_RGB[6] * Z;
        float gLinear = XYZ_TO_RGB[1] * X + XYZ_TO_RGB[4] * Y + XYZ_TO_RGB[7] * Z;
        float bLinear = XYZ_TO_RGB[2] * X + XYZ_TO_RGB[5] * Y + XYZ_TO_RGB[8] * Z;;

        // Clamping before the gamma curve keeps pow away from negative bases and keeps each
        // channel in 0..1, so the later scale to 0..255 stays in byte range.
        rLinear = Math.max(0, Math.min(1, rLinear));
        gLinear = Math.max(0, Math.min(1, gLinear));
        bLinear = Math.max(0, Math.min(1, bLinear));

        // gamma correction.
        float r;
        // sRGB transfer curve: a linear segment near black, otherwise the 1/2.4 power curve, and
        // 1.0 maps to 1.0.
        if (rLinear <= 0.0031308)
            r = (float) (rLinear * 12.92);
        else
            r = (float) (1.055 * Math.pow(rLinear, 1.0d/2.4d) - 0.055);

        float g;
        if (gLinear <= 0.0031308)
            g = (float) (gLinear * 12.92);
        else
            g = (float) (1.055 * Math.pow(gLinear, 1.0d/2.4d) - 0.055);

        float bval;
        if (bLinear <= 0.0031308)
            bval = (float) (bLinear * 12.92);
        else
            bval = (float) (1.055 * Math.pow(bLinear, 1.0d/2.4d) - 0.055);

        return new float[] {r, g, bval};
    }

    @Override
	public int componentsToRgb(float[] comps) {
		//first convert lab to rgb
    	float L = comps[0];
    	float a = comps[1];
    	float b = comps[2];

    	// Out-of-range input is clamped, not rejected: L goes to 0..100, and a and b go to their
    	// configured ranges.
    	L = Math.min(Math.max(0, L), 100);
		a = Math.min(Math.max(aRange[0], a), aRange[1]);
		b = Math.min(Math.max(bRange[0], b), bRange[1]);

        // With L=100, a=0 and b=0, fy is 1, every linearize call returns 1, and XYZ equals the
        // white point.
        float fy = (L + 16) / 116f;
        float X = whitePoint[0] * linearize(fy + a / 500f);
        float Y = whitePoint[1] * linearize(fy);
        float Z = whitePoint[2] * linearize(fy - b / 200f);

        float[] rgb = xyzToSrgb(X, Y, Z);

		// The cast truncates, so a channel of 0.999 becomes 254; alpha is always 255.
		return Color.argb(0xFF, (int) (rgb[0] * 0xFF), (int) (rgb[1] * 0xFF), (int) (rgb[2] * 0xFF));
	}

    /**
     * With the default ranges, samples (255, 0, 128) give L 100, a -100 and b about 0.39.
     */
    @Override
	public int samplesToRgb(int[] comps) {
		// The three 8-bit samples are scaled to L 0..100 and to the a and b ranges.
		return componentsToRgb(new float[] {comps[0] * 100 / 255f,
				aRange[0] + comps[1] * (aRange[1] - aRange[0]) / 255f,
				bRange[0] + comps[2] * (bRange[1] - bRange[0]) / 255f});
	}

    @Override
	public ColorSpace createConverter() {
		return new ConverterAdapter();
	}

	/**
	 * Exposes only componentsToRgb and convertRows; both delegate to the enclosing converter and share
	 * its ranges.
	 */
	class ConverterAdapter implements ColorSpace {
		@Override
		public int componentsToRgb(float[] comps) {
			return LabColorConverter.this.componentsToRgb(comps);
		}

		@Override
		public void convertRows(int[][] srcComponents, int[] rgbPix) {
			LabColorConverter.this.convertRows(srcComponents, rgbPix);
		}
	}

	@Override
	public void convertPixels(int[] srcComponents, int index, int width,
			int[] rgbPix) {
        // One scratch array serves every pixel; samplesToRgb copies its values into a new float
        // array at once.
        int[] lab_vals = new int[3];
        for (int x = 0; x < width; ++x)	{
        	// The three 0..255 samples of each pixel lie one after another from index; output
        	// index x is not offset by index.
        	lab_vals[0] = srcComponents[3*x+index];
        	lab_vals[1] = srcComponents[3*x+index+1];
        	lab_vals[2] = srcComponents[3*x+index+2];
            rgbPix[x] = samplesToRgb(lab_vals);
        }
	}

	@Override
	public void convertRows(int[][] srcComponents, int[] rgbPix) {
		int[] comps = new int[3];

    	// Row length comes from rgbPix, so each component row must be at least that long.
    	for (int i = 0, length = rgbPix.length; i < length; i++) {
    		comps[0] = srcComponents[0][i];
    		comps[1] = srcComponents[1][i];
    		comps[2] = srcComponents[2][i];

    		rgbPix[i] = samplesToRgb(comps);
    	}
	}

	@Override
	public int componentCount() {
		return 3;
	}
}
