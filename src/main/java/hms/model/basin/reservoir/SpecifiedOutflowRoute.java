package hms.model.basin.reservoir;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterTemplates;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelException;
import hms.model.ModelParameter;
import hms.model.ModelException2;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.model.blend.MissingDataMethod;
import hms.model.data.BufferedTimeSeriesReader;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.DataSource2;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Specified Outflow Reservoir Routing Method
 */
public class SpecifiedOutflowRoute extends ReservoirEvent {

    /**
     * Missing outflow readings are marked by -3.4028234663852886E38; every missing-data check in
     * this class compares against exactly that value.
     */
    private static final Logger logger = Logger.getLogger(SpecifiedOutflowRoute.class.getName());

    /**
     * Initial elevation parameter.
     */
    private static final ModelParameter initialElevationParam =
            new ModelParameter(ParameterType.INITIAL_ELEVATION,
                    new ParameterValue(-500.0, 10000.0, 4,
                            UnitDimension.LENGTH_MEDIUM, "M",
                            "FT"));
    /**
     * Initial storage parameter.
     */
    private static final ModelParameter initialStorageParam =
            new ModelParameter(ParameterType.INITIAL_STORAGE,
                    new ParameterValue(0.0, 100000000.0, 4,
                            UnitDimension.VOLUME_LARGE, "1000 M3",
                            "AC-FT"));
    /**
     * "Allowable Discharge" parameter.
     */
    private static final ModelParameter allowableDischargeParam =
            new ModelParameter(ParameterType.ALLOWABLE_DISCHARGE,
                    new ParameterValue(0.0, 200000.0, 4,
                            UnitDimension.VOLUME_SMALL, "M3/S",
                            "CFS"));
    /**
     * "Storage Capacity" parameter.
     */
    private static final ModelParameter storageCapacityParam =
            new ModelParameter(ParameterType.STORAGE_CAPACITY,
                    new ParameterValue(0.0, 100000000.0, 4,
                            UnitDimension.VOLUME_LARGE, "1000 M3",
                            "AC-FT"));
    /**
     * Parameters in this class.
     */
    private static final List<Parameter<?>> parameters;

    static {
        parameters = new ArrayList<>();
        parameters.add(initialElevationParam);
        parameters.add(initialStorageParam);
        parameters.add(allowableDischargeParam);
        parameters.add(storageCapacityParam);
    }

    /**
     * <p>
     * Allowable discharge.
     * </p>
     */
    private final ModelParameter dischargeParam;
    /**
     * <p>
     * Storage capacity.
     * </p>
     */
    private final ModelParameter storageParam;

    /**
     * Name of gage containing outflow values.
     */
    private String outflowGageName;
    /**
     * Listener on outflow gage.
     */
    private StorageTableListener gageLink;
    /**
     * Current storage value for the time step for which the storage value is
     * being calculated.
     */
    private double currentStorage;
    /**
     * Storage read from the state file.
     */
    private final ParameterValue defaultValue;
    /**
     * Buffered reader for outflow gage data.
     */
    private BufferedTimeSeriesReader routingTable;
    /**
     * <p>
     * The number of times that the outflow was greater than allowable discharge.
     * </p>
     */
    private int overLimitCount;
    /**
     * Number of times that the storage was below zero.
     */
    private int belowMinCount;
    /**
     * Number of times that storage was above storage capacity.
     */
    private int aboveMaxCount;
    /**
     * Number of times that the outflow was negative.
     */
    private int negativeOutflowCount;
    /**
     * Number of times that missing outflow was replaced by zero.
     */
    private int missingCount;
    /**
     * <p>
     * The maximum storage specified by the parameter value.
     * </p>
     */
    private double maxStorage;
    /**
     * <p>
     * The maximum outflow specified by the parameter value.
     * </p>
     */
    private double maxOutflow;
    /**
     * Last valid outflow value read from the outflow gage.
     */
    private double lastValidOutflow;

    /**
     * Constructor.
     *
     */
    public SpecifiedOutflowRoute(Reservoir parent, SimulationTimeSeries ID, SimulationTimeSeries SD)
    {
        super(parent, ID, SD);

        // An empty name means no outflow gage; validate reports this as an error.
        outflowGageName = "";
        gageLink = null;

        // Every parameter copy is keyed to the parent reservoir id, so parameters of different
        // reservoirs stay apart.
        int index = parent.getIndex();

        storageVariable = new ModelParameter(initialStorageParam, index);
        elevationVariable = new ModelParameter(initialElevationParam, index);
        storageParam = new ModelParameter(storageCapacityParam, index);
        dischargeParam = new ModelParameter(allowableDischargeParam,
                index);
        setTimeStep(parent.getUnitSystem());
        // Receives the storage read from a state file; readState fills it, and initializeState
        // uses it only when state was actually read.
        defaultValue = new ParameterValue(ParameterTemplates.RESERVOIR_STORAGE, parent.getIndex());
        // Holds the missing marker until initializeState or resetState sets a real storage, so
        // computeStep must not run before one of them.
        currentStorage = -3.4028234663852886E38;
    }

    /**
     * Copy constructor.
     *
     */
    public SpecifiedOutflowRoute(SpecifiedOutflowRoute rsv, Reservoir parent, SimulationTimeSeries ID, SimulationTimeSeries SD)
    {
        // create base
        super(rsv, parent, ID, SD);

        outflowGageName = rsv.outflowGageName;
        gageLink = null;
        // The link is rebuilt from the source's gage rather than shared, so disposing one route
        // never removes the other's listener.
        if ((outflowGageName != null) && (outflowGageName.length() > 0)) {
            DataEntry dataEntry = rsv.getOutflowGage(true);
            if (dataEntry != null) {
                gageLink = new StorageTableListener(this, dataEntry);
            }
        }
        // copy parameters from source object
        storageParam = new ModelParameter(rsv.getStorageCapacityParam());
        dischargeParam = new ModelParameter(rsv.getAllowableDischargeParam());

        defaultValue = new ParameterValue(ParameterTemplates.RESERVOIR_STORAGE, parent.getIndex());
        // The copy starts without storage, just like a new instance; the run state is not copied.
        currentStorage = -3.4028234663852886E38;
    }

