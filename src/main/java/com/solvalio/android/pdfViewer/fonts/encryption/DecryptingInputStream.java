/*
 * Decrypts a font program stream byte by byte with a 16-bit rolling key. Each cipher byte yields a
 * plain byte (XOR with the key's high byte) and also feeds the next key. The constructor
 * optionally reads a header, then checks the first four significant bytes to choose hex or binary
 * input, seeds the key, and consumes four lead bytes so that read() starts at the payload.
 * decryptBytes applies the same cipher in place to a byte array, starting from a different key.
 */
package com.solvalio.android.pdfViewer.fonts.encryption;

import java.io.IOException;
import java.io.InputStream;

/**
 *
 * Input stream that decrypts encrypted font program data, given in binary or hex form.
 *
 */
public class DecryptingInputStream extends InputStream
{

     /**
      * Multiplier and increment of the key update; the char casts keep the key to 16 bits.
      */
     static final int CIPHER_MULT = 52845;
     static final int CIPHER_ADD = 22719;

     boolean binary = false;
    private InputStream source;

    int headerBytes;
    char state;
    public boolean hexMode;


    public DecryptingInputStream(InputStream inputSource, boolean hasHeader) throws IOException
    {
        this.source = inputSource;
        int i = 0;
        int nLetter[] = new int[4];

        this.hexMode = true;
        if (hasHeader)
            detectHeader();
        else
            headerBytes = 4;


        // Leading spaces, and one line break after them, are skipped before sampling the four
        // bytes that decide the mode.
        do {
            nLetter[i] = source.read();
        } while (nLetter[i] == 32);	//Spaces may occur immediately after the stream keyword but should not occur otherwise.
        
        if (nLetter[i] == 10 || nLetter[i] == 13)
        	nLetter[i] = source.read();
        
        nLetter[i] = nLetter[i] & 0xFF;

        // Any byte that is neither a hex digit nor space, tab, LF or CR switches the stream to
        // binary mode.
        while (i < 4)
        {
            if (!HexUtil.isHexDigit(nLetter[i]) && nLetter[i] != 32
               && nLetter[i] != 9 && nLetter[i] != 10 && nLetter[i] != 13)
                this.hexMode = false;

            if (++i < 4)
                nLetter[i] = source.read() & 255;
        }

        // In hex mode, leading whitespace is dropped and replaced by further input so that all
        // four sampled characters are significant; headerBytes drops by one for each dropped
        // character.
        while (this.hexMode && (nLetter[0] == 32 || nLetter[0] == 9
                        || nLetter[0] == 10 ||nLetter[0] == 13))
        {
            for (int n = 0; n < 3; ++n)
                nLetter[n] = nLetter[n + 1];

            headerBytes--;
            nLetter[3] = source.read();
        }
        state = 55665;

        if (!this.hexMode)
            for (i = 0; i < 4; ++i)
            {
                // Decrypt next character
                state = (char) ((nLetter[i] + (int) state) * CIPHER_MULT + CIPHER_ADD);
            }
        else
        {
            // Two hex digits form each cipher byte: these four hex characters are the first two lead
            // bytes, and the other two are read and dropped below.
            int dec = ((HexUtil.hexValue(nLetter[0])&0xF) << 4)
                        | (HexUtil.hexValue(nLetter[1]) & 0xF);
            state = (char) ((dec + (int) state) * CIPHER_MULT + CIPHER_ADD);
            dec = ((HexUtil.hexValue(nLetter[2]) & 0xF) << 4)
                            | (HexUtil.hexValue(nLetter[3]) & 0xF);
            state = (char) ((dec + (int) state) * CIPHER_MULT + CIPHER_ADD);
            read();
            read();
        }
    }

    /**
     * Decrypts sSource from nStart through nEnd inclusive, in place. The key starts at 4330, whose
     * high byte is 16, so the first byte is XORed with 16.
     */
    static void decryptBytes(byte[] sSource, int nStart, int nEnd)
    {
        char key = (char) 4330;


        for (int i = nStart; i <= nEnd; ++i)
        {
            int dec = sSource[i] & 0xFF;
            int decrypted = (dec ^ (key >> 8)) & 255;

            // Update encryption key
            key = (char) ((dec + ((int)key & 0xffff)) * CIPHER_MULT
                            + CIPHER_ADD);
            sSource[i] = (byte) decrypted;
        }
    }

    @Override
    public int available() throws IOException
    {
        return this.source.available();
    }

    /**
     * Skips whitespace, then discards the byte after the first significant one. When that first
     * byte is 128, the next four bytes are read as a little-endian count (bytes 0x10 0 0 0 give
     * 16); otherwise binary is set.
     */
    void detectHeader() throws IOException
    {

        int ch = this.source.read() & 255;
        while (ch == 32 || ch == 9 || ch == 10 || ch == 13)
            ch = this.source.read() & 255;
        this.source.read();
        if (ch != 128)
            this.binary = true;
        else
            this.headerBytes = this.source.read() + (this.source.read() << 8)
          + (this.source.read() << 16) + (this.source.read() << 24);
    }


    @Override
	public int read() throws IOException
    {
        int cipherByte = 0;
        int ciphered = 0;

        // In hex mode, non-hex characters such as whitespace are skipped and two digits make one
        // byte, high nibble first; end of input returns -1 even after one digit has been read.
        if (hexMode)
        {
          int cnt = 0;
          do {
                  ciphered = this.source.read();
                  if (HexUtil.isHexDigit(ciphered))
                  {
                     cnt++;
                     cipherByte = HexUtil.hexValue(ciphered) + (cipherByte<<4);
                  }
          } while (cnt < 2 && ciphered != -1);
          if (ciphered == -1)
               return -1;
        }
        else
        {
          cipherByte = this.source.read();
          if (cipherByte == -1)
               return -1;
          cipherByte &= 0xFF;
        }

         // The key advances from the cipher byte, not the plain byte, so bytes must be decrypted
         // strictly in order.
         int decrypted = (cipherByte ^ (state>>8)) & 255;

         // Update encryption key
         state = (char) ((cipherByte + ((int)state & 0xffff)) * CIPHER_MULT + CIPHER_ADD);

         return decrypted;
    }

    @Override
    public void reset() throws IOException
    {
    	source.reset();
    }

    @Override
    public long skip(long n) throws IOException
    {
    	// Each skipped byte is decrypted to keep the key in step, and n is returned as given.
    	for (long i = 0; i < n; ++i)
    		read();

    	return n;
    }

}
