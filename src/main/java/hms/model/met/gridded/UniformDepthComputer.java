/*
 * Computes one basin-wide precipitation depth by treating the computation point's geometry as a
 * single zone and reading zone statistics from the grid's raster source. The result holds only
 * that ZoneStats, in the grid's length unit.
 */
package hms.model.met.gridded;

import hms.basin.zones.NamedZone;
import hms.basin.zones.ZoneStats;
import hms.basin.zones.ZoneStatsJob;
import hms.model.ComputeException;
import hms.model.data.entry.DataSourceFactory;
import app.raster.io.RasterSource;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Geometry;

class UniformDepthComputer extends ParamBuilder {
    private static final Logger logger = Logger.getLogger(
        UniformDepthComputer.class.getName());

    UniformDepthComputer(GriddedPrecipFrequencyComputerBuilder builder) {
        super(builder);
    }

    @Override
    GridResult compute() {
        final Geometry basinGeometry = getGeometry();

        String crs = getUnitName();

        List<NamedZone> zones = Collections.singletonList(NamedZone.builder()
                              .withZoneId(basinId)
                              .withGeometry(basinGeometry)
                              .build());



        DataSourceFactory georeference = this.grid.getWindow();
        String sourcePath = georeference.getSourceFile();
        String sourceLabel = georeference.getSourcePath();
        Unit<Length> unit = this.grid.getUnit().asType(Length.class);

        // try-with-resources closes the raster even on failure. Any exception from opening the
        // raster or from the statistics is logged and rethrown as a ComputeException with no cause
        // attached.
        try (RasterSource source =
            RasterSource.open(sourcePath, sourceLabel)) {
            List<ZoneStats> stats = ZoneStatsJob.builder()
                .withZones(zones)
                .withZoneCrs(crs)
                .withReader(source)
                .build()
                .computeStats();

            // Only the first entry is kept; with a single zone it is the basin's statistics, which
            // callers read back under basinId.
            return new GridResult(new ZoneStats[] {stats.get(0)}, unit);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e, e::getMessage);
            throw new ComputeException();
        }
    }
}
