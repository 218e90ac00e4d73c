package com.solvalio.android.pdfViewer.images.decode;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.util.StreamUtil;

import java.io.DataInputStream;
import java.io.IOException;

public class Bit2Decoder extends RowDecoder {

	private byte[] rowBytes;

	public Bit2Decoder(PDFStream imgStream) throws PDFException {
		super(imgStream);
		// Rounds up to whole bytes: 5 samples (width * numComps) need 2 bytes, the last byte
		// holding one sample and six unused bits.
		rowBytes = new byte[(width * numComps + 3) / 4];
	}
	
	
	public Bit2Decoder(DataInputStream bitStream, int width, int height, int numComps) {
		super(bitStream, width, height, numComps, 2);
		rowBytes = new byte[(width * numComps + 3) / 4];
	}


	@Override
	protected void unpackRow(byte[] packedData, int[][] decodedData, int dstReadPos, int dstReadEnd) {
		int count = width / 4;
		int i = 0;
		int j = 0;
		
		// four 2-bit samples per byte, high bits first
		while (i < count) {
			decodedData[0][j] = (packedData[i] >> 6) & 0x3;
			decodedData[0][j + 1] = (packedData[i] >> 4) & 0x3;
			decodedData[0][j + 2] = (packedData[i] >> 2) & 0x3;
			decodedData[0][j + 3] = packedData[i] & 0x3;
			j += 4;
			i++;
		}

		// The remainder is taken from the decoded array length rather than from width, so both
		// must agree for the tail samples to land in the right slots.
		int remainder = decodedData[0].length % 4;

		if (remainder != 0) {
			// The first leftover sample sits in the top two bits, and each later one sits two bits
			// lower.
			int k = 6;

			for (int l = 0; l < remainder; l++) {
				decodedData[0][j + l] = (packedData[count] >> k) & 0x3;
				k -= 2;
			}
		}
	}


	@Override
	public synchronized int readRow(int[] dst, int dstPos) throws IOException {
		if (currentRow >= height) {
			return -1;
		}

		StreamUtil.readFully(stream, rowBytes);

		// four 2-bit samples per byte, high bits first
		for (int count = 0; count < width * numComps; count++) {
			// Sample count is in byte count / 4, at shift 6, 4, 2, 0; count 5 reads byte 1 shifted
			// right by 4.
			dst[dstPos++] = (rowBytes[count >> 2] >> (6 - 2 * (count & 3))) & 0x3;
		}

		return currentRow++;
	}
}
