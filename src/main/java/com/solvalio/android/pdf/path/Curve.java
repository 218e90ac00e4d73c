package com.solvalio.android.pdf.path;

import android.text.SpannableStringBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A block of Arc lines with index 0 at the top. y grows upward: top is larger than bottom.
 * widthSum, sizeSum and heightSum add up each line, and gapSum adds up the gaps between
 * neighbouring lines. These sums change only when a line is added at either end. The averages
 * divide by lines.size(), so a block must never be empty.
 */
public class Curve extends PathBase implements Segment<Curve> {

	protected LinkedList<Arc> lines;

	/**
	 * Sum of the average sizes of the lines
	 */
	protected double sizeSum;

	/**
	 * Sum of the lines height.
	 */
	protected double heightSum;

	protected Bounds sourceBounds;

	protected Bounds bounds;

	/**
	 * Sum of the line widths
	 */
	protected double widthSum;

	/**
	 * Sum of the gaps between lines.
	 */
	protected double gapSum;

	private Curve() {
		lines = new LinkedList<Arc>();
	}

	public Curve(Arc line) {
		lines = new LinkedList<Arc>();
		lines.add(line);

		sourceBounds = line.getSourceBounds().clone();
		bounds = line.getBounds().clone();
		widthSum += line.getWidth();
		sizeSum += line.averageSize();
		heightSum += line.getHeight();
	}

	private Curve(List<Arc> l) {
		// The first element seeds the bounds and sums and the rest are appended in list order, so
		// the list must be non-empty and ordered top first.
		this(l.get(0));

		Iterator<Arc> it = l.iterator();

		it.next();
		while (it.hasNext()) {
			appendLine(it.next());
		}
	}

	/**
	 * Returns a similarity factor [0-1] between a paragraph width and a line
	 * width.
	 * 
	 * @param width
	 *            The width to compare
	 * @return The similarity factor.
	 */
	private double widthSimilarity(double width) {
		/*
		 * The similarity factor is computed using the linear function
		 * f = 1 - 2 * |w - l| / w with w being the mean paragraph width and
		 * l being the line width.
		 */
		double ret = 1 + (-2) * Math.abs(averageWidth() - width) / averageWidth();

		// With an average width of 100, a width of 80 gives 1 - 2*20/100 = 0.6. A width of 40 or
		// 160 gives -0.2, which is clamped to 0.
		if (ret < 0)
			return 0;
		else if (ret > 1)
			return 1;
		else
			return ret;
	}

	/**
	 * Calculate the similarity between one dimensional values. This method can
	 * calculate one of two types of factor based on the type provided.
	 * <ul>
	 * <li>A symetric factor is based on the distance between the two values
	 * <li>An asymetric factor only depends on the first value and decreases
	 * as this value grows.
	 * </ul>
	 * 
	 * @param maxValue
	 *            The value the distances are compared to
	 * @param value
	 *            The value to compare
	 * @param reference
	 *            The value to compare with for a symetric factor
	 * @param isSymetric
	 *            The type of factor to return
	 * @return A factor between 0 and 1.
	 */
	private double similarityScore(double maxValue, double value, double reference, boolean isSymetric) {
		double ret;
		// Symmetric: maxValue 100, value 12 and reference 10 give 0.98. Asymmetric: reference
		// is unused, value 5 gives 0.5, and any value of 10 or more gives 0.
		if (isSymetric) {
			/*
			 * A symetric factor applied here is
			 * 1 - |value - reference| / maxValue.
			 */
			ret = 1 - Math.abs(value - reference) / maxValue;
			if (ret < 0)
				return 0;
			else
				return ret;
		}
		else {
			/*
			 * The asymetric similarity factor is 1 - 10 * x / y where
			 * x is the distance between the caller and the arc to consider and 
			 * y is the maxValue.
			 * The factor is clamped to a minimum of 0 instead of a negative one.
			 */
			
			ret = 1 + -10 * value / maxValue;

			if (ret < 0)
				return 0;
			else
				return ret;
		}
	}

