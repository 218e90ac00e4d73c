/*
 * Checks the outline reader and editor against a sample file whose items use explicit, /Dests and
 * name tree destinations. Each test reads or edits the tree through Bookmark, then compares
 * tree(), a view through the Bookmark API, with dump(). dump() walks the raw /First, /Next and
 * /Count dictionaries and checks each back link, and is often set against an outline read anew
 * from those dictionaries. Edits must keep the dictionaries and the object view in step, and
 * copying must leave the source untouched.
 */
package com.solvalio.android.pdf.outline;

import android.graphics.Color;

import com.solvalio.android.pdf.Bookmark;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFString;
import com.solvalio.android.pdf.xref.XRefReader;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfViewer.actions.Action;
import com.solvalio.android.pdfViewer.actions.GotoPageAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** test/pdf/outline.pdf: explicit, /Dests and name-tree destinations, an /A chain, a closed item. */
@RunWith(RobolectricTestRunner.class)
public class Bookmark2Test {
    /**
     * In tree() form: each item's title, its closed mark, the page index of each of its GoTo
     * actions, then its children in parentheses.
     */
    private static final String OUTLINE = "Chapter 1 p0 (Sec 1\u00b7 p1, Sec 2 p2 p0), Chapter 2 closed p2 (Sec 3 p1)";

    private static PDFDocument open(String name) throws Exception {
        // The stream is closed once the constructor returns.
        try (InputStream in = Bookmark2Test.class.getResourceAsStream("/pdf/" + name)) {
            return new PDFDocument(in, null);
        }
    }

    private static XRefReader reader(PDFDocument doc) {
        // The reader is taken from page 0's dictionary; dump() checks that outline items belong to
        // it.
        return doc.getPage(0).getDictionary().getReader();
    }

    private static PDFDictionary catalog(PDFDocument doc) throws PDFException {
        // The catalog is the trailer's /Root.
        return (PDFDictionary) reader(doc).getTrailer().get("Root");
    }

    /** The outline read anew from the document's dictionaries. */
    private static Bookmark reread(PDFDocument doc) throws PDFException {
        PDFDictionary catalog = catalog(doc);
        // Built from the dictionaries alone, so it sees only what the edits wrote there.
        return new Bookmark2(null, (PDFDictionary) catalog.get("Outlines"), catalog, doc, doc.getDestinations(),
                doc.getViewerResources(), true);
    }

    /** The items below b: title, closed state, the page index of each action, children. */
    private static String tree(Bookmark b) {
        StringBuilder sb = new StringBuilder();
        for (Bookmark c : b.getChildren()) {
            sb.append(sb.length() == 0 ? "" : ", ").append(c.getTitle()).append(c.isOpen() ? "" : " closed");
            for (Action a : c.getActions())
                sb.append(" p").append(((GotoPageAction) a).getPage().getPageIndex());
            if (!c.isLeaf())
                sb.append(" (").append(tree(c)).append(')');
        }
        return sb.toString();
    }

    /**
     * The items below the dictionary: title, /Count, children. Checks that each item is an object
     * of the reader's document and that /Parent, /Prev and /Last agree with /First and /Next.
     */
    private static String dump(PDFDictionary item, XRefReader reader) throws PDFException {
        StringBuilder sb = new StringBuilder();
        PDFDictionary prev = null;
        for (PDFObject c = item.get("First"); c != null; c = ((PDFDictionary) c).get("Next")) {
            PDFDictionary child = (PDFDictionary) c;
            assertSame(reader, child.getReader());
            assertSame(item, child.get("Parent"));
            assertSame(prev, child.get("Prev"));
            sb.append(prev == null ? "" : ", ").append(child.get("Title").getStringValue());
            // /Count is printed only when present, so leaves show just their title.
            if (child.get("Count") != null)
                sb.append(' ').append(child.get("Count"));
            if (child.get("First") != null)
                sb.append(" (").append(dump(child, reader)).append(')');
            prev = child;
        }
        // After the walk prev is the last child, or null when there is none.
        assertSame(prev, item.get("Last"));
        return sb.toString();
    }

    private static String dump(PDFDocument doc) throws PDFException {
        PDFDictionary outlines = (PDFDictionary) catalog(doc).get("Outlines");
        // The root /Count comes first; it prints as null when the entry is absent.
        return outlines.get("Count") + ": " + dump(outlines, reader(doc));
    }

    @Test
    public void readsTheOutlineWithItsDestinations() throws Exception {
        PDFDocument doc = open("outline.pdf");
        Bookmark root = doc.getRootBookmark();

        assertEquals(OUTLINE, tree(root));
        Bookmark chapter1 = root.getChildBookmarkAt(0);
        assertEquals(Color.rgb(255, 127, 0), chapter1.getTextColor());
        assertEquals(2, chapter1.getTextStyle());
        assertEquals("[XYZ 0 200 0]", ((GotoPageAction) chapter1.getActions().get(0)).getView().toString());
        // The action points at the document's own page object.
        assertSame(doc.getPage(0), ((GotoPageAction) chapter1.getActions().get(0)).getPage());
    }

