/*
 * Collects element settings through chained setters, then build picks a concrete element class
 * from the element type and passes the builder itself to its constructor, so each constructor
 * reads the package-visible fields directly. Every setter returns this, and the order of the
 * setter calls does not matter, but the element type must be set before build is called.
 */
package hms.model.basin;

import hms.model.ProgramSettings;
import hms.model.project.ElementType;

public class ComponentBuilder {
    private ElementType elementType;

    String name;

    int order;

    int slot;

    BasinModel2 network;

    /**
     * The four numeric settings stay at 0 when their setters are never called.
     */
    double initialElevation = 0;

    double lowerBound = 0;

    double upperBound = 0;

    double scale = 0;

    protected ProgramSettings dataSet;

    /**
     * Each call constructs a new element, so one builder can produce several elements with the
     * same settings.
     */
    public BasinElement2 build() {
        BasinElement2 component = null;
        // A null element type makes this switch throw NullPointerException before any case runs,
        // and any ElementType constant without a case here reaches default and throws
        // IllegalArgumentException.
        switch (elementType) {
            case DIVERSION:
                component = new Diversion(this);
                break;
            case JUNCTION:
                component = new JunctionElement(this);
                break;
            case REACH:
                component = new BasinModel(this);
                break;
            case RESERVOIR:
                component = new Reservoir(this);
                break;
            case SINK:
                component = new Sink(this);
                break;
            case SOURCE:
                component = new SourceBasin(this);
                break;
            case SUBBASIN:
                component = new Subbasin(this);
                break;
            default:
                throw new IllegalArgumentException("Invalid component type: " + elementType);
        }
        return component;
    }

    public ComponentBuilder setElementType(ElementType elementType) {
        this.elementType = elementType;
        return this;
    }

    public ComponentBuilder setNetwork(BasinModel2 network) {
        this.network = network;
        return this;
    }

    public ComponentBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ComponentBuilder setOrder(int order) {
        this.order = order;
        return this;
    }

    public ComponentBuilder setSlot(int slot) {
        this.slot = slot;
        return this;
    }

    public ComponentBuilder setDataSet(ProgramSettings dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    public ComponentBuilder setInitialElevation(double initialElevation) {
        this.initialElevation = initialElevation;
        return this;
    }

    public ComponentBuilder setLowerBound(double lowerBound) {
        this.lowerBound = lowerBound;
        return this;
    }

    public ComponentBuilder setUpperBound(double upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public ComponentBuilder setScale(double scale) {
        this.scale = scale;
        return this;
    }

}
