package com.solvalio.android.pdfProcess;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.util.PdfNumbers;

/**
 * A page of a PDFDocument.
 */
public class PDFPage {
    private final PDFDictionary pageDict;
    private final int pageIndex;
    private final float width;
    private final float height;
    private final int rotation;

    PDFPage(PDFDictionary pageDict, int pageIndex) throws PDFException {
        this.pageDict = pageDict;
        this.pageIndex = pageIndex;

        PDFArray box = (PDFArray) getInherited("MediaBox");
        width = (float) Math.abs(box.get(2).doubleValue() - box.get(0).doubleValue());
        height = (float) Math.abs(box.get(3).doubleValue() - box.get(1).doubleValue());
        rotation = PdfNumbers.getInt(getInherited("Rotate"));
    }

    /** The value of the page's key, or of the nearest ancestor in the page tree that has it. */
    private PDFObject getInherited(String key) throws PDFException {
        for (PDFDictionary node = pageDict; node != null; node = (PDFDictionary) node.get("Parent")) {
            PDFObject value = node.get(key);
            if (value != null)
                return value;
        }
        return null;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public PDFDictionary getDictionary() {
        return pageDict;
    }

    /** The width of the MediaBox in points, before /Rotate. */
    public float getWidth() {
        return width;
    }

    /** The height of the MediaBox in points, before /Rotate. */
    public float getHeight() {
        return height;
    }

    /** The page's /Rotate in degrees (a multiple of 90). */
    public int getRotation() {
        return rotation;
    }
}
