/*
 * Routes flow through a reach with the modified Puls storage-indication method, splitting the
 * reach into a set number of subreaches that are routed one after another in each time step. The
 * storage-outflow table is found by name in the project registry and kept bound through a
 * listener. An optional elevation-discharge table, used for stage output and percolation depth, is
 * handled the same way. finishRoute turns the tables into interpolating functions and sizes the
 * subreach state arrays, so it must run before routeFlow, which sets the start states from saved
 * values or from the initial variable. computeStorageAt fills states still unset, and prepareModel
 * then advances all subreaches one step at a time, while the remaining methods parse and print
 * project-file settings and saved state, validate parameters and tables, and notify listeners of
 * edits.
 */
package hms.model.basin.routing;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterBounds;
import hms.ParameterDefinitions;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.channelloss.ReachFlowEvent;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.HmsTimeSeries;
import hms.model.data.InterpolationType;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.math.NonMonotonicLinearInterpolator;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.AkimaSplineInterpolator;
import org.apache.commons.math3.analysis.interpolation.DividedDifferenceInterpolator;
import org.apache.commons.math3.analysis.interpolation.LinearInterpolator;
import org.apache.commons.math3.analysis.interpolation.LoessInterpolator;
import org.apache.commons.math3.analysis.interpolation.NevilleInterpolator;
import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;
import org.apache.commons.math3.exception.OutOfRangeException;

/**
 * This class represents a reach in a modified PULS routing action
 */
public class ModifiedPulsReach extends Route {

    private static final Logger LOG = Logger.getLogger(ModifiedPulsReach.class.getName());
    private static final ModelParameter numberStepsParamTemplate;
    private static final ModelParameter invertElevParamTemplate;
    private static final ModelParameter initialOutflowParamTemplate;
    /**
     * Holds the three templates so that createParameter can find a parameter by type name; the
     * static block fills it in declaration order.
     */
    private static final List<Parameter<?>> parameterTemplates = new ArrayList<>();

    static {
        // Number of subreaches: unitless, bounded 1 to 100 with no decimals.
        numberStepsParamTemplate = new ModelParameter(ModifiedPulsParam.NUMBER_STEPS,
                new ParameterValue(1.0, 100.0, 0, UnitDimension.NON_DIMENSIONAL, "", ""), true);
        // Invert elevation, 0 to 20000 in length units with metre and foot labels; validate checks
        // it only when the basin loss method is percolation.
        invertElevParamTemplate = new ModelParameter(ModifiedPulsParam.INVERT_ELEV,
                new ParameterValue(0.0, 20000.0, 4, UnitDimension.LENGTH_MEDIUM, "M", "FT"));
        // Initial outflow, 0 to 200000 with M3/S and CFS labels; the constructor makes it the
        // route's element, the value routeFlow uses under SPECIFIED_OUTFLOW.
        initialOutflowParamTemplate = new ModelParameter(ModifiedPulsParam.INITIAL_OUTFLOW,
                new ParameterValue(0.0, 200000.0, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));
        parameterTemplates.add(numberStepsParamTemplate);
        parameterTemplates.add(invertElevParamTemplate);
        parameterTemplates.add(initialOutflowParamTemplate);
    }

    private final ModelParameter numberStepsParam;
    private final ModelParameter invertElevParam;
    /**
     * Starts at 0, so until validate assigns the invert, computeOutflow measures depth from a zero
     * datum.
     */
    private double fixedLoss;
    /**
     * Rows read from the storage-outflow table; validate treats a negative count as an unread
     * table and fewer than 2 rows as too short to interpolate.
     */
    private int stepCount;
    private String storageOutflowTableName;
    private HecDoubleArray storageValues = new HecDoubleArray();
    private HecDoubleArray outflowValues = new HecDoubleArray();
    /**
     * Unit system of the held storage-outflow ordinates: 0 until a table is loaded, and 1 makes
     * finishRoute convert the ordinates with HecDataConversion before use.
     */
    private int unitSystem;
    /**
     * Maps outflow to storage (scaled by 1000 in finishRoute); computeOutflow reads the storage at
     * a flow from it.
     */
    private UnivariateFunction outflowFunction;
    /**
     * Maps discharge to stage from the elevation-discharge table; built only when stageRowCount is
     * positive.
     */
    private UnivariateFunction stageFunction;
    /**
     * Maps a subreach outflow to its storage-indication value, storage over subreach count and
     * interval plus half the outflow and half the loss.
     */
    private UnivariateFunction dischargeFunction;
    /**
     * Inverse of dischargeFunction, from indication value back to outflow; prepareModel uses it to
     * find each subreach's end outflow.
     */
    private UnivariateFunction inverseDischargeFunction;
    /**
     * Rows in the elevation-discharge table, or -1 when loadStageTable finds no table of that
     * name.
     */
    private int stageRowCount;
    private String elevDischargeTableName;
    private final HecDoubleArray stageValues = new HecDoubleArray();
    private final HecDoubleArray dischargeValues = new HecDoubleArray();
    /**
     * Unit system of the stage table; 1 makes finishRoute convert stage and discharge with
     * HecDataConversion.
     */
    private int stageUnitSystem;
    /**
     * Current outflow of each subreach, index NS-1 being the reach outflow; finishRoute allocates
     * it at the number of steps.
     */
    private double[] outflowStates;
    /**
     * Subreach outflows read back by parseBlock from saved state; routeFlow starts from them only
     * when their length equals the current number of steps.
     */
    private double[] subreachOutflows;
    /**
     * True once outflowStates hold start values; while false, computeStorageAt routes the start
     * inflow to fill them.
     */
    private boolean statesInitialized;
    /**
     * Loss of each subreach at the last computed step, added to the start outflow in the next
     * step's indication lookup.
     */
    private double[] subreachLosses;
    /**
     * Subreach losses read by parseBlock; routeFlow copies them into subreachLosses.
     */
    private double[] subreachLossInput;
    private SimulationTimeSeries stageSimSeries;
    /**
     * Listener bound to the storage-outflow table while its name resolves in the registry, null
     * otherwise; getStorageOutflowTable relies on that null.
     */
    private RouteDataListener storageOutflowSeries;
    /**
     * Listener bound to the elevation-discharge table under the same rule.
     */
    private RouteDataListener stageFlowSeries;

    /**
     * Constructor
     *
     * @param aBasin         The basin containing this route
     * @param aParamSeries   A parameter series for UI purposes (optional)
     * @param flowTimeSeries The new flow output (optional)
     */
    public ModifiedPulsReach(BasinModel aBasin,
                             SimulationTimeSeries aParamSeries,
                             SimulationTimeSeries flowTimeSeries) {
        super(aBasin, aParamSeries, flowTimeSeries);

        int unitSystem = aBasin.getUnitSystem();
        // The route's element is the initial outflow parameter in the basin's unit system.
        element = new ModelParameter(initialOutflowParamTemplate, unitSystem);

        numberStepsParam = new ModelParameter(numberStepsParamTemplate, unitSystem);
        numberStepsParam.checkValue(new HecDouble(1.0, 0));

        invertElevParam = new ModelParameter(invertElevParamTemplate, unitSystem);

        stepCount = 0;
        storageOutflowTableName = "";
        // 0 marks the table units as unknown, so convertUnits does nothing until a table is
        // loaded.
        this.unitSystem = 0;
        elevDischargeTableName = "";
        stageUnitSystem = 0;
        outflowStates = null;
        subreachOutflows = null;
        storageOutflowSeries = null;
        stageFlowSeries = null;
    }

