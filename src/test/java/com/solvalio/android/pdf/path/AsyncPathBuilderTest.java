/*
 * Checks text selection over a fixed set of word runs: two points given to AsyncPathBuilder or
 * PathEngine pick out the runs between them in reading order. The quads that come back are turned
 * into plain boxes before they are compared. Points given to PathEngine are mapped back through
 * its transform. AsyncPathBuilder's background thread is reached by reflection, so a test can hold
 * it back or interrupt it.
 */
package com.solvalio.android.pdf.path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Matrix;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncPathBuilderTest {

	// two lines, handed over out of order
	private static final List<PathCommand> RUNS = Arrays.asList(
			new PathCommand("second", new Bounds(0, 74, 60, 86)),
			new PathCommand("Hello", new Bounds(0, 88, 50, 100)),
			new PathCommand("line", new Bounds(66, 74, 100, 86)),
			new PathCommand("world", new Bounds(56, 88, 110, 100)));

	/**
	 * Each quad as left, top, right, bottom.
	 */
	private static List<float[]> boxes(Collection<PointF[]> quads) {
		// Each quad must be an upright rectangle with corner 0 top left, 1 top right, 2 bottom
		// left and 3 bottom right, or the checks fail the test; the box is then read off corners 0
		// and 3.
		List<float[]> ret = new ArrayList<float[]>();
		for (PointF[] q : quads) {
			assertEquals(q[0].y, q[1].y, 0);
			assertEquals(q[0].x, q[2].x, 0);
			assertEquals(q[1].x, q[3].x, 0);
			ret.add(new float[]{q[0].x, q[0].y, q[3].x, q[3].y});
		}
		return ret;
	}

	private static Thread worker(AsyncPathBuilder builder) throws Exception {
		// The worker thread is a private field of AsyncPathBuilder, so renaming that field breaks
		// these tests.
		Field field = AsyncPathBuilder.class.getDeclaredField("worker");
		field.setAccessible(true);
		return (Thread) field.get(builder);
	}

	@Test
	public void selectsTheRunsBetweenTwoPoints() {
		AsyncPathBuilder builder = new AsyncPathBuilder(RUNS);
		builder.setPoint(new PointF(60, 95));
		// (60, 95) lies in "world", and its quads are fetched before the second point, inside
		// "second", is set.
		builder.getQuadrilaterals();
		builder.setPoint(new PointF(30, 80));
		List<float[]> quads = boxes(builder.getQuadrilaterals());

		// The selection runs from "world" on to "second" in reading order, so "world" comes first
		// even though RUNS lists "second" first; "Hello" and "line" fall outside it.
		assertEquals(2, quads.size());
		assertArrayEquals(new float[]{56, 100, 110, 88}, quads.get(0), 0);
		assertArrayEquals(new float[]{0, 86, 60, 74}, quads.get(1), 0);
	}

	@Test
	public void removedEndMovesAndPointsMapThroughTheTransform() {
		PathEngine engine = new PathEngine(RUNS, 0);
		Matrix toView = new Matrix();
		toView.setScale(2, -2);
		toView.postTranslate(0, 200);
		// View points are page points scaled by 2, flipped and shifted by 200, so a view point (x,
		// y) maps back to (x / 2, (200 - y) / 2); (120, 10) becomes (60, 95).
		engine.setTransform(toView);

		engine.addPoint(new PointF(120, 10));  // "world"
		engine.addPoint(new PointF(60, 40));  // "second"
		// This maps to (55, 90), one unit left of "world" and five right of "Hello".
		engine.removePoint(new PointF(110, 20));  // nearest end is "world"
		// This maps to (150, 80), right of where "line" ends at 100.
		engine.addPoint(new PointF(300, 40));  // past "line"
		// "second" and "line" share one line, so the selection gives a single quad spanning 0 to
		// 100.
		assertEquals(1, engine.getQuadrilaterals().size());
		assertArrayEquals(new float[]{0, 86, 100, 74}, boxes(engine.getQuadrilaterals()).get(0), 0);
	}

	@Test
	public void transformSetWhileIdleMapsTheNextPoint() throws Exception {
		AsyncPathBuilder builder = new AsyncPathBuilder(RUNS);
		builder.getQuadrilaterals();
		Matrix toView = new Matrix();
		toView.setScale(2, -2);
		toView.postTranslate(0, 200);
		Collection<PointF[]> quads;
		// holding the worker back leaves the pending changes to getQuadrilaterals
		synchronized (worker(builder)) {
			// The transform is set before the point, so (120, 10) maps to (60, 95) inside "world".
			builder.setTransform(toView);
			builder.setPoint(new PointF(120, 10));  // "world"
			quads = builder.getQuadrilaterals();
		}
		assertArrayEquals(new float[]{56, 100, 110, 88}, boxes(quads).get(0), 0);
	}

	@Test
	public void interruptEndsTheWorker() throws Exception {
		AsyncPathBuilder builder = new AsyncPathBuilder(RUNS);
		Thread worker = worker(builder);
		worker.interrupt();
		// The join waits at most 2000 ms, so a worker that ignores the interrupt fails the test
		// instead of hanging it.
		worker.join(2000);
		assertFalse(worker.isAlive());
		// With the worker gone, getQuadrilaterals still applies the new point itself and returns
		// the one quad of "world".
		builder.setPoint(new PointF(60, 95));
		assertEquals(1, builder.getQuadrilaterals().size());
	}
}
