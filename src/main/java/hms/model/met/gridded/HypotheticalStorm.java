/*
 * Defines a hypothetical storm precipitation method built from a storm area, a storm depth, a
 * temporal pattern object and a depth-area reduction object, and turns them into one precipitation
 * series per subbasin. Setters replace the pattern, reduction, grids or depth settings and then
 * fan the change out through invalidate and the ModelListener children returned by getMethods.
 * loadParameters reads parsed key/value lines with notifications held off, while writeParameters
 * prints the same settings. At compute time fillTimeSeries validates first. In precip-frequency
 * grid mode it then derives the area and depths through ParamBuilder at the computation point,
 * hands area and depth to the pattern, and fills each subbasin's PrecipGridSeries from the
 * pattern's step values. Each referenced CropGrid is watched by its own GridWatcher, which is
 * released and replaced whenever that grid changes.
 */
package hms.model.met.gridded;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ProjectListenerAdapter;
import hms.model.TextParameter;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinRef;
import hms.model.basin.BasinRefBuilder;
import hms.model.data.PairedDataType;
import hms.model.data.DataContext;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.model.met.MetMethod;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.project.ElementType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.MetricPrefix;
import javax.measure.Quantity;
import javax.measure.Unit;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * <p>
 * HypotheticalStorm combines a PatternMethod, which defines the distribution of a storm's precipitation, with a
 * DepthAreaMethod, which applies a depth-area reduction. The reduction curve may be user-specified or based on TP-40.
 * </p>
 */
public class HypotheticalStorm extends PrecipMethod implements PropertyChangeListener {

    private static final Logger LOGGER = Logger.getLogger(HypotheticalStorm.class.getName());
    /**
     * Static prototypes shared by all storms: each instance builds its own area and depth
     * ModelParameter from them, and findParam hands out copies of them.
     */
    private static final TextParameter stormPatternParam = new TextParameter(StormParamType.STORM_PATTERN);
    private static final TextParameter stormAreaReductionParam = new TextParameter(StormParamType.STORM_AREA_REDUCTION_CURVE);
    private static final ModelParameter stormAreaParam = new ModelParameter(StormParamType.STORM_AREA,
                                                                            new ParameterValue(0., 600000.0, 2,
                                                                                               UnitDimension.AREA_LARGE, "KM2", "MI2"));
    private static final ModelParameter stormDepthParam = new ModelParameter(StormParamType.STORM_DEPTH,
                                                                             new ParameterValue(0., 5000., 4,
                                                                                                UnitDimension.LENGTH_SHORT, "MM", "IN"));
    /**
     * Lookup list searched only by findParam; getParamList builds a separate per-instance list of
     * the same name.
     */
    private static final List<Parameter<?>> paramList = new ArrayList<>();

    static {
        paramList.add(stormPatternParam);
        paramList.add(stormAreaReductionParam);
        paramList.add(stormAreaParam);
        paramList.add(stormDepthParam);
    }

    /**
     * Per-instance area and depth; callers see them through getAreaParam and getDepthParam, which
     * wrap the stored value in a new ParameterValue.
     */
    private final ModelParameter areaValue;
    private final ModelParameter depthValue;
    /**
     * Replaced only through setStormType or the constructors; the previous object is disposed
     * before a new one is assigned.
     */
    private PatternMethod patternMethod;
    private DepthAreaMethod depthAreaMethod;
    /**
     * Chooses where the storm depth comes from: POINT_DEPTH uses depthValue, PRECIP_FREQ_GRID
     * computes depths from precipFreqGrid in applyGridDepth. It is distinct from getMethodType,
     * which always returns HYPOTHETICAL_STORM.
     */
    private PrecipMethodType precipMethod;
    private CropGrid precipFreqGrid;
    /**
     * Package-visible; set through setComputationPoint, which notifies listeners, or assigned
     * directly at the end of loadParameters, which does not.
     */
    BasinRef computationPoint;
    /**
     * Watcher for precipFreqGrid; it is null whenever the grid is null and is released in release
     * and in setPrecipFreqGrid.
     */
    private GridWatcher precipFreqGridParam;
    /**
     * Project listener created in initialize; release calls its onProjectClosing.
     */
    private ProjectListenerAdapter paramSet;
    /**
     * UNIFORM_DEPTH spreads one storm depth over all subbasins, while VARIABLE_DEPTH uses each
     * subbasin's own depth.
     */
    private DepthDistribution depthMode;
    /**
     * UNKNOWN means no spatial pattern type is written by writeParameters.
     */
    private SpatialPattern spatialPatternType;
    private CropGrid spatialPatternGrid;
    private GridWatcher spatialPatternGridParam;
    /**
     * Type used to look up the spatial pattern grid by name in loadParameters.
     */
    public static final DataType gridDataType = DataType.PRECIPITATION_NORMAL;
    /** The grid type the spatial pattern is chosen from: the same as {@link #gridDataType}. */
    public static final DataType defaultPrecipType = gridDataType;

    /**
     * Creates a storm with a specified pattern and no depth-area reduction.
     *
     * @param metModel parent MetModel
     */
    HypotheticalStorm(MetModel metModel) {
        super(metModel);
        // The copy constructor drops its second argument, so the area and depth are given the met
        // model's unit system here (the depth-area reductions read the area in mi2, the patterns
        // spread the depth in mm).
        int duration = getUnitSystem();
        // The local named duration holds the met model's unit system. It is passed both to the
        // ModelParameter constructor and to setUnitSystem.
        areaValue = new ModelParameter(stormAreaParam, duration);
        areaValue.setUnitSystem(duration);
        depthValue = new ModelParameter(stormDepthParam, duration);
        depthValue.setUnitSystem(duration);
        // Defaults: a specified pattern, no depth-area reduction, a uniform depth and no spatial
        // pattern type.
        patternMethod = new SpecifiedPatternMethod(this);
        depthAreaMethod = new NoDepthAreaReduction(this);
        depthMode = DepthDistribution.UNIFORM_DEPTH;
        spatialPatternType = SpatialPattern.UNKNOWN;
        // A point depth, as the file reader takes it when the file names no method.
        precipMethod = PrecipMethodType.POINT_DEPTH;
        // No grids are set yet, so initialize only builds the project listener here.
        initialize();
    }

    /**
     * Copy constructor method.
     *
     * @param source    source method to copy
     * @param metModel parent meteorology model
     */
    HypotheticalStorm(HypotheticalStorm source, MetModel metModel) {
        super(source, metModel);
        // The pattern and reduction objects are rebuilt through the copy helpers with this storm
        // as their owner, while the grids and the computation point are shared by reference with
        // the source.
        areaValue = new ModelParameter(source.getAreaValue());
        depthValue = new ModelParameter(source.getDepthValue());
        patternMethod = copyPatternMethod(source.getPatternMethod());
        depthAreaMethod = copyDepthAreaMethod(source.getDepthAreaMethod());
        precipMethod = source.precipMethod;
        precipFreqGrid = source.precipFreqGrid;
        computationPoint = source.computationPoint;
        depthMode = source.depthMode;
        spatialPatternType = source.spatialPatternType;
        spatialPatternGrid = source.getSpatialPatternGrid();
        // The area's enabled flag depends on the copied precipMethod, so it is recomputed here.
        updatePrecipFreqFlag();
        // Creates this storm's own project listener and, for each copied grid, a new GridWatcher
        // pointing back at this storm.
        initialize();
    }

