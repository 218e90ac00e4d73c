package com.solvalio.android.pdf.path;

/**
 * A piece of text with its place on the page.
 */
public interface TextRun extends TextElement {
	/**
	 * The text as the run holds it; PathCommand returns it unchanged.
	 */
	String getText();
}
