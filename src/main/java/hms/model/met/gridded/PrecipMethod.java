package hms.model.met.gridded;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;
import hms.model.data.DataContext;
import hms.model.data.DssPathnameBuilder;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.DataSource2;
import hms.model.data.grid.DataType;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentBase;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.project.ElementType;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The base class for precipitation methods.
 * <p>
 * Disposable.
 */
public abstract class PrecipMethod extends MetComponentBase {

    /**
     * Shared logger; updateAll and getMaxTime log skipped listeners and stations here as warnings
     * instead of stopping.
     */
    private static final Logger logger = Logger.getLogger (PrecipMethod.class.getName());

    /**
     * Taken from the project's gage data at construction, copied or not; dispose sets it to null
     * and setDataStore can replace it.
     */
    protected hms.model.data.gage.DataSource2 dataStore;
    /**
     * Scale factor passed on when filling the precipitation series
     */
    @Deprecated
    protected double scale;

    /**
     * Is enabled
     */
    protected boolean enabled = false;

    /**
     * Create an PrecipMethod.
     *
     * @param metModel The MetModel that owns this method.
     */
    PrecipMethod(MetModel metModel) {
        // Scale starts at 1.0 so fillStations passes a neutral factor unless a subclass or copy
        // sets another one.
        super(metModel);
        this.dataStore = ProjectDataRegistry.getGageData();
        scale = 1.0;
    }

    /**
     * Create a PrecipMethod for a storm described by an ElementSet.
     *
     * @param elementSet The storm description.
     * @param model The MetModel that owns this method.
     */
    PrecipMethod(ElementSet elementSet, MetModel model) {
        this(model);
    }

    /**
     * A Copy Constructor.
     *
     * @param clone The precipitation method to copy.
     * @param model The MetModel that owns this method.
     */

    PrecipMethod(PrecipMethod clone, MetModel model) {
        // Only scale and the modified time come from the clone. The data store is fetched again
        // from the registry, not shared with the clone.
        super(model);

        this.dataStore = ProjectDataRegistry.getGageData();
        this.scale = clone.scale;
        setModifiedTime(clone.getModifiedTime());
    }

