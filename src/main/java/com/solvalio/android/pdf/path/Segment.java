package com.solvalio.android.pdf.path;

import android.text.SpannableStringBuilder;

import java.util.Collections;
import java.util.List;

/**
 * An element of the text layout: a text line (Arc), a block of lines (Curve), a cluster of
 * blocks (Line), or a run (Chain) or group (CompositePath) of such elements. The defaults refuse
 * every combination and read the sizes off getBounds(). An implementor overrides getBounds()
 * or both getStartBound() and getEndBound(), since each default is made from the other.
 */
public interface Segment<T> extends PathVisitor {

	@Override
	default Bounds getBounds() {
		// Cloned so that the union leaves the start bound unchanged.
		return getStartBound().clone().union(getEndBound());
	}

	default Bounds getStartBound() {
		return getBounds();
	}

	default Bounds getEndBound() {
		return getBounds();
	}

	/**
	 * Width, height, length and order are read from this extent, which defaults to the full
	 * bounds.
	 */
	default Bounds getExtent() {
		return getBounds();
	}

	default Bounds getSourceBounds() {
		return getBounds();
	}

	default double getLeft() {
		return getBounds().getLeft();
	}

	default double getRight() {
		return getBounds().getRight();
	}

	default double getTop() {
		return getBounds().getTop();
	}

	default double getBottom() {
		return getBounds().getBottom();
	}

	default double getMinCoord() {
		return getBounds().getMinCoord();
	}

	default double getMaxCoord() {
		return getBounds().getMaxCoord();
	}

	default double getMinExtent() {
		return getBounds().getMinExtent();
	}

	default double getMaxExtent() {
		return getBounds().getMaxExtent();
	}

	default double getWidth() {
		return getExtent().getWidth();
	}

	default double getHeight() {
		return getExtent().getHeight();
	}

	default double getLength() {
		return getExtent().getLength();
	}

	default double getOrder() {
		return getExtent().getOrder();
	}

	default double getOffsetX() {
		return 0;
	}

	default double getOffsetY() {
		return 0;
	}

	default double getLeftMargin() {
		return 0;
	}

	default double getRightMargin() {
		return 0;
	}

	/**
	 * The unit in which gaps between elements are counted.
	 */
	default double getUnitWidth() {
		// Defaults to the height, so gaps are measured in line heights unless overridden.
		return getHeight();
	}

	default double averageSize() {
		return getHeight();
	}

	default double getGapTolerance() {
		return 0;
	}

	/**
	 * Every distance and separation defaults to 0, meaning no gap is counted.
	 */
	default int separation(Segment<?> next) {
		return 0;
	}

	default int reverseSeparation(Segment<?> next) {
		return 0;
	}

	default int distanceFromStart(Segment<?> that) {
		return 0;
	}

	default int distanceFromEnd(Segment<?> that) {
		return 0;
	}

	default int lineDistance(Segment<?> next) {
		return 0;
	}

	default int linesAbove(Segment<?> below) {
		return 0;
	}

	default List<? extends PathVisitor> getItems() {
		// These lists are immutable; adding to them throws UnsupportedOperationException.
		return Collections.emptyList();
	}

	default List<? extends PathVisitor> getSegments() {
		return Collections.emptyList();
	}

	default List<? extends TextElement> getLines() {
		return Collections.emptyList();
	}

	default void appendTo(Appendable out, PathVisitor visitor) {
	}

	default void appendSpannable(SpannableStringBuilder sb, float lineHeight) {
	}

	/**
	 * Fuses the segment that follows this one into one segment, or returns null.
	 */
	default Segment<?> join(Segment<?> next) {
		// null means the two are not combined, and callers must keep them apart.
		return null;
	}

	/**
	 * Fuses an overlapping segment into one segment, or returns null.
	 */
	default Segment<?> merge(Segment<?> other) {
		return null;
	}

	/**
	 * join under the name CompositePath uses.
	 */
	default Segment<?> subtract(Segment<?> next) {
		// It delegates, so overriding join also changes subtract.
		return join(next);
	}

	/**
	 * merge under the name CompositePath uses.
	 */
	default Segment<?> unite(Segment<?> other) {
		return merge(other);
	}

	default T touchAfter(T other, Bounds touch) {
		return null;
	}

	default T touchBefore(T other, Bounds touch) {
		return null;
	}

	default T clipTo(T other, Bounds clip) {
		return null;
	}

	default T trimTo(T other, Bounds clip) {
		return null;
	}

	/**
	 * Overloads are picked by the argument's static type at compile time, not by its runtime
	 * class.
	 */
	default Segment<?> combineWith(Curve curve) {
		return null;
	}

	default Segment<?> combineWith(Arc arc) {
		return null;
	}

	default Segment<?> combineWith(Line line) {
		return null;
	}

	default Segment<?> combineInto(Curve curve) {
		return null;
	}

	default Segment<?> combineInto(Arc arc) {
		return null;
	}

	default Segment<?> combineInto(Line line) {
		return null;
	}

	default Segment<?> prependCurve(Curve curve) {
		return null;
	}

	default Segment<?> prependLine(Line line) {
		return null;
	}

	default Segment<?> prependArc(Arc arc) {
		return null;
	}

	default Segment<?> addCurve(Curve curve) {
		return null;
	}

	default Segment<?> addLine(Line line) {
		return null;
	}

	default Segment<?> addArc(Arc arc) {
		return null;
	}

	default Segment<?> mergeWith(Curve block) {
		return null;
	}

	default Segment<?> mergeAfter(Curve block) {
		return null;
	}

	/**
	 * This is an overload of addLine(Line), so an Arc argument declared as a Segment reaches
	 * neither.
	 */
	default Segment<?> addLine(Arc line) {
		return null;
	}

	default Segment<?> addLineAtEnd(Arc line) {
		return null;
	}

	default Segment<?> mergeWithBounds(Segment<?> other, Bounds bounds) {
		return null;
	}

	default Segment<?> mergeOtherBounded(Segment<?> other, Bounds bounds) {
		return null;
	}

	default Segment<?> mergeWithOther(Segment<?> other) {
		return null;
	}

	default Segment<?> mergeFromOther(Segment<?> other) {
		return null;
	}

	default Segment<?> attachTo(Line cluster) {
		return null;
	}

	default Segment<?> attachAfter(Line cluster) {
		return null;
	}
}
