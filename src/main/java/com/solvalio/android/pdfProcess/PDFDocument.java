package com.solvalio.android.pdfProcess;

import com.solvalio.android.pdf.Bookmark;
import com.solvalio.android.pdf.IPassword;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.form.fields.AcroForm;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.outline.Bookmark2;
import com.solvalio.android.pdf.source.PDFSource;
import com.solvalio.android.pdf.xref.ByteArrayContent;
import com.solvalio.android.pdf.xref.XRefReader;
import com.solvalio.android.pdfViewer.resources.ViewerResources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class PDFDocument {
    private final Vector<PDFPage> pages = new Vector<PDFPage>();
    private final PDFDictionary catalog;
    private final ViewerResources viewerResources = new ViewerResources();
    private Destinations destinations;
    private Bookmark2 rootBookmark;

    /** Reads the whole stream and opens it; a null password means the empty user password. */
    public PDFDocument(InputStream in, IPassword password) throws PDFException, IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1;)
            bytes.write(buf, 0, n);

        XRefReader reader = new XRefReader(new PDFSource(new ByteArrayContent(bytes.toByteArray())), password);

        PDFObject root = reader.getTrailer().get("Root");
        if (!(root instanceof PDFDictionary))
            throw new PDFException("Missing document catalog");
        catalog = (PDFDictionary) root;
        addPages(((PDFDictionary) root).get("Pages"));
    }

    /** Adds the leaves of the page tree below node, in order. */
    private void addPages(PDFObject node) throws PDFException {
        PDFObject kids = node instanceof PDFDictionary ? ((PDFDictionary) node).get("Kids") : null;

        if (kids instanceof PDFArray) {
            for (int i = 0; i < ((PDFArray) kids).size(); i++)
                addPages(((PDFArray) kids).get(i));
        }
        else if (node instanceof PDFDictionary)
            pages.add(new PDFPage(this, (PDFDictionary) node, pages.size()));
    }

    public int getPageCount() {
        return pages.size();
    }

    public PDFPage getPage(int index) {
        return pages.get(index);
    }

    /** The catalog's optional content (layer) properties, or null. */
    public PDFObject getLayerManager() throws PDFException {
        return catalog.get("OCProperties");
    }

    /** The document's form (/AcroForm), empty when it has none. */
    public AcroForm getAcroForm() throws PDFException {
        PDFObject form = catalog.get("AcroForm");
        return new AcroForm(form instanceof PDFDictionary ? (PDFDictionary) form : new PDFDictionary());
    }

    public Destinations getDestinations() {
        if (destinations == null)
            destinations = new Destinations(this, catalog);
        return destinations;
    }

    public ViewerResources getViewerResources() {
        return viewerResources;
    }

    /** The outline root, linked to the catalog's /Outlines, which is added when there is none. */
    public Bookmark getRootBookmark() throws PDFException {
        if (rootBookmark == null) {
            PDFObject outlines = catalog.get("Outlines");
            if (!(outlines instanceof PDFDictionary)) {
                outlines = new PDFDictionary();
                catalog.putReference("Outlines", (PDFDictionary) outlines);
            }
            rootBookmark = new Bookmark2(null, (PDFDictionary) outlines, catalog, this, getDestinations(),
                    viewerResources, true);
        }
        return rootBookmark;
    }
}
