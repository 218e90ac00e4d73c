package com.solvalio.android.pdfViewer.images;

import com.solvalio.android.debug.ErrorLog;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.imaging.ImageData;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfViewer.color.ColorSpace2;
import com.solvalio.android.pdfViewer.colorspace.ColorSpaces;
import com.solvalio.android.pdfViewer.images.decoders.ImageDecoder;
import com.solvalio.android.pdfViewer.images.decode.RowDecoder;

/**
 * A convenience class for decoding processed images
 */
public class RawImage extends BaseImage implements ImageSource
{
	/**
	 * Numeric representation of decode values
	 */
	protected double[] decode;

	/**
	 * The stream containing the image data
	 */
	protected PDFStream stream;
	
	/**
	 * Width of the image
	 */
	protected int width; // Width of the image
	
	/**
	 * Height of the image
	 */
	protected int height; // Height of the image
	
	/**
	 * A color conversion lookup-table
	 */
	private int[] lookup; // color conversion lookup-table
	/**
	 * The bits per pixel component
	 */
	private int bitsPerComponent;
	
	/**
	 * Mask of the image, may be null
	 */
	protected ImageMask mask;
	
	/**
	 * The inverted color conversion lookup-table
	 */
	private int[] invertedLut;

	/**
	 * Creates a new RawImage
	 * @param stream the stream containing the image data
	 * @param mask the mask to use
	 * @throws PDFException 
	 */
	public RawImage(PDFStream stream, ImageMask mask) throws PDFException
	{

		width = PdfNumbers.toInt(stream.get("Width")); //$NON-NLS-1$
		height = PdfNumbers.toInt(stream.get("Height")); //$NON-NLS-1$
		bitsPerComponent = PdfNumbers.toInt(stream.get("BitsPerComponent")); //$NON-NLS-1$
		// Valid image sample sizes are 1, 2, 4, 8 or 16 bits per component
		if (bitsPerComponent < 1 || bitsPerComponent > 16) {
			throw new PDFException("Invalid BitsPerComponent value"); //$NON-NLS-1$
		}

		decode = parseDecode(stream.get("Decode")); //$NON-NLS-1$

		lookup = buildLookup(bitsPerComponent, decode);
		this.stream = stream;
		this.mask = mask;
	}

	private int[] buildLookup(int bpc, double[] decode)
	{
		// For example, 4 bits per component gives 16 entries. Since bpc is at least 1, valueCount
		// minus one is never zero.
		int valueCount = (int) Math.pow(2, bpc);
		int[] colorComp = new int[valueCount];
		if (decode != null)
		{
			for (int i = 0; i < valueCount; i++)
			{
				// Only the first decode pair is used. With 1 bit and decode [1,0], entry 0 is 255
				// and entry 1 is 0.
				colorComp[i] = (int) ((decode[0] + i / (double) (valueCount - 1) * (decode[1] - decode[0])) * 255);
			}
		} else
		{
			for (int i = 0; i < valueCount; i++)
			{
				// With 2 bits, entry 1 is (1/3)*255, truncated to 85.
				colorComp[i] = (int) ((i / (double) (valueCount - 1)) * 255);
			}
		}
		return colorComp;
	}

	/**
	 * Gets a row decoder for the provided stream
	 * @return an row decoder for this image
	 * @throws PDFException 
	 */
	@Override
	public ImageDecoder getDecoder() throws PDFException
	{
		// A new decoder is created on every call.
		return RowDecoder.create(stream);
	}

	/**
	 * Gets an appropriate bitmap representation of the image
	 * @param imageWidth the width of the resulting bitmap
	 * @param imageHeight the height of the resulting bitmap
	 * @return a bitmap for the image
	 */
	public ImageData renderInvertedBitmap(int imageWidth, int imageHeight)
	{
		try
		{
			// The inverted table is built once and then reused; an entry of 85 becomes 170.
			if( invertedLut == null )
			{
				invertedLut = new int[lookup.length];
				for( int i = 0; i < lookup.length; i++ )
					invertedLut[i] = 255 - lookup[i];
			}
			
			// The inversion is already applied by the scaler, so the result uses the default
			// tables at 8 bits.
			return ImageData.create(ImageScaler.scale((RowDecoder) getDecoder(), imageWidth, imageHeight, invertedLut), imageWidth, imageHeight, LookupTables.DEFAULT, 8);
		}
		catch( Throwable t )
		{
			ErrorLog.log(t);
			return null;
		}
	}

	@Override
	public ImageMask getMask()
	{
		return mask;
	}

	@Override
	public double[] getDecode()
	{
		return decode;
	}

	@Override
	public ColorSpace2 getColorSpace()
	{
		return ColorSpaces.getDefault();
	}

	@Override
	public int getWidth()
	{
		return width;
	}

	@Override
	public int getHeight()
	{
		return height;
	}

	/**
	 * Returns an image with the color converted using the lookup table
	 * @return the looked-up image
	 */
	@Override
	public ImageData getImageData()
	{
		try
		{
			// The decoded bytes keep their original bit depth and are mapped through the lookup
			// table.
			return ImageData.create(stream.getDecodedData(), width, height, lookup, bitsPerComponent);
		}
		catch( Throwable t )
		{
			ErrorLog.log(t);
			return null;
		}
	}
}
