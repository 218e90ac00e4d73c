package com.solvalio.android.pdfViewer.images.decode;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.util.StreamUtil;

import java.io.DataInputStream;
import java.io.IOException;

public class Bit16Decoder extends RowDecoder {

	private byte[] rowBytes;

	public Bit16Decoder(PDFStream imgStream) throws PDFException {
		super(imgStream);
		// Each sample takes two bytes, so a row of width pixels needs width * numComps * 2 bytes.
		rowBytes = new byte[width * numComps * 2];
	}

	
	public Bit16Decoder(DataInputStream bitStream, int width, int height, int numComps) {
		super(bitStream, width, height, numComps, 16);
		rowBytes = new byte[width * numComps * 2];
	}


	@Override
	protected void unpackRow(byte[] packedData, int[][] decodedData, int dstReadPos, int dstReadEnd) {
		for (int i = dstReadPos; i < dstReadEnd; ++i) {
			// Combines the high byte and low byte of sample i; the range covered is dstReadPos up
			// to, but not including, dstReadEnd.
			decodedData[0][i] = ((packedData[i * 2] & 0xFF) << 8) + (packedData[i * 2 + 1] & 0xFF);
		}
	}


	@Override
	public synchronized int readRow(int[] dst, int dstPos) throws IOException {
		// Returns -1 once every row has been read, so callers can stop without reading past the
		// image data.
		if (currentRow >= height) {
			return -1;
		}

		// The whole row is read before any sample is decoded, so dst never holds a partly decoded
		// row.
		StreamUtil.readFully(stream, rowBytes);
		int count = 0;

		// samples are stored big-endian, two bytes each
		while (count < rowBytes.length) {
			dst[dstPos] = ((rowBytes[count] & 0xFF) << 8) + (rowBytes[count + 1] & 0xFF);
			count += 2;
			dstPos++;
		}

		// Returns the index of the row just decoded, then advances to the next row.
		return currentRow++;
	}
}
