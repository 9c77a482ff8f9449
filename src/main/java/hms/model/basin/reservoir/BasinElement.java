/*
 * Routes sediment through a reservoir and tracks the water temperature that settling depends on,
 * taken either from a constant or from a temperature gage. For each time step, updateSediment
 * reads flows and storage into a BaseHydraulicsProcessor, and applyCapacity splits each grain
 * class's mass into deposited, still suspended and released parts. On the first step of a run,
 * iterateSediment repeats applyCapacity until the suspended load settles. State carried between
 * steps is suspendedValues, temperatureSeries and the temperatureComputed flag: applyDeposition
 * resets the flag and updateSediment checks it. The editor setters change temperature, gage and
 * settling method, then notify the model and any DamBreachOutlet listeners.
 */
package hms.model.basin.reservoir;

import hec.heclib.util.HecDouble;
import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterType;
import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.ModelException2;
import hms.model.basin.Reservoir;
import hms.model.basin.sediment.GradeScale2;
import hms.model.basin.sediment.ValueArray;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.BasinParameters;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.InflowSeriesSet;
import hms.model.basin.sediment.ErosionMethodBase;
import hms.model.basin.sediment.HinderedSettlingMethod;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.DataUtil;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.project.Project2;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract: subclasses supply erosionRate, the share of each class's inflow mass that
 * applyCapacity captures at once.
 */
