/*
 * Checks how Curve groups one-line Arc pieces into a column block. tryMerge joins two lines of the
 * same column or gives null. canAcceptLine adds a line just above or below the block, and
 * mergeWith joins whole blocks. The text of any piece is read through appendToBuffer; line and
 * text are shared with ChainTest.
 */
package com.solvalio.android.pdf.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CurveTest {

	/**
	 * Arguments follow the Bounds order of left, bottom, right, top, with y growing upward, so a
	 * larger bottom means a higher line.
	 */
	static Arc line(String text, double left, double bottom, double right, double top) {
		return new Arc(Collections.singletonList(new PathCommand(text, new Bounds(left, bottom, right, top))));
	}

	static String text(PathVisitor element) {
		StringBuffer sb = new StringBuffer();
		element.appendToBuffer(sb);
		return sb.toString();
	}

	@Test
	public void tryMergeGroupsOneColumnInReadingOrder() {
		Arc first = line("Hello world", 0, 88, 100, 100);
		Arc second = line("second line", 0, 74, 100, 86);

		Curve block = (Curve) Curve.tryMerge(first, second);
		// Lines are joined with one space, upper line first.
		assertEquals("Hello world second line", text(block));
		SpannableStringBuilder sb = new SpannableStringBuilder();
		block.appendSpannable(sb, 12f);
		assertEquals("Hello world second line", sb.toString());
		sb = new SpannableStringBuilder();
		((Curve) Curve.tryMerge(first, line(" more", 0, 74, 100, 86))).appendSpannable(sb, 12f);
		assertEquals("Hello world more", sb.toString());

		assertNull(Curve.tryMerge(first, line("other column", 300, 74, 400, 86)));
	}

	@Test
	public void canAcceptLineTakesOnlyTheNextLineAboveOrBelow() {
		Curve block = (Curve) Curve.tryMerge(line("a", 0, 88, 100, 100), line("b", 0, 74, 100, 86));

		// A line of only spaces is refused even where a line would fit.
		assertFalse(block.canAcceptLine(line("   ", 0, 60, 100, 72), null));
		// "far" ends at 32, 42 units below "b".
		assertFalse(block.canAcceptLine(line("far", 0, 20, 100, 32), null));
		// "c" sits 14 below "b", the same step as from "a" to "b"; "z" sits 14 above "a" and goes
		// in front.
		assertTrue(block.canAcceptLine(line("c", 0, 60, 100, 72), null));
		assertTrue(block.canAcceptLine(line("z", 0, 102, 100, 114), null));
		assertEquals("z a b c", text(block));
		// The block's bounds grow to take in both new lines.
		assertEquals(60, block.getBottom(), 0);
		assertEquals(114, block.getTop(), 0);
	}

	@Test
	public void tightLinesArePlacedByTheBlockHeight() {
		// overlapping lines make the spacing (10) smaller than a line (12), so the block's
		// height per line (11) places the next line
		Curve block = (Curve) Curve.tryMerge(line("a", 0, 88, 100, 100), line("b", 0, 78, 100, 90));
		// The spacing is the step between the two lines' bottoms, 88 minus 78.
		assertEquals(10, block.lineSpacing(), 0);
		assertTrue(block.canAcceptLine(line("c", 0, 64, 100, 76), null));
		assertEquals("a b c", text(block));
	}

	@Test
	public void blocksMergeInOneColumnAndClusterSideBySide() {
		Curve upper = (Curve) Curve.tryMerge(line("a", 0, 88, 100, 100), line("b", 0, 74, 100, 86));
		Curve lower = (Curve) Curve.tryMerge(line("c", 0, 60, 100, 72), line("d", 0, 46, 100, 58));
		Curve beside = (Curve) Curve.tryMerge(line("x", 300, 88, 400, 100), line("y", 300, 74, 400, 86));

		// The receiver is the lower block, yet the text keeps reading order from top to bottom.
		assertEquals("a b c d", text(lower.mergeWith(upper)));

		// Blocks side by side in different columns form a Line cluster whose bounds span both,
		// from 0 to 400.
		Segment<?> cluster = upper.mergeWith(beside);
		assertTrue(cluster instanceof Line);
		assertEquals(400, cluster.getRight(), 0);
		assertEquals(0, cluster.getLeft(), 0);
	}
}
