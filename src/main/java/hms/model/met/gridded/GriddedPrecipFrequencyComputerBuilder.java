/*
 * Collects the inputs for a precipitation-frequency computation through chained setters, then
 * checks them in build and picks the concrete ParamBuilder from the depth mode and spatial
 * pattern. The package-visible fields are read directly by the ParamBuilder constructor, so every
 * setter call must come before build.
 */
package hms.model.met.gridded;

import hms.model.data.grid.TimeStamp;

class GriddedPrecipFrequencyComputerBuilder {

    private DepthDistribution depthMode;
    private SpatialPattern gridType;
    String basinId;
    String computationPoint;
    TimeStamp grid;
    TimeStamp patternGrid;

    public GriddedPrecipFrequencyComputerBuilder withBasinId(String basinId) {
        this.basinId = basinId;
        return this;
    }

    public GriddedPrecipFrequencyComputerBuilder withComputationPoint(
        String computationPoint) {
        this.computationPoint = computationPoint;
        return this;
    }

    public GriddedPrecipFrequencyComputerBuilder withGrid(TimeStamp grid) {
        this.grid = grid;
        return this;
    }

    public GriddedPrecipFrequencyComputerBuilder withDepthMode(DepthDistribution depthMode) {
        this.depthMode = depthMode;
        return this;
    }

    public GriddedPrecipFrequencyComputerBuilder withGridType(
        SpatialPattern gridType) {
        this.gridType = gridType;
        return this;
    }

    public GriddedPrecipFrequencyComputerBuilder withPatternGrid(
        TimeStamp patternGrid) {
        this.patternGrid = patternGrid;
        return this;
    }

    public ParamBuilder build() {
        // Basin, computation point and grid are required on every path; patternGrid is checked
        // only on the pattern-grid path.
        if (basinId == null) {
            throw new IllegalArgumentException("Basin must be provided.");
        }

        if (computationPoint == null) {
            throw new IllegalArgumentException("Computation point must be provided.");
        }

        if (grid == null) {
            throw new IllegalArgumentException("Grid must be provided");
        }

        // UNIFORM_DEPTH gives UniformDepthComputer whatever gridType is. VARIABLE_DEPTH with
        // PATTERN_GRID needs patternGrid and gives PatternGridComputer. VARIABLE_DEPTH with any
        // other or null gridType gives VariableDepthComputer. A null or unrecognised depthMode
        // throws IllegalStateException.
        if (DepthDistribution.UNIFORM_DEPTH == depthMode) {
            return new UniformDepthComputer(this);
        } else if (DepthDistribution.VARIABLE_DEPTH == depthMode) {
            if (SpatialPattern.PATTERN_GRID == gridType) {
                if (patternGrid == null) {
                    throw new IllegalArgumentException("Pattern grid must be provided");
                }

                return new PatternGridComputer(this);
            } else {
                return new VariableDepthComputer(this);
            }
        } else {
            throw new IllegalStateException("GriddedPrecipFrequencyStormComputer not initialized check builder args");
        }
    }
}
