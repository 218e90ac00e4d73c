package com.solvalio.android.pdf.cache;

/**
 * Implementation of the MD5 digest algorithm.
 * <p>
 * The MD5 algorithm takes as input a message of arbitrary length and produces as
 * output a 128-bit "fingerprint" or "message digest" of the input.
 * <p>
 * After having been initialized, a MD5Digest object accumulates bytes for use
 * in the computation of a cumulative message digest until the
 * <code>digest</code> (or <code>finish</code>) method is called to terminate
 * the computation and yield the actual digest.  All bytes accumulated up to the
 * time of the <code>digest</code> (or <code>finish</code>) call are included in
 * the digest; subsequently, the MD5Digest object automatically reinitializes
 * for a new computation.
 */
public class MD5Digest implements Cloneable {
    /** Hex digits used by toHex */
    private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Additive constant for each of the 64 steps, indexed by step number j.
     */
    private static final int sineTable[] = {
            0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee,
            0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
            0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be,
            0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
            0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa,
            0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
            0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed,
            0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
            0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c,
            0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
            0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05,
            0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
            0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039,
            0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
            0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1,
            0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
    };

    /**
     * Which of the 16 block words each of the 64 steps reads; each group of 16 steps uses its own
     * order.
     */
    private static final byte msg_index[] = new byte[64];
    static {
        msg_index[0] = 0;
        msg_index[1] = 1;
        msg_index[2] = 2;
        msg_index[3] = 3;
        msg_index[4] = 4;
        msg_index[5] = 5;
        msg_index[6] = 6;
        msg_index[7] = 7;
        msg_index[8] = 8;
        msg_index[9] = 9;
        msg_index[10] = 10;
        msg_index[11] = 11;
        msg_index[12] = 12;
        msg_index[13] = 13;
        msg_index[14] = 14;
        msg_index[15] = 15;
        msg_index[16] = 1;
        msg_index[17] = 6;
        msg_index[18] = 11;
        msg_index[19] = 0;
        msg_index[20] = 5;
        msg_index[21] = 10;
        msg_index[22] = 15;
        msg_index[23] = 4;
        msg_index[24] = 9;
        msg_index[25] = 14;
        msg_index[26] = 3;
        msg_index[27] = 8;
        msg_index[28] = 13;
        msg_index[29] = 2;
        msg_index[30] = 7;
        msg_index[31] = 12;
        msg_index[32] = 5;
        msg_index[33] = 8;
        msg_index[34] = 11;
        msg_index[35] = 14;
        msg_index[36] = 1;
        msg_index[37] = 4;
        msg_index[38] = 7;
        msg_index[39] = 10;
        msg_index[40] = 13;
        msg_index[41] = 0;
        msg_index[42] = 3;
        msg_index[43] = 6;
        msg_index[44] = 9;
        msg_index[45] = 12;
        msg_index[46] = 15;
        msg_index[47] = 2;
        msg_index[48] = 0;
        msg_index[49] = 7;
        msg_index[50] = 14;
        msg_index[51] = 5;
        msg_index[52] = 12;
        msg_index[53] = 3;
        msg_index[54] = 10;
        msg_index[55] = 1;
        msg_index[56] = 8;
        msg_index[57] = 15;
        msg_index[58] = 6;
        msg_index[59] = 13;
        msg_index[60] = 4;
        msg_index[61] = 11;
        msg_index[62] = 2;
        msg_index[63] = 9;
    }

    /**
     * Left-rotation amount for each step; each group of 16 repeats its own four amounts.
     */
    private static final byte shift_amounts[] = {
            7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 5, 9, 14, 20,
            5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 4, 11, 16, 23, 4, 11, 16, 23, 4,
            11, 16, 23, 4, 11, 16, 23, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6,
            10, 15, 21
    };

