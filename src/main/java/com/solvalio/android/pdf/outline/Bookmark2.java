/*
 * Wraps one PDF outline item dictionary as a tree node of titled bookmarks that carry actions,
 * children, an open flag, a text colour and a style. The public constructor reads Title, Count, C,
 * F and either the A action or the Dest entry. It then walks the First/Next sibling chain,
 * building each child recursively, and uses a shared identity set of visited dictionaries so a
 * looping chain ends. When pdfDict is non-null, each edit is also written back into the
 * dictionaries: linkAt and unlinkChild rewrite the First/Last/Prev/Next/Parent references, and
 * updateCount rewrites Count up through every ancestor. When pdfDict is null, only the in-memory
 * fields change.
 */
package com.solvalio.android.pdf.outline;

import android.graphics.Color;

import com.solvalio.android.pdf.Bookmark;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.actions.ActionUtil;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFNull;
import com.solvalio.android.pdf.objects.PDFNumber;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFReal;
import com.solvalio.android.pdf.objects.PDFString;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfProcess.Destinations;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.android.pdfViewer.actions.Action;
import com.solvalio.android.pdfViewer.actions.GotoPageAction;
import com.solvalio.android.pdfViewer.resources.DestinationTarget;
import com.solvalio.android.pdfViewer.resources.ViewerResources;
import com.solvalio.android.debug.ErrorLog;

import java.util.Collections;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.Vector;

public class Bookmark2 implements Bookmark {
	private static final String PREV = "Prev";
	private static final String NEXT = "Next";
	private static final String FIRST = "First";
	private static final String COUNT = "Count";

	private static final String LAST = "Last";
	private static final String TITLE = "Title";
	private static final String PARENT = "Parent";

	private Vector<Action> actions;
	private Vector<Bookmark> children;
	private int textColor;
	private int textStyle;
	private String title;
	/**
	 * Defaults to true; the constructor clears it only when Count is negative, because the sign of
	 * Count records whether the item is closed.
	 */
	private boolean open = true;
	private PDFDocument document;
	/**
	 * A null pdfDict switches off every write-back below, so a node built without linkToDoc, or a
	 * new child of such a node, changes only in memory.
	 */
	private PDFDictionary pdfDict;
	/**
	 * addAction reads this dictionary's Pages entry when converting an action, and linkAt copies
	 * this value to each linked child.
	 */
	private PDFDictionary pdfPages;
	private Bookmark parentBookmark;

	/**
	 * Base for new children; it leaves pdfDict null so that each caller decides whether the child
	 * gets its own dictionary.
	 */
	private Bookmark2(Bookmark parent) {
		parentBookmark = parent;
		actions = new Vector<Action>();
		children = new Vector<Bookmark>();
	}

	public Bookmark2(Bookmark2 parent, PDFDictionary bm, PDFDictionary pages, PDFDocument doc, Destinations dests,
			ViewerResources res, boolean linkToDoc) throws PDFException {
		// The set compares by reference, so two separate but equal dictionaries are still both
		// visited.
		this(parent, bm, pages, doc, dests, res, linkToDoc,
				Collections.newSetFromMap(new IdentityHashMap<PDFObject, Boolean>()));
	}

