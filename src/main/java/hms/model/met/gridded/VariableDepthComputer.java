/*
 * Computes a separate precipitation depth for each subbasin of the basin model by reading zone
 * statistics from the grid raster over every subbasin geometry. It acquires the model from the
 * project's basin proxy, builds one zone per subbasin, and returns a GridResult in the grid's
 * length unit. The proxy is released in finally.
 */
package hms.model.met.gridded;

import hms.Messages;
import hms.basin.zones.NamedZone;
import hms.basin.zones.ZoneStats;
import hms.basin.zones.ZoneStatsJob;
import hms.model.ComputeException;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.entry.DataSourceFactory;
import hms.model.project.ElementType;
import app.raster.io.RasterSource;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Length;

class VariableDepthComputer extends ParamBuilder {

    private static final Logger logger = Logger.getLogger(
        VariableDepthComputer.class.getName());

    VariableDepthComputer(GriddedPrecipFrequencyComputerBuilder builder) {
        super(builder);
    }

    @Override
    GridResult compute() {
        BasinModel3 bm3 =
            ProjectDataRegistry.getProject().getBasinProxy(basinId);

        // The model is acquired before the try, so the release in finally runs only after
        // acquisition has succeeded.
        final BasinModel2 model = bm3.acquireModel();

        GridResult ret;

        try {
            if (model.hasElementType(ElementType.SUBBASIN)) {

                // Unlike the other computers, the zone CRS comes from the basin model's spatial
                // properties, not from the computation point's loaded spatial reference.
                String unitWkt = model.getSpatialProperties().getCoordinateSystem();

                List<NamedZone> zones = new ArrayList<>();

                // Zone ids are subbasin names, so results are looked up by name. The cast throws
                // ClassCastException if getSubbasins returns anything other than a Subbasin.
                for (Subbasin subbasin : model.getSubbasins().stream().map(Subbasin.class::cast).toList()) {
                    zones.add(NamedZone.builder()
                              .withZoneId(subbasin.getName())
                              .withGeometry(subbasin.getGeometry())
                              .build());
                }

                DataSourceFactory georeference = this.grid.getWindow();
                String sourcePath = georeference.getSourceFile();
                String sourceLabel = georeference.getSourcePath();

                Unit<Length> lengthUnit = this.grid.getUnit()
                    .asType(Length.class);

                try (RasterSource source =
                    RasterSource.open(sourcePath, sourceLabel)) {
                    // One statistics job computes values for all subbasin zones from the same open
                    // raster. Any failure is logged and rethrown as a ComputeException.
                    List<ZoneStats> stats = ZoneStatsJob.builder()
                        .withZones(zones)
                        .withZoneCrs(unitWkt)
                        .withReader(source)
                        .build()
                        .computeStats();

                    ret =
                        new GridResult(stats.toArray(ZoneStats[]::new),
                                       lengthUnit);
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e, e::getMessage);
                    throw new ComputeException();
                }
            } else {
                // A model with no subbasins has nothing to zone, so an IllegalStateException with
                // the localized message is thrown; finally still releases the model.
                throw new IllegalStateException(Messages.getText("GriddedPrecipFreqComputerGeorefError"));
            }
        } finally {
            bm3.release();
        }

        return ret;
    }
}
