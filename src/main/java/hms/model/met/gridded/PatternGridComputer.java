/*
 * Computes subbasin precipitation depths by taking the spatial shape of a pattern grid and scaling
 * it to the basin depth from the main grid. It first runs a uniform-depth computation for the
 * basin. It then reads pattern-raster zone statistics once for the whole basin and once for each
 * subbasin, and multiplies each subbasin value by the ratio of the basin depth to the pattern's
 * basin maximum. The basin model proxy is held for the whole computation and released in finally.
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
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Length;

import org.locationtech.jts.geom.Geometry;

import tech.units.indriya.quantity.Quantities;
import tech.units.indriya.unit.Units;

class PatternGridComputer extends ParamBuilder {
    private static final Logger logger = Logger.getLogger(
        PatternGridComputer.class.getName());

    PatternGridComputer(GriddedPrecipFrequencyComputerBuilder builder) {
        super(builder);
    }

    @Override
    GridResult compute() {
        // Reuses the builder with UNIFORM_DEPTH on the main grid, so this is the single basin-wide
        // depth that the uniform computer reports under basinId.
        Quantity<Length> length = builder()
            .withBasinId(basinId)
            .withComputationPoint(computationPoint)
            .withDepthMode(DepthDistribution.UNIFORM_DEPTH)
            .withGrid(grid)
            .build()
            .compute()
            .getLength(basinId);


        BasinModel3 bm3 =
            ProjectDataRegistry.getProject().getBasinProxy(basinId);

        GridResult ret;

        try {
            // Acquiring inside the try means the finally releases the proxy on every path,
            // including the exceptions thrown below.
            final BasinModel2 model = bm3.acquireModel();

            if (model.hasElementType(ElementType.SUBBASIN)) {

                final Geometry basinGeometry = getGeometry();

                String unitWkt = getUnitName();

                // One zone covering the whole computation-point geometry is used to find the
                // pattern grid's basin maximum.
                List<NamedZone> allZones = Collections.singletonList(NamedZone.builder()
                                                    .withZoneId(basinId)
                                                    .withGeometry(
                                                        basinGeometry)
                                                    .build());


                DataSourceFactory georeference = this.patternGrid.getWindow();
                String sourcePath = georeference.getSourceFile();
                String sourceLabel = georeference.getSourcePath();

                Unit<Length> lengthUnit = this.patternGrid.getUnit()
                    .asType(Length.class);

                // The raster is opened once and read twice, first for the basin zone and then for
                // the subbasin zones. try-with-resources closes it. Any failure inside, including
                // in the rescaling, is logged and rethrown as a ComputeException.
                try (RasterSource source = RasterSource.open(sourcePath, sourceLabel)) {
                    List<ZoneStats> stats = ZoneStatsJob.builder()
                        .withZones(allZones)
                        .withZoneCrs(unitWkt)
                        .withReader(source)
                        .build()
                        .computeStats();

                    // The basin maximum of the pattern, in the pattern grid's unit, is the
                    // reference value the scaling is anchored to.
                    Quantity<Length> f =
                        Quantities.getQuantity(
                            stats.get(0).getMaximum(),
                            lengthUnit);

                    final List<NamedZone> subbasinZones =
                        new ArrayList<>();

                    // Each subbasin becomes a zone named after it, so result lengths are keyed by
                    // subbasin name.
                    final List<Subbasin> subbasins =
                        model.getSubbasins().stream().map(Subbasin.class::cast).toList();

                    for (Subbasin subbasin : subbasins) {
                        subbasinZones.add(NamedZone.builder()
                                          .withZoneId(
                                              subbasin.getName())
                                          .withGeometry(subbasin.getGeometry())
                                          .build());
                    }

                    stats =
                        ZoneStatsJob.builder()
                        .withZones(subbasinZones)
                        .withZoneCrs(unitWkt)
                        .withReader(source)
                        .build()
                        .computeStats();

                    final GridResult result =
                        new GridResult(stats.toArray(ZoneStats[]::new),
                                       lengthUnit);

                    // With a maximum of zero or less, the ratio is not formed and the raw pattern
                    // values are returned unscaled.
                    if (f.getValue().doubleValue() > 0.0) {
                        // Both lengths are converted to millimetres before dividing, so differing
                        // units do not skew the ratio. A basin depth of 50 mm and a pattern
                        // maximum of 2 in (50.8 mm) give a factor of about 0.984, so a subbasin
                        // value of 1.5 in becomes about 1.476 in.
                        Double factor =
                            length.to(MetricPrefix.MILLI(Units.METRE)).getValue()
                            .doubleValue() /
                            f.to(MetricPrefix.MILLI(Units.METRE)).getValue()
                            .doubleValue();

                        subbasins.forEach(s -> {
                            Quantity<Length> length1 =
                                result.getLength(s.getName());
                            length1 = length1.multiply(factor);
                            result.putLength(s.getName(),
                                          length1);
                        });
                    }

                    ret = result;
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e, e::getMessage);
                    throw new ComputeException();
                }
            } else {
                // Without subbasins there are no zones to report, so the computation stops with
                // the localized error; the finally block still releases the model.
                throw new IllegalStateException(Messages.getText("GriddedPrecipFreqComputerGeorefError"));
            }
        } finally {
            bm3.release();
        }

        return ret;
    }
}