    // ------------------------------------------------------------------------
    // Gage Management
    // ------------------------------------------------------------------------
    /**
     * Return the DataEntry for the outflow gage, if any. If createIfNeeded is
     * true then try to look up the DataEntry if there is no link yet.
     *
     * @param createIfNeeded
     * @return data entry or null
     */
    private DataEntry getOutflowGage(boolean createIfNeeded)
    {
        DataEntry outflowGage = null;

        try {
            // A null gageLink throws here, and the catch below treats that as "not linked yet".
            outflowGage = gageLink.getOwner2();
        }
        catch (NullPointerException npe) {
            // Only a lookup by name in the project registry can create the entry; with
            // createIfNeeded false an unlinked route returns null.
            if (createIfNeeded) {
                outflowGage = ProjectDataRegistry.getGageData().findEntry(outflowGageName, GageType.FLOW_GAGE);
            }
        }
        return outflowGage;

    }

    /**
     * Release reusable resources held by this object.
     */
    @Override
    public synchronized void releaseTables()
    {
        // remove listener
        if (gageLink != null) {
            // The listener is disposed before the base cleanup and the field cleared, so a second
            // dispose does nothing.
            gageLink.detach();
            gageLink = null;
        }
        // now do base-class cleanup
        super.releaseTables();
    }

    @Override
    public RouteMethod getRouteMode()
    {
        return RouteMethod.SPECIFIED_OUTFLOW;
    }

    /**
     * <p>
     * Copies data from the specified instance into this one so they are the
     * same. Both instances must use the same route method.
     * </p>
     *
     * @param h The route being copied
     */
    @Override
    public synchronized void copyFrom(ReservoirEvent h)
    {
        // Returns silently for null or for a route of another method, so the cast below always
        // matches.
        if ((h != null) && h.getRouteMode().equals(getRouteMode())) {
            super.copyFrom(h);

            SpecifiedOutflowRoute source = (SpecifiedOutflowRoute) h;
            // Goes through the setter so the gage link is rebuilt and listeners are notified.
            setOutflowGageName(source.getOutflowGageName());

            this.setAllowableDischarge(source.getAllowableDischarge().toHecDouble());
            this.setStorageCapacity(source.getStorageCapacity().toHecDouble());
        }
    }

    // ------------------------------------------------------------------------
    // Scheduling
    // ------------------------------------------------------------------------
    /**
     * The allowable discharge and storage capacity take the reservoir's unit system, as the initial values do.
     *
     * @param newInterval the reservoir's unit system
     */
    @Override
    public synchronized void setTimeStep(int newInterval)
    {
        super.setTimeStep(newInterval);
        dischargeParam.setUnitSystem(newInterval);
        storageParam.setUnitSystem(newInterval);
    }

