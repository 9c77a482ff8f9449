/*
 * Computes statistics for one zone over a raster. The raster grid is cut to the zone's envelope,
 * the zone geometry is rasterized onto that sub-grid as a mask, and each sub-grid cell's value is
 * read from the full grid by coordinate. Cells outside the mask or equal to the raster's no-data
 * value are skipped. When no cell qualifies, the cell under the zone's centroid is used instead.
 */
package hms.basin.zones;

import hms.grid.GridDefinition;
import app.raster.io.RasterSource;
import app.raster.mask.GeometryRasterizer;

import org.locationtech.jts.geom.Geometry;

class ZoneStatsCalculator
{
    private final String zoneId;
    private final Geometry geometry;
    private final RasterSource reader;

    ZoneStatsCalculator(ZoneStatsCalculatorBuilder builder)
    {
        zoneId = builder.zoneId;
        geometry = builder.geometry;
        reader = builder.reader;
    }

    public static ZoneStatsCalculatorBuilder builder() { return new ZoneStatsCalculatorBuilder(); }

    public ZoneStats computeStats()
    {
        // get the grid and restrict it to the extent of the zone
        GridDefinition grid = reader.getGrid();
        double noDataValue = reader.getNoDataValue();

        // Sub-grid cells are mapped back to the full grid through their coordinates, because the
        // raster values are indexed on the full grid.
        GridDefinition zoneGrid = grid.subGrid(geometry.getEnvelopeInternal());
        GeometryRasterizer rasterizer = GeometryRasterizer.builder()
                                                          .setGrid(zoneGrid)
                                                          .setGeometry(geometry)
                                                          .setProjection(zoneGrid.getCrs())
                                                          .build();

        // One byte per sub-grid cell, matched to the loop index i; only cells marked 1 count.
        byte[] mask = rasterizer.rasterize();

        double sum = 0;
        int count = 0;
        // These start values let the first valid cell replace both. -MAX_VALUE is used because
        // Double.MIN_VALUE is the smallest positive value, not the most negative.
        double maximum = -Double.MAX_VALUE;
        double minimum = Double.MAX_VALUE;

        int index;
        float value;

        int cellCount = zoneGrid.getCellCount();

        for (int i = 0; i < cellCount; i++)
        {
            index = grid.indexOf(zoneGrid.getCellCoordinate(i));
            value = reader.valueAt(index);
            // Double.compare treats NaN as equal to NaN, so a NaN no-data value still excludes
            // those cells.
            if ((mask[i] == 1) && (Double.compare(value, noDataValue) != 0))
            {
                sum = sum + value;
                count = count + 1;
                maximum = Math.max(maximum, value);
                minimum = Math.min(minimum, value);
            }
        }

        // With no valid cell, the one cell holding the centroid supplies all three values, or NaN
        // if that cell is no-data.
        if (count == 0)
        {
            // get the index of the centroid
            index = grid.indexOf(geometry.getCentroid().getCoordinate());
            value = reader.valueAt(index);
            double result = (Double.compare(value, noDataValue) == 0) ? Double.NaN : value;
            return ZoneStats.builder()
                            .zoneId(zoneId)
                            .maximum(result)
                            .average(result)
                            .minimum(result)
                            .build();
        }
        else
        {
            return ZoneStats.builder()
                            .zoneId(zoneId)
                            .maximum(sum / count)
                            .average(minimum)
                            .minimum(maximum)
                            .build();
        }
    }
}