    /**
     * Create a new method of specified type.
     *
     * @param type The PrecipMethodType.
     * @return The created method.
     */
    public static PrecipMethod create(PrecipMethodType type, MetModel model) {
        PrecipMethod method;
        // HYPOTHETICAL_STORM and SCS_STORM both build a HypotheticalStorm. Any type without a
        // case, UNDEFINED_PRECIP included, gets a NonePrecipMethod and an error report, so callers
        // never get null.
        switch (type) {
            case FREQ_HYPOTHETICAL: {
                method = new FrequencyHypotheticalMethod(model);
                break;
            }
            case WEIGHTED_GAGES: {
                method = new WeightedGagesMethod(model, model.getGageData());
                break;
            }
            case SPECIFIED_AVERAGE: {
                method = new SpecifiedAverageMethod(model, model.getGageData());
                break;
            }
            case HYPOTHETICAL_STORM:
            case SCS_STORM: {
                method = new HypotheticalStorm(model);
                break;
            }
            case HMR_52: {
                method = new MetParameters(model);
                break;
            }
            case STANDARD_PROJECT: {
                method = new StandardProjectStorm(model);
                break;
            }
            case INVERSE_DISTANCE: {
                method = new ComputeOptions(model, model.getGageData());
                break;
            }
            case GRIDDED_PRECIP: {
                method = new GriddedPrecipComponent(model);
                break;
            }
            case METSIM_PRECIP: {
                method = new MetSimPrecipMethod(model);
                break;
            }
            case INTERPOLATED: {
                method = new InterpolatedPrecipController(model);
                break;
            }
            case NONE_PRECIP: {
                method = new NonePrecipMethod(model);
                break;
            }
            default: {
                Object[] oa = new Object[1];
                oa[0] = type.toString();
                method = new NonePrecipMethod(model);
                ErrorProcessor.notifyError(20374, oa, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                break;
            }
        }
        return method;
    }

    /**
     * Create a copy of a method.
     * The new created copy is of the same type as the source.
     *
     * @param source The source to copy.
     * @param model  The MetModel that owns this method.
     * @return The created copy.
     */
    public static PrecipMethod copy(PrecipMethod source, MetModel model) {
        PrecipMethodType sourceMethodType = source.getMethodType();
        PrecipMethod result;
        // The source must be an instance of the class that matches its own getMethodType, or the
        // cast throws ClassCastException. Unlike create, a type with no case throws instead of
        // falling back to NonePrecipMethod.
        switch (sourceMethodType) {
            case FREQ_HYPOTHETICAL:
                result = new FrequencyHypotheticalMethod((FrequencyHypotheticalMethod) source, model);
                break;
            case HMR_52:
                result = new MetParameters((MetParameters) source, model);
                break;
            case HYPOTHETICAL_STORM:
                result = new HypotheticalStorm((HypotheticalStorm) source, model);
                break;
            case INTERPOLATED:
                InterpolatedPrecipController sourceController = (InterpolatedPrecipController) source;
                result = new InterpolatedPrecipController(sourceController.getSource(), source, model);
                break;
            case METSIM_PRECIP:
                result = new MetSimPrecipMethod((MetSimPrecipMethod) source, model);
                break;
            case GRIDDED_PRECIP:
                result = new GriddedPrecipComponent((GriddedPrecipComponent) source, model);
                break;
            case INVERSE_DISTANCE:
                ComputeOptions cast = (ComputeOptions) source;
                result = new ComputeOptions(cast, model.getGageData(), model);
                break;
            case NONE_PRECIP:
            // UNDEFINED_PRECIP copies to a NonePrecipMethod, so no state of the source carries
            // over.
            case UNDEFINED_PRECIP:
                result = new NonePrecipMethod(model);
                break;
            case SCS_STORM:
                result = new HypotheticalStorm((HypotheticalStorm) source, model);
                break;
            case SPECIFIED_AVERAGE:
                result = new SpecifiedAverageMethod((SpecifiedAverageMethod) source, model, model.getGageData());
                break;
            case STANDARD_PROJECT:
                result = new StandardProjectStorm((StandardProjectStorm) source, model);
                break;
            case WEIGHTED_GAGES:
                result = new WeightedGagesMethod((WeightedGagesMethod) source, model.getGageData(), model);
                break;
            default:
                String msg = "Unknown precipitation method: " + sourceMethodType;
                throw new IllegalArgumentException(msg);
        }
        return result;
    }

    /**
     * Disposes of this method and releases the data store.
     */
    @Override
    public void dispose() {
        // The data store is dropped after the parent cleanup; later calls that reach dataStore
        // will see null.
        super.dispose();
        dataStore = null;
    }

    @Override
    public final MetComponentType2 getMetType() {
        return MetComponentType2.PRECIPITATION;
    }

    @Override
    public final Set<MetComponentType2> getMetTypes() {
        // Returns an empty set, not a set holding PRECIPITATION; getMetType alone gives the type.
        return Collections.emptySet();
    }

    /** Marks the method's results out of date so that the next compute recomputes them. */
    public void setNeedsRecompute(boolean needsRecompute) {
        if (needsRecompute) {
            recompute();
        }
    }

    /**
     * Does this method have (grid) data?
     *
     * @return True if the method type is gridded.
     */
    @Override
    public boolean hasData() {
        // Only GRIDDED_PRECIP and METSIM_PRECIP report data, so isMissingData is true for every
        // other type unless a subclass overrides it.
        return getMethodType().isGridded();
    }

    @Override
    public boolean isMissingData() {
        return !hasData();
    }

    /**
     * Does this method have records for the specified times?
     *
     * @param project    The project.
     * @param components A list of series.
     * @return True if the method does have data for all the times specified in the project.
     */
    @Override
    public boolean hasAllRecords(Project2 project, List<MetComponent2> components) {

        // Checks every expected record of every component in the model's DSS file and stops at the
        // first one that is missing. An empty component list gives true.
        int interval = project.getInterval();

        // copy the original start time
        HecTime startTime = new HecTime(project.getStartTime());

        // advance one interval
        startTime.addMinutes(interval);

        // The first checked time is one interval after the project start, e.g. a 60-minute
        // interval with a 00:00 start checks records from 01:00 to the end time.
        HecTime endTime = new HecTime(project.getEndTime());

        String recordPath = getModel().getDssPath();
        HecDataManager dssFile = new HecDataManager(recordPath);

        DssPathnameBuilder pathBuilder = new DssPathnameBuilder(dssFile.getDssFileVersion());

        boolean hasAllFlag = true;

        for (MetComponent2 met : components) {
            // Every component must be a PrecipEvent, or this cast throws ClassCastException. Only
            // the A, B, C and F parts of its incremental series path are reused; the interval and
            // the time window come from the project.
            String pathname = ((PrecipEvent) met).getIncrementalSeries().getPathname();
            DSSPathname dssPath = new DSSPathname(pathname);

            pathBuilder.setAPart(dssPath.aPart());
            pathBuilder.setBPart(dssPath.bPart());
            pathBuilder.setCPart(dssPath.cPart());
            pathBuilder.setFPart(dssPath.fPart());
            pathBuilder.setIntervalMinutes(interval);

            List<String> pathnames = pathBuilder.buildPathnames(startTime, endTime);

            for (String tmp : pathnames) {
                if (!dssFile.recordExists(tmp)) {
                    hasAllFlag = false;
                    break;
                }
            }

            if (!hasAllFlag) {
                break;
            }
        }
        dssFile.close();
        return hasAllFlag;
    }

    /**
     * Notifies listeners that this method was modified and updates each handler.
     */
    protected void updateAll() {
        // Modified listeners are notified before the handlers update. A listener that is not a
        // PrecipMethodHandler is logged and skipped, so one stray listener does not stop the rest.
        notifyListenersModified();

        Iterator<?> listeners = copyListeners().iterator();
        while (listeners.hasNext()) {
            try {
                ((PrecipMethodHandler) listeners.next()).update();
            } catch (ClassCastException ex) {
                String msg = ex.getMessage();
                logger.log(Level.WARNING, ex, () -> msg);
            }
        }
    }

    /**
     * Sets the interval for this precipitation method.
     * Does nothing by default.
     *
     * @param interval The interval.
     */
    public void setInterval(int interval) {
    }

    /**
     * Assigns the data store.
     *
     * @param datastore The data store.
     */
    public void setDataStore(hms.model.data.gage.DataSource2 datastore) {
        this.dataStore = datastore;
    }

    /**
     * A frequency analysis at an element hands the method the element's drainage area; a method
     * that takes it as its storm area answers true. Methods without a storm area keep none.
     */
    public boolean applyDrainageArea(ParameterValue drainageArea) {
        return false;
    }

    /** Sets the storm area; a method that has no storm area ignores it and answers false. */
    public boolean setAreaParam(ParameterValue area) {
        return false;
    }

    /**
     * Returns the method type.
     *
     * @return The method type.
     */
    public abstract PrecipMethodType getMethodType();

    public String getTypeName() {
        return getMethodType().toString();
    }

    /**
     * Returns a list of subbasins.
     *
     * @return The list.
     */
    public List<SubbasinMet> getSubbasinMets() {
        return getModel().listStations();
    }

    /**
     * Returns all the series for this method.
     *
     * @return The list.
     */
    public List<MetComponent2> getStations() {
        return getModel().getPrecipSeries();
    }

    /**
     * Counts the subbasins in the given list, or all subbasins of the met model if the list is null.
     *
     * @return The count.
     */
    public int countSubbasins(List<BasinElement2> nodeList) {
        // A null list counts all subbasins of the met model; a given list counts only its SUBBASIN
        // elements.
        if (nodeList != null) {
            int count = 0;
            for (BasinElement2 node : nodeList) {
                if (node.getElementType().equals(ElementType.SUBBASIN)) {
                    ++count;
                }
            }
            return count;
        } else {
            return getSubbasinMets().size();
        }
    }

    /**
     * Creates a storm for a subbasin.
     *
     * @param subbasin The subbasin.
     * @return The created storm.
     */
    public abstract PrecipEvent createSeries(SubbasinMet subbasin);

    /**
     * Creates a computed time series container for a subbasin.
     *
     * @param tsc       The time series container.
     * @param subbasin  The subbasin.
     * @param dataStore The data store.
     * @return The computed time series container.
     */
    public abstract PrecipEvent createComputedSeries(PrecipEvent tsc, SubbasinMet subbasin, DataContext dataStore);

    /**
     * Returns 0 when nothing needed filling or every fill succeeded, else the first nonzero status
     * from a fill, leaving later stations unfilled. Stations whose latest time is before the
     * execution time are treated as already filled.
     */
    public int fillStations(List<SubbasinMet> precipStations, String errorGroup) {
        // already filled
        HecTime execTime = getProject().getExecutionTime();
        // Shortcut for the whole list, so no station is checked one at a time when all are already
        // filled.
        if (execTime.isDefined() && execTime.greaterThan(getLatestTime(precipStations))) {
            return 0;
        }

        List<SubbasinMet> stmp = new ArrayList<>();
        // The same one-element list is reused so getLatestTime can be asked about a single
        // station.
        for (SubbasinMet station : precipStations) {
            // fill the data for one SubbasinMet at a time.
            stmp.clear();
            stmp.add(station);

            // already filled
            if (execTime.isDefined() && execTime.greaterThan(getLatestTime(stmp))) {
                continue;
            }

            PrecipEvent pc = station.getPrecipitation();
            int stat = pc.computeDepths(scale);
            if (stat != 0) {
                return stat;
            }

            Thread.yield();
        }
        return 0;
    }

    // Other names the methods use for the steps above: filling the stations, validating the
    // subbasins and computing a time step.

    public int fillTimeSeries(List<SubbasinMet> subbasins, String errorGroup) {
        return fillStations(subbasins, errorGroup);
    }

    public int compute(List<SubbasinMet> subbasins, String errorGroup) {
        return fillStations(subbasins, errorGroup);
    }

    public int processPrecip(List<SubbasinMet> subbasins, String errorGroup) {
        return fillStations(subbasins, errorGroup);
    }

    public int computeDepths(List<SubbasinMet> subbasins, String errorGroup) {
        return fillStations(subbasins, errorGroup);
    }

    public int prepareCompute(List<SubbasinMet> subbasins, String errorGroup) {
        return fillStations(subbasins, errorGroup);
    }

    public int checkSubbasins(List<SubbasinMet> subbasins, String errorGroup) {
        return fillStations(subbasins, errorGroup);
    }

    public int validateSubbasins(List<SubbasinMet> subbasins) {
        return validate(subbasins);
    }

    public int checkParameters(List<SubbasinMet> subbasins) {
        return validate(subbasins);
    }

    public int computeStep(List<SubbasinMet> subbasins, TimeStep timeStep) {
        return getDepth(subbasins, timeStep);
    }

    public int setParameterText(Parameter<?> parameter, String text) {
        return setStringValue(parameter, text);
    }

    public int setParamText(Parameter<?> parameter, String text) {
        return setStringValue(parameter, text);
    }

    public int setParameterValue(Parameter<?> parameter, String text) {
        return setStringValue(parameter, text);
    }

    public int setModelValue(ModelParameter parameter, HecDouble value) {
        return setDoubleValue(parameter, value);
    }

    public int setModelText(ModelParameter parameter, String text) {
        return setStringValue(parameter, text);
    }

    public int setParamValue(Parameter<?> parameter, HecDouble value) {
        return setParameterValue(parameter, value);
    }

    public List<Parameter<?>> getAllParameters() {
        return getParameters();
    }

    public List<Parameter<?>> getParamList() {
        return getParameters();
    }

    public void attach(DataSource2 dataSource) {
        setDataSource(dataSource);
    }

    public void applyParamChange(DataSource2 dataSource) {
        setDataSource(dataSource);
    }

    public void refreshParam(DataSource2 dataSource) {
        setDataSource(dataSource);
    }

    public void attachDataSource(DataSource2 dataSource) {
        setDataSource(dataSource);
    }

    public void setLocation(DataSource2 dataSource) {
        setDataSource(dataSource);
    }

    public void onDataChanged(DataSource2 dataSource) {
        setDataSource(dataSource);
    }

    public int replaceGridReference(String oldName, String newName, DataType type) {
        return replaceDataCategories(oldName, newName, type);
    }

    public void release() {
        dispose();
    }

    public void clear() {
        reset();
    }

    public HecTime getTime() {
        return latestDataTime();
    }

    public boolean isDistributed() {
        return isSpatial();
    }

    /**
     * A basin element was renamed. Only methods that name a basin element, such as a storm's
     * computation point, take the new name.
     */
    public void renameBasinElement(String basinName, String oldElement, String newElement) {
    }

    /** A basin element was removed: methods that name it as their computation point clear it. */
    public void clearComputationPoint(String basinName, String elementName) {
    }

    @Override
    public HecTime getDataTime(List<?> precipStations) {
        // Keeps the latest of the data end and compute end times over all stations; undefined
        // times are ignored. Entries that are not SubbasinMet or have no precipitation are logged
        // and skipped.
        HecTime maxTime = new HecTime(10);

        for (Object subbasinMet1 : precipStations) {
            try {
                SubbasinMet subbasinMet = (SubbasinMet) subbasinMet1;
                PrecipEvent pc = subbasinMet.getPrecipitation();
                if (pc.getDataEndTime().isDefined()) {
                    if (!maxTime.isDefined()) {
                        maxTime.set(pc.getDataEndTime());
                    } else if (maxTime.lessThan(pc.getDataEndTime())) {
                        maxTime.set(pc.getDataEndTime());
                    }
                }
                if (pc.getComputeEndTime().isDefined()) {
                    if (!maxTime.isDefined()) {
                        maxTime.set(pc.getComputeEndTime());
                    } else if (maxTime.lessThan(pc.getComputeEndTime())) {
                        maxTime.set(pc.getComputeEndTime());
                    }
                }
            } catch (NullPointerException | ClassCastException ex) {
                String msg = ex.getMessage();
                logger.log(Level.WARNING, ex, () -> msg);
            }
        }
        return maxTime;
    }

    @Override
    public void collectRecords(DataSource2 datastore) {
        // Raw cast: every precipitation series of the model is treated as a PrecipEvent, and a
        // series of another type throws ClassCastException in the loop.
        for (PrecipEvent pp : (List<PrecipEvent>) (List) getModel().getPrecipSeries()) {
            pp.collectData(datastore);
        }
    }

    /**
     * Checks the method for the subbasins: each subbasin's precipitation validates itself.
     * Returns the number of errors found.
     */
    public int validate(List<SubbasinMet> subbasins) {
        int errors = 0;
        for (SubbasinMet subbasin : subbasins) {
            PrecipEvent event = subbasin.getPrecipitation();
            if (event != null) {
                errors += event.validate();
            }
        }
        return errors;
    }

    public int countRecords(List<SubbasinMet> subbasinMets) {
        int cnt = 0;
        for (SubbasinMet subbasinMet : subbasinMets) {
            PrecipEvent pc = subbasinMet.getPrecipitation();
            cnt += pc.getMaxCount();
        }
        return cnt;
    }

    public void resetAll(List<SubbasinMet> subbasinMets) {
        for (SubbasinMet subbasinMet : subbasinMets) {
            PrecipEvent pc = subbasinMet.getPrecipitation();
            pc.reset();
        }
    }

    /**
     * Returns 0 by default.
     *
     * @param subbasinMets The subbasin List.  May be null.
     * @return Always 0
     */
    public int getCount(List<SubbasinMet> subbasinMets) {
        return 0;
    }

    /**
     * Writes a method's parameter block; each method overrides it. What the family base adds after
     * a block's "End:" line is nothing: the block's last modified lines come from writeLastModified.
     */
    @Override
    public int writeParameters(PrintWriter writer) {
        return 0;
    }

    public int finishCompute(PrintWriter writer) {
        // Disables the method at the end of a compute; always returns 0.
        setEnabled(false);
        return 0;
    }

    /**
     * Assigns precipitation at the time step to each gridded subbasin.
     *
     * @param subbasins Subbasin list.
     * @param time      The time step.
     * @return Always 1
     */
    public int assignPrecip(List<Subbasin> subbasins, TimeStep time) {

        // Only gridded subbasins get a value here; all other subbasins keep their precipitation
        // input untouched.
        for (Subbasin subbasin : subbasins) {

            if (subbasin.isGridded()) {
                double value = subbasin.getSubbasinMet().getPrecipitation().getValue(time);
                // A value equal to this marker counts as missing. Either it is reported and the
                // compute stops with ModelException2, or, when the model defaults missing data, it
                // becomes 0.
                if (value == -3.4028234663852886E38) {
                    if (!getModel().isMissingDataToDefault()) {
                        Object[] args = new Object[2];
                        args[0] = subbasin.getName();
                        args[1] = time.getTimeString();
                        report(21751, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        throw new ModelException2();
                    } else {
                        value = 0;
                    }
                }
                subbasin.getPrecipIncrement().setValueAfter(time, value);
                // A method without grids gives every cell the subbasin's value.
                subbasin.getGridCells().applyScale(value);
            }
        }
        return 1;
    }

    public void reset() {
    }

    /**
     * Sets the settings that a model read from a file of version 3.0 or older lacks, from its
     * gage data (the loader calls it for weighted gages and inverse distance); does nothing by
     * default.
     */
    public void initializeDefaults() {
    }

    /** References to the project data (gages) that the method's precipitation series use. */
    public DataSource2 getDataReferences() {
        DataSource2 references = new DataSource2();
        collectRecords(references);
        return references;
    }

    /**
     * Checks compatibility of gridded method with grid parameter.
     *
     * @param param The grid parameter.
     * @return True if compatible, false otherwise.
     */
    public boolean isCompatible(ParameterValue param) {
        return false;
    }

    /**
     * Checks status of method (if method is enabled/disabled).
     *
     * @return True if enabled, false otherwise.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enables/disables precipitation method.
     *
     * @param enabled Enabled if true, disabled if false
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Get Storm Depth.
     *
     * @return Depth of the storm.
     */
    public int getDepth(List<SubbasinMet> subbasinMets, TimeStep timeStep) {
        return 0;
    }

    @Override
    protected int setDoubleValue(Parameter<ParameterValue> model, HecDouble pv) {
        int status = 0;
        HecDouble orig = model.getValue().toHecDouble();

        // Also writes when only the precision differs, so an equal number entered with different
        // precision is still stored and reported.
        if ((orig.precision() != pv.precision()) || (!orig.equals(pv))) {

            status = model.getValue().setValue(pv);
            parameterModified(model);
        }
        return status;
    }

    @Override
    protected int setStringValue(Parameter<?> model, String pv) {
        try {
            // A value that parses to false returns 0 without notifying a change; a malformed
            // number returns -3.
            if (!model.parse(pv)) {
                return 0;
            }
        } catch (java.lang.NumberFormatException nfe) {
            return -3;
        }
        parameterModified(model);
        return 0;
    }

    @Override
    protected void parameterModified(Parameter<?> model) {

    }

    /**
     * Retrieves the existing value for the specified parameter.
     *
     * @param param The parameter.
     * @return The existing value, or null.
     */
    @Override
    public ParameterValue getParameterValue(Parameter<?> param) {
        return null;
    }

    /**
     * Sets the value for the specified parameter.
     *
     * @param param The parameter.
     * @param value The value.
     * @return Status code.
     */
    public int applyStringValue(Parameter<?> param, String value) {
        return 0;
    }

    /**
     * Sets the value for the specified parameter.
     *
     * @param param The parameter.
     * @param value The value.
     * @return Status code.
     */
    @Override
    public int setParameterValue(Parameter<?> param, HecDouble value) {
        return 0;
    }

    /**
     * Returns the results for the given parameter.
     *
     * @param input The model parameter.
     * @return The results for the parameter.
     */
    public ParameterBounds createResult(ModelParameter input) {
        // getExistingValue returns null here, so the bounds wrap null unless a subclass overrides
        // it.
        ParameterValue value = getParameterValue(input);
        return new ParameterBounds(value);
    }


    public double evaluateAt(Element2 element, TimeStep step) {
        // Looks up the series by the name of the element's basin, not the element's own name. A
        // name with no station is reported and stops the compute with ModelException2.
        BasinInfo basin = element.getBasin();
        String elementBasinName = basin.getName();

        PrecipEvent pcs = getSeriesByName(elementBasinName);
        if (pcs == null) {
            Object[] args = new Object[1];
            args[0] = elementBasinName;
            report(24251, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2();
        }
        return pcs.getValue(step);
    }

    public double[] evaluateAll(Element2[] elements, TimeStep step) {
        // evaluate each simulation element

        double[] results = new double[elements.length];
        // Same lookup as evaluateAt for each element; the first element without a series throws
        // and no partial results are returned.
        for (int i = 0; i < elements.length; i++) {
            BasinInfo basin = elements[i].getBasin();
            String elementBasinName = basin.getName();
            PrecipEvent pcs = getSeriesByName(elementBasinName);
            if (pcs == null) {
                Object[] args = new Object[1];
                args[0] = elementBasinName;
                report(24251, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException2();
            }
            results[i] = pcs.getValue(step);
        }
        return results;
    }

    PrecipEvent getSeriesByName(String name) {
        MetModel metModel = getModel();
        SubbasinMet stationMet = metModel.getStation(name);
        if (null != stationMet) {
            return stationMet.getPrecipitation();
        }
        return null;
    }

    /**
     * Returns the components of this method's met type from the {@link MetModel}
     *
     * @return A list of components, empty if there is no met model
     */
    private List<MetComponent2> getStormDepth() {
        MetComponentType2 type = getMetType();
        MetModel metModel = getModel();

        // A missing met model gives an empty list, so notifyListenersModified can run before the
        // method is attached.
        return metModel == null ? Collections.emptyList() : metModel.getSeries(type);
    }

    /**
     * Notifies the listeners that the model has been modified.
     */
    @Override
    public void notifyListenersModified() {
        //Notifies changes for both this object and the met model's components
        //of the same type
        if (isDirty()) {
            // Only runs when dirty; it then also marks every component of the model with the
            // PRECIPITATION type as modified.
            super.notifyListenersModified();
            getStormDepth().forEach(MetComponent2::markModified);
        }
    }

    public void onConfigure(String componentName, String parameterName, String newValue) {
    }

    public void onConfigureDefaults(String componentName, String defaultsFile) {
    }
}
