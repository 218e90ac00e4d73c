package com.solvalio.android.pdf.path;

/**
 * Base of the layout elements. SEPARATOR breaks lines in text output.
 */
public abstract class PathBase {
	/**
	 * A single newline on every platform, not the system line separator.
	 */
	protected static final String SEPARATOR = "\n";

	protected boolean isComposite() {
		return false;
	}
}
