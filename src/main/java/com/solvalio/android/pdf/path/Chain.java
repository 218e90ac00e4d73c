package com.solvalio.android.pdf.path;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * two or more path items may be chained together to make one shape, that
 * combined shape is itself a path item, and may be combined with others
 */
public class Chain extends PathBase implements Segment<Chain> {

	protected List<Segment<?>> items = null;

	/**
	 * the start bound covers the start bounds of the segments in the shape
	 */
	protected Bounds startBound = null;

	/**
	 * the end bound covers the end bounds of the segments in the shape
	 */
	protected Bounds endBound = null;

	/**
	 * basic case for forming a chain from two segments
	 */
	public Chain(Segment<?> seg1, Segment<?> seg2) {

		items = new LinkedList<>();

		if (seg1 == null || seg2 == null)
			throw new IllegalArgumentException();

		// A chain argument is flattened into its items so chains never nest; the result is the
		// items of seg1 followed by those of seg2, in order.
		if (seg1 instanceof Chain) {
			Chain c1 = (Chain) seg1;
			items.addAll(c1.items);
		} else {
			items.add(seg1);
		}

		if (seg2 instanceof Chain) {
			Chain c2 = (Chain) seg2;
			items.addAll(c2.items);
		} else {
			items.add(seg2);
		}

		// The bounds are cloned before union so that widening them never changes the bounds owned
		// by seg1.
		startBound = seg1.getStartBound().clone();
		endBound = seg1.getEndBound().clone();
		startBound.union(seg2.getStartBound());
		endBound.union(seg2.getEndBound());

	}

	/**
	 * The list must hold at least one segment, because the bounds are seeded from the first one;
	 * an empty list leaves both bounds null and later unions would fail.
	 */
	Chain(List<Segment<?>> segments) {
		/*
		 * used when merging chains to build a chain from a list of items
		 */
		items = new LinkedList<>();
		for (Segment<?> segment : segments) {
			items.add(segment);
			if (startBound == null) {
				/*
				 * first segment
				 */
				startBound = segment.getStartBound().clone();
				endBound = segment.getEndBound().clone();
			} else {
				startBound.union(segment.getStartBound());
				endBound.union(segment.getEndBound());
			}

		}

	}

	/**
	 * join the tail of this chain with the head of the other chain, then
	 * append the remaining items of the other chain
	 * 
	 * @param seg_2
	 *            the chain to join after this one
	 */
	private Segment<?> joinChain(Chain seg_2) {

		/*
		 * iterate backwards from the end of this, and forwards from the
		 * beginning of the other
		 */
		ListIterator<Segment<?>> outerItr = items.listIterator(items.size());
		// This assumes both chains hold at least one item, since next() and previous() throw on an
		// empty list.
		ListIterator<Segment<?>> innerItr = seg_2.items.listIterator();

		Segment<?> next = innerItr.next();
		Segment<?> prev_join = outerItr.previous();
		prev_join = prev_join.join(next);
		if (prev_join == null) {
			/*
			 * the other segment is not in the tail end of the this shape
			 */
			return null;
		}

		// Both joined ends are removed only after the join succeeds, so a failed join leaves both
		// chains unchanged.
		innerItr.remove();
		outerItr.remove();

		// This walks backwards, folding earlier items of this chain into the joined piece until
		// one refuses to join. The next() call then steps back over the refusing item so the add
		// below lands after it.
		while (outerItr.hasPrevious()) {
			Segment<?> joined = outerItr.previous().join(prev_join);
			if (joined == null) {
				outerItr.next();
				break;
			} else {
				outerItr.remove();
				prev_join = joined;
			}
		}

		// This folds the following items of the other chain into the joined piece, and previous()
		// puts back the first one that does not join. That lets the append loop below copy it
		// unchanged.
		while (innerItr.hasNext()) {
			Segment<?> joined = prev_join.join(innerItr.next());
			if (joined == null) {
				innerItr.previous();
				break;
			} else {
				innerItr.remove();
				prev_join = joined;
			}
		}

		// The other chain's item list is emptied of the items that were absorbed, so it is changed
		// by this call.
		outerItr.add(prev_join);
		startBound.union(prev_join.getStartBound());
		endBound.union(prev_join.getEndBound());

		/*
		 * append the remaining items in the other chain to this chain
		 */

		while (innerItr.hasNext()) {
			Segment<?> next_join = innerItr.next();
			outerItr.add(next_join);
			startBound.union(next_join.getStartBound());
			endBound.union(next_join.getEndBound());
		}

		// A chain that collapsed to one item is returned as that item rather than as a chain.
		return simplify();
	}

