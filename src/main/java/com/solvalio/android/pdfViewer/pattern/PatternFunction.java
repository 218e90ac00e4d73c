/*
 * Holds the ShadingFunction parsed from a shading's /Function object. The constructor is private,
 * so instances come only from create, and getFunction hands the parsed function on to whoever
 * draws the shading.
 */
package com.solvalio.android.pdfViewer.pattern;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdfViewer.interpolation.ShadingFunction;
import com.solvalio.android.pdfViewer.resources.RenderContext;

/**
 * The /Function of a shading.
 */
public class PatternFunction {
	private final ShadingFunction function;

	private PatternFunction(ShadingFunction function) {
		this.function = function;
	}

	/**
	 * Parsing is left entirely to ShadingFunction.create, and its PDFException passes straight to
	 * the caller.
	 */
	public static PatternFunction create(PDFObject function, RenderContext context) throws PDFException {
		return new PatternFunction(ShadingFunction.create(function));
	}

	public ShadingFunction getFunction() {
		return function;
	}
}