    /**
     * 0x80 followed by zeros. finish feeds 1 to 64 of these bytes, so the whole table is used when
     * the count already sits 56 bytes into a block.
     */
    private static final byte padding[] = new byte[64];
    static {
        padding[0] = (byte) 0x80;
        padding[1] = 0;
        padding[2] = 0;
        padding[3] = 0;
        padding[4] = 0;
        padding[5] = 0;
        padding[6] = 0;
        padding[7] = 0;
        padding[8] = 0;
        padding[9] = 0;
        padding[10] = 0;
        padding[11] = 0;
        padding[12] = 0;
        padding[13] = 0;
        padding[14] = 0;
        padding[15] = 0;
        padding[16] = 0;
        padding[17] = 0;
        padding[18] = 0;
        padding[19] = 0;
        padding[20] = 0;
        padding[21] = 0;
        padding[22] = 0;
        padding[23] = 0;
        padding[24] = 0;
        padding[25] = 0;
        padding[26] = 0;
        padding[27] = 0;
        padding[28] = 0;
        padding[29] = 0;
        padding[30] = 0;
        padding[31] = 0;
        padding[32] = 0;
        padding[33] = 0;
        padding[34] = 0;
        padding[35] = 0;
        padding[36] = 0;
        padding[37] = 0;
        padding[38] = 0;
        padding[39] = 0;
        padding[40] = 0;
        padding[41] = 0;
        padding[42] = 0;
        padding[43] = 0;
        padding[44] = 0;
        padding[45] = 0;
        padding[46] = 0;
        padding[47] = 0;
        padding[48] = 0;
        padding[49] = 0;
        padding[50] = 0;
        padding[51] = 0;
        padding[52] = 0;
        padding[53] = 0;
        padding[54] = 0;
        padding[55] = 0;
        padding[56] = 0;
        padding[57] = 0;
        padding[58] = 0;
        padding[59] = 0;
        padding[60] = 0;
        padding[61] = 0;
        padding[62] = 0;
        padding[63] = 0;
    }

    /** The input block to be signed */
    private int block[] = new int[16];
    /** MD state registers from spec. Updated upon block completion */
    private int state[] = new int[4];
    /** scratch state registers for block completion */
    private int workState[] = new int[state.length];
    /** The number of bytes processed. */
    private int byteCount = 0;

    /**
     * Constructs a new MD5Digest object.
     */
    public MD5Digest () {
        initialize();
    }

    /**
     * Compares two byte arrays for equality, returning true if the two arrays
     * are of the same size and have equal values.
     *
     * @param a
     *            The first byte array to compare.
     * @param b
     *            The second byte array to compare.
     * @return true if both byte arrays contain the same values, otherwise
     *         false.
     */
    public static boolean isEqual(byte[] a, byte[] b) {
        // The same reference, including both null, counts as equal.
        if (a == b)
            return true;

        if (a == null || b == null || a.length != b.length)
            return false;

        for (int i = a.length; i-- > 0;)
            if (a[i] != b[i])
                return false;

        return true;
    }

    /**
     * @return a hex-string representation of the given bytes.
     */
    public static String toHex(byte[] buf) {
        if (buf == null)
            return "null";

        // Two uppercase hex digits per byte, high nibble first; the masks make sign extension
        // harmless, e.g. byte 0xAF (-81) gives "AF".
        char[] hex = new char[buf.length * 2];
        for (int i = buf.length; i-- > 0;) {
            hex[2 * i] = HEX_DIGITS[(buf[i] >>> 4) & 0x0f];
            hex[2 * i + 1] = HEX_DIGITS[buf[i] & 0x0f];
        }
        return new String(hex, 0, hex.length);
    }

