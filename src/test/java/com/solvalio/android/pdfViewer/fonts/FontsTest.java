package com.solvalio.android.pdfViewer.fonts;

import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;
import com.solvalio.android.pdfViewer.fonts.encryption.DecryptingInputStream;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import static org.junit.Assert.assertEquals;

public class FontsTest {

    static String decode(String encoding, int... codes) {
        byte[] data = new byte[codes.length];
        for (int i = 0; i < codes.length; i++)
            data[i] = (byte) codes[i];
        return new String(FontEncoding.getEncoding(encoding).decode(data));
    }

    @Test
    public void eachNamedEncodingMapsCodesToText() {
        assertEquals("A\u2019\u2018\ufb01", decode("StandardEncoding", 0x41, 0x27, 0x60, 0xae));
        assertEquals("\u20ac\u2022\u00e9", decode("WinAnsiEncoding", 0x80, 0x7f, 0xe9));
        assertEquals("\u00c4\u00e9\u2122", decode("MacRomanEncoding", 0x80, 0x8e, 0xaa));
        assertEquals("\u03b1\u2200\u2211", decode("SymbolEncoding", 0x61, 0x22, 0xe5));
        assertEquals("\u2701\u2766", decode("ZapfDingbatsEncoding", 0x21, 0xa6));
        assertEquals("\u00bd\uf731", decode("ExpertEncoding", 0xbd, 0x31));
        assertEquals("\uf761\u00bd", decode("MacExpertEncoding", 0x61, 0x48));
        assertEquals("\u20ac\u02d8", decode("PDFDocEncoding", 0xa0, 0x18));
        assertEquals("\u0001\u00ff", decode("IdentityEncoding", 0x01, 0xff));
        assertEquals(0xe9, FontEncoding.getEncoding("WinAnsiEncoding").getCode('\u00e9'));
    }

    @Test
    public void differencesMapTheirGlyphNames() {
        // /Differences [65 /Adieresis /germandbls 100 /a12]
        Vector<String> names = new Vector<>();
        names.setSize(256);
        names.set(65, "Adieresis");
        names.set(66, "germandbls");
        names.set(100, "a12");
        FontEncoding custom = new FontEncoding(names);
        assertEquals("\u00c4\u00df\u261e", new String(custom.decode(new byte[] {65, 66, 100})));
        assertEquals(66, custom.getCode('\u00df'));
        assertEquals('\ufffd', custom.getGlyph(67));
    }

    @Test
    public void cloneWithDifferencesFindsItsNewGlyphs() {
        FontEncoding base = FontEncoding.getEncoding("WinAnsiEncoding");
        assertEquals(0x41, base.getCode('A'));
        FontEncoding clone = (FontEncoding) base.clone();
        clone.setGlyph(0x80, '\u03a9', "Omega");
        assertEquals(0x80, clone.getCode('\u03a9'));
        assertEquals(1, clone.encode("\u03a9", true).length);
        // a later change is seen too, after the lookups above built the reverse map
        clone.setGlyph(0x41, '\u03b2', "beta");
        assertEquals(0x41, clone.getCode('\u03b2'));
    }

    /** Type 1 eexec encryption (key 55665) of four lead bytes and the text. */
    static byte[] encrypt(String text) {
        byte[] plain = ("1234" + text).getBytes(StandardCharsets.ISO_8859_1);
        byte[] cipher = new byte[plain.length];
        int r = 55665;
        for (int i = 0; i < plain.length; i++) {
            int c = (plain[i] & 0xFF) ^ (r >> 8);
            r = ((c + r) * 52845 + 22719) & 0xFFFF;
            cipher[i] = (byte) c;
        }
        return cipher;
    }

    static String readAll(InputStream in, int n) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++)
            out.write(in.read());
        return out.toString("ISO-8859-1");
    }

    @Test
    public void eexecSectionDecryptsFromBinaryAndHex() throws IOException {
        String text = "dup /Private 8 dict dup begin";
        byte[] cipher = encrypt(text);

        // binary, behind a PFB segment header (0x80, type 2, length)
        ByteArrayOutputStream pfb = new ByteArrayOutputStream();
        pfb.write(new byte[] {(byte) 0x80, 2, (byte) cipher.length, 0, 0, 0});
        pfb.write(cipher);
        assertEquals(text, readAll(new DecryptingInputStream(new ByteArrayInputStream(pfb.toByteArray()), true), text.length()));

        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < cipher.length; i++)
            hex.append(String.format("%02X", cipher[i] & 0xFF)).append(i % 16 == 15 ? "\n" : "");
        InputStream hexIn = new ByteArrayInputStream(hex.toString().getBytes(StandardCharsets.ISO_8859_1));
        InputStream hexDecrypted = new DecryptingInputStream(hexIn, false);
        assertEquals(text, readAll(hexDecrypted, text.length()));
        assertEquals(-1, hexDecrypted.read());
    }
}