	/**
	 * Adds the passed line at the given index if the line is similar enough
	 * to this paragraph.
	 * 
	 * @param inLine The Arc to consider
	 * @param index The index to insert the line
	 * @return True if the line has been added
	 */
	private boolean acceptLine(Arc inLine, int index) {
		/*
		 * Lines are considered on the paragraph if the similarity between the
		 * paragraph and the line is at least 80%. This factor is the mean of
		 * three factors:
		 * <ul>
		 * <li>The similarity between the line width and the paragraph width
		 * <li>Whether the paragraph overlaps the line horizontally
		 * <li>The gap between the line and the paragraph
		 * </ul>
		 */

		double sim1 = widthSimilarity(inLine.getWidth());
		double sim2 = overlapsLine(inLine);
		double sim3 = gapScore(inLine);

		// overlapsLine returns only 0 or 1, so a line without overlap scores at most 2/3 and is
		// always rejected.
		boolean ok = ((sim1 / 3 + sim2 / 3 + sim3 / 3) >= .8);

		if (ok)
			return insertLine(inLine, index);
		else
			return false;
	}

	/**
	 * Append the line to this cluster if, and only if, both lines belong to
	 * the same column.
	 * 
	 * @param inLine
	 *            The new line to add
	 * @param index
	 *            The index to insert the line
	 * @return True if the line has been added
	 */
	private boolean acceptLineWithBounds(Arc inLine, int index, Bounds inBounds) {
		boolean ok = false;

		double myTop = getTop();
		double inTop = inLine.getTop();

		/*
		 * The order in which the lines are compared depends on their
		 * vertical position.
		 */
		Arc firstLine = lines.get(0);

		// The higher line is passed first because spacingScore measures from the first line's
		// bottom to the second line's top. When the tops are equal, the block's first line goes
		// first.
		if (myTop >= inTop) {
			if (isSameColumn(firstLine, inLine, inBounds))
				ok = insertLine(inLine, index);
		} else if (isSameColumn(inLine, firstLine, inBounds))
			ok = insertLine(inLine, index);

		return ok;
	}

	/**
	 * Return true if the two given lines belong to the same colmn. Two lines
	 * belongs to the same column is their widths are comparable and their
	 * positioned in a way which does not prevent them to be in the same column
	 * 
	 * @param line1
	 *            The first line to compare
	 * @param line2
	 *            The second line to compare
	 * @return True if the two lines belong to the same column.
	 */
	protected static boolean isSameColumn(Arc line1, Arc line2, Bounds inContainer) {
		double sim1 = sizeRatio(line1.getWidth(), line2.getWidth());
		double sim2 = overlapRatio(line1, line2, inContainer);
		double sim3 = spacingScore(line1, line2);
		double sim = (sim1 / 3 + sim2 / 3 + sim3 / 3);

		// Each factor is at most 1 and spacingScore returns only 0, 0.1, 0.5 or 1. Since
		// (1+1+0.5)/3 = 0.83, spacingScore must be 1, and then the other two must add up to at
		// least 1.7.
		boolean ok = sim >= .9;
		return ok;
	}