    /**
     * Processes a 16-word (64-byte) block.
     */
    private void processBlock() {
        /* first set up the work registers with the current state */
        System.arraycopy(state, 0, workState, 0, state.length);

        /* the block permutations are done in groups of 16 - so do 4 of them */
        for (int i = 0; i < 4; i++) {
            /*
             * each permutation is further broken down into 16 steps,
             */
            for (int j = i << 4, k = j + 16; j < k; j++) {
                /*
                 * rotate work state registers on each step
                 */
                int tmp = -j & 0x3;
                // -j & 3 makes the written register cycle 0, 3, 2, 1, so each step updates the
                // register that the rotation currently treats as a.
                int a = workState[tmp];
                int b = workState[tmp + 1 & 0x3];
                int c = workState[tmp + 2 & 0x3];
                int d = workState[tmp + 3 & 0x3];
                int t = shift_amounts[j];

                /* compute next work register using current function (F) */
                switch (i) {
                case 0:
                    d ^= b & (c ^ d); // F = (b & c) | (~ b & d)
                    break;
                case 1:
                    d = (b & d) | (~d & c); // G
                    break;
                case 2:
                    d ^= c ^ b; // H = b ^ c ^ d
                    break;
                default:
                    d = (~d | b) ^ c; // I
                    break;
                }

                /* compute next work register value */
                a += (block[msg_index[j]] + sineTable[j] + d);
                // Shifting by 32 - t with >>> gives a true 32-bit rotate, since t is always
                // between 4 and 23.
                this.workState[tmp] = b + (a << t | a >>> 32 - t);
            }
        }

        /* save the registers into the state for use next iteration */
        for (int i = 0; i < 4; i++) {
            // The block's result is added into the running state, which chains blocks; replacing
            // the state would lose earlier blocks.
            this.state[i] += this.workState[i];
        }
    }

    /**
     * Initializes this digest object.
     */
    public void initialize() {
        reset();
    }

    /**
     * Processes a single byte.
     *
     * @param input
     *            The byte to be processed.
     */
    public final synchronized void updateByte(byte input) {
        // Bytes enter each word from the top, so after four bytes the first one sits in the low
        // byte and words are little-endian. block is never cleared because every word is fully
        // rewritten by four bytes before the next processBlock.
        int blockPos = byteCount++ & 0x3f;
        int word = blockPos >>> 2;
        block[word] = (input & 0xff) << 24 | block[word] >>> 8;
        if (blockPos == 63) {
            processBlock();
        }
    }

    /**
     * Processes the lowest <code>len</code> bytes of the value, least
     * significant byte first.
     */
    public void updateInt(int input, int len) {
        // A len above 4 adds zero bytes, since the value is shifted down with zero fill.
        while (len-- > 0) {
            writeByte((byte) input);
            input >>>= 8;
        }
    }

    public void updateBytes(byte[] input) {
        processBytes(input, 0, input.length);
    }

    public void updateRange(byte[] input, int inputOffset, int inputLen) {
        processBytes(input, inputOffset, inputLen);
    }

    public String getAlgorithm() {
        return "MD5";
    }

    public void writeByte(byte b) {
        updateByte(b);
    }

