package app.grid;

import hms.model.Element2;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.GridIdentifier;

import hms.data.io.AttributeValue;
import hms.data.io.DoubleAttribute;
import hms.data.io.IntAttribute;
import hms.data.io.StringAttribute;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Geometry;

/**
 * One cell of a discretized subbasin: the element that locates it, its area (square kilometers)
 * and its travel distance to the subbasin outlet (kilometers).
 */
public class GridCell {

    private final Element2 element;
    private final double area;
    private final double distance;

    private GridCell(Builder builder) {
        this.element = builder.element;
        this.area = builder.area;
        this.distance = builder.distance;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Element2 getElement() {
        return element;
    }

    public Element2 getLocation() {
        return element;
    }

    public Element2 getBasinCell() {
        return element;
    }

    /** The identifier of the cell's element. */
    public BasinInfo getCell() {
        return element.getBasin();
    }

    public Geometry getGeometry() {
        return element.getGeometry();
    }

    public String getName() {
        return element.getName();
    }

    /** The cell's column index in its grid, from the element's grid identifier. */
    public int getIndexI() {
        return ((GridIdentifier) element.getBasin()).getIndexI();
    }

    /** The cell's row index in its grid, from the element's grid identifier. */
    public int getIndexJ() {
        return ((GridIdentifier) element.getBasin()).getIndexJ();
    }

    public double getArea() {
        return area;
    }

    public double getDistance() {
        return distance;
    }

    public double getOutletDistance() {
        return distance;
    }

    /**
     * The cell's fields as feature attributes for export: its name, grid indexes (when its element
     * is a grid cell), area (square kilometers) and distance to the outlet (kilometers).
     */
    public List<AttributeValue> toAttributes() {
        List<AttributeValue> attributes = new ArrayList<>();
        attributes.add(StringAttribute.of("name", getName()));
        if (element.getBasin() instanceof GridIdentifier) {
            attributes.add(IntAttribute.of("index_i", getIndexI()));
            attributes.add(IntAttribute.of("index_j", getIndexJ()));
        }
        attributes.add(DoubleAttribute.of("area", area));
        attributes.add(DoubleAttribute.of("distance", distance));
        return attributes;
    }

    public static class Builder {
        private Element2 element;
        private double area = Double.NaN;
        private double distance = Double.NaN;

        public Builder withElement(Element2 element) {
            this.element = element;
            return this;
        }

        public Builder withBasinCell(Element2 element) { return withElement(element); }

        public Builder setLocation(Element2 element) { return withElement(element); }

        public Builder withArea(double area) {
            this.area = area;
            return this;
        }

        public Builder setArea(double area) { return withArea(area); }

        public Builder withDistance(double distance) {
            this.distance = distance;
            return this;
        }

        public Builder setOutletDistance(double distance) { return withDistance(distance); }

        public GridCell build() {
            return new GridCell(this);
        }
    }
}