	/**
	 * Calculate the overlap ratio between two lines. The overlap ratio is based
	 * on how much the parts of the lines is overlapping. The higher the ratio,
	 * the more likely the two lines are part of the same column.
	 * <p>
	 * If the bounds are provided, two lines must be 75% overlapped to be
	 * considered in the same column. Any overlap less than 75% will cause the
	 * method to return 0. Without bounds, this method returns 1 if the two
	 * lines are left, right or center aligned.
	 * </p>
	 * 
	 * @param line1
	 *            The first line to compare.
	 * @param line2
	 *            The second line to compare.
	 * @param bounds
	 *            The container bounds
	 * @return A ration indicating the overlap ratio.
	 */
	private static double overlapRatio(Arc line1, Arc line2, Bounds bounds) {
		if (bounds != null) {
			double rMinX = bounds.getLeft();
			double rMaxX = bounds.getRight();
			double lMinX = Math.min(line1.getLeft(), line2.getLeft());
			double lMaxX = Math.max(line1.getRight(), line2.getRight());
			// This is the fraction of the lines' combined horizontal span that lies inside the
			// container. For lines spanning 0..100, a container 10..100 gives 0.9, while 30..100
			// gives 0.7, which returns 0.
			double overlap = (Math.min(rMaxX, lMaxX) - Math.max(rMinX, lMinX)) / (lMaxX - lMinX);

			if (overlap < 0.75)
				return 0;
			else
				return overlap;

		} else {
			double xLeftDistance = Math.abs(line1.getLeft() - line2.getLeft());
			// Left, right and centre alignments all count when they agree within the smaller line
			// height.
			double tolerance = Math.min(line1.getHeight(), line2.getHeight());
			if (xLeftDistance <= tolerance)
				return 1;

			double xRightDistance = Math.abs(line2.getRight() - line1.getRight());
			if (xRightDistance <= tolerance)
				return 1;

			double l1Width = line1.getRight() - line1.getLeft();
			double l2Width = line2.getRight() - line2.getLeft();

			double xCenterDistance = l1Width / 2 + line1.getLeft() - (l2Width / 2 + line2.getLeft());
			if (Math.abs(xCenterDistance) <= tolerance)
				return 1;

			double overlapWidth = Math.min(line1.getRight(), line2.getRight()) - Math.max(line1.getLeft(), line2.getLeft());
			if (overlapWidth < 0)
				return 0;

			/*
			 * In the case we do not have columns, we use the lowest line width.
			 */
			double minWidth = Math.min(l1Width, l2Width);
			// This guards the division for zero-width lines.
			if (minWidth <= 0)
				return 0;
			else
				return overlapWidth / minWidth;
		}
	}

	private int lineGapBetween(Curve b1, Curve b2) {
		// This is the position in b1 at which b2's first line would be inserted.
		return b1.lineIndex(b2.lines.get(0));
	}

	/**
	 * Unsecure method to add a line to the text block. The caller of this
	 * method must guarantee that the line to insert can be added.
	 * 
	 * @param inLine
	 *            The line to insert
	 * @param index
	 *            The index of the line to insert
	 * @return True if the line is inserted
	 */
	private boolean insertLine(Arc inLine, int index) {
		// -1 prepends above the block, lines.size() appends below it, and any other index tries to
		// absorb the line into the existing line without touching sums or bounds. Only text lines
		// are added at the ends.
		if (index == -1) {
			if (inLine.isText()) {
				lines.add(0, inLine);
				widthSum += inLine.getWidth();
				// The gap has to be measured before bounds.include(), because getTop() and
				// getBottom() read the bounds that are about to grow.
				gapSum += inLine.getBottom() - getTop();
				sizeSum += inLine.averageSize();
				heightSum += inLine.getHeight();

				sourceBounds.include(inLine.getSourceBounds());
				bounds.include(inLine.getBounds());

				return true;
			} else
				return false;
		} else if (index == lines.size()) {
			if (inLine.isText()) {
				lines.add(inLine);
				widthSum += inLine.getWidth();
				gapSum += getBottom() - inLine.getTop();
				sizeSum += inLine.averageSize();
				heightSum += inLine.getHeight();

				sourceBounds.include(inLine.getSourceBounds());
				bounds.include(inLine.getBounds());

				return true;
			} else
				return false;
		} else {
			Arc line = lines.get(index);
			if (line.absorb(inLine)) {
				return true;
			}
			return false;
		}
	}

	public static Segment<?> tryMerge(Arc line1, Arc line2) {
		// The result is a new two-line block, or null if the lines are not both text, are not in
		// the same column, or the second line is refused.
		if (line1.isText() && line2.isText()) {
			// both are text element, check that they belong to the same
			// column
			boolean sameColumn = isSameColumn(line1, line2, null);
			if (sameColumn) {
				/*
				 * To complete this check, we need to test if the two lines can
				 * be on the same paragraph.
				 */
				Curve tb = new Curve(line1);
				boolean ok = tb.canAcceptLine(line2, null);

				if (ok)
					return tb;
			}
		}
		return null;
	}

