/*
 * Collects the basin, layer name, attribute flag and destination for an export, then picks the
 * LayerTask subclass that matches the layer name. Setters return the builder so calls chain, and
 * each alias only forwards to its setter.
 */
package hms.task;

import hms.model.basin.BasinModel2;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

public class LayerTaskBuilder {
    BasinModel2 basin;
    String layerName;
    /**
     * Defaults to false when no setter call changes it.
     */
    boolean includeAttributes;
    Path destination;

    public LayerTaskBuilder setBasin(BasinModel2 basin) {
        this.basin = basin;
        return this;
    }

    public LayerTaskBuilder setLayerName(String layerName) {
        this.layerName = layerName;
        return this;
    }

    public LayerTaskBuilder setIncludeAttributes(boolean includeAttributes) {
        this.includeAttributes = includeAttributes;
        return this;
    }

    public LayerTaskBuilder setDestination(String destination) {
        // Paths.get converts the string when it is set, so an invalid path string throws
        // InvalidPathException here rather than in build.
        this.destination = Paths.get(destination);
        return this;
    }

    // The forms the export wizard calls.

    public LayerTaskBuilder basin(BasinModel2 basin) {
        return setBasin(basin);
    }

    public LayerTaskBuilder layer(String layerName) {
        return setLayerName(layerName);
    }

    public LayerTaskBuilder exportCharacteristics(boolean includeAttributes) {
        return setIncludeAttributes(includeAttributes);
    }

    public LayerTaskBuilder outputFile(String destination) {
        return setDestination(destination);
    }

    public LayerTask build() {
        // All three checks run before dispatch, so build throws NullPointerException with the
        // given message instead of returning a half-configured task. includeAttributes is a
        // primitive and needs no check.
        Objects.requireNonNull(this.basin, "BasinManager must not be null");
        Objects.requireNonNull(this.layerName, "Layer name must not be null");
        Objects.requireNonNull(this.destination, "Destination must not be null");

        // Matching is exact and case-sensitive: "Identified Streams" needs the space and capitals,
        // and any unlisted name, such as "breakpoints", falls back to the plain layer copy.
        switch (this.layerName) {
            case "subbasin2d":
                return new SubbasinSelectionTask(this);
            case "reach2d":
                return new ReachLineSource(this);
            case "junction":
                return new JunctionTask(this);
            case "discretization":
                return new DiscretizationTask(this);
            case "Identified Streams":
                return new IdentifiedStreamsTask(this);
            default:
                return new LayerTask(this);
        }
    }
}
