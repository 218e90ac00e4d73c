// Stand-in: the annotation editor's selection manager (not the real editor). The viewer selects
// nothing, so it holds no components.
package com.solvalio.notes.viewer;

import com.solvalio.viewer.views.annotcomps.AnnotComponent;

import java.util.List;
import java.util.Vector;

public class SelectionManager {
    private final List<AnnotComponent> components = new Vector<AnnotComponent>();

    public List<AnnotComponent> getComponents() {
        return components;
    }
}