	/**
	 * Unsecure method to replace the passed line into the appropriate line.
	 * This method assumes that the line passed can be swapped to the given
	 * position.
	 * 
	 * @param line
	 *            The line to swap into a position
	 * @param index
	 *            The index of the line to replace
	 * @return True if the line is swapped
	 */
	private boolean replaceLine(Arc line, int index) {
		Arc initialLine = lines.get(index);
		// replaceWith may return null to refuse. On success the bounds grow but the sums are left
		// unchanged.
		Arc swapLine = initialLine.replaceWith(line, getBounds());
		if (swapLine != null) {
			lines.set(index, swapLine);

			sourceBounds.include(swapLine.getSourceBounds());
			bounds.include(swapLine.getBounds());

			return true;
		} else
			return false;
	}

	/**
	 * Return a factor evaluating the spacing between the two text lines.
	 * 
	 * @param line1
	 *            The first line
	 * @param line2
	 *            The second line
	 * @return One of the values: 0, 0.1, 0.5 or 1
	 */
	private static double spacingScore(Arc line1, Arc line2) {
		// A positive d means line2's top lies below line1's bottom. With a width of 20, a gap of 5
		// gives 0.25 and scores 1, and a gap of 15 gives 0.75 and scores 0.5.
		double d = (line1.getBottom() - line2.getTop()) / line1.getWidth();

		if (d > -1.5 && d < 0.5)
			return 1;
		else if (d > -2 && d < 1)
			return 0.5;
		else if (d > -3 && d < 2)
			return 0.1;
		else
			return 0;
	}

	/**
	 * Returns a similarity score based on the paragraph gap and the line
	 * distance passed in argument. The score is computed assuming the gap
	 * between the paragraph and the line is less than the paragraph height, the
	 * line being above (if a negative gap is given).This method does not verify
	 * if the line is overlaping the paragraph for this.
	 * 
	 * @param inLine
	 *            The line to consider
	 * @return An numeric representing the similarity for the given line, the
	 *         value is between 0 and 1.
	 */
	private double gapScore(Arc inLine) {
		// This first tries the line above the block, then the line below it. If both distances are
		// negative, the line overlaps the block vertically and scores 1.
		double d = inLine.getBottom() - getTop();
		if (d < 0)
			d = getBottom() - inLine.getTop();

		if (d < 0)
			return 1; // 100% similarity

		// A single-line block has no average gap, so it uses the asymmetric score: any distance of
		// averageWidth/10 or more scores 0.
		return similarityScore(averageWidth(), d, averageGap(), lines.size() > 1);
	}

	private double averageGap() {
		// n lines have n - 1 gaps.
		if (lines.size() > 1)
			return gapSum / (lines.size() - 1);
		else
			return 0;
	}

	/**
	 * Return a factor (between 0 and 1) based on the similarity between the
	 * size of the two lines. This factor model a slight distance between
	 * 'smiliar' sizes.
	 * 
	 * @param size1
	 *            The first size to compare
	 * @param size2
	 *            The second size to compare
	 * @return The ratio.
	 */
	private static double sizeRatio(double size1, double size2) {
		// 90 against 100 gives 0.9, which returns 1, while 80 against 100 gives 0.72. Ratios just
		// below 0.9 drop to about 0.81.
		double ret = Math.min(size1, size2) / Math.max(size1, size2);

		if (ret >= .9)
			return 1;
		else
			return (.9 * ret);
	}

	/**
	 * append a line at the end of the table block. This should only be used by
	 * constructor.
	 * 
	 * @param inLine
	 *            The line to add
	 */
	private void appendLine(Arc inLine) {
		// The gap is measured before the bounds include the new line. There is no text check here,
		// so callers must pass lines in top-to-bottom order.
		gapSum += getBottom() - inLine.getTop();
		lines.add(inLine);

		sourceBounds.include(inLine.getSourceBounds());
		bounds.include(inLine.getBounds());
		widthSum += inLine.getWidth();
		sizeSum += inLine.averageSize();
		heightSum += inLine.getHeight();
	}

