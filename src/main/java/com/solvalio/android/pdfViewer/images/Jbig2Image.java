package com.solvalio.android.pdfViewer.images;

import com.solvalio.android.debug.ErrorLog;
import com.solvalio.android.jbig2.decoder.Jbig2Decoder;
import com.solvalio.android.jbig2.decoder.Jbig2Globals;
import com.solvalio.android.jbig2.errors.Jbig2Exception;
import com.solvalio.android.jbig2.page.Jbig2Page;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.imaging.ImageData;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFName;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.util.ObjectCache;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfViewer.color.ColorSpace2;
import com.solvalio.android.pdfViewer.colorspace.ColorSpaces;
import com.solvalio.android.pdfViewer.images.decoders.BitStreamDecoder;
import com.solvalio.android.pdfViewer.images.decoders.ImageDecoder;
import com.solvalio.android.pdfViewer.images.decode.RowDecoder;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Provides drawing and rendering methods for JBIG2 images on Android
 */
public class Jbig2Image extends BaseImage implements ImageSource
{

	private static final String GLOBALS_KEY = "JBIG2Globals"; //$NON-NLS-1$

	private static final ObjectCache globalsCache = new ObjectCache();

	/**
	 * The default decode values array
	 */
	public static final double[] DEFAULT_DECODE = new double[] { 1, 0 };

	/**
	 * Look-up table mapping 1-bit samples to 0 and 255
	 */
	private static final int[] INVERT_LUT = new int[] { 0, 255 };

	private double[] decode; // Decode array for this image
	private PDFStream stream; //The stream containing JBIG2 data
	private int width, height; // The width and height of the image

	public Jbig2Image(PDFStream stream) throws PDFException
	{
		// JBIG2 images must always have the bitpercomponent value set to one
		if (PdfNumbers.toInt(stream.get("BitsPerComponent")) != 1) { //$NON-NLS-1$
			// Invalid JBIG2 image
			throw new PDFException("Invalid JBIG2 Image"); //$NON-NLS-1$
		}

		width = PdfNumbers.toInt(stream.get("Width")); //$NON-NLS-1$
		height = PdfNumbers.toInt(stream.get("Height")); //$NON-NLS-1$

		// Get the decode array, defaulting to [1,0] if none is specified
		decode = parseDecode(stream.get("Decode")); //$NON-NLS-1$
		if (decode != null) {
			// A Decode of [0,1] is stored as [1,0], the same as DEFAULT_DECODE, and [1,0] is
			// stored as [0,1].
			decode[0] = 1 - decode[0]; // Flip the color component values for
										// rendered images
			decode[1] = 1 - decode[1];
		} else {
			// The shared default is assigned only after the flip branch, so the flip never changes
			// it.
			decode = DEFAULT_DECODE;
		}

		this.stream = stream;
	}

	/**
	 * Returns null when there is no JBIG2Decode parameter dictionary or it has no JBIG2Globals
	 * entry. That entry must be a stream or the cast throws.
	 */
	private static Jbig2Globals loadGlobals(PDFStream stream)
			throws Jbig2Exception, PDFException
	{
		PDFDictionary jbig2Params = findDecodeParams(stream);

		if (jbig2Params == null)
			return null;

		PDFStream globals = (PDFStream) jbig2Params.get(GLOBALS_KEY);
		if (globals == null)
			return null;

		// Holding the lock across the lookup, the parse and the put means each globals stream is
		// parsed once. Streams that share its reference key then reuse the result.
		synchronized (globalsCache) {
			Jbig2Globals globalSymTab = (Jbig2Globals) globalsCache.get(globals.getReferenceKey());
			if (globalSymTab == null) {
				globalSymTab = Jbig2Decoder.readGlobals(globals.getDecodedData(), true);
				globalsCache.put(globals.getReferenceKey(), globalSymTab);
			}
			return globalSymTab;
		}
	}

