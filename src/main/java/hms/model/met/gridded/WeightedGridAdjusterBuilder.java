package hms.model.met.gridded;

import hms.grid.GridDefinition;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

/**
 * Fields are read directly by the adjuster constructor; all four must be set before build, as the
 * constructor opens the named raster at once.
 */
class WeightedGridAdjusterBuilder {
    String name;
    GridDefinition grid;
    Quantity<Length> width;
    Quantity<Length> height;

    /**
     * Sets the name of the file containing the spatial distribution.
     */
    WeightedGridAdjusterBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Sets the definition of the grid to which this distribution applies.
     */
    WeightedGridAdjusterBuilder setGrid(GridDefinition grid) {
        this.grid = grid;
        return this;
    }

    WeightedGridAdjusterBuilder setWidth(Quantity<Length> width) {
        this.width = width;
        return this;
    }

    WeightedGridAdjusterBuilder setHeight(Quantity<Length> height) {
        this.height = height;
        return this;
    }

    /**
     * Builds a new {@link WeightedGridAdjuster}.
     */
    WeightedGridAdjuster build() {
        // Building opens the raster and computes the weights immediately.
        return new WeightedGridAdjuster(this);
    }
}
