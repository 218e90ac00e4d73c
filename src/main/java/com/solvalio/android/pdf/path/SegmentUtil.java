package com.solvalio.android.pdf.path;

public final class SegmentUtil {
	private SegmentUtil() {
	}

	/**
	 * True when the bounds of a and b overlap or touch.
	 */
	public static boolean intersects(Segment<?> a, Segment<?> b) {
		Bounds common = a.getBounds().intersection(b.getBounds());
		// Boxes that only touch give a zero width or height, and still count.
		return common.getWidth() >= 0 && common.getHeight() >= 0;
	}

	public static boolean isConnected(Segment<?> a, Segment<?> b) {
		// Connection is the same test as intersection, with touching included.
		return intersects(a, b);
	}
}
