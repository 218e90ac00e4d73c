// Stand-in: the annotation editor's movable component type (not the real editor).
package com.solvalio.notes.views.annotcomps;

import android.view.MotionEvent;

public interface AnnotComponentMovable {
    void pressed(MotionEvent e);

    void dragged(MotionEvent e);

    void released(MotionEvent e);
}