	private double lineSpacingRatio(Curve b2) {
		double b1Spacing = lineSpacing();
		double b2Spacing = b2.lineSpacing();

		// 1 means equal spacing. 12 against 16 gives 0.75, which mergeBlocks rejects because it
		// requires more than 0.75.
		return Math.min(b1Spacing, b2Spacing) / Math.max(b1Spacing, b2Spacing);
	}

	/**
	 * We try to get the overlap score between this block and the next. The
	 * overlap score models the ratio between the intersection of the block
	 * areas and the size of the blocks. A factor less than 1 models a
	 * partial overlap and a 0 overlap models no overlap at all.
	 * 
	 * @param nextBlock
	 *            The next block to test for overlap
	 * @return A ratio of overlapping, see the description for more information
	 */
	double overlapScore(Curve nextBlock, Bounds inBounds) {
		if (inBounds != null) {
			// With bounds, this is the intersection area divided by the smaller of the two areas.
			return nextBlock.getBounds().intersection(inBounds).getArea() / Math.min(nextBlock.getBounds().getArea(), inBounds.getArea());
		} else {
			double l1_llx = getLeft();
			double l2_llx = nextBlock.getLeft();
			double l1_urx = getRight();
			double l2_urx = nextBlock.getRight();

			double l1w = l1_urx - l1_llx;
			double l2w = l2_urx - l2_llx;

			double xLeftDistance = Math.abs(l2_llx - l1_llx);
			double xRightDistance = Math.abs(l2_urx - l1_urx);
			double xCenterDistance = l2w / 2 + l2_llx - (l1w / 2 + l1_llx);

			// The best of the left, right and centre alignments, relative to the narrower width,
			// is scaled by the width ratio. Widths 100 and 80 with equal left edges give 1 * 0.8 =
			// 0.8.
			double factor = 1 - Math.min(xLeftDistance, Math.min(Math.abs(xCenterDistance), xRightDistance)) / Math.min(l1w, l2w);
			double ratioScore = Math.min(l1w, l2w) / Math.max(l1w, l2w) * factor;
			
			if (ratioScore < 0)
				return 0;
			else
				return ratioScore;
		}

	}

	public boolean canAcceptLine(Arc inLine, Bounds inBounds) {
		int index = lineIndex(inLine);

		boolean ok = false;
		// With fewer than two lines, the index is clamped to -1..1, so the line is prepended,
		// appended or absorbed into the single line.
		if (lines.size() < 2) {
			if (index < -1)
				index = -1;
			else if (index > 1)
				index = 1;

			return acceptLineWithBounds(inLine, index, inBounds);
		}

		// Indices inside the block replace a line, indices one step outside add a line, and
		// anything farther is refused.
		if (index >= 0 && index < lines.size())
			ok = replaceLine(inLine, index);
		else if (index == -1 || index == lines.size())
			ok = acceptLine(inLine, index);
		return ok;
	}

	@Override
	public int lineDistance(Segment nextElement) {
		// This counts whole line spacings from this bottom to the next top. Bottom 100, top 70 and
		// spacing 12 give 2.
		double d = getBottom() - nextElement.getTop();

		if (d <= 0)
			return 0;
		else
			return (int) (d / lineSpacing());
	}

	/**
	 * Create a complete copy of this text block.
	 */
	public Curve copy() {
		Curve ret = new Curve();

		// Only the list is new; the Arc objects are shared with this block.
		ret.lines.addAll(lines);
		ret.sourceBounds = sourceBounds.clone();
		ret.bounds = bounds.clone();
		ret.widthSum = widthSum;
		ret.gapSum = gapSum;
		ret.sizeSum = sizeSum;
		ret.heightSum = heightSum;
		return ret;
	}

