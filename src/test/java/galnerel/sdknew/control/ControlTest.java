/*
 * Captures System.out while Control.main runs and checks that it prints exactly two lines: the
 * sample JSON without a babe_packagename field, and the rating URL parsed from it.
 */
package galnerel.sdknew.control;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class ControlTest {
    @Test
    public void mainPrintsTheSampleJsonAndTheParsedRatingUrl() {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Auto-flush sends every println into the buffer before the output is read.
        System.setOut(new PrintStream(out, true));
        try {
            Control.main(new String[0]);
        } finally {
            // The console is restored even if main throws, so later tests print normally.
            System.setOut(console);
        }
        String[] lines = out.toString().split("\n");
        assertEquals(2, lines.length);
        assertEquals(true, lines[0].startsWith("{\"enable_app\":\"true\",\"cross_promote_enable\":\"true\""));
        assertEquals(false, lines[0].contains("babe_packagename"));
        // trim drops the trailing \r that remains when println ends lines with \r\n.
        assertEquals("https://play.google.com/store/apps/developer?id=Indosat+Ooredoo", lines[1].trim());
    }
}
