package com.solvalio.android.pdf.path;

/**
 * A rectangle with y pointing up, so top is larger than bottom. Along a run of text the
 * coordinate is x (left to right) and the extent is y (bottom to top).
 */
public class Bounds implements Cloneable {
	private double left;
	private double bottom;
	private double right;
	private double top;

	public Bounds(double left, double bottom, double right, double top) {
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.top = top;
	}

	@Override
	public Bounds clone() {
		try {
			// All fields are primitives, so the clone is fully independent of the original.
			return (Bounds) super.clone();
		} catch (CloneNotSupportedException e) {
			// Bounds implements Cloneable, so this exception is never thrown.
			throw new AssertionError(e);
		}
	}

	/**
	 * Grows this rectangle to cover b as well, and returns it.
	 */
	public Bounds union(Bounds b) {
		// Changes this rectangle in place and returns it so that calls can be chained.
		left = Math.min(left, b.left);
		bottom = Math.min(bottom, b.bottom);
		right = Math.max(right, b.right);
		top = Math.max(top, b.top);
		return this;
	}

	public Bounds include(Bounds b) {
		return union(b);
	}

	public boolean contains(Bounds b) {
		// Edges may coincide: a rectangle contains itself.
		return left <= b.left && bottom <= b.bottom && right >= b.right && top >= b.top;
	}

	/**
	 * The common part; where there is none, its width or height is negative.
	 */
	public Bounds intersection(Bounds b) {
		// The result is not normalized. Callers should check getArea, or the width and height,
		// before using it.
		return new Bounds(Math.max(left, b.left), Math.max(bottom, b.bottom), Math.min(right, b.right), Math.min(top, b.top));
	}

	public double getArea() {
		// Negative sides count as 0, so x ranges 0..10 and 20..30 give an intersection of width
		// -10 and area 0.
		return Math.max(0, getWidth()) * Math.max(0, getHeight());
	}

	public double getLeft() {
		return left;
	}

	public double getRight() {
		return right;
	}

	public double getTop() {
		return top;
	}

	public double getBottom() {
		return bottom;
	}

	public double getWidth() {
		return right - left;
	}

	public double getHeight() {
		return top - bottom;
	}

	/**
	 * The longer side.
	 */
	public double getLength() {
		return Math.max(getWidth(), getHeight());
	}

	/**
	 * Reading order: the larger the top, the earlier.
	 */
	public double getOrder() {
		// y points up, so a line near the top of the page comes first.
		return top;
	}

	public double getMinCoord() {
		return left;
	}

	public double getMaxCoord() {
		return right;
	}

	public double getMinExtent() {
		return bottom;
	}

	public double getMaxExtent() {
		return top;
	}
}