    /**
     * Processes a block of bytes. This is optimized to write 32 bit words at a
     * time instead of a single byte unless it cannot fall on a word boundary.
     * For the times when the updates occur on non word boundary the code
     * processes single bytes until the next word boundary.
     *
     * @param inputBuffer
     *            The buffer containing the bytes to process.
     * @param inputOffset
     *            The offset within the buffer from where to start.
     * @param inputLen
     *            The number of bytes in the buffer to process.
     */
    public final synchronized void processBytes(byte[] inputBuffer, int inputOffset, int inputLen) {
        while (inputLen > 0) {
            int blockPos = byteCount & 0x3f;
            int wordPos = blockPos & 0x3;
            int min = Math.min(inputLen, 64 - blockPos);
            // offset is chosen so that offset + blockPos is the current input index, letting both
            // loops index the input by block position.
            int offset = inputOffset - blockPos;
            // The word path needs a word boundary and at least four bytes. min is trimmed to whole
            // words, e.g. 10 bytes at blockPos 0 fill words 0 and 1 and leave 2 bytes for the next
            // pass.
            if (wordPos == 0 && min >= 4) {
                min &= ~3;
                for (int i = blockPos, limit = blockPos + min; i < limit; i += 4) {
                    int srcPos = offset + i;
                    int val = inputBuffer[srcPos] & 0xff |
                            (inputBuffer[srcPos + 1] & 0xff) << 8 |
                            (inputBuffer[srcPos + 2] & 0xff) << 16;
                    block[i >> 2] = (inputBuffer[srcPos + 3] & 0xff) << 24 | val;
                }
            }
            else {
                // Off a word boundary, a long run is cut to the bytes needed to reach the next
                // boundary, so later passes can take the word path.
                if (min > 12)
                    min = 4 - wordPos;
                for (int i = blockPos, limit = i + min; i < limit; i++) {
                    block[i >> 2] = block[i >> 2] >>> 8 |
                            (inputBuffer[offset + i] & 0xff) << 24;
                }
            }
            inputLen -= min;
            byteCount += min;
            inputOffset = offset + (blockPos + min);
            // A block is processed only when the count reaches a 64-byte boundary; a partly filled
            // block waits for more input.
            if ((byteCount & 0x3f) == 0)
                processBlock();
        }
    }

    /**
     * @return a clone of this MD5Digest object.
     */
    @Override
    public synchronized Object clone() {
        try {
            MD5Digest n = (MD5Digest) super.clone();
            n.block = block.clone();
            n.state = state.clone();
            // block and state are copied so the clone hashes independently. workState is scratch
            // that processBlock fully overwrites, so a fresh array suffices.
            n.workState = new int[workState.length];
            return n;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since this class implements Cloneable.
            throw new InternalError();
        }
    }

    /**
     * Resets the digest engine and clears the byte count.
     */
    public final synchronized void reset() {
        this.byteCount = 0;
        this.state[0] = 0x67452301;
        this.state[1] = 0xefcdab89;
        this.state[2] = 0x98badcfe;
        this.state[3] = 0x10325476;
    }

    /**
     * Updates the digest with the given input and completes the computation.
     *
     * @param input
     *            the input array of bytes.
     * @return the array of bytes for the resulting hash value.
     */
    public byte[] digestBytes(byte[] input) {
        updateBytes(input);
        return finish();
    }

    /**
     * Terminates the message-digest computation and resets this digest for
     * subsequent use.
     */
    public final synchronized byte[] finish() {
        /*
         * save number of input bytes
         */
        int count = this.byteCount;

        /*
         * determine number of padding bytes needed
         */
        int nn = this.byteCount & 0x3f;

        /*
         * pad so that the byte count ends 8 bytes short of a block boundary;
         * the padding is between 1 and 64 bytes
         */
        nn = (nn < 56 ? 56 : 120) - nn;

        /*
         * add padding
         */
        processBytes(padding, 0, nn);

        /*
         * append length in bits (been saved prior to padding) - little endian.
         */
        this.block[14] = count << 3;
        // Padding leaves the count 56 bytes into a block, e.g. 3 input bytes take 53 padding bytes
        // and 60 take 60 (reaching 120). The bit length count * 8 is split into word 14 (low 32
        // bits) and word 15 (high bits), e.g. 100 bytes give 800 and 0.
        this.block[15] = count >>> 29;

        // Called directly because the length words were set by hand rather than through
        // processBytes.
        processBlock();

        /*
         * Serialize the hash values into the byte array result in little-endian
         * form.
         */
        byte b[] = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Each state word is emitted low byte first: byte i comes from word i / 4, shifted
            // right by 8 * (i mod 4).
            b[i] = (byte) (this.state[i >> 2] >>> ((i & 0x3) << 3) & 0xff);
        }

        /*
         * reset the md5 engine
         */
        reset();
        return b;
    }

    /**
     * Completes the digest computation and resets this digest.
     *
     * @return an array of bytes for the resulting hash value.
     */
    public byte[] digest() {
        return finish();
    }
}
