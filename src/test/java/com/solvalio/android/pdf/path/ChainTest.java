/*
 * Checks how Chain keeps the pieces of one text line and CompositePath keeps the lines of one
 * column. Pieces that touch or nearly touch fuse into their neighbour. Pieces on other lines, too
 * far away or before the end are refused with null. A join that succeeds returns the receiver, and
 * a refusal leaves its items as they were.
 */
package com.solvalio.android.pdf.path;

import static com.solvalio.android.pdf.path.CurveTest.line;
import static com.solvalio.android.pdf.path.CurveTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ChainTest {

	/**
	 * Collects the text of each item in order through CurveTest.text.
	 */
	private static List<String> texts(List<? extends PathVisitor> items) {
		List<String> ret = new ArrayList<String>();
		for (PathVisitor item : items)
			ret.add(text(item));
		return ret;
	}

	@Test
	public void chainAndCompositeFuseNeighboursInOrder() {
		Chain chain = new Chain(line("The", 0, 88, 30, 100), line("cat", 60, 88, 85, 100));
		// "s" starts 3 units after "cat" ends at 85, so it fuses into "cat" and the chain's end
		// moves to 95.
		assertSame(chain, chain.join(line("s", 88, 88, 95, 100)));
		assertEquals(List.of("The", "cats"), texts(chain.getItems()));
		assertEquals(95, chain.getEndBound().getRight(), 0);

		CompositePath path = new CompositePath(line("top", 0, 88, 100, 100), line("low", 0, 60, 100, 72));
		// "middle" (74 to 86) falls between "top" and "low" and is placed there rather than at the
		// end.
		assertSame(path, path.unite(line("middle", 0, 74, 100, 86)));
		assertEquals(List.of("top", "middle", "low"), texts(path.getSegments()));
		// " end" starts 2 units past "low" on the same line and becomes part of it, which widens
		// the bounds to 130 on the right.
		assertSame(path, path.subtract(line(" end", 102, 60, 130, 72)));
		assertEquals(List.of("top", "middle", "low end"), texts(path.getSegments()));
		assertEquals(60, path.getBounds().getBottom(), 0);
		assertEquals(130, path.getBounds().getRight(), 0);
	}

	@Test
	public void overlapsMergeAndRejoinWhileOthersAreRefused() {
		Chain chain = new Chain(line("ab", 0, 88, 20, 100), line("d", 40, 88, 50, 100));
		// "c" overlaps "ab", and the widened piece then reaches "d"
		assertEquals("abcd", text(chain.merge(line("c", 18, 88, 32, 100))));

		// a piece of the line below that reaches into it is not merged
		Chain other = new Chain(line("ab", 0, 88, 20, 100), line("d", 40, 88, 50, 100));
		// "low" spans 78 to 90, so it reaches only 2 units into the line at 88 to 100.
		assertNull(other.merge(line("low", 0, 78, 20, 90)));
		assertEquals(2, other.getItems().size());

		CompositePath path = new CompositePath(line("top", 0, 88, 100, 100), line("low", 0, 60, 100, 72));
		// "below" overlaps "low" by 2 units vertically but sits on a line of its own.
		assertNull(path.unite(line("below", 0, 50, 20, 62)));
		// too far on, or before the end, is no join
		assertNull(path.subtract(line("far", 120, 60, 140, 72)));
		assertNull(path.subtract(line("back", 50, 60, 90, 72)));
		assertEquals(List.of("top", "low"), texts(path.getSegments()));

		// a block joins no line at the head, but is added beside them
		Curve beside = (Curve) Curve.tryMerge(line("x", 300, 88, 400, 100), line("y", 300, 74, 400, 86));
		assertNull(path.prependCurve(beside));
		assertSame(path, path.addCurve(beside));
		// The block lands between "top" and "low" as a segment of its own.
		assertEquals(List.of("top", "x y", "low"), texts(path.getSegments()));
	}
}
