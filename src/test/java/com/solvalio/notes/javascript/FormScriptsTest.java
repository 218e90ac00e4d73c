/*
 * Runs the form scripts of the form-scripts.pdf test resource through the document's
 * EventDispatcher, under Robolectric. A fresh document and dispatcher are opened before each test,
 * so a change made by one test does not reach the next. The tests set field values or dispatch
 * document-level scripts as open events. They then read results back through AcroForm, the latest
 * alert dialog, or the log.
 */
package com.solvalio.notes.javascript;

import android.app.Activity;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.form.fields.AcroForm;
import com.solvalio.android.pdf.form.fields.CheckBoxFormField;
import com.solvalio.android.pdf.form.fields.ComboFormField;
import com.solvalio.android.pdf.form.fields.FormField;
import com.solvalio.android.pdf.form.fields.RadioButtonGroupFormField;
import com.solvalio.android.pdf.form.fields.TextFormField;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFName;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFReference;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfViewer.actions.JSAction;
import com.solvalio.notes.javascript.format.EventDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The form scripts of form-scripts.pdf, run through the document's EventDispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class FormScriptsTest {
    private EventDispatcher dispatcher;
    private AcroForm form;

    @Before
    public void open() throws Exception {
        // The file is read from the test classpath.
        PDFDocument doc = new PDFDocument(getClass().getResourceAsStream("/pdf/form-scripts.pdf"), null);
        // The dispatcher is built for an activity that has gone through its setup lifecycle.
        dispatcher = doc.getEventDispatcher(Robolectric.buildActivity(Activity.class).setup().get());
        form = doc.getAcroForm();
    }

    /**
     * Casts without checking, so a name that is not a text field throws ClassCastException.
     */
    private TextFormField text(String name) {
        return (TextFormField) form.getField(name);
    }

    /** Runs a document-level script. */
    private void run(String script) {
        // The script is wrapped in a JSAction and dispatched as if the document had just opened.
        dispatcher.dispatchOpen(new JSAction(script));
    }

    @Test
    public void formatScriptsShowTheValue() {
        // The stored values are 1234.5 and a date, and the format scripts are expected to render
        // them as $1,234.50 and 2024-03-07.
        assertEquals("$1,234.50", text("price").formatValue(text("price").getValue()));
        assertEquals("2024-03-07", text("date").formatValue(text("date").getValue()));
    }

    @Test
    public void keystrokeAndValidateScriptsRejectValues() throws Exception {
        // A one-element holder that setValue writes into; after the rejected keystroke it is
        // expected to hold 1.
        Integer[] done = { 0 };
        // "12a" is rejected, so the stored 1234.5 stays.
        text("price").setValue("12a", true, true, false, done);
        assertEquals("1234.5", text("price").getValue());
        assertEquals(1, (int) done[0]);

        // 500 is refused and the old value 5 stays, while 50 is accepted.
        text("qty").setValue("500", false, true, false, done);
        assertEquals("5", text("qty").getValue());
        text("qty").setValue("50", false, true, false, done);
        assertEquals("50", text("qty").getValue());
    }

    @Test
    public void calculateScriptSumsFields() throws Exception {
        // Only this call passes true as the last flag, and the total is expected to become 12.
        text("a").setValue("10", false, true, true, new Integer[1]);
        assertEquals("12", text("total").getValue());
    }

    @Test
    public void scriptsReachFields() {
        // printf gives "3 at 1.50". insertItemAt with index -1 appends 'XL' with export value
        // 'xl'. JavaScript months start at 0, so new Date(2024, 2, 7) is 7 March. getItemAt(1,
        // true) gives export value 'm' and getItemAt(1, false) gives display 'M'. numItems is 4
        // after the insert.
        run("this.getField('name').value = util.printf('%d at %.2f', 3, 1.5);"
                + "this.getField('agree').value = 'Yes';"
                + "this.getField('color').value = 'Blue';"
                + "var size = this.getField('size');"
                + "size.insertItemAt('XL', 'xl', -1);"
                + "this.getField('date').value = util.printd('yyyy-mm-dd', new Date(2024, 2, 7))"
                + " + ' ' + size.getItemAt(1, true) + size.getItemAt(1, false) + size.numItems;"
                + "app.alert(this.getField('agree').value + ' ' + this.getField('color').value);");

        assertEquals("3 at 1.50", text("name").getValue());
        assertEquals("Yes", ((CheckBoxFormField) form.getField("agree")).getValue());
        assertEquals("Blue", ((RadioButtonGroupFormField) form.getField("color")).getValue());
        assertEquals(Arrays.asList("S", "m", "L", "xl"), ((ComboFormField) form.getField("size")).getExportOptions());
        assertEquals("2024-03-07 mM4", text("date").getValue());
        // app.alert is expected to show an AlertDialog whose message is the concatenated values.
        assertEquals("Yes Blue", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void scriptsReachWidgetsAndJavaArrays() {
        // After color is set to 'Blue', box 0 is expected unchecked and box 1 checked. fillColor
        // is read back as an array whose first element is 'RGB'. page is expected to have length
        // 2, and setting display to hidden makes hidden true.
        run("var color = this.getField('color'), agree = this.getField('agree');"
                + "color.value = 'Blue'; agree.display = display.hidden; agree.fillColor = ['RGB', 1, 0, 0];"
                + "this.getField('name').value = [color.isBoxChecked(0), color.isBoxChecked(1), color.exportValues.join('/'),"
                + " color.page.length, agree.fillColor[0], agree.hidden].join(' ');");
        assertEquals("false true Red/Blue 2 RGB true", text("name").getValue());
    }

    @Test
    public void scriptErrorIsLoggedAndTheDocumentGoesOn() {
        // The unknown function stops this script, so 'after' is never assigned. One error is
        // logged under the RHINO_EXCEPTION tag.
        run("this.getField('name').value = 'before'; noSuchFunction(); this.getField('name').value = 'after';");
        assertEquals("before", text("name").getValue());
        assertEquals(1, ShadowLog.getLogsForTag("RHINO_EXCEPTION").size());

        // A later script still runs and sets the field, which shows the failure did not disable
        // scripting.
        run("this.getField('name').value = 'next';");
        assertEquals("next", text("name").getValue());
    }

    @Test
    public void actionSetByAScriptSeesTheEventProperties() throws Exception {
        // The Validate action set at runtime sets event.rc false unless the event name, the target
        // name and a value other than "no" all match.
        run("this.getField('name').setAction('Validate',"
                + " 'event.rc = event.name == \"Validate\" && event.targetName == \"name\" && event.value != \"no\";');");
        text("name").setValue("yes", false, true, false, new Integer[1]);
        text("name").setValue("no", false, true, false, new Integer[1]);
        // "no" is rejected by that script, so "yes" stays.
        assertEquals("yes", text("name").getValue());
    }

    @Test
    public void fieldValueOfAnUnselectedChoiceAndOfAnUnreadableBox() {
        // Bare dictionaries: a choice field with no value, and a button whose AP entry throws
        // PDFException when resolved.
        PDFDictionary list = new PDFDictionary(), box = new PDFDictionary();
        list.put("FT", new PDFName("Ch"));
        box.put("FT", new PDFName("Btn"));
        box.put("AP", new PDFReference(null, 9, 0) {
            @Override
            public PDFObject resolve() throws PDFException {
                throw new PDFException("unreadable");
            }
        });
        // Each Field is bound to its form field through jsConstructor, the call a script-side
        // constructor would make.
        Field listField = new Field(), boxField = new Field();
        listField.jsConstructor(FormField.create(list, form));
        boxField.jsConstructor(FormField.create(box, form));

        // A choice with nothing selected reads as the empty string.
        assertEquals("", listField.jsGet_value());
        // Setting the box's value reaches the unreadable AP, and the PDFException must propagate.
        // If no exception is thrown, the test fails.
        try {
            boxField.jsSet_value("Yes");
            fail();
        } catch (PDFException expected) {
        }
    }
}
