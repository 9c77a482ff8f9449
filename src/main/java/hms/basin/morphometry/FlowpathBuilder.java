/*
 * Mutable builder collecting the fields of a Flowpath; each setter returns the builder for
 * chaining, and the Flowpath constructor reads these package-private fields directly.
 */
package hms.basin.morphometry;

import org.locationtech.jts.geom.Geometry;

public class FlowpathBuilder {
    Geometry flowpath;
    String units;
    Geometry startPoint;
    double startDistance;
    Geometry endPoint;
    double endDistance;

    public FlowpathBuilder setFlowpath(Geometry flowpath) {
        this.flowpath = flowpath;
        return this;
    }

    public FlowpathBuilder setUnits(String units) {
        this.units = units;
        return this;
    }

    public FlowpathBuilder setStartPoint(Geometry startPoint) {
        this.startPoint = startPoint;
        return this;
    }

    public FlowpathBuilder setStartDistance(double startDistance) {
        this.startDistance = startDistance;
        return this;
    }

    public FlowpathBuilder setEndPoint(Geometry endPoint) {
        this.endPoint = endPoint;
        return this;
    }

    public FlowpathBuilder setEndDistance(double endDistance) {
        this.endDistance = endDistance;
        return this;
    }

    /**
     * No field is checked here: unset references stay null and unset distances stay 0, while
     * Flowpath's getters need the line and unit name to be set.
     */
    public Flowpath build() {
        return new Flowpath(this);
    }
}
