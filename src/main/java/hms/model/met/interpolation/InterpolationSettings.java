/*
 * Drives gage-to-grid interpolation for a meteorology run. It holds the station configuration,
 * builds an interpolator and an optional bias or lapse adjuster over the basin grid or points,
 * loads the gage time series, and streams one interpolated grid per time step into a GriddedSink.
 * isReady must run first: it sets the interval mode and the writer and calls prepare, which loads
 * the values and opens the sink. interpolate then steps through the run times and closes the sink
 * when it finishes. The step is the project interval when every component is point-based, and
 * otherwise the smallest positive gage interval.
 */
package hms.model.met.interpolation;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDss;
import hec.heclib.grid.AlbersInfo;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;

import hms.Messages;
import hms.geo.MathUtil;
import hms.geo.transform.CoordinateTransform;
import hms.geo.GeometryUtil;
import hms.grid.DoubleGrid;
import hms.grid.GridDefinition;
import hms.interpolation.Adjuster;
import hms.interpolation.AdjustedInterpolator;
import hms.interpolation.AdjustedInterpolatorBuilder;
import hms.interpolation.AdjusterBuilder;
import hms.interpolation.AdjustmentType;
import hms.interpolation.Gage;
import hms.interpolation.GageSet;
import hms.interpolation.GridPoints;
import hms.interpolation.InterpolationMethod;
import hms.interpolation.InterpolationPoints;
import hms.interpolation.Interpolator;
import hms.interpolation.InterpolatorBuilder;
import hms.model.basin.BasinModel2;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetComponent;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.FileUtil;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import tech.units.indriya.unit.Units;

public class InterpolationSettings {
    private MetStationData config;
    /**
     * Built by buildWriter; it combines the interpolator and the adjuster.
     */
    private AdjustedInterpolator writer;
    /**
     * The target points or grid, resolved from the components in buildWriter.
     */
    private InterpolationPoints source;
    private boolean usesCustomInterval;
    /**
     * Holds one series per gage, in the configuration's gage order, and each array index is a time
     * step.
     */
    private List<doubleArrayContainer> values;
    /**
     * Set by prepare and reused by interpolate and getGridInfo.
     */
    private GriddedSink sink;

    public InterpolationSettings(GageType type) {
        this.config = MetStationData.builder()
                .gageType(type)
                .interpolationMethod(InterpolationMethod.UNSPECIFIED)
                .adjustmentMethod(AdjustmentType.NONE)
                .build();
    }

    public InterpolationSettings(InterpolationSettings other) {
        // Only the configuration is copied. Writer, values and sink stay null until isReady runs
        // on the copy.
        this.config = new MetStationData(other.config);
    }

