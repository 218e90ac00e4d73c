/*
 * Runs path-geometry work on a background thread, so a caller can feed points, drag points and
 * transforms without blocking on the engine. Each public method forwards to the inner Worker. Its
 * synchronized setters store the latest request in a single slot and notify the thread, and a
 * newer call replaces a request that has not yet been consumed. The run loop picks one request at
 * a time under the lock and executes it outside the lock: setup first, then a transform, then a
 * removal, then point additions alternating with the one queued selection or quad task. Results
 * are published under the Worker's monitor and read either by polling isChanged and
 * takeQuadrilaterals or through awaitQuadrilaterals.
 */
package com.solvalio.android.pdf.path;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.shapes.Shape;

import java.util.Collection;
import java.util.List;

public class AsyncPathBuilder {
	private Worker worker = new Worker();

	private interface Task {
		public void execute();
	}

	/**
	 * The setup task is stored before start, so the first pass of the loop builds the engine;
	 * until then hasWork ignores every other request.
	 */
	public AsyncPathBuilder(List<PathCommand> segs) {
		worker.setSegments(segs);
		worker.start();
	}

	@SuppressWarnings("UnusedDeclaration")
	public Collection<PointF[]> getQuadrilaterals() {
		return worker.awaitQuadrilaterals();
	}

	public void setTransform(Matrix matrix) {
		worker.setTransform(matrix);
	}

	public void setPoint(PointF point) {
		worker.setPoint(point);
	}

	public Shape getSelectionShape() {
		return worker.getSelectionShape();
	}

	/**
	 * A drag point is scheduled as a removal, not an addition, and only the latest unconsumed one
	 * is kept.
	 */
	public void setDragPoint(PointF dragPoint) {
		worker.scheduleRemove(dragPoint);
	}

	public boolean isChanged() {
		return worker.isChanged();
	}

	public void requestSelection() {
		worker.scheduleSelection();
	}

	public void requestQuadrilaterals() {
		worker.scheduleQuadrilaterals();
	}

	public Collection<PointF[]> takeQuadrilaterals() {
		return worker.takeQuadrilaterals();
	}

	@SuppressWarnings("UnusedDeclaration")
	private class Worker extends Thread {
		/**
		 * Set when a point is added or removed and cleared once quads are recomputed;
		 * awaitQuadrilaterals recomputes only while it is set.
		 */
		private boolean dirty = true;
		private PathEngine engine;
		private Collection<PointF[]> quadrilaterals;
		private PointF pendingPoint;
		private PointF pendingRemove;
		/**
		 * True while the run loop is parked with no work; awaitQuadrilaterals waits for it before
		 * driving the engine from the caller's thread.
		 */
		private boolean waiting;
		private Task nextTask;
		private Task currentTask;
		private Task setupTask;
		/**
		 * Records that the last pick was a point addition, so the next pick prefers a queued task
		 * over another point.
		 */
		private boolean pointTaskActive;
		private Matrix pendingTransform;
		/**
		 * Set when QuadTask publishes fresh quads; both takeQuadrilaterals and awaitQuadrilaterals
		 * clear it.
		 */
		private boolean quadsReady;
		private Shape selectionShape;

		/**
		 * Called with the monitor held. A pending transform is applied right here and leaves
		 * currentTask unset, so that pass of the loop executes nothing and the next request is
		 * picked on the following pass.
		 */
		private void takeNextTask() {
			if (setupTask != null) {
				currentTask = setupTask;
				setupTask = null;
			} else {
				if (pendingTransform != null) {
					engine.setTransform(pendingTransform);
					pendingTransform = null;
				} else {
					if (pendingRemove != null) {
						currentTask = new RemovePointTask(pendingRemove);
						pendingRemove = null;
					} else {
						// alternate point tasks with queued tasks so neither starves
						if ((!pointTaskActive && pendingPoint != null) || nextTask == null) {
							if (pendingPoint != null) {
								currentTask = new AddPointTask(pendingPoint);
								pointTaskActive = true;
							} else
								return;
							pendingPoint = null;
						} else {
							// Reached when the last pick was a point and a task is queued. For
							// example, with a new point and a QuadTask both pending right after an
							// addition, QuadTask runs first and the point runs on the following
							// pick.
							currentTask = nextTask;
							nextTask = null;
							pointTaskActive = false;
						}
					}
				}
			}
		}

		/**
		 * Before the engine exists only the setup task counts as work, so points or tasks queued
		 * early wait until setup has run.
		 */
		private boolean hasWork() {
			return (setupTask != null || engine != null) &&
					(setupTask != null || pendingRemove != null || pendingPoint != null || nextTask != null || pendingTransform != null);
		}

