/*
 * Checks how a callout annotation maps its /CL leader points and /RD text box between page
 * coordinates and coordinates measured from the top left of its /Rect. The annotation is either
 * loaded from the sample page or built from a page height, and then its text box or leader is
 * moved. Page positions must not change, and /Rect must be refit so that /Rect less /RD stays the
 * text box.
 */
package com.solvalio.android.pdf.annotations.stamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFReal;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.android.pdfProcess.PDFDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalloutAnnotationTest {

    /**
     * Reads a numeric array entry of the dictionary as floats.
     */
    private static float[] floats(PDFDictionary dict, String key) throws Exception {
        return PdfNumbers.toFloatArray(dict.get(key));
    }

    @Test
    public void readsCalloutAndRefitsItsBoundsWhenMoved() throws Exception {
        PDFPage page = new PDFDocument(getClass().getResourceAsStream("/pdf/annots.pdf"), null).getPage(0);
        CalloutAnnotation callout = (CalloutAnnotation) page.getAnnotations().get(2);
        // /Rect [100 500 300 600] on a 792 high page; /CL and /RD relative to its top left
        assertArrayEquals(new float[] {10, 10, 50, 40, 70, 40}, callout.getLinePoints(), 0.001f);
        assertEquals(new RectF(20, 10, 200, 90), callout.getBoundsOrDefault());

        // the text box moves right, past the bounds: the points keep their place on the page
        callout.setTextBounds(new RectF(100, 10, 280, 90));
        PDFDictionary dict = callout.dictionary;
        assertArrayEquals(new float[] {110, 590, 150, 560, 170, 560}, floats(dict, "CL"), 0.001f);
        float[] rect = floats(dict, "Rect");
        float[] rd = floats(dict, "RD");
        // /Rect shrunk by its /RD differences gives the text box on the page: left 100+100=200,
        // bottom 600-90=510, right 100+280=380, top 600-10=590.
        assertArrayEquals(new float[] {200, 510, 380, 590}, new float[] {rect[0] + rd[0], rect[1] + rd[3], rect[2] - rd[2], rect[3] - rd[1]}, 0.001f);
        // the /LE circle at the first point sticks out left of it
        assertTrue(rect[0] < 110);

        // the leader moves to a new start point
        callout.setLinePoints(new float[] {callout.getLinePoints()[0] - 30, callout.getLinePoints()[1], callout.getLinePoints()[2],
                callout.getLinePoints()[3], callout.getLinePoints()[4], callout.getLinePoints()[5]});
        // getLinePoints is read again after the refit, so the 30 taken off is relative to the new
        // /Rect, yet it still lands at page x 110-30=80; /Rect widens again to cover the line
        // ending there.
        assertArrayEquals(new float[] {80, 590, 150, 560, 170, 560}, floats(dict, "CL"), 0.001f);
        assertTrue(floats(dict, "Rect")[0] < 80);
    }

    @Test
    public void calloutWithoutTextBoxOrLineTakesItsLineAndWholeRectangle() throws Exception {
        // 792 is the page height used to flip y, as the /CL check below shows: y 10 becomes
        // 792-10=782.
        CalloutAnnotation made = new CalloutAnnotation(792);
        // no /CL, then an empty one
        assertFalse(made.buildProperties().containsKey("callout"));
        // Syncing an annotation with no points still gives no callout property.
        made.syncDictionary();
        assertFalse(made.buildProperties().containsKey("callout"));
        // Four numbers make a two point leader; with no /Rect the points are flipped against the
        // page height alone, and x is unchanged.
        made.setLinePoints(new float[] {10, 10, 50, 40});
        assertArrayEquals(new float[] {10, 782, 50, 752}, floats(made.dictionary, "CL"), 0.001f);
        // The property lists the page coordinates in /CL order, separated by commas.
        assertEquals("10,782,50,752", made.buildProperties().get("callout"));

        // read without /RD: the text box is all of /Rect [100 500 300 600]
        PDFPage page = new PDFDocument(getClass().getResourceAsStream("/pdf/annots.pdf"), null).getPage(0);
        // A copy, so removing /RD leaves the page's own annotation untouched.
        PDFDictionary dict = (PDFDictionary) ((CalloutAnnotation) page.getAnnotations().get(2)).dictionary.copy();
        dict.remove("RD");
        // With no /RD the bounds are the whole 200 by 100 /Rect, measured from its top left.
        assertEquals(new RectF(0, 0, 200, 100), ((CalloutAnnotation) new CalloutAnnotation(792).load(dict, page)).getBoundsOrDefault());
    }

    @Test
    public void textBoxWiderThanTheBoundsIsCutToTheirWidth() throws Exception {
        PDFPage page = new PDFDocument(getClass().getResourceAsStream("/pdf/annots.pdf"), null).getPage(0);
        PDFDictionary dict = (PDFDictionary) ((CalloutAnnotation) page.getAnnotations().get(2)).dictionary.copy();
        PDFArray rd = new PDFArray();
        for (float inset : new float[] {-10, 0, -10, 0})
            rd.add(new PDFReal(inset));
        dict.put("RD", rd);
        CalloutAnnotation callout = (CalloutAnnotation) new CalloutAnnotation(792).load(dict, page);
        // Insets of -10 on the left and right would give a 220 wide box from -10 to 210; it is cut
        // to the /Rect's width of 200, keeping its left edge, so the right edge is -10+200=190.
        assertEquals(new RectF(-10, 0, 190, 100), callout.getBoundsOrDefault());
        // /RD holds the left, top, right and bottom differences
        for (int i = 0; i < 4; i++)
            rd.set(i, new PDFReal(new float[] {10, 5, 20, 30}[i]));
        // Worked: left 10, top 5, right 200-20=180, bottom 100-30=70, all inside the 200 by 100
        // /Rect.
        assertEquals(new RectF(10, 5, 180, 70), ((CalloutAnnotation) new CalloutAnnotation(792).load(dict, page)).getBoundsOrDefault());
    }
}
