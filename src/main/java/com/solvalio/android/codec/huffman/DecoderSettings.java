package com.solvalio.android.codec.huffman;

/**
 * Options for HuffmanRunDecoder.decodeBlock (none are read yet).
 */
public class DecoderSettings {
}
