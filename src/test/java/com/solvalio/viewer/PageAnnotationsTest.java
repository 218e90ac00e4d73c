/*
 * Loads links.pdf from the test resources and checks how its pages map device points into page
 * space, and how their annotations, actions and hit tests come out. QPDFViewerViewTest reuses open
 * to load the same file.
 */
package com.solvalio.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.annotations.stamp.LinkAnnotation;
import com.solvalio.android.pdf.annotations.stamp.MarkupAnnotation;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.android.pdfViewer.actions.GotoPageAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageAnnotationsTest {
    static PDFDocument open(String name) throws Exception {
        // The file is read from /pdf/ on the test classpath.
        return new PDFDocument(PageAnnotationsTest.class.getResourceAsStream("/pdf/" + name), null);
    }

    @Test
    public void devicePointsTurnWithRotateIntoPageSpace() throws Exception {
        PDFDocument doc = open("links.pdf");
        // Page 0 is 200 by 300 units; page 1 is rotated.
        PointF upright = doc.getPage(0).convPoint(10, 20);
        PointF turned = doc.getPage(1).convPoint(10, 20);

        // On the upright page y is flipped against the height: 300 - 20 = 280, while x stays 10.
        assertEquals(new PointF(10, 280), upright);
        // On the rotated page the axes swap, so (10, 20) comes back as (20, 10).
        assertEquals(new PointF(20, 10), turned);
        // Rotation also swaps the reported size, giving 300 wide by 200 high.
        assertEquals(new PointF(300, 200), doc.getPage(1).getDeviceSize());
    }

    @Test
    public void annotsAreReadByKindWithTheirActionsAndHitTopmostFirst() throws Exception {
        PDFDocument doc = open("links.pdf");
        PDFPage page = doc.getPage(0);
        List<Annotation> annots = page.getAnnotations();

        // Page 0 holds two link annotations followed by one markup annotation.
        assertEquals(3, annots.size());
        assertTrue(annots.get(2) instanceof MarkupAnnotation);
        // Device y 265 is page y 35 after the flip (300 - 265), the spot QPDFViewerViewTest taps
        // to follow the link to page 2.
        LinkAnnotation goTo = (LinkAnnotation) page.intersectsAnnot(50, 265);
        // The hit returns the same object as the first entry of the list, not a copy.
        assertSame(annots.get(0), goTo);
        // The /A action resolves its target to the document's own page object, compared by
        // identity.
        assertSame(doc.getPage(2), ((GotoPageAction) goTo.getActions(page).get(0)).getPage());
        // This link carries only /A actions and no trigger actions; the next one carries the
        // reverse.
        assertNull(goTo.getTriggerActions());
        LinkAnnotation trigger = (LinkAnnotation) annots.get(1);
        assertNull(trigger.getActions(page));
        // The second link's target sits in its mouse-up trigger actions and also resolves to the
        // page object.
        assertSame(doc.getPage(1), ((GotoPageAction) trigger.getTriggerActions().getMouseUpActions().get(0)).getPage());
        // A point with no annotation under it gives null.
        assertNull(page.intersectsAnnot(100, 100));
        // A page without annotations gives an empty list rather than null.
        assertEquals(0, doc.getPage(1).getAnnotations().size());
    }
}