	/**
	 * A negative result means the line lies above the block. With top 100 and spacing 12, a line
	 * from 76 down to 70 gets index 2 and a line from 110 down to 104 gets -1.
	 */
	protected int lineIndex(Arc line) {
		/*
		 * The lines that are passed to a paragraph are candidates for insertion
		 * at the previous line index, the same index, or the next line index.
		 */
		double lineSpacing = lineSpacing();

		int startLine, endLine;

		/*
		 * Ensure that the line spacing is not smaller than the extent of the
		 * first line.
		 */
		if (lineSpacing < lines.getFirst().getHeight())
			lineSpacing = getHeight() / lines.size();

		/*
		 * Calculate the starting line. The starting line is the number of lines
		 * to skip from the top to go to the insertion line.
		 */
		startLine = (int) Math.floor((getTop() - line.getTop()) / lineSpacing);

		/*
		 * Calculate the ending line. The ending line is the index of the
		 * insertion line.
		 */
		endLine = (int) Math.floor((getTop() - line.getBottom()) / lineSpacing);

		assert startLine <= endLine : "A line cannot be last if it was first"; //$NON-NLS-1$
		/*
		 * If the line spans more than two line positions, only the last two
		 * are considered.
		 */
		if (endLine - startLine > 1) {
			// A line spanning more than two positions is judged on its last two only.
			startLine = endLine - 1;
		}

		if (endLine == startLine) {
			return endLine;
		}

		/*
		 * The run line is the boundary between the starting line and the
		 * ending line. The index is chosen by comparing how far the line
		 * reaches on each side of the run line.
		 */

		double runLine = getTop() - endLine * lineSpacing;
		double pDist = ((runLine - line.getBottom()) / lineSpacing);

		// A line from 82 down to 70 with run line 76 has pDist 0.5 and nDist 0.5. Since nDist is
		// not greater, it gets the lower index, 2.
		if (pDist > 0.75) {
			return endLine;
		}

		double nDist = ((line.getTop() - runLine) / lineSpacing);

		if (nDist > pDist)
			return startLine;
		else
			return endLine;

	}

	double averageHeight() {
		return heightSum / lines.size();
	}

	public Line toCluster() {
		return new Line(this);
	}

	protected double averageWidth() {
		return widthSum / lines.size();
	}

	public double lineSpacing() {
		// A single line of width 10 gives a spacing of 10, because averageGap is 0.
		return averageWidth() + averageGap();
	}

	protected double overlapsLine(Arc line) {
		double height = Math.min(line.getHeight(), averageHeight()) * 1.6;
		// A horizontal gap of up to 1.6 times the smaller height still counts as overlap. With
		// heights of 10, a gap of 15 returns 1 and a gap of 17 returns 0.
		return (Math.min(line.getRight(), getRight()) - Math.max(line.getLeft(), getLeft()) + height) >= 0 ? 1 : 0;
	}

	@Override
	public List<? extends TextElement> getLines() {
		return lines;
	}

	@Override
	public Bounds getBounds() {
		return bounds;
	}

	@Override
	public Bounds getSourceBounds() {
		return sourceBounds;
	}

	@Override
	public double getLeft() {
		return bounds.getLeft();
	}

	@Override
	public double getRight() {
		return bounds.getRight();
	}

	@Override
	public double getBottom() {
		return bounds.getBottom();
	}

	@Override
	public double getTop() {
		return bounds.getTop();
	}

	@Override
	public double getGapTolerance() {
		// The tolerance is 20% of the line spacing.
		return lineSpacing() * 0.2;
	}

	/**
	 * Get the average size of this paragraph. This average size is calculated
	 * based on the average size for each lines.
	 * 
	 * @return The average size
	 */
	@Override
	public double averageSize() {
		return sizeSum / lines.size();
	}

	@Override
	public int linesAbove(Segment b) {
		double d = b.getBottom() - getTop();

		if (d <= 0)
			return 0;
		else
			return (int) (d / lineSpacing());
	}

