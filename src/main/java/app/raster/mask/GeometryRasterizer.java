/*
 * Burns one JTS geometry into a byte mask laid out on a grid. rasterize reprojects the geometry
 * from the builder's projection to the grid's CRS when they differ, places it as the only feature
 * of an in-memory OGR layer, and rasterizes that layer with burn value 1 into a one-band in-memory
 * byte dataset shaped like the grid. The cells come back row by row, and untouched cells stay 0.
 * invert and intersect are static helpers that combine such masks cell by cell.
 */
package app.raster.mask;

import hms.Bootstrap;
import hms.geo.GeometryConverter;
import hms.grid.GridDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.CoordinateTransformation;
import org.gdal.osr.SpatialReference;
import org.gdal.osr.osr;
import org.locationtech.jts.geom.Geometry;

public class GeometryRasterizer {
    static {
        Bootstrap.initialize();
    }

    private final GridDefinition grid;
    private final Geometry geometry;
    /**
     * The CRS the geometry's coordinates are in, compared against the grid's CRS before
     * rasterizing.
     */
    private final String projection;

    GeometryRasterizer(GeometryRasterizerBuilder builder) {
        this.grid = builder.grid;
        this.geometry = builder.geometry;
        this.projection = builder.projection;
    }

    public static GeometryRasterizerBuilder builder() {
        return new GeometryRasterizerBuilder();
    }

    public byte[] rasterize() {
        String dst = this.grid.getCrs();
        SpatialReference targetCrs = new SpatialReference(dst);
        SpatialReference sourceCrs = new SpatialReference(this.projection);
        org.gdal.ogr.Geometry ogrGeometry = GeometryConverter.toOgrGeometry(this.geometry);
        // IsSame returns 1 for matching systems; otherwise the geometry is transformed in place
        // into the grid CRS.
        if (sourceCrs.IsSame(targetCrs) != 1) {
            CoordinateTransformation transformation = osr.CreateCoordinateTransformation(sourceCrs, targetCrs);
            ogrGeometry.Transform(transformation);
            transformation.delete();
        }
        Driver memoryDriver = ogr.GetDriverByName("Memory");
        DataSource memoryDataset = memoryDriver.CreateDataSource("");
        // The layer takes the grid CRS and the geometry's own type, matching the transformed
        // feature added next.
        Layer memoryLayer = memoryDataset.CreateLayer("", targetCrs, ogrGeometry.GetGeometryType());
        Feature feature = new Feature(memoryLayer.GetLayerDefn());
        feature.SetGeometry(ogrGeometry);
        memoryLayer.CreateFeature(feature);
        memoryDataset.FlushCache();

        final double originX = grid.getOriginX();
        final double originY = grid.getOriginY();
        final double maxX = grid.getMaxX();
        final double maxY = grid.getMaxY();
        final double spanX = grid.getCellWidth();
        final double spanY = grid.getCellHeight();
        final int columns = grid.getColumns();
        final int rows = grid.getRows();
        final String crs = grid.getCrs();

        final double[] geoTransform = new double[] { originX, spanX, 0, originY, 0, spanY };

        final List<String> rasterizationOptions = new ArrayList<>();

        rasterizationOptions.add("-of");
        rasterizationOptions.add("MEM");

        rasterizationOptions.add("-te");
        rasterizationOptions.add(Double.toString(originX));
        rasterizationOptions.add(Double.toString(maxY));
        rasterizationOptions.add(Double.toString(maxX));
        rasterizationOptions.add(Double.toString(originY));

        rasterizationOptions.add("-tr");
        rasterizationOptions.add(Double.toString(spanX));
        rasterizationOptions.add(Double.toString(spanY));

        try {
            // An empty grid returns a zero-length array without creating any dataset.
            if (columns > 0 && rows > 0) {
                Dataset dataset = gdal.GetDriverByName("MEM").Create("", columns, rows, 1, gdalconstConstants.GDT_Byte);
                dataset.SetGeoTransform(geoTransform);
                dataset.SetProjection(crs);
                // Burns value 1 into band 1 for the cells the layer's geometry covers.
                gdal.RasterizeLayer(dataset, new int[] { 1 }, memoryLayer, new double[] { 1.0 }, new Vector<>(rasterizationOptions));
                Band band = dataset.GetRasterBand(1);
                // One byte per cell, indexed row times columns plus column; a 4 by 3 grid gives 12
                // bytes.
                byte[] buffer = new byte[columns * rows];
                band.ReadRaster(0, 0, columns, rows, buffer);
                dataset.delete();
                band.delete();
                return buffer;
            } else {
                return new byte[] {};
            }
        } finally {
            sourceCrs.delete();
            feature.delete();
            targetCrs.delete();
            memoryDataset.delete();
            memoryLayer.delete();
        }
    }

    /**
     * Zero becomes 1 and any other value becomes 0, so {0, 1, 2} gives {1, 0, 0}.
     */
    public static byte[] invert(byte[] mask) {
        byte[] result = new byte[mask.length];
        for (int i = 0; i < mask.length; i++) {
            if (mask[i] == 0)
                result[i] = 1;
            else
                result[i] = 0;
        }
        return result;
    }

    /**
     * The result has a's length, and b must be at least as long; a cell is 1 only where both
     * inputs are exactly 1, so a value of 2 counts as outside.
     */
    public static byte[] intersect(byte[] a, byte[] b) {
        byte[] result = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            if (a[i] == 1 && b[i] == 1)
                result[i] = 1;
            else
                result[i] = 0;
        }
        return result;
    }
}
