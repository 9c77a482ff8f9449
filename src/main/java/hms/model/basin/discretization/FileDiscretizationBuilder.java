/*
 * Collects a path and a connection list for a FileDiscretization; path is an alias of setPath.
 */
package hms.model.basin.discretization;

import hms.model.basin.transform.TwoDConnection;

import java.util.ArrayList;
import java.util.List;

public class FileDiscretizationBuilder {
    String path;
    final List<TwoDConnection> elements;

    public FileDiscretizationBuilder() {
        elements = new ArrayList<>();
    }

    public FileDiscretizationBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public FileDiscretizationBuilder path(String path) {
        return setPath(path);
    }

    public FileDiscretizationBuilder setElements(List<TwoDConnection> elements) {
        // Replaces the contents of the builder's own list, so later changes to the argument list
        // do not reach it.
        this.elements.clear();
        this.elements.addAll(elements);
        return this;
    }

    public FileDiscretization build() {
        // Only a null path is rejected; an empty one builds.
        if(this.path == null) {
            throw new IllegalStateException("Path to file must be provided");
        }
        return new FileDiscretization(this);
    }
}