    /**
     * copy constructor.
     *
     * @param copy           the object to copy
     * @param aBasin         The basin containing this route
     * @param paramSeries    A parameter series for UI purposes (optional)
     * @param flowTimeSeries The new flow output (optional)
     */
    public ModifiedPulsReach(ModifiedPulsReach copy, BasinModel aBasin,
                             SimulationTimeSeries paramSeries, SimulationTimeSeries flowTimeSeries) {
        super(copy, aBasin, paramSeries, flowTimeSeries);

        element = new ModelParameter(copy.getElement());
        numberStepsParam = new ModelParameter(copy.getNumberStepsParam());
        invertElevParam = new ModelParameter(copy.getInvertElevParam());
        storageValues = new HecDoubleArray(copy.storageValues);
        outflowValues = new HecDoubleArray(copy.outflowValues);
        stepCount = copy.stepCount;
        storageOutflowTableName = copy.getStorageOutflowTableName();
        unitSystem = copy.unitSystem;
        elevDischargeTableName = copy.getElevDischargeTableName();
        // The state arrays are copied at the source's own length, so a count that differs from the
        // current number of steps is still caught in routeFlow.

        if (copy.outflowStates != null) {
            outflowStates = new double[copy.outflowStates.length];
            System.arraycopy(copy.outflowStates, 0, outflowStates, 0, copy.outflowStates.length);
        } else {
            outflowStates = null;
        }

        if (copy.subreachOutflows != null) {
            subreachOutflows = new double[copy.subreachOutflows.length];
            System.arraycopy(copy.subreachOutflows, 0, subreachOutflows, 0,
                    copy.subreachOutflows.length);
        } else {
            subreachOutflows = null;
        }

        // Listeners are not shared with the source: a new one is bound to this route for the same
        // table, found through the source's listener or else by name.
        storageOutflowSeries = null;
        if (storageOutflowTableName != null && storageOutflowTableName.length() > 0) {
            DataObserver dataObserver = copy.getStorageOutflowTable(true);
            if (dataObserver != null) {
                storageOutflowSeries = new RouteDataListener(this, dataObserver);
            }
        }

        stageFlowSeries = null;
        if (elevDischargeTableName != null && elevDischargeTableName.length() > 0) {
            final DataObserver dataObserver = copy.getStageFlowTable(true);
            if (dataObserver != null) {
                stageFlowSeries = new RouteDataListener(this, dataObserver);
            }
        }

    }

    @Override
    public void dispose() {
        // Both table listeners are detached before the base class disposes, so the tables stop
        // calling back into this route.
        if (stageFlowSeries != null) {
            stageFlowSeries.detach();
            stageFlowSeries = null;
        }
        if (storageOutflowSeries != null) {
            storageOutflowSeries.detach();
            storageOutflowSeries = null;
        }
        super.dispose();
    }

    /**
     * Returns the table behind the bound listener; with no listener the null dereference lands in
     * the catch, and only force looks the name up in the registry. applyDataSource passes false,
     * so it gets null for an unbound table.
     */
    private DataObserver getStorageOutflowTable(boolean force) {
        DataObserver storageOutflow = null;
        try {
            storageOutflow = (DataObserver) storageOutflowSeries.getPairedData();
        } catch (NullPointerException npe) {
            // no listener attached, look the table up by name
            if (force) {
                storageOutflow = ProjectDataRegistry.getTypedElement(storageOutflowTableName, PairedDataType.STORAGE_OUTFLOW_TABLE);
            }
        }

        return storageOutflow;
    }

    /**
     * Same lookup for the elevation-discharge table and its listener.
     */
    private DataObserver getStageFlowTable(boolean force) {
        DataObserver stageFlow = null;
        try {
            stageFlow = (DataObserver) stageFlowSeries.getPairedData();
        } catch (NullPointerException npe) {
            // no listener attached, look the table up by name
            if (force) {
                stageFlow = ProjectDataRegistry.getTypedElement(elevDischargeTableName, PairedDataType.STAGE_FLOW_TABLE);
            }
        }

        return stageFlow;
    }

    /**
     * @param value the invert elevation
     * @return status
     */
    public int setInvertElevFindIndex(String value) {
        return applyString(getInvertElevParam(), value);
    }

    /**
     * @param value the invert elevation
     * @return status
     */
    public int setInvertElevValue(HecDouble value) {
        return applyDouble(getInvertElevParam(), value);
    }

    /**
     * @param value the number of steps
     * @return status
     */
    public int findNumberStepsIndex(String value) {
        return applyString(getNumberStepsParam(), value);
    }

    /**
     * @param value the number of steps
     * @return status
     */
    public int setNumberStepsValue(HecDouble value) {
        return applyDouble(getNumberStepsParam(), value);
    }

    /**
     * @param value the initial outflow
     * @return status
     */
    public int setStaticOutflow(HecDouble value) {
        return setInitialOutflow(value);
    }

    /**
     * Rebinds the storage-outflow table by name. A null on either side counts as a change, while
     * names equal under the data collator leave everything as it is. The old listener is always
     * detached, and a new one is bound only when the registry knows the name, so an unknown name
     * leaves the route unbound. Listeners are notified after the lock is released.
     */
    public void setStorageOutflowTable(String newValue) {
        boolean changed = false;
        lock.lock();
        try {
            if (storageOutflowTableName == null || newValue == null ||
                    (DataUtil.getCollator().compare(storageOutflowTableName, newValue) != 0)) {
                storageOutflowTableName = newValue;
                if (storageOutflowSeries != null) {
                    storageOutflowSeries.detach();
                    storageOutflowSeries = null;
                }

                if (storageOutflowTableName != null && storageOutflowTableName.length() > 0) {
                    DataObserver dataObserver = ProjectDataRegistry.getTypedElement(
                            storageOutflowTableName, PairedDataType.STORAGE_OUTFLOW_TABLE);
                    if (dataObserver != null) {
                        storageOutflowSeries = new RouteDataListener(this, dataObserver);
                    }
                }
                changed = true;
            }
        } finally {
            lock.unlock();
        }

        if (changed) {
            notifyStorageTableChanged();
        }
    }

    /**
     * Same rebinding for the elevation-discharge table, ending in an elevation notice rather than
     * a storage one.
     */
    public void setElevDischargeTable(String newValue) {
        boolean changed = false;
        lock.lock();
        try {
            if (elevDischargeTableName == null || newValue == null ||
                    (DataUtil.getCollator().compare(elevDischargeTableName, newValue) != 0)) {
                elevDischargeTableName = newValue;
                if (stageFlowSeries != null) {
                    stageFlowSeries.detach();
                    stageFlowSeries = null;
                }

                if (elevDischargeTableName != null && elevDischargeTableName.length() > 0) {
                    DataObserver dataObserver = ProjectDataRegistry.getTypedElement(
                            elevDischargeTableName, PairedDataType.STAGE_FLOW_TABLE);
                    if (dataObserver != null) {
                        stageFlowSeries = new RouteDataListener(this, dataObserver);
                    }
                }
                changed = true;
            }
        } finally {
            lock.unlock();
        }

        if (changed) {
            notifyStageTableChanged();
        }
    }

    /**
     * @see hms.model.basin.routing.Route#setTimeInterval
     */
    @Override
    public synchronized void setTimeInterval(int minutes) {
        getNumberStepsParam().setDecimals(minutes);
        getInvertElevParam().setDecimals(minutes);
        convertUnits(minutes);
        super.setTimeInterval(minutes);
    }

    /** The invert is typed in the reach's units too. */
    @Override
    public void setUnitSystem(int unitSystem) {
        super.setUnitSystem(unitSystem);
        invertElevParam.setUnitSystem(unitSystem);
    }

    /**
     * @return the invert elevation element
     */
    private ModelParameter getInvertElevParam() {
        return invertElevParam;
    }

    /**
     * @return the number of steps element
     */
    private ModelParameter getNumberStepsParam() {
        return numberStepsParam;
    }