	/**
	 * walk the segment lists of both this and the other chain and add any/all
	 * overlaps to construct the item for the two chains
	 * 
	 * @param seg_2
	 *            the chain to merge with this one
	 * @return the merged item, or null if no segments overlap
	 */
	private Segment<?> mergeSorted(Chain seg_2) {

		// The result is null unless at least one pair of items truly merged. Merely intersecting
		// items do not count.
		boolean match = false;
		LinkedList<Segment<?>> addlist = new LinkedList<>();

		LinkedList<Segment<?>> seglist_1 = new LinkedList<>();
		LinkedList<Segment<?>> seglist_2 = new LinkedList<>();

		/*
		 * iterate forwards through both lists in sync the outer list is the
		 * list in this object
		 */
		ListIterator<Segment<?>> itr_1 = items.listIterator();
		ListIterator<Segment<?>> itr_2 = seg_2.items.listIterator();

		Segment<?> seg_1 = null;
		Segment<?> seg_2_item = null;

		// Both chains must be non-empty; with assertions disabled, an empty chain throws from
		// next() instead.
		assert (itr_1.hasNext() && itr_2.hasNext());

		seg_1 = itr_1.next();
		seg_2_item = itr_2.next();

		// Both item lists are walked as if ordered by coordinate, and each pass consumes the
		// current item of one list or of both.
		while (seg_1 != null && seg_2_item != null) {

			/*
			 * test for intersection
			 */
			if (SegmentUtil.intersects(seg_1, seg_2_item)) {

				/*
				 * test for overlap
				 */
				Segment<?> join = seg_1.merge(seg_2_item);

				if (join == null) {
					/*
					 * these two segments don't join, but they intersect, so
					 * the one ending first is kept pending
					 */

					if (seg_1.getMaxCoord() < seg_2_item.getMaxCoord()) {
						seglist_1.add(seg_1);
						seg_1 = null;
					} else {
						seglist_2.add(seg_2_item);
						seg_2_item = null;
					}

				} else {
					/*
					 * these two items are aligned on the path with some
					 * overlap, so we need to terminate the multiple segment
					 * chains of the two paths
					 */

					if (!seglist_1.isEmpty() && !seglist_2.isEmpty()) {

						Segment<?> shape_2 = seglist_2.size() > 1 ? new Chain(
								seglist_2) : seglist_2.get(0);
						seglist_2.clear();

						Segment<?> shape_1 = seglist_1.size() > 1 ? new Chain(
								seglist_1) : seglist_1.get(0);
						seglist_1.clear();

						/*
						 * the pending items of both chains become one
						 * composite shape
						 */
						addlist.add(new CompositePath(shape_1, shape_2));

					} else if (!seglist_2.isEmpty()) {
						addlist.addAll(seglist_2);
						seglist_2.clear();
					} else if (!seglist_1.isEmpty()) {
						addlist.addAll(seglist_1);
						seglist_1.clear();
					}

					/*
					 * add the join to the list
					 */

					addlist.add(join);

					/*
					 * force next items from each list
					 */
					seg_1 = null;
					seg_2_item = null;
					match = true;
				}

			} else if (seg_1.getMinCoord() < seg_2_item.getMinCoord()) {

				// An item that lies wholly before the other list's current item is parked and then
				// flushed at once. It becomes part of a composite only if the other list already
				// had items parked.
				seglist_1.add(seg_1);
				seg_1 = null;

				if (!seglist_1.isEmpty() && !seglist_2.isEmpty()) {

					Segment<?> shape_2 = seglist_2.size() > 1 ? new Chain(
							seglist_2) : seglist_2.get(0);
					seglist_2.clear();

					Segment<?> shape_1 = seglist_1.size() > 1 ? new Chain(
							seglist_1) : seglist_1.get(0);
					seglist_1.clear();

					/*
					 * the pending items of both chains become one composite
					 * shape
					 */
					addlist.add(new CompositePath(shape_1, shape_2));

				} else if (!seglist_2.isEmpty()) {
					addlist.addAll(seglist_2);
					seglist_2.clear();
				} else if (!seglist_1.isEmpty()) {
					addlist.addAll(seglist_1);
					seglist_1.clear();
				}

			} else {
				/*
				 * item 2 comes before item 1 with no overlap
				 */
				seglist_2.add(seg_2_item);
				seg_2_item = null;

				if (!seglist_2.isEmpty() && !seglist_1.isEmpty()) {

					Segment<?> shape_2 = seglist_2.size() > 1 ? new Chain(
							seglist_2) : seglist_2.get(0);
					seglist_2.clear();

					Segment<?> shape_1 = seglist_1.size() > 1 ? new Chain(
							seglist_1) : seglist_1.get(0);
					seglist_1.clear();

					/*
					 * the pending items of both chains become one composite
					 * shape
					 */
					addlist.add(new CompositePath(shape_1, shape_2));

				} else if (!seglist_2.isEmpty()) {
					addlist.addAll(seglist_2);
					seglist_2.clear();
				} else if (!seglist_1.isEmpty()) {
					addlist.addAll(seglist_1);
					seglist_1.clear();
				}

			}

			/*
			 * fetch the next item for each list whose item was consumed
			 */

			if (seg_1 == null && itr_1.hasNext())
				seg_1 = itr_1.next();
			if (seg_2_item == null && itr_2.hasNext())
				seg_2_item = itr_2.next();
		}

		// The loop ends only once a list is exhausted and its current item has been consumed, so
		// at most one current item is still left over.
		assert (seg_1 != null || !itr_1.hasNext());
		assert (seg_2_item != null || !itr_2.hasNext());
		assert (seg_1 == null || seg_2_item == null);

		if (match == false) {
			return null;
		} else {

			// The leftover current item is parked so it goes through the same composite-or-plain
			// flush as the others.
			if (seg_1 != null) {
				seglist_1.add(seg_1);
			} else if (seg_2_item != null) {
				seglist_2.add(seg_2_item);
			}

			if (!seglist_2.isEmpty() && !seglist_1.isEmpty()) {

				Segment<?> shape_2 = seglist_2.size() > 1 ? new Chain(
						seglist_2) : seglist_2.get(0);
				seglist_2.clear();

				Segment<?> shape_1 = seglist_1.size() > 1 ? new Chain(
						seglist_1) : seglist_1.get(0);
				seglist_1.clear();

				addlist.add(new CompositePath(shape_1, shape_2));

			} else if (!seglist_2.isEmpty()) {
				addlist.addAll(seglist_2);
				seglist_2.clear();
			} else if (!seglist_1.isEmpty()) {
				addlist.addAll(seglist_1);
				seglist_1.clear();
			}

			// Items not yet visited are appended as they are: first the rest of this chain, then
			// the rest of the other chain.
			while (itr_1.hasNext())
				addlist.add(itr_1.next());
			while (itr_2.hasNext())
				addlist.add(itr_2.next());

			if (addlist.size() == 1) {
				/*
				 * this could happen if both shapes only consist of a single
				 * segment
				 */
				return addlist.get(0);
			} else {
				// otherwise form a new chain from the merged items
				return new Chain(addlist);
			}
		}

	}

