package com.solvalio.android.pdf.path;

/**
 * What every element of a text layout offers to whoever walks it or writes its text out.
 */
public interface PathVisitor {

	/**
	 * Both flags answer false unless an element overrides them.
	 */
	default boolean isVerbose() {
		return false;
	}

	default boolean isText() {
		return false;
	}

	Bounds getBounds();

	/**
	 * Writes the break that separates this element from the next one.
	 */
	default void appendText(Appendable out, PathVisitor next) {
	}

	default void appendToBuffer(StringBuffer sb) {
	}
}
