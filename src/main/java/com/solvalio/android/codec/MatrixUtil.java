package com.solvalio.android.codec;

import android.graphics.Matrix;

import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFReal;

public class MatrixUtil {

	/**
	 * Appends the matrix as the six PDF values a b c d e f.
	 */
	public static void fillArray(PDFArray array, Matrix matrix) {
		float[] v = new float[9];
		matrix.getValues(v);
		// Android's matrix is row-major [a c e; b d f; 0 0 1], so it is read column by column.
		int[] order = {Matrix.MSCALE_X, Matrix.MSKEW_Y, Matrix.MSKEW_X, Matrix.MSCALE_Y, Matrix.MTRANS_X, Matrix.MTRANS_Y};
		for (int index : order)
			array.add(new PDFReal(v[index]));
	}

	/**
	 * The nine values of Matrix.setValues for the PDF matrix a b c d e f.
	 */
	public static float[] toValues(float a, float b, float c, float d, float e, float f) {
		// The reverse of fillArray: rows a c e and b d f, then the fixed 0 0 1.
		return new float[] {a, c, e, b, d, f, 0, 0, 1};
	}
}
