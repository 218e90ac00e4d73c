/*
 * Builds random strings of a fixed length from a symbol set, reusing one buffer between calls.
 */
package galnerel.sdknew.utils;

import java.util.Random;

/** Random strings of a fixed length drawn from the given symbols. */
public class RandomString {
    private final Random random;
    private final String symbols;
    private final char[] buf;

    public RandomString(int length, Random random, String symbols) {
        this.random = random;
        this.symbols = symbols;
        this.buf = new char[length];
    }

    public String nextString() {
        for (int i = 0; i < buf.length; i++) {
            // An empty symbols string makes nextInt throw, and length 0 gives an empty string.
            buf[i] = symbols.charAt(random.nextInt(symbols.length()));
        }
        return new String(buf);
    }
}