    /**
     * <p>
     * Creates a HypotheticalStorm instance based on an ElementSet
     * instance.
     * </p>
     *
     * @param elementSet Parent ElementSet
     * @param model      parent MetModel
     */
    public HypotheticalStorm(ElementSet elementSet, MetModel model) {
        super(elementSet, model);
        // SCS types I, IA, II and III map to the matching StormType, and any other value falls
        // back to a specified pattern.
        ScsStormType scsType = elementSet.getScsStormType();
        StormType stormType;
        switch (scsType) {
            case SCS_TYPE_I -> stormType = StormType.SCS_TYPE_I;
            case SCS_TYPE_IA -> stormType = StormType.SCS_TYPE_IA;
            case SCS_TYPE_II -> stormType = StormType.SCS_TYPE_II;
            case SCS_TYPE_III -> stormType = StormType.SCS_TYPE_III;
            default -> stormType = StormType.SPECIFIED_PATTERN;
        }
        // Runs before patternMethod has been assigned, so setStormType always creates a fresh
        // pattern and fires a storm-type notification.
        setStormType(stormType);

        depthAreaMethod = new NoDepthAreaReduction(this);
        int duration = getUnitSystem();
        areaValue = new ModelParameter(stormAreaParam, duration);
        areaValue.setUnitSystem(duration);
        depthValue = new ModelParameter(stormDepthParam, duration);
        depthValue.setUnitSystem(duration);
        depthMode = DepthDistribution.UNIFORM_DEPTH;
        spatialPatternType = SpatialPattern.UNKNOWN;
        precipMethod = PrecipMethodType.POINT_DEPTH;
        // The storm depth is taken from the element set, while the area keeps its unset default.
        setDepthDouble(elementSet.getStormDepth().toUnitValue());
    }

    /**
     * Creates the project listener and the watchers for the referenced grids.
     */
    private void initialize() {
        // A NullPointerException while building the listener or a watcher is logged instead of
        // propagated, so construction still completes. paramSet may then stay null, which release
        // checks.
        try {
            paramSet = createParamSet();
            if (precipFreqGrid != null) {
                precipFreqGridParam = wrapPrecipGrid(precipFreqGrid);
            }
            if (spatialPatternGrid != null) {
                spatialPatternGridParam = wrapPrecipGrid(spatialPatternGrid);
            }
        } catch (NullPointerException e) {
            LOGGER.log(Level.SEVERE, e, e::getMessage);
        }
    }

    private ProjectListenerAdapter createParamSet() {
        return new DefaultParamSet(this, ProjectDataRegistry.getProject());
    }

    @Override
    public void renameBasinElement(String basinName, String oldElement, String newElement) {
        // Only a rename of the element held as computation point is followed; setComputationPoint
        // then fires a basin change.
        BasinRef basinRef = new BasinRef(basinName, oldElement);
        if (basinRef.equals(computationPoint)) {
            setComputationPoint(new BasinRef(basinName, newElement));
        }
    }

    @Override
    public void clearComputationPoint(String basinName, String elementName) {
        // Replacing the point with an empty BasinRef makes validatePrecipFreqGrid report a missing
        // computation point until a new one is chosen.
        BasinRef basinRef = new BasinRef(basinName, elementName);
        if (basinRef.equals(computationPoint)) {
            setComputationPoint(BasinRef.empty());
        }
    }

    private GridWatcher wrapPrecipGrid(CropGrid cropGrid) {
        return new GridWatcher(this, cropGrid);
    }

    /**
     * Returns the fixed method type, not the precipMethod field; getPrecipMethod returns the
     * field.
     */
    public PrecipMethodType getPrecipMethodType() {
        return getMethodType();
    }

    /**
     * Gets the model type.
     *
     * @return PrecipType.HYPOTHETICAL_STORM
     */
    @Override
    public PrecipMethodType getMethodType() {
        return PrecipMethodType.HYPOTHETICAL_STORM;
    }

    /**
     * Always true.
     *
     * @return true
     */
    @Override
    public boolean isStormBased() {
        return true;
    }

    /**
     * Sets the computation duration for all contained components.
     *
     * @param duration duration
     */
    @Override
    public synchronized void setInterval(int duration) {
        // The same duration goes to both parameters and, when present, to the pattern and to the
        // reduction.
        getAreaValue().setTimeInterval(duration);
        getDepthValue().setTimeInterval(duration);

        PatternMethod pattern = getPatternMethod();
        if (pattern != null) {
            pattern.setDuration(duration);
        }

        DepthAreaMethod depthArea = getDepthAreaMethod();
        if (depthArea != null) {
            depthArea.setDuration(duration);
        }
    }

