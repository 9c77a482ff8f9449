/*
 * Holds the junction list, destination path and CRS for a JunctionWriter, which reads these fields
 * directly. build throws IllegalArgumentException if any of the three is null. The list reference
 * is stored rather than copied, so changes to the list before writeJunctions runs appear in the
 * output.
 */
package hms.basin.network;

import hms.model.basin.JunctionElement;

import java.util.List;

public class JunctionWriterBuilder {

    List<JunctionElement> junctions;
    String destinationPath;
    String crs;

    public JunctionWriterBuilder withJunctions(List<JunctionElement> junctions) {
        this.junctions = junctions;
        return this;
    }

    public JunctionWriterBuilder withDestinationPath(String path) {
        destinationPath = path;
        return this;
    }

    public JunctionWriterBuilder withCrs(String crs) {
        this.crs = crs;
        return this;
    }

    public JunctionWriter build() {
        if (this.junctions == null) {
            throw new IllegalArgumentException("Element list object must be provided");
        }
        if (this.destinationPath == null) {
            throw new IllegalArgumentException("Path to destination must be provided");
        }
        if (this.crs == null) {
            throw new IllegalArgumentException("Coordinate reference system must be provided");
        }

        return new JunctionWriter(this);
    }

}