    /**
     * Validate the model element.
     *
     * @return number of errors
     */
    @Override
    public int validate()
    {
        // Error checks:
        // 1.  Outflow gage is specified, exists and has a correct interval
        // 2.  Storage capacity is valid
        // 3.  Allowable discharge is valid
        int errorCount = super.validate();

        Object[] mesgArgs = new Object[1];
        mesgArgs[0] = getElement().getName();

        // A missing gage name counts as one error and skips every gage check.
        if ((outflowGageName == null) || (outflowGageName.length() == 0)) {
            notifyError(42774, mesgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        else {
            // Since the gage name is set, we should have a gage.
            DataEntry outflowGage = getOutflowGage(true);
            if (outflowGage == null) {
                Object[] ostmesgArgs = new Object[2];
                ostmesgArgs[0] = outflowGageName;
                ostmesgArgs[1] = getElement().getName();
                notifyError(42775, ostmesgArgs,
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            }
            else {
                // The gage has incorrect interval.
                int result = outflowGage.getIndex();
                // A positive index is added to the count as that many interval errors, not as one.
                if (result > 0) {
                    notifyError(42781,
                            mesgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCount += result;
                }
            }
        }

        // Validate storage capacity parameter.
        ParameterValue stor = getStorageCapacityParam().getParameterValue();
        // A capacity that was never set is not an error; reset then treats the capacity as
        // unlimited.
        if (stor.hasValue() && (stor.validate() != 0)) {
            notifyError(42776,
                    mesgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        // Validate allowable discharge parameter.
        ParameterValue dis = getAllowableDischargeParam().getParameterValue();
        // Same rule as capacity: an unset allowable discharge means no limit.
        if (dis.hasValue() && (dis.validate() != 0)) {
            notifyError(42777,
                    mesgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }
        return errorCount;
    }

    /**
     * Calculate outflow and storage for one time step. The results are stored
     * in the regulated flow, storage, elevation and reduced discharge time
     * series.
     *
     * @param t today
     * @throws ModelRuntimeException if outflow data is missing
     */
    @Override
    public void updateRouting(TimeStep t)
    {
        // half the time step in seconds
        double deltaS = 0.5 * (60 * t.getIntervalMinutes());

        // get inflow and lateral inflow
        int reservoirMode = t.getIndex();
        // Inflow and laterals are clipped at zero, but a negative inflow is reported only when the
        // mode is 1, while negative laterals are always reported.
        double inflow = getPrimarySeries().getValueAt(t);
        double laterals = getPrimarySeries().getValueAfter(t);

        if (inflow < 0.0) {
            if (reservoirMode == 1) {
                addSample(inflow);
            }
            inflow = 0.0;
        }

        // avoid negative laterals
        if (laterals < 0.0) {
            addSample(laterals);
            laterals = 0.0;
        }

        // get previous and current routed outflow
        double routed_Ip = routingTable.getValue(t.getPreviousTime());
        // Both ends of the step are read because the storage equation averages the outflow over
        // the step.
        double routed_I = routingTable.getValue(t.getCurrentTime());

        // get previous storage
        double storage_Ip = currentStorage;
        // Missing values for the previous and current times are handled separately; each valid one
        // updates the last valid outflow, so the current value wins when both are present.
        boolean missingDataFlag = hasMissingPolicy();
        MissingDataMethod missingPolicy = getMissingPolicy();
        int throwErrorFlag = 0;

        // If using a missing policy of NO_DISCHARGE,
        // then set the previous and current outflow to zero.
        if (missingDataFlag && missingPolicy.equals(MissingDataMethod.NO_DISCHARGE)) {
            // NO_DISCHARGE ignores the gage completely, even where it has values.
            routed_Ip = 0.0;
            routed_I = 0.0;
        }
        else {
            // Previous time step outflow missing
            if (routed_Ip == -3.4028234663852886E38) {
                if (missingDataFlag) { // Use fill/missing policy
                    if (missingPolicy.equals(MissingDataMethod.MISSING_TO_LAST_VALID)) {
                        // MISSING_TO_LAST_VALID uses the last non-missing outflow seen in any
                        // earlier step, including earlier runs if nothing reset it.
                        routed_Ip = getLastValidOutflow();
                    }
                    else if (missingPolicy.equals(MissingDataMethod.MISSING_TO_ZERO)) {
                        routed_Ip = 0;
                    }
                    else if (missingPolicy.equals(MissingDataMethod.UNDEFINED)) {
                        if (useDefaultValue()) {
                            //Use Defined Default Value
                            routed_Ip = 0.0;
                        }
                        else {
                            // UNDEFINED with no default value, and any policy not listed, end the
                            // run with an error after both times have been checked.
                            throwErrorFlag = 1;
                        }
                    }
                    else {
                        throwErrorFlag = 1;
                    }
                }
                else { // Missing outflow, use default value
                    if (useDefaultValue()) {
                        routed_Ip = 0.0;
                        // Only the previous-time substitution adds to missingCount; the
                        // current-time substitution below does not.
                        missingCount++;
                    }
                    else {
                        throwErrorFlag = 1;
                    }
                }
            }
            else {
                // remember last valid outflow
                setLastValidOutflow(routed_Ip);
            }

            // Current time step outflow missing
            if (routed_I == -3.4028234663852886E38) {
                if (missingDataFlag) { // Use fill/missing policy
                    if (missingPolicy.equals(MissingDataMethod.MISSING_TO_LAST_VALID)) {
                        routed_I = getLastValidOutflow();
                    }
                    else if (missingPolicy.equals(MissingDataMethod.MISSING_TO_ZERO)) {
                        routed_I = 0;
                    }
                    else if (missingPolicy.equals(MissingDataMethod.UNDEFINED)) {
                        if (useDefaultValue()) {
                            //Use Defined Default Value
                            routed_I = 0.0;
                        }
                        else {
                            throwErrorFlag = 1;
                        }
                    }
                    else {
                        throwErrorFlag = 1;
                    }
                }
                else { // Missing outflow, use default value
                    if (useDefaultValue()) {
                        routed_I = 0.0;
                    }
                    else {
                        throwErrorFlag = 1;
                    }
                }
            }
            else {
                // remember last valid outflow
                setLastValidOutflow(routed_I);
            }
        }

        if (throwErrorFlag != 0) {
            Object[] args = new Object[3];
            args[0] = routingTable.getSourceName();
            // The reported time is the previous time if its value is still missing, otherwise the
            // current time.
            if (routed_Ip == -3.4028234663852886E38) {
                args[1] = t.getPreviousTimeText();
            }
            else {
                args[1] = t.getCurrentTimeText();
            }
            args[2] = getElement().getName();
            ErrorProcessor.notifyError(42778,
                    args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            // The reader is closed before throwing, because the run stops here and cleanup may not
            // reach it.
            routingTable.close();
            throw new ModelException2(ErrorProcessor.getMessage(
                    42778,
                    args));
        }

        // Solve for new storage
        double storage_I = storage_Ip
                + deltaS * (laterals + inflow - routed_I - routed_Ip);

        // update counters for excessive values
        if (storage_I < 0.0) {
            // flag storage too small
            belowMinCount++;
        }
        else if (storage_I > maxStorage) {
            // flag storage too large
            aboveMaxCount++;
        }

        // Only the current outflow is checked against the limits.
        if (routed_I < 0.0) {
            // flag routed outflow too small
            negativeOutflowCount++;
        }
        else if (routed_I > maxOutflow) {
            // flag routed outflow exceeds allowable discharge
            overLimitCount++;
        }

        // update reservoir state
        currentStorage = storage_I;

        // update outflow time series; the routed values stand at the step's end, as the other
        // routings store theirs
        getSecondarySeries().setValueAfter(t, routed_I);

        // update storage time series
        getStorageSeries().setValueAfter(t, storage_I / 1000.0);

        // update elevation time series
        if (hasElevationSeries()) {
            double elevation = computeElevation(storage_I);
            getElevationSeries().setValueAfter(t, elevation);
        }

        // update reduced discharge time series
        if (hasAreaTable()) {
            double reducedDischarge = lookupOutflow(storage_I);
            getAreaSeries().setValueAfter(t, reducedDischarge);
        }
    }

    /**
     * Record elevation and reduced discharge for the current storage without
     * routing.
     *
     * @param t today
     */
    @Override
    protected void onDataChange(TimeStep t)
    {
        // Elevation and reduced discharge are recalculated from the stored volume without reading
        // the gage or changing storage.
        double storage_Ip = currentStorage;

        if (hasElevationSeries()) {
            double elevation = computeElevation(storage_Ip);
            getElevationSeries().setValue(t, elevation);
        }

        // update reduced discharge time series
        if (hasAreaTable()) {
            double reducedDischarge = lookupOutflow(storage_Ip);
            getAreaSeries().setValue(t, reducedDischarge);
        }

    }

    /**
     * Route regulated flow through this reservoir.
     *
     * @return always false
     */
    @Override
    public boolean usesLocalRouting()
    {
        return false;
    }

    /**
     * Get the tables needed by this route method.
     *
     * @return set containing values from the TableType enumeration
     */
    @Override
    public Set<TableType> getAvailableTableTypes()
    {
        // Both tables are always requested; loadTables decides which one drives the routing.
        return Set.of(TableType.ELEVATION_STORAGE,
                TableType.ELEVATION_AREA);
    }

    @Override
    public boolean isReady()
    {
        return true;
    }

    /**
     * Get the last valid outflow.
     */
    private double getLastValidOutflow()
    {
        return lastValidOutflow;
    }

    /**
     * Remember the last valid outflow.
     *
     * @param outflow outflow
     */
    private void setLastValidOutflow(double outflow)
    {
        lastValidOutflow = outflow;
    }

    /**
     * @return {@code true} when the project names a missing-data policy.
     */
    private boolean hasMissingPolicy()
    {
        return getProjectOptions() != null;
    }

    /**
     * @return the project's missing-data policy.
     */
    private MissingDataMethod getMissingPolicy()
    {
        return getProjectOptions();
    }

    /**
     * Readies the elevation series for the run: it is created when first asked for and takes the
     * run's time window, whatever kind of table the reservoir uses.
     */
    private void createElevationSeries()
    {
        hms.model.project.Project2 run = getProject();
        getElevationSeries().setTimeWindow(run.getStartTime().getLocalDateTime(),
                run.getEndTime().getLocalDateTime(), run.getInterval());
    }

    /**
     * @return the elevations of the loaded table.
     */
    private double[] getElevationData()
    {
        return getElevationArray();
    }

    /**
     * @return the storages of the loaded table.
     */
    private double[] getStorageData()
    {
        return getStorageArray();
    }

    /**
     * @return {@code true} when the loaded table holds elevations.
     */
    private boolean hasElevationSeries()
    {
        return hasElevationTable();
    }

    /**
     * Interpolate the pool elevation from the storage table.
     *
     * @param storage storage
     * @return elevation, or -Float.MAX_VALUE outside the table
     */
    private double computeElevation(double storage)
    {
        double[] storages = getStorageData();
        if (storage < storages[0] || storage > storages[storages.length - 1]) {
            return -Float.MAX_VALUE;
        }
        return interpolator().interpolate(storages, getElevationData()).value(storage);
    }

    /**
     * Add gage links to data sources.
     *
     * @param dataSource Data sources to update
     */
    @Override
    public void attachGages(DataSource2 dataSource)
    {
        // ALWAYS call the base class
        super.attachGages(dataSource);

        // With no gage name no reference is added, so data source checks see no outflow gage.
        if ((outflowGageName != null) && (outflowGageName.length() > 0)) {
            GageReference gageReference;

            try {
                // create reference that includes data entry if available
                DataEntry entry = getOutflowGage(false);
                if (entry != null) {
                    gageReference = new GageReference(dataSource,
                            outflowGageName,
                            GageType.FLOW_GAGE,
                            entry);
                }
                else {
                    gageReference = new GageReference(dataSource,
                            outflowGageName,
                            GageType.FLOW_GAGE);
                }
            }
            catch (NullPointerException npe) {
                // Reached if the gage lookup fails; the reference is still added by name only.
                gageReference = new GageReference(dataSource,
                        outflowGageName,
                        GageType.FLOW_GAGE);
            }

            // add reference to data source
            dataSource.addReference(gageReference);
        }
    }

    /**
     * Reset to the start of a run.
     *
     */
    @Override
    public void resetRouting()
    {
        // The base reset runs first; the gage reader is rebuilt every run so interval and policies
        // match the current run.
        super.resetRouting();

        // update outflow gage
        DataEntry outflowGage;
        outflowGage = getOutflowGage(true);
        setOutflowGage(outflowGage);

        // clear counters which are checked in cleanup
        belowMinCount = 0;
        // These counters feed the cleanup messages and must start at zero each run.
        aboveMaxCount = 0;
        negativeOutflowCount = 0;
        overLimitCount = 0;
        missingCount = 0;

        // get maximum value from parameters
        maxStorage = Double.MAX_VALUE;
        ParameterValue stor = getStorageCapacityParam().getParameterValue();
        if (stor.hasValue()) {
            // Capacity is scaled by 1000 to the internal storage units used in computeStep.
            // Example: a capacity of 5 becomes 5000.
            maxStorage = stor.getSiValue().value() * 1000.0;
        }

        maxOutflow = Double.MAX_VALUE;
        ParameterValue out = getAllowableDischargeParam().getParameterValue();
        if (out.hasValue()) {
            maxOutflow = out.getSiValue().value();
        }

        // make sure tables are available
        try {
            ensureTables();
        }
        catch (ModelException ex) {
            // Table failures are rethrown unchecked so reset keeps its signature.
            throw new ModelException2(ex);
        }
    }

    /**
     * Create the buffered reader for the outflow gage.
     *
     * @param gage may be null
     */
    public void setOutflowGage(DataEntry gage)
    {
        // A null gage is allowed here; the reader is created anyway.
        routingTable = new BufferedTimeSeriesReader(gage);
        routingTable.setIntervalMinutes(getProject().getInterval());
        routingTable.setIntervalType(0);
        routingTable.setDataMode(2);
    }

    /**
     * Report counters collected during the run.
     */
    @Override
    public void writeOutputs()
    {
        // clean up parent
        super.writeOutputs();

        // report missing data
        int nMissing = missingCount;
        // Notes and warnings are sent once per run with the counts, not for each step.
        if (nMissing > 0) {
            Object[] args = new Object[2];
            args[0] = String.valueOf(nMissing);
            args[1] = getElement().getName();
            ErrorProcessor.notifyError(42780,
                    args, ErrorLevel.NOTE,
                    ErrorDestination.DISPLAYLIST);
        }

        // update error log
        int nTimes = belowMinCount;
        if (nTimes > 0) {
            Object[] args = new Object[2];
            args[0] = Integer.toString(nTimes);
            args[1] = getElement().getName();
            ErrorProcessor.notifyError(42770,
                    args, ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
        }

        nTimes = aboveMaxCount;
        if (nTimes > 0) {
            Object[] args = new Object[2];
            args[0] = Integer.toString(nTimes);
            args[1] = getElement().getName();
            ErrorProcessor.notifyError(42771,
                    args, ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
        }

        nTimes = negativeOutflowCount;
        if (nTimes > 0) {
            Object[] args = new Object[2];
            args[0] = Integer.toString(nTimes);
            args[1] = getElement().getName();
            ErrorProcessor.notifyError(42772,
                    args, ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
        }

        nTimes = overLimitCount;
        if (nTimes > 0) {
            Object[] args = new Object[2];
            args[0] = Integer.toString(nTimes);
            args[1] = getElement().getName();
            ErrorProcessor.notifyError(42773,
                    args, ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
        }
    }
    // ------------------------------------------------------------------------
    // Compute Mode Methods
    // ------------------------------------------------------------------------

    /**
     * Initialize for a simulation.
     *
     */
    @Override
    public void updateSeriesTimes(LocalDateTime start, LocalDateTime end, int interval)
    {
        // initialize parent
        super.updateSeriesTimes(start, end, interval);

        // update time step for routing table
        if (routingTable != null) {
            // The reader is null until reset has run at least once.
            routingTable.setIntervalMinutes(interval);
        }
    }

    /**
     * Update the initial value when the initial elevation or storage changes.
     *
     * @param param changed parameter
     * @param includeReferences passed on when updating the initial value
     */
    @Override
    public void setVariableEnabled(ModelParameter param, boolean includeReferences)
    {
        // Only initial elevation or storage changes recompute the initial value; discharge and
        // capacity changes are ignored here.
        if (param.getDescriptor() instanceof ParameterType type) {
            switch (type) {
                case INITIAL_ELEVATION:
                    setEnabled(includeReferences);
                    break;

                case INITIAL_STORAGE:
                    setEnabled(includeReferences);
                    break;
            }
        }
    }

    /**
     * Initialize reservoir to start solving at given time.
     *
     */
    @Override
    public void applyRouting(TimeStep today, boolean ignoreState)
    {
        // make sure state is valid
        if (ignoreState && (getRouteType() != getRouteMode())) {
            // state file does not match, flag error, but continue
            Object[] args = new Object[2];
            // A state file from another route method is reported, and the run continues from the
            // initial parameters.
            args[0] = getRouteType().getDisplayName();
            args[1] = getElement().getName();
            notifyError(42786,
                    args, ErrorLevel.WARNING,
                    ErrorDestination.DISPLAYLIST);
            ignoreState = false;
        }

        // create elevation time series
        createElevationSeries();

        // State-file storage is used only when the caller asks for it and a matching state was
        // actually read.
        if (ignoreState && isStateRead()) {
            // use storage read from the state file
            currentStorage = defaultValue.getValue().value();
        }
        else {
            double[] data = getElevationData();
            if (initialVariable.equals(ReservoirVariable.STORAGE)) {
                // Initial storage is scaled by 1000 into internal units, the inverse of the
                // division when the series is written.
                currentStorage = 1000.0 * getStorageVariable().getParameterValue().getSiValue().value();
            }
            else if (initialVariable.equals(ReservoirVariable.ELEVATION)) {
                double elevation = getElevationVariable().getParameterValue().getSiValue().value();
                getElevationSeries().setValue(today, elevation);
                // Initial elevations outside the first and last table entries stop the run rather
                // than extrapolate.
                if (elevation < data[0]) {
                    Object[] args = new Object[1];
                    args[0] = this.getElement().getName();
                    ErrorProcessor.notifyError(42782,
                            args, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    throw new ModelException2(ErrorProcessor.getMessage(
                            42782,
                            args));
                }
                if (elevation > data[data.length - 1]) {
                    Object[] args = new Object[1];
                    args[0] = this.getElement().getName();
                    ErrorProcessor.notifyError(42783,
                            args, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    throw new ModelException2(ErrorProcessor.getMessage(
                            42783,
                            args));
                }

                try {
                    double[] elevationStorageData = getStorageData();
                    var ti = interpolator().interpolate(data, elevationStorageData);
                    // Interpolates elevation to storage over the loaded tables.
                    currentStorage = ti.value(elevation);
                }
                catch (IllegalArgumentException iae) {
                    Object[] args = new Object[1];
                    args[0] = this.getElement().getName();
                    ErrorProcessor.notifyError(42786,
                            args, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    throw new ModelException2(ErrorProcessor.getMessage(
                            42786,
                            args));
                }
            }
        }

        // update elevation time series
        if (hasElevationSeries()) {
            double elevation = computeElevation(currentStorage);
            getElevationSeries().setValue(today, elevation);
        }

        // update reduced discharge time series
        if (hasAreaTable()) {
            double reducedDischarge = lookupOutflow(currentStorage);
            getAreaSeries().setValue(today, reducedDischarge);
        }

        // update storage time series
        getStorageSeries().setValue(today, currentStorage / 1000.0);

        // get previous routed outflow
        double routed_I = routingTable.getValue(today.getPreviousTime());
        // An initial outflow is substituted only if a default value is allowed; otherwise the
        // missing marker is written into the outflow series.
        if ((routed_I == -3.4028234663852886E38) && useDefaultValue()) {
            routed_I = 0.0;
            missingCount++;
        }

        // update data for this time step
        getSecondarySeries().setValue(today, routed_I);
    }

    /**
     * Get outflow for a time step.
     *
     * @return regulated flow for this time step
     */
    @Override
    public double getOutflow(TimeStep t)
    {
        // Returns what computeStep or initialization wrote; nothing is computed here.
        return getSecondarySeries().getValue(t);
    }

    /**
     * Get storage for a time step.
     *
     * @return always zero
     */
    @Override
    public double getInflow(TimeStep t)
    {
        // This route does not report storage through this method; the storage series holds it.
        return 0.0;
    }

    /**
     * Recalculate outflows in compute mode at an arbitrary time step, changing
     * the reservoir operation settings.
     *
     */
    @Override
    public void setRoutingState(TimeStep t, ReservoirVariable variable, ParameterValue value)
    {
        double storage = interpolateValue(variable, value);
        // Negative and positive infinity from computeStorage mean the requested value is below or
        // above the table range.
        if (storage == Double.NEGATIVE_INFINITY) {
            Object[] args = new Object[1];
            args[0] = getElement().getName();
            ErrorProcessor.notifyError(42784,
                    args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(42784,
                    args));
        }
        else if (storage == Double.POSITIVE_INFINITY) {
            Object[] args = new Object[1];
            args[0] = getElement().getName();
            ErrorProcessor.notifyError(42785,
                    args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(42785,
                    args));
        }
        else {
            currentStorage = storage;
        }

        // update storage time series
        getStorageSeries().setValue(t, currentStorage / 1000.0);

        // update elevation time series
        if (hasElevationSeries()) {
            double elevation = computeElevation(storage);
            getElevationSeries().setValue(t, elevation);
        }

        // update reduced discharge time series
        if (hasAreaTable()) {
            double reducedDischarge = lookupOutflow(storage);
            getAreaSeries().setValue(t, reducedDischarge);
        }

        // get previous routed outflow
        double routed_I = routingTable.getValue(t.getPreviousTime());

        // update data for this time step
        getSecondarySeries().setValue(t, routed_I);
    }

    // ------------------------------------------------------------------------
    // File Input/Output
    // ------------------------------------------------------------------------
    /**
     * Write reservoir state data.
     *
     */
    @Override
    public int printRoute(PrintWriter p)
    {
        super.printRoute(p);

        // Written in internal units, the same scale that readState later loads into defaultValue.
        p.println("    Storage: " + currentStorage);
        p.println("  End Route:");

        return 0;
    }

    /**
     * Read reservoir state data.
     *
     * @param keyword keyword identifying the route method of the state
     * @param params keyword-value pairs read from file
     * @return zero
     */
    @Override
    public int readRoutingRecords(String keyword, List<ParsedLine> params)
    {
        setRouteType(RouteMethod.fromName(keyword));
        // Lines for another route method are skipped, but the method is remembered so
        // initializeState can warn.
        if (getRouteType().equals(getRouteMode())) {
            for (ParsedLine param : params) {
                if (param.used) {
                    continue;
                }

                // Stops at EndRoute, so keys after it belong to the next block.
                if (param.key.compareToIgnoreCase("Storage") == 0) {
                    // store unconverted value from archive
                    defaultValue.parse(param.value, 2);
                    param.used = true;
                }
                else if (param.key.compareToIgnoreCase("EndRoute") == 0) {
                    param.used = true;
                    break;
                }
            }

            // signal that data has been read
            setStateRead(true);
        }
        else {
            parseEndRoute(params);
        }

        return 0;
    }

    public ParameterValue getAllowableDischarge()
    {
        ParameterValue result;
        // Callers receive a copy made under the lock, so they never share the live parameter.
        lock.lock();
        try {
            result = new ParameterValue(getAllowableDischargeParam().getParameterValue());
        }
        finally {
            lock.unlock();
        }
        return result;
    }

    public ParameterValue getStorageCapacity()
    {
        ParameterValue result;
        lock.lock();
        try {
            result = new ParameterValue(getStorageCapacityParam().getParameterValue());
        }
        finally {
            lock.unlock();
        }
        return result;
    }

    private ModelParameter getAllowableDischargeParam()
    {
        return dischargeParam;
    }

    private ModelParameter getStorageCapacityParam()
    {
        return storageParam;
    }

    /**
     * Get the name of the gage containing specified outflow.
     *
     * @return outflowGage
     */
    public String getOutflowGageName()
    {
        String res = null;
        lock.lock();
        try {
            res = outflowGageName;
        }
        finally {
            lock.unlock();
        }
        return res;
    }

    /**
     * Set the name of the gage to contain the outflow values.
     *
     * @param outflowGage
     */
    public void setOutflowGageName(String outflowGage)
    {
        boolean fireListeners = false;
        lock.lock();
        try {
            // A null on either side always counts as a change; otherwise names are compared with
            // the data comparator.
            if (outflowGageName == null
                    || outflowGage == null
                    || (DataUtil.nameComparator().compare(outflowGageName, outflowGage) != 0)) {
                outflowGageName = outflowGage;

                // reset the link
                if (gageLink != null) {
                    // The old listener is dropped before linking the new gage, so this route never
                    // listens to two gages.
                    gageLink.detach();
                    gageLink = null;
                }

                // establish new link if the gage name is valid
                if ((outflowGageName != null) && (outflowGageName.length() > 0)) {
                    DataEntry entry;
                    entry = ProjectDataRegistry.getGageData().findEntry(outflowGageName, GageType.FLOW_GAGE);
                    // If the name is not found in the registry the name is still kept, and
                    // validate will report it.
                    if (entry != null) {
                        gageLink = new StorageTableListener(this,
                                entry);
                    }
                }
                fireListeners = true;
            }
        }
        finally {
            lock.unlock();
            // Listeners are notified after the lock is released, so callbacks that lock this route
            // again will not block.
            if (fireListeners) {
                fireGageChanged();
            }
        }
    }

    public int setAllowableDischarge(String value)
    {
        int res = 0;
        lock.lock();
        try {
            // Returns the parse result so callers can count invalid entries.
            res = setValueFromString(getAllowableDischargeParam(), value);
        }
        finally {
            lock.unlock();
        }
        return res;
    }

    public int setAllowableDischarge(HecDouble value)
    {
        int res = 0;
        lock.lock();
        try {
            res = setValue(getAllowableDischargeParam(), value);
        }
        finally {
            lock.unlock();
        }
        return res;
    }

    public int setStorageCapacity(String value)
    {
        int res = 0;
        lock.lock();
        try {
            res = setValueFromString(getStorageCapacityParam(), value);
        }
        finally {
            lock.unlock();
        }
        return res;

    }

    public int setStorageCapacity(HecDouble value)
    {
        int res = 0;
        lock.lock();
        try {
            res = setValue(getStorageCapacityParam(), value);
        }
        finally {
            lock.unlock();
        }
        return res;
    }

    @Override
    public synchronized void printTo(PrintWriter p)
    {
        super.printTo(p);

        if (outflowGageName != null && outflowGageName.length() > 0) {
            p.println("     Outflow Gage Name: "
                    + outflowGageName);
        }

        getAllowableDischargeParam().write(p);
        getStorageCapacityParam().write(p);
    }

    @Override
    public void parseRoutingProperties(List<ParsedLine> params)
    {
        for (ParsedLine param : params) {
            if (param.used) {
                continue;
            }
            // Parameter keys are tried first; any line already marked used skips the older keyword
            // checks below.
            switch (ParameterType.fromNoBlanksName(param.key)) {
                case INITIAL_ELEVATION:
                    setInitialValueFromDouble(ReservoirVariable.ELEVATION,
                            ModelParameter.parseValue(param.value));
                    param.used = true;
                    break;

                case INITIAL_STORAGE:
                    setInitialValueFromDouble(ReservoirVariable.STORAGE,
                            ModelParameter.parseValue(param.value));
                    param.used = true;
                    break;

                case ALLOWABLE_DISCHARGE:
                    this.setAllowableDischarge(ModelParameter.parseValue(param.value));
                    param.used = true;
                    break;

                case STORAGE_CAPACITY:
                    this.setStorageCapacity(ModelParameter.parseValue(param.value));
                    param.used = true;
                    break;
            }
            if (param.used) {
                continue;
            }

            if (param.key.compareToIgnoreCase("RoutingCurve") == 0) {
                String curve = param.value.toLowerCase();
                // Matching ignores case and looks for text inside the value; unknown curve values
                // leave the line unused.
                if (curve.contains("elevation-storage")) {
                    param.used = true;
                    setTableType(TableType.ELEVATION_STORAGE);
                }
                else if (curve.contains("elevation-area")) {
                    param.used = true;
                    setTableType(TableType.ELEVATION_AREA);
                }
            }
            else if (param.key.compareToIgnoreCase("Elevation-AreaTable") == 0) {
                param.used = true;
                setElevationAreaTable(param.value);
            }
            else if (param.key.compareToIgnoreCase("Elevation-StorageTable") == 0) {
                param.used = true;
                setElevationStorageTable(param.value);
            }
            else if (param.key.equalsIgnoreCase("OutflowGageName")) {
                setOutflowGageName(param.value);
                param.used = true;
            }
            else if (param.key.compareToIgnoreCase("end") == 0) {
                param.used = true;
            }
        }
    }

    // ------------------------------------------------------------------------
    // Data Source Management
    // ------------------------------------------------------------------------
    /**
     * Notify dependents that a gage has been renamed.
     *
     */
    @Override
    public int renameGage(String oldName, String newName, GageType gageType)
    {
        int res = super.renameGage(oldName, newName, gageType);
        if (gageType.equals(GageType.FLOW_GAGE)) {
            // Gage names are matched with the data comparator, so only a flow gage with a matching
            // name is renamed.
            if (DataUtil.nameComparator().equals(oldName, getOutflowGageName())) {
                setOutflowGageName(newName);
                res++;
            }
        }
        return res;
    }

    /**
     * Notify dependents that a gage has been removed.
     *
     */
    @Override
    public int clearGage(String gageName, GageType gageType)
    {
        int res = super.clearGage(gageName, gageType);
        if (gageType.equals(GageType.FLOW_GAGE)) {
            if (DataUtil.nameComparator().equals(gageName, getOutflowGageName())) {
                // Removing the gage leaves an empty name, which validate then reports.
                setOutflowGageName("");
                res++;
            }
        }
        return res;
    }

    @Override
    protected int loadTable() throws ModelException
    {
        int tableCount;
        // Derived tables are built only when the chosen table loaded at least one row.
        if (tableType.equals(TableType.ELEVATION_STORAGE)) {
            tableCount = readElevationStorageTable();
            if (tableCount > 0) {
                resetOutflowArray();
                resetAreaArray();
            }
        }
        else if (tableType.equals(TableType.ELEVATION_AREA)) {
            tableCount = readElevationAreaTable();
            if (tableCount > 0) {
                resetOutflowArray();
                resetStorageArray();
            }
        }
        else {
            Object[] messageArgs = new Object[1];
            messageArgs[0] = getElement().getName();
            ErrorProcessor.notifyError(40241,
                    messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            // -1 marks a routing curve that is neither elevation-storage nor elevation-area.
            tableCount = -1;
        }
        return tableCount;
    }

    private void fireGageChanged()
    {
        // Base listeners are notified first; adapters then receive the new gage name.
        super.notifyGageChanged(outflowGageName);
        getListenersCopy()
                .stream()
                .filter(ReservoirDataAdapter.class::isInstance)
                .map(ReservoirDataAdapter.class::cast)
                .forEach(adapter -> adapter.onGageChanged(outflowGageName));
    }

    @Override
    protected void applyValue(Parameter<?> param
    )
    {
        notifyInitialValueChanged(param);
        notifyParameterChanged(param);
        List<?> listeners = getListenersCopy();
        // One copy of the value is shared by all adapters; only discharge and capacity are sent on
        // to them.
        ParameterValue newValue = new ParameterValue((ParameterValue) param.getValue());
        ParameterType type = (ParameterType) param.getDescriptor();
        listeners
                .stream()
                .filter(ReservoirDataAdapter.class::isInstance)
                .map(ReservoirDataAdapter.class::cast)
                .forEach((adapter) ->
                {
                    switch (type) {
                        case ALLOWABLE_DISCHARGE:
                            adapter.onMaxReleaseChanged(newValue);
                            break;
                        case STORAGE_CAPACITY:
                            adapter.onMaxCapacityChanged(newValue);
                            break;
                        default:
                            break;
                    }
                });
    }

    @Override
    public int applyDoubleValue(Parameter<?> param, HecDouble value)
    {
        int ret = 0;
        // Returns 1 when a reservoir parameter was set and 0 for any other parameter type.
        if (param.getDescriptor() instanceof ParameterType) {
            ParameterType type = (ParameterType) param.getDescriptor();
            switch (type) {
                case INITIAL_ELEVATION:
                    setInitialValueFromDouble(ReservoirVariable.ELEVATION, value);
                    ret++;
                    break;
                case INITIAL_STORAGE:
                    setInitialValueFromDouble(ReservoirVariable.STORAGE, value);
                    ret++;
                    break;
                case ALLOWABLE_DISCHARGE:
                    setAllowableDischarge(value);
                    ret++;
                    break;
                case STORAGE_CAPACITY:
                    setStorageCapacity(value);
                    ret++;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
            }
        }
        return ret;
    }

    @Override
    public ParameterValue getValue(Parameter<?> param)
    {
        // Non-reservoir parameters get an empty value rather than an exception.
        ParameterValue ret = new ParameterValue();
        if (param.getDescriptor() instanceof ParameterType) {
            ParameterType type = (ParameterType) param.getDescriptor();
            ParameterValue tmp;
            switch (type) {
                case INITIAL_ELEVATION:
                    tmp = new ParameterValue(getElevationVariable().getParameterValue());
                    ret = tmp;
                    break;
                case INITIAL_STORAGE:
                    tmp = new ParameterValue(getStorageVariable().getParameterValue());
                    ret = tmp;
                    break;
                case ALLOWABLE_DISCHARGE:
                    tmp = getAllowableDischarge();
                    ret = tmp;
                    break;
                case STORAGE_CAPACITY:
                    tmp = getStorageCapacity();
                    ret = tmp;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
            }
        }
        return ret;
    }

    @Override
    public ParameterOwner transform(ModelParameter param
    )
    {
        SpecifiedOutflowRoute owner = null;
        if (param.getDescriptor() instanceof ParameterType) {
            owner = this;
        }
        return owner;
    }

    @Override
    public List<Parameter<?>> getParameters()
    {
        List<Parameter<?>> defaults = new ArrayList<>();
        // Only the parameter for the chosen initial variable is returned.
        switch (getInitialVariable()) {
            case ELEVATION:
                defaults.add(getElevationVariable());
                break;
            case STORAGE:
                defaults.add(getStorageVariable());
                break;
        }
        return defaults;
    }

    /**
     * Return the parameter with the requested name with an owner_id that
     * matches.
     *
     * @param paramName
     * @param ownerId
     * @return new parameter for the owner
     */
    public static Parameter<?> createParameter(String paramName, int ownerId)
    {
        Iterator<Parameter<?>> iter = parameters.iterator();
        Parameter<?> next;
        while (iter.hasNext()) {
            next = iter.next();
            // Names are matched ignoring case; an unknown name throws instead of returning null.
            if (next.getTypeName().equalsIgnoreCase(paramName)
                    && (next instanceof ModelParameter)) {
                return new ModelParameter((ModelParameter) next,
                        ownerId);
            }
        }
        throw new IllegalArgumentException(paramName
                + " is not a valid SpecifiedOutflowRoute parameter");
    }
}