	private Bookmark2(Bookmark2 parent, PDFDictionary bm, PDFDictionary pages, PDFDocument doc, Destinations dests,
			ViewerResources res, boolean linkToDoc, Set<PDFObject> visited) throws PDFException {
		this(parent);
		// This item is marked before its children are walked, so a chain that leads back to it
		// stops there.
		visited.add(bm);

		if (linkToDoc) {
			pdfDict = bm;
			pdfPages = pages;
			document = doc;
		}

		PDFObject titleObj = bm.get(TITLE);
		if (titleObj != null)
			title = titleObj.getStringValue();

		if (PdfNumbers.toInt(bm.get(COUNT)) < 0)
			open = false;
		else
			open = true;

		// get any associated actions
		loadActions(bm, dests, res);

		// get any child bookmarks
		children = new Vector<Bookmark>();
		PDFObject child = bm.get(FIRST);
		// The walk stops when the link is missing or not a dictionary, or when visited.add returns
		// false because that dictionary was already seen.
		while (child != null && child instanceof PDFDictionary && visited.add(child)) {
			PDFDictionary childDict = (PDFDictionary) child;

			Bookmark2 bookmark = new Bookmark2(this, (PDFDictionary) child, pages, doc, dests, res, linkToDoc,
					visited);
			children.add(bookmark);

			// Reaching the dictionary held in Last, compared by reference, ends the chain even if
			// its Next goes on.
			if (child == bm.get(LAST)) {
				break;
			}

			child = childDict.get(NEXT);
			if (child instanceof PDFNull) {
				child = null;
			}
		}

		PDFObject co = bm.get("C");
		if (co != null && co instanceof PDFArray) {
			PDFArray ca = (PDFArray) co;
			// Components from 0 to 1 are scaled to 0 to 255 and truncated, so 0.5 gives 127.
			int tr = (int) (PdfNumbers.toFloat(ca.get(0)) * 255);
			int tg = (int) (PdfNumbers.toFloat(ca.get(1)) * 255);
			int tb = (int) (PdfNumbers.toFloat(ca.get(2)) * 255);
			textColor = Color.rgb(tr, tg, tb);
		}

		PDFObject flagsObj = bm.get("F");
		if (flagsObj != null && flagsObj instanceof PDFNumber) {
			PDFNumber flags = (PDFNumber) flagsObj;
			textStyle = flags.intValue();
		}
	}

	/**
	 * An A dictionary wins over Dest, so Dest is read only when A is absent. A Dest that resolves
	 * to no target adds no action.
	 */
	private void loadActions(PDFDictionary bm, Destinations dests, ViewerResources res) throws PDFException {
		PDFDictionary aDict = null;

		aDict = (PDFDictionary) bm.getEntry("A");

		PDFObject dest = bm.getEntry("Dest");

		if (aDict != null) {
			Vector<Action> dActions = new Vector<Action>();
			ActionUtil.parseActions(aDict, dActions, dests, res);
			for (int i = 0; i < dActions.size(); i++) {
				actions.add(dActions.elementAt(i));
			}

		} else if (dest != null) {
			DestinationTarget target = dests.resolveDest(dest);
			if (target != null) {
				GotoPageAction gpa = new GotoPageAction(target.getPage());
				ActionUtil.applyDestination(gpa, target);
				actions.add(gpa);

			}
		}
	}

	private void linkLast(Bookmark2 child) throws PDFException {
		linkAt(child, getChildCount());
	}

	/**
	 * Splice in a new child at the index provided. The first child has index
	 * 0.
	 * 
	 * @param child
	 *            the new child bookmark
	 * @param index
	 *            destination index of the new child
	 */
	private void linkAt(Bookmark2 child, int index) throws PDFException {
		child.pdfPages = pdfPages;
		child.document = document;

		// This is read before the child joins children, so index < childCount means an existing
		// child sits at index and will follow the new one.
		int childCount = getChildCount();

		// Example: inserting at 1 among 3 children gives child 0 a Next to the new item and the
		// new item a Prev back. The old child 1 then gets a Prev to the new item and the new item
		// a Next to it. Index 0 makes it First, and index 3 makes it Last.
		if (index > 0) {
			Bookmark2 previous = (Bookmark2) childAt(index - 1);
			previous.pdfDict.putReference(NEXT, child.pdfDict);
			child.pdfDict.putReference(PREV, previous.pdfDict);
		} else {
			pdfDict.putReference(FIRST, child.pdfDict);
			child.pdfDict.remove(PREV);
		}

		if (index < childCount) {
			Bookmark2 previous = (Bookmark2) childAt(index);
			previous.pdfDict.putReference(PREV, child.pdfDict);
			child.pdfDict.putReference(NEXT, previous.pdfDict);
		} else {
			pdfDict.putReference(LAST, child.pdfDict);
			child.pdfDict.remove(NEXT);
		}
		child.pdfDict.putReference(PARENT, pdfDict);
	}

