package com.solvalio.android.pdfViewer.images;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdfViewer.color.ColorSpace;
import com.solvalio.android.pdfViewer.color.ColorSpace2;
import com.solvalio.android.pdfViewer.images.decoders.ImageDecoder;
import com.solvalio.android.pdfViewer.images.decoders.RowHandler;
import com.solvalio.viewer.util.ViewerUtils;

/**
 * Converts each decoded row through its colour space and applies the optional row mask. Each row
 * is then drawn as a one-pixel-high bitmap.
 */
public class PaletteImage implements RowHandler
{

	private ColorSpace2 palette;
	private RowMask mask;
	
	private int pixels[];
	private int width;

	public PaletteImage( ColorSpace2 palette, RowMask mask, int width )
	{
		this.palette = palette;
		this.mask = mask;
		
		this.pixels = new int[width];
		this.width = width;
	}
	
	/**
	 * Drawing a 1/2/4 bit per pixel image is tricky because each row
	 * does not necessarily start on a byte boundary, so we first must
	 * decode the image to a byte per pixel. 
	 */
	public static void drawImage( ImageDecoder image, ImageMask imageMask, ColorSpace2 palette, double decode[], Canvas c, Paint p ) throws PDFException
	{
		RowMask mask = null;
		if( imageMask != null ) {
			// The row mask is sized to the image's own width and height.
			mask = imageMask.createRowMask( image.getWidth(), image.getHeight() );
		}
		
		PaletteImage pImage = new PaletteImage( palette, mask, image.getWidth() );
		
		// This method checks to see if any processing needs to be done before passing the pixels to the 
		// PaletteImage class.
		RowHandler decodeHandler = wrapDecode( decode, image.getBitsPerComponent(), pImage );
		
		if( decodeHandler == null ) {
			image.draw( pImage, c, p );
		} else
			image.draw( decodeHandler, c, p );
	}
	
	/**
	 * Returns null only for 8-bit samples with a null or all-[0,1] decode. The decode array is
	 * read in pairs, so an odd length reads past its end. An empty array counts as all default.
	 */
	public static RowHandler wrapDecode( double decode[], int bitsPerComponent, RowHandler next ) {		
		
		// If decode is null, we will use the default.
		if( decode == null ) {
			return wrapBitDepth( bitsPerComponent, next );
		}
		
		// Check whether the decode array consists of default [0,1] pairs
		boolean allDefault = true;
		for( int i = 0; i < decode.length; i += 2 ) {
			if( decode[i] != 0.0 || decode[i+1] != 1.0 ) {
				allDefault = false;
				break;
			}
		}
		
		if( allDefault ) {
			return wrapBitDepth( bitsPerComponent, next );
		}
		else {
			boolean allInverted = true;
			for( int i = 0; i < decode.length; i += 2 ) {
				if( decode[i] != 1.0 || decode[i+1] != 0.0 ) {
					allInverted = false;
					break;
				}
			}
			
			// Take care of the default inverted decodes
			if( allInverted ) {
				return wrapInvertedBitDepth( bitsPerComponent, next );
			}
			else {
				// For example, 4 bits per component gives a maximum value of 15.
				int maxValue = (int) Math.pow( 2, bitsPerComponent ) - 1;
								
				return new DecodeHandler( decode, maxValue, next );
			}
		}
	}

	private static RowHandler wrapBitDepth( int bitsPerComponent, RowHandler next ) {
		if( bitsPerComponent == 1 ) {
			return new BitExpander( BitExpander.ONE_BIT, next );
		}
		else if( bitsPerComponent == 2 ) {
			return new BitExpander( BitExpander.TWO_BIT, next );
		}
		else if( bitsPerComponent == 4 ) {
			return new BitExpander( BitExpander.FOUR_BIT, next );
		}
		else if( bitsPerComponent == 8 ) {
			return null;
		}

		// Depths other than 1, 2, 4 and 8 use the generic handler.
		return new GenericDepthHandler( next );
	}
	
	private static RowHandler wrapInvertedBitDepth( int bitsPerComponent, RowHandler next ) {
		if( bitsPerComponent == 1 ) {
			return new BitExpander( BitExpander.ONE_BIT_INVERTED, next );
		}
		else if( bitsPerComponent == 2 ) {
			return new BitExpander( BitExpander.TWO_BIT_INVERTED, next );
		}
		else if( bitsPerComponent == 4 ) {
			return new BitExpander( BitExpander.FOUR_BIT_INVERTED, next );
		}
		else if( bitsPerComponent == 8 ) {
			// No expander exists for 8-bit samples, so inversion is an explicit [1,0] decode over
			// 0..255.
			return new DecodeHandler( new double[] { 1, 0 }, 255, next );
		}

		return new InvertedGenericDepthHandler( next );
	}

	@Override
	public ColorSpace getRowColorSpace() {
		return palette.toRowColorSpace();
	}

	@Override
	public void processRow( int rowNum, int[][] rows, Canvas c, Paint p, ColorSpace colorSpace ) {
		colorSpace.convert( rows, pixels );
		
		if( mask != null )
			mask.apply( rowNum, rows, pixels );
		
		// Serialize drawing when the viewer requires it
		if( ViewerUtils.needsDrawLock() )
		{
			synchronized( ViewerUtils.DRAW_LOCK ) {
			    // hasAlpha is true only when a mask was applied; otherwise the alpha byte is
			    // ignored and rows are drawn opaque.
			    c.drawBitmap( pixels, 0, pixels.length, 0, rowNum, width, 1, ( mask != null ), p );
			}
		}
		else {
	        c.drawBitmap( pixels, 0, pixels.length, 0, rowNum, width, 1, ( mask != null ), p );
		}
	}

}
