/*
 * Checks that a stamp builds an appearance stream from its text and colour, reads its rectangle,
 * colour and name back from that dictionary, and carries the appearance through XFDF unchanged. A
 * second test checks that a stamp on the sample page with a standard name and no appearance
 * reports the name's text.
 */
package com.solvalio.android.pdf.annotations.stamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.android.util.XmlElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampAnnotationTest {

    /**
     * Returns the normal appearance stream under /AP /N; the cast fails if /N is a subdictionary
     * of states.
     */
    private static PDFStream normal(PDFDictionary dict) throws Exception {
        return (PDFStream) ((PDFDictionary) dict.get("AP")).get("N");
    }

    @Test
    public void createsAStampReadsItBackAndRoundTripsThroughXfdf() throws Exception {
        PDFDocument doc = new PDFDocument(getClass().getResourceAsStream("/pdf/annots.pdf"), null);
        PDFPage page = doc.getPage(0);
        StampAnnotation stamp = new StampAnnotation(StampAnnotation.DRAFT_TEXT, Color.BLUE);
        stamp.setStampName(StampAnnotation.SB_DRAFT);
        PDFDictionary dict = stamp.buildDictionary(doc, false);
        byte[] content = normal(dict).getContent();
        // its frame, in its colour, then its text in its colour inside it
        assertTrue(new String(content).startsWith("q 0 w 0 0 1 RG\n0 60 m\n") && new String(content).contains("h\nS Q\nq "));
        // The text is filled in the same blue with rg and placed 15 across and 16 up inside the
        // frame.
        assertTrue(new String(content).endsWith(" 0 0 1 rg 15 16 Td\n(DRAFT) Tj ET Q\n"));

        // The colour argument 0 is replaced by what load reads, as the blue assertion below shows.
        StampAnnotation read = (StampAnnotation) new StampAnnotation(0).load(dict, page);
        assertEquals(stamp.getRectangle(), read.getRectangle());
        assertEquals(Color.BLUE, read.getColor());
        assertEquals(StampAnnotation.SB_DRAFT, read.getStampName());
        // drawn by its appearance stream, not by the name's text
        assertNull(read.getText());

        XmlElement xfdf = new XmlElement();
        // Round trips the element through its string form before editing it.
        xfdf.parse(stamp.toXfdfElement().toString());
        // Only the icon name changes, yet the imported stream's bytes still match the draft
        // stream, so the appearance is taken from the XFDF data and not drawn again from the name.
        xfdf.setAttribute("icon", StampAnnotation.SB_APPROVED);
        PDFDictionary imported = new PDFDictionary();
        StampAnnotation.fillAnnotDict(xfdf, imported);
        assertEquals(StampAnnotation.SB_APPROVED, imported.get("Name").toString());
        assertArrayEquals(content, normal(imported).getContent());
        assertArrayEquals(PdfNumbers.toFloatArray(normal(dict).get("BBox")), PdfNumbers.toFloatArray(normal(imported).get("BBox")), 0);
        // The imported stream is made a form XObject, as /AP /N must be.
        assertEquals("Form", normal(imported).get("Subtype").toString());
    }

    @Test
    public void aStampWithAStandardNameAndNoAppearanceShowsItsText() throws Exception {
        PDFPage page = new PDFDocument(getClass().getResourceAsStream("/pdf/annots.pdf"), null).getPage(0);
        StampAnnotation stamp = (StampAnnotation) page.getAnnotations().get(0);
        assertEquals(StampAnnotation.DRAFT_TEXT, stamp.getText());
    }
}
