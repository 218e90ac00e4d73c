package com.solvalio.android.pdf.path;

/**
 * A positioned text run, as the page's text is handed to the selection engine.
 */
public class PathCommand implements TextRun {
	private final String text;
	private final Bounds bounds;

	public PathCommand(String text, Bounds bounds) {
		this.text = text;
		// Stored as given. PathEngine clones it before any union, so it stays unchanged there.
		this.bounds = bounds;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public Bounds getBounds() {
		return bounds;
	}
}