    /**
     * Validates the storm parameters.
     *
     * @param subbasins list of {@link SubbasinMet} instances
     * @return number of errors found
     */
    @Override
    public int validate(List<SubbasinMet> subbasins) {

        int count = 0;

        // The single storm depth is checked only in point-depth mode with a uniform depth. In
        // variable mode each subbasin supplies its own depth, which is not checked here.
        if ((precipMethod == PrecipMethodType.POINT_DEPTH) &&
            isUniformDepth() &&
            !validatePointDepth()) {
            ++count;
        }

        if (precipMethod == PrecipMethodType.PRECIP_FREQ_GRID) {
            count += validatePrecipFreqGrid();
        }

        // The type is UNKNOWN only when no pattern object exists, so the else branch always has a
        // pattern to validate.
        if (getStormType() == StormType.UNKNOWN) {
            reportError(23402, new Object[]{}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++count;
        } else {
            count += getPatternMethod().validate(this);
        }

        if (getDepthAreaType() == DepthAreaMethodType.UNDEFINED) {
            reportError(23403, new Object[]{}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++count;
        } else {
            // The reduction is handed the current area before its own check because its validity
            // depends on that area.
            ParameterValue pv = getAreaParam();
            DepthAreaMethod reduction = getDepthAreaMethod();
            reduction.setParameter(pv);
            count += reduction.validate(this);
        }

        // The total is the number of problems found here plus those found by the superclass;
        // callers treat any positive value as failure.
        return count + super.validate(subbasins);
    }

    private int validatePrecipFreqGrid() {

        int count = 0;

        MetModel m = getModel();
        BasinModel2 basinModel = m.getProject().getBasinModel();
        // Grid mode needs subbasins in the project's basin model to compute depths for.
        if (!basinModel.hasType(ElementType.SUBBASIN)) {
            reportError(23420, new Object[]{basinModel.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++count;
        }

        if (precipFreqGrid == null) {
            reportError(23408, new Object[]{}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++count;
        } else {
            // Every message the grid reports is shown and counted as one error.
            final Collection<String> messages = precipFreqGrid.getMessages();
            messages.forEach((Consumer<String>) message -> ErrorProcessor.notifyError(message, ErrorDestination.DISPLAYLIST));
            count += messages.size();
        }

        // A spatial pattern grid is required only when depths vary by subbasin and the spatial
        // pattern type is PATTERN_GRID.
        if ((!isUniformDepth()) && isPatternGrid()) {
            if (spatialPatternGrid == null) {
                reportError(23421, new Object[]{}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++count;
            } else {
                final Collection<String> messages = spatialPatternGrid.getMessages();
                messages.forEach((Consumer<String>) message -> ErrorProcessor.notifyError(message, ErrorDestination.DISPLAYLIST));
                count += messages.size();
            }
        }

        if (computationPoint == null || computationPoint.isEmpty()) {
            reportError(23411, new Object[]{}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++count;

        } else {
            // make sure basin matches
            BasinModel2 basin = getModel().getProject().getBasinModel();
            String basinName = basin.getName();
            String childName = computationPoint.getElementName();
            // A point saved under another basin name only warns. The element of the same name is
            // then looked up in the current basin, and an error is counted only if it is missing
            // or is not a computation point. For example, a point in "Basin A" named "Outlet"
            // while the project uses "Basin B" warns, then checks "Outlet" in "Basin B".
            if (!Objects.equals(basinName, computationPoint.getBasinName())) {
                reportError(23418, new Object[]{computationPoint.getBasinName(), basinName, childName}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                // find element with same name
                BasinElement2 element = basin.findElementByName(childName);
                // if not found/invalid, notify of error
                if (element == null || !element.isComputationPoint()) {
                    reportError(23419, new Object[]{childName, basinName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Computes the storm depths for each subbasin; reports an error when the storm duration exceeds the simulation
     * period.
     */
    @Override
    public int fillTimeSeries(List<SubbasinMet> subbasins, String name) {

        Project2 project = getProject();
        HecTime latestTime = project.getLastDataTime();
        // When the project's last data time is defined and later than the latest time reported for
        // these subbasins, nothing is recomputed and 0 is returned.
        if (latestTime.isDefined()) {
            if (latestTime.greaterThan(getLatestTime(subbasins))) {
                return 0;
            }
        }

        // The storm's own check (its depth, its pattern's table, its reduction) before any depth is spread.
        if (validate(subbasins) > 0) {
            // Any validation problem stops the computation before any series is touched, with the
            // status -2.
            return -2;
        }

        PatternMethod pattern = getPatternMethod();
        int duration = pattern.getDuration();
        // Both durations are formatted as hours and zero-padded minutes, so 1445 becomes "24:05"
        // and 60 becomes "1:00". A storm longer than the simulation period is reported and then
        // aborts the run by throwing.
        int period = project.getEndTime().value() - project.getStartTime().value();
        if (period < duration) {
            int hours = duration / 60;
            int minutes = duration % 60;
            StringBuilder stormDuration = new StringBuilder(Integer.toString(hours))
                    .append(":");
            if (minutes < 10) {
                stormDuration.append("0");
            }
            stormDuration.append(minutes);

            hours = period / 60;
            minutes = period % 60;
            StringBuilder modelDuration = new StringBuilder(Integer.toString(hours))
                    .append(":");
            if (minutes < 10) {
                modelDuration.append("0");
            }
            modelDuration.append(minutes);
            reportError(23400, new Object[]{stormDuration.toString(), modelDuration.toString()},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2();
        }

        int period2 = project.getTimeStepMinutes();
        HecTime endTime = new HecTime(project.getEndTime());
        HecTime startTime = new HecTime(project.getStartTime());
        startTime.addMinutes(period2);
        endTime.subtract(startTime);
        // One value per time step plus the starting ordinate. For example, a 1440-minute period
        // with 15-minute steps gives 1440 / 15 + 1 = 97 values.
        int count = period / (period2) + 1;
        // The same array is reused for every subbasin, and each pass overwrites it from index 0
        // with the pattern's step depths.
        double[] values = new double[count];
        if (precipMethod == PrecipMethodType.PRECIP_FREQ_GRID) {
            // Grid mode must run first because it can set the storm area, the uniform storm depth
            // or each subbasin's depth, all of which are read below.
            applyGridDepth(subbasins);
        }

        double area = getAreaParam().value();
        if (area > 0) {
            ErrorProcessor.notifyError(23407, new Object[]{area, getAreaParam().getUnits()}, ErrorLevel.NOTE,
                                       ErrorDestination.DISPLAYLIST);
        }

        // The reduction and the depth are attached to the pattern once, before the loop;
        // computeSteps then uses them for every subbasin.
        DepthAreaMethod depthArea = getDepthAreaMethod();
        depthArea.setParameter(getAreaParam());
        pattern.setDepthAreaMethod(depthArea);
        pattern.setDepthParam(getDepthParam());

        List<SubbasinMet> artificial = new ArrayList<>();
        for (SubbasinMet subbasin : subbasins) {
            // single subbasin temporarily wrapped into list
            artificial.clear();
            artificial.add(subbasin);
            if (latestTime.isDefined()) {
                if (latestTime.greaterThan(getLatestTime(artificial))) {
                    continue;
                }
            }

            PrecipGridSeries model = (PrecipGridSeries) subbasin.getPrecipitation();
            ParameterValue val = pattern.getParameterValue();
            // A uniform storm gives every subbasin the single storm depth. A variable storm uses
            // the depth stored on that subbasin's series, which applyGridDepth sets in grid mode.
            if (isUniformDepth()) {
                val.setValueFrom(getDepthParam());
            } else {
                val.setValueFrom(model.getDepth());
            }
            ErrorProcessor.notifyError(23414, new Object[]{
                    model.getName(),
                    val.getValue(),
                    val.getUnits()}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            double[] depths = pattern.computeSteps(period2);
            System.arraycopy(depths, 0, values, 0, depths.length);
            // A non-zero status from filling one subbasin stops the loop and is returned, and
            // later subbasins are left unfilled.
            final int status = model.fillValues(values, count);
            if (status != 0) {
                return status;
            }
            // Yields the thread between subbasins during a long computation.
            Thread.yield();
        }

        return 0;
    }

    private void applyGridDepth(List<SubbasinMet> subbasins) {

        // The basin name comes from the project's current basin, not from the computation point,
        // while the element name comes from the computation point.
        String basinName = getProject().getBasin().getName();
        String childName = computationPoint.getElementName();
        // Without a spatial pattern grid the builder receives a null time stamp.
        TimeStamp spatialPatternTimeStamp = Optional.ofNullable(spatialPatternGrid).map(CropGrid::getTimeStamp).orElse(null);
        ParamBuilder paramBuilder = ParamBuilder.builder()
                .withGrid(precipFreqGrid.getTimeStamp())
                .withBasinId(basinName)
                .withComputationPoint(childName)
                .withDepthMode(depthMode)
                .withGridType(spatialPatternType)
                .withPatternGrid(spatialPatternTimeStamp).build();
        // Property changes from the builder reach propertyChange, which posts each new value as a
        // display message.
        paramBuilder.addChangeListener(this);
        // Only a polygonal setup can be computed; anything else aborts the run by throwing.
        if (!paramBuilder.isPolygonal()) {
            throw new ModelException2();
        }

        GridResult results = paramBuilder.compute();
        Quantity quantity = paramBuilder.getArea();
        ParameterValue areaValue = getAreaParam();
        areaValue.setPrecision(2);
        // Unit system 2 selects square kilometres, and any other value selects square miles; the
        // depth unit below follows the same rule with millimetres and inches.
        Unit areaUnit = getUnitSystem() == 2 ? MetricPrefix.KILO(Units.METRE).pow(2) : USCustomary.MILE.pow(2);
        // This local shadows the field of the same name and holds a separate ParameterValue from
        // getAreaParam, so setting it here leaves the stored area as it was.
        areaValue.setValue(new HecDouble(quantity.to(areaUnit).getValue().doubleValue()));
        areaValue.setPrecision(getUnitSystem());
        double area = areaValue.toUnitValue().value();
        String areaUnitString = areaValue.getUnits();
        // A positive area is noted. A zero or negative area is fatal if the user has set no storm
        // area, and only a warning if one is set.
        if (area > 0.0) {
            ErrorProcessor.notifyError(23413, new Object[]{area, areaUnitString},
                                       ErrorLevel.NOTE,
                                       ErrorDestination.DISPLAYLIST);

        } else if (!getAreaParam().isSet()) {
            ErrorProcessor.notifyError(23415, new Object[]{area, areaUnitString},
                                       ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2();

        } else {
            ErrorProcessor.notifyError(23415, new Object[]{area, areaUnitString},
                                       ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        // The computed area replaces the stored area only when the user has set none. The
        // reduction is then rechecked against it, and an invalid result aborts the run.
        if (!getAreaParam().isSet()) {
            getAreaValue().getValue().copyFrom(areaValue);
            DepthAreaMethod reduction = getDepthAreaMethod();
            reduction.setParameter(getAreaParam());
            if (!reduction.isValid()) {
                throw new ModelException2();
            }
        }

        Unit targetUnit = getUnitSystem() == 2 ? MetricPrefix.MILLI(Units.METRE) : USCustomary.INCH;

        // uniform depth -> single storm depth; variable depth -> depth per subbasin
        // A uniform depth is read under the basin's name. A variable depth is read under each
        // subbasin's name and stored on that subbasin's series.
        if (isUniformDepth()) {
            double depth = results.getLength(basinName).to(targetUnit).getValue().doubleValue();
            setDepthDouble(new HecDouble(depth));

        } else {
            for (SubbasinMet subbasin : subbasins) {
                PrecipGridSeries model = (PrecipGridSeries) subbasin.getPrecipitation();
                double depth = results.getLength(model.getName()).to(targetUnit).getValue().doubleValue();
                model.setDepth(new HecDouble(depth));
            }
        }
    }

    /*
     * Checks for a valid single-value storm depth.
     */
    private boolean validatePointDepth() {

        // Fails when no depth is set or when the parameter reports a non-zero status, and reports
        // a distinct error for each case.
        ParameterValue p = getDepthValue().getValue();

        if (!p.isSet()) {
            reportError(23404, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }

        if (p.getStatus() != 0) {
            reportError(23405, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }

        return true;
    }

    /**
     * Sets the type of storm pattern.
     * <p>
     * Storm types are defined in {@link StormType}.
     * </p>
     *
     * @param stormType storm type
     */
    public synchronized void setStormType(StormType stormType) {

        // Asking for the current type does nothing and fires no notification. Otherwise the old
        // pattern is disposed before a new one is assigned.
        if (patternMethod != null) {
            if (patternMethod.getType() == stormType) {
                return;
            }

            patternMethod.dispose();
            patternMethod = null;
        }

        switch (stormType) {
            // The four SCS types share one class and are told which distribution to use.
            case SCS_TYPE_I, SCS_TYPE_IA, SCS_TYPE_II, SCS_TYPE_III -> {
                patternMethod = new ScsPatternMethod(this);
                ((ScsPatternMethod) patternMethod).setStormType(stormType);
            }
            case AREA_DEPENDENT_PATTERN -> patternMethod = new AreaDependentMethod(this);
            case SPECIFIED_PATTERN -> patternMethod = new SpecifiedPatternMethod(this);
            // UNKNOWN is rejected here. The ElementSet constructor maps an unmapped SCS type to a
            // specified pattern.
            default -> throw new IllegalArgumentException("Unknown storm type: " + stormType);
        }

        // Listeners are told only after the new pattern is in place, so they can read it back
        // through getPatternMethod.
        notifyStormType(stormType);
    }

    /*
     * Deep copies a pattern method instance.
     */
    private PatternMethod copyPatternMethod(PatternMethod source) {
        PatternMethod buffer = null;

        // A null source yields a null pattern. Otherwise each type is rebuilt through its class's
        // copy constructor with this storm as owner, which relies on the source's type matching
        // its class.
        if (source == null) {
            return null;
        }

        StormType type = source.getType();
        switch (type) {
            case SCS_TYPE_I, SCS_TYPE_IA, SCS_TYPE_II, SCS_TYPE_III -> buffer =
                    new ScsPatternMethod((ScsPatternMethod) source, this);
            case AREA_DEPENDENT_PATTERN -> buffer = new AreaDependentMethod((AreaDependentMethod) source, this);
            case SPECIFIED_PATTERN -> buffer = new SpecifiedPatternMethod((SpecifiedPatternMethod) source, this);
            default -> throw new IllegalArgumentException("Unknown storm type: " + type);
        }

        return buffer;
    }

    /**
     * Gets the current storm pattern instance.
     *
     * @return PatternMethod instance
     */
    public synchronized PatternMethod getPatternMethod() {
        return patternMethod;
    }

    /**
     * Convenience method to get the storm pattern type.
     *
     * @return the storm type, or {@link StormType#UNKNOWN} if no pattern is set
     */
    public StormType getStormType() {
        StormType type = StormType.UNKNOWN;
        PatternMethod pattern = getPatternMethod();
        if (pattern != null) {
            type = pattern.getType();
        }

        return type;
    }

    /**
     * Sets the depth-area method.
     *
     * @param method depth-area method type
     */
    public synchronized void setDepthAreaType(DepthAreaMethodType method) {

        if (depthAreaMethod != null) {
            // An unchanged type does nothing and fires no notification.
            if (depthAreaMethod.getType().equals(method)) {
                return;
            }
            depthAreaMethod.dispose();
            depthAreaMethod = null;
        }

        // createDepthAreaMethod throws on UNDEFINED; loadParameters skips that value before
        // calling here.
        depthAreaMethod = createDepthAreaMethod(method);
        notifyDepthAreaChange(method);
    }

    /**
     * Sets the precipitation method.
     *
     * @param type precipitation method type
     */
    public synchronized void setPrecipMethod(PrecipMethodType type) {
        // An unchanged type returns early without notifying listeners or touching subbasin depths.
        if (precipMethod == type) {
            return;
        }

        precipMethod = type;
        // Entering grid mode clears every subbasin's stored depth, so the next grid computation
        // supplies them.
        if (type == PrecipMethodType.PRECIP_FREQ_GRID) {
            resetGridValues();
        }

        // The area's enabled flag must follow every change of precipMethod.
        updatePrecipFreqFlag();
        notifyPrecipMethodChange();
    }

    /**
     * {@link CropGrid} instance for Depth-Frequency Grid
     *
     * @param precipFreqGrid precip Grid
     */
    public synchronized void setPrecipFreqGrid(CropGrid precipFreqGrid) {
        // The grid is compared with Objects.equals, so setting an equal grid keeps the existing
        // watcher and fires nothing. A null grid clears the reference and leaves no watcher.
        if (!Objects.equals(precipFreqGrid, this.precipFreqGrid)) {
            this.precipFreqGrid = precipFreqGrid;
            if (precipFreqGridParam != null) {
                precipFreqGridParam.release();
                precipFreqGridParam = null;
            }
            if (precipFreqGrid != null) {
                precipFreqGridParam = wrapPrecipGrid(precipFreqGrid);
            }
            notifyGridChange();
        }
    }

    /**
     * @param computationPoint basin/element pair for hypothetical storms
     */
    public synchronized void setComputationPoint(BasinRef computationPoint) {
        // The argument must not be null, because equals is called on it; use BasinRef.empty() to
        // clear the point.
        if (!computationPoint.equals(this.computationPoint)) {
            this.computationPoint = computationPoint;
            notifyBasinChange();
        }
    }

    /*
     * Very simple factory
     */
    private DepthAreaMethod createDepthAreaMethod(DepthAreaMethodType method) {
        DepthAreaMethod buffer;
        // UNDEFINED and any other unmapped type are rejected with an exception.
        switch (method) {
            case NONE -> buffer = new NoDepthAreaReduction(this);
            case TP_40_TP_49 -> buffer = new TP40ReductionMethod(this);
            case USER_SPECIFIED -> buffer = new UserReductionMethod(this);
            default -> throw new IllegalArgumentException("Unknown depth-area reduction method: " + method);
        }
        return buffer;
    }

    /*
     * Deep copies a depth-area method instance.
     */
    private DepthAreaMethod copyDepthAreaMethod(DepthAreaMethod source) {
        DepthAreaMethod buffer = null;

        // The source must not be null. Only the user-specified reduction is copied from it; NONE
        // and TP-40 are built fresh for this storm.
        DepthAreaMethodType type = source.getType();
        switch (type) {
            case NONE -> buffer = new NoDepthAreaReduction(this);
            case TP_40_TP_49 -> buffer = new TP40ReductionMethod(this);
            case USER_SPECIFIED -> buffer = new UserReductionMethod((UserReductionMethod) source, this);
            default -> throw new IllegalArgumentException("Unknown depth-area reduction method: " + type);
        }

        return buffer;
    }

    /**
     * Gets the current depth-area method.
     *
     * @return DepthAreaMethod instance
     */
    public synchronized DepthAreaMethod getDepthAreaMethod() {
        return depthAreaMethod;
    }

    /**
     * Convenience method to get the depth-area method type.
     *
     * @return one of the values of {@link DepthAreaMethodType}
     */
    public DepthAreaMethodType getDepthAreaType() {

        // Returns UNDEFINED when no reduction object exists, which validate reports as an error.
        DepthAreaMethod depthArea = getDepthAreaMethod();
        if (depthArea != null) {
            return depthArea.getType();
        }

        return DepthAreaMethodType.UNDEFINED;
    }

    private synchronized ModelParameter getAreaValue() {
        return areaValue;
    }

    /** The depth of each subbasin is edited only when the storm depth is not uniform. */
    public boolean isDepthEditable() {
        return !isUniformDepth();
    }

    /** The meteorologic model whose project's basins the computation point is chosen from. */
    public MetModel getBasins() {
        return getModel();
    }

    /**
     * A frequency analysis at an element: without a storm area of its own, the storm takes the
     * element's drainage area.
     */
    @Override
    public synchronized boolean applyDrainageArea(ParameterValue drainageArea) {
        // A storm area already set is kept and false is returned. Otherwise the drainage area
        // becomes the storm area and every setAreaParam result follows.
        if (getAreaParam().isSet()) {
            return false;
        }
        return setAreaParam(drainageArea);
    }

    /**
     * Updates the storm area, area type, and area unit label.
     *
     * @param pv parameter value
     * @return true
     */
    @Override
    public synchronized boolean setAreaParam(ParameterValue pv) {
        // The value is copied into the stored area, then listeners and precipitation handlers are
        // updated through updateAll.
        getAreaValue().getValue().setValueFrom(pv);
        updateAll();
        return true;
    }

    private void setAreaDouble(HecDouble value) {
        setModelValue(getAreaValue(), value);
    }

    /**
     * Sets the storm area from a formatted string value.
     *
     * @param text formatted area text
     * @return status of the conversion
     */
    public int setAreaText(String text) {
        // Returns the status from setModelText unchanged.
        return setModelText(getAreaValue(), text);
    }

    private void updatePrecipFreqFlag() {
        boolean enabled = precipMethod != PrecipMethodType.PRECIP_FREQ_GRID;
        // The storm area is the user's (enabled, so it is written) except in precip-frequency grid
        // mode, where the grid gives it, as the area tab has it. This must be called again after
        // precipMethod changes.
        areaValue.getValue().setEnabled(enabled);
    }

    public ParameterValue getAreaParam() {
        // Callers receive a new ParameterValue built from the stored area; validate and
        // fillTimeSeries pass it to the reduction.
        return new ParameterValue(getAreaValue().getValue());
    }

    private synchronized ModelParameter getDepthValue() {
        return depthValue;
    }

    private void setDepthDouble(HecDouble depth) {
        setModelValue(getDepthValue(), depth);
    }

    /**
     * Sets the single storm depth for this storm.
     *
     * @param value formatted depth text
     */
    public void setDepthText(String value) {
        setModelText(getDepthValue(), value);
    }

    /**
     * Returns a copy of the single storm depth for this storm.
     *
     * @return a ParameterValue instance
     */
    public ParameterValue getDepthParam() {
        // fillTimeSeries hands this to the pattern and also uses it as the uniform depth for every
        // subbasin.
        return new ParameterValue(getDepthValue().getValue());
    }

    /**
     * Writes hypothetical storm parameters into a formatted buffer.
     *
     * @param writer PrintWriter that receives model parameters.
     */
    @Override
    public int writeParameters(PrintWriter writer) {
        writer.println();
        // The header names the fixed method type. The point-depth or grid mode follows on its own
        // line, because the loader reads it as PrecipitationMethod.
        writer.println("Precip Method Parameters: " + getMethodType().toString());
        writeBaseParameters(writer);
        if (precipMethod != null) {
            if (precipMethod == PrecipMethodType.POINT_DEPTH) {
                writer.println("     Precipitation Method: " + PrecipMethodType.POINT_DEPTH);
                getDepthValue().writeTo(writer);
            }
            // Grid mode writes the grid name and, when a computation point is set, its basin and
            // element names; loadParameters rebuilds the point from these two lines.
            if (precipMethod == PrecipMethodType.PRECIP_FREQ_GRID) {
                writer.println("     Precipitation Method: " + PrecipMethodType.PRECIP_FREQ_GRID);
                if (precipFreqGrid != null) {
                    String precipGridReference = precipFreqGrid.getName();
                    writer.println("     Precip-Freq Grid Name: " + precipGridReference);
                }
                if (computationPoint != null && !computationPoint.isEmpty()) {
                    writer.println("     Computation Point Basin Name: " + computationPoint.getBasinName());
                    writer.println("     Computation Point Element Name: " + computationPoint.getElementName());
                }
            }
        }

        PatternMethod pattern = getPatternMethod();
        if (pattern != null) {
            pattern.writeTo(writer);
        }

        // the storm area is only written when a depth-area reduction applies
        DepthAreaMethod depthArea = getDepthAreaMethod();
        // hasDepthAreaReduction decides this, so a storm with no reduction and a
        // non-area-dependent pattern writes no area.
        if (hasDepthAreaReduction()) {
            getAreaValue().writeTo(writer);
        }

        if (depthArea != null) {
            depthArea.writeTo(writer);
        }

        if (isUniformDepth()) {
            writer.println("     Uniform Depth: Yes");
        } else {
            writer.println("     Uniform Depth: No");
        }

        if (spatialPatternType != SpatialPattern.UNKNOWN) {
            writer.println("     Spatial Pattern Type: " + spatialPatternType);
            if (isPatternGrid() && spatialPatternGrid != null) {
                writer.println("     Spatial Pattern Grid Name: " + spatialPatternGrid.getName());
            }
        }

        // loadParameters stops parsing at this End line, so nothing specific to the storm may
        // follow it.
        writer.println("End:");

        // Returns the superclass status for the base parameters it writes after this block.
        return super.writeParameters(writer);
    }

    private boolean hasDepthAreaReduction() {
        // An area-dependent pattern needs the storm area even when no reduction method is set.
        if (getStormType() == StormType.AREA_DEPENDENT_PATTERN) {
            return true;
        }

        DepthAreaMethod depthArea = getDepthAreaMethod();
        if (depthArea == null) {
            return false;
        }

        DepthAreaMethodType depthAreaType = depthArea.getType();

        return depthAreaType == DepthAreaMethodType.TP_40_TP_49 ||
               depthAreaType == DepthAreaMethodType.USER_SPECIFIED;
    }

    /**
     * loads model parameters from a parsed text buffer
     *
     * @param buffer formatted model parameters
     */
    public void loadParameters(List<ParsedLine> buffer) {
        // setNotificationsEnabled(false) is called on entry and setNotificationsEnabled(true) on
        // exit, around the whole parse.
        setNotificationsEnabled(false);

        // always initialize the precip method type, in case it's not in the file
        // the correct type will be restored if it is in the file
        buffer.stream()
                .filter(p -> p.key.equals("PrecipitationMethod"))
                .findAny()
                .ifPresentOrElse(
                        p -> {
                            // An unrecognised method name yields null, and requireNonNull then
                            // throws. A file with no method line falls back to point depth.
                            PrecipMethodType type = PrecipMethodType.fromName(p.value);
                            // The mode is set before the loop so that clearing grid depths and
                            // updating the area flag happen before the other lines are read.
                            setPrecipMethod(Objects.requireNonNull(type));
                        },
                        () -> setPrecipMethod(PrecipMethodType.POINT_DEPTH));

        BasinRefBuilder pointBuilder = BasinRef.builder();
        for (ParsedLine p : buffer) {

            // Lines already consumed, including those read by the pattern and reduction loaders,
            // are skipped.
            if (p.used) {
                continue;
            }

            // Area and depth are matched through StormParamType names; the same line is then also
            // tested against the keys below.
            switch (StormParamType.fromName(p.key)) {
                case STORM_AREA -> {
                    setAreaDouble(ModelParameter.parseDouble(p.value));
                    p.used = true;
                }
                case STORM_DEPTH -> {
                    setDepthDouble(ModelParameter.parseDouble(p.value));
                    p.used = true;
                }
                default -> {
                }
            }

            if (p.key.equalsIgnoreCase("StormType")) {
                StormType stormType = StormType.fromName(p.value);
                p.used = true;
                // An unrecognised storm type is consumed but leaves the current pattern in place.
                if (stormType == StormType.UNKNOWN) {
                    continue;
                }
                setStormType(stormType);
                //now read pattern method parameters
                getPatternMethod().loadParameters(buffer);

            } else if (p.key.equalsIgnoreCase("Depth-AreaReductionMethod")) {
                DepthAreaMethodType type = DepthAreaMethodType.fromString(p.value);
                p.used = true;
                if (type == DepthAreaMethodType.UNDEFINED) {
                    continue;
                }
                setDepthAreaType(type);
                // read depth-area method parameters
                getDepthAreaMethod().loadParameters(buffer);

            } else if (p.key.equalsIgnoreCase("PrecipitationMethod")) {
                // The mode is assigned directly here, without notifications or clearing of depths.
                // updatePrecipFreqFlag at the end brings the area flag in line.
                precipMethod = PrecipMethodType.fromName(p.value);
                p.used = true;

            } else if (p.key.equalsIgnoreCase("Precip-FreqGridName")) {
                String name = p.value;

                // A grid missing from the project registry is kept as a by-name reference so the
                // name survives until the grid exists.
                CropGrid grid = ProjectDataRegistry.getGridData().findGrid(name, DataType.PRECIPITATION_FREQUENCY);
                if (grid == null) {
                    // grid not found; keep a reference to it by name
                    grid = CropGrid.create(name, DataType.PRECIPITATION_FREQUENCY);
                }
                setPrecipFreqGrid(grid);
                p.used = true;

            } else if (p.key.equalsIgnoreCase("ComputationPointBasinName")) {
                // The basin name goes into the builder's key and the element name into its label;
                // both are combined after the loop.
                pointBuilder.setKey(p.value);
                p.used = true;

            } else if (p.key.equalsIgnoreCase("ComputationPointElementName")) {
                pointBuilder.setLabel(p.value);
                p.used = true;

            } else if (p.key.compareToIgnoreCase("UniformDepth") == 0) {
                // Values other than Yes or No are consumed but leave the depth mode unchanged.
                if (p.value.compareToIgnoreCase("Yes") == 0) {
                    setDepthMode(DepthDistribution.UNIFORM_DEPTH);
                } else if (p.value.compareToIgnoreCase("No") == 0) {
                    setDepthMode(DepthDistribution.VARIABLE_DEPTH);
                }
                p.used = true;

            } else if (p.key.equalsIgnoreCase("SpatialPatternType")) {
                setSpatialPatternType(SpatialPattern.fromName(p.value));
                p.used = true;

            } else if (p.key.equalsIgnoreCase("SpatialPatternGridName")) {
                String name = p.value;
                CropGrid grid = ProjectDataRegistry.getGridData().findGrid(name, gridDataType);
                if (grid == null) {
                    // grid not found; keep a reference to it by name
                    grid = CropGrid.create(name, gridDataType);
                }
                setSpatialPatternGrid(grid);
                p.used = true;

            } else if (p.key.equalsIgnoreCase("End")) {
                p.used = true;
                // Parsing stops at End, so lines after it are left for the caller.
                break;

            }
        }

        // The computation point is assigned directly, so no basin-change notification fires while
        // loading.
        computationPoint = pointBuilder.toPair();
        updatePrecipFreqFlag();
        setNotificationsEnabled(true);
    }

    @Override
    public int replaceDataVariables(String elemName, String basinName, PairedDataType elemClass) {
        // Sums the counts from the superclass, the reduction and the pattern; the reduction and
        // the pattern must both exist.
        return super.replaceDataVariables(elemName, basinName, elemClass) +
               getDepthAreaMethod().countIssues(elemName, basinName, elemClass) +
               getPatternMethod().renameReference(elemName, basinName, elemClass);
    }

    /**
     * Applies a data source change to this method and its components.
     */
    @Override
    public void applyParamChange(DataSource2 dataSource) {

        // The superclass handles the change first, then this storm's own references are registered
        // through refreshParam.
        super.applyParamChange(dataSource);
        refreshParam(dataSource);
    }

    /**
     * Creates the precipitation model for a subbasin.
     */
    @Override
    public PrecipEvent createSeries(SubbasinMet subbasin) {
        try {
            // Each subbasin gets a PrecipGridSeries in the storm's unit system, using the shared
            // data store. Any exception is reported for that subbasin and yields null.
            PrecipEvent model = new PrecipGridSeries(getUnitSystem(), subbasin);
            model.setDataSet(dataStore);
            return model;
        } catch (Exception e) {
            ErrorProcessor.notifyError(23401, new Object[]{subbasin.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }
    }

    public PrecipEvent copyStormModel(PrecipEvent source, SubbasinMet subbasin) {
        try {
            // The source must be a PrecipGridSeries. A failed cast or copy is caught, reported for
            // that subbasin, and turned into null.
            return new PrecipGridSeries((PrecipGridSeries) source, subbasin);
        } catch (Exception e) {
            ErrorProcessor.notifyError(23401, new Object[]{subbasin.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }
    }

    @Override
    public PrecipEvent createComputedSeries(PrecipEvent source, SubbasinMet subbasin, DataContext ctx) {
        return copyStormModel(source, subbasin);
    }

    /**
     * Registers the references used by this method.
     */
    @Override
    public void refreshParam(DataSource2 registry) {
        // The reduction must exist. The pattern is optional, and the precip-frequency grid is
        // registered as a reference only in grid mode.
        getDepthAreaMethod().applyParamChange(registry);
        {
            PatternMethod pattern = getPatternMethod();
            if (pattern != null) {
                pattern.applyParamChange(registry);
            }
        }
        if (precipMethod == PrecipMethodType.PRECIP_FREQ_GRID && precipFreqGrid != null) {
            String gridName = precipFreqGrid.getName();
            DataType type = precipFreqGrid.getType();
            registry.addReference(new GageReference(registry, gridName, type));
        }
    }

    @Override
    public List<Parameter<?>> getParamList() {
        List<Parameter<?>> paramList = new ArrayList<>();
        // Pattern parameters come first, then reduction parameters. The single storm depth is
        // added only for a uniform depth, because variable depths live on the subbasins.
        paramList.addAll(patternMethod.getParams());
        paramList.addAll(getDepthAreaMethod().getParams());
        if (isUniformDepth()) {
            paramList.add(getDepthValue());
        }
        return paramList;
    }

    /**
     * @param p    {@link ModelParameter} instance
     * @param text formatted parameter text
     * @return 1 when the parameter was set
     */
    @Override
    public int setParamText(Parameter<?> p, String text) {
        // Pattern text goes to the pattern. Reduction-curve text is treated as a table name and
        // requires the current reduction to be user-specified. Any other text is parsed as a
        // number and passed to setParamValue.
        if (p.getKey() == StormParamType.STORM_PATTERN) {
            patternMethod.setText(text);
            return 1;
        }
        if (p.getKey() == StormParamType.STORM_AREA_REDUCTION_CURVE) {
            ((UserReductionMethod) getDepthAreaMethod()).setTableName(text);
            return 1;
        }
        return setParamValue(p, new HecDouble(text));
    }

    @Override
    public int setParamValue(Parameter<?> p, HecDouble value) {
        int status = 0;
        var enumType = p.getKey();
        // Keys of other enum types return 0 unchanged. Storm keys other than area and depth throw.
        if (enumType instanceof StormParamType paramType) {
            switch (paramType) {
                case STORM_AREA -> {
                    setAreaDouble(value);
                    status = 1;
                }
                case STORM_DEPTH -> {
                    setDepthDouble(value);
                    status = 1;
                }
                default -> throw new IllegalArgumentException("parameter type = " + paramType);
            }
        }
        return status;
    }

    @Override
    public ParameterValue getParameterValue(Parameter<?> p) {
        ParameterValue val = new ParameterValue();
        var type = p.getKey();
        // Keys of other enum types yield an empty ParameterValue, and storm keys other than area
        // and depth throw.
        if (type instanceof StormParamType paramType) {
            val = switch (paramType) {
                case STORM_AREA -> getAreaParam();
                case STORM_DEPTH -> getDepthParam();
                default -> throw new IllegalArgumentException("parameter type = " + paramType);
            };
        }
        return val;
    }

    /**
     * @param name   parameter name
     * @param period timestep period
     * @return {@link Parameter} instance
     */
    public static Parameter<?> findParam(String name, int period) {
        // Names match case-insensitively. The first match is copied and given the supplied period
        // as its unit system, and an unknown name throws.
        for (Parameter<?> p : paramList) {
            if (p.getName().equalsIgnoreCase(name)) {
                Parameter<?> clone = p.copy();
                clone.setUnitSystem(period);
                return clone;
            }
        }

        throw new IllegalArgumentException(name + " is not a valid HypotheticalStorm parameter");
    }

    private List<ModelListener> getPatternListeners() {
        List<ModelListener> out = new ArrayList<>();

        // The list is rebuilt on every call from the current child methods, keeping only those
        // that are ModelListeners.
        for (MetMethod child : getMethods()) {
            if (child instanceof ModelListener ml) {
                out.add(ml);
            }
        }

        return out;
    }

    /**
     * Results computed from the old storm definition are stale: listeners are told the method was
     * modified and the precipitation handlers update.
     */
    private void invalidate() {
        updateAll();
    }

    /**
     * Called by a GridWatcher when a grid this storm references changes in any property.
     */
    void gridChanged() {
        notifyGridChange();
    }

    private void notifyStormType(StormType stormType) {
        // Each notify method first marks results stale through invalidate, then forwards the
        // specific change to every listening child.
        invalidate();
        for (ModelListener child : getPatternListeners()) {
            child.onMethodChange(stormType);
        }
    }

    private void notifyUniformChange() {
        invalidate();
        for (ModelListener child : getPatternListeners()) {
            child.onUniformChange();
        }
    }

    private void notifyDepthAreaChange(DepthAreaMethodType method) {
        invalidate();
        for (ModelListener child : getPatternListeners()) {
            child.onParameterChange(method);
        }
    }

    private void notifyPrecipMethodChange() {
        invalidate();
        for (ModelListener child : getPatternListeners()) {
            child.onPrecipMethodChange();
        }
    }

    private void notifyGridChange() {
        invalidate();
        for (ModelListener child : getPatternListeners()) {
            child.onGridChange();
        }
    }

    private void notifyBasinChange() {
        invalidate();
        for (ModelListener nextDS : getPatternListeners()) {
            nextDS.onBasinChange();
        }
    }

    private void notifySpatialChange() {
        invalidate();
        for (ModelListener nextDS : getPatternListeners()) {
            nextDS.onSpatialChange();
        }
    }

    private void notifySpatialGridChange() {
        invalidate();
        for (ModelListener nextDS : getPatternListeners()) {
            nextDS.onSpatialGridChange();
        }
    }

    /**
     * Forwards a storm area or depth change to the listening child methods.
     *
     * @param param Parameter instance that has changed
     */
    @Override
    protected void parameterModified(Parameter<?> param) {
        // The changed value is wrapped once and the same object is passed to every listener. The
        // key must be a StormParamType, and keys other than area and depth are not forwarded but
        // still invalidate results.
        ParameterValue pv = new ParameterValue((ParameterValue) param.getValue());
        StormParamType type = (StormParamType) param.getKey();
        for (ModelListener dataSource : getPatternListeners()) {
            switch (type) {
                case STORM_AREA -> dataSource.onAreaChanged(pv);
                case STORM_DEPTH -> dataSource.onDepthChange(pv);
                default -> {
                }
            }
        }
        invalidate();
    }

    @Override
    public void release() {
        // Closes the project listener and both grid watchers before the superclass releases its
        // own resources.
        if (paramSet != null) {
            paramSet.onProjectClosing();
        }

        if (precipFreqGridParam != null) {
            precipFreqGridParam.release();
        }

        if (spatialPatternGridParam != null) {
            spatialPatternGridParam.release();
        }

        super.release();
    }

    public PrecipMethodType getPrecipMethod() {
        return precipMethod;
    }

    public CropGrid getPrecipFreqGrid() {
        return precipFreqGrid;
    }

    @Override
    public int replaceGridReference(String oldName, String newName, DataType dataType) {
        int count = super.replaceGridReference(oldName, newName, dataType);

        // A CropGrid built from the old name and type is compared with the held grids. Only the
        // first match is replaced, precip-frequency before spatial pattern. If no grid has the new
        // name, the setter receives null and drops the reference and its watcher.
        CropGrid grid = CropGrid.create(oldName, dataType);
        if (grid.equals(precipFreqGrid)) {
            grid = ProjectDataRegistry.getGridData().findGrid(newName, dataType);
            setPrecipFreqGrid(grid);
            ++count;

        } else if (grid.equals(spatialPatternGrid)) {
            grid = ProjectDataRegistry.getGridData().findGrid(newName, dataType);
            setSpatialPatternGrid(grid);
            ++count;
        }

        return count;
    }

    public synchronized BasinRef getComputationPoint() {
        return computationPoint;
    }

    public synchronized DepthDistribution getDepthMode() {
        return depthMode;
    }

    private synchronized boolean isUniformDepth() {
        return depthMode == DepthDistribution.UNIFORM_DEPTH;
    }

    public synchronized boolean isVariableDepthPoint() {
        // True only for variable depths combined with point-depth mode, where no grid supplies the
        // subbasin depths.
        return depthMode == DepthDistribution.VARIABLE_DEPTH &&
               precipMethod == PrecipMethodType.POINT_DEPTH;
    }

    public synchronized void setDepthMode(DepthDistribution newDepthMode) {
        if (depthMode == newDepthMode) {
            return;
        }

        depthMode = newDepthMode;
        // Switching to a uniform depth clears every subbasin's stored depth, so only the storm
        // depth applies.
        if (isUniformDepth()) {
            resetGridValues();
        }

        notifyUniformChange();
    }

    private void resetGridValues() {
        // Only subbasins whose precipitation is a PrecipGridSeries are cleared, and each gets an
        // empty HecDouble.
        getModel().getSubbasins().stream()
                .map(SubbasinMet::getPrecipitation)
                .filter(PrecipGridSeries.class::isInstance)
                .map(PrecipGridSeries.class::cast)
                .forEach(s -> s.setDepth(new HecDouble()));
    }

    private synchronized boolean isPatternGrid() {
        return SpatialPattern.PATTERN_GRID == spatialPatternType;
    }

    public synchronized SpatialPattern getSpatialPatternType() {
        return spatialPatternType;
    }

    public synchronized void setSpatialPatternType(SpatialPattern sp) {
        // An unchanged type fires no notification.
        if (spatialPatternType == sp) {
            return;
        }

        spatialPatternType = sp;
        notifySpatialChange();
    }

    public CropGrid getSpatialPatternGrid() {
        return spatialPatternGrid;
    }

    public synchronized void setSpatialPatternGrid(CropGrid cropGrid) {
        // Follows the same steps as setPrecipFreqGrid: release the old watcher, wrap a non-null
        // grid in a new one, then notify.
        if (!Objects.equals(cropGrid, spatialPatternGrid)) {
            spatialPatternGrid = cropGrid;
            if (spatialPatternGridParam != null) {
                spatialPatternGridParam.release();
                spatialPatternGridParam = null;
            }
            if (cropGrid != null) {
                spatialPatternGridParam = wrapPrecipGrid(cropGrid);
            }
            notifySpatialGridChange();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Receives events from the ParamBuilder registered in applyGridDepth and posts each
        // event's new value as message text.
        ErrorProcessor.notifyError(String.valueOf(evt.getNewValue()), ErrorDestination.DISPLAYLIST);
    }
}