	// return the number of visible children of the current bookmark
	// the current bookmark is not included in this count
	private int countVisible() {
		if (children != null) {
			int count = 0;
			// Each child counts once, and an open child adds its own visible descendants, so two
			// children where the first is open with 3 leaves give 2 + 3 = 5.
			for (int i = 0; i < children.size(); i++) {
				count++;
				Bookmark2 m = (Bookmark2) children.get(i);
				if (m.isOpen()) {
					count += m.countVisible();
				}
			}
			return count;
		}
		return 0;
	}

	private void updateCount() {
		if (pdfDict == null)
			return;

		// A closed node still counts its children, and the result is then negated, so a closed
		// item with 4 visible descendants stores Count -4.
		int count = countVisible();
		if (!open) {
			count = -count;
		}

		// A zero count removes the entry instead of writing 0.
		if (count == 0) {
			pdfDict.remove(COUNT);
		} else {
			pdfDict.put(COUNT, new PDFNumber(count));
		}

		// the visible count of every ancestor includes this item's
		if (parentBookmark != null)
			((Bookmark2) parentBookmark).updateCount();
	}

	/**
	 * Must run while the child is still in children, because the index and the neighbours come
	 * from that list. Removing the only child drops both First and Last; otherwise the neighbour
	 * next to the removed child takes its place as First or Last, or the two neighbours are linked
	 * to each other.
	 */
	private void unlinkChild(Bookmark2 child) throws PDFException {
		int count = getChildCount();

		int index = indexOfChild(child);

		if (index == 0) {
			if (count > 1) {
				Bookmark2 t = (Bookmark2) childAt(1);
				pdfDict.putReference(FIRST, t.pdfDict);
				t.pdfDict.remove(PREV);
			} else {
				pdfDict.remove(FIRST);
				pdfDict.remove(LAST);
			}
		} else if (index == count - 1) {
			if (count > 1) {
				Bookmark2 t = (Bookmark2) childAt(count - 2);
				pdfDict.putReference(LAST, t.pdfDict);
				t.pdfDict.remove(NEXT);
			}
		} else {
			Bookmark2 p = (Bookmark2) childAt(index - 1);
			Bookmark2 n = (Bookmark2) childAt(index + 1);
			p.pdfDict.putReference(NEXT, n.pdfDict);
			n.pdfDict.putReference(PREV, p.pdfDict);
		}
	}

	@Override
	public void addAction(Action action) throws PDFException {
		actions.add(action);
		if (pdfDict != null) {
			PDFDictionary actionDict = ActionUtil.toDictionary(action, (PDFDictionary) pdfPages.get("Pages"));

			PDFDictionary a = (PDFDictionary) pdfDict.getEntry("A");
			if (a == null) {
				pdfDict.putReference("A", actionDict);
			} else {
				PDFDictionary d = a;
				// Follows Next from the first action to the one without Next, so for A → X → Y the
				// new dictionary is linked after Y.
				do {
					a = d;
					d = (PDFDictionary) a.get(NEXT);
				} while (d != null);

				a.putReference(NEXT, actionDict);
			}
		}
		return;
	}

	@Override
	public Bookmark addChildBookmark(String text) throws PDFException {
		// The child gets a fresh dictionary only when this node is linked, and setTitle then
		// writes Title into it before appendChild links it.
		Bookmark2 childB = new Bookmark2(this);
		if (pdfDict != null) {
			childB.pdfDict = new PDFDictionary();
		}
		childB.setTitle(text);
		appendChild(childB);
		return childB;
	}

	public Bookmark getParent() {
		return parentBookmark;
	}

	public void removeChildAt(int index) {
		Bookmark childB = childAt(index);
		removeChild(childB);

	}

	public void removeChild(Bookmark childB) {
		try {
			// Unlinking comes before removal from children, because unlinkChild finds the
			// neighbours through that list. A PDFException is logged, not thrown.
			if (pdfDict != null) {
				unlinkChild((Bookmark2) childB);
			}

			if (children != null && children.contains(childB)) {
				children.remove(childB);
			}

			updateCount();
		} catch (PDFException ex) {
			ErrorLog.log(ex);
		}

	}

