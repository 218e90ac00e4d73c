package com.solvalio.android.pdfProcess;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFName;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFString;
import com.solvalio.android.pdfViewer.resources.DestinationTarget;

/**
 * Resolves the destinations of a document: explicit arrays [page /Fit ...], names of the
 * catalog's /Dests and strings of its /Names /Dests name tree.
 */
public class Destinations {
    private final PDFDocument document;
    private final PDFDictionary catalog;

    public Destinations(PDFDocument document, PDFDictionary catalog) {
        this.document = document;
        this.catalog = catalog;
    }

    /** The page and view of the destination, or null when it names no page of the document. */
    public DestinationTarget resolveDest(PDFObject dest) throws PDFException {
        // The name's text is the key into the catalog's /Dests dictionary.
        if (dest instanceof PDFName) {
            PDFObject dests = catalog.get("Dests");
            dest = dests instanceof PDFDictionary ? ((PDFDictionary) dests).get(dest.toString()) : null;
        }
        else if (dest instanceof PDFString) {
            PDFObject names = catalog.get("Names");
            PDFObject tree = names instanceof PDFDictionary ? ((PDFDictionary) names).get("Dests") : null;
            dest = tree instanceof PDFDictionary ? findName((PDFDictionary) tree, dest.toString()) : null;
        }
        // a named destination may be a dictionary whose /D is the array
        if (dest instanceof PDFDictionary)
            dest = ((PDFDictionary) dest).get("D");
        // A missing, non-array or empty destination names no page.
        if (!(dest instanceof PDFArray) || ((PDFArray) dest).size() == 0)
            return null;

        PDFArray array = (PDFArray) dest;
        PDFObject pageDict = array.get(0);
        for (int i = 0; i < document.getPageCount(); i++) {
            // Identity comparison. It relies on a resolved reference giving the same instance each
            // time, which XRefEntry keeps.
            if (document.getPage(i).getDictionary() == pageDict) {
                PDFArray view = new PDFArray();
                // Elements after the page are copied unresolved. For example, [page /XYZ 0 792 0]
                // gives [/XYZ 0 792 0].
                for (int j = 1; j < array.size(); j++)
                    view.add(array.getRaw(j));
                return new DestinationTarget(document.getPage(i), view);
            }
        }
        return null;
    }

    /** The value of the key in the name tree below node, or null. */
    private PDFObject findName(PDFDictionary node, String key) throws PDFException {
        PDFObject names = node.get("Names");
        // /Names holds key/value pairs. The i + 1 test skips a trailing key that has no value.
        for (int i = 0; names instanceof PDFArray && i + 1 < ((PDFArray) names).size(); i += 2) {
            if (key.equals(((PDFArray) names).get(i).toString()))
                return ((PDFArray) names).get(i + 1);
        }
        PDFObject kids = node.get("Kids");
        // Kids are searched depth-first in order, without /Limits, and the first match wins. Each
        // kid must be a dictionary.
        for (int i = 0; kids instanceof PDFArray && i < ((PDFArray) kids).size(); i++) {
            PDFObject value = findName((PDFDictionary) ((PDFArray) kids).get(i), key);
            if (value != null)
                return value;
        }
        return null;
    }
}
