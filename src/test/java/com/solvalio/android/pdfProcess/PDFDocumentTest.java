package com.solvalio.android.pdfProcess;

import com.solvalio.android.codec.StringDecoder;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PDFDocumentTest {
    private static final String CONTENT = "BT /F1 12 Tf 10 10 Td (Hello) Tj ET";

    private static InputStream data(String name) {
        return PDFDocumentTest.class.getResourceAsStream("/pdf/" + name);
    }

    private static XRefReader reader(PDFContent content, String password) throws Exception {
        return new XRefReader(new PDFSource(content), password == null ? null : () -> password);
    }

    private static XRefReader reader(String name, String password) throws Exception {
        try (InputStream in = data(name)) {
            return reader(new ByteArrayContent(in.readAllBytes()), password);
        }
    }

    private static PDFDictionary firstPage(XRefReader reader) throws PDFException {
        PDFDictionary pages = (PDFDictionary) ((PDFDictionary) reader.getTrailer().get("Root")).get("Pages");
        return (PDFDictionary) ((PDFArray) pages.get("Kids")).get(0);
    }

    /** The sizes and rotations of test/pdf/pages.pdf: MediaBox and Rotate are inherited in part. */
    private static void assertPages(PDFDocument doc) {
        float[][] expected = {{300, 200, 0}, {612, 792, 90}, {100.5f, 50, 180}};
        assertEquals(expected.length, doc.getPageCount());
        for (int i = 0; i < expected.length; i++) {
            PDFPage page = doc.getPage(i);
            assertEquals(i, page.getPageIndex());
            assertArrayEquals(expected[i], new float[] {page.getWidth(), page.getHeight(), page.getRotation()}, 0);
        }
    }

    @Test
    public void cvPdfOpensWithItsPageSize() throws Exception {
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
        for (String name : new String[] {"rc4-40.pdf", "rc4-128.pdf"}) {
            XRefReader reader = reader(name, null);
            PDFDictionary info = (PDFDictionary) reader.getTrailer().get("Info");
            assertEquals("Caf\u00e9 (1)", info.get("Title").toString());
            assertEquals("AB", info.get("Author").toString());
            PDFStream contents = (PDFStream) firstPage(reader).get("Contents");
            assertEquals(CONTENT, new String(contents.getDecodedData(), StandardCharsets.ISO_8859_1).trim());
            assertPages(new PDFDocument(data(name), null));
        }
    }

    @Test
    public void userPasswordIsChecked() throws Exception {
        assertPages(new PDFDocument(data("rc4-user.pdf"), () -> "secret"));
        // the owner password opens it too
        assertEquals(CONTENT, new String(((PDFStream) firstPage(reader("rc4-user.pdf", "o")).get("Contents"))
                .getDecodedData(), StandardCharsets.ISO_8859_1).trim());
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
            assertEquals("The document is empty (zero length).", e.getMessage());
        }
    }

    @Test
    public void ccittG4StreamDecodes() throws Exception {
        // a 16 x 4 image written by the JDK's TIFF writer as CCITT T.6
        PDFStream stream = new PDFStream();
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
        parms.put("BlackIs1", new PDFBoolean(true));
        assertEquals(0x33, stream.getDecodedData()[0]);
    }

    @Test
    public void fileContentGivesTheSameObjects() throws Exception {
        File file = File.createTempFile("pages", ".pdf");
        file.deleteOnExit();
        try (InputStream in = data("objstm.pdf")) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        FileContent content = new FileContent(file);
        XRefReader fromFile = reader(content, null);
        XRefReader fromBytes = reader("objstm.pdf", null);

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
        ResourceNamer namer = new ResourceNamer(fonts, "Font", "F");

        PDFReference font = new PDFReference(reader, 99, 0);
        assertEquals("F2", namer.nameFor(font, resources));
        assertEquals("F2", namer.nameFor(font, resources));
        assertEquals("F3", namer.nameFor(new PDFReference(reader, 98, 0), resources));
        assertSame(font, fonts.getRaw("F2"));

        assertSame(fonts.get("F1"), namer.findFontDict("Helvetica"));
    }

    @Test
    public void stringDecoderUndoesItsEncoding() {
        String encoded = StringDecoder.encode("k3Y9", "Hello World 42 !");
        assertNotEquals("Hello World 42 !", encoded);
        assertEquals("Hello World 42 !", StringDecoder.decode("k3Y9", encoded));
    }

    @Test
    public void parserReadsEscapesHexNamesArraysAndStreamsWithWrongLength() throws Exception {
        byte[] pdf = ("<< /Length 99 /Name#20X (x\\(y\\)\\\\\\101\\\nz\r\n) /Hex <48656C6C 6F7> % comment\n"
                + "/Arr [1 2 0 R -3.5 .5 true null] >>\nstream\r\nRAW DATA\r\nendstream").getBytes(StandardCharsets.ISO_8859_1);
        PDFStream stream = (PDFStream) ObjectReader.readObject(new SourceCursor(new ByteArrayContent(pdf), 0), null);

        assertEquals("x(y)\\Az\n", stream.get("Name X").toString());
        assertArrayEquals("Hellop".getBytes(StandardCharsets.ISO_8859_1), ((PDFString) stream.get("Hex")).getBytes());
        PDFArray array = (PDFArray) stream.get("Arr");
        assertEquals(6, array.size());
        assertEquals(1, array.get(0).intValue());
        assertEquals(new PDFReference(null, 2, 0), array.getRaw(1));
        assertEquals(-3.5, array.get(2).doubleValue(), 0);
        assertEquals(0.5, array.get(3).doubleValue(), 0);
        assertTrue(array.get(4) instanceof PDFBoolean);
        assertTrue(array.get(5) instanceof PDFNull);
        assertEquals("RAW DATA", new String(stream.getRawData(), StandardCharsets.ISO_8859_1));
    }
}