		public synchronized Shape getSelectionShape() {
			return selectionShape;
		}

		public synchronized void setTransform(Matrix matrix) {
			pendingTransform = matrix;
			notify();
		}

		public synchronized void setPoint(PointF point) {
			pendingPoint = point;
			notify();
		}

		public synchronized void setSegments(List<PathCommand> segs) {
			setupTask = new SetupTask(segs);
			notify();
		}

		/**
		 * May return null if no quads have been published yet; clearing the flag makes isChanged
		 * report false until the next QuadTask.
		 */
		public synchronized Collection<PointF[]> takeQuadrilaterals() {
			quadsReady = false;
			return quadrilaterals;
		}

		public synchronized void scheduleRemove(PointF p) {
			pendingRemove = p;
			notify();
		}

		public synchronized boolean isChanged() {
			return quadsReady;
		}

		public synchronized void scheduleSelection() {
			nextTask = new SelectionTask();
			notify();
		}

		public synchronized void scheduleQuadrilaterals() {
			nextTask = new QuadTask();
			notify();
		}

		/**
		 * Blocks until the worker is idle, then applies a pending transform and pending point
		 * changes on the caller's thread and recomputes quads only when dirty. Any queued task is
		 * left in place.
		 */
		public synchronized Collection<PointF[]> awaitQuadrilaterals() {
			while (!waiting) {
				try {
					wait();
				} catch (InterruptedException ignore) {
				}
			}
			// The monitor stays held for the rest of this method, so the parked worker cannot
			// resume while the engine is used from this thread.
			if (pendingTransform != null) {
				engine.setTransform(pendingTransform);
				pendingTransform = null;
			}
			if (pendingRemove != null) {
				engine.removePoint(pendingRemove);
				pendingRemove = null;
				dirty = true;
			}
			if (pendingPoint != null) {
				engine.addPoint(pendingPoint);
				pendingPoint = null;
				dirty = true;
			}
			if (dirty) {
				quadrilaterals = engine.getQuadrilaterals();
				dirty = false;
			}
			// The caller now holds the current quads, so the ready flag and the per-pick state are
			// reset.
			pointTaskActive = false;
			currentTask = null;
			quadsReady = false;
			return quadrilaterals;
		}

		@Override
		public void run() {
			for (; ; ) {
				Task task;
				synchronized (this) {
					while (!hasWork()) {
						try {
							waiting = true;
							// Wakes a caller blocked in awaitQuadrilaterals once the loop has
							// nothing to do.
							notify();
							wait();
						} catch (InterruptedException e) {
							// An interrupt ends the worker; waiting stays true, so awaitQuadrilaterals
							// does not block on it.
							return;
						}
						waiting = false;
					}
					takeNextTask();
					task = currentTask;
					currentTask = null;
				}
				// Tasks run outside the lock so setters and getters are not held up by engine
				// work; task is null after a transform has been applied directly.
				if (task != null)
					task.execute();
			}
		}

		private class QuadTask implements Task {

			@Override
			public void execute() {
				// The quads are computed without the lock, then stored together with the ready
				// flag in one synchronized step, so readers never see one without the other.
				Collection<PointF[]> quads = engine.getQuadrilaterals();
				synchronized (Worker.this) {
					quadrilaterals = quads;
					quadsReady = true;
					dirty = false;
				}
			}
		}

		private class SetupTask implements Task {
			List<PathCommand> segments;

			SetupTask(List<PathCommand> segs) {
				segments = segs;
			}

			@Override
			public void execute() {
				engine = new PathEngine(segments, 0);
			}
		}

		private class RemovePointTask implements Task {
			PointF point;

			RemovePointTask(PointF pt) {
				point = pt;
			}

			@Override
			public void execute() {
				engine.removePoint(point);
				dirty = true;
			}
		}

		private class AddPointTask implements Task {
			PointF point;

			AddPointTask(PointF pt) {
				point = pt;
			}

			@Override
			public void execute() {
				engine.addPoint(point);
				dirty = true;
			}
		}

		private class TransformTask implements Task {
			Matrix matrix;

			TransformTask(Matrix mtx) {
				matrix = mtx;
			}

			@Override
			public void execute() {
				engine.setTransform(matrix);
			}
		}

		private class SelectionTask implements Task {
			@Override
			public void execute() {
				Shape shape = engine.getSelectionShape();
				synchronized (Worker.this) {
					selectionShape = shape;
				}
			}
		}
	}
}
