/*
 * Exercises the PDF reading stack from bytes to pages. XRefReader over a PDFSource finds objects
 * through xref tables, xref streams and object streams. It rebuilds the table by scanning when
 * startxref is wrong or missing, and decrypts RC4 documents with a password supplier; PDFDocument
 * builds the page list on top. Other tests feed small inputs with fixed expected output to filters
 * (CCITT, Flate with a predictor), the object parser, buffered filter streams, the RC4 cipher,
 * ResourceNamer and StringDecoder. Sample files come from the classpath under /pdf/ or from the
 * app's assets.
 */
package com.solvalio.android.pdfProcess;

import com.solvalio.android.codec.StringDecoder;
import com.solvalio.android.crypto.Rc4Cipher;
import com.solvalio.android.pdf.cache.BufferedFilterInputStream;
import com.solvalio.android.pdf.cache.FlateInputStream;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFBoolean;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFName;
import com.solvalio.android.pdf.objects.PDFNull;
import com.solvalio.android.pdf.objects.PDFNumber;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFReference;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.objects.PDFString;
import com.solvalio.android.pdf.source.PDFContent;
import com.solvalio.android.pdf.source.PDFSource;
import com.solvalio.android.pdf.xref.ByteArrayContent;
import com.solvalio.android.pdf.xref.FileContent;
import com.solvalio.android.pdf.xref.ObjectReader;
import com.solvalio.android.pdf.xref.SourceCursor;
import com.solvalio.android.pdf.xref.XRefReader;
import com.solvalio.android.pdfViewer.resources.ResourceNamer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.zip.DeflaterOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PDFDocumentTest {
    /**
     * The page content stream that each RC4 sample must decrypt and decode to, compared after
     * trimming.
     */
    private static final String CONTENT = "BT /F1 12 Tf 10 10 Td (Hello) Tj ET";

    private static InputStream data(String name) {
        // getResourceAsStream returns null when the resource is not on the classpath.
        return PDFDocumentTest.class.getResourceAsStream("/pdf/" + name);
    }

    private static XRefReader reader(PDFContent content, String password) throws Exception {
        // A null password gives no supplier at all; any other value is wrapped in a supplier that
        // returns it.
        return new XRefReader(new PDFSource(content), password == null ? null : () -> password);
    }

    private static XRefReader reader(String name, String password) throws Exception {
        // The whole file is read into memory and the stream closed before the reader is built, so
        // the reader works only on the bytes.
        try (InputStream in = data(name)) {
            return reader(new ByteArrayContent(in.readAllBytes()), password);
        }
    }

    /** Object 1 of the file, as text. */
    private static String object1(String pdf) throws Exception {
        // ISO-8859-1 turns each char into one byte, so offsets counted in chars, as the tests
        // below do for xref positions, are byte offsets in the file.
        XRefReader reader = reader(new ByteArrayContent(pdf.getBytes(StandardCharsets.ISO_8859_1)), null);
        return String.valueOf(reader.getObject(new PDFReference(reader, 1, 0)));
    }

    private static PDFDictionary firstPage(XRefReader reader) throws PDFException {
        // Follows Root to Pages and takes the first of its Kids, treating it as a page.
        PDFDictionary pages = (PDFDictionary) ((PDFDictionary) reader.getTrailer().get("Root")).get("Pages");
        return (PDFDictionary) ((PDFArray) pages.get("Kids")).get(0);
    }

    /** The sizes and rotations of test/pdf/pages.pdf: MediaBox and Rotate are inherited in part. */
    private static void assertPages(PDFDocument doc) {
        // One row per page: width, height and rotation in degrees. The three files checked with it
        // hold the same pages in different file layouts, so one table fits all of them.
        float[][] expected = {{300, 200, 0}, {612, 792, 90}, {100.5f, 50, 180}};
        assertEquals(expected.length, doc.getPageCount());
        for (int i = 0; i < expected.length; i++) {
            PDFPage page = doc.getPage(i);
            // Each page must report its own position in the document.
            assertEquals(i, page.getPageIndex());
            assertArrayEquals(expected[i], new float[] {page.getWidth(), page.getHeight(), page.getRotation()}, 0);
        }
    }

    @Test
    public void cvPdfOpensWithItsPageSize() throws Exception {
        // The path is relative to the working directory of the run, which must be the module root.
        try (InputStream in = new FileInputStream("src/main/assets/cv.pdf")) {
            PDFDocument doc = new PDFDocument(in, null);
            assertEquals(1, doc.getPageCount());
            assertEquals(300, doc.getPage(0).getWidth(), 0);
            assertEquals(200, doc.getPage(0).getHeight(), 0);
        }
    }

    @Test
    public void pageSizeAndRotationAreInheritedThroughThePageTree() throws Exception {
        assertPages(new PDFDocument(data("pages.pdf"), null));
    }

    @Test
    public void xrefStreamWithObjectStreamsOpens() throws Exception {
        assertPages(new PDFDocument(data("objstm.pdf"), null));
    }

    @Test
    public void wrongXrefOffsetsAreRebuilt() throws Exception {
        assertPages(new PDFDocument(data("broken.pdf"), null));
    }

    @Test
    public void rc4DocumentsWithEmptyUserPasswordAreDecrypted() throws Exception {
        // Both key lengths go through the same checks: strings in the Info dictionary, the first
        // page's content stream, and then the whole document through PDFDocument.
        for (String name : new String[] {"rc4-40.pdf", "rc4-128.pdf"}) {
            // No password supplier is given, so these files must open with the empty user
            // password.
            XRefReader reader = reader(name, null);
            PDFDictionary info = (PDFDictionary) reader.getTrailer().get("Info");
            // The title holds an accented letter and parentheses, so string decryption and escape
            // handling are both checked.
            assertEquals("Caf\u00e9 (1)", info.get("Title").toString());
            assertEquals("AB", info.get("Author").toString());
            PDFStream contents = (PDFStream) firstPage(reader).get("Contents");
            assertEquals(CONTENT, new String(contents.getDecodedData(), StandardCharsets.ISO_8859_1).trim());
            assertPages(new PDFDocument(data(name), null));
        }
    }

    @Test
    public void userPasswordIsChecked() throws Exception {
        // The user password opens the file, and the next statement checks that the owner password
        // "o" opens it as well.
        assertPages(new PDFDocument(data("rc4-user.pdf"), () -> "secret"));
        // the owner password opens it too
        assertEquals(CONTENT, new String(((PDFStream) firstPage(reader("rc4-user.pdf", "o")).get("Contents"))
                .getDecodedData(), StandardCharsets.ISO_8859_1).trim());
        // A wrong password and no supplier at all must both end in PDFException. fail throws an
        // AssertionError, which the catch does not take, so a file that opens fails the test.
        for (String wrong : new String[] {"wrong", null}) {
            try {
                new PDFDocument(data("rc4-user.pdf"), wrong == null ? null : () -> wrong);
                fail("opened with password " + wrong);
            }
            catch (PDFException expected) {
            }
        }
    }

    @Test
    public void emptyInputEndsInPDFException() throws Exception {
        try {
            new PDFDocument(new ByteArrayInputStream(new byte[0]), null);
            fail();
        }
        catch (PDFException e) {
            // The exact message is compared, so rewording it breaks this test.
            assertEquals("The document is empty (zero length).", e.getMessage());
        }
    }

    @Test
    public void ccittG4StreamDecodes() throws Exception {
        // a 16 x 4 image written by the JDK's TIFF writer as CCITT T.6
        PDFStream stream = new PDFStream();
        // K of -1 selects pure two-dimensional Group 4 coding; 16 columns make 2 bytes per row, so
        // 4 rows decode to the 8 bytes below.
        stream.put("Filter", new PDFName("CCITTFaxDecode"));
        PDFDictionary parms = new PDFDictionary();
        parms.put("K", new PDFNumber(-1));
        parms.put("Columns", new PDFNumber(16));
        parms.put("Rows", new PDFNumber(4));
        stream.put("DecodeParms", parms);
        stream.setRawData(new byte[] {0x2F, (byte) 0x97, (byte) 0xCB, (byte) 0xE1, 0x58, 0x6A, (byte) 0xEC, 0x30,
                0x76, 0x18, 0x38, 0x00, (byte) 0x80, 0x08});

        // without /BlackIs1, black pixels are 0
        assertArrayEquals(new byte[] {(byte) 0xCC, (byte) 0xCC, (byte) 0xE3, (byte) 0x8E, (byte) 0xF0, (byte) 0xF0,
                (byte) 0xF8, 0x3E}, stream.getDecodedData());
        // BlackIs1 inverts each pixel, so the first byte, 0xCC without it, becomes its complement
        // 0x33. Calling getDecodedData again after the change gives the new result, so the first
        // result is not reused.
        parms.put("BlackIs1", new PDFBoolean(true));
        assertEquals(0x33, stream.getDecodedData()[0]);
    }

    @Test
    public void fileContentGivesTheSameObjects() throws Exception {
        // The sample is copied to a temporary file so that FileContent reads from disk what
        // ByteArrayContent holds in memory.
        File file = File.createTempFile("pages", ".pdf");
        file.deleteOnExit();
        try (InputStream in = data("objstm.pdf")) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        FileContent content = new FileContent(file);
        XRefReader fromFile = reader(content, null);
        XRefReader fromBytes = reader("objstm.pdf", null);

        // Objects 1 to 9 are compared as text; String.valueOf also turns a null result into "null"
        // instead of throwing.
        for (int i = 1; i <= 9; i++) {
            PDFObject a = fromFile.getObject(new PDFReference(fromFile, i, 0));
            PDFObject b = fromBytes.getObject(new PDFReference(fromBytes, i, 0));
            assertEquals(String.valueOf(b), String.valueOf(a));
            if (a instanceof PDFStream)
                assertArrayEquals(((PDFStream) b).getDecodedData(), ((PDFStream) a).getDecodedData());
            // a reference resolves to the same instance every time
            assertSame(a, new PDFReference(fromFile, i, 0).resolve());
        }
        content.close();
    }

    @Test
    public void resourceNamerHandsOutUniqueNamesAndFindsFontsByBaseFont() throws Exception {
        XRefReader reader;
        try (InputStream in = new FileInputStream("src/main/assets/cv.pdf")) {
            reader = reader(new ByteArrayContent(in.readAllBytes()), null);
        }
        PDFDictionary resources = (PDFDictionary) firstPage(reader).get("Resources");
        PDFDictionary fonts = (PDFDictionary) resources.get("Font");
        // The namer works on the first page's font dictionary, and the names it hands out start
        // with "F".
        ResourceNamer namer = new ResourceNamer(fonts, "Font", "F");

        PDFReference font = new PDFReference(reader, 99, 0);
        // "F1" is already taken in the dictionary, so the first new reference gets "F2", and
        // asking again for the same reference gives the same name.
        assertEquals("F2", namer.nameFor(font, resources));
        assertEquals("F2", namer.nameFor(font, resources));
        // A different reference gets the next free name.
        assertEquals("F3", namer.nameFor(new PDFReference(reader, 98, 0), resources));
        // The namer stores the reference itself under the new name, and getRaw returns it without
        // resolving it.
        assertSame(font, fonts.getRaw("F2"));

        // Looking up by BaseFont finds the dictionary already stored under "F1".
        assertSame(fonts.get("F1"), namer.findFontDict("Helvetica"));
    }

    @Test
    public void stringDecoderUndoesItsEncoding() {
        // This is a round trip only: the encoded form must differ from the input, and decoding
        // with the same key must give the input back.
        String encoded = StringDecoder.encode("k3Y9", "Hello World 42 !");
        assertNotEquals("Hello World 42 !", encoded);
        assertEquals("Hello World 42 !", StringDecoder.decode("k3Y9", encoded));
    }

    @Test
    public void parserReadsEscapesHexNamesArraysAndStreamsWithWrongLength() throws Exception {
        // The input covers a name with #20 for a space, a literal string with escaped parentheses
        // and backslash, an octal escape, a backslash at line end and a raw CR LF. It also holds a
        // hex string with a space and an odd digit count, a comment, and an array with a
        // reference. /Length 99 is more than the stream holds.
        byte[] pdf = ("<< /Length 99 /Name#20X (x\\(y\\)\\\\\\101\\\nz\r\n) /Hex <48656C6C 6F7> % comment\n"
                + "/Arr [1 2 0 R -3.5 .5 true null] >>\nstream\r\nRAW DATA\r\nendstream").getBytes(StandardCharsets.ISO_8859_1);
        PDFStream stream = (PDFStream) ObjectReader.readObject(new SourceCursor(new ByteArrayContent(pdf), 0), null);

        // \101 is octal for 'A'. The backslash before the newline joins the lines and drops the
        // newline, and CR LF inside the string reads as a single newline.
        assertEquals("x(y)\\Az\n", stream.get("Name X").toString());
        // The space inside the hex string is skipped, and the odd last digit 7 is completed with a
        // 0, giving 0x70.
        assertArrayEquals("Hellop".getBytes(StandardCharsets.ISO_8859_1), ((PDFString) stream.get("Hex")).getBytes());
        PDFArray array = (PDFArray) stream.get("Arr");
        // "2 0 R" counts as one element, so the eight tokens form six items.
        assertEquals(6, array.size());
        assertEquals(1, array.get(0).intValue());
        // getRaw gives the reference as parsed, not the object it points to.
        assertEquals(new PDFReference(null, 2, 0), array.getRaw(1));
        assertEquals(-3.5, array.get(2).doubleValue(), 0);
        assertEquals(0.5, array.get(3).doubleValue(), 0);
        assertTrue(array.get(4) instanceof PDFBoolean);
        assertTrue(array.get(5) instanceof PDFNull);
        // The data ends at the line break before endstream, not after the 99 bytes /Length names,
        // which would run past the end of the input.
        assertEquals("RAW DATA", new String(stream.getRawData(), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void tiffPredictor2DecodesEachBitDepth() throws Exception {
        // bits per component, colors, columns, then two rows as encoded and as decoded (hex)
        String[][] cases = {{"1", "3", "8", "aecf1d571e6e", "b9f13a5c8f9d"}, {"2", "2", "3", "dd90ced0", "da30ca70"},
                {"4", "1", "3", "9ab0e560", "93e0e390"}, {"16", "1", "2", "1234dddbf00f2225", "1234f00ff00f1234"}};
        // Predictor 2 is the TIFF predictor: each component is stored as the difference from the
        // same component of the pixel to its left, row by row.
        String[] keys = {"BitsPerComponent", "Colors", "Columns"};
        // A row takes bits times colors times columns, rounded up to whole bytes: 24 bits make 3
        // bytes, 12 bits make 2 (twice), and 32 bits make 4. The hex of each case holds two such
        // rows.
        for (String[] c : cases) {
            PDFStream stream = new PDFStream();
            stream.put("Filter", new PDFName("FlateDecode"));
            PDFDictionary parms = new PDFDictionary();
            parms.put("Predictor", new PDFNumber(2));
            for (int i = 0; i < keys.length; i++)
                parms.put(keys[i], new PDFNumber(Integer.parseInt(c[i])));
            stream.put("DecodeParms", parms);
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // The rows are deflated first, so decoding runs Flate and then the predictor, as
            // Filter and DecodeParms say.
            try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
                out.write(HexFormat.of().parseHex(c[3]));
            }
            stream.setRawData(zipped.toByteArray());

            // The bit depth is the failure message, so a failure shows which case broke.
            assertEquals(c[0] + " bits", c[4], HexFormat.of().formatHex(stream.getDecodedData()));
        }
    }

    @Test
    public void bufferedStreamsGiveTheirBytesThenTheError() throws Exception {
        // This fillBuffer puts one byte, 7, into the buffer and records an error at the same time.
        BufferedFilterInputStream oneByteThenError = new BufferedFilterInputStream(null, 1, 1, 0) {
            @Override
            public void fillBuffer() {
                buf[end++] = 7;
                error = new IOException("broken");
            }
        };
        // the error of an inner stream is the outer one's, not an end of data
        InputStream nested = new FlateInputStream(new FlateInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3})));

        assertEquals(7, oneByteThenError.read());
        // The first stream has already given its one byte, so its next read must throw the stored
        // error; the nested one must throw on its first read. fail throws an AssertionError, which
        // the catch does not take.
        for (InputStream in : new InputStream[] {oneByteThenError, nested}) {
            try {
                in.read();
                fail();
            }
            catch (IOException expected) {
            }
        }
    }

    @Test
    public void aClonedRc4CipherGoesOnWithTheSameKeystream() {
        Rc4Cipher cipher = new Rc4Cipher(new byte[] {1, 2, 3, 4, 5}, 0, 5);
        // Processing 3 bytes first moves the cipher past its starting state, so the clone has to
        // carry the current state, not just the key.
        cipher.process(new byte[3], new byte[3]);
        Rc4Cipher copy = (Rc4Cipher) cipher.clone();
        byte[] a = new byte[8], b = new byte[8];

        cipher.process(new byte[8], a);
        copy.process(new byte[8], b);

        // Both go on from the same point, so they must give the same 8 bytes.
        assertArrayEquals(a, b);
    }

    @Test
    public void rebuildingCopesWithAFinalNumberAndAStartxrefWithoutOne() throws Exception {
        // startxref 999 is past the end, so the file is scanned
        String head = "%PDF-1.4\n1 0 obj\n(old)\nendobj\ntrailer\n<< /Size 2 >>\nstartxref\n";
        // The head ends right after startxref, so each case finishes the file in its own way.
        assertEquals("old", object1(head + "999"));
        // The trailing "2 0" looks like the start of an object header cut off at the end of the
        // file, and the scan must still find object 1.
        assertEquals("old", object1(head + "999\n%%EOF\n2 0"));
        // the update after a startxref without its number is still read
        assertEquals("new", object1(head + "%%EOF\n1 0 obj\n(new)\nendobj\ntrailer\n<< /Size 2 >>\nstartxref\n999\n%%EOF\n"));
    }

    @Test
    public void aPrevBackToTheSameTableIsReadOnce() throws Exception {
        // the table, not a scan of the file, picks the first of the two copies of object 1
        String objects = "%PDF-1.4\n1 0 obj\n(a)\nendobj\n1 0 obj\n(b)\nendobj\n";
        // Each char is one byte, so the offset of "xref" is the length of everything before it.
        // The entry 0000000009 points just past the 9-char "%PDF-1.4\n" to the first copy, "(a)".
        // /Prev names that same offset again, and the reader must still finish.
        int xref = objects.length();
        assertEquals("a", object1(objects + "xref\n0 2\n0000000000 65535 f \n0000000009 00000 n \ntrailer\n<< /Size 2 /Prev "
                + xref + " >>\nstartxref\n" + xref + "\n%%EOF\n"));
    }

    @Test
    public void aScannedUpdateXrefStreamWinsOverItsPrev() throws Exception {
        // object 1 is in object stream 2, then in object stream 4 of an update; the NULs after %%EOF
        // hide startxref, so the file is scanned
        StringBuilder pdf = new StringBuilder("%PDF-1.5\n");
        // Holds the offset of the latest xref stream, used as /Prev of the next one and at the end
        // as the startxref value.
        int prev = 0;
        for (int i = 2; i <= 4; i += 2) {
            // Each object stream holds one object: its header "1 0 " is 4 bytes, matching /First
            // 4, and "1 0 (old)" or "1 0 (new)" is 9 bytes, matching /Length 9.
            pdf.append(i + " 0 obj\n<< /Type /ObjStm /N 1 /First 4 /Length 9 >>\nstream\n1 0 (" + (i == 2 ? "old" : "new")
                    + ")\nendstream\nendobj\n");
            int xref = pdf.length();
            // i + 1 is added before the string is joined, so the xref streams are objects 3 and 5.
            // The three data bytes, one per /W field, are entry type 2 (an object in an object
            // stream), the stream number i and index 0. They describe object 1, the one object
            // /Index names.
            pdf.append(i + 1 + " 0 obj\n<< /Type /XRef /Index [1 1] /W [1 1 1] /Length 3" + (prev > 0 ? " /Prev " + prev : "")
                    + " >>\nstream\n\2" + (char) i + "\0\nendstream\nendobj\n");
            prev = xref;
        }
        // startxref names the update's xref stream, but the 2048 NULs after %%EOF keep it from
        // being found, so the scan must choose between the two xref streams.
        pdf.append("startxref\n" + prev + "\n%%EOF\n").append("\0".repeat(2048));

        // The update's copy, "new", must win.
        assertEquals("new", object1(pdf.toString()));
    }
}