	public static Jbig2Page decodeJbig2(PDFStream stream)
			throws Jbig2Exception, PDFException
	{
		Jbig2Page page = Jbig2Decoder.decodePage(
				loadGlobals(stream), stream.decodeUpTo("JBIG2Decode"), true); //$NON-NLS-1$
		if (page == null)
			throw new Jbig2Exception(
					"No JBIG2 Pages."); //$NON-NLS-1$

		return page;
	}

	/**
	 * With a Filter array, DecodeParms must be an array matched to the filters by index. The
	 * dictionary returned is the one at the first JBIG2Decode index whose entry is a dictionary.
	 * With a single filter name, DecodeParms is cast straight to a dictionary.
	 */
	private static PDFDictionary findDecodeParams(PDFStream stream)
			throws PDFException
	{

		PDFObject filters = stream.get("Filter"); //$NON-NLS-1$
		if (filters == null)
			return null;

		// See if we have a filter Array or a single specified filter
		if (filters instanceof PDFArray) {
			PDFArray filterArray = (PDFArray) filters;
			PDFArray dParms = null;

			// See if there is a decode params array associated with the filters
			dParms = (PDFArray) stream.get("DecodeParms"); //$NON-NLS-1$

			// We need to find the Jbig2 filter in order to get the decode
			// parms.
			for (int i = 0; i < filterArray.size(); i++) {
				// Every filter entry is cast to a name, so a non-name entry throws.
				if (((PDFName) filterArray.get(i)).isName("JBIG2Decode") //$NON-NLS-1$
						&& dParms != null && dParms.get(i) != null
						&& (dParms.get(i) instanceof PDFDictionary)) {
					return (PDFDictionary) dParms.get(i);
				}
			}
		}

		else if (filters instanceof PDFName)
			if (((PDFName) filters).isName("JBIG2Decode")) //$NON-NLS-1$
				return (PDFDictionary) stream.get("DecodeParms"); //$NON-NLS-1$

		return null;

	}

	/**
	 * Gets a JBIG2 image in bitmap form
	 * @param imageWidth the width of the resulting image
	 * @param imageHeight the height of the resulting image
	 * @return a bitmap representing this image
	 */
	public ImageData renderBitmap(int imageWidth, int imageHeight)
	{
		// Draw the image
		try
		{

			// INVERT_LUT maps bit 0 to 0 and bit 1 to 255. The scaled result is then 8 bits per
			// pixel with the default tables.
			return ImageData.create(ImageScaler.scale((RowDecoder) getDecoder(), imageWidth, imageHeight, INVERT_LUT), imageWidth, imageHeight, LookupTables.DEFAULT, 8);
		}
		catch( Throwable t )
		{
			// Any failure is logged and null is returned, so callers must handle null.
			ErrorLog.log(t);
			return null;
		}
	}

	@Override
	public ImageDecoder getDecoder() throws PDFException
	{
		// Decode the JBIG2 data into a page bitmap
		try {
			// The page is decoded again on every call; only the globals are cached.
			Jbig2Page page = Jbig2Decoder.decodePage(
					loadGlobals(stream), stream.decodeUpTo("JBIG2Decode"), true); //$NON-NLS-1$
			if (page == null)
				throw new PDFException(
						"JBIG2 image does not contain any images."); //$NON-NLS-1$

			// The page bits are read using the image's declared Width and Height.
			return new BitStreamDecoder(new DataInputStream(new ByteArrayInputStream(page.getData())), width, height);
		} catch (Jbig2Exception e) {
			throw new PDFException(e.getMessage(), e);
		}
	}

	/**
	 * JBIG2 images have no mask, so this always returns null
	 */
	@Override
	public ImageMask getMask()
	{
		return null;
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

	@Override
	public ImageData getImageData()
	{
		try
		{

			// Decode the JBIG2 image into a bitmap
			byte[] data = Jbig2Decoder.decodePage(
					loadGlobals(stream), stream.decodeUpTo("JBIG2Decode"), true).getData(); //$NON-NLS-1$
			// The raw page data is 1 bit per pixel, expanded through INVERT_LUT.
			return ImageData.create(data, width, height, INVERT_LUT, 1);
		}
		catch( Throwable t )
		{
			ErrorLog.log(t);
			return null;
		}
	}
}
