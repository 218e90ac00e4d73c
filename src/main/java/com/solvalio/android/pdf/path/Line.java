package com.solvalio.android.pdf.path;

import java.util.ArrayList;
import java.util.List;

/**
 * A cluster of text blocks that did not merge into one, in the order they were added.
 */
public class Line extends PathBase implements Segment<Line> {
	/**
	 * Blocks stay in the order added, so create() keeps the upper block first.
	 */
	private final List<Curve> blocks = new ArrayList<Curve>();
	private final Bounds bounds;

	public Line(Curve block) {
		blocks.add(block);
		// Cloned because add() unions into these bounds in place, which would otherwise grow the
		// first block's own bounds.
		bounds = block.getBounds().clone();
	}

	/**
	 * upper is the block with the larger top.
	 */
	public static Segment<?> create(Curve upper, Curve lower) {
		Line line = new Line(upper);
		line.add(lower);
		return line;
	}

	public boolean add(Curve block) {
		bounds.union(block.getBounds());
		return blocks.add(block);
	}

	@Override
	public Bounds getBounds() {
		// The live object, not a copy: changing it changes this line's bounds.
		return bounds;
	}
}
