package hms.geo;

import hms.model.basin.BasinModel3;
import hms.model.project.ElementType;

import org.locationtech.jts.geom.Coordinate;

/**
 * BasinSplitter builder class.
 *
 */
public class BasinSplitterBuilder {
    /**
     * These fields are read directly by the BasinSplitter constructor, which is why they are
     * package-private.
     */
    BasinModel3 basin;
    String elementName;
    ElementType elementType;
    Coordinate splitPoint;
    /**
     * Defaults to 0.0 when setTolerance is not called. BasinSplitter switches to half a cell width
     * only for NaN.
     */
    double tolerance;

    /**
     * Set BasinModel3 to split.
     *
     * @param basin a BasinModel3
     * @return a reference to this Builder
     */
    public BasinSplitterBuilder setBasin(BasinModel3 basin) {
        this.basin = basin;
        return this;
    }

    /**
     * Set name of the BasinElement to split.
     *
     * @param elementName name of BasinElement
     * @return a reference to this Builder
     */
    public BasinSplitterBuilder setElementName(String elementName) {
        this.elementName = elementName;
        return this;
    }

    /**
     * Set the type of BasinElement to split
     *
     * @param elementType ElementType of BasinElement
     * @return a reference to this Builder
     */
    public BasinSplitterBuilder setElementType(ElementType elementType) {
        this.elementType = elementType;
        return this;
    }

    /**
     * Set the location to split the BasinElement.
     *
     * @param splitPoint coordinate of the split point
     * @return a reference to this Builder
     */
    public BasinSplitterBuilder setSplitPoint(Coordinate splitPoint) {
        this.splitPoint = splitPoint;
        return this;
    }

    /**
     * The tolerance is in projection units. It is the search distance for snapping and confluence
     * lookup, and the minimum length passed to the reach splitter. Pass Double.NaN to use half the
     * grid cell width.
     */
    public BasinSplitterBuilder setTolerance(double tolerance) {
        this.tolerance = tolerance;
        return this;
    }

    /**
     * Build an instance.
     *
     * @return a new BasinSplitter
     */
    public BasinSplitter build() {
        return new BasinSplitter(this);
    }
}