	/**
	 * Merges the given block with this one, or combines both blocks into a
	 * line if they cannot be merged.
	 */
	@Override
	public Segment<?> mergeWith(Curve block) {
		Curve overlap = mergeBlocks(block, null);
		if (overlap == null) {
			Curve lower;
			Curve upper;
			// Line.create receives the block with the larger top first.
			if (getTop() < block.getTop()) {
				lower = this;
				upper = block;
			} else {
				lower = block;
				upper = this;
			}

			return Line.create(upper, lower);
		} else
			return overlap;
	}

	@Override
	public Segment<?> addLine(Arc inLine) {
		if (canAcceptLine(inLine, null))
			return this;
		else
			return null;
	}

	@Override
	public Segment mergeWithBounds(Segment other, Bounds inBounds) {
		return mergeBoundedCopy((Curve) other, inBounds);
	}

	@Override
	public Segment<?> attachTo(Line cluster) {
		if (cluster.add(this))
			return cluster;
		else
			return null;
	}

	@Override
	public void appendSpannable(final SpannableStringBuilder sb, final float lineHeight) {

		PathVisitor prevLn = null;

		// Float.MAX_VALUE * 1.2f overflows to infinity, so the spacing test never breaks between
		// the first and second lines.
		float descentSpacing = Float.MAX_VALUE;
		for (Arc ln : (List<Arc>) (List) getLines()) {
			if (prevLn != null) {


				float thisDescentSpacing = (float) (prevLn.getBounds().getTop() - ln.getBounds().getTop());

				// A line that is not indented by more than its height, and whose spacing has not
				// grown by 20% or more, continues the previous one. Spacings of 12 and then 15
				// exceed 14.4 and break.
				if (!(ln.getBounds().getLeft() - prevLn.getBounds().getLeft() > ln.getHeight()) // not indented
				// enough
						&& !(thisDescentSpacing >= descentSpacing * 1.2f)) {

					// TODO: Look for WS at opposite line so we can have indented lines that don't begin with WS

					if (ln.isText()) {
						List<? extends TextElement> lineRanges = ln.getLines();
						assert !lineRanges.isEmpty();
						// A space is inserted only when the next line does not already start with
						// whitespace.
						if (!((TextRun) lineRanges.get(0)).getText().matches("\\s.*"))
							sb.append(' ');
					}
				} else {
					prevLn.appendText(sb, ln);
				}
				descentSpacing = thisDescentSpacing;
			}
			ln.appendSpannable(sb, lineHeight);
			prevLn = ln;
		}

	}

	@Override
	public void appendText(final Appendable sb, PathVisitor prev) {
		try {
			if (prev.isText())
				sb.append(SEPARATOR + SEPARATOR);
		} catch (IOException e) {
			// If the output is a StringBuilder, this should never
			// happen
		}
	}
	

	@Override
	public void appendToBuffer(final StringBuffer sb) {
		PathVisitor prevLn = null;
		for (PathVisitor ln : getLines()) {
			// Lines are joined with single spaces.
			if (prevLn != null)
				sb.append(' ');
			ln.appendToBuffer(sb);
			prevLn = ln;
		}
	}

	public Curve mergeBounded(Curve block, Bounds inBounds) {
		return mergeBlocks(block, inBounds);
	}

	@Override
	public Segment<?> mergeAfter(Curve block) {
		Curve overlap = mergeBlocks(block, null);
		if (overlap == null)
			return Line.create(block, this);
		else
			return overlap;
	}

	@Override
	public Segment<?> addLineAtEnd(Arc inLine) {
		if (canAcceptLine(inLine, null))
			return this;
		else
			return null;
	}

	@Override
	public Segment mergeWithOther(Segment other) {
		return other.mergeWith(this);
	}

	@Override
	public Segment mergeOtherBounded(Segment other, Bounds inBounds) {
		return mergeBounded((Curve) other, inBounds);
	}

	@Override
	public Segment<?> attachAfter(Line cluster1) {
		if (cluster1.add(this))
			return cluster1;
		else
			return null;
	}