	/*
	 * this is an aggregate shape with a single effective shape, so we compress
	 * the effective shape
	 */
	private Segment<?> simplify() {
		if (items.size() == 1)
			return items.get(0);
		else
			return this;
	}

	@Override
	public int reverseSeparation(Segment<?> seg_2) {
		/*
		 * only intended to be used for detecting space between items
		 */
		double pos_difference = getMaxExtent() - seg_2.getMinExtent();
		if (pos_difference <= 0)
			return 0;
		// The gap is counted in whole unit widths, truncated toward zero. For example, a gap of
		// 7.5 with unit width 2 gives 3, and overlap or touching gives 0.
		return (int) (pos_difference / getUnitWidth());
	}

	@Override
	public Chain touchAfter(Chain seg_2, Bounds touch) {
		// A chain never takes part in touch combining.
		return null;
	}

	@Override
	public Bounds getEndBound() {
		/*
		 * caller trusts us not to change values of this returned bounds ...
		 * so, we better not
		 */
		return endBound;
	}

	/**
	 * Curves and arcs that come before this chain are joined onto its head. Lines are merged into
	 * it.
	 */
	@Override
	public Segment<?> combineWith(Curve curve_1) {
		return joinFrom(curve_1);
	}

	@Override
	public Segment<?> combineWith(Arc arc_1) {
		return joinFrom(arc_1);
	}

