package com.solvalio.android.pdf.path;

/**
 * Base of the layout elements. SEPARATOR breaks lines in text output; separator and label are
 * the names Chain and CompositePath use for it.
 */
public abstract class PathBase {
	protected static final String SEPARATOR = "\n";
	protected static final String separator = SEPARATOR;
	protected static final String label = SEPARATOR;

	protected boolean isComposite() {
		return false;
	}
}
