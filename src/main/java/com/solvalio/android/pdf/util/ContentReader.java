package com.solvalio.android.pdf.util;

import com.solvalio.android.pdf.xref.ByteArrayContent;
import com.solvalio.android.pdf.xref.SourceCursor;

/**
 * A cursor over a content stream's decoded bytes, read token by token with ObjectReader.nextToken.
 */
public class ContentReader extends SourceCursor {

    public ContentReader(byte[] data) {
        // This constructor makes no copy of data, and reading starts at position 0.
        super(new ByteArrayContent(data), 0);
    }
}
