/*
 * Checks how a text field widget writes its normal appearance stream. The cases cover the value
 * centred in a 200 by 20 clip, comb cells, wrapped multiline text, auto sized fonts and a quarter
 * turn from /MK /R. Each case starts from a copy of the sample page's text field dictionary with
 * some entries replaced. It then runs the appearance and value updates and reads /AP /N back as
 * text.
 */
package com.solvalio.android.pdf.annotations.stamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvalio.android.pdf.form.fields.FormField;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFNumber;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.objects.PDFString;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.android.pdf.util.PdfNumbers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextFieldWidgetTest {
    /**
     * Both fields are reopened before each test, so edits to dictionaries do not carry over.
     */
    private PDFDocument doc;
    private PDFPage page;

    @Before
    public void open() throws Exception {
        doc = new PDFDocument(getClass().getResourceAsStream("/pdf/annots.pdf"), null);
        page = doc.getPage(0);
        // Runs async tasks on the calling thread, so the updates finish before the stream is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Brings the widget's layout and value up to date, as the viewer's gesture handler does. */
    private static String appearance(TextFieldWidget widget) throws Exception {
        widget.updateAppearance(true, false);
        widget.updateValue(true, false);
        // Runs the work the updates posted to the main looper before /AP is read.
        shadowOf(Looper.getMainLooper()).idle();
        PDFStream n = (PDFStream) ((PDFDictionary) widget.dictionary.get("AP")).get("N");
        return new String(n.getContent());
    }

    /** The page's text field with other entries. */
    private TextFieldWidget widget(Object... entries) throws Exception {
        // The copy leaves the page's own annotation unchanged; entries come in key and value
        // pairs, and an odd count fails on the missing value.
        PDFDictionary dict = (PDFDictionary) ((TextFieldWidget) page.getAnnotations().get(1)).dictionary.copy();
        // Strings become PDF strings and integers PDF numbers; any other value must already be a
        // PDF object.
        for (int i = 0; i < entries.length; i += 2)
            dict.put((String) entries[i], entries[i + 1] instanceof String ? new PDFString((String) entries[i + 1])
                    : entries[i + 1] instanceof Integer ? new PDFNumber((Integer) entries[i + 1]) : (PDFObject) entries[i + 1]);
        // The new widget gets a form field made from the same copied dictionary, so the field and
        // the widget read the same entries.
        return (TextFieldWidget) new TextFieldWidget(1, FormField.create(dict, doc.getAcroForm())).load(dict, page);
    }

    @Test
    public void buildsTheNormalAppearanceFromTheValue() throws Exception {
        TextFieldWidget widget = (TextFieldWidget) page.getAnnotations().get(1);
        // Centred: half of what is left of the 200 wide box after the text's width.
        String x = AnnotationFormats.numberFormat.format((200 - widget.stringWidth("Hello")) / 2);
        String ap = appearance(widget);
        // The /DA text comes first as written, then the font is set again with its size as a
        // float.
        assertTrue(ap, ap.startsWith("/Tx BMC q 0 0 200.0 20.0 re W n\nBT\n/Helv 12 Tf 0 g\n/Helv 12.0 Tf\n" + x + " "));
        assertTrue(ap, ap.endsWith(" Td\n(Hello) Tj\nET \nQ EMC\n"));

        // an existing /N keeps what lies outside its /Tx BMC ... EMC
        PDFStream n = new PDFStream();
        n.setContent("0 g 0 0 5 5 re f /Tx BMC (old) Tj EMC 1 0 0 RG".getBytes());
        PDFDictionary ap2 = new PDFDictionary();
        ap2.put("N", n);
        widget.dictionary.put("AP", ap2);
        String rebuilt = appearance(widget);
        // The square drawn before /Tx BMC stays ahead of the new block, the colour set after EMC
        // follows it, and the old text between them is gone.
        assertTrue(rebuilt, rebuilt.startsWith("0 g 0 0 5 5 re f /Tx BMC q 0 0 200.0 20.0 re W n"));
        assertTrue(rebuilt, rebuilt.endsWith("(Hello) Tj\nET \nQ EMC\n 1 0 0 RG"));
        assertFalse(rebuilt, rebuilt.contains("old"));
    }

    @Test
    public void combPutsOneGlyphInEachCell() throws Exception {
        // 1<<24 is the comb flag and /Q 0 is left alignment; MaxLen 5 splits the 200 wide box into
        // cells.
        TextFieldWidget widget = widget("Ff", 1 << 24, "MaxLen", 5, "V", "ab", "Q", 0);
        // 200 / 5 = 40.
        assertEquals(40, widget.combCellWidth(), 0);
        String a = AnnotationFormats.numberFormat.format((40 - widget.stringWidth("a")) / 2);
        String rest = AnnotationFormats.numberFormat.format(40 - (40 - widget.stringWidth("a")) / 2);
        // Each glyph is centred in its cell by one move, then a second move of 40 less that offset
        // brings the pen to the left edge of the next cell.
        assertTrue(appearance(widget).contains("\n" + a + " 0 Td\n(a) Tj\n" + rest + " 0 Td\n"));
    }

    @Test
    public void multiLineWrapsWordsToTheWidth() throws Exception {
        // 1<<12 is the multiline flag.
        TextFieldWidget widget = widget("Ff", 1 << 12, "V", "one two three four five six seven eight nine ten eleven twelve");
        // Lines are wrapped to the width less the padding on both sides.
        Vector lines = widget.wrapText(widget.getTextField().getValue(), 200 - 2 * widget.getTextPadding());
        assertTrue(lines.size() > 1);
        for (Object line : lines)
            assertTrue((String) line, widget.stringWidth((String) line) <= 200 - 2 * widget.getTextPadding());
        String ap = appearance(widget);
        // The first line is shown with Tj and the next one with the ' operator, which moves to the
        // next line before showing.
        assertTrue(ap, ap.contains("(" + lines.get(0) + ") Tj") && ap.contains("(" + lines.get(1) + ") '"));
        // a word too wide for a line of its own, between other words, is broken too
        for (Object line : widget.wrapText("one " + "abcdefghijklm".repeat(4) + " two", 200 - 2 * widget.getTextPadding()))
            assertTrue((String) line, widget.stringWidth((String) line) <= 200 - 2 * widget.getTextPadding());
    }

    @Test
    public void valueStaysShownWhenFormattingFails() throws Exception {
        TextFieldWidget field = (TextFieldWidget) page.getAnnotations().get(1);
        // An anonymous subclass whose formatting always throws.
        TextFieldWidget widget = (TextFieldWidget) new TextFieldWidget(1, field.getField()) {
            @Override
            public String formatValue(String value) {
                throw new IllegalStateException("format script failed");
            }
        }.load(field.dictionary, page);
        String ap = appearance(widget);
        // The raw value is shown in place of a formatted one.
        assertTrue(ap, ap.contains("(Hello) Tj"));
    }

    @Test
    public void autoSizeFitsTheTextToTheWidget() throws Exception {
        // A font size of 0 in /DA asks for auto sizing.
        TextFieldWidget small = widget("DA", "/Helv 0 Tf 0 g", "V", "Hi");
        // A short value that fits easily gets 12.4, the bound the long value below must stay
        // under.
        assertTrue(appearance(small).contains("\n/Helv 12.4 Tf\n"));

        TextFieldWidget wide = widget("DA", "/Helv 0 Tf 0 g", "V", "a rather long value that will not fit at twelve points");
        appearance(wide);
        // A long value shrinks below that, but stays above 4, and its single line then fits within
        // the padded width.
        assertTrue(wide.getFont().getSize() > 4 && wide.getFont().getSize() < 12.4f);
        assertTrue(wide.stringWidth(wide.getTextField().getValue()) <= 200 - 2 * wide.getTextPadding());
        // The second call writes the size the first one chose.
        assertTrue(appearance(wide).contains("\n/Helv " + wide.getFont().getSize() + " Tf\n"));
    }

    @Test
    public void rotatedWidgetTurnsItsAppearanceIntoItsRectangle() throws Exception {
        PDFDictionary mk = new PDFDictionary();
        mk.put("R", new PDFNumber(90));
        TextFieldWidget widget = widget("MK", mk);
        // A 90 degree turn swaps the clip to 20 wide and 200 high.
        assertTrue(appearance(widget).contains("0 0 20.0 200.0 re W n"));
        PDFStream n = (PDFStream) ((PDFDictionary) widget.dictionary.get("AP")).get("N");
        assertArrayEquals(new float[] {0, 0, 20, 200}, PdfNumbers.toFloatArray(n.get("BBox")), 0.001f);
        // The matrix maps (x, y) to (20 - y, x), a quarter turn under which the 20 by 200 form box
        // becomes 200 wide and 20 high, spanning x from -180 to 20 before it is fitted into /Rect.
        assertArrayEquals(new float[] {0, 1, -1, 0, 20, 0}, PdfNumbers.toFloatArray(n.get("Matrix")), 0.001f);
    }
}