	public void setChildTitle(Bookmark childB, String title) {
		if (children != null && children.contains(childB)) {
			if (childB instanceof Bookmark) {
				childB.setTitle(title);
			}
		}
	}

	/**
	 * Removes references to page pg: a Dest array whose first element is pg, compared by
	 * reference, or page references inside the A chain. GotoPageActions aimed at page are then
	 * dropped, and all children are treated the same way. An unlinked node returns at once, so its
	 * actions are left as they are.
	 */
	public void clearDestination(PDFDictionary pg, PDFPage page) throws PDFException {
		if (pdfDict == null)
			return;

		PDFObject dest = pdfDict.getEntry("Dest");
		if (dest != null) {
			if (dest instanceof PDFArray) {
				PDFArray arr = (PDFArray) dest;
				if (arr.get(0) == pg) {
					pdfDict.remove("Dest");
				}
			}
		} else {
			PDFDictionary a = (PDFDictionary) pdfDict.getEntry("A");
			if (a != null) {
				ActionUtil.removePageReferences(pdfDict, "A", a, pg);
			}
		}

		for (int i = 0; i < actions.size(); i++) {
			Action act = actions.get(i);
			if (act instanceof GotoPageAction) {
				GotoPageAction ga = (GotoPageAction) act;
				if (ga.getPage() == page) {
					actions.remove(i);
					// Steps back so that the element shifted into slot i is tested on the next
					// pass.
					i--;
				}
			}
		}

		for (int i = 0; i < children.size(); i++) {
			Bookmark2 bm = (Bookmark2) children.get(i);
			bm.clearDestination(pg, page);
		}
	}

	/**
	 * Sets the parent Bookmark of this part of the hierarchy.
	 * 
	 * @param bookmark
	 *            the Bookmark to become the parent Bookmark2 of this node. A
	 *            null value is ignored.
	 */
	public void setParent(Bookmark2 bookmark) {
		if (bookmark instanceof Bookmark2)
			parentBookmark = bookmark;
	}