    private void buildWriter(List<? extends MetComponent> components) {
        String targetCrs = "";
        // Only the first component's basin is used. An empty list makes iterator().next() throw
        // NoSuchElementException.
        BasinModel2 basinModel = components.iterator()
                .next()
                .getBasin()
                .getBasinModel();
        if(basinModel != null && basinModel.getSpatialProperties() != null)
            targetCrs = basinModel.getSpatialProperties().getProjection();

        this.source = BasinGridUtil.resolveParams(components);
        // A grid target's own CRS takes precedence over the basin projection.
        if(this.source instanceof GridPoints)
            targetCrs = ((GridPoints)source).getGrid().getCrs();

        Interpolator interpolator = new InterpolatorBuilder()
                .setGages(config.buildPoints(targetCrs))
                .setMethod(config.getInterpolationMethod())
                .setPoints(BasinGridUtil.resolveParams(components))
                .build();

        Adjuster adjuster;
        // The bias grid and its data come from the configuration, clipped to the envelope of the
        // target points.
        if(AdjustmentType.BIAS.equals(config.getAdjustmentMethod())) {
            adjuster = new AdjusterBuilder()
                    .setGrid(config.getGrid(targetCrs, source.getEnvelope()))
                    .setGages(config.buildPoints(targetCrs))
                    .setType(config.getAdjustmentMethod())
                    .setPoints(source)
                    .setData(config.getAdjustedValues(targetCrs, source.getEnvelope()))
                    .build();
        }
        else if(AdjustmentType.LAPSE.equals(config.getAdjustmentMethod())) {
            // The lapse adjustment reads the terrain that is named in the basin's spatial
            // properties.
            MathUtil selection = ProjectDataRegistry.getSelection(
                    components.iterator().next().getBasin().getBasinModel().getSpatialProperties().getTerrainName()
            );

            DoubleGrid sourceGrid = MetInterpolation.loadGrid(selection);
            CoordinateTransform transformer = CoordinateTransform.builder()
                    .setSource(sourceGrid.getGrid().getCrs())
                    .setTarget(targetCrs)
                    .build();
            // The terrain is reprojected to the target CRS so its cells line up with the
            // interpolation target.
            DoubleGrid targetGrid = transformer.apply(sourceGrid);

            double [] band = targetGrid.getBand(1);
            float [] values = new float[band.length];

            double factor = selection.getUnits().getConversion();
            final Unit<Length> meter = Units.METRE;
            for(int i = 0; i < values.length; i++) {
                // Each elevation is scaled by the terrain's unit factor. For example, 100 with a
                // factor of 0.3048 gives 30.48.
                values[i] = (float)(band[i] * factor);
            }

            // The lapse rate is requested in Celsius and metre units, to pair with the scaled
            // terrain values.
            adjuster = Adjuster.builder()
                    .setGrid(targetGrid.getGrid())
                    .setData(values)
                    .setGages(config.buildPoints(targetCrs))
                    .setType(config.getAdjustmentMethod())
                    .setPoints(source)
                    .setFactor(config.convertLapseRate(Units.CELSIUS, meter))
                    .build();
        }
        else {
            // Without bias or lapse, the adjuster is built with type NONE.
            adjuster = new AdjusterBuilder()
                    .setType(AdjustmentType.NONE)
                    .build();
        }

        this.writer = new AdjustedInterpolatorBuilder()
                .setInterpolator(interpolator)
                .setAdjuster(adjuster)
                .build();
    }

    public int countSteps(Project2 model) {
        int interval = usesCustomInterval ? model.getInterval() : findInterval();

        // Integer division drops any remainder. For example, a span of 1450 with an interval of 60
        // gives 24 steps. findInterval throws when no gage has a positive interval.
        return (model.getEndTime().value() - model.getStartTime().value()) / interval;
    }

    private void prepare(Project2 model, GriddedSink sink) {
        LocalDateTime startTime = model.getStartTime().getLocalDateTime();
        LocalDateTime endTime = model.getEndTime().getLocalDateTime();

        int unitSystem = model.getMeteorology().getUnitSystem();
        int interval = usesCustomInterval ? model.getInterval() : findInterval();
        // Point-based runs always use the SI labels, because unitLabelFor treats every value other
        // than 1 as SI.
        if(usesCustomInterval) unitSystem = 2;

        values = config.getTimeSeries(startTime, endTime, interval, unitLabel(unitSystem));

        // The length comes from the first series, so a configuration with no gages fails here.
        sink.open(source, unitLabel(unitSystem), values.get(0).length);
        this.sink = sink;
    }

    private float[] collectValues(int index, int count, float[] gageValues, boolean[] missingValues) {
        // The caller's array is reused while the missing pattern stays the same; it is reallocated
        // only when a gage drops out or comes back.
        float[] result = gageValues;

        if(markChanged(index, count, missingValues)) {
            List<Gage> reducedGages = new ArrayList<Gage>();
            for(int i = 0; i < missingValues.length; i++) {
                if(!missingValues[i])
                    reducedGages.add(writer.getGages().copyGage(i));
            }
            // For example, with three gages where gage 1 has just gone missing, the writer gets a
            // set of gages 0 and 2, and the result has length 2.
            writer.setGages(new GageSet(reducedGages.toArray(new Gage[0])));

            result = new float[reducedGages.size()];
        }

        int p = 0;
        for(int i = 0; i < missingValues.length; i++) {
            if(!missingValues[i])
                result[p++] = (float)(values.get(i).array[index]);
        }

        return result;
    }

    private boolean markChanged(int index, int count, boolean[] missingValues) {
        // Updates the flags in place and reports whether any of them flipped. On the first step
        // every flag starts false, so if all values are present the full array is kept.
        boolean changed = false;

        for(int i = 0; i < count; i++) {
            boolean missing = !FileUtil.isDefinedValue((float) values.get(i).array[index]);
            if(missing != missingValues[i]) {
                changed = true;
                missingValues[i] = missing;
            }
        }

        return changed;
    }

