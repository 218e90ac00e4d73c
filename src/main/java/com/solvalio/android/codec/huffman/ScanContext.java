package com.solvalio.android.codec.huffman;

/**
 * State handed to HuffmanRunDecoder.decodeBlock (none is read yet).
 */
public class ScanContext {
}