	/**
	 * Adds the child to this Bookmark at the given index. A null child is
	 * ignored.
	 */
	public void insertChild(Bookmark2 childB, int index) {
		// linkAt runs before insertElementAt because it reads the current list. If linking throws,
		// the exception is printed and the child is not added.
		if (childB instanceof Bookmark2) {
			try {
				if (pdfDict != null) {
					linkAt(childB, index);
				}

				if (children == null) {
					children = new Vector<Bookmark>();
				}
				children.insertElementAt(childB, index);
				childB.setParent(this);
				updateCount();
			} catch (PDFException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Each source child's dictionary is duplicated, stripped of outline links and remapped through
	 * objs. It is then wrapped, appended here, and given copies of its own children recursively.
	 * Each source child must have a non-null pdfDict.
	 */
	public void copyChildren(PDFDocument doc, Bookmark2 fromParent, Hashtable objs, Destinations dests,
			ViewerResources res) throws PDFException {
		for (int i = 0; i < fromParent.getChildCount(); i++) {
			Bookmark2 bm = (Bookmark2) fromParent.childAt(i);
			PDFDictionary dict = (PDFDictionary) bm.pdfDict.duplicate();

			// Strip parent and fix all references
			dict.remove(PARENT);
			// the other links lead into the source outline: linking and copying the children set them
			dict.remove(PREV);
			dict.remove(NEXT);
			dict.remove(FIRST);
			dict.remove(LAST);
			// Only the duplicate is remapped; the source dictionary is left unchanged.
			dict.remapReferences(objs);

			// With First removed, this builds no children; the recursive call adds them through
			// appendChild, which sets the sibling links again.
			Bookmark2 child = new Bookmark2(this, dict, pdfPages, doc, dests, res, true);
			appendChild(child);
			child.copyChildren(doc, bm, objs, dests, res);
		}
	}

	public void setTitle(Object title) {
		if (title != null)
			setTitle(title.toString());
	}

	public void setActions(Vector actions) throws PDFException {
		// Existing actions are always discarded, and the dictionary's /A too when there is one.
		this.actions = new Vector<>();

		if (pdfDict != null)
			pdfDict.remove("A");

		if (actions != null) {
			for (int i = 0; i < actions.size(); i++) {
				// Each element goes through addAction, so a linked node also rebuilds its A chain,
				// one action at a time in list order.
				Action a = (Action) actions.elementAt(i);
				addAction(a);
			}
		}
	}

	public int indexOfChild(Bookmark childB) {
		if (children == null)
			return -1;
		return children.indexOf(childB);
	}

	public Bookmark childAt(int index) {
		if (children == null)
			return null;
		// An index outside the list throws from Vector.get rather than returning null.
		return children.get(index);
	}

	/**
	 * Deletes this Bookmark2 from the Bookmark2 hierarchy.
	 */
	public void detach() {
		// Goes through the parent's removeChild, so the sibling links and counts are updated as
		// well.
		Bookmark2 parent = (Bookmark2) getParent();
		parent.removeChild(this);
	}

	public void appendChild(Bookmark2 childB) throws PDFException {
		if (children == null) {
			children = new Vector<>();
		}

		if (pdfDict != null) {
			// Linking comes first, so getChildCount still excludes the child and it becomes Last.
			linkLast(childB);
		}

		children.add(childB);
		childB.setParent(this);
		updateCount();
	}

	@Override
	public Vector<Action> getActions() {
		return actions;
	}

	@Override
	public int getBookmarkIndex(Bookmark child) {
		// Anything that is not a Bookmark2, null included, gives -1.
		if (child instanceof Bookmark2)
			return indexOfChild(child);
		return -1;
	}

	@Override
	public Bookmark getChildBookmarkAt(int index) {
		return childAt(index);
	}

	@Override
	public int getChildCount() {
		if (children == null)
			return 0;
		return children.size();
	}

	@Override
	public Vector<Bookmark> getChildren() {
		return children;
	}

	@Override
	public Bookmark getParentBookmark() {
		return getParent();
	}

	@Override
	public int getTextColor() {
		return textColor;
	}

	@Override
	public int getTextStyle() {
		return textStyle;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public Bookmark insertChildBookmark(String text, int index) throws PDFException {
		// Built the same way as addChildBookmark, but placed at index through insertChild, which
		// prints a linking failure instead of throwing it.
		Bookmark2 b = new Bookmark2(this);

		if (pdfDict != null) {
			b.pdfDict = new PDFDictionary();
		}

		b.setTitle(text);
		insertChild(b, index);
		return b;
	}

	@Override
	public boolean isLeaf() {
		if (children == null || children.size() == 0)
			return true;
		else
			return false;
	}

	@Override
	public boolean isOpen() {
		return open;
	}

	@Override
	public void removeChildBookmark(int index) throws PDFException {
		removeChildAt(index);
	}

	@Override
	public void setOpen(boolean open) {
		this.open = open;
		// Updates Count, which flips its sign, and passes the change up to each ancestor.
		updateCount();
	}

	@Override
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		if (pdfDict != null) {
			PDFArray color = new PDFArray();
			// Reverses the constructor's scaling, so a channel of 255 is written as 1.0 and 0 as
			// 0.0.
			color.add(new PDFReal(Color.red(textColor) / 255d));
			color.add(new PDFReal(Color.green(textColor) / 255d));
			color.add(new PDFReal(Color.blue(textColor) / 255d));
			pdfDict.put("C", color);
		}
	}

	@Override
	public void setTextStyle(int textStyle) {
		this.textStyle = textStyle;
		if (pdfDict != null) {
			pdfDict.put("F", new PDFNumber(textStyle));
		}
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
		if (pdfDict != null) {
			pdfDict.put(TITLE, new PDFString(title));
		}
	}

	/**
	 * Returns the string representation of this Bookmark, which is known as
	 * title.
	 * 
	 * @return the title.
	 */
	@Override
	public String toString() {
		return title;
	}

}
