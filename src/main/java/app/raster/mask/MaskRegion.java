/*
 * Holds a grid and a byte mask with one entry per cell, where 1 marks a cell inside the region.
 * containsPoint maps a coordinate to a cell index and reads the mask. toByteRaster wraps the mask
 * as a single-band ByteGrid, which toGeometry loads into a GDAL memory dataset, polygonizes and
 * merges into one dissolved geometry.
 */
package app.raster.mask;

import hms.Bootstrap;
import hms.geo.GeometryConverter;
import hms.grid.ByteGrid;
import hms.grid.GridDefinition;
import app.raster.io2.GdalUtils;
import hms.split.GeometryMerger;

import java.util.ArrayList;
import java.util.List;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;

/**
 * Provides spatial raster mask for {@link GridDefinition}.
 */
public class MaskRegion {
    static {
        Bootstrap.initialize();
    }

    private final GridDefinition grid;
    private final byte[] mask;

    MaskRegion(MaskRegionBuilder builder) {
        this.grid = builder.grid;
        this.mask = builder.mask;
    }

    public static MaskRegionBuilder builder() {
        return new MaskRegionBuilder();
    }

    public GridDefinition getGrid() {
        return this.grid;
    }

    public boolean containsPoint(double x, double y) {
        // A negative index means the point lies off the grid, which is reported as outside.
        int i = this.grid.indexOf(x, y);
        if (i < 0) return false;
        else return mask[i] == 1;
    }

    public ByteGrid toByteRaster() {
        return ByteGrid.builder().setGrid(grid).setBandCount(1).setData(mask).build();
    }

    public byte[] getMask() {
        // Returns the array itself, so a caller's changes alter this region.
        return this.mask;
    }

    /**
     * Create a dissolved geometry of the current masked area.
     *
     * @return a dissolved geometry
     */
    public Geometry toGeometry() {
        Dataset dataset = GdalUtils.toMemoryDataset(this.toByteRaster());
        Band band = dataset.GetRasterBand(1);
        Driver memoryDriver = ogr.GetDriverByName("Memory");
        DataSource memoryDataset = memoryDriver.CreateDataSource("");
        Layer memoryLayer = memoryDataset.CreateLayer("");
        try {
            // The band serves as its own mask, so zero cells are skipped and only non-zero cells
            // become polygons; -1 means no field stores the cell value.
            gdal.Polygonize(band, band, memoryLayer, -1);
            List<Geometry> polygons = new ArrayList<>();
            Feature feature = memoryLayer.GetNextFeature();
            while (feature != null) {
                Geometry geometry = GeometryConverter.toJtsGeometry(feature.GetGeometryRef());
                // Any feature that does not convert to a single Polygon is dropped before merging.
                if (geometry instanceof Polygon) {
                    polygons.add(geometry);
                }
                feature = memoryLayer.GetNextFeature();
            }
            return GeometryMerger.create().merge(polygons);
        } finally {
            dataset.delete();
            band.delete();
            memoryDataset.delete();
            memoryLayer.delete();
        }
    }
}
