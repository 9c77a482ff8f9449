/*
 * Fields are package-private so the GeometryRasterizer constructor reads them directly. Each with
 * method just calls the matching set method, and both return the builder for chaining. build does
 * no checking, so fields that were never set reach the rasterizer as null.
 */
package app.raster.mask;

import hms.grid.GridDefinition;

import org.locationtech.jts.geom.Geometry;

/**
 * Raster mask builder.
 * <p>
 * Provides builder pattern for class {@link GeometryRasterizer}.
 */
public class GeometryRasterizerBuilder {
    GridDefinition grid;
    Geometry geometry;
    /**
     * The geometry's CRS definition, later handed to SpatialReference and compared with the grid
     * CRS.
     */
    String projection;

    public GeometryRasterizerBuilder setGrid(GridDefinition grid) {
        this.grid = grid;
        return this;
    }

    public GeometryRasterizerBuilder setGeometry(Geometry geometry) {
        this.geometry = geometry;
        return this;
    }

    public GeometryRasterizerBuilder setProjection(String projection) {
        this.projection = projection;
        return this;
    }

    public GeometryRasterizerBuilder withGrid(GridDefinition grid) {
        return setGrid(grid);
    }

    public GeometryRasterizerBuilder withGeometry(Geometry geometry) {
        return setGeometry(geometry);
    }

    public GeometryRasterizerBuilder withProjection(String projection) {
        return setProjection(projection);
    }

    /**
     * Each call makes a new rasterizer from the current values, so later setter calls do not
     * affect rasterizers already built.
     */
    public GeometryRasterizer build() {
        return new GeometryRasterizer(this);
    }
}