    String unitLabel(int unitSystem) {
        // Null when there is no configuration or no gage type.
        return getConfig() != null && getConfig().getGageType() != null ?
                unitLabelFor(unitSystem, getConfig()) :
                null;
    }

    static String unitLabelFor(int unitSystem, MetStationData config) {
        // Only 1 selects imperial labels; any other value gives SI. Gage types not listed give
        // null.
        if(1 == unitSystem) {
            // Imperial units
            switch(config.getGageType()) {
                case PRECIP_GAGE: case ET_GAGE: return "INCHES";
                case TEMPERATURE_GAGE:          return "DEG F";
                case AIR_PRESSURE:              return "IN HG";
                case RADIATION:                 return "LANG/MIN";
                case WINDSPEED:                 return "MPH";
                case HUMIDITY:                  return "%";
                default:                        return null;
            }
        }
        else {
            // SI units
             switch(config.getGageType()) {
                case PRECIP_GAGE: case ET_GAGE: return "MM";
                case TEMPERATURE_GAGE:          return "DEG C";
                case AIR_PRESSURE:              return "KPA";
                case RADIATION:                 return "W/M2";
                case WINDSPEED:                 return "KPH";
                case HUMIDITY:                  return "%";
                default:                        return null;
            }
        }
    }

    Integer findInterval() {
        Integer interval = null;
        // Takes the smallest positive value from getIntervalMinutes. For example, gages at 15 and
        // 60 give 15, and entries of 0 or less are skipped.
        for(int i = 0; i < config.getGageData().size(); i++) {
            int hours = config.getGageData().get(i).getIntervalMinutes();
            if(hours > 0 && (interval == null || (interval > hours)))
                interval = hours;
        }

        if(interval != null)
            return interval;

        throw new IllegalStateException("Unable to identify appropriate time interval to interpolate grids");
    }

    public void setConfig(MetStationData config) {
        // A configuration that matches the current one is ignored, so the existing instance stays
        // in place.
        if(this.config == null || !this.config.matches(config))
            this.config = config;
    }

    public MetStationData getConfig() {
        return config;
    }

    public boolean isReady(List<? extends MetComponent> components, MetModel model, String pathname, Project2 project, GriddedSink sink) {
        // The writer and the sink are set up even when this method ends up returning false.
        usesCustomInterval = BasinGridUtil.allPointBased(components);

        buildWriter(components);
        prepare(project, sink);

        boolean stable = true;
        HecTime configTime = getConfig().getLastModified();
        // A null configuration time counts as stable. An undefined time, or one later than the
        // execution time, marks the run as unstable.
        if(configTime != null && (!configTime.isDefined() || !configTime.lessThanEqualTo(project.getExecutionTime())))
            stable = false;
        for(DataEntry entry : getConfig().getGageData()) {
            // A single gage entry with an undefined time, or one modified after execution, makes
            // the run unstable.
            if(!entry.getModifiedTime().isDefined() || entry.getModifiedTime().greaterThan(project.getExecutionTime())) {
                stable = false;
                break;
            }
        }

        // Even a stable configuration also needs the DSS catalog to match.
        return stable && checkCatalog(model, pathname, true);
    }

