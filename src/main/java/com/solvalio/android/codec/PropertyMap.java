package com.solvalio.android.codec;

import java.util.HashMap;

/**
 * Named properties of an annotation.
 */
public class PropertyMap extends HashMap<String, Object> {
}