    @Test
    public void editsKeepTheLinksAndCounts() throws Exception {
        PDFDocument doc = open("outline.pdf");
        Bookmark root = doc.getRootBookmark();
        Bookmark chapter2 = root.getChildBookmarkAt(1);

        root.insertChildBookmark("Intro", 0);
        chapter2.addChildBookmark("Sec 4");
        chapter2.setOpen(true);
        chapter2.setTitle("Part 2");
        root.getChildBookmarkAt(1).removeChildBookmark(0);
        root.insertChildBookmark("Middle", 2);

        // Worked: four top items, plus one open child of Chapter 1 and two of Part 2, gives 7;
        // Chapter 1 lost Sec 1·.
        assertEquals("7: Intro, Chapter 1 1 (Sec 2), Middle, Part 2 2 (Sec 3, Sec 4)", dump(doc));
        assertEquals(tree(root), tree(reread(doc)));

        chapter2.setOpen(false);
        // Closing Part 2 makes its /Count -2 and takes its two children off the root total: 7-2=5.
        assertEquals("5: Intro, Chapter 1 1 (Sec 2), Middle, Part 2 -2 (Sec 3, Sec 4)", dump(doc));
    }

    @Test
    public void removingTheMiddleLastAndOnlyChildren() throws Exception {
        PDFDocument doc = open("outline.pdf");
        Bookmark root = doc.getRootBookmark();
        root.addChildBookmark("Chapter 3");

        root.removeChildBookmark(1);
        // Removing index 1 twice takes Chapter 2, then Chapter 3, which has moved into its place.
        root.removeChildBookmark(1);
        // Removes Sec 2, the last child.
        root.getChildBookmarkAt(0).removeChildBookmark(1);
        assertEquals("2: Chapter 1 1 (Sec 1\u00b7)", dump(doc));
        root.getChildBookmarkAt(0).removeChildBookmark(0);
        // With no children left the item shows neither /Count nor /First.
        assertEquals("1: Chapter 1", dump(doc));
        root.removeChildBookmark(0);
        // An empty outline has no /Count, and dump() confirms that /Last is gone too.
        assertEquals("null: ", dump(doc));
    }

    @Test
    public void copiedChildrenPointAtTheTargetPages() throws Exception {
        PDFDocument source = open("outline.pdf");
        PDFDocument target = open("pages.pdf");
        Hashtable objs = new Hashtable();
        // Maps each of the first three source page references to the target page at the same
        // index.
        for (int i = 0; i < 3; i++)
            objs.put(source.getPage(i).getDictionary().getReference(), target.getPage(i).getDictionary().getReference());
        String sourceDump = dump(source);

        ((Bookmark2) target.getRootBookmark()).copyChildren(target, (Bookmark2) source.getRootBookmark(), objs,
                target.getDestinations(), target.getViewerResources());

        // named destinations are not copied, so only the explicit ones lead to a page
        assertEquals("Chapter 1 p0 (Sec 1\u00b7, Sec 2 p0), Chapter 2 closed (Sec 3 p1)", tree(reread(target)));
        // Count 4: two top items plus Chapter 1's two open children; the closed Chapter 2 shows
        // -1.
        assertEquals("4: Chapter 1 2 (Sec 1\u00b7, Sec 2), Chapter 2 -1 (Sec 3)", dump(target));
        // The source dictionaries and its reread outline stay as they were.
        assertEquals(sourceDump, dump(source));
        assertEquals(OUTLINE, tree(reread(source)));
    }

    @Test
    public void clearDestinationDropsTheGoTosToThePage() throws Exception {
        PDFDocument doc = open("outline.pdf");
        Bookmark2 root = (Bookmark2) doc.getRootBookmark();
        // Sec 2 now leads to pages 2, 0 and 1.
        root.getChildBookmarkAt(0).getChildBookmarkAt(1).addAction(new GotoPageAction(doc.getPage(1)));

        // Drops each GoTo to page 0 across the tree: Chapter 1 loses its only one, and Sec 2 keeps
        // p2 p1.
        root.clearDestination(doc.getPage(0).getDictionary(), doc.getPage(0));

        String cleared = "Chapter 1 (Sec 1\u00b7 p1, Sec 2 p2 p1), Chapter 2 closed p2 (Sec 3 p1)";
        assertEquals(cleared, tree(root));
        assertEquals(cleared, tree(reread(doc)));
    }

    @Test
    public void aLoopingOutlineIsCutOff() throws Exception {
        PDFDictionary root = new PDFDictionary(), a = new PDFDictionary(), b = new PDFDictionary();
        a.put("Title", new PDFString("a"));
        b.put("Title", new PDFString("b"));
        root.put("First", a);
        a.put("Next", b);
        b.put("Next", a);
        // b leads back to a by /Next and to the root by /First, so following either link would
        // never end.
        b.put("First", root);

        Bookmark2 outline = new Bookmark2(null, root, null, null, null, null, false);

        // Each item appears once, and b shows no children.
        assertEquals("a, b", tree(outline));
    }

    @Test
    public void setActionsWithoutADictionaryKeepsTheNewActions() throws Exception {
        // No catalog, document, destinations or resources are given, and the last flag is false.
        Bookmark2 item = new Bookmark2(null, new PDFDictionary(), null, null, null, null, false);
        Action action = new GotoPageAction(null);

        item.setActions(new Vector<>(List.of(action)));

        // getActions returns the list that was set.
        assertEquals(List.of(action), item.getActions());
    }
}
