// Stand-in: the annotation editor's hideable component type (not the real editor).
package com.solvalio.notes.views.annotcomps;

public interface AnnotComponentHideable {
}