	@Override
	public Segment<?> combineWith(Line line_1) {
		return mergeFrom(line_1);
	}

	@Override
	public void appendTo(Appendable app, PathVisitor vis) {
		// In verbose mode this writes only a double separator; the items themselves are not
		// written here. Write failures are ignored.
		try {
			if (vis.isVerbose())
				app.append(SEPARATOR + SEPARATOR);
		} catch (IOException ex) {

		}

	}

	@Override
	public Chain touchBefore(Chain seg_2, Bounds touch) {
		return null;
	}

	@Override
	public Segment<?> combineInto(Curve curve_1) {
		return mergeFrom(curve_1);
	}

	@Override
	public Segment<?> combineInto(Arc arc_1) {
		return mergeFrom(arc_1);
	}

	@Override
	public Segment<?> join(Segment<?> seg_2) {
		if (seg_2 instanceof Chain) {
			return joinChain((Chain) seg_2);
		} else {
			// A plain segment can only be joined at the tail of this chain. It is offered to the
			// last item first, and then earlier items are folded in while they keep joining.
			ListIterator<Segment<?>> outerItr = items
					.listIterator(items.size());

			Segment<?> prev_join = outerItr.previous().join(seg_2);
			if (prev_join == null) {
				/*
				 * the other segment is not in the tail end of the this shape
				 */
				return null;
			}

			outerItr.remove();

			while (outerItr.hasPrevious()) {
				Segment<?> joined = outerItr.previous().join(prev_join);
				if (joined == null) {
					outerItr.next();
					break;
				} else {
					outerItr.remove();
					prev_join = joined;
				}
			}

			outerItr.add(prev_join);
			startBound.union(prev_join.getStartBound());
			endBound.union(prev_join.getEndBound());

			return simplify();
		}
	}

	@Override
	public Segment<?> combineInto(Line line_1) {
		return joinFrom(line_1);
	}

	@Override
	public Segment<?> merge(Segment<?> seg_2) {

		if (seg_2 instanceof Chain) {
			return mergeSorted((Chain) seg_2);
		} else {

			boolean match = false;
			/*
			 * find an intersecting segment in this chain that merges with the
			 * other one and work our way through the list from there
			 */
			ListIterator<Segment<?>> itr = items.listIterator();
			while (itr.hasNext()) {
				Segment<?> item = itr.next();
				if (SegmentUtil.intersects(item, seg_2)) {
					match = true;
					// The first intersecting item decides the outcome. If it merges, neighbouring
					// items on both sides are absorbed into the result; if it does not, the later
					// intersecting items are still tried.
					Segment<?> join = item.merge(seg_2);
					if (join != null) {
						itr.remove();
						startBound.union(join.getStartBound());
						endBound.union(join.getEndBound());

						/*
						 * first, look forwards
						 */
						while (itr.hasNext()) {
							Segment<?> fwd_join = join.join(itr
									.next());
							if (fwd_join == null) {
								/*
								 * walked outside of the match, so step back
								 */
								itr.previous();
								break;

							} else {
								itr.remove();
								join = fwd_join;
							}
						}

						/*
						 * now look backwards, the join might have filled in
						 * previous elements
						 */

						while (itr.hasPrevious()) {
							Segment<?> back_join = itr
									.previous().join(join);
							if (back_join == null) {
								itr.next();
								break;
							} else {
								itr.remove();
								join = back_join;
							}
						}

						itr.add(join);

						return simplify();
					}
				}

			}
			// A segment that intersects some item but merges with none is rejected with null
			// rather than inserted, which would have created an overlap.
			if (match)
				return null;
			/*
			 * add segment to composite
			 */

			insertSorted(seg_2);
			return this;
		}

	}

	@Override
	public List<? extends PathVisitor> getItems() {
		return items;
	}

	@Override
	public int separation(Segment<?> seg_2) {
		/*
		 * only intended to be used for detecting space between items
		 */
		double pos_difference = seg_2.getMaxExtent() - getMinExtent();
		if (pos_difference <= 0)
			return 0;
		return (int) (pos_difference / getUnitWidth());
	}

	@Override
	protected boolean isComposite() {
		return true;
	}