public abstract class BasinElement 
extends SedimentMethod2
{
    private boolean useTemperatureGage;
    private String temperatureGageName;
    private ReservoirPercentListener temperatureGageListener;
    private ErosionMethodBase erosionMethod;
    private final ParameterValue averageTemperature;
    /**
     * Holds one temperature per time step, indexed by TimeStep index; loadTemperature fills it
     * only when the gage is used.
     */
    private double[] temperatureSeries;
    /**
     * Stays false until the starting suspended state of a run is set, either by iterateSediment or
     * by applyDeposition with stored state; while it is false, updateSediment runs its start-up
     * block.
     */
    private boolean temperatureComputed;
    /**
     * Filled by applyRecords from stored records; applyDeposition uses the stored masses only when
     * this count equals the grid's grain count.
     */
    private int gradeCount;
    private double[] suspendedSediment;
    private double[] availableSediment;
    /**
     * Holds the current suspended mass per class, rewritten at the end of iterateSediment and
     * updateSediment and printed by printSummary; applyDeposition creates it, so it must run
     * before those methods.
     */
    private ValueArray suspendedValues;
    
    protected BasinElement(Reservoir reservoir)
    {
        super(reservoir);
        // The reservoir's unit system sets the unit of the average temperature parameter.
        int unitSystem = reservoir.getUnitSystem();
        useTemperatureGage = false;
        temperatureGageName = "";
        averageTemperature = new ParameterValue(ParameterType.WATER_TEMPERATURE, unitSystem);
        // The default is given in the units of system 0 and is converted only when the reservoir
        // uses unit system 1.
        double defaultTemperature = 12.778;
        if (unitSystem == 1) {
            defaultTemperature = FileUtil.convertUnits(defaultTemperature, 130, 230);
        }
        averageTemperature.setValue(defaultTemperature, 1);
        // Creating the clear-water method here goes through setSettlingMethod, which also notifies
        // the model and listeners.
        this.setSettlingMethod(HinderedSettlingMethod.CLEAR_WATER);
    }
    
    /**
     * Copy constructor: it rebuilds the gage listener against the same gage entry and copies the
     * stored arrays, then clears temperatureComputed so the copy sets its own starting state on
     * its next run.
     */
    protected BasinElement(BasinElement other, Reservoir reservoir) {
        super(other, reservoir);
        this.useTemperatureGage = other.useTemperatureGage;
        this.averageTemperature = new ParameterValue(other.averageTemperature);
        this.temperatureGageName = other.temperatureGageName;
        this.temperatureGageListener = null;
        if (this.temperatureGageName != null && this.temperatureGageName.length() > 0) {
            // Uses the other element's listener owner when it has one; otherwise it looks the gage
            // up in the registry by name.
            DataEntry entry = other.findTemperatureGage(true);
            if (entry != null) {
                this.temperatureGageListener = new ReservoirPercentListener(this, entry);
            }
        }
        // Resolving on the other element may first refresh that element's method from its model's
        // configuration; the copy then gets its own instance built like it.
        this.erosionMethod = this.replaceErosionMethod(other.resolveErosionMethod());
        this.temperatureComputed = false;
        this.gradeCount = other.gradeCount;
        // Only non-empty arrays are copied, with this.gradeCount as the length, so each source
        // array must hold at least gradeCount entries.
        if (other.suspendedSediment != null && other.suspendedSediment.length > 0) {
            this.suspendedSediment = new double[this.gradeCount];
            System.arraycopy(other.suspendedSediment, 0, this.suspendedSediment, 0, this.gradeCount);
        }
        if (other.availableSediment != null && other.availableSediment.length > 0) {
            this.availableSediment = new double[this.gradeCount];
            System.arraycopy(other.availableSediment, 0, this.availableSediment, 0, this.gradeCount);
        }
        if (other.suspendedValues != null) {
            this.suspendedValues = new ValueArray(other.suspendedValues);
        }
    }
    
    /**
     * With no listener attached, calling getOwner2 on null throws NullPointerException, which is
     * caught here. When lookup is true the registry is then searched by name and type; when it is
     * false the result stays null.
     */
    private DataEntry findTemperatureGage(boolean lookup) {
        DataEntry entry = null;
        try {
            entry = this.temperatureGageListener.getOwner2();
        }
        catch (NullPointerException nullPointerException) {
            if (lookup) {
                entry = ProjectDataRegistry.getGageData().findGage(this.temperatureGageName, GageType.TEMPERATURE_GAGE);
            }
        }
        return entry;
    }
    
    /**
     * Detaches from the gage so it no longer calls back into this element; nulling the field keeps
     * a second dispose from detaching again.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (this.temperatureGageListener != null) {
            this.temperatureGageListener.detach();
            this.temperatureGageListener = null;
        }
    }
    
    /**
     * Only the average temperature switches unit system here; the superclass is not called.
     */
    @Override
    public void setMode(int unitSystem) {
        this.getAverageTemperature().setUnitSystem(unitSystem);
    }
    
    /**
     * Returns the superclass count plus one for each problem found here. With the gage on, an
     * empty name reports 44600 and an unresolved name reports 44601. With the gage off, an unset
     * temperature reports 44602 and a value that fails validation reports 44603. At most one
     * temperature error is counted, after which the settling method adds its own count.
     */
    @Override
    public int validateTables(MessageLog messageLog) {
        int n = super.validateTables(messageLog);
        Object[] args = { this.getModel().getName() };
        if (this.isUseTemperatureGage()) {
            String temperatureGageName = this.getTemperatureGageName();
            if (temperatureGageName != null && temperatureGageName.length() != 0) {
                if (this.findTemperatureGage(true) == null) {
                    Object[] gageArgs = { temperatureGageName };
                    this.getModel().reportError(44601, gageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    ++n;
                }
            }
            else {
                this.getModel().reportError(44600, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++n;
            }
        }
        else if (!this.getAverageTemperature().isSet()) {
            this.getModel().reportError(44602, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++n;
        }
        else if (this.getAverageTemperature().validate() != 0) {
            this.getModel().reportError(44603, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++n;
        }
        n += this.resolveErosionMethod().validate(this.getModel());
        // The first four table types pass; the next three and UNSPECIFIED_TABLE add error 44604;
        // any other value throws.
        TableType tableType = this.getModel().getRouteElement().getTableType();
        switch (tableType) {
            case ELEVATION_AREA_OUTFLOW:
            case ELEVATION_AREA:
            case ELEVATION_STORAGE_AREA:
            case ELEVATION_STORAGE_AREA_OUTFLOW:
                break;
            case ELEVATION_STORAGE:
            case ELEVATION_STORAGE_OUTFLOW:
            case STORAGE_OUTFLOW:
            case UNSPECIFIED_TABLE:
                this.getModel().reportError(44604, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++n;
                break;
            default:
                throw new IllegalArgumentException("Invalid table type: " + tableType);
        }
        return n;
    }
    
    /**
     * Does nothing unless the gage is used. Otherwise it reads the gage over the project's
     * start-to-end window at the project interval. If any value is missing, it either warns with
     * 44607 and puts in the default temperature when the compute options allow replacement, or
     * reports 44606 and throws ModelException2, which stops the compute.
     */
    private void loadTemperature() {
        if (this.isUseTemperatureGage()) {
            final Project2 project = this.getProject();
            final LocalDateTime localDateTime = project.getStartTime().getLocalDateTime();
            final LocalDateTime localDateTime2 = project.getEndTime().getLocalDateTime();
            final int interval = project.getIntervalMinutes();
            this.temperatureSeries = this.loadTemperatureSeries(this.getTemperatureGageName(), GageType.TEMPERATURE_GAGE, localDateTime, localDateTime2, interval);
            if (FileUtil.countMissing(this.temperatureSeries) > 0) {
                final Object[] args = { this.getModel().getName(), this.getTemperatureGageName() };
                if (this.getModel().getComputeOptions().isReplaceMissing()) {
                    ErrorProcessor.notifyError(44607, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    for (int i = 0; i < this.temperatureSeries.length; ++i) {
                        if (this.temperatureSeries[i] == -3.4028234663852886E38) {
                            this.temperatureSeries[i] = 12.778;
                        }
                    }
                }
                else {
                    ErrorProcessor.notifyError(44606, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new ModelException2();
                }
            }
        }
    }
    
    /**
     * Finds the starting suspended load for the first computed step by running the step's mass
     * split until it stops changing. Storage is scaled by 1000 before use. When inflow or storage
     * is not positive, suspendedValues is left as it was.
     */
    private void iterateSediment(final TimeStep timeStep) {
        final Reservoir model = this.getModel();
        final double intervalSeconds = model.getRunSettings().getIntervalMinutes() * 60.0;
        final SimulationTimeSeries inflowFlow = model.getInflowSeries();
        final SimulationTimeSeries outflowFlow = model.getOutflowSeries();
        final SimulationTimeSeries auxiliaryFlow = model.getAuxiliaryOutflowSeries();
        final SimulationTimeSeries storageSeries = model.getRouteElement().getStorageSeries();
        final boolean hasAuxiliary = model.hasAuxiliaryOutflow();
        final double inflowRate = inflowFlow.getValueAt(timeStep);
        final double storage = storageSeries.getValueAt(timeStep) * 1000.0;
        if (inflowRate > 0 && storage > 0) {
            final BaseHydraulicsProcessor baseHydraulicsProcessor = new BaseHydraulicsProcessor();
            double outflowRate = outflowFlow.getValueAt(timeStep);
            if (hasAuxiliary) {
                outflowRate += auxiliaryFlow.getValueAt(timeStep);
            }
            final double outflowVolume = outflowRate * intervalSeconds;
            // Capped at 1. For example, outflow 10 over 3600 s gives 36000; with storage 100000
            // and inflow 5 the denominator is 100000 + 18000 = 118000, so the fraction is about
            // 0.305.
            baseHydraulicsProcessor.outflowFraction = Math.min(1.0, outflowVolume / (storage + inflowRate * intervalSeconds));
            baseHydraulicsProcessor.outflowVolume = outflowVolume;
            baseHydraulicsProcessor.storage = storage;
            // Storage divided by the mean of inflow and outflow; with the numbers above, 100000 /
            // (0.5 × 15) ≈ 6667 s.
            baseHydraulicsProcessor.residenceTime = storage / (0.5 * (inflowRate + outflowRate));
            baseHydraulicsProcessor.inflow = this.getCcSeries().getValues(timeStep);
            final GradeScale2 grades = this.getGrid();
            final int gradeTotal = grades.getGrainCount();
            baseHydraulicsProcessor.suspended = new ValueArray(grades);
            baseHydraulicsProcessor.deposited = new ValueArray(grades);
            baseHydraulicsProcessor.outflow = new ValueArray(grades);
            baseHydraulicsProcessor.auxiliaryOutflow = new ValueArray(grades);
            final double tolerance = 0.01;
            final int maxIterations = 1000;
            boolean converged = false;
            // Keeps the previous pass's suspended masses so each pass can be compared with the one
            // before.
            final ValueArray previous = new ValueArray(grades);
            // repeat the step until the suspended load stops changing
            for (int j = 0; !converged && j < maxIterations; ++j) {
                this.applyCapacity(timeStep, baseHydraulicsProcessor, intervalSeconds);
                converged = true;
                for (int k = 0; k < gradeTotal; ++k) {
                    if (Math.abs(previous.getClassMass(k) - baseHydraulicsProcessor.suspended.getClassMass(k)) > tolerance) {
                        converged = false;
                        break;
                    }
                }
                previous.copyFrom(baseHydraulicsProcessor.suspended);
            }
            for (int l = 0; l < gradeTotal; ++l) {
                this.suspendedValues.setMass(l, baseHydraulicsProcessor.suspended.getClassMass(l));
            }
        }
        // The flag is set even when the step was skipped, so the start-up block runs once per run.
        this.temperatureComputed = true;
    }
    
    /**
     * Splits each class's inflow plus suspended mass into deposited, still suspended and released
     * parts, and writes them into the processor. iterateSediment and updateSediment both depend on
     * this being the one place where that split happens.
     */
    private void applyCapacity(final TimeStep timeStep, final BaseHydraulicsProcessor baseHydraulicsProcessor, final double intervalSeconds) {
        // Mass-balance assertions run only while the registry reports loaded, and only when the
        // JVM has assertions enabled.
        final boolean debug = ProjectDataRegistry.isLoaded();
        final GradeScale2 grades = this.getGrid();
        final int gradeTotal = grades.getGrainCount();
        final double residenceTime = baseHydraulicsProcessor.residenceTime;
        final double outflowFraction = baseHydraulicsProcessor.outflowFraction;
        final double outflowVolume = baseHydraulicsProcessor.outflowVolume;
        final double storage = baseHydraulicsProcessor.storage;
        // Sets the concentration before any fall velocity is computed, because computeErosion goes
        // through the same method object.
        this.resolveErosionMethod().setConcentration(this.computeFraction(baseHydraulicsProcessor));
        final double waterTemperature = this.getWaterTemperature(timeStep);
        for (int j = 0; j < gradeTotal; ++j) {
            final double inflow = baseHydraulicsProcessor.inflow.getClassMass(j);
            final double suspended = baseHydraulicsProcessor.suspended.getClassMass(j);
            final double settledBefore = 0.0;
            final double lostBefore = 0.0;
            if (debug) {
                final double balance = inflow + suspended - suspended - lostBefore - settledBefore - inflow;
                assert Math.abs(balance) < 1.0E-8 : "mass balance = " + balance;
            }
            final double diameter = grades.getGrain(j).getGeometricMean();
            final double captured = erosionRate(timeStep, diameter) * inflow;
            // The ratio is depth over fall velocity, a settling time in seconds, with
            // computeStorageChange passed in as the depth.
            final double ratio = this.computeRatio(this.computeStorageChange(timeStep), diameter, waterTemperature);
            // When the fall velocity is missing, the settling time is set just above the residence
            // time, so the capped-fraction branch divides by the residence time.
            final double settlingTime = (ratio == -3.4028234663852886E38) ? (residenceTime + 1.0) : ratio;
            double depositedNow;
            double remaining;
            double available;
            double lost;
            // If the interval outlasts the residence time, all suspended plus captured mass
            // settles and the uncaptured inflow is left to pass on.
            if (intervalSeconds > residenceTime) {
                depositedNow = suspended + captured;
                remaining = inflow - captured;
                available = 0.0;
                lost = 0.0;
            }
            else {
                depositedNow = suspended + captured;
                remaining = inflow - captured;
                lost = 0.0;
                // Settling faster than the interval also deposits everything.
                if (intervalSeconds > settlingTime) {
                    available = 0.0;
                }
                else {
                    // Otherwise only the part that settles within the interval is deposited,
                    // capped at the mass on hand. For example, with suspended 4, captured 6,
                    // interval 3600 s, settling time 7200 s and residence time 10000 s, deposited
                    // = 3600 / 7200 × 10 = 5, leaving 5 available.
                    depositedNow = intervalSeconds / Math.min(settlingTime, residenceTime) * depositedNow;
                    if (depositedNow > suspended + captured) {
                        depositedNow = suspended + captured;
                        available = 0.0;
                    }
                    else {
                        available = suspended + captured - depositedNow;
                    }
                }
            }
            double released;
            // Below a fraction of 1, the given share of available mass leaves with the uncaptured
            // inflow; for example, available 5 at 0.3 releases 1.5 and keeps 3.5. At a fraction of
            // 1 or more with real outflow, everything leaves.
            if (outflowFraction < 1.0) {
                final double passing = available * outflowFraction;
                released = remaining + passing;
                available -= passing;
            }
            else if (outflowVolume > 0.0) {
                released = remaining + available;
                available = 0.0;
            }
            else {
                released = 0.0;
            }
            // Negative leftovers are clamped to zero. When storage is below 0.01 the reservoir
            // counts as empty, so mass still suspended is deposited instead.
            double max = Math.max(available, 0.0);
            if (storage < 0.01 && max > 0.0) {
                depositedNow += max;
                max = 0.0;
            }
            if (debug) {
                // Checks that inflow plus suspended mass equals kept plus released plus deposited
                // plus lost mass, within 1e-8.
                final double balance = inflow + suspended - max - released - depositedNow - lost;
                assert Math.abs(balance) < 1.0E-8 : "mass balance = " + balance;
            }
            // Deposit is added onto what the array already holds, while suspended and outflow are
            // overwritten.
            baseHydraulicsProcessor.deposited.addMass(j, depositedNow);
            baseHydraulicsProcessor.suspended.setMass(j, max);
            // The release is split between main and auxiliary outflow by the auxiliary share of
            // total outflow.
            baseHydraulicsProcessor.outflow.setMass(j, released * (1.0 - baseHydraulicsProcessor.auxiliaryFraction));
            baseHydraulicsProcessor.auxiliaryOutflow.setMass(j, released * baseHydraulicsProcessor.auxiliaryFraction);
        }
    }
    
    /**
     * Returns the volume concentration of sediment. Each class's suspended plus inflow mass,
     * divided by the unit weight of its grain type, gives a sediment volume; the result is volume
     * / (storage + volume). For example, volume 50 with storage 950 gives 0.05. Storage of zero or
     * less returns 0.
     */
    private double computeFraction(final BaseHydraulicsProcessor baseHydraulicsProcessor) {
        final double storage = baseHydraulicsProcessor.storage;
        if (storage <= 0.0) {
            return 0.0;
        }
        final GradeScale2 grid = this.getGrid();
        // The sum is built in a separate array made from the suspended one before the inflow is
        // added in.
        final ValueArray valueVector = new ValueArray(baseHydraulicsProcessor.suspended);
        valueVector.addAll(baseHydraulicsProcessor.inflow);
        final int gradeTotal = grid.getGrainCount();
        final BasinParameters basinParameters = this.getBasinParameters();
        double volume = 0.0;
        for (int i = 0; i < gradeTotal; ++i) {
            volume += valueVector.getClassMass(i) / basinParameters.getUnitWeightFor(grid.getGrain(i).getGrainType());
        }
        return volume / (storage + volume);
    }
    
    /**
     * Subclass hook for a time step and grain diameter; applyCapacity multiplies the result by the
     * class's inflow mass to get captured mass, and the rest counts as remaining inflow.
     */
    protected abstract double erosionRate(final TimeStep p0, final double p1);
    
    /**
     * Runs one time step. It returns early with no outflow series; otherwise it splits mass with
     * applyCapacity, may redistribute the new deposit along the storage, and writes the suspended,
     * outflow, auxiliary, bottom and model outflow series.
     */
    @Override
    protected void updateSediment(final TimeStep timeStep) {
        final Reservoir model = this.getModel();
        final SimulationTimeSeries inflowFlow = model.getInflowSeries();
        final SimulationTimeSeries outflowFlow = model.getOutflowSeries();
        final SimulationTimeSeries auxiliaryFlow = model.getAuxiliaryOutflowSeries();
        final SimulationTimeSeries storageSeries = model.getRouteElement().getStorageSeries();
        final DivertedSedimentSeries inflowSeries = this.getCcSeries();
        final DivertedSedimentSeries outflowSeries = this.getAgSeries();
        if (outflowSeries == null) {
            return;
        }
        final DivertedSedimentSeries auxiliarySeries = this.getAuxiliarySeries();
        final DivertedSedimentSeries suspendedSeries = this.getSuspendedSeries();
        final DivertedSedimentSeries bottomSeries = this.getBottomSeries();
        final boolean hasAuxiliary = model.hasAuxiliaryOutflow();
        double auxiliaryRate = 0.0;
        final GradeScale2 grid = this.getGrid();
        final ValueArray outflow = new ValueArray(grid);
        final ValueArray auxiliaryOutflow = new ValueArray(grid);
        final ValueArray initialDeposit = new ValueArray(grid);
        final double intervalSeconds = this.getProject().getIntervalMinutes() * 60.0;
        outflow.clear();
        // On the first call of a run, loads temperatures, finds the starting suspended load and
        // records it, with an empty deposit.
        if (!this.temperatureComputed) {
            this.loadTemperature();
            this.iterateSediment(timeStep);
            suspendedSeries.assign(timeStep, this.suspendedValues);
            initialDeposit.clear();
            bottomSeries.accumulate(timeStep, initialDeposit);
        }
        ValueArray suspended;
        // At step index 1 the suspended state is read from the assigned values; later steps read
        // the accumulated value.
        if (timeStep.getIndex() == 1) {
            suspended = suspendedSeries.readAssigned(timeStep);
        }
        else {
            suspended = suspendedSeries.readAccumulated(timeStep);
        }
        final ValueArray deposited = bottomSeries.readAccumulated(timeStep);
        // Flows are averaged over the interval from the value at the step and the one after; for
        // example, 10 and 14 give 12.
        final double inflowRate = 0.5 * (inflowFlow.getValueAt(timeStep) + inflowFlow.getValueAfter(timeStep));
        final double outflowRate = 0.5 * (outflowFlow.getValueAt(timeStep) + outflowFlow.getValueAfter(timeStep));
        if (hasAuxiliary) {
            auxiliaryRate = 0.5 * (auxiliaryFlow.getValueAt(timeStep) + auxiliaryFlow.getValueAfter(timeStep));
        }
        final double totalOutflowRate = outflowRate + auxiliaryRate;
        // The auxiliary share of outflow; for example, auxiliary 3 of total 12 gives 0.25. With no
        // outflow at all the share is 0.
        double auxiliaryFraction;
        if (totalOutflowRate > 0.0) {
            auxiliaryFraction = auxiliaryRate / totalOutflowRate;
        }
        else {
            auxiliaryFraction = 0.0;
        }
        final ValueArray inflow = inflowSeries.readAssigned(timeStep);
        final double storage = storageSeries.getValueAt(timeStep) * 1000.0;
        final double inflowVolume = inflowRate * intervalSeconds;
        final double outflowVolume = totalOutflowRate * intervalSeconds;
        double outflowFraction;
        // Unlike iterateSediment, this fraction is not capped. When storage plus inflow volume is
        // zero it is set to 1, so any available mass is released.
        if (storage + inflowVolume > 0.0) {
            outflowFraction = outflowVolume / (storage + inflowVolume);
        }
        else {
            outflowFraction = 1.0;
        }
        this.getWaterTemperature(timeStep);
        double residenceTime;
        // With flow and storage, the residence time is storage over the mean flow; for example,
        // 36000 / 6 = 6000 s. With flow but empty storage it is 1 s. With no flow it is 1e9 s, so
        // the interval-exceeds-residence branch is skipped for any realistic interval.
        if (inflowRate + totalOutflowRate > 0.0) {
            if (storage > 0.0) {
                residenceTime = storage / (0.5 * (inflowRate + totalOutflowRate));
            }
            else {
                residenceTime = 1.0;
            }
        }
        else {
            residenceTime = 1.0E9;
        }
        final BaseHydraulicsProcessor baseHydraulicsProcessor = new BaseHydraulicsProcessor();
        baseHydraulicsProcessor.inflow = inflow;
        baseHydraulicsProcessor.outflowFraction = outflowFraction;
        baseHydraulicsProcessor.outflowVolume = outflowVolume;
        baseHydraulicsProcessor.storage = storage;
        baseHydraulicsProcessor.residenceTime = residenceTime;
        baseHydraulicsProcessor.suspended = suspended;
        baseHydraulicsProcessor.deposited = deposited;
        baseHydraulicsProcessor.auxiliaryFraction = auxiliaryFraction;
        baseHydraulicsProcessor.outflow = outflow;
        baseHydraulicsProcessor.auxiliaryOutflow = auxiliaryOutflow;
        this.applyCapacity(timeStep, baseHydraulicsProcessor, intervalSeconds);
        suspendedSeries.assign(timeStep, baseHydraulicsProcessor.suspended);
        final int gradeTotal = grid.getGrainCount();
        // Capacity update: for each class, the growth of deposit over the previously accumulated
        // deposit goes to the route element, which places what it can at the current elevation
        // into stored. The new deposit is stored plus previous. Any part above 1e-5 that was not
        // stored leaves with the outflow split by the auxiliary share, or goes back into
        // suspension when there is no outflow.
        if (this.isUpdateReservoirCapacity()) {
            final double elevation = model.getRouteElement().getElevationSeries().getValueAt(timeStep);
            final ValueArray excess = new ValueArray(grid);
            final ValueArray stored = new ValueArray(grid);
            final ValueArray previousDeposit = bottomSeries.readAccumulated(timeStep);
            for (int i = 0; i < gradeTotal; ++i) {
                excess.setMass(i, Math.max(baseHydraulicsProcessor.deposited.getClassMass(i) - previousDeposit.getClassMass(i), 0.0));
            }
            model.getRouteElement().distributeSoilFraction(excess, elevation, timeStep.getTime(), stored);
            for (int j = 0; j < gradeTotal; ++j) {
                final double totalDeposit = stored.getClassMass(j) + previousDeposit.getClassMass(j);
                baseHydraulicsProcessor.deposited.setMass(j, totalDeposit);
                final double released = excess.getClassMass(j) - stored.getClassMass(j);
                if (released > 1.0E-5) {
                    if (totalOutflowRate > 0.0) {
                        baseHydraulicsProcessor.outflow.addMass(j, released * (1.0 - auxiliaryFraction));
                        baseHydraulicsProcessor.auxiliaryOutflow.addMass(j, released * auxiliaryFraction);
                    }
                    else {
                        baseHydraulicsProcessor.suspended.addMass(j, released);
                    }
                }
            }
            suspendedSeries.assign(timeStep, baseHydraulicsProcessor.suspended);
            bottomSeries.assign(timeStep, baseHydraulicsProcessor.deposited);
        }
        // The auxiliary series is written only if it exists. The bottom series is written again
        // here, which also covers runs without the capacity update.
        outflowSeries.assign(timeStep, baseHydraulicsProcessor.outflow);
        if (auxiliarySeries != null) {
            auxiliarySeries.assign(timeStep, baseHydraulicsProcessor.auxiliaryOutflow);
        }
        bottomSeries.assign(timeStep, baseHydraulicsProcessor.deposited);
        // The model's outflow sediment set receives the main outflow only, if the set exists.
        final InflowSeriesSet outflowSediment = this.getModel().getOutflowSediment();
        if (outflowSediment != null) {
            outflowSediment.assign(timeStep, baseHydraulicsProcessor.outflow);
        }
        // Keeps suspendedValues current for printSummary.
        for (int k = 0; k < gradeTotal; ++k) {
            this.suspendedValues.setMass(k, baseHydraulicsProcessor.suspended.getClassMass(k));
        }
    }
    
    /**
     * Returns the fall velocity from the resolved settling method, using the soil parameters, cell
     * size, grain diameter and temperature.
     */
    protected double computeErosion(final double diameter, final double temperature) {
        final FallVelocityMethod soilParameters = this.getSoilParameters();
        final double cellSize = this.getCellSize();
        return this.resolveErosionMethod().fallVelocity(soilParameters, diameter, cellSize, temperature);
    }
    
    /**
     * Returns depth over velocity; a missing velocity passes through as the missing marker.
     */
    private double computeRatio(final double depth, final double diameter, final double temperature) {
        double ratio = -3.4028234663852886E38;
        final double computeErosion = this.computeErosion(diameter, temperature);
        if (computeErosion != -3.4028234663852886E38) {
            ratio = depth / computeErosion;
        }
        return ratio;
    }
    
    /**
     * With the gage on, reads the loaded series at the step index, so loadTemperature must already
     * have run. With the gage off, uses the average temperature in system units.
     */
    protected double getWaterTemperature(final TimeStep timeStep) {
        double waterTemperature;
        if (this.isUseTemperatureGage()) {
            waterTemperature = this.temperatureSeries[timeStep.getIndex()];
        }
        else {
            waterTemperature = this.averageTemperature.getSystemValue().value();
        }
        // -3.4028234663852886E38 marks a missing value
        if (waterTemperature == -3.4028234663852886E38) {
            waterTemperature = 12.778;
        }
        return waterTemperature;
    }
    
    /**
     * Reports 21904 and returns null when no gage of that name and type exists. Otherwise it reads
     * the window at the given interval and copies only the filled length of the container.
     */
    protected double[] loadTemperatureSeries(final String s, final GageType gageType, final LocalDateTime localDateTime, final LocalDateTime localDateTime2, final int interval) {
        final DataEntry entry = ProjectDataRegistry.getGageData().findGage(s, gageType);
        if (entry == null) {
            final Object[] args = { gageType.getDisplayName(), s, this.getModel().getName() };
            ErrorProcessor.notifyError(21904, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }
        final doubleArrayContainer doubleArrayContainer = new doubleArrayContainer();
        entry.getView().readValuesArray(localDateTime, localDateTime2, interval, 2, 1, doubleArrayContainer);
        final double[] tempValues = new double[doubleArrayContainer.length];
        System.arraycopy(doubleArrayContainer.array, 0, tempValues, 0, doubleArrayContainer.length);
        return tempValues;
    }
    
    /**
     * Copies only the average temperature, and only from another BasinElement; the superclass is
     * not called.
     */
    @Override
    public void copyFrom(final SedimentMethod2 sedimentMethod2) {
        if (sedimentMethod2 instanceof BasinElement) {
            final BasinElement basinElement = (BasinElement)sedimentMethod2;
            this.averageTemperature.copyFrom(basinElement.averageTemperature);
        }
    }
    
    /**
     * Scans unused lines and marks each one it handles. At EndSedimentMethod it passes the whole
     * list to the superclass and stops, so later lines are left for it; with no such line the
     * superclass is never called.
     */
    @Override
    public void applyControl(final List<ParsedLine> list) {
        final int size = list.size();
        // One ParameterValue is reused to parse each temperature line.
        final ParameterValue parameterValue = new ParameterValue();
        for (int i = 0; i < size; ++i) {
            final ParsedLine parsedLine = list.get(i);
            if (!parsedLine.used) {
                if (parsedLine.key.equalsIgnoreCase("AverageWaterTemperature")) {
                    parsedLine.used = true;
                    parameterValue.parse(parsedLine.value, 2);
                    this.setAverageTemperature(parameterValue.getValue());
                }
                else if (parsedLine.key.equalsIgnoreCase("UseWaterTemperatureGage")) {
                    parsedLine.used = true;
                    this.setUseTemperatureGage(parsedLine.value.equalsIgnoreCase("Yes"));
                }
                else if (parsedLine.key.equalsIgnoreCase("WaterTemperatureGageName")) {
                    parsedLine.used = true;
                    this.setTemperatureGageName(parsedLine.value);
                }
                else if (parsedLine.key.equalsIgnoreCase("HinderedSettlingVelocity")) {
                    // Changing the settling method also lets the new method take its fractions
                    // from the same list.
                    parsedLine.used = true;
                    this.setSettlingMethodName(parsedLine.value);
                    if (this.erosionMethod != null) {
                        this.erosionMethod.setFractions(list);
                    }
                }
                else if (parsedLine.key.equalsIgnoreCase("EndSedimentMethod")) {
                    super.applyControl(list);
                    return;
                }
            }
        }
    }
    
    /**
     * Writes the gage flag with either the gage name or the set average temperature, then the
     * settling method's own lines.
     */
    @Override
    public synchronized void printDetails(final PrintWriter printWriter) {
        super.printDetails(printWriter);
        if (this.useTemperatureGage) {
            printWriter.println("     Use Water Temperature Gage: Yes");
            final String s = this.getTemperatureGageName();
            if (s != null && s.length() > 0) {
                printWriter.println("     Water Temperature Gage Name: " + s);
            }
        }
        else {
            printWriter.println("     Use Water Temperature Gage: No");
            if (this.averageTemperature.isSet()) {
                printWriter.println("     Average Water Temperature: " + this.averageTemperature.format(2));
            }
        }
        this.resolveErosionMethod().print(printWriter);
    }
    
    /**
     * NumberSedimentGrades allocates both arrays and restarts their indexes. Later
     * SuspendedSediment and AvailableSediment lines fill them in order up to gradeCount, and extra
     * lines stay unused. Before any count, gradeCount is 0, so value lines are not taken. Values
     * are parsed as float, and a count that is not an integer makes parseInt throw. EndSediment
     * stops the scan.
     */
    @Override
    public int applyRecords(final List<ParsedLine> list) {
        int n = 0;
        final int size = list.size();
        int suspendedIndex = 0;
        int availableIndex = 0;
        for (int i = 0; i < size; ++i) {
            final ParsedLine parsedLine = list.get(i);
            if (!parsedLine.used) {
                if (parsedLine.key.compareToIgnoreCase("NumberSedimentGrades") == 0) {
                    this.gradeCount = Integer.parseInt(parsedLine.value);
                    parsedLine.used = true;
                    this.suspendedSediment = new double[this.gradeCount];
                    this.availableSediment = new double[this.gradeCount];
                    suspendedIndex = 0;
                    availableIndex = 0;
                }
                else if (parsedLine.key.compareToIgnoreCase("SuspendedSediment") == 0) {
                    if (suspendedIndex < this.gradeCount) {
                        parsedLine.used = true;
                        this.suspendedSediment[suspendedIndex] = Float.parseFloat(parsedLine.value);
                        ++suspendedIndex;
                    }
                }
                else if (parsedLine.key.compareToIgnoreCase("AvailableSediment") == 0) {
                    if (availableIndex < this.gradeCount) {
                        parsedLine.used = true;
                        this.availableSediment[availableIndex] = Float.parseFloat(parsedLine.value);
                        ++availableIndex;
                    }
                }
                else if (parsedLine.key.compareToIgnoreCase("EndSediment") == 0) {
                    parsedLine.used = true;
                    break;
                }
            }
        }
        return n;
    }
    
    /**
     * Starts a run by resetting the flag and giving suspendedValues a new, cleared array for the
     * grid. When stored state is asked for and its grade count matches the grid, the stored masses
     * are used, temperatures are loaded and the flag is set, so updateSediment skips
     * iterateSediment.
     */
    @Override
    public int applyDeposition(final TimeStep timeStep, final boolean useStoredState) {
        this.temperatureComputed = false;
        final GradeScale2 grid = this.getGrid();
        this.suspendedValues = new ValueArray(grid);
        this.suspendedValues.clear();
        if (useStoredState && this.gradeCount == grid.getGrainCount()) {
            for (int i = 0; i < this.gradeCount; ++i) {
                this.suspendedValues.setMass(i, this.suspendedSediment[i]);
            }
            this.loadTemperature();
            this.temperatureComputed = true;
        }
        return 0;
    }
    
    /**
     * Writes the grade count and one suspended-mass line per class; suspendedValues must already
     * exist.
     */
    @Override
    public int printSummary(final PrintWriter printWriter) {
        super.printSummary(printWriter);
        final GradeScale2 grid = this.getGrid();
        printWriter.println("    Number Sediment Grades: " + grid.getGrainCount());
        for (int i = 0; i < grid.getGrainCount(); ++i) {
            printWriter.println("    Suspended Sediment: " + this.suspendedValues.getClassMass(i));
        }
        printWriter.println("  End Sediment:");
        return 0;
    }
    
    public boolean isUseTemperatureGage() {
        return this.useTemperatureGage;
    }
    
    /**
     * Returns 0 without notifying when the value is unchanged; otherwise it stores the value and
     * notifies the model and listeners.
     */
    public synchronized int setUseTemperatureGage(final boolean useTemperatureGage) {
        if (this.isUseTemperatureGage() == useTemperatureGage) {
            return 0;
        }
        int n = 0;
        this.useTemperatureGage = useTemperatureGage;
        this.propagateUseGage(this.useTemperatureGage);
        return n;
    }
    
    /**
     * Returns the live object, so changes made through it do not notify listeners the way the
     * setters do.
     */
    public synchronized ParameterValue getAverageTemperature() {
        return this.averageTemperature;
    }

    // The forms the reservoir editor calls, over the members above and below.

    /** Whether the water temperature is specified by a gage; see isUseTemperatureGage. */
    public boolean isTemperatureSpecified() {
        return isUseTemperatureGage();
    }

    /**
     * Delegates to setUseTemperatureGage, so an unchanged value sends no notice.
     */
    public int setTemperatureSpecified(final boolean specified) {
        return setUseTemperatureGage(specified);
    }

    /**
     * Delegates to setTemperatureGageName, which also rebuilds the gage listener.
     */
    public int setTemperatureGage(final String name) {
        return setTemperatureGageName(name);
    }

    /** The average temperature typed in the editor; see setAverageTemperatureText. */
    public int setAverageTemperature(final String text) {
        return setAverageTemperatureText(text);
    }
    
    /**
     * Text that matches the current value, ignoring case, changes nothing. Otherwise the text is
     * parsed in the unit system from the project settings, listeners are notified even if parsing
     * reports an error, and the parse result is returned.
     */
    public synchronized int setAverageTemperatureText(final String s) {
        if (this.averageTemperature.toString().compareToIgnoreCase(s) == 0) {
            return 0;
        }
        int n = 0;
        final int unitSystem = ProjectDataRegistry.getSettings().getUnitSystem();
        n = this.averageTemperature.parse(s, unitSystem);
        this.propagateTemperature(this.averageTemperature);
        return n;
    }
    
    /**
     * An equal value is skipped; otherwise the result of setHecDouble is returned after listeners
     * are notified.
     */
    public synchronized int setAverageTemperature(final HecDouble hecDouble) {
        if (this.averageTemperature.getValue().equals(hecDouble)) {
            return 0;
        }
        int n = 0;
        n = this.averageTemperature.setHecDouble(hecDouble);
        this.propagateTemperature(this.averageTemperature);
        return n;
    }
    
    public String getTemperatureGageName() {
        return this.temperatureGageName;
    }
    
    /**
     * The name must not be null. A name that differs only in case is treated as the same and is
     * not stored. Otherwise the old listener is detached and a new one is attached if the registry
     * has the gage, then listeners are notified.
     */
    public synchronized int setTemperatureGageName(final String s) {
        if (this.temperatureGageName.compareToIgnoreCase(s) == 0) {
            return 0;
        }
        if (this.temperatureGageListener != null) {
            this.temperatureGageListener.detach();
            this.temperatureGageListener = null;
        }
        this.temperatureGageName = s;
        if (this.temperatureGageName.length() > 0) {
            final DataEntry entry = ProjectDataRegistry.getGageData().findGage(this.temperatureGageName, GageType.TEMPERATURE_GAGE);
            if (entry != null) {
                this.temperatureGageListener = new ReservoirPercentListener(this, entry);
            }
        }
        this.propagateGageName(this.temperatureGageName);
        return 0;
    }
    
    /**
     * Keeps the settling method matched to the model's configured hindered-settling method: when
     * it is missing or differs, the old one is detached and a new one is built like the configured
     * one. If the lookup throws NullPointerException, the current method stays, or a clear-water
     * method is made when there is none.
     */
    private synchronized ErosionMethodBase resolveErosionMethod() {
        try {
            final ErosionMethodBase current = this.getModel().getSedimentConfig().getHinderedSettling();
            if (this.erosionMethod == null || !this.erosionMethod.equals(current)) {
                if (this.erosionMethod != null) {
                    this.erosionMethod.detachAll();
                }
                this.erosionMethod = ErosionMethodBase.createLike(current, this.getModel());
            }
        }
        catch (NullPointerException ex) {
            if (this.erosionMethod == null) {
                this.erosionMethod = ErosionMethodBase.createForMethod(HinderedSettlingMethod.CLEAR_WATER, this.getModel());
            }
        }
        return this.erosionMethod;
    }
    
    private void setSettlingMethodName(final String s) {
        this.setSettlingMethod(HinderedSettlingMethod.fromInternalName(s));
    }
    
    /**
     * The same method is kept; otherwise the old one is detached before its replacement is created
     * and announced.
     */
    private synchronized void setSettlingMethod(final HinderedSettlingMethod hinderedSettlingMethod) {
        if (this.erosionMethod != null && this.erosionMethod.getMethod().equals(hinderedSettlingMethod)) {
            return;
        }
        if (this.erosionMethod != null) {
            this.erosionMethod.detachAll();
            this.erosionMethod = null;
        }
        this.erosionMethod = ErosionMethodBase.createForMethod(hinderedSettlingMethod, this.getModel());
        this.propagateErosionMethod();
    }
    
    /**
     * Used by the copy constructor; it always builds a new instance like the given one.
     */
    private synchronized ErosionMethodBase replaceErosionMethod(final ErosionMethodBase erosionMethodBase) {
        if (this.erosionMethod != null) {
            this.erosionMethod.detachAll();
            this.erosionMethod = null;
        }
        this.erosionMethod = ErosionMethodBase.createLike(erosionMethodBase, this.getModel());
        return this.erosionMethod;
    }
    
    /**
     * Notifies the model, then copies the listener list under its lock so callbacks run without
     * holding it. Only DamBreachOutlet listeners receive a new ParameterValue built from the
     * current one.
     */
    private void propagateTemperature(final ParameterValue parameterValue) {
        this.getModel().notifyListenersUpdated();
        List<Object> list;
        synchronized (this.getListeners()) {
            list = new ArrayList<>(this.getListeners());
        }
        final ParameterValue copy = new ParameterValue(parameterValue);
        list.stream().filter(DamBreachOutlet.class::isInstance).map(DamBreachOutlet.class::cast).forEach(conduitType -> conduitType.onValueChanged(copy));
    }
    
    /**
     * Follows the same snapshot pattern as propagateTemperature, passing the new gage flag.
     */
    private void propagateUseGage(final boolean b) {
        this.getModel().notifyListenersUpdated();
        List<Object> list;
        synchronized (this.getListeners()) {
            list = new ArrayList<>(this.getListeners());
        }
        list.stream().filter(DamBreachOutlet.class::isInstance).map(DamBreachOutlet.class::cast).forEach(conduitType -> conduitType.onEnabledChanged(b));
    }
    
    /**
     * Follows the same snapshot pattern, passing the new gage name.
     */
    private void propagateGageName(final String s) {
        this.getModel().notifyListenersUpdated();
        List<Object> list;
        synchronized (this.getListeners()) {
            list = new ArrayList<>(this.getListeners());
        }
        list.stream().filter(DamBreachOutlet.class::isInstance).map(DamBreachOutlet.class::cast).forEach(conduitType -> conduitType.onNameChanged(s));
    }
    
    private void propagateErosionMethod() {
        this.getModel().notifyListenersUpdated();
        List<Object> list;
        synchronized (this.getListeners()) {
            list = new ArrayList<>(this.getListeners());
        }
        // Each callback resolves the settling method again, so it sees the model's current
        // configuration.
        list.stream().filter(DamBreachOutlet.class::isInstance).map(DamBreachOutlet.class::cast).forEach(conduitType -> conduitType.onMethodChanged(this.resolveErosionMethod()));
    }
    
    /**
     * After the superclass, registers a temperature gage reference with the data source when a
     * name is set. The entry is included only if the listener already holds one, because no
     * registry lookup is made here.
     */
    @Override
    public void onEvent(final DataSource2 dataSource2) {
        super.onEvent(dataSource2);
        final String temperatureGageName = this.getTemperatureGageName();
        if (temperatureGageName != null && temperatureGageName.length() > 0) {
            GageReference gageReference;
            try {
                final DataEntry entry = this.findTemperatureGage(false);
                if (entry != null) {
                    gageReference = new GageReference(dataSource2, temperatureGageName, GageType.TEMPERATURE_GAGE, entry);
                }
                else {
                    gageReference = new GageReference(dataSource2, temperatureGageName, GageType.TEMPERATURE_GAGE);
                }
            }
            catch (NullPointerException nullPointerException) {
                gageReference = new GageReference(dataSource2, temperatureGageName, GageType.TEMPERATURE_GAGE);
            }
            dataSource2.addGageReference(gageReference);
        }
    }
    
    /**
     * When a temperature gage whose name matches this element's is renamed, this element takes the
     * new name and the count goes up by one.
     */
    @Override
    public int recordCount(final String s, final String temperatureGageName, final GageType gageType) {
        int n = super.recordCount(s, temperatureGageName, gageType);
        if (gageType.equals(GageType.TEMPERATURE_GAGE) && DataUtil.getNameMatcher().equals(s, this.getTemperatureGageName())) {
            this.setTemperatureGageName(temperatureGageName);
            ++n;
        }
        return n;
    }
    
    /**
     * When a temperature gage whose name matches is removed, the name is cleared, which also
     * detaches the listener, and the count goes up by one.
     */
    @Override
    public int recordCount(final String s, final GageType gageType) {
        int n = super.recordCount(s, gageType);
        if (gageType.equals(GageType.TEMPERATURE_GAGE) && DataUtil.getNameMatcher().equals(s, this.getTemperatureGageName())) {
            this.setTemperatureGageName("");
            ++n;
        }
        return n;
    }
}
