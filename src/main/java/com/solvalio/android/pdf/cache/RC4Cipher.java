package com.solvalio.android.pdf.cache;

/**
 * An RC4 stream cipher implementation.
 */
public class RC4Cipher implements Cloneable {
	private byte sBox[] = new byte[256];
	private short iIndex = 0;
	private short jIndex = 0;

	/**
	 * Constructs an RC4 cipher using the specified key.
	 *
	 * @param key
	 *            an array of bytes representing the key.
	 * @param offset
	 *            Offset into the data in the key array from which the RC4 key
	 *            bytes will start to be read from.
	 * @param keyLength
	 *            The length of the key used to initialize the RC4 cipher.
	 */
	public RC4Cipher(byte key[], int offset, int keyLength) {
		for (int i = 0; i < 256; i++) {
			sBox[i] = (byte) i;
		}
		for (int i = 0; i < 256; i++) {
			byte tmp = sBox[i];
			// During setup, iIndex doubles as the key position and cycles every keyLength bytes.
			// The & applies to the whole sum, which keeps j in 0..255 despite signed bytes.
			jIndex = (short) (jIndex + key[offset + iIndex] + tmp & 0xff);
			sBox[i] = sBox[jIndex];
			sBox[jIndex] = tmp;
			iIndex++;
			if (keyLength <= iIndex) {
				iIndex = 0;
			}
		}
		// Both indices restart at 0 before keystream generation.
		iIndex = jIndex = 0;
	}

	/**
	 * Encrypts or decrypts length bytes of data to the specified buffer.
	 */
	public synchronized void crypt(byte[] inp, int inOffset, byte outp[], int outOffset, int length) {
		// Encryption and decryption are the same XOR. Each call advances the keystream, so calls
		// must follow data order.
		while (length-- > 0) {
			iIndex = (short) (iIndex + 1 & 0xff);
			byte tmp = sBox[iIndex];
			jIndex = (short) (jIndex + tmp & 0xff);
			sBox[iIndex] = sBox[jIndex];
			sBox[jIndex] = tmp;
			// Masking the sum of two signed bytes gives the index modulo 256.
			outp[outOffset] = (byte) (inp[inOffset] ^ sBox[(short) (tmp + sBox[iIndex]) & 0xff]);
			outOffset++;
			inOffset++;
		}
	}

	/**
	 * Encrypts or decrypts the entire input array to the specified buffer.
	 */
	public void cryptAll(byte inp[], byte outp[]) {
		crypt(inp, 0, outp, 0, inp.length);
	}

	/**
	 * Encrypts or decrypts length bytes of data to the specified buffer.
	 */
	public void cryptLength(byte inp[], byte outp[], int length) {
		crypt(inp, 0, outp, 0, length);
	}
}
