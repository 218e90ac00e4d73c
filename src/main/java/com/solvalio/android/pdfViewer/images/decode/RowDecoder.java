package com.solvalio.android.pdfViewer.images.decode;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfViewer.color.ColorSpace;
import com.solvalio.android.pdfViewer.colorspace.ColorSpaces;
import com.solvalio.android.pdfViewer.images.decoders.BitStreamDecoder;
import com.solvalio.android.pdfViewer.images.decoders.ImageDecoder;
import com.solvalio.android.pdfViewer.images.decoders.RowHandler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Decodes an image's packed rows of samples.
 */
public abstract class RowDecoder implements ImageDecoder {

	protected int width;
	protected int height;
	protected int currentRow;
	protected int numComps;
	protected int bitsPerComponent;
	protected DataInputStream stream;

	/**
	 * Reads the size, depth and components of an image stream (one component for an /ImageMask).
	 */
	protected RowDecoder(PDFStream imgStream) throws PDFException {
		// An /ImageMask always reads as one 1-bit component, whatever /ColorSpace and
		// /BitsPerComponent say. The whole decoded stream is held in memory.
		this(new DataInputStream(new ByteArrayInputStream(imgStream.getDecodedData())),
				PdfNumbers.toInt(imgStream.get("Width")), PdfNumbers.toInt(imgStream.get("Height")),
				PdfNumbers.toBoolean(imgStream.get("ImageMask"), false) ? 1
						: ColorSpaces.get(imgStream.get("ColorSpace")).componentCount(),
				PdfNumbers.toBoolean(imgStream.get("ImageMask"), false) ? 1
						: PdfNumbers.toInt(imgStream.get("BitsPerComponent")));
	}

	protected RowDecoder(DataInputStream stream, int width, int height, int numComps, int bitsPerComponent) {
		this.stream = stream;
		this.width = width;
		this.height = height;
		this.numComps = numComps;
		this.bitsPerComponent = bitsPerComponent;
	}

	/**
	 * The decoder for the stream's bits per component.
	 */
	public static RowDecoder create(PDFStream imgStream) throws PDFException {
		// Only 2 and 16 bits get a decoder of their own. Every other depth goes to
		// BitStreamDecoder.
		switch (PdfNumbers.toInt(imgStream.get("BitsPerComponent"))) {
			case 2:
				return new Bit2Decoder(imgStream);
			case 16:
				return new Bit16Decoder(imgStream);
			default:
				return new BitStreamDecoder(imgStream);
		}
	}

	/**
	 * Unpacks the samples dstReadPos up to dstReadEnd of a packed row into decoded[0].
	 */
	protected abstract void unpackRow(byte[] packed, int[][] decoded, int dstReadPos, int dstReadEnd);

	/**
	 * Reads the next row's width * numComps samples into dst from dstPos.
	 *
	 * @return the row's index, or -1 after the last row
	 */
	public abstract int readRow(int[] dst, int dstPos) throws IOException;

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getBitsPerComponent() {
		return bitsPerComponent;
	}

	@Override
	public void draw(RowHandler handler, Canvas canvas, Paint paint) throws PDFException {
		// These buffers are made once and reused for every row, so a handler must not keep them
		// after processRow returns.
		int[] samples = new int[width * numComps];
		int[][] rows = new int[numComps][width];
		ColorSpace colorSpace = handler.getRowColorSpace();
		// The depth is set before the first row, so an Indexed space can map spread samples back
		// to indexes.
		if (colorSpace != null)
			colorSpace.setBitsPerComponent(bitsPerComponent);
		try {
			for (int row; (row = readRow(samples, 0)) >= 0;) {
				// De-interleaves the samples: sample x * numComps + c goes to rows[c][x]. For
				// example, RGB pixel 2 comes from samples 6, 7 and 8.
				for (int x = 0; x < width; x++)
					for (int c = 0; c < numComps; c++)
						rows[c][x] = samples[x * numComps + c];
				handler.processRow(row, rows, canvas, paint, colorSpace);
			}
		} catch (IOException e) {
			// Read errors surface as PDFException, with the IOException kept as the cause.
			throw new PDFException("Error reading image data: " + e.getMessage(), e);
		}
	}
}
