/*
 * Holds a sequence of path segments joined into one segment, keeping running unions of their
 * bounds and extents so the group answers size and order queries like a single segment. Adding or
 * uniting a segment finds a connected member and joins the two. The result then absorbs
 * neighbouring members on both sides through subtract until a neighbour refuses, and the combined
 * piece is written back in place. Prepending and appending work the same way on the first or last
 * member, and joining two composites splices the tail of one onto the head of the other. Several
 * methods return null when the join is refused, and most successful paths end in simplify.
 */
package com.solvalio.android.pdf.path;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class CompositePath extends PathBase implements Segment<CompositePath> {
	/**
	 * Union of every member's bounds, widened as members are merged or inserted; removing members
	 * never narrows it.
	 */
	protected Bounds bounds;
	/**
	 * Union of the members' extents, which backs getLength, getWidth, getHeight and getOrder.
	 */
	protected Bounds extent;
	protected List<Segment<?>> segments = new LinkedList<Segment<?>>();

	/**
	 * A composite argument contributes its members rather than itself, so nesting is flattened;
	 * bounds and extent start from the primary's cloned values and are widened by next's.
	 */
	public CompositePath(Segment<?> primary, Segment<?> next) {
		if (primary == null || next == null)
			throw new IllegalArgumentException();
		if (primary instanceof CompositePath)
			segments.addAll(((CompositePath)primary).segments);
		else
			segments.add(primary);
		if (next instanceof CompositePath)
			segments.addAll(((CompositePath)next).segments);
		else
			segments.add(next);
		bounds = primary.getBounds().clone();
		extent = primary.getExtent().clone();
		bounds.union(next.getBounds());
		extent.union(next.getExtent());
	}

	/**
	 * An empty list leaves bounds and extent null.
	 */
	public CompositePath(List<Segment<?>> parts) {
		for (Segment<?> segment : parts) {
			segments.add(segment);
			if (bounds == null) {
				bounds = segment.getBounds().clone();
				extent = segment.getExtent().clone();
			} else {
				bounds.union(segment.getBounds());
				extent.union(segment.getExtent());
			}
		}
	}

	/**
	 * In verbose mode this writes two separators and no member data; otherwise it writes nothing.
	 */
	@Override
	public void appendTo(Appendable out, PathVisitor visitor) {
		try {
			if (visitor.isVerbose())
				out.append(SEPARATOR + SEPARATOR);
		} catch (IOException e) {
			//print failed, whatever
		}
	}

	@Override
	public Segment<?> prependCurve(Curve curve) {
		return prepend(curve);
	}

	@Override
	public Segment<?> prependLine(Line line) {
		return prepend(line);
	}

	@Override
	public Segment<?> prependArc(Arc arc) {
		return prepend(arc);
	}

	@Override
	public Segment<?> addCurve(Curve curve) {
		return addSegment(curve);
	}

	@Override
	public Segment<?> addLine(Line line) {
		return addSegment(line);
	}

	@Override
	public Segment<?> addArc(Arc arc) {
		return addSegment(arc);
	}

	@Override
	public CompositePath clipTo(CompositePath that, Bounds clip) {
		return null;
	}

	@Override
	public CompositePath trimTo(CompositePath that, Bounds clip) {
		return null;
	}

	/**
	 * A composite argument is spliced onto this one tail-to-head; a single segment is merged onto
	 * the last member.
	 */
	@Override
	public Segment<?> subtract(Segment<?> that) {
		if (that instanceof CompositePath)
			return joinTails((CompositePath)that);
		else
			return appendSegment(that);
	}


	@Override
	public Segment<?> unite(Segment<?> that) {
		// Members are walked in order until one is connected and its unite returns non-null. The
		// join then absorbs the following members while join.subtract accepts them, then the
		// preceding members while prev.subtract(join) accepts them, and the result is inserted
		// where the run was. Example: for [A,B,C] with that connected to B, B plus that gives J;
		// if J.subtract(C) succeeds C is absorbed, and if A.subtract refuses, the list becomes
		// [A,J'].
		if (that instanceof CompositePath) {
			return unionWith((CompositePath) that);
		} else {
			boolean isConnected = false;
			for (ListIterator<Segment<?>> lit = segments.listIterator(); lit.hasNext(); ) {
				Segment<?> base = lit.next();
				if (SegmentUtil.isConnected(base, that)) {
					isConnected = true;
					Segment<?> join = base.unite(that);
					if (join != null) {
						lit.remove();
						bounds.union(join.getBounds());
						extent.union(join.getExtent());
						for (; lit.hasNext(); ) {
							Segment<?> next = join.subtract(lit.next());
							if (next == null) {
								// Steps back so the refused member stays after the cursor and the
								// join is inserted before it.
								lit.previous();
								break;
							} else {
								lit.remove();
								join = next;
							}
						}
						for (; lit.hasPrevious(); ) {
							Segment<?> prev = lit.previous().subtract(join);
							if (prev == null) {
								lit.next();
								break;
							} else {
								lit.remove();
								join = prev;
							}
						}
						lit.add(join);
						return simplify();
					}
				}
			}
			// If connected members existed but none would join, the segment is rejected with null;
			// an unconnected segment is kept as a separate member.
			if (isConnected)
				return null;
			else {
				insertSorted(that);
				return this;
			}
		}
	}

	/**
	 * Keeps members in non-increasing order. Example: for orders [5,3,1], a new order 4 gives
	 * [5,4,3,1], and an equal order 3 lands after the existing 3, giving [5,3,3,1].
	 */
	protected void insertSorted(Segment<?> that) {
		ListIterator<Segment<?>> lit = segments.listIterator();
		while (lit.hasNext()) {
			Segment<?> base = lit.next();
			if (that.getOrder() > base.getOrder()) {
				lit.previous();
				break;
			}
		}
		lit.add(that);
		bounds.union(that.getBounds());
		extent.union(that.getExtent());
	}

	/**
	 * Same walk as unite, but it calls that.unite(base), so the new segment drives the join; a
	 * composite argument takes this one in through unionWith.
	 */
	public Segment<?> addSegment(Segment<?> that) {
		if (that instanceof CompositePath)
			return ((CompositePath)that).unionWith(this);
		else {
			boolean isConnected = false;
			for (ListIterator<Segment<?>> lit = segments.listIterator(); lit.hasNext(); ) {
				Segment<?> base = lit.next();
				if (SegmentUtil.isConnected(base, that)) {
					isConnected = true;
					Segment<?> join = that.unite(base);
					if (join != null) {
						lit.remove();
						bounds.union(join.getBounds());
						extent.union(join.getExtent());
						for (; lit.hasNext(); ) {
							Segment<?> next = join.subtract(lit.next());
							if (next == null) {
								lit.previous();
								break;
							} else {
								lit.remove();
								join = next;
							}
						}
						for (; lit.hasPrevious(); ) {
							Segment<?> prev = lit.previous().subtract(join);
							if (prev == null) {
								lit.next();
								break;
							} else {
								lit.remove();
								join = prev;
							}
						}
						lit.add(join);
						return simplify();
					}
				}
			}
			if (isConnected)
				return null;
			else {
				insertSorted(that);
				return this;
			}
		}
	}

	/**
	 * Merges the two member lists by length, shortest first, as in one merge-sort step. A
	 * connected pair is replaced by their union, or by a Chain of both when the union is refused.
	 * Returns a new composite only if some union succeeded, otherwise null. Both lists must be
	 * non-empty. Example: lengths [2,6] and [4] with nothing connected merge to [2,4,6] and return
	 * null.
	 */
	private Segment<?> unionWith(CompositePath that) {
		boolean isJoined = false;
		LinkedList<Segment<?>> merged = new LinkedList<Segment<?>>();
		ListIterator<Segment<?>> ownItr = segments.listIterator();
		ListIterator<Segment<?>> otherItr = that.segments.listIterator();
		assert  ownItr.hasNext() && otherItr.hasNext();
		Segment<?> a = ownItr.next();
		Segment<?> b = otherItr.next();
		// merge both segment lists ordered by length, joining connected pairs
		while (a != null && b != null) {
			if (SegmentUtil.isConnected(a, b)) {
				Segment<?> join = a.unite(b);
				if (join == null) {
					join = new Chain(a, b);
				} else
					isJoined = true;
				merged.add(join);
				a = null;
				b = null;
			} else {
				if (a.getLength() < b.getLength()) {
					merged.add(a);
					a = null;
				} else {
					merged.add(b);
					b = null;
				}
			}
			if (a == null && ownItr.hasNext())
				a = ownItr.next();
			if (b == null && otherItr.hasNext())
				b = otherItr.next();
		}
		assert a != null || !ownItr.hasNext();
		assert b != null || !otherItr.hasNext();
		assert a == null || b == null;
		// At most one current element is left; it is added before the rest of whichever list still
		// has members.
		if (a == null)
			a = b;
		if (a != null)
			merged.add(a);
		ListIterator<Segment<?>> restItr;
		if (ownItr.hasNext())
			restItr = ownItr;
		else
			restItr = otherItr;
		for (; restItr.hasNext(); ) {
			merged.add(restItr.next());
		}
		if (isJoined)
			return new CompositePath(merged);
		else
			return null;
	}

	private Segment<?> simplify() {
		if (segments.size() == 1) {
			return segments.get(0);
		} else {
			return this;
		}
	}

	/**
	 * On an empty member list, previous throws NoSuchElementException. A null result means the
	 * last member refused the join and nothing changed.
	 */
	private Segment<?> appendSegment(Segment<?> that) {
		ListIterator<Segment<?>> lit = segments.listIterator(segments.size());
		Segment<?> append = lit.previous();
		Segment<?> joint = append.subtract(that);
		if (joint == null)
			return null;
		else {
			lit.remove();
			for (; lit.hasPrevious(); ) {
				Segment<?> prev = lit.previous().subtract(joint);
				if (prev == null) {
					lit.next();
					break;
				} else {
					lit.remove();
					joint = prev;
				}
			}
			lit.add(joint);
			bounds.union(joint.getBounds());
			extent.union(joint.getExtent());
		}
		return simplify();
	}

	@Override
	public int distanceFromStart(Segment<?> that) {
		// Delegates to the first member, so an empty composite makes LinkedList.get throw.
		return segments.get(0).distanceFromStart(that);
	}

	public Segment<?> prepend(Segment<?> that) {
		if (that instanceof CompositePath)
			return ((CompositePath) that).joinTails(this);
		else
			return prependSegment(that);
	}


	/**
	 * Joins this path's last member with the argument's first member and returns null, with both
	 * lists untouched, if they refuse. Otherwise the joint grows backward over this path's earlier
	 * members and forward over the argument's later ones. Members taken from the argument are
	 * removed from its own list.
	 */
	private Segment<?> joinTails(CompositePath that) {
		ListIterator<Segment<?>> alit = segments.listIterator(segments.size());
		ListIterator<Segment<?>> clit = that.segments.listIterator();
		Segment<?> append = clit.next();
		Segment<?> joint = alit.previous().subtract(append);
		if (joint == null)
			return null;
		else {
			clit.remove();
			alit.remove();
		}
		for (; alit.hasPrevious(); ) {
			Segment<?> prev = alit.previous().subtract(joint);
			if (prev == null) {
				alit.next();
				break;
			} else {
				alit.remove();
				joint = prev;
			}
		}
		for (; clit.hasNext(); ) {
			Segment<?> joined = joint.subtract(clit.next());
			if (joined == null) {
				clit.previous();
				break;
			} else {
				clit.remove();
				joint = joined;
			}
		}
		// Each add places its item after the previous one, so the joint and then the argument's
		// remaining members keep their original order.
		for (;;) {
			alit.add(joint);
			bounds.union(joint.getBounds());
			extent.union(joint.getExtent());
			if (clit.hasNext())
				joint = clit.next();
			else
				break;
		}
		return simplify();
	}

	/**
	 * With two or more members, this refuses when that lies farther from the first member's start
	 * than the gap between the first and second members. Example: a gap of 5 with a distance of 8
	 * returns null, while a distance of 3 proceeds.
	 */
	private Segment<?> prependSegment(Segment<?> that) {
		ListIterator<Segment<?>> alit = segments.listIterator();
		Segment<?> prepend = alit.next();
		if (alit.hasNext()) {
			int gap = prepend.distanceFromEnd(alit.next());
			if (prepend.distanceFromStart(that) > gap) {
				return null;
			}
			// These three moves leave the cursor just after the first member, so remove deletes
			// that member.
			alit.previous();
			alit.previous();
			alit.next();
		}
		Segment<?> joint = that.subtract(prepend);
		if (joint != null)
			alit.remove();
		else
			return null;
		for (; alit.hasNext(); ) {
			Segment<?> next = joint.subtract(alit.next());
			if (next == null) {
				alit.previous();
				break;
			} else {
				alit.remove();
				joint = next;
			}
		}
		alit.add(joint);
		bounds.union(joint.getBounds());
		extent.union(joint.getExtent());
		return simplify();
	}


	@Override
	public int distanceFromEnd(Segment<?> that) {
		return segments.get(segments.size() - 1).distanceFromEnd(that);
	}

	@Override
	public Bounds getBounds() {
		return bounds;
	}

	@Override
	public double getLength() {
		return extent.getLength();
	}

	@Override
	public double getWidth() {
		return extent.getWidth();
	}

	@Override
	public double getHeight() {
		return extent.getHeight();
	}

	@Override
	public double getOrder() {
		return extent.getOrder();
	}

	@Override
	public double getOffsetX() {
		return 0;
	}

	@Override
	public double getOffsetY() {
		return 0;
	}

	@Override
	public Bounds getExtent() {
		return extent;
	}

	/**
	 * Returns the live member list, so changes made through it alter this composite.
	 */
	@Override
	public List<? extends PathVisitor> getSegments() {
		return segments;
	}
}