    /**
     *
     * @param model   Meteorology model.
     * @param pathname Catalog pathname for the interpolated grids in the DSS file.
     * @param simulationStable True if basin and meteorology model structurally unchanged for simulation.
     * @return True if gridded data configuration matches.
     */
    boolean checkCatalog(MetModel model, String pathname, boolean simulationStable) {
        GriddedData data = new GriddedData();
        try {
            data.setDSSFileName(model.getDssPath());

            boolean isValid = simulationStable;
            String [] catalog = data.getCatalog(true, pathname);

            // Point-based runs cannot reuse grids: any grids found are deleted and the result is
            // false. With an empty catalog the result is simulationStable.
            if(usesCustomInterval) {
                if(catalog != null && catalog.length > 0) {
                    isValid = false;
                    HecDss dss = null;
                    try {
                        dss = HecDss.open(model.getDssPath());
                        dss.delete(catalog);
                    }
                    catch(Exception ex) {
                        // If deletion fails, only a warning is logged; the result is still false.
                        Logger.getLogger(InterpolationSettings.class.getName()).log(Level.WARNING, "Unable to clear stale interpolated grids.", ex);
                    }
                    finally {
                        if(dss != null)
                            dss.close();
                    }
                }
            }
            else {
                GridInfo existing = null;
                if(catalog != null && catalog.length > 0) {
                    data.setPathname(catalog[0]);
                    existing = data.retrieveGriddedData();
                }

                // The units and data type here do not matter, because toGridSpec compares only the
                // geometry and the CRS.
                GridInfo required = GriddedDataStore.buildGridInfo(((GridPoints) source).getGrid(), "in", DssDataType.PER_CUM);
                if(existing == null || !toGridSpec(existing).equals(toGridSpec(required))) {
                    isValid = false;
                }
                else {
                    // The first and last catalog entries are taken as the stored start and end. A
                    // run that starts earlier or ends later than them is invalid.
                    Project2 computeRun = model.getComputeRun();
                    HecTime startTime = computeRun.getStartTime();
                    data.setPathname(catalog[0]);
                    GridInfo info = data.retrieveGriddedData();
                    if(startTime.lessThan(new HecTime(info.getStartTime())))
                        isValid = false;

                    HecTime endTime = computeRun.getEndTime();
                    data.setPathname(catalog[catalog.length - 1]);
                    info = data.retrieveGriddedData();
                    if(endTime.greaterThan(new HecTime(info.getEndTime())))
                        isValid = false;
                }
            }
            return isValid;
        } finally {
            // Releases the DSS access on every path, including a return or an exception.
            data.done();
        }
    }

    private GridDefinition toGridSpec(GridInfo info) {
        double cellSize = info.getCellSize();
        // The cell indices are multiplied back by the cell size. For example, cell 250 at size
        // 2000 gives 500000. Both sides pass through the same truncation, so they match to a whole
        // cell.
        double originX = info.getLowerLeftCellX() * cellSize;
        double originY = info.getLowerLeftCellY() * cellSize;
        int width = info.getNumberOfCellsX();
        int height = info.getNumberOfCellsY();
        String crs = info.getSpatialReferenceSystem();
        if(info instanceof AlbersInfo)
            crs = GeometryUtil.albersCrs();

        return GridDefinition.builder()
                .setOriginX(originX)
                .setOriginY(originY)
                .setCellWidth(cellSize)
                .setCellHeight(cellSize)
                .setColumns(width)
                .setRows(height)
                .setCrs(crs)
                .build();
    }

    public boolean isCustomInterval() {
        return usesCustomInterval;
    }

    public void clearValues() {
        // After clearing, the next interpolate call runs prepare again.
        if(values != null) {
            values.clear();
        }
    }

    public GridInfo getGridInfo() {
        GridInfo ret = null;
        // Null for any sink other than GriddedDssWriter.
        if(sink instanceof GriddedDssWriter) {
            ret = ((GriddedDssWriter)sink).getGridInfo();
        }
        return ret;
    }

    public void interpolate(Project2 model) {
        HecTime startTime = model.getStartTime();
        HecTime endTime = model.getEndTime();
        HecTime time = new HecTime(startTime);

        int interval;
        int index;
        if(usesCustomInterval) {
            interval = model.getInterval();
            index = 0;
        }
        else {
            interval = findInterval();
            // Non-instantaneous series skip slot 0, the run start. For example, with a start of
            // 00:00 and an interval of 60, the first grid is written at 01:00 with index 1.
            if(!DssDataType.INST_VAL.equals(config.getDataType())) {
                index = 1;
                time.add(interval);
            }
            else {
                index = 0;
            }
        }

        if(values == null || values.isEmpty())
            prepare(model, sink);

        try {
            // Avoid memory allocations during interpolation. Use reserved memory to subset input points if necessary.
            int count = values.size();
            // This local array shadows the field; collectValues still reads the field's series.
            float [] values = new float[count];
            boolean [] missing = new boolean[count]; // flags for gages with missing values
            // The end time is inclusive, so the last grid falls on the end time.
            while(time.lessThanEqualTo(endTime)) {
                values = collectValues(index, count, values, missing);
                float[] grid = writer.interpolate(values);
                sink.write(grid, index, interval, time);

                if(model.consumeNotePending()) {
                    // The finally block still closes the sink on this early return.
                    return; // EARLY EXIT
                }

                model.createComputation().tick();
                model.createComputation().setMessage(Messages.getText("InterpolationComputing"));

                time.add(interval);
                index++;

                // Gives other threads a turn between steps of a long loop.
                Thread.yield();
            }
        } finally {
            sink.close();
        }
    }
}
