package com.solvalio.android.pdf.objects;

/**
 * A bare word of the PDF syntax (obj, endobj, stream, xref, trailer, R, n, f) or a delimiter
 * ([, ], &lt;&lt;, &gt;&gt;) as the parser reads it.
 */
public class PDFKeyword extends PDFObject {
    private final String keyword;

    public PDFKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public boolean isKeyword(String keyword) {
        // Case-sensitive, unlike PDFName.isName.
        return this.keyword.equals(keyword);
    }

    @Override
    public String toString() {
        return keyword;
    }
}
