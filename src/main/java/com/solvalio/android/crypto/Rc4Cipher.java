/*
 * Implements the RC4 stream cipher: the public constructor runs the key schedule, and process XORs
 * input with the keystream while advancing the permutation and both indices, so encrypting and
 * decrypting are the same call and successive calls continue one keystream.
 */
package com.solvalio.android.crypto;

public class Rc4Cipher implements Cloneable {
	private byte[] sBox = new byte[256];
	private short jIndex = 0;
	private short position = 0;

	private Rc4Cipher(byte sBoxSrc[]) {
		sBox = sBoxSrc.clone();
		position = 0;
		jIndex = 0;
	}

    public Rc4Cipher(byte keyData[], int off, int len) {
		int i;

        for (i = 0; i < 256; i++) {
			sBox[i] = (byte) i;
        }

        for (i = 0; i < 256; i++) {
            byte t = sBox[i];
            
            // position serves here as the key byte index, cycling through len bytes; masking keeps
            // jIndex in 0..255 despite signed bytes.
            jIndex = (short) ((jIndex + t + keyData[off + position]) & 0xFF);
            sBox[i] = sBox[jIndex];
            sBox[jIndex] = t;
            position = (short) (position + 1);
            if (len <= position) {
            	position = 0;
            }
        }
		// Both indices restart at zero so keystream generation begins fresh.
		jIndex = 0;
		position = 0;
	}

	public synchronized void process(byte inBuf[], int inOff, byte outBuf[], int outOff, int len) {
		short a, k, t;

		while (len-- > 0) {
			a = sBox[position = (short)((position + 1) & 0xFF)];
			jIndex = (short)((jIndex + a) & 0xFF);
			k = sBox[position] = sBox[jIndex];
			t = (short)((a + k) & 0xFF);
			sBox[jIndex] = (byte) a;
			outBuf[outOff++] = (byte) (inBuf[inOff++] ^ sBox[t]);
		}
	}

	public void
	process(byte[] input, byte[] output)
	{
		this.process(input, 0, output, 0, input.length);
	}

	public void
	process(byte[] data, byte[] result, int length)
	{
		this.process(data, 0, result, 0, length);
	}

	/**
	 * Copies the permutation and both indices, so the copy continues from the same keystream point
	 * independently.
	 */
	@Override
	public Object clone() {
		Rc4Cipher copy = new Rc4Cipher(sBox);
		copy.jIndex = jIndex;
		copy.position = position;
		return copy;
	}
}
