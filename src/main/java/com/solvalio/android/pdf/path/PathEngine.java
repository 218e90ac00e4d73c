package com.solvalio.android.pdf.path;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.shapes.Shape;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Text selection over the runs of a page. The runs are grouped into lines, top line first, and
 * read left to right. A selection runs between two ends, each the run nearest to a point given in
 * view space; the transform maps page space (y up) to view space.
 */
public class PathEngine {
	private final List<Arc> lines = new ArrayList<Arc>();
	private final List<TextRun> runs = new ArrayList<TextRun>();
	private final List<Integer> ends = new ArrayList<Integer>();
	private final Matrix transform = new Matrix();
	private final Matrix inverse = new Matrix();

	/**
	 * mode is not used; callers pass 0.
	 */
	public PathEngine(List<PathCommand> segs, int mode) {
		// Copied so that sorting leaves the caller's list in its order. List.sort is stable, so
		// runs with equal tops keep their input order.
		List<PathCommand> sorted = new ArrayList<PathCommand>(segs);
		// Page y grows upwards, so the larger top comes first and the top line leads.
		sorted.sort((a, b) -> Double.compare(b.getBounds().getTop(), a.getBounds().getTop()));
		for (PathCommand cmd : sorted) {
			Arc arc = new Arc(Collections.singletonList(cmd));
			// A run that the last line does not absorb starts a new line.
			if (lines.isEmpty() || !lines.get(lines.size() - 1).absorb(arc))
				lines.add(arc);
		}
		// runs is flattened in the same order as lines, so an index into runs matches the running
		// index in getQuadrilaterals.
		for (Arc line : lines)
			runs.addAll(line.getLines());
	}

	public void setTransform(Matrix matrix) {
		transform.set(matrix);
		transform.invert(inverse);
	}

	/**
	 * Index of the run nearest to a view point, or -1 if there are no runs: the nearest line
	 * first, then the nearest run on it.
	 */
	private int runAt(PointF point) {
		float[] pt = {point.x, point.y};
		// Runs are in page space, so the view point is mapped back through the inverse.
		inverse.mapPoints(pt);
		int best = -1;
		double bestDx = 0, bestDy = Double.MAX_VALUE;
		for (int i = 0; i < runs.size(); i++) {
			Bounds b = runs.get(i).getBounds();
			// Distance from the box on each axis, 0 when the point lies within that span.
			double dx = Math.max(0, Math.max(b.getLeft() - pt[0], pt[0] - b.getRight()));
			double dy = Math.max(0, Math.max(b.getBottom() - pt[1], pt[1] - b.getTop()));
			// dy decides first and dx breaks ties. Strict comparisons keep the earlier run on
			// equal distances. The first run always wins the first round, since bestDy starts at
			// MAX_VALUE.
			if (dy < bestDy || (dy == bestDy && dx < bestDx)) {
				bestDx = dx;
				bestDy = dy;
				best = i;
			}
		}
		return best;
	}

	/**
	 * Sets an end of the selection: the first, then the second, and after that the second again.
	 */
	public void addPoint(PointF point) {
		int run = runAt(point);
		if (run < 0)
			return;
		// The first two points fill both ends; any later point moves only the second end. The
		// first end stays fixed.
		if (ends.size() == 2)
			ends.set(1, run);
		else
			ends.add(run);
	}

	/**
	 * Drops the end nearest to the point, so that the next point added moves that end.
	 */
	public void removePoint(PointF point) {
		int run = runAt(point);
		if (ends.isEmpty() || run < 0)
			return;
		// The end whose run index is nearest wins, and a tie picks end 0. Removing end 0 makes the
		// old second end the first.
		int nearest = ends.size() == 2 && Math.abs(ends.get(1) - run) < Math.abs(ends.get(0) - run) ? 1 : 0;
		ends.remove(nearest);
	}

	/**
	 * One quadrilateral per line of the selection, in page space: top left, top right, bottom
	 * left, bottom right.
	 */
	public Collection<PointF[]> getQuadrilaterals() {
		List<PointF[]> quads = new ArrayList<PointF[]>();
		if (ends.isEmpty())
			return quads;
		// Ends may be in either order, so the range is taken from min to max, both inclusive.
		int from = Collections.min(ends);
		int to = Collections.max(ends);
		int index = 0;
		for (Arc line : lines) {
			Bounds b = null;
			for (TextRun run : line.getLines()) {
				if (index >= from && index <= to)
					b = b == null ? run.getBounds().clone() : b.union(run.getBounds());
				index++;
			}
			if (b != null)
				quads.add(new PointF[]{
						new PointF((float) b.getLeft(), (float) b.getTop()), new PointF((float) b.getRight(), (float) b.getTop()),
						new PointF((float) b.getLeft(), (float) b.getBottom()), new PointF((float) b.getRight(), (float) b.getBottom())});
		}
		return quads;
	}

	/**
	 * The outline of the selection in view space.
	 */
	public Shape getSelectionShape() {
		final Path path = new Path();
		for (PointF[] q : getQuadrilaterals())
			path.addRect(q[2].x, q[2].y, q[1].x, q[1].y, Path.Direction.CW);
		// The shape is fixed at this call; later changes to ends or to the transform are not
		// reflected.
		path.transform(transform);
		return new Shape() {
			@Override
			public void draw(Canvas canvas, Paint paint) {
				canvas.drawPath(path, paint);
			}
		};
	}
}
