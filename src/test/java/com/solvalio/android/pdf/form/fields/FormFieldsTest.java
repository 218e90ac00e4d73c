/*
 * Builds field dictionaries in memory and checks the form model over them. The checks cover full
 * names and kinds in the field tree, radio and check box states written to each widget's /AS,
 * choice options as export and display pairs, and the text colour read from and written to /DA.
 */
package com.solvalio.android.pdf.form.fields;

import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFName;
import com.solvalio.android.pdf.objects.PDFNumber;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Vector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The form model over field dictionaries made here: the field tree, button states, choice options
 * and the /DA text colour.
 */
@RunWith(RobolectricTestRunner.class)
public class FormFieldsTest {

    /**
     * Takes key and value pairs; an odd count fails on the missing value.
     */
    private static PDFDictionary dict(Object... entries) {
        PDFDictionary dict = new PDFDictionary();
        for (int i = 0; i < entries.length; i += 2)
            dict.put((String) entries[i], (PDFObject) entries[i + 1]);
        return dict;
    }

    private static PDFArray array(PDFObject... items) {
        PDFArray array = new PDFArray();
        for (PDFObject item : items)
            array.add(item);
        return array;
    }

    /**
     * A widget whose normal appearance has an on state under the given name, and Off.
     */
    private static PDFDictionary widget(String onState) {
        return dict("Subtype", new PDFName("Widget"), "AP", dict("N", dict(onState, new PDFDictionary(), "Off", new PDFDictionary())));
    }

    private static AcroForm form(PDFDictionary... fields) throws Exception {
        // /CO, the calculation order, holds only the last field given; the second argument is
        // null.
        return new AcroForm(dict("Fields", array(fields), "CO", array(fields[fields.length - 1])), null);
    }

    @Test
    public void treeGivesFullNamesKindsAndCalculationOrder() throws Exception {
        PDFDictionary street = dict("T", new PDFString("street"));
        // The second kid has no /T, so it is a widget rather than a field, and street has no /FT
        // of its own.
        PDFDictionary address = dict("T", new PDFString("address"), "FT", new PDFName("Tx"), "Kids", array(street, widget("On")));
        street.put("Parent", address);
        PDFDictionary list = dict("T", new PDFString("list"), "FT", new PDFName("Ch"));
        AcroForm form = form(address, list);

        // Fields come parent first, with full names joined by dots; the widget kid is not listed.
        assertEquals(Arrays.asList(form.getField("address"), form.getField("address.street"), form.getField("list")), form.getFields());
        assertEquals(Arrays.asList(form.getField("address.street")), form.getField("address").getKids());
        // street takes /FT Tx from its parent.
        assertTrue(form.getField("address.street") instanceof TextFormField);
        assertTrue(form.getField("list") instanceof ListFormField);
        // Matches /CO, which holds only list.
        assertEquals(Arrays.asList(form.getField("list")), form.getCalculationOrder());
    }

    @Test
    public void buttonValueTurnsOnlyItsWidgetOn() throws Exception {
        PDFDictionary red = widget("Red"), blue = widget("Blue");
        PDFDictionary box = widget("Yes");
        box.put("T", new PDFString("box"));
        box.put("FT", new PDFName("Btn"));
        // 1<<15 is the radio flag; the kids' on state names Red and Blue become the options.
        AcroForm form = form(dict("T", new PDFString("color"), "FT", new PDFName("Btn"), "Ff", new PDFNumber(1 << 15),
                "Kids", array(red, blue)), box);
        RadioButtonGroupFormField color = (RadioButtonGroupFormField) form.getField("color");
        CheckBoxFormField check = (CheckBoxFormField) form.getField("box");

        assertEquals(Arrays.asList("Red", "Blue"), color.getOptions());
        color.setValue("Blue", false, new Integer[1]);
        // Choosing Blue writes Off to the other widget's /AS.
        assertEquals("Off", red.get("AS").toString());
        assertEquals("Blue", blue.get("AS").toString());
        // A value that matches no widget leaves both widgets Off.
        color.setValue("Green", false, new Integer[1]);
        assertEquals("Off", blue.get("AS").toString());

        // With no /V or /AS the box reads as Off.
        assertEquals("Off", check.getValue());
        check.setValue("Yes", false, new Integer[1]);
        assertEquals("Yes", box.get("AS").toString());
        // null sets the box back to Off.
        check.setValue(null, false, new Integer[1]);
        assertEquals("Off", check.getValue());
    }

    @Test
    public void choiceOptionsPairExportAndDisplay() throws Exception {
        // 1<<21 is the multiselect flag; /Opt mixes a plain string with an export and display
        // pair.
        PDFDictionary dict = dict("T", new PDFString("size"), "FT", new PDFName("Ch"), "Ff", new PDFNumber(1 << 21),
                "Opt", array(new PDFString("S"), array(new PDFString("m"), new PDFString("Medium"))));
        ListFormField size = (ListFormField) form(dict).getField("size");

        assertEquals(Arrays.asList("S", "m"), size.getExportOptions());
        assertEquals(Arrays.asList("S", "Medium"), size.getDisplayOptions());
        // Indices are found by export value only: m is 1, and the display text Medium gives -1.
        assertArrayEquals(new int[] { 1, -1 }, size.getIndices(new Vector(Arrays.asList("m", "Medium"))));

        // Values come back in the order of the indices given, not in option order.
        size.setValues(size.getValues(new int[] { 1, 0 }));
        assertEquals(Arrays.asList("m", "S"), size.getValues());

        // Options whose export and display differ are written as pairs, equal ones as plain
        // strings.
        size.setOptions(new Vector(Arrays.asList("1", "L")), new Vector(Arrays.asList("One", "L")));
        PDFArray opt = (PDFArray) dict.get("Opt");
        assertEquals("One", ((PDFArray) opt.get(0)).get(1).toString());
        assertEquals("L", opt.get(1).toString());
    }

    @Test
    public void textColourIsReadFromAndWrittenToTheDA() throws Exception {
        // Gray 0.5 gives 0x80 in each channel; rg and CMYK k are read too, 1 0 0 0 k being cyan.
        assertEquals(0xFF808080, new FontSettings("/Helv 12 Tf 0.5 g").getTextColor());
        assertEquals(0xFF0000FF, new FontSettings("0 0 1 rg /Helv 0 Tf").getTextColor());
        assertEquals(0xFF00FFFF, new FontSettings("/Helv 9 Tf 1 0 0 0 k").getTextColor());

        PDFDictionary dict = dict("T", new PDFString("t"), "FT", new PDFName("Tx"), "DA", new PDFString("/Helv 12 Tf 0 g"));
        FormField field = form(dict).getField("t");
        field.setTextColor(0xFFFF0000);
        // The colour operator is replaced with rg and three decimals, and the font part is kept.
        assertEquals("/Helv 12 Tf 1.000 0.000 0.000 rg", dict.get("DA").toString());
        assertEquals(12f, field.getFontSettings().getFontSize(), 0);
        assertEquals(0xFFFF0000, field.getFontSettings().getTextColor());
    }
}
