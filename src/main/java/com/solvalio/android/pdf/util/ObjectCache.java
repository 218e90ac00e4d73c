package com.solvalio.android.pdf.util;

import java.util.WeakHashMap;

/**
 * Values read from PDF objects, kept while their key object is in use; callers synchronize on it.
 */
public class ObjectCache extends WeakHashMap<Object, Object> {
}