	@Override
	public Bounds getStartBound() {
		return startBound;
	}

	/**
	 * This mirrors merge() but asks the other segment to merge into the item, so it is the
	 * receiver of merge(). A chain argument is merged with this chain as the other party.
	 */
	public Segment<?> mergeFrom(Segment<?> seg_2) {

		if (seg_2 instanceof Chain) {
			return ((Chain) seg_2).mergeSorted(this);
		} else {

			boolean match = false;
			/*
			 * find an intersecting segment in this chain that the other one
			 * merges with and work our way through the list from there
			 */
			ListIterator<Segment<?>> itr = items.listIterator();
			while (itr.hasNext()) {
				Segment<?> item = itr.next();
				if (SegmentUtil.intersects(item, seg_2)) {
					match = true;
					Segment<?> join = seg_2.merge(item);
					if (join != null) {
						itr.remove();
						startBound.union(join.getStartBound());
						endBound.union(join.getEndBound());

						/*
						 * first, look forwards
						 */
						while (itr.hasNext()) {
							Segment<?> fwd_join = join.join(itr.next());
							if (fwd_join == null) {
								/*
								 * walked outside of the match, so step back
								 */
								itr.previous();
								break;

							} else {
								itr.remove();
								join = fwd_join;
							}
						}

						/*
						 * now look backwards, the join might have filled in
						 * previous elements
						 */

						while (itr.hasPrevious()) {
							Segment<?> back_join = itr.previous().join(join);
							if (back_join == null) {
								itr.next();
								break;
							} else {
								itr.remove();
								join = back_join;
							}
						}

						itr.add(join);

						return simplify();
					}
				}
			}

			if (match)
				return null;
			/*
			 * add segment to composite
			 */

			insertSorted(seg_2);
			return this;
		}
	}

	@Override
	public double getMinCoord() {
		// Min and max coordinate and extent are all read from the end bound only.
		return endBound.getMinCoord();
	}

	/**
	 * This appends without any ordering or overlap check and changes this chain in place.
	 */
	public void append(Segment<?> endseg) {
		items.add(endseg);
		startBound.union(endseg.getStartBound());
		endBound.union(endseg.getEndBound());

	}

	@Override
	public double getMaxCoord() {
		return endBound.getMaxCoord();
	}

	/**
	 * note: does not check for overlap
	 * 
	 * @param seg
	 *            the segment to insert, ordered by its minimum coordinate
	 */
	protected void insertSorted(Segment<?> seg) {
		// The segment goes before the first item with a larger min coordinate, so items with equal
		// min coordinate keep their insertion order. If no item is larger, it is added at the end.
		ListIterator<Segment<?>> itr = items.listIterator();
		while (itr.hasNext()) {
			Segment<?> next = itr.next();
			if (seg.getMinCoord() < next.getMinCoord()) {
				itr.previous();
				break;
			}
		}

		itr.add(seg);
		startBound.union(seg.getStartBound());
		endBound.union(seg.getEndBound());

	}

	@Override
	public double getMaxExtent() {
		return endBound.getMaxExtent();
	}

	/**
	 * joins the given segment onto the head of this chain
	 * 
	 * @param prev
	 *            the segment that comes before this chain
	 */
	public Segment<?> joinFrom(Segment<?> prev) {
		if (prev instanceof Chain) {
			Chain chain = ((Chain) prev);
			return chain.joinChain(this);
		} else {

			// This chain must be non-empty. A plain segment is joined to the first item, and then
			// following items are folded in while they keep joining.
			ListIterator<Segment<?>> itr = items.listIterator();

			Segment<?> next_join = prev.join(itr.next());
			if (next_join == null) {
				/*
				 * the other segment does not join the head of this shape
				 */
				return null;
			}

			itr.remove();

			while (itr.hasNext()) {
				Segment<?> joined = next_join.join(itr.next());
				if (joined == null) {
					itr.previous();
					break;
				} else {
					itr.remove();
					next_join = joined;
				}
			}

			itr.add(next_join);
			startBound.union(next_join.getStartBound());
			endBound.union(next_join.getEndBound());
		}

		return simplify();

	}

	@Override
	public double getMinExtent() {
		return endBound.getMinExtent();
	}

	@Override
	public double getLeftMargin() {
		return 0.0;
	}

	@Override
	public double getRightMargin() {
		return 0.0;
	}

}