	public Curve mergeBlocks(Curve nextBlock, Bounds inBounds) {
		Curve tb1;
		Curve tb2;

		// tb1 is the block with the larger top and tb2 is the other.
		if (getTop() < nextBlock.getTop()) {
			tb1 = nextBlock;
			tb2 = this;
		} else {
			tb1 = this;
			tb2 = nextBlock;
		}

		int startIndex = lineGapBetween(tb1, tb2);

		// tb2's first line has to fall within tb1, or just past its end.
		if (startIndex < 0 || startIndex > tb1.lines.size())
			return null;

		double factor;

		// This test uses nextBlock and this, not tb1 and tb2.
		if (nextBlock.getBounds().contains(getBounds()))
			factor = 1;
		else {
			factor = tb1.overlapScore(tb2, inBounds);
		}

		/*
		 * Blocks with too different line spacings are not merged.
		 */
		double lineSpacingR = tb1.lineSpacingRatio(tb2);

		if (lineSpacingR > 0.75) {
			double minLineW = Math.min(tb1.lines.get(0).getHeight(), tb2.lines.get(0).getHeight());
			// A positive value is the horizontal gap between the blocks and a negative value means
			// they overlap. The merge is refused only when the gap exceeds twice the smaller
			// first-line height and factor is below 0.9.
			double horizontalGap = Math.max(tb1.getLeft(), tb2.getLeft()) - Math.min(tb2.getRight(), tb1.getRight());



			/*
			 * Because we allow nearly perfect overlaps to be merged with any
			 * orientation, we have to add some logic to avoid considering
			 * vertical bars as block. These vertical bars generally generates
			 * important overlaps with every cluster. We are considering these
			 * scores to have a score over twice the line width. The bound
			 * elements generally don't overlap very much. All other cases,
			 * especially characters, usually overlaps big enough.
			 */
			if (horizontalGap > minLineW * 2 && factor < 0.9)
				return null;


			/*
			 * Now we test the overlap lines if the total overlap is enough,
			 * then we add the lines to a new paragraph and return it.
			 */
			Iterator<Arc> it1 = tb1.lines.iterator();
			List<Arc> subList = new ArrayList<Arc>();
			int index = 0;

			/*
			 * Copy the lines from the beginning of tb1 to add them to the
			 * paragraph.
			 */

			while (it1.hasNext() && index < startIndex) {
				Arc line = it1.next();
				subList.add(line);
				index++;
			}

			/*
			 * Merge the overlapping lines of both blocks pairwise.
			 */
			Iterator<Arc> it2 = tb2.lines.iterator();
			// Both counters advance together, so after the copy loop index == startIndex holds for
			// every pair.
			while (it1.hasNext() && it2.hasNext() && index == startIndex) {

				Arc l1 = it1.next();
				Arc l2 = it2.next();

				/*
				 * Test if the two lines can be the same line and add them if
				 * they are.
				 */

				// TODO: Maybe we shouldn't merge lines if one is all font drawn
				// and another one is all dot matrix drawn

				if (l1.getLeft() < l2.getLeft()) {
					// we have to swap the lines to ease the merge method

					Arc tmp = l1;
					l1 = l2;
					l2 = tmp;
				}

				Arc merged = l1.combine(l2, tb1.getBounds().union(tb2.getBounds()));

				if (merged != null)
					subList.add(merged);
				else
					return null;

				startIndex++;
				index++;
			}

			while (it1.hasNext()) {
				subList.add(it1.next());
			}

			while (it2.hasNext()) {
				subList.add(it2.next());
			}

			// The sums and gaps are recomputed from subList in order.
			return new Curve(subList);
		} else
			return null;
	}

	@Override
	public Segment mergeFromOther(Segment other) {
		return other.mergeAfter(this);
	}

	public Curve mergeBoundedCopy(Curve inB, Bounds bb) {
		return mergeBlocks(inB, bb);
	}


	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder();
		ret.append("<<<P>>>").append('\n'); //$NON-NLS-1$
		ret.append(lines).append('\n');
		ret.append("<<</P>>>").append('\n'); //$NON-NLS-1$

		return ret.toString();
	}
}
