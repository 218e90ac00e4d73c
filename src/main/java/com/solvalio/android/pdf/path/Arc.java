package com.solvalio.android.pdf.path;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A text line: its runs, left to right, and the bounds that cover them. Its width is the line's
 * thickness across the text direction, as a stroke has a width; Curve adds these up per line.
 */
public class Arc extends PathBase implements Segment<Arc>, TextElement {
	private final List<TextRun> runs;
	private final Bounds bounds;

	public Arc(List<? extends TextRun> runs) {
		this.runs = new ArrayList<TextRun>(runs);
		// Sorted so that the text reads left to right, whatever order the runs came in.
		this.runs.sort(Comparator.comparingDouble(r -> r.getBounds().getLeft()));
		// runs must not be empty. The bounds are cloned so that union below leaves the first run's
		// own bounds unchanged.
		bounds = this.runs.get(0).getBounds().clone();
		for (TextRun run : runs)
			bounds.union(run.getBounds());
	}

	@Override
	public Bounds getBounds() {
		return bounds;
	}

	@Override
	public double getWidth() {
		// Its thickness across the text: its height, since text runs along x.
		return getHeight();
	}

	@Override
	public List<TextRun> getLines() {
		return runs;
	}

	/**
	 * A line is text unless all its runs are blank.
	 */
	@Override
	public boolean isText() {
		for (TextRun run : runs)
			if (!run.getText().trim().isEmpty())
				return true;
		return false;
	}

	/**
	 * Two lines are one when they overlap vertically by at least half the thinner one.
	 */
	private boolean isSameLine(Arc other) {
		// For lines spanning 10..20 and 14..22, overlap is 20 - 14 = 6. The thinner height is 8,
		// half of it is 4, and 6 >= 4, so they are one line.
		double overlap = Math.min(getTop(), other.getTop()) - Math.max(getBottom(), other.getBottom());
		return overlap >= Math.min(getHeight(), other.getHeight()) / 2;
	}

	/**
	 * Takes the runs of a line on the same baseline into this one.
	 */
	public boolean absorb(Arc other) {
		if (!isSameLine(other))
			return false;
		// Changes this line. combine works on a copy instead.
		runs.addAll(other.runs);
		runs.sort(Comparator.comparingDouble(r -> r.getBounds().getLeft()));
		bounds.union(other.bounds);
		return true;
	}

	/**
	 * A new line with the runs of both, or null if they are not on one line or the result does
	 * not fit in the container (when one is given).
	 */
	public Arc combine(Arc other, Bounds container) {
		// A fresh Arc, so this line stays unchanged when the result is null.
		Arc ret = new Arc(runs);
		if (!ret.absorb(other) || (container != null && !container.contains(ret.bounds)))
			return null;
		return ret;
	}

	public Arc replaceWith(Arc other, Bounds container) {
		return combine(other, container);
	}

	/**
	 * Joins a line piece that starts after this one ends, at most one line height further on.
	 */
	@Override
	public Segment<?> join(Segment<?> next) {
		double gap = next.getLeft() - getRight();
		// A piece that overlaps this one (negative gap) or is more than a line height away is not
		// joined.
		if (next instanceof Arc && gap >= 0 && gap <= getHeight())
			return combine((Arc) next, null);
		return null;
	}

	@Override
	public Segment<?> merge(Segment<?> other) {
		if (other instanceof Arc)
			return combine((Arc) other, null);
		return null;
	}

	@Override
	public void appendText(Appendable out, PathVisitor next) {
		try {
			// The separator goes only before a line that is text, so blank lines add nothing.
			if (next.isText())
				out.append(SEPARATOR);
		} catch (IOException e) {
			// a StringBuilder does not throw
		}
	}

	@Override
	public void appendToBuffer(StringBuffer sb) {
		for (TextRun run : runs)
			sb.append(run.getText());
	}

	/**
	 * Appends the text sized relative to the given line height.
	 */
	@Override
	public void appendSpannable(SpannableStringBuilder sb, float lineHeight) {
		StringBuffer text = new StringBuffer();
		appendToBuffer(text);
		// For example, an average size of 6 and a lineHeight of 12 give a span at half size.
		sb.append(text, new RelativeSizeSpan((float) averageSize() / lineHeight), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
