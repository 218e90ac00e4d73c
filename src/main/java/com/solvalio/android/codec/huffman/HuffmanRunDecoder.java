/*
 * Decodes a bi-level image that is coded row by row against the row above it, and writes the
 * packed rows into a BitmapInfo. decodeBlock walks the rows and hands each one, with the previous
 * row as reference, to BitStreamReader.decodeLine. decodeLine reads mode codes from a 32-bit
 * lookahead window, and readCode reads run lengths through the two two-level tables from that same
 * window. Every read ends in skipBits, which moves the window forward and refills it from the byte
 * array. Output rows start zeroed and are packed most significant bit first; decoding only sets
 * bits, to 1, for the runs it fills.
 */
package com.solvalio.android.codec.huffman;

import com.solvalio.android.codec.image.BitmapInfo;

public class HuffmanRunDecoder {
	/**
	 * Two-level lookup table read by readCode with bitLimit 8, so its first 256 entries are
	 * indexed directly by the next 8 bits. An entry whose bitLength exceeds 8 keeps in value the
	 * start index of a second-level group, and that group's entries give only the length beyond
	 * the first 8 bits. A code shorter than 8 bits must fill 2^(8 - length) consecutive
	 * first-level slots, because the trailing bits of the index are arbitrary. decodeLine reads
	 * the runs it leaves unfilled from this table.
	 */
	private static HuffmanCode[] primaryCodes = new HuffmanCode[] { new HuffmanCode(256, 12), new HuffmanCode(272, 12), new HuffmanCode(29, 8), new HuffmanCode(30, 8), new HuffmanCode(45, 8),
			new HuffmanCode(46, 8), new HuffmanCode(22, 7), new HuffmanCode(22, 7), new HuffmanCode(23, 7), new HuffmanCode(23, 7), new HuffmanCode(47, 8), new HuffmanCode(48, 8),
			new HuffmanCode(13, 6), new HuffmanCode(13, 6), new HuffmanCode(13, 6), new HuffmanCode(13, 6), new HuffmanCode(20, 7), new HuffmanCode(20, 7), new HuffmanCode(33, 8),
			new HuffmanCode(34, 8), new HuffmanCode(35, 8), new HuffmanCode(36, 8), new HuffmanCode(37, 8), new HuffmanCode(38, 8), new HuffmanCode(19, 7), new HuffmanCode(19, 7),
			new HuffmanCode(31, 8), new HuffmanCode(32, 8), new HuffmanCode(1, 6), new HuffmanCode(1, 6), new HuffmanCode(1, 6), new HuffmanCode(1, 6), new HuffmanCode(12, 6),
			new HuffmanCode(12, 6), new HuffmanCode(12, 6), new HuffmanCode(12, 6), new HuffmanCode(53, 8), new HuffmanCode(54, 8), new HuffmanCode(26, 7), new HuffmanCode(26, 7),
			new HuffmanCode(39, 8), new HuffmanCode(40, 8), new HuffmanCode(41, 8), new HuffmanCode(42, 8), new HuffmanCode(43, 8), new HuffmanCode(44, 8), new HuffmanCode(21, 7),
			new HuffmanCode(21, 7), new HuffmanCode(28, 7), new HuffmanCode(28, 7), new HuffmanCode(61, 8), new HuffmanCode(62, 8), new HuffmanCode(63, 8), new HuffmanCode(0, 8),
			new HuffmanCode(320, 8), new HuffmanCode(384, 8), new HuffmanCode(10, 5), new HuffmanCode(10, 5), new HuffmanCode(10, 5), new HuffmanCode(10, 5), new HuffmanCode(10, 5),
			new HuffmanCode(10, 5), new HuffmanCode(10, 5), new HuffmanCode(10, 5), new HuffmanCode(11, 5), new HuffmanCode(11, 5), new HuffmanCode(11, 5), new HuffmanCode(11, 5),
			new HuffmanCode(11, 5), new HuffmanCode(11, 5), new HuffmanCode(11, 5), new HuffmanCode(11, 5), new HuffmanCode(27, 7), new HuffmanCode(27, 7), new HuffmanCode(59, 8),
			new HuffmanCode(60, 8), new HuffmanCode(288, 9), new HuffmanCode(290, 9), new HuffmanCode(18, 7), new HuffmanCode(18, 7), new HuffmanCode(24, 7), new HuffmanCode(24, 7),
			new HuffmanCode(49, 8), new HuffmanCode(50, 8), new HuffmanCode(51, 8), new HuffmanCode(52, 8), new HuffmanCode(25, 7), new HuffmanCode(25, 7), new HuffmanCode(55, 8),
			new HuffmanCode(56, 8), new HuffmanCode(57, 8), new HuffmanCode(58, 8), new HuffmanCode(192, 6), new HuffmanCode(192, 6), new HuffmanCode(192, 6), new HuffmanCode(192, 6),
			new HuffmanCode(1664, 6), new HuffmanCode(1664, 6), new HuffmanCode(1664, 6), new HuffmanCode(1664, 6), new HuffmanCode(448, 8), new HuffmanCode(512, 8),
			new HuffmanCode(292, 9), new HuffmanCode(640, 8), new HuffmanCode(576, 8), new HuffmanCode(294, 9), new HuffmanCode(296, 9), new HuffmanCode(298, 9),
			new HuffmanCode(300, 9), new HuffmanCode(302, 9), new HuffmanCode(256, 7), new HuffmanCode(256, 7), new HuffmanCode(2, 4), new HuffmanCode(2, 4), new HuffmanCode(2, 4),
			new HuffmanCode(2, 4), new HuffmanCode(2, 4), new HuffmanCode(2, 4), new HuffmanCode(2, 4), new HuffmanCode(2, 4), new HuffmanCode(2, 4), new HuffmanCode(2, 4),
			new HuffmanCode(2, 4), new HuffmanCode(2, 4), new HuffmanCode(2, 4), new HuffmanCode(2, 4), new HuffmanCode(2, 4), new HuffmanCode(2, 4), new HuffmanCode(3, 4),
			new HuffmanCode(3, 4), new HuffmanCode(3, 4), new HuffmanCode(3, 4), new HuffmanCode(3, 4), new HuffmanCode(3, 4), new HuffmanCode(3, 4), new HuffmanCode(3, 4),
			new HuffmanCode(3, 4), new HuffmanCode(3, 4), new HuffmanCode(3, 4), new HuffmanCode(3, 4), new HuffmanCode(3, 4), new HuffmanCode(3, 4), new HuffmanCode(3, 4),
			new HuffmanCode(3, 4), new HuffmanCode(128, 5), new HuffmanCode(128, 5), new HuffmanCode(128, 5), new HuffmanCode(128, 5), new HuffmanCode(128, 5),
			new HuffmanCode(128, 5), new HuffmanCode(128, 5), new HuffmanCode(128, 5), new HuffmanCode(8, 5), new HuffmanCode(8, 5), new HuffmanCode(8, 5), new HuffmanCode(8, 5),
			new HuffmanCode(8, 5), new HuffmanCode(8, 5), new HuffmanCode(8, 5), new HuffmanCode(8, 5), new HuffmanCode(9, 5), new HuffmanCode(9, 5), new HuffmanCode(9, 5),
			new HuffmanCode(9, 5), new HuffmanCode(9, 5), new HuffmanCode(9, 5), new HuffmanCode(9, 5), new HuffmanCode(9, 5), new HuffmanCode(16, 6), new HuffmanCode(16, 6),
			new HuffmanCode(16, 6), new HuffmanCode(16, 6), new HuffmanCode(17, 6), new HuffmanCode(17, 6), new HuffmanCode(17, 6), new HuffmanCode(17, 6), new HuffmanCode(4, 4),
			new HuffmanCode(4, 4), new HuffmanCode(4, 4), new HuffmanCode(4, 4), new HuffmanCode(4, 4), new HuffmanCode(4, 4), new HuffmanCode(4, 4), new HuffmanCode(4, 4),
			new HuffmanCode(4, 4), new HuffmanCode(4, 4), new HuffmanCode(4, 4), new HuffmanCode(4, 4), new HuffmanCode(4, 4), new HuffmanCode(4, 4), new HuffmanCode(4, 4),
			new HuffmanCode(4, 4), new HuffmanCode(5, 4), new HuffmanCode(5, 4), new HuffmanCode(5, 4), new HuffmanCode(5, 4), new HuffmanCode(5, 4), new HuffmanCode(5, 4),
			new HuffmanCode(5, 4), new HuffmanCode(5, 4), new HuffmanCode(5, 4), new HuffmanCode(5, 4), new HuffmanCode(5, 4), new HuffmanCode(5, 4), new HuffmanCode(5, 4),
			new HuffmanCode(5, 4), new HuffmanCode(5, 4), new HuffmanCode(5, 4), new HuffmanCode(14, 6), new HuffmanCode(14, 6), new HuffmanCode(14, 6), new HuffmanCode(14, 6),
			new HuffmanCode(15, 6), new HuffmanCode(15, 6), new HuffmanCode(15, 6), new HuffmanCode(15, 6), new HuffmanCode(64, 5), new HuffmanCode(64, 5), new HuffmanCode(64, 5),
			new HuffmanCode(64, 5), new HuffmanCode(64, 5), new HuffmanCode(64, 5), new HuffmanCode(64, 5), new HuffmanCode(64, 5), new HuffmanCode(6, 4), new HuffmanCode(6, 4),
			new HuffmanCode(6, 4), new HuffmanCode(6, 4), new HuffmanCode(6, 4), new HuffmanCode(6, 4), new HuffmanCode(6, 4), new HuffmanCode(6, 4), new HuffmanCode(6, 4),
			new HuffmanCode(6, 4), new HuffmanCode(6, 4), new HuffmanCode(6, 4), new HuffmanCode(6, 4), new HuffmanCode(6, 4), new HuffmanCode(6, 4), new HuffmanCode(6, 4),
			new HuffmanCode(7, 4), new HuffmanCode(7, 4), new HuffmanCode(7, 4), new HuffmanCode(7, 4), new HuffmanCode(7, 4), new HuffmanCode(7, 4), new HuffmanCode(7, 4),
			new HuffmanCode(7, 4), new HuffmanCode(7, 4), new HuffmanCode(7, 4), new HuffmanCode(7, 4), new HuffmanCode(7, 4), new HuffmanCode(7, 4), new HuffmanCode(7, 4),
			new HuffmanCode(7, 4), new HuffmanCode(7, 4), new HuffmanCode(-2, 3), new HuffmanCode(-2, 3), new HuffmanCode(-1, 0), new HuffmanCode(-1, 0), new HuffmanCode(-1, 0),
			new HuffmanCode(-1, 0), new HuffmanCode(-1, 0), new HuffmanCode(-1, 0), new HuffmanCode(-1, 0), new HuffmanCode(-1, 0), new HuffmanCode(-1, 0), new HuffmanCode(-1, 0),
			new HuffmanCode(-1, 0), new HuffmanCode(-1, 0), new HuffmanCode(-1, 0), new HuffmanCode(-3, 4), new HuffmanCode(1792, 3), new HuffmanCode(1792, 3),
			new HuffmanCode(1984, 4), new HuffmanCode(2048, 4), new HuffmanCode(2112, 4), new HuffmanCode(2176, 4), new HuffmanCode(2240, 4), new HuffmanCode(2304, 4),
			new HuffmanCode(1856, 3), new HuffmanCode(1856, 3), new HuffmanCode(1920, 3), new HuffmanCode(1920, 3), new HuffmanCode(2368, 4), new HuffmanCode(2432, 4),
			new HuffmanCode(2496, 4), new HuffmanCode(2560, 4), new HuffmanCode(1472, 1), new HuffmanCode(1536, 1), new HuffmanCode(1600, 1), new HuffmanCode(1728, 1),
			new HuffmanCode(704, 1), new HuffmanCode(768, 1), new HuffmanCode(832, 1), new HuffmanCode(896, 1), new HuffmanCode(960, 1), new HuffmanCode(1024, 1),
			new HuffmanCode(1088, 1), new HuffmanCode(1152, 1), new HuffmanCode(1216, 1), new HuffmanCode(1280, 1), new HuffmanCode(1344, 1), new HuffmanCode(1408, 1) };
	/**
	 * Same layout as primaryCodes, but it is read with bitLimit 7, so the first 128 entries are
	 * the first level. decodeLine reads the runs it fills with 1 bits from this table.
	 */
	private static HuffmanCode[] secondaryCodes = new HuffmanCode[] { new HuffmanCode(128, 12), new HuffmanCode(160, 13), new HuffmanCode(224, 12), new HuffmanCode(256, 12), new HuffmanCode(10, 7),
			new HuffmanCode(11, 7), new HuffmanCode(288, 12), new HuffmanCode(12, 7), new HuffmanCode(9, 6), new HuffmanCode(9, 6), new HuffmanCode(8, 6), new HuffmanCode(8, 6),
			new HuffmanCode(7, 5), new HuffmanCode(7, 5), new HuffmanCode(7, 5), new HuffmanCode(7, 5), new HuffmanCode(6, 4), new HuffmanCode(6, 4), new HuffmanCode(6, 4),
			new HuffmanCode(6, 4), new HuffmanCode(6, 4), new HuffmanCode(6, 4), new HuffmanCode(6, 4), new HuffmanCode(6, 4), new HuffmanCode(5, 4), new HuffmanCode(5, 4),
			new HuffmanCode(5, 4), new HuffmanCode(5, 4), new HuffmanCode(5, 4), new HuffmanCode(5, 4), new HuffmanCode(5, 4), new HuffmanCode(5, 4), new HuffmanCode(1, 3),
			new HuffmanCode(1, 3), new HuffmanCode(1, 3), new HuffmanCode(1, 3), new HuffmanCode(1, 3), new HuffmanCode(1, 3), new HuffmanCode(1, 3), new HuffmanCode(1, 3),
			new HuffmanCode(1, 3), new HuffmanCode(1, 3), new HuffmanCode(1, 3), new HuffmanCode(1, 3), new HuffmanCode(1, 3), new HuffmanCode(1, 3), new HuffmanCode(1, 3),
			new HuffmanCode(1, 3), new HuffmanCode(4, 3), new HuffmanCode(4, 3), new HuffmanCode(4, 3), new HuffmanCode(4, 3), new HuffmanCode(4, 3), new HuffmanCode(4, 3),
			new HuffmanCode(4, 3), new HuffmanCode(4, 3), new HuffmanCode(4, 3), new HuffmanCode(4, 3), new HuffmanCode(4, 3), new HuffmanCode(4, 3), new HuffmanCode(4, 3),
			new HuffmanCode(4, 3), new HuffmanCode(4, 3), new HuffmanCode(4, 3), new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2),
			new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2),
			new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2),
			new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2),
			new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2), new HuffmanCode(3, 2),
			new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2),
			new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2),
			new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2),
			new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2),
			new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(2, 2), new HuffmanCode(-2, 4), new HuffmanCode(-2, 4), new HuffmanCode(-1, 0),
			new HuffmanCode(-1, 0), new HuffmanCode(-1, 0), new HuffmanCode(-1, 0), new HuffmanCode(-1, 0), new HuffmanCode(-1, 0), new HuffmanCode(-1, 0), new HuffmanCode(-1, 0),
			new HuffmanCode(-1, 0), new HuffmanCode(-1, 0), new HuffmanCode(-1, 0), new HuffmanCode(-1, 0), new HuffmanCode(-1, 0), new HuffmanCode(-3, 5), new HuffmanCode(1792, 4),
			new HuffmanCode(1792, 4), new HuffmanCode(1984, 5), new HuffmanCode(2048, 5), new HuffmanCode(2112, 5), new HuffmanCode(2176, 5), new HuffmanCode(2240, 5),
			new HuffmanCode(2304, 5), new HuffmanCode(1856, 4), new HuffmanCode(1856, 4), new HuffmanCode(1920, 4), new HuffmanCode(1920, 4), new HuffmanCode(2368, 5),
			new HuffmanCode(2432, 5), new HuffmanCode(2496, 5), new HuffmanCode(2560, 5), new HuffmanCode(18, 3), new HuffmanCode(18, 3), new HuffmanCode(18, 3),
			new HuffmanCode(18, 3), new HuffmanCode(18, 3), new HuffmanCode(18, 3), new HuffmanCode(18, 3), new HuffmanCode(18, 3), new HuffmanCode(52, 5), new HuffmanCode(52, 5),
			new HuffmanCode(640, 6), new HuffmanCode(704, 6), new HuffmanCode(768, 6), new HuffmanCode(832, 6), new HuffmanCode(55, 5), new HuffmanCode(55, 5), new HuffmanCode(56, 5),
			new HuffmanCode(56, 5), new HuffmanCode(1280, 6), new HuffmanCode(1344, 6), new HuffmanCode(1408, 6), new HuffmanCode(1472, 6), new HuffmanCode(59, 5),
			new HuffmanCode(59, 5), new HuffmanCode(60, 5), new HuffmanCode(60, 5), new HuffmanCode(1536, 6), new HuffmanCode(1600, 6), new HuffmanCode(24, 4), new HuffmanCode(24, 4),
			new HuffmanCode(24, 4), new HuffmanCode(24, 4), new HuffmanCode(25, 4), new HuffmanCode(25, 4), new HuffmanCode(25, 4), new HuffmanCode(25, 4), new HuffmanCode(1664, 6),
			new HuffmanCode(1728, 6), new HuffmanCode(320, 5), new HuffmanCode(320, 5), new HuffmanCode(384, 5), new HuffmanCode(384, 5), new HuffmanCode(448, 5),
			new HuffmanCode(448, 5), new HuffmanCode(512, 6), new HuffmanCode(576, 6), new HuffmanCode(53, 5), new HuffmanCode(53, 5), new HuffmanCode(54, 5), new HuffmanCode(54, 5),
			new HuffmanCode(896, 6), new HuffmanCode(960, 6), new HuffmanCode(1024, 6), new HuffmanCode(1088, 6), new HuffmanCode(1152, 6), new HuffmanCode(1216, 6),
			new HuffmanCode(64, 3), new HuffmanCode(64, 3), new HuffmanCode(64, 3), new HuffmanCode(64, 3), new HuffmanCode(64, 3), new HuffmanCode(64, 3), new HuffmanCode(64, 3),
			new HuffmanCode(64, 3), new HuffmanCode(13, 1), new HuffmanCode(13, 1), new HuffmanCode(13, 1), new HuffmanCode(13, 1), new HuffmanCode(13, 1), new HuffmanCode(13, 1),
			new HuffmanCode(13, 1), new HuffmanCode(13, 1), new HuffmanCode(13, 1), new HuffmanCode(13, 1), new HuffmanCode(13, 1), new HuffmanCode(13, 1), new HuffmanCode(13, 1),
			new HuffmanCode(13, 1), new HuffmanCode(13, 1), new HuffmanCode(13, 1), new HuffmanCode(23, 4), new HuffmanCode(23, 4), new HuffmanCode(50, 5), new HuffmanCode(51, 5),
			new HuffmanCode(44, 5), new HuffmanCode(45, 5), new HuffmanCode(46, 5), new HuffmanCode(47, 5), new HuffmanCode(57, 5), new HuffmanCode(58, 5), new HuffmanCode(61, 5),
			new HuffmanCode(256, 5), new HuffmanCode(16, 3), new HuffmanCode(16, 3), new HuffmanCode(16, 3), new HuffmanCode(16, 3), new HuffmanCode(17, 3), new HuffmanCode(17, 3),
			new HuffmanCode(17, 3), new HuffmanCode(17, 3), new HuffmanCode(48, 5), new HuffmanCode(49, 5), new HuffmanCode(62, 5), new HuffmanCode(63, 5), new HuffmanCode(30, 5),
			new HuffmanCode(31, 5), new HuffmanCode(32, 5), new HuffmanCode(33, 5), new HuffmanCode(40, 5), new HuffmanCode(41, 5), new HuffmanCode(22, 4), new HuffmanCode(22, 4),
			new HuffmanCode(14, 1), new HuffmanCode(14, 1), new HuffmanCode(14, 1), new HuffmanCode(14, 1), new HuffmanCode(14, 1), new HuffmanCode(14, 1), new HuffmanCode(14, 1),
			new HuffmanCode(14, 1), new HuffmanCode(14, 1), new HuffmanCode(14, 1), new HuffmanCode(14, 1), new HuffmanCode(14, 1), new HuffmanCode(14, 1), new HuffmanCode(14, 1),
			new HuffmanCode(14, 1), new HuffmanCode(14, 1), new HuffmanCode(15, 2), new HuffmanCode(15, 2), new HuffmanCode(15, 2), new HuffmanCode(15, 2), new HuffmanCode(15, 2),
			new HuffmanCode(15, 2), new HuffmanCode(15, 2), new HuffmanCode(15, 2), new HuffmanCode(128, 5), new HuffmanCode(192, 5), new HuffmanCode(26, 5), new HuffmanCode(27, 5),
			new HuffmanCode(28, 5), new HuffmanCode(29, 5), new HuffmanCode(19, 4), new HuffmanCode(19, 4), new HuffmanCode(20, 4), new HuffmanCode(20, 4), new HuffmanCode(34, 5),
			new HuffmanCode(35, 5), new HuffmanCode(36, 5), new HuffmanCode(37, 5), new HuffmanCode(38, 5), new HuffmanCode(39, 5), new HuffmanCode(21, 4), new HuffmanCode(21, 4),
			new HuffmanCode(42, 5), new HuffmanCode(43, 5), new HuffmanCode(0, 3), new HuffmanCode(0, 3), new HuffmanCode(0, 3), new HuffmanCode(0, 3) };

	/**
	 * Returns 0 once every row has been decoded; the settings and context arguments are not read
	 * here. bmpInfo.pixels must hold at least getRows() * getRowBytes() bytes, and data must hold
	 * length bytes starting at offset.
	 */
	public static int decodeBlock(DecoderSettings decoderSettings, ScanContext context, byte[] data, int offset, int length, BitmapInfo bmpInfo) {

		// The reader is created once for the whole block, so each row resumes at the exact bit
		// where the previous row stopped.
		BitStreamReader bsr = new BitStreamReader(bmpInfo.getColumns(), bmpInfo.getRows(), data, offset, length);

		// The first row is decoded with a null reference, which findChangePos and findRunEnd treat
		// as having no changes before column count.
		byte[] currentLine = null;
		byte[] prevLine = null;

		for (int row = 0; row < bmpInfo.getRows(); row++) {
			// A fresh zeroed buffer is needed for every row, for two reasons: fillRun only ORs
			// bits in, and the finished row must stay unchanged while it serves as the next row's
			// reference.
			currentLine = new byte[bmpInfo.getRowBytes()];
			bsr.decodeLine(currentLine, prevLine);
			// Row r lands at byte r * rowBytes; for example, with rowBytes 3, row 2 starts at byte
			// 6.
			System.arraycopy(currentLine, 0, bmpInfo.pixels, row * bmpInfo.getRowBytes(), bmpInfo.getRowBytes());
			prevLine = currentLine;
		}

		return 0;
	}

	/**
	 * One table slot. value is a run length, a negative marker, or a second-level base index,
	 * depending on how readCode reaches it. bitLength is the number of bits the code consumes at
	 * that level.
	 */
	private static class HuffmanCode {
		short value;
		short bitLength;

		public HuffmanCode(int value, int bitLength) {
			this.value = (short) value;
			this.bitLength = (short) bitLength;
		}
	}

	/**
	 * startMasks[i] selects bits i through 7 of a byte, counting from the most significant bit;
	 * for example, startMasks[3] is 0x1F.
	 */
	static byte[] startMasks = { (byte) 0xff, (byte) 0x7f, (byte) 0x3f, (byte) 0x1f, (byte) 0x0f, (byte) 0x07, (byte) 0x03, (byte) 0x01 };
	/**
	 * endMasks[i] selects bits 0 through i-1, so endMasks[0] selects nothing and endMasks[5] is
	 * 0xF8.
	 */
	static byte[] endMasks = { 0, (byte) 0x80, (byte) 0xC0, (byte) 0xE0, (byte) 0xF0, (byte) 0xF8, (byte) 0xFC, (byte) 0xFE };

	/**
	 * Holds a cursor over one block of coded bits together with the row width. The window starts
	 * at offset and covers end bytes.
	 */
	private static class BitStreamReader {
		byte[] data;
		int startOffset;
		int offset;
		int end;
		/**
		 * Holds the next 32 unread bits, the next one at bit 31. It is kept within 32 bits, so a
		 * right shift by 32 - n yields exactly the next n bits.
		 */
		long bitBuffer;
		/**
		 * Counts the bits already consumed from the byte at offset (0 to 7); each time it passes
		 * 7, skipBits moves offset on by one byte.
		 */
		int bitPos;
		int columns;

		/**
		 * Here end is a byte count measured from offset, not an absolute index; skipBits compares
		 * against it the same way.
		 */
		BitStreamReader(int columns, int rows, byte[] data, int offset, int end) {
			this.columns = columns;
			this.data = data;
			this.end = end;
			this.offset = startOffset = offset;
			this.bitPos = 0;
			this.bitBuffer = 0;
			// The first byte goes into bits 31 to 24 and the fourth into bits 7 to 0. Blocks
			// shorter than 4 bytes leave the low bits zero.
			for (int i = 0; i < end && i < 4; i++) {
				bitBuffer |= ((long) (data[i + offset] & 0xFF)) << ((3-i) << 3);
			}

		}

		/**
		 * Reads pixel bitNumber, most significant bit first; for example, bit 10 is (line[1] >> 5)
		 * & 1.
		 */
		private int readBit(byte[] line, int bitNumber) {
			return ((line[bitNumber >> 3] & 0xFF) >> (7 - (bitNumber & 7))) & 1;
		}

		/**
		 * Returns the first changing position after xPos at which the new color equals color. If
		 * the run end it finds starts the other color, it skips one more run. decodeLine passes
		 * !isBlack, so the result is the first change on the reference row that starts the color
		 * opposite to the current one.
		 */
		private int findChangePos(byte[] line, int xPos, int xSize, boolean color) {
			if (line == null)
				return xSize;
			int bpos = findRunEnd(line, xPos, xSize);
			// For example, if the row is 0011100 and xPos is 0 with color true, the first run end
			// is 2, where bit 1 begins, so 2 is returned. With color false, the scan continues to
			// 5.
			if (bpos < xSize && (readBit(line, bpos) != (color ? 1 : 0)))
				bpos = findRunEnd(line, bpos, xSize);

			return bpos;

		}

		/**
		 * Returns the first position after xPos whose bit differs from the bit at xPos, or xSize
		 * if no such bit exists.
		 */
		private int findRunEnd(byte[] line, int xPos, int xSize) {
			if (line == null)
				return xSize;

			int color;

			// Position -1 stands for an imaginary 0 pixel before the row, so the scan starts at
			// column 0 and stops at the first 1 bit.
			if (xPos == -1) {
				color = 0;
				xPos = 0;
			} else {
				color = readBit(line, xPos);
				xPos++;
			}

			while (xPos < xSize && (color == readBit(line, xPos)))
				xPos++;

			return xPos;
		}

		/**
		 * Reads codes from the given table until a terminating code (below 64) and returns the summed run length.
		 */
		private int readRunLength(HuffmanCode[] codeTable, int bitLimit) {
			int runLength = 0;
			int run;
			// Codes of 64 or more are added and always followed by another code; the first code
			// below 64 ends the sum. For example, 128 followed by 5 gives 133.
			do {
				run = readCode(codeTable, bitLimit);
				runLength += run;
			} while (run >= 64);
			return runLength;
		}

		/**
		 * Returns the table value of the next code and consumes its bits. The first level is
		 * indexed by the top bitLimit bits; a slot whose bitLength exceeds bitLimit forwards the
		 * lookup to a second level.
		 */
		private int readCode(HuffmanCode[] codeTable, int bitLimit) {
			long bitBuffer = this.bitBuffer;
			
			// This yields the top bitLimit bits of the window, in the range 0 to 2^bitLimit - 1,
			// which is why the first level must have exactly that many slots.
			int index = (int)(bitBuffer >> (32 - bitLimit));
			int value = codeTable[index].value;
			int codeLength = codeTable[index].bitLength;

			// longer codes continue in a second-level part of the table
			if (codeLength > bitLimit) {
				// Subtraction binds tighter than &, so the mask keeps the bits after the first
				// bitLimit bits. The shift then leaves the next codeLength - bitLimit bits. For
				// example, with bitLimit 8 and a slot (v, 12), the next 4 bits select index v
				// through v + 15.
				index = (value +  (int)((bitBuffer & (1 << (32 - bitLimit)) - 1) >> (32 - codeLength)));
				value = codeTable[index].value;
				// Second-level lengths count only the bits after the first level, so the total
				// consumed is bitLimit plus that entry's length.
				codeLength = bitLimit + codeTable[index].bitLength;
			}

			// Only the code's own length is consumed; the remaining index bits stay in the window
			// for the next read.
			skipBits(codeLength);
			return value;
		}

		/**
		 * This is the only place bits are consumed. Each completed byte pulls the byte four ahead
		 * of offset into the freed low bits, so the window stays full until the data runs out.
		 */
		private void skipBits(int numBits) {
			// The mask drops bits shifted above bit 31, which keeps the right-shift tests in
			// decodeLine exact.
			bitBuffer = (bitBuffer << numBits) & 0xffffffffL;
			bitPos += numBits;
			while (bitPos >= 8) {
				bitPos -= 8;
				// Past the end of the block no byte is loaded, so zeros shift in. Once the data is
				// exhausted, decodeLine's mode tests fall through to the final else and stop the
				// row.
				if (offset - startOffset + 4 < end)
					bitBuffer |= (data[offset + 4] & 0xFF) << bitPos;
				offset++;
			}
		}

		/**
		 * Sets the bits in [startPos, endPos) to 1. For example, 3 to 13 ORs 0x1F into byte 0 and
		 * 0xF8 into byte 1. When startPos equals endPos, the masks within the single byte cancel
		 * and nothing is set.
		 */
		private void fillRun(byte[] line, int startPos, int endPos) {

			int startBytePos = startPos >> 3;
			int endBytePos = endPos >> 3;
			int startBitPos = startPos & 7;
			int endBitPos = endPos & 7;

			if (startBytePos != endBytePos) {
				line[startBytePos] |= startMasks[startBitPos];
				while (++startBytePos < endBytePos)
					line[startBytePos] = (byte) 0xFF;
				// When endPos falls exactly at the end of the row buffer, endBytePos is one past
				// the last byte and endMasks[0] would add nothing, so the write is skipped.
				if (endBytePos < line.length)
					line[endBytePos] |= endMasks[endBitPos];
			} else {
				// When both ends lie in one byte, only the overlap of the two masks is set; for
				// example, 2 to 6 gives 0x3F & 0xFC = 0x3C.
				line[startBytePos] |= startMasks[startBitPos] & endMasks[endBitPos];
			}
		}

		/**
		 * Decodes one row into outputLine, which must arrive zeroed, using refLine (null for the
		 * first row) as the reference. xPos is the current position, and isBlack is the color of
		 * the run that starts there; only runs decoded while isBlack is true become 1 bits. The
		 * method returns as soon as a run would cross the row end, a code is not recognized, or a
		 * run sum is negative. It does not realign the stream, so the next row starts at the
		 * current bit.
		 */
		private void decodeLine(byte[] outputLine, byte[] refLine) {
			boolean isBlack = false;
			// Position -1 lets the first change search begin before column 0; no branch fills from
			// -1, because isBlack is still false until xPos becomes non-negative.
			int xPos = -1;
			while (xPos < columns) {
				// The tests read 3, 4, 1, 3, 6 and 7 leading bits. Their patterns do not overlap,
				// so at most one branch matches, and a prefix of seven or more zeros reaches the
				// final else.
				if ((bitBuffer >> 29) == 0x1) {
					// horizontal mode: two run lengths follow
					skipBits(3);
					// Horizontal mode gives explicit run lengths, so the imaginary start position
					// has to become column 0 before lengths are added to it.
					if (xPos == -1) {
						xPos = 0;
					}

					if (!isBlack) {
						// The first run is read from primaryCodes and left as 0 bits; the run
						// after it, read from secondaryCodes, is filled. The color is unchanged
						// afterwards because two runs were consumed.
						int runLength = readRunLength(primaryCodes, 8);
						int sLimit = readRunLength(secondaryCodes, 7);
						// A negative sum is taken as a decode failure and ends the row, leaving
						// the rest of it 0.
						if (runLength < 0 || sLimit < 0)
							return;
						xPos += runLength;
						sLimit += xPos;

						// For example, with 100 columns, xPos 40, a first run of 70 ends the row
						// here. A first run of 30 followed by 20 would instead fill 70 to 90 and
						// clamp nothing.
						if (xPos >= columns)
							return;
						if (sLimit > columns)
							sLimit = columns;

						fillRun(outputLine, xPos, sLimit);
						xPos = sLimit;

					} else {
						// With the current color set, the order is reversed: the filled run from
						// secondaryCodes comes first, and the unfilled run from primaryCodes
						// follows it.
						int runLength = readRunLength(secondaryCodes, 7);
						int nextRunLength = readRunLength(primaryCodes, 8);
						if (runLength < 0 || nextRunLength < 0)
							return;
						int fillEnd = xPos + runLength;
						int sLimit = fillEnd + nextRunLength;

						// Both ends are clamped to the row width, so overlong runs are cut at the
						// row end instead of writing past it, and the while condition then ends
						// the row.
						if (fillEnd > columns)
							fillEnd = columns;
						if (sLimit > columns)
							sLimit = columns;

						fillRun(outputLine, xPos, fillEnd);
						xPos = sLimit;

					}
				} else if ((bitBuffer >> 28) == 0x1) {
					// pass mode
					skipBits(4);
					// The code finds the first opposite-color change on the reference row after
					// xPos, then the end of the run that starts there. The current color continues
					// up to that second point without toggling.
					int changePos = findRunEnd(refLine, findChangePos(refLine, xPos, columns, !isBlack), columns);
					if (isBlack) {
						fillRun(outputLine, xPos, changePos);
					}
					// The current color carries over, so the next code continues the same color
					// from the new position.
					xPos = changePos;
				} else if ((bitBuffer >> 31) == 0x1) {
					// vertical modes: offset from the changing element of the reference line
					skipBits(1);
					// The next change lands exactly on the matching change of the reference row.
					// The run up to it is filled if the current color is set, and the color then
					// toggles.
					int changePos = findChangePos(refLine, xPos, columns, !isBlack);
					if (isBlack) {
						fillRun(outputLine, xPos, changePos);
					}
					// The toggle is what makes the following run take the other color; dropping it
					// would swap filled and unfilled runs for the rest of the row.
					isBlack = !isBlack;
					xPos = changePos;
				} else if ((bitBuffer >> 29) == 0x3) {
					// These three bits move the change one position right of the reference change;
					// for example, a reference change at 10 gives 11.
					skipBits(3);
					int changePos = findChangePos(refLine, xPos, columns, !isBlack) + 1;
					// A change beyond the row width stops the row without filling. A change
					// exactly at the width is still accepted and ends the loop normally.
					if (changePos > columns)
						break;
					if (isBlack) {
						fillRun(outputLine, xPos, changePos);
					}
					isBlack = !isBlack;
					xPos = changePos;
				} else if ((bitBuffer >> 26) == 0x3) {
					// Six bits encode a shift of two positions right, and the next block's seven
					// bits encode three; the structure matches the one-position case.
					skipBits(6);
					int changePos = findChangePos(refLine, xPos, columns, !isBlack) + 2;
					if (changePos > columns)
						break;

					if (isBlack) {
						fillRun(outputLine, xPos, changePos);
					}
					isBlack = !isBlack;
					xPos = changePos;
				} else if ((bitBuffer >> 25) == 0x3) {
					skipBits(7);
					int changePos = findChangePos(refLine, xPos, columns, !isBlack) + 3;
					if (changePos > columns)
						break;

					if (isBlack) {
						fillRun(outputLine, xPos, changePos);
					}
					isBlack = !isBlack;
					xPos = changePos;
				} else if ((bitBuffer >> 29) == 0x2) {
					// These three bits move the change one position left of the reference change;
					// for example, a reference change at 10 gives 9.
					skipBits(3);
					int changePos = findChangePos(refLine, xPos, columns, !isBlack) -1;
					// A change before column 0 cannot be placed, so the row stops. The six-bit and
					// seven-bit forms below shift two and three positions left with the same
					// check.
					if (changePos < 0)
						break;

					if (isBlack) {
						fillRun(outputLine, xPos, changePos);
					}
					isBlack = !isBlack;
					xPos = changePos;
				} else if ((bitBuffer >> 26) == 0x2) {
					skipBits(6);
					int changePos = findChangePos(refLine, xPos, columns, !isBlack) -2;
					if (changePos < 0)
						break;

					if (isBlack) {
						fillRun(outputLine, xPos, changePos);
					}
					isBlack = !isBlack;
					xPos = changePos;
				} else if ((bitBuffer >> 25) == 0x2) {
					skipBits(7);
					int changePos = findChangePos(refLine, xPos, columns, !isBlack) -3;
					if (changePos < 0)
						break;

					if (isBlack) {
						fillRun(outputLine, xPos, changePos);
					}
					isBlack = !isBlack;
					xPos = changePos;
				} else {
					// An unrecognized prefix, including the zeros read past the end of the data,
					// ends the row and leaves its remaining bits 0.
					break;
				}

			}
		}

	}

}
