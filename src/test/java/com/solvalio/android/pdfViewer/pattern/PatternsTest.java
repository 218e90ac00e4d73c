/*
 * Renders shading patterns and tiling patterns into bitmaps, and evaluates a sampled function
 * directly. Shading and function dictionaries are built in memory with the number and array
 * helpers from ImagesTest. Each pattern fills or strokes a path on a real or counting Canvas. The
 * tests check the colours of chosen pixels, how many tiles are drawn, and that the canvas save
 * count returns to 1.
 */
package com.solvalio.android.pdfViewer.pattern;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;

import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFName;
import com.solvalio.android.pdf.objects.PDFNumber;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdfViewer.colorspace.ColorSpaces;
import com.solvalio.android.pdfViewer.interpolation.ShadingFunction;
import com.solvalio.android.pdfViewer.resources.RenderContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.solvalio.android.pdfViewer.images.ImagesTest.array;
import static com.solvalio.android.pdfViewer.images.ImagesTest.numbers;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PatternsTest {

    /**
     * With N 1 the function is linear over 0..1: t maps to c0 + t * (c1 - c0).
     */
    static PDFDictionary exponential(double c0, double c1) {
        PDFDictionary f = new PDFDictionary();
        f.put("FunctionType", new PDFNumber(2));
        f.put("Domain", numbers(0, 1));
        f.put("C0", numbers(c0));
        f.put("C1", numbers(c1));
        f.put("N", new PDFNumber(1));
        return f;
    }

    /**
     * Coords describe a circle of radius 0 at (0, 0) and a circle of radius 5 at (10, 0). The
     * circle for parameter s has centre (10s, 0) and radius 5s. Each Encode pair stretches its
     * half of the domain onto 0..1, so the stitched function gives grey s.
     */
    @Test
    public void radialShadingPaintsTheColoursOfItsFunction() throws Exception {
        // grey s along the circles, as two type 2 pieces stitched by a type 3 function
        PDFDictionary stitching = new PDFDictionary();
        stitching.put("FunctionType", new PDFNumber(3));
        stitching.put("Domain", numbers(0, 1));
        stitching.put("Bounds", numbers(0.5));
        stitching.put("Encode", numbers(0, 1, 0, 1));
        stitching.put("Functions", array(exponential(0, 0.5), exponential(0.5, 1)));
        PDFDictionary shading = new PDFDictionary();
        shading.put("Coords", numbers(0, 0, 0, 10, 0, 5));
        shading.put("Function", stitching);

        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        path.addRect(0, 0, 20, 10, Path.Direction.CW);
        // The pattern and the fill both use identity matrices and no Paint, so the pattern's
        // coordinates are the bitmap's pixels.
        new RadialPattern(shading, new RenderContext(), ColorSpaces.get(new PDFName("DeviceGray")), new Matrix())
                .fill(path, canvas, new Matrix(), null);

        // The corner is the radius-0 circle at s = 0, which is black.
        assertEquals(Color.BLACK, bitmap.getPixel(0, 0));
        // (10, 0) lies on the circle s = 2/3: centre (6.7, 0), radius 3.3
        assertEquals(170, Color.red(bitmap.getPixel(10, 0)), 1);
        // outside every circle and not extended
        assertEquals(0, bitmap.getPixel(19, 9));
        // A save count of 1 means every canvas save made during fill was restored.
        assertEquals(1, canvas.getSaveCount());
    }

    /**
     * The centres are 10 apart, and the radii 0 and 10 also differ by 10. So the circle for s has
     * centre (10s, 0) and radius 10s. For the point (10, 5), (10 - 10s)^2 + 25 = 100s^2 gives s =
     * 5/8, and grey 0.625 * 255 is about 159.
     */
    @Test
    public void radialShadingWithCentreDistanceEqualToRadiusDifferenceIsLinear() throws Exception {
        PDFDictionary shading = new PDFDictionary();
        shading.put("Coords", numbers(0, 0, 0, 10, 0, 10));
        shading.put("Function", exponential(0, 1));
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        Path path = new Path();
        path.addRect(0, 0, 20, 10, Path.Direction.CW);
        new RadialPattern(shading, new RenderContext(), ColorSpaces.get(new PDFName("DeviceGray")), new Matrix())
                .fill(path, new Canvas(bitmap), new Matrix(), null);
        // (10, 5) lies on the circle s = 5/8: centre (6.25, 0), radius 6.25
        assertEquals(159, Color.red(bitmap.getPixel(10, 5)), 1);
    }

    /**
     * A 2x2 grid of 8-bit samples over the unit square, scaled into the Range 0..1.
     */
    @Test
    public void sampledFunctionInterpolatesBetweenItsSamples() throws Exception {
        PDFStream f = new PDFStream();
        f.put("FunctionType", new PDFNumber(0));
        f.put("Domain", numbers(0, 1, 0, 1));
        f.put("Range", numbers(0, 1));
        f.put("Size", numbers(2, 2));
        f.put("BitsPerSample", new PDFNumber(8));
        // the first input varies fastest
        f.setRawData(new byte[] {0, 102, (byte) 204, (byte) 255});
        // The corner samples are 0 at (0, 0), 102 at (1, 0), 204 at (0, 1) and 255 at (1, 1).
        ShadingFunction fn = ShadingFunction.create(f);
        // The input (1, 0) hits a grid point exactly: 102 / 255 = 0.4. The output array argument
        // is null here.
        assertArrayEquals(new float[] {0.4f}, fn.evaluate(new float[] {1, 0}, null), 1e-6f);
        // The centre is the average of the four corners: (0 + 102 + 204 + 255) / 4 / 255 = 0.55.
        // This call passes a one-element output array instead of null.
        assertArrayEquals(new float[] {0.55f}, fn.evaluate(new float[] {0.5f, 0.5f}, new float[1]), 1e-6f);
    }

    /**
     * A Canvas that counts drawPicture calls instead of drawing them, so the tests can count
     * tiles. Its 40x40 bitmap gives it a real target for the other calls.
     */
    static class CountingCanvas extends Canvas {
        int pictures;

        CountingCanvas() {
            super(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawPicture(Picture picture) {
            pictures++;
        }
    }

    /**
     * The pattern cell is 10x10 and steps 10 in both directions.
     */
    @Test
    public void tilingPatternTilesTheFillAndTheStroke() throws Exception {
        PDFStream cell = new PDFStream();
        cell.put("BBox", numbers(0, 0, 10, 10));
        cell.put("XStep", new PDFNumber(10));
        cell.put("YStep", new PDFNumber(10));
        cell.put("Resources", new PDFDictionary());
        cell.setRawData("0 0 5 5 re f".getBytes());
        TilingPattern pattern = new TilingPattern(cell, null);

        CountingCanvas canvas = new CountingCanvas();
        Path square = new Path();
        square.addRect(0, 0, 20, 20, Path.Direction.CW);
        pattern.fill(square, canvas, new Matrix(), new Paint());
        // The 20x20 square covers a 2x2 block of cells, which is four pictures.
        assertEquals(4, canvas.pictures);

        // The counter is reset so that the stroke is counted on its own.
        canvas.pictures = 0;
        Path line = new Path();
        line.moveTo(0, 5);
        line.lineTo(30, 5);
        Paint pen = new Paint();
        pen.setStyle(Paint.Style.STROKE);
        pen.setStrokeWidth(2);
        // A width-2 stroke along y = 5 from x 0 to 30 covers one row of three cells.
        pattern.stroke(line, canvas, new Matrix(), pen);
        assertEquals(3, canvas.pictures);
        // A save count of 1 shows that fill and stroke each restored their saves.
        assertEquals(1, canvas.getSaveCount());
    }
}
