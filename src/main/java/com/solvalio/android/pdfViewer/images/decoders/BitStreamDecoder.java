/*
 * Reads each row's bytes in one go, then extracts samples of bitsPerComponent bits each, leftmost
 * bits first, using currentRow to stop after height rows.
 */
package com.solvalio.android.pdfViewer.images.decoders;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.util.StreamUtil;
import com.solvalio.android.pdfViewer.images.decode.RowDecoder;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Decodes rows of 1 to 8 bit samples packed high bits first, each row padded to a byte.
 */
public class BitStreamDecoder extends RowDecoder {

    private byte[] rowBytes;

    public BitStreamDecoder(PDFStream imgStream) throws PDFException {
        super(imgStream);
        // The byte count is rounded up: 3 pixels of 3 components at 4 bits are 36 bits, which
        // needs 5 bytes.
        rowBytes = new byte[(width * numComps * bitsPerComponent + 7) / 8];
    }

    /**
     * A decoder for one-component 1-bit rows.
     */
    public BitStreamDecoder(DataInputStream bitStream, int width, int height) {
        super(bitStream, width, height, 1, 1);
        rowBytes = new byte[(width + 7) / 8];
    }

    @Override
    protected void unpackRow(byte[] packed, int[][] decoded, int dstReadPos, int dstReadEnd) {
        for (int i = dstReadPos; i < dstReadEnd; i++)
            decoded[0][i] = sample(packed, i);
    }

    @Override
    public synchronized int readRow(int[] dst, int dstPos) throws IOException {
        // Returns -1 once height rows have been read, which ends the loop in RowDecoder.draw.
        if (currentRow >= height)
            return -1;
        StreamUtil.readFully(stream, rowBytes);
        for (int i = 0; i < width * numComps; i++)
            dst[dstPos + i] = sample(rowBytes, i);
        return currentRow++;
    }

    private int sample(byte[] packed, int i) {
        int bit = i * bitsPerComponent;
        // For 2 bits per sample and i = 5, bit is 10, so byte 1 is shifted right by 8 - 2 - 2 = 4
        // and masked with 3.
        return ((packed[bit >> 3] & 0xFF) >> (8 - bitsPerComponent - (bit & 7))) & ((1 << bitsPerComponent) - 1);
    }
}
