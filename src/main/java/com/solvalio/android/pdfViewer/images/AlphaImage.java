/*
 * Paints a single-channel image as one solid color whose per-pixel alpha comes from the samples.
 * drawImage may wrap this handler in a decode or bit-depth converter, and the decoder then calls
 * processRow once per row. Each call refills the same one-row pixel buffer and draws it at that
 * row's y position.
 */
package com.solvalio.android.pdfViewer.images;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdfViewer.color.ColorSpace;
import com.solvalio.android.pdfViewer.images.decoders.ImageDecoder;
import com.solvalio.android.pdfViewer.images.decoders.RowHandler;
import com.solvalio.viewer.util.ViewerUtils;

/**
 * An image that processes decoder output into pixel data for Android's 
 * canvas bitmap API
 */
public class AlphaImage implements RowHandler {

	private int[] pixels;
	private int width;
	private int rgb;
	
	private AlphaImage( int rgb, int width )
	{
		this.pixels = new int[width];
		// Clears the alpha byte so processRow can OR in each pixel's computed alpha.
		this.rgb = rgb & 0x00FFFFFF;
		this.width = width;
	}
	
	/**
	 * Draws an image with a provided alpha color
	 */
	public static void drawImage( ImageDecoder image, double[] decode, int rgb, Canvas c ) 
			throws PDFException
	{
		AlphaImage alphaImage = new AlphaImage( rgb, image.getWidth() );
		
		// A null result means the samples need no conversion, so rows reach processRow unchanged.
		RowHandler decodeHandler = PaletteImage.wrapDecode( decode, image.getBitsPerComponent(), alphaImage );
		
		if( decodeHandler == null )
			image.draw( alphaImage, c, null );
		else
			image.draw( decodeHandler, c, null );
	}
	
	@Override
	public ColorSpace getRowColorSpace() {
		// No color conversion happens here, because processRow reads the samples from the first
		// component row directly.
		return null;
	}

	@Override
	public void processRow(int rowNum, int[][] rows, Canvas c, Paint paint, ColorSpace colorSpace ) {
		// Alpha is the inverse of the sample, so 0 is opaque; for example, sample 64 with rgb
		// 0xFF0000 gives 0xBFFF0000.
		for( int i = 0; i < rows[0].length; i++ )
			pixels[i] = ( ( 255 - rows[0][i]) << 24 ) | rgb;
		
		// Serialize drawing when the viewer requires it
		if( ViewerUtils.needsDrawLock() )
		{
			synchronized( ViewerUtils.DRAW_LOCK ) {
			    // The hasAlpha argument is true so the computed alpha is blended.
			    c.drawBitmap( pixels, 0, pixels.length, 0, rowNum, width, 1, true, paint );
			}
		}
		else
		    c.drawBitmap( pixels, 0, pixels.length, 0, rowNum, width, 1, true, paint );
	}

}
