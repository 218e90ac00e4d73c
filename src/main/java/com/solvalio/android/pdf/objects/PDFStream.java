/*
 * Holds a stream's dictionary entries and its raw bytes, and undoes its filters on demand.
 * getContent and getDecodedData go through decodeUpTo, which walks /Filter in order and pairs each
 * filter with the matching /DecodeParms entry. It passes the bytes through decode one filter at a
 * time. decode handles FlateDecode, with an optional predictor, and CCITTFaxDecode with K below
 * zero, and throws PDFException for anything else. setContent marks bytes as already decoded by
 * dropping both filter keys.
 */
package com.solvalio.android.pdf.objects;

import com.solvalio.android.codec.huffman.DecoderSettings;
import com.solvalio.android.codec.huffman.HuffmanRunDecoder;
import com.solvalio.android.codec.huffman.ScanContext;
import com.solvalio.android.codec.image.BitmapInfo;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.cache.FlateInputStream;
import com.solvalio.android.pdf.cache.PredictorInputStream;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.util.XmlElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream: its dictionary and its raw (still filtered) data.
 */
public class PDFStream extends PDFDictionary {
    private byte[] rawData;

    public PDFStream() {
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    /** The same as getDecodedData. */
    public byte[] getContent() throws PDFException {
        return getDecodedData();
    }

    /** Sets the decoded data: it is kept as it is, without filters. */
    public void setContent(byte[] content) {
        // Both keys must go, or decodeUpTo would run the old filters again over bytes that are
        // already decoded.
        rawData = content;
        remove("Filter");
        remove("DecodeParms");
    }

    /** The same as setContent. */
    public void setFilteredData(byte[] content) {
        setContent(content);
    }

    @Override
    public PDFObject copy() {
        PDFStream copy = (PDFStream) copyEntries(new PDFStream());
        // The copy shares the same byte array rather than a clone of it.
        copy.rawData = rawData;
        return copy;
    }

    /** The entries, and the raw data as hexadecimal in a DATA element. */
    @Override
    public XmlElement toXfdf(String key) throws PDFException {
        XmlElement element = xfdfEntries(xfdfElement("STREAM", key, null, null));
        XmlElement data = new XmlElement("DATA");
        data.setAttribute("MODE", "RAW");
        data.setAttribute("ENCODING", "HEX");
        StringBuilder hex = new StringBuilder();
        // Masking with 0xFF keeps each byte to two digits: byte -1 prints as FF, not FFFFFFFF.
        for (byte b : rawData)
            hex.append(String.format("%02X", b & 0xFF));
        data.setText(hex.toString());
        element.addChild(data);
        return element;
    }

    /** The data with the filters of /Filter undone in order, with their /DecodeParms. */
    public byte[] getDecodedData() throws PDFException {
        return decodeUpTo(null);
    }

    /** The data with the filters before the named one undone (all of them for null). */
    public byte[] decodeUpTo(String stopFilter) throws PDFException {
        PDFObject filter = get("Filter");
        PDFObject parms = get("DecodeParms");
        // A single name counts as one filter and a missing /Filter as zero. With zero, rawData
        // itself comes back, the same array. /Filter [/FlateDecode /CCITTFaxDecode] gives two.
        int count = filter instanceof PDFArray ? ((PDFArray) filter).size() : filter == null ? 0 : 1;
        byte[] data = rawData;

        for (int i = 0; i < count; i++) {
            PDFObject name = filter instanceof PDFArray ? ((PDFArray) filter).get(i) : filter;
            // isName ignores case, and equalsIgnoreCase(null) is false, so a null stopFilter never
            // stops the loop.
            if (name.isName(stopFilter))
                break;
            // An array of parameters is read by index, while a single dictionary serves every
            // filter; an entry that is not a dictionary passes null.
            PDFObject p = parms instanceof PDFArray ? ((PDFArray) parms).get(i) : parms;
            data = decode(data, name.toString(), p instanceof PDFDictionary ? (PDFDictionary) p : null);
        }
        return data;
    }

    /** A key for caching what is read from this stream. */
    public Object getReferenceKey() {
        return this;
    }

    private byte[] decode(byte[] data, String filter, PDFDictionary parms) throws PDFException {
        if (filter.equals("FlateDecode")) {
            InputStream in = new FlateInputStream(new ByteArrayInputStream(data));
            // The predictor stream wraps the inflater, so prediction is undone after inflating; a
            // Predictor of 1 or less leaves it out.
            if (parms != null && PdfNumbers.getInt(parms.get("Predictor")) > 1)
                in = new PredictorInputStream(in, parms);
            return readAll(in);
        }
        if (filter.equals("CCITTFaxDecode") && parms != null && PdfNumbers.getInt(parms.get("K")) < 0) {
            // Without /Columns the width is 1728; without /Rows the height comes from the stream's
            // own /Height.
            int columns = parms.get("Columns") == null ? 1728 : PdfNumbers.getInt(parms.get("Columns"));
            PDFObject rows = parms.get("Rows") == null ? get("Height") : parms.get("Rows");
            BitmapInfo bitmap = new BitmapInfo(columns, PdfNumbers.getInt(rows));
            HuffmanRunDecoder.decodeBlock(new DecoderSettings(), new ScanContext(), data, 0, data.length, bitmap);

            // the decoder sets black pixels to 1; without /BlackIs1 true, black is 0
            PDFObject blackIs1 = parms.get("BlackIs1");
            // An absent or non-boolean /BlackIs1 counts as false, and then every byte is inverted.
            if (!(blackIs1 instanceof PDFBoolean) || !((PDFBoolean) blackIs1).booleanValue())
                for (int i = 0; i < bitmap.pixels.length; i++)
                    bitmap.pixels[i] ^= 0xFF;
            return bitmap.pixels;
        }
        // CCITTFaxDecode without parameters, or with K of zero or more, also ends here.
        throw new PDFException("Unsupported filter: " + filter);
    }

    private static byte[] readAll(InputStream in) throws PDFException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Stops at the first read that returns no bytes, copying at most 8192 bytes per pass.
            for (int n; (n = in.read(buf, 0, buf.length)) > 0;)
                out.write(buf, 0, n);
            return out.toByteArray();
        }
        catch (IOException e) {
            throw new PDFException("Error decoding stream: " + e.getMessage(), e);
        }
    }
}