    public ParameterValue getNumberStepsValue() {
        lock.lock();
        try {
            return new ParameterValue(getNumberStepsParam().getParams());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Both getters read the parameter under the route lock.
     */
    public ParameterValue getInvertElevValue() {
        lock.lock();
        try {
            return new ParameterValue(getInvertElevParam().getParams());
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return the storage outflow table name
     */
    public String getStorageOutflowTableName() {
        lock.lock();
        try {
            return storageOutflowTableName;
        } finally {
            lock.unlock();
        }
    }

    public String getElevDischargeTableName() {
        lock.lock();
        try {
            return elevDischargeTableName;
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return the route type
     */
    @Override
    public RouteMethod getMethod() {
        return RouteMethod.MODIFIED_PULS;
    }

    /**
     * True for the none mode, CONSTANT and PERCOLATION. rejectsLoss returns the negation, so this
     * route rejects all the other modes.
     */
    public static boolean isConstantOrPercolation(BasinFlag constantPercolationType) {
        boolean result = isNoneMode(constantPercolationType);

        if (!result) {
            if (constantPercolationType.equals(BasinFlag.CONSTANT)) {
                result = true;
            } else if (constantPercolationType.equals(BasinFlag.PERCOLATION)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean rejectsLoss(BasinFlag basinFlagName) {
        return !isConstantOrPercolation(basinFlagName);
    }

    /**
     * Reports each problem to the display list and returns how many were found. It also loads both
     * tables, so stageRowCount, stepCount and their unit systems reflect the tables as they stand
     * at that moment.
     */
    @Override
    public int validate() {

        int issueCount = 0;
        Object[] errorArgs = new Object[2];
        errorArgs[0] = getBasin().getName();
        // Errors name the basin and its unit system: 2 is shown as Metric, any other value as
        // English.
        errorArgs[1] = (getBasin().getUnitSystem() == 2 ? "Metric" : "English");
        ParameterValue params = getNumberStepsParam().getParams();
        if (!params.isValid()) {
            reportError(40940, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            issueCount++;
        } else if (params.getStatus() != 0) {
            reportError(40941, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            issueCount++;
        }

        boolean monotonic;
        // The stage table is checked only when one is named and the name is not the combo box's
        // none label.
        if (getElevDischargeTableName() != null && getElevDischargeTableName().length() > 0 && !Objects.equals(getElevDischargeTableName(), hms.gui.dsspath.ComboBox.NONE_LABEL)) {
            loadStageTable();
            // loadStageTable leaves -1 when no such table exists, and a table with fewer than two
            // rows cannot be interpolated.
            if (stageRowCount < 0) {
                reportError(40954, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                issueCount++;
            } else if (stageRowCount < 2) {
                Object[] stageErrorArgs = new Object[2];
                stageErrorArgs[0] = getElevDischargeTableName();
                stageErrorArgs[1] = getBasin().getName();
                reportError(40955, stageErrorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                issueCount++;
            } else {
                monotonic = true;
                DataObserver stageFlow = getStageFlowTable(true);
                // Invalid fields add to the count; a missing table is logged and counted as
                // monotonic, so no ordering error is reported for it.
                try {
                    issueCount += stageFlow.countInvalidFields();
                    monotonic = stageFlow.isMonotonic(2, 2);
                } catch (NullPointerException npe) {
                    LOG.log(Level.WARNING, npe, npe::getMessage);
                }
                if (!monotonic) {
                    Object[] stageErrorArgs = new Object[2];
                    stageErrorArgs[0] = getElevDischargeTableName();
                    stageErrorArgs[1] = getBasin().getName();
                    reportError(40956, stageErrorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    issueCount++;
                }
            }
        }

        // Percolation needs a valid invert and a named elevation-discharge table, since
        // computeOutflow takes the depth as stage minus the invert.
        BasinFlag artificialStorageMethod = getBasin().getLoss().getLossMethod();
        if (artificialStorageMethod.equals(BasinFlag.PERCOLATION)) {
            params = getInvertElevParam().getParams();
            if (!params.isValid()) {
                reportError(40951, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                issueCount++;
            } else if (params.getStatus() != 0) {
                reportError(40952, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                issueCount++;
            } else {
                // fixedLoss is set only when the invert elevation is valid, and only under
                // percolation. computeOutflow subtracts it from the stage, both in metres.
                fixedLoss = params.getSiValue().value();
            }
            if (getElevDischargeTableName() == null || getElevDischargeTableName().length() == 0) {
                reportError(40953, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                issueCount++;
            }
        }

        // The storage-outflow table is loaded every time; with no table named,
        // loadStorageOutflowTable reads the basin's record from the project DSS file and registers
        // it under a new name.
        loadStorageOutflowTable();
        if (stepCount < 0) {
            reportError(40944, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            issueCount++;
        } else if (stepCount < 2) {
            Object[] tableErrorArgs = new Object[2];
            tableErrorArgs[0] = getStorageOutflowTableName();
            tableErrorArgs[1] = getBasin().getName();
            reportError(40950, tableErrorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            issueCount++;
        } else {
            monotonic = true;
            // Ordering is checked only for a named table; with an empty name the route passes this
            // test.
            if (getStorageOutflowTableName() != null && storageOutflowTableName.length() > 0) {
                final DataObserver dataObserver = getStorageOutflowTable(true);
                try {
                    issueCount += dataObserver.countInvalidFields();
                    monotonic = dataObserver.isMonotonic(2, 2);
                } catch (NullPointerException npe) {
                    LOG.log(Level.WARNING, npe, npe::getMessage);
                }
            }
            if (!monotonic) {
                Object[] tableErrorArgs = new Object[2];
                tableErrorArgs[0] = getStorageOutflowTableName();
                tableErrorArgs[1] = getBasin().getName();
                reportError(40945, tableErrorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                issueCount++;
            }
        }

        return issueCount;
    }

    /**
     * Returns -1 only when the fallback DSS read finds no rows, 0 otherwise.
     */
    public int reloadStorageOutflowTable() {
        return loadStorageOutflowTable();
    }

    /**
     * @see hms.model.basin.routing.Route#finishRoute
     */
    @Override
    public void finishRoute() {

        super.finishRoute();
        getStageSimSeries().setOutputUnitSystem(getBasin().getUnitSystem());
        getStageSimSeries().applyOutputUnitSystem(getBasin().getUnitSystem());

        // Sizes the state arrays to the current number of steps; routeFlow, computeStorageAt and
        // prepareModel all write into these arrays, so this must run before them.
        final int NS = getNumberStepsParam().getParams().intValue();
        outflowStates = new double[NS];
        subreachLosses = new double[NS];

        // The run routes on the table as it stands now (validate loads it too, but a run's copy
        // of the basin is not validated).
        loadStorageOutflowTable();
        final double[] storageVector = new double[stepCount];
        final double[] outflowVector = new double[stepCount];
        for (int i = 0; i < stepCount; i++) {
            storageVector[i] = storageValues.element(i).value();
            outflowVector[i] = outflowValues.element(i).value();
        }

        // Only unit system 1 goes through HecDataConversion, acre-feet to 1000 M3. Then storage is
        // scaled by 1000, matching the THOU M3 label that loadStorageOutflowTable gives metric tables.
        if (unitSystem == 1) {
            HecDataConversion.convertDoubleUnits(storageVector, stepCount, 222, 122);
            HecDataConversion.convertDoubleUnits(outflowVector, stepCount, 220, 120);
        }
        for (int i = 0; i < stepCount; i++) {
            storageVector[i] *= 1000.0;
        }
        // The table's own interpolation choice builds outflowFunction, with outflow as the
        // abscissa and scaled storage as the value.
        UnivariateInterpolator interpolator = createInterpolator(getStorageOutflowTable(true).getInterpolation());
        outflowFunction = interpolator.interpolate(outflowVector, storageVector);

        // Without stage rows stageFunction stays unset; routeFlow and prepareModel check
        // stageRowCount before any stage lookup.
        if (stageRowCount > 0) {
            final double[] stageVector = new double[stageRowCount];
            final double[] dischargeVector = new double[stageRowCount];
            for (int i = 0; i < stageRowCount; i++) {
                stageVector[i] = stageValues.element(i).value();
                dischargeVector[i] = dischargeValues.element(i).value();
            }
            if (stageUnitSystem == 1) {
                HecDataConversion.convertDoubleUnits(stageVector, stageRowCount, 200, 100);
                HecDataConversion.convertDoubleUnits(dischargeVector, stageRowCount, 220, 120);
            }
            interpolator = createInterpolator(getStageFlowTable(true).getInterpolation());
            stageFunction = interpolator.interpolate(dischargeVector, stageVector);
        }

        // conversion is one over the interval in seconds: a 60 minute interval gives 1/3600, a 15
        // minute one 1/900.
        final double conversion = 1 / (3600.0 * (getProject().getIntervalMinutes() / 60.0));
        ReachFlowEvent storageModel = basin.getLoss();
        // The loss model is given the number of subreaches before any loss is computed from it.
        storageModel.setTimeStepFactor(NS);
        final double[] inflowVector = new double[stepCount];
        // Each row becomes the storage-indication value storage/NS times conversion plus half the
        // outflow and half the loss. With storage 3,600,000 after scaling, NS 2, a 60 minute
        // interval, outflow 100 and loss 0, the value is 1,800,000/3600 + 50 = 550.
        for (int i = 0; i < stepCount; i++) {
            double loss = storageModel.computeLoss(outflowVector[i]);
            inflowVector[i] = storageVector[i] / NS * conversion + 0.5 * outflowVector[i] + 0.5 * loss;
        }
        // Both directions use LinearInterpolator, which needs strictly increasing abscissae:
        // outflow for dischargeFunction and the indication values for the inverse. A value outside
        // the table range makes value() throw OutOfRangeException, which prepareModel catches.
        interpolator = new LinearInterpolator();
        dischargeFunction = interpolator.interpolate(outflowVector, inflowVector);
        inverseDischargeFunction = interpolator.interpolate(inflowVector, outflowVector);
    }

    /**
     * @see hms.model.basin.routing.Route#setElementEnabled
     */
    @Override
    public void setElementEnabled(final ModelParameter elem, boolean bool) {
        // Only initial outflow and number of steps toggle the route's enabled state; invert
        // elevation and parameters of other owners are ignored.
        Object owner = elem.getOwner();
        if (owner instanceof ModifiedPulsParam) {
            switch ((ModifiedPulsParam) owner) {
                case INITIAL_OUTFLOW:
                case NUMBER_STEPS:
                    setEnabled(bool);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the reach outflow at the start time and the subreach states the first step starts from.
     * Saved states from parseBlock are used only when bool is true, the route type is modified
     * Puls and the route is enabled; otherwise the initial variable decides.
     */
    @Override
    public void routeFlow(final TimeStep time, boolean bool) {

        boolean ok = bool;
        // A route type other than modified Puls gives a warning and falls back to the initial
        // variable.
        if (ok && !getRouteType().equals(getMethod())) {
            Object[] args = new Object[2];
            args[0] = getRouteType().getDisplayName();
            args[1] = getBasin().getName();
            reportError(40958, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            ok = false;
        }

        final int NS = getNumberStepsParam().getParams().intValue();

        // Saved states are usable only if parseBlock read them for the same number of subreaches.
        // For example, states saved for 4 subreaches with the parameter now at 5 give a warning
        // and take the fallback.
        if (ok && getEnabled()) {
            if (subreachOutflows == null) {
                ok = false;
            } else if (subreachOutflows.length != NS) {
                ok = false;
            }
            if (!ok) {
                Object[] args = new Object[1];
                args[0] = getBasin().getName();
                reportError(40959, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
        }

        if (ok && getEnabled()) {
            if (subreachOutflows != null) {
                if (NS >= 0) {
                    // Saved outflows overwrite the arrays finishRoute allocated, and the last
                    // subreach's outflow becomes the reach's start outflow.
                    System.arraycopy(subreachOutflows, 0, outflowStates, 0, NS);
                }
                statesInitialized = true;
                final double lastOutflow = outflowStates[NS - 1];
                getOutflow().setValue(time, lastOutflow);
                // Stage is written only when an elevation-discharge table was loaded.
                if (stageRowCount > 0) {
                    final double stage = lookupDischarge(lastOutflow);
                    getStageSimSeries().setValue(time, stage);
                }
            }
            if (subreachLossInput != null) {
                if (NS >= 0) {
                    System.arraycopy(subreachLossInput, 0, subreachLosses, 0, NS);
                }
                statesInitialized = true;
            }
        } else {
            // In the fallback every subreach loss starts at zero.
            Arrays.fill(subreachLosses, 0.0);
            final double inflow = getInflow().getValueAt(time);
            final double lastOutflow;
            switch (getInitialVariable()) {
                // Every subreach starts at the given initial outflow in SI units, so the states
                // are ready without routing.
                case SPECIFIED_OUTFLOW:
                    lastOutflow = getElementValues().getSiValue().value();
                    for (int i = 0; i < NS; i++) {
                        outflowStates[i] = lastOutflow;
                    }
                    Arrays.fill(subreachLosses, 0.0);
                    statesInitialized = true;
                    break;
                case COMBINED_INFLOW:
                    // Start outflow equals the inflow, and statesInitialized stays false so that
                    // computeStorageAt derives the subreach states by routing that inflow.
                    lastOutflow = inflow;
                    statesInitialized = false;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown initial variable = " + getInitialVariable().toString());
            }
            getOutflow().setValue(time, lastOutflow);
            if (stageRowCount > 0) {
                final double stage = lookupDischarge(lastOutflow);
                getStageSimSeries().setValue(time, stage);
            }
        }
    }

    /**
     * @param timeStep time step of computation
     * @see hms.model.basin.routing.Route#computeStorageAt
     */
    @Override
    public double computeStorageAt(TimeStep timeStep) {
        // NS comes from the arrays finishRoute sized, not from the parameter.
        final int NS = outflowStates.length;
        // When routeFlow left the states unset, the start inflow is routed once through
        // computeRoute, and elements 1 to NS of its result are kept as the subreach outflows.
        if (!statesInitialized) {
            final double startInflow = getInflow().getValueAt(timeStep);
            final double flatStartInflow = startInflow;
            final double[] outflowVector = new double[NS + 1];
            basin.getLoss().setTimeStepFactor(NS);
            computeRoute(timeStep, flatStartInflow, outflowVector, subreachLosses);
            System.arraycopy(outflowVector, 1, outflowStates, 0, NS);
            statesInitialized = true;
        }

        // The channel profile is the inflow followed by each subreach outflow, NS+1 values in all.
        ChannelData channelData = getChannelData();
        if (channelData != null) {
            double[] profile = new double[NS + 1];
            profile[0] = getInflow().getValueAt(timeStep);
            System.arraycopy(outflowStates, 0, profile, 1, NS);
            channelData.reset(profile);
        }
        // The reach's value at the start time is the last subreach's outflow.
        return outflowStates[NS - 1];
    }

    private SimulationTimeSeries getStageSimSeries() {
        // Created on first use as instantaneous values with a metre and foot conversion, so every
        // caller gets the same series.
        if (stageSimSeries == null) {
            final double conversion = UnitConversion.computeFactor(100, 200);
            stageSimSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2, new UnitConversion("M", "FT", conversion));
            stageSimSeries.setRecordType(SeriesKind.STAGE_SIM);
        }
        return stageSimSeries;
    }

    /**
     * Also updates the location of the stage time series.
     *
     * @param aBasinName       The basin name
     * @param aProjectFileName The route's project file name
     * @param aBpart           The route's bpart
     * @see hms.model.basin.routing.Route#setTextUpdate
     */
    @Override
    public void onTextUpdate(String aBasinName, String aProjectFileName, String aBpart) {
        super.onTextUpdate(aBasinName, aProjectFileName, aBpart);
        // The stage series follows the route's location, with the stage-sim part in the path.
        getStageSimSeries().setLocation(aBasinName, aProjectFileName, DataUtil.getStageSim(), aBpart);
    }

    /**
     * @param startTime the start time for computation
     * @param endTime   the end time for computation
     * @param interval  the time interval for computation
     * @see hms.model.basin.routing.Route#onTimeWindowUpdate
     */
    @Override
    public void onTimeWindowUpdate(LocalDateTime startTime, LocalDateTime endTime, int interval) {
        super.onTimeWindowUpdate(startTime, endTime, interval);
        // Keeps the stage series on the same time window as the other outputs.
        getStageSimSeries().setTimeWindow(startTime, endTime, interval);
    }

    @Override
    public List<HmsTimeSeries> getTimeSeries() {
        List<HmsTimeSeries> list = super.getTimeSeries();
        // Stage is offered as output only when an elevation-discharge table is named.
        if (elevDischargeTableName != null && elevDischargeTableName.length() > 0) {
            final HmsTimeSeries series = getStageSimSeries().getSeries();
            series.setDataState(SeriesType.create(SeriesKind.STAGE_SIM));
            list.add(series);
        }
        return list;
    }

    @Override
    public void applyDataSource(final DataSource2 dataSource) {
        GageReference item;
        super.applyDataSource(dataSource);
        // Each named table is registered with the data source, with its bound table attached when
        // there is one and only its name otherwise; force is false here, so an unbound name is not
        // looked up.
        if (elevDischargeTableName != null && elevDischargeTableName.length() > 0) {
            try {
                final DataObserver dataObserver = getStageFlowTable(false);
                if (dataObserver != null) {
                    item = new GageReference(dataSource, elevDischargeTableName, PairedDataType.STAGE_FLOW_TABLE, dataObserver);
                } else {
                    item = new GageReference(dataSource, elevDischargeTableName, PairedDataType.STAGE_FLOW_TABLE);
                }
            } catch (NullPointerException npe) {
                item = new GageReference(dataSource, elevDischargeTableName, PairedDataType.STAGE_FLOW_TABLE);
            }
            dataSource.addItem(item);
        }

        if (storageOutflowTableName != null && storageOutflowTableName.length() > 0) {
            try {
                final DataObserver dataObserver = getStorageOutflowTable(false);
                if (dataObserver != null) {
                    item = new GageReference(dataSource, storageOutflowTableName, PairedDataType.STORAGE_OUTFLOW_TABLE, dataObserver);
                } else {
                    item = new GageReference(dataSource, storageOutflowTableName, PairedDataType.STORAGE_OUTFLOW_TABLE);
                }
            } catch (NullPointerException npe) {
                item = new GageReference(dataSource, storageOutflowTableName, PairedDataType.STORAGE_OUTFLOW_TABLE);
            }
            dataSource.addItem(item);
        }
    }

    /**
     * Advances the reach one time step by routing through each subreach in turn, updating
     * outflowStates and subreachLosses in place. It relies on finishRoute's functions and on start
     * states from routeFlow or computeStorageAt.
     */
    @Override
    public void prepareModel(final TimeStep timeStep) {

        // Start of the step in minutes, used as the key for this step's channel profile.
        final long startMinutes = timeStep.getHours() * 60;
        final ChannelData channelData = getChannelData();
        if (channelData != null) {
            channelData.trimToLast();
        }

        // Subreach 0 takes the reach inflow at the start and the end of the step.
        double startInflow = getInflow().getValueAt(timeStep);
        double flatEndInflow = getInflow().getValueAfter(timeStep);
        double startOutflow = 0.0;
        double flatEndOutflow = 0.0;
        ReachFlowEvent storageModel = getStorageModel();
        storageModel.storeAverage(timeStep, 0.0);
        final int NS = outflowStates.length;

        for (int i = 0; i < NS; i++) {
            // the previous subreach's outflow is the inflow of this subreach
            if (i > 0) {
                // startOutflow still holds the previous subreach's old value, read before it was
                // overwritten, while outflowStates[i-1] already holds its new end value, so the
                // pair spans the step.
                startInflow = startOutflow;
                flatEndInflow = outflowStates[i - 1];
            }
            startOutflow = outflowStates[i];
            final double losses = subreachLosses[i];

            double estimatedDischarge;
            try {
                // Storage-indication value at the subreach's start outflow plus its last loss.
                estimatedDischarge = dischargeFunction.value(startOutflow + losses);
            } catch (OutOfRangeException ore) {
                estimatedDischarge = -Float.MAX_VALUE;
            }
            // An outflow outside the table range cannot be routed, so the sentinel leads to error
            // 40949 and stops the run with ModelException2.
            if (estimatedDischarge == -Float.MAX_VALUE) {
                Object[] args = new Object[2];
                args[0] = basin.getName();
                args[1] = storageOutflowTableName;
                ErrorProcessor.notifyError(40949, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException2();
            }

            // Continuity for the end indication is the start indication minus the start outflow
            // and losses plus the mean inflow, floored at 0. With start indication 550, start
            // outflow 100, no loss and inflows 120 and 140, the value is 550 - 100 + 130 = 580.
            final double estimatedOutflow = Math.max(0.0, estimatedDischarge - startOutflow - losses + (startInflow + flatEndInflow) * 0.5);

            double endOutflow;
            try {
                // The inverse turns the end indication into the end outflow, here the outflow
                // whose indication value is 580, with the same range rule as above.
                endOutflow = inverseDischargeFunction.value(estimatedOutflow);
            } catch (OutOfRangeException ore) {
                endOutflow = -Float.MAX_VALUE;
            }

            if (endOutflow == -Float.MAX_VALUE) {
                Object[] args = new Object[2];
                args[0] = basin.getName();
                args[1] = storageOutflowTableName;
                ErrorProcessor.notifyError(40949, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException2();
            }

            if (endOutflow < 0.0) {
                endOutflow = 0.0;
            }

            // Loss at the end inflow, held fixed while the loss at the outflow is iterated.
            final double inflowLosses = storageModel.computeLoss(flatEndInflow);

            double discharge = endOutflow;
            double oldDischarge;
            double endLosses;
            int iterations = 0;
            // End losses average the inflow loss and the loss at the current discharge, and the
            // discharge is the routed outflow less those losses, floored at 0. The loop stops when
            // a pass changes the discharge by at most 0.0001, or after 25 passes. With routed
            // outflow 110 and a loss of 2 at any flow, the first pass gives 108 and the second
            // confirms it.
            do {
                iterations += 1;
                oldDischarge = discharge;
                endLosses = 0.5 * (inflowLosses + storageModel.computeLoss(discharge));
                discharge = Math.max(0.0, endOutflow - endLosses);
            } while ((Math.abs(discharge - oldDischarge) > 0.0001) && (iterations < 25));
            flatEndOutflow = discharge;

            // Each subreach's loss is added to the step's total and kept for the next step's
            // indication lookup.
            storageModel.accumulate(timeStep, endLosses);
            subreachLosses[i] = endLosses;
            outflowStates[i] = flatEndOutflow;
            // Yields between subreaches and checks the basin's cancel flag, ending the run with
            // ModelException2 when it is set.
            Thread.yield();

            if (basin.isCanceled()) {
                throw new ModelException2();
            }
        }

        // The last subreach's end outflow is the reach outflow at the end of the step, and the
        // stage is looked up from it when a stage table exists.
        getOutflow().setValueAfter(timeStep, flatEndOutflow);
        if (stageRowCount > 0) {
            final double stage = lookupDischarge(flatEndOutflow);
            getStageSimSeries().setValueAfter(timeStep, stage);
        }

        // The profile stores the end inflow and the new subreach outflows under the step's start
        // minutes.
        if (channelData != null) {
            double[] profile = new double[NS + 1];
            profile[0] = getInflow().getValueAfter(timeStep);
            System.arraycopy(outflowStates, 0, profile, 1, NS);
            channelData.addProfile(startMinutes, profile);
        }
    }

    @Override
    public int getIterationCount() {
        // One more than the number of subreaches.
        return getNumberStepsParam().getParams().intValue() + 1;
    }

    @Override
    public void resetState() {
        super.resetState();
        // The stage output buffer is refreshed along with the base state.
        getStageSimSeries().refreshBuffer();
    }

    /**
     * @param discharge the discharge
     * @see hms.model.basin.routing.Route#computeOutflow
     */
    @Override
    public double computeOutflow(double discharge) {

        // Treats the argument as a flow: stage comes from stageFunction and storage from
        // outflowFunction at that flow, and the result is storage over depth above the invert,
        // divided by 1000. With storage 200,000, stage 12 and invert 10 the depth is 2 and the
        // result is 200,000 / 2000 = 100. A stage at or below the invert returns 0.
        double result = 0.0;
        final double storage = discharge;
        final double stage = lookupDischarge(storage);
        final double difference = stage - fixedLoss;
        final double interpolatedValue = outflowFunction.value(storage);
        if (difference > 0.0) {
            result = interpolatedValue / (difference * 1000.0);
        }
        return result;
    }

    /**
     * The wetted bed a percolation loss takes its rate over, in thousands of square metres: the
     * storage at the flow over its depth above the invert (computeOutflow), the reach having no
     * channel to take it from.
     */
    @Override
    public double computeRouteFactor(final double flow) {
        return flow > 0.0 ? computeOutflow(flow) : 0.0;
    }

    /**
     * Returns the stage for a flow from stageFunction, which finishRoute builds only when stage
     * rows were loaded.
     */
    protected double lookupDischarge(double storage) {
        return stageFunction.value(storage);
    }

    /**
     * @see hms.model.basin.routing.Route#copyFrom
     */
    @Override
    public synchronized void applyDataSource(Route templateRoute) {
        // Copies settings only from another modified Puls route, through the setters, so tables
        // rebind and listeners are notified as for an edit; any other route type is ignored, the
        // base class included.
        if (templateRoute.getMethod().equals(RouteMethod.MODIFIED_PULS)) {

            ModifiedPulsReach template = (ModifiedPulsReach) templateRoute;
            setNumberStepsValue(template.getNumberStepsValue().asHecDouble());
            setInvertElevValue(template.getInvertElevValue().asHecDouble());
            setStorageOutflowTable(template.getStorageOutflowTableName());
            setElevDischargeTable(template.getElevDischargeTableName());

            super.applyDataSource(templateRoute);
        }
    }

    @Override
    public synchronized void printDetails(final PrintWriter out) {
        super.printDetails(out);
        getNumberStepsParam().writeSummary(out);
        getInvertElevParam().writeSummary(out);
        // Table names are written only when non-empty.
        if (storageOutflowTableName.length() > 0) {
            out.println("     Storage Outflow Table Name: " + storageOutflowTableName);
        }

        if (elevDischargeTableName.length() > 0) {
            out.println("     Elevation Discharge Table Name: " + elevDischargeTableName);
        }
    }

    @Override
    public int printSummary(final PrintWriter out) {

        // A nonzero status from the base summary stops the output and is returned as it is.
        int status = super.printSummary(out);
        if (status != 0) {
            return status;
        }

        final int NS = getNumberStepsParam().getParams().intValue();
        // Writes the count, then each subreach outflow, then each loss; without states, as before
        // finishRoute, only a zero count is written.
        if (outflowStates != null) {
            out.println("    Number Reaches: " + NS);
            for (int i = 0; i < NS; i++) {
                out.println("    Subreach Outflow: " + outflowStates[i]);
            }
            for (int i = 0; i < NS; i++) {
                out.println("    Subreach Loss: " + subreachLosses[i]);
            }
        } else {
            out.println("  Number Reaches: 0");
        }
        out.println("  End Route:");

        return 0;
    }

    /**
     * Apply a list of {@link ParsedLine}s to set parameter values and state of this {@code ModifiedPulsReach}.
     * @param commands the parsed content of a project file to apply to this {@code ModifiedPulsReach}.
     */
    @Override
    public void applyCommands(List<ParsedLine> commands) {
        super.applyCommands(commands);
        ParameterValue params = new ParameterValue();
        for (ParsedLine line : commands) {
            // Lines the base class consumed are skipped; the rest are matched first against the
            // parameter names and then against the other keywords, and each match is marked used.
            if (line.used) {
                continue;
            }
            // convert keyword to enum value and control unused flag
            switch (ModifiedPulsParam.fromInternalName(line.key)) {
                case INITIAL_OUTFLOW:
                    line.used = true;
                    // Initial outflow is parsed with 2 decimals and applied through updateValue.
                    params.parse(line.value, 2);
                    updateValue(params.asHecDouble());
                    break;

                case NUMBER_STEPS:
                    setNumberStepsValue(ModelParameter.parseHecDouble(line.value));
                    line.used = true;
                    break;

                case INVERT_ELEV:
                    setInvertElevValue(ModelParameter.parseHecDouble(line.value));
                    line.used = true;
                    break;

                default:
                    /* nothing to do here */
                    break;
            }

            if (line.used) {
                continue;
            }

            // InitialFlow sets both the specified outflow mode and its value.
            // InitialOutflowEqualsInflow chooses combined inflow when its value contains yes in
            // any case, and specified outflow otherwise. RoutingTableInDSS is consumed without
            // effect.
            if (line.key.equalsIgnoreCase("InitialFlow")) {
                line.used = true;
                setInitialVariable(VariableType.SPECIFIED_OUTFLOW);
                updateValue(ModelParameter.parseHecDouble(line.value));
            } else if (line.key.compareToIgnoreCase("InitialOutflowEqualsInflow") == 0) {
                line.used = true;
                if (line.value.toLowerCase().contains("yes")) {
                    setInitialVariable(VariableType.COMBINED_INFLOW);
                } else {
                    setInitialVariable(VariableType.SPECIFIED_OUTFLOW);
                }
            } else if (line.key.compareToIgnoreCase("StorageOutflowTableName") == 0) {
                line.used = true;
                setStorageOutflowTable(line.value);
            } else if (line.key.compareToIgnoreCase("ElevationDischargeTableName") == 0) {
                line.used = true;
                setElevDischargeTable(line.value);
            } else if (line.key.compareToIgnoreCase("RoutingTableInDSS") == 0) {
                line.used = true;
            }

        }

        // With no storage table named after all lines, the table is read from the project DSS file
        // and registered under a new name.
        if (getStorageOutflowTableName() == null || getStorageOutflowTableName().length() < 1) {
            reloadStorageOutflowTable();
        }
    }

    @Override
    public int parseBlock(String blockType, List<ParsedLine> lines) {
        // The block name sets the route type; a block for another method goes to processEndRoute
        // and no state is read from it.
        setRouteType(RouteMethod.fromInternalName(blockType));
        if (getRouteType().equals(getMethod())) {
            int numSubreach = 0;
            int outflowCount = 0;
            int lossCount = 0;
            for (ParsedLine line : lines) {
                if (line.used) {
                    continue;
                }
                // NumberReaches allocates fresh state arrays and restarts both counters; a count
                // of 0 or less allocates nothing. Integer.parseInt throws NumberFormatException on
                // text that is not an integer.
                if (line.key.compareToIgnoreCase("NumberReaches") == 0) {
                    numSubreach = Integer.parseInt(line.value);
                    if (numSubreach > 0) {
                        subreachOutflows = new double[numSubreach];
                        subreachLossInput = new double[numSubreach];
                        outflowCount = 0;
                        lossCount = 0;
                    }
                    line.used = true;
                } else if (line.key.compareToIgnoreCase("SubreachOutflow") == 0) {
                    // Outflow and loss lines fill their arrays in file order; lines beyond the
                    // count, or before any count, stay unused.
                    if (outflowCount < numSubreach) {
                        subreachOutflows[outflowCount] = Double.parseDouble(line.value);
                        outflowCount += 1;
                        line.used = true;
                    }
                } else if (line.key.compareToIgnoreCase("SubreachLoss") == 0) {
                    if (lossCount < numSubreach) {
                        subreachLossInput[lossCount] = Double.parseDouble(line.value);
                        lossCount += 1;
                        line.used = true;
                    }
                } else if (line.key.compareToIgnoreCase("EndRoute") == 0) {
                    // EndRoute stops reading and leaves any later lines for the caller.
                    line.used = true;
                    break;
                }
            }

            // The route is marked modified whenever a modified Puls block was read.
            setModified(true);
            return 0;
        } else {
            processEndRoute(lines);
            return 0;
        }
    }

    /**
     * Fills storageValues, outflowValues, stepCount and unitSystem. A table found by name is read
     * directly; otherwise the basin's storage-flow record is read from the project DSS file,
     * relabelled and saved as a new project table.
     */
    private int loadStorageOutflowTable() {

        final DataObserver dataObserver = getStorageOutflowTable(true);
        if (dataObserver != null) {

            stepCount = dataObserver.readOrdinates(storageValues, outflowValues);
            unitSystem = dataObserver.getPairedData().localUnitSystem();

        } else {

            final HecPairedData storageOutflowData = new HecPairedData();
            storageOutflowData.setDSSFileName(ProjectDataRegistry.getProject().projectDSSFileName());
            // The DSS path uses the basin's key as the B part, the storage-flow part as C and the
            // basin's unit system name as F.
            storageOutflowData.setBPart(basin.getNameKey());
            storageOutflowData.setCPart(DataUtil.getStorageFlow());
            storageOutflowData.setDPart(" ");
            storageOutflowData.setEPart(" ");
            storageOutflowData.setFPart((basin.getUnitSystem() == 2 ? "Metric" : "English"));
            stepCount = storageOutflowData.read(storageValues, outflowValues);
            if (stepCount <= 0) {
                Object[] errorArgs = new Object[2];
                errorArgs[0] = basin.getName();
                errorArgs[1] = (basin.getUnitSystem() == 2 ? "Metric" : "English");
                ErrorProcessor.notifyError(40944, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }

            // Outflow units containing CFS mark the table as unit system 1; anything else is taken
            // as 2.
            if (storageOutflowData.unitsY().contains("CFS")) {
                unitSystem = 1;
            } else {
                unitSystem = 2;
            }

            // Storage labels are normalised: one containing ACFT becomes ACRE-FT, and any label
            // containing M3 becomes THOU M3.
            final String accountUnit = "ACRE-FT";
            if (storageOutflowData.unitsX().contains("ACFT")) {
                storageOutflowData.setXUnits(accountUnit);
            }
            final String cubicUnit = "THOU M3";
            if (storageOutflowData.unitsX().contains("M3")) {
                storageOutflowData.setXUnits(cubicUnit);
            }
            final PairedDataContainer2 table = ProjectDataRegistry.getPairedDataContainer();
            // The new table is named uniquely from the basin name, or reused if the registry
            // already has that name; the route's table name switches to it without binding a
            // listener.
            storageOutflowTableName = table.uniqueName(PairedDataType.STORAGE_OUTFLOW_TABLE, basin.getName());
            final String desc = basin.getName() + " (" + (basin.getUnitSystem() == 2 ? "Metric" : "English") + ")";
            DataObserver newObserver = ProjectDataRegistry.getTypedElement(storageOutflowTableName, PairedDataType.STORAGE_OUTFLOW_TABLE);
            if (newObserver == null) {
                newObserver = table.addPairedData(storageOutflowTableName, PairedDataType.STORAGE_OUTFLOW_TABLE);
            }
            // A note reports the new table, and the basin is told its route changed and is marked
            // dirty; if no table could be made, the name is cleared.
            if (newObserver != null) {
                newObserver.setDescription(desc);
                newObserver.setUnits(storageOutflowData.unitsX(), storageOutflowData.unitsY(), false);
                newObserver.writeOrdinates(storageValues, outflowValues);
                PairedDataContainer2.upgradeData(newObserver);
                Object[] args = new Object[3];
                args[0] = basin.getName();
                args[1] = newObserver.getType().toString();
                args[2] = newObserver.getPatternName();
                ErrorProcessor.notifyError(40957, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                basin.notifyRouteChanged();
                basin.setDirty(true);
            } else {
                storageOutflowTableName = "";
            }

        }
        return 0;
    }

    /**
     * Reads the elevation-discharge table into stageValues and dischargeValues; with no such table
     * stageRowCount becomes -1 and -1 is returned, which validate reports.
     */
    private int loadStageTable() {

        int status = 0;
        final DataObserver dataObserver = getStageFlowTable(true);
        if (dataObserver != null) {

            stageRowCount = dataObserver.readOrdinates(stageValues, dischargeValues);
            stageUnitSystem = dataObserver.getPairedData().localUnitSystem();

        } else {

            stageRowCount = -1;
            status = -1;
        }
        return status;
    }

    /**
     * Converts the storage-outflow ordinates in place to requestedUnits. Nothing happens with no
     * rows, or with a unit system that is unknown (0) or already matches. Each value is taken as
     * being in the table's units and converted with the flow or storage definition, after which
     * the table is recorded as being in requestedUnits.
     */
    protected void convertUnits(int requestedUnits) {

        if (stepCount > 0 && unitSystem != requestedUnits && unitSystem != 0) {

            ParameterValue outflowConverter = new ParameterValue(ParameterDefinitions.FLOW,
                    basin.getUnitSystem());
            ParameterValue stageConverter = new ParameterValue(ParameterDefinitions.STORAGE,
                    basin.getUnitSystem());
            outflowConverter.setUnitSystem(unitSystem);
            stageConverter.setUnitSystem(unitSystem);
            int numberElements = outflowValues.numberElements();
            for (int i = 0; i < numberElements; i++) {
                outflowConverter.setValue(outflowValues.element(i));
                outflowValues.element(i).set(
                        outflowConverter.convert(requestedUnits));
            }

            int numberElements1 = storageValues.numberElements();
            for (int i = 0; i < numberElements1; i++) {
                stageConverter.setValue(storageValues.element(i));
                storageValues.element(i).set(
                        stageConverter.convert(requestedUnits));
            }
            unitSystem = requestedUnits;
        }
    }

    /**
     * Marks the route changed, then gives each ModPulsBindingBase listener the new storage table
     * name.
     */
    private void notifyStorageTableChanged() {
        notifyChanged();
        copyListeners().stream().filter(ModPulsBindingBase.class::isInstance)
                .map(ModPulsBindingBase.class::cast)
                .forEach(listener -> listener.onStorageDischargeChanged(storageOutflowTableName));
    }

    /**
     * Same notice for the elevation-discharge table name.
     */
    private void notifyStageTableChanged() {
        super.notifyChanged();
        copyListeners().stream().filter(ModPulsBindingBase.class::isInstance)
                .map(ModPulsBindingBase.class::cast)
                .forEach(listener -> listener.onElevationDischargeChanged(elevDischargeTableName));
    }

    @Override
    protected void commitChange(Parameter<?> param) {
        super.applyChange(param);
        List<RouteObserver> list = copyListeners();
        ParameterValue params = new ParameterValue((ParameterValue) param.getValue());
        // The cast throws ClassCastException for a parameter whose owner is not a
        // ModifiedPulsParam.
        ModifiedPulsParam type = (ModifiedPulsParam) param.getOwner();
        // ModPulsBindingBase listeners receive every parameter. Other listeners receive only initial outflow
        // updates.
        for (RouteObserver listener : list) {
            if (listener instanceof ModPulsBindingBase keyed) {
                switch (type) {
                    case INITIAL_OUTFLOW:
                        keyed.onInitialOutflowChanged(params);
                        break;
                    case NUMBER_STEPS:
                        keyed.onSubReachesChanged(params);
                        break;
                    case INVERT_ELEV:
                        keyed.onInvertElevationChanged(params);
                        break;

                }
            } else {
                switch (type) {
                    case INITIAL_OUTFLOW:
                        listener.onUpdate(params);
                }
            }
        }
    }

    /**
     * On a table rename, a route using the old name (under the data collator) switches to the new
     * one, which rebinds and notifies, and adds one to the base count.
     */
    @Override
    public int countValidationErrors(final String oldName, final String newName, final PairedDataType dataType) {
        int count = super.countValidationErrors(oldName, newName, dataType);
        if (dataType.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
            if (DataUtil.getCollator().equals(oldName, getStorageOutflowTableName())) {
                setStorageOutflowTable(newName);
                count++;
            }
        } else if (dataType.equals(PairedDataType.STAGE_FLOW_TABLE)) {
            if (DataUtil.getCollator().equals(oldName, getElevDischargeTableName())) {
                setElevDischargeTable(newName);
                count++;
            }
        }
        return count;
    }

    /**
     * A table that has become invalid is cleared from the route, which detaches its listener, and
     * counted.
     */
    @Override
    public int countValidationErrors(final String badName, final PairedDataType dataType) {
        int count = super.countValidationErrors(badName, dataType);
        if (dataType.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
            if (DataUtil.getCollator().equals(badName, getStorageOutflowTableName())) {
                setStorageOutflowTable("");
                count++;
            }
        } else if (dataType.equals(PairedDataType.STAGE_FLOW_TABLE)) {
            if (DataUtil.getCollator().equals(badName, getElevDischargeTableName())) {
                setElevDischargeTable("");
                count++;
            }
        }
        return count;
    }

    @Override
    public int setValueFromDouble(Parameter<?> param, HecDouble value) {
        // Returns 1 when the parameter belongs to this route and was applied, and 0 for any other
        // owner.
        int found = 0;
        Object owner = param.getOwner();
        if (owner instanceof ModifiedPulsParam pulsParam) {
            switch (pulsParam) {
                case INITIAL_OUTFLOW:
                    updateValue(value);
                    ++found;
                    break;
                case NUMBER_STEPS:
                    setNumberStepsValue(value);
                    ++found;
                    break;
                case INVERT_ELEV:
                    setInvertElevValue(value);
                    ++found;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + pulsParam);
            }
        }
        return found;
    }

    @Override
    public ParameterValue getComputedValue(final Parameter<?> param) {
        // An empty value is returned for parameters not owned by a ModifiedPulsParam.
        ParameterValue result = new ParameterValue();
        Object owner = param.getOwner();
        if (owner instanceof ModifiedPulsParam pulsParam) {
            result = switch (pulsParam) {
                case INITIAL_OUTFLOW -> getElementValues();
                case NUMBER_STEPS -> getNumberStepsValue();
                case INVERT_ELEV -> getInvertElevValue();
                default ->
                    throw new IllegalArgumentException("parameter type = " + pulsParam);
            };
        }
        return result;
    }

    @Override
    public ParameterOwner attachTo(final ModelParameter param) {
        // Claims only ModifiedPulsParam parameters and returns null for any other.
        ModifiedPulsReach reach = null;
        if (param.getOwner() instanceof ModifiedPulsParam) {
            reach = this;
        }
        return reach;
    }

    @Override
    public List<ModelParameter> getInputElements() {
        // The number of steps is always listed and the initial outflow only under
        // SPECIFIED_OUTFLOW; the invert elevation is never listed. The output, target and element
        // lists below follow the same rule.
        List<ModelParameter> result = new ArrayList<>();
        result.add(getNumberStepsParam());
        if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) {
            result.add(getElement());
        }
        return result;
    }

    @Override
    public List<ModelParameter> getOutputElements() {
        List<ModelParameter> result = new ArrayList<>();
        result.add(getNumberStepsParam());
        if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) {
            result.add(getElement());
        }
        return result;
    }

    @Override
    public List<Parameter<?>> getTargets() {
        List<Parameter<?>> targetList = new ArrayList<>();
        targetList.add(getNumberStepsParam());
        if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) {
            targetList.add(getElement());
        }
        return targetList;
    }

    @Override
    public List<ModelParameter> getElements() {
        List<ModelParameter> list = new ArrayList<>();
        list.add(getNumberStepsParam());
        if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW)) {
            list.add(getElement());
        }
        return list;
    }

    @Override
    public ParameterBounds toLocalValue(ModelParameter param) {
        // Only the number of steps has a local value, fixed at 1 with no decimals. Any other
        // ModifiedPulsParam throws, while parameters of other owners get the bounds of their
        // computed value unchanged.
        ParameterValue params = getComputedValue(param);
        ParameterBounds result = new ParameterBounds(params);
        Object owner = param.getOwner();
        if (owner instanceof ModifiedPulsParam pulsParam) {
            switch (pulsParam) {
                case NUMBER_STEPS:
                    result.setPrimaryValue(1.0, 0);
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + pulsParam);
            }
        }
        return result;
    }

    /**
     * Matches a template by type name, ignoring case, and returns a new parameter in the given
     * unit system; an unknown name throws IllegalArgumentException.
     */
    public static Parameter<?> createParameter(String elemName, int unitSystem) {
        for (Parameter<?> parameter : parameterTemplates) {
            if (parameter.getTypeName().equalsIgnoreCase(elemName)) {
                if (parameter instanceof ModelParameter) {
                    return new ModelParameter((ModelParameter) parameter, unitSystem);
                }
            }
        }
        throw new IllegalArgumentException(elemName + " is not a valid ModifiedPuls parameter");
    }

    /**
     * Maps the table's interpolation choice to a Commons Math interpolator, with
     * NonMonotonicLinearInterpolator for any other value. SplineInterpolator needs at least three
     * points and AkimaSplineInterpolator at least five, both with strictly increasing abscissae;
     * LoessInterpolator smooths, so its curve need not pass through the table points.
     */
    public static UnivariateInterpolator createInterpolator(InterpolationType interpolation) {
        UnivariateInterpolator interpolator = new NonMonotonicLinearInterpolator();
        if (interpolation.equals(InterpolationType.spline)) {
            interpolator = new SplineInterpolator();
        } else if (interpolation.equals(InterpolationType.akima)) {
            interpolator = new AkimaSplineInterpolator();
        } else if (interpolation.equals(InterpolationType.dividedDifference)) {
            interpolator = new DividedDifferenceInterpolator();
        } else if (interpolation.equals(InterpolationType.loess)) {
            interpolator = new LoessInterpolator();
        } else if (interpolation.equals(InterpolationType.neville)) {
            interpolator = new NevilleInterpolator();
        }
        return interpolator;
    }

}
