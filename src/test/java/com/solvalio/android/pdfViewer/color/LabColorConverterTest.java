/*
 * Checks that LabColorConverter turns L*a*b* values into RGB colours, both directly and through
 * createConverter, and that the white point passed in changes the result.
 */
package com.solvalio.android.pdfViewer.color;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LabColorConverterTest {

    @Test
    public void labValuesTurnIntoRgb() {
        // The white point is D65, and the Lab value is that of pure red; each channel may be off
        // by 2.
        LabColorConverter lab = new LabColorConverter(new float[] {0.9505f, 1, 1.089f}, null, null, null);
        int red = lab.componentsToRgb(new float[] {53.24f, 80.09f, 67.20f});
        assertEquals(255, Color.red(red), 2);
        assertEquals(0, Color.green(red), 2);
        assertEquals(0, Color.blue(red), 2);
        // L of 50 with a and b at 0 is a neutral grey, so red and blue must match.
        int grey = lab.createConverter().toColor(new float[] {50, 0, 0});
        assertEquals(119, Color.red(grey), 2);
        assertEquals(Color.red(grey), Color.blue(grey), 2);
    }

    @Test
    public void theGivenWhitePointIsUsed() {
        // D50 white through the D65 matrix is no longer neutral: blue falls short
        int white = new LabColorConverter(new float[] {0.9642f, 1, 0.8249f}, null, null, null).componentsToRgb(new float[] {100, 0, 0});
        assertEquals(255, Color.red(white));
        assertTrue(Color.blue(white) < 240);
    }
}
