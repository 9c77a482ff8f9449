/*
 * Holds the settings of a hypothetical storm built from depths at fixed durations from 5 minutes
 * to 10 days, and turns them into precipitation for each subbasin's event record. Every setter
 * returns early when the value is unchanged; otherwise it stores the value and pushes it to the
 * dependent met methods through one of the propagate helpers, most of which also mark the model
 * modified. loadParameters reads the parsed parameter lines, derives the 10-minute, 30-minute and
 * 3-day depths, and may rescale the depths. validate checks the parameters and sets each event
 * record's minimum duration. fillStations trims and converts the depths, has a DepthAreaCalculator
 * distribute them, and hands the result to each subbasin's EventRecord. Most state is guarded by
 * the object monitor, but the depth-area method has its own ReentrantLock.
 */
package hms.model.met.gridded;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.intContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterType;
import hms.ParameterValue;
import hms.model.ModelException2;
import hms.model.data.DataContext;
import hms.model.data.DataSource2;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetMethod;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A frequency-based hypothetical storm
 */
public class FrequencyHypotheticalMethod extends hms.model.met.gridded.PrecipMethod
implements DurationDepthSource, PrecipMethodContract
{
    /**
     * Records the ClassCastException raised when a dependent or a station is not of the expected
     * type, in validate and in the cast-style propagate helpers.
     */
    private static final Logger LOGGER = Logger.getLogger(FrequencyHypotheticalMethod.class.getName());

    // This *must* be in ascending order.  There is code that relies upon it.
    public static final int[] DURATIONS_MINUTES = {
        5,
        10, 
        15, 
        30,
        60,      // 1 hr.
        2*60,    // 2 hr.
        3*60,    // 3 hr.
        6*60,    // 6 hr.
        12*60,   // 12 hr.
        24*60,   // 1 day
        2*24*60, // 2 day
        3*24*60, // 3 day
        4*24*60, // 4 day
        7*24*60, // 7 day
       10*24*60, // 10 day
    };

    /**
     * A PERCENT value filled from the ExceedenceFrequency key; setAreaSize leaves anything below
     * 10 undefined, and loadParameters uses its integer value to choose the return-period scaler.
     */
    private final ParameterValue areaSize;
    /**
     * Used by fillStations for every subbasin when userSpecifiedArea is set and this value is
     * defined and not negative; validate hands a copy to the depth-area method.
     */
    private final ParameterValue stormSize;
    /**
     * In minutes; fillStations accepts only values equal to an entry of DURATIONS_MINUTES and
     * throws ModelException2 for any other.
     */
    private final ParameterValue totalDuration;

    /**
     * Set only from the ConvertFromAnnualSeries key; when set without convertToAnnual,
     * loadParameters only warns (20052).
     */
    private boolean convertFromAnnual;
    /**
     * When set without convertFromAnnual and with a positive areaSize, loadParameters scales the
     * depths through a ReturnPeriodScaler.
     */
    private boolean convertToAnnual;
    /**
     * When true and stormSize is usable, one distribution serves all subbasins; when false,
     * fillStations uses each event record's own storm size and fails if that is undefined.
     */
    private boolean userSpecifiedArea;
    /**
     * True means the shared depths map is used for every subbasin; false means each EventRecord's
     * own depth array is distributed instead.
     */
    private boolean uniformDepthDuration;
    /**
     * Only stored, propagated to dependents and written out; no computation in this class reads
     * it.
     */
    private boolean resortSymmetric;

    /**
     * Handed to the calculator as an integer through setPeak in fillStations.
     */
    private final ParameterValue percentBeforePeak;
    /**
     * Returned as the shortest duration; fillStations compares it with the run time step only to
     * raise warnings.
     */
    private final ParameterValue timeInterval;
    /**
     * A LinkedHashMap so iteration follows insertion order: the constructors insert every
     * DURATIONS_MINUTES entry in ascending order, and later puts of those keys keep their
     * position, so getDepthArray and writeParameters stay in duration order. A key from a
     * "depthNN" line that is not in the table is appended after the 10-day entry.
     */
    private final Map<Integer, HecDouble> depths; // Key = duration (minutes)
    /**
     * Changed only through setStormType, which tells dependents through onStormType.
     */
    private StormType2 stormType;

    // Guards depthAreaMethod
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Read and replaced only while holding lock, so getDepthAreaMethod can be called from methods
     * that do not take the object monitor.
     */
    private DepthAreaMethod depthAreaMethod;

    /**
     * Starts with a user-specified area, one depth-duration curve for the whole basin, a
     * 1440-minute total duration, 50 percent before the peak, a fresh HecDouble for every duration
     * in the table, and no depth-area reduction.
     */
    FrequencyHypotheticalMethod(MetModel p_model) {
        super(p_model);

        this.stormType = StormType2.HYDRO_35_TP_40_49;
        this.userSpecifiedArea = true;
        this.stormSize = new ParameterValue(ParameterType.AREA, this.getUnitSystem());
        // That constructor takes its number as decimals, so the area is given the met model's unit
        // system here (the depth-area reductions read it in mi2).
        this.stormSize.setUnitSystem(this.getUnitSystem());
        this.uniformDepthDuration = true;
        this.areaSize = new ParameterValue(ParameterType.PERCENT, this.getUnitSystem());
        this.totalDuration = new ParameterValue(ParameterType.DURATION, this.getUnitSystem());
        this.totalDuration.setValue("1440", 2);   // 24 hours
        this.percentBeforePeak = new ParameterValue(ParameterType.PERCENT, this.getUnitSystem());
        this.percentBeforePeak.setValue("50", 2);
        this.timeInterval = new ParameterValue(ParameterType.DURATION, this.getUnitSystem());
        this.resortSymmetric = false;

        // Filling keys in table order fixes the map's iteration order that getDepthArray relies
        // on.
        this.depths = new LinkedHashMap<>();
        for (int duration : DURATIONS_MINUTES) {
            this.depths.put(duration, new HecDouble());
        }

        // depthAreaMethod is still null here, so the call always builds a NoDepthAreaReduction and
        // announces it to dependents.
        this.setDepthAreaMethod(DepthAreaMethodType.NONE);
    }

    /**
     * Builds new ParameterValue and HecDouble objects from the source's values so later edits of
     * one method do not change the other; the depth-area method is rebuilt for this owner.
     */
    FrequencyHypotheticalMethod(
            FrequencyHypotheticalMethod p_method,
            MetModel p_model)
    {
        super(p_method, p_model);

        this.stormType = p_method.getStormType();
        this.userSpecifiedArea = p_method.userSpecifiedArea;
        this.stormSize = new ParameterValue(p_method.stormSize);
        this.uniformDepthDuration = p_method.uniformDepthDuration;
        this.areaSize = new ParameterValue(p_method.areaSize);
        this.totalDuration = new ParameterValue(p_method.getTotalDuration());
        this.percentBeforePeak = new ParameterValue(p_method.getPercentBeforePeak());
        this.timeInterval = new ParameterValue(p_method.getTimeInterval());
        this.resortSymmetric = p_method.resortSymmetric;

        this.depths = new LinkedHashMap<>();
        for (int duration : DURATIONS_MINUTES) {
            // Every table key is present in the source because both constructors insert all of
            // them, so get never returns null here.
            this.depths.put(duration, new HecDouble(p_method.depths.get(duration)));
        }

        // A null source method yields NONE; only a user-specified method carries data over from
        // the source.
        this.depthAreaMethod = this.copyDepthAreaMethod(p_method.getDepthAreaMethod());
    }

    /**
     * Unlike the other setters it is private and is reached only from loadParameters;
     * propagateStormType does not mark the model modified.
     */
    private synchronized void setStormType(StormType2 p_value) {

        if (this.stormType == p_value) {
            return;
        }

        this.stormType = p_value;
        this.propagateStormType(this.stormType);
    }

    private synchronized StormType2 getStormType() {
        return this.stormType;
    }

    /**
     * Returns 0 without touching anything when the new value equals the stored one. Otherwise the
     * return is the status of setValue, even when the value is cleared just after. Example:
     * setting 4 stores 4, then finds it below 10 and leaves the area undefined, so a second call
     * with 4 compares against the undefined value and runs again. No dependent is told of the
     * change.
     */
    public synchronized int setAreaSize(HecDouble p_value) {

        if (this.areaSize.toHecDouble().equals(p_value)) {
            return 0;
        }

        int ret = this.areaSize.setValue(p_value);
        // Values below 10 are left undefined
        if (this.areaSize.isDefined() && this.areaSize.lessThan(10.0)) {
            HecDouble unset = new HecDouble();
            this.areaSize.setValue(unset);
        }
        return ret;
    }

    /** The exceedance frequency of the storm, percent (the ExceedenceFrequency the file gives). */
    public int setFrequency(HecDouble p_percent) {
        // A frequency below 10 percent therefore ends up undefined.
        return this.setAreaSize(p_percent);
    }

    /**
     * A standard frequency (50, 20 or 10 percent) has its partial-duration depths converted to the
     * annual series; others are taken as they are.
     */
    public void setStandardFrequency(boolean p_standard) {
        // Has effect only when the flag changes; dependents then receive it through
        // setConvertToAnnual.
        this.setConvertToAnnual(p_standard);
    }

    /** One depth-duration curve for the whole basin rather than one for each subbasin. */
    public boolean isBasinLevel() {
        return this.isUniformDepthDuration();
    }

    /**
     * Always returns true. The size is copied in and listeners are notified, but unlike
     * setStormSize no dependent method is updated and the model is not marked modified.
     */
    @Override
    public synchronized boolean isCompatible(ParameterValue p_stormSize){
        this.stormSize.copyFrom(p_stormSize);
        this.notifyListenersChanged();
        return true;
    }

    /**
     * Returns 0 when the size is unchanged; otherwise it returns the status of setValue and every
     * dependent receives a new ParameterValue built from the stored size.
     */
    public synchronized int setStormSize(HecDouble p_size) {
        if (this.stormSize.toHecDouble().equals(p_size)) {
            return 0;
        }

        int ret = this.stormSize.setValue(p_size);
        this.propagateStormSize();
        return ret;
    }

    /**
     * Set the storm size from its string form.
     *
     */
    public synchronized int setStormSize(String p_size) {
        // The comparison is made against the current value's text, ignoring case, so "100" and a
        // stored value printing as "100.0" count as different and the value is parsed again.
        if (this.stormSize.toString().compareToIgnoreCase(p_size) == 0) {
            return 0;
        }

        // The digit count comes from the project settings, while loadParameters always parses with
        // 2.
        int totalDigits = ProjectDataRegistry.getSettings().getSignificantDigits();
        int ret = this.stormSize.setValue(p_size, totalDigits);
        this.propagateStormSize();

        return ret;
    }

    /**
     * Private and reached only from loadParameters.
     */
    private synchronized void setConvertFromAnnual(boolean p_value) {
        if (this.convertFromAnnual == p_value) {
            return;
        }

        this.convertFromAnnual = p_value;
        this.propagateConvertFromAnnual(this.convertFromAnnual);
    }

    public synchronized void setConvertToAnnual(boolean p_value) {
        if (this.convertToAnnual == p_value) {
            return;
        }

        this.convertToAnnual = p_value;
        this.propagateConvertToAnnual(this.convertToAnnual);
    }

    /**
     * Dependents read the new flag straight from the field inside propagateUserSpecifiedArea.
     */
    public synchronized void setUserSpecifiedArea(boolean p_spec_area) {
        if (this.userSpecifiedArea == p_spec_area) {
            return;
        }

        this.userSpecifiedArea = p_spec_area;
        this.propagateUserSpecifiedArea();
    }

    /**
     * Controls whether the hyetographs are re-sorted symmetrically.
     * 
     * @param p_value
     */
    public void setResortSymmetric( boolean p_value ){
        // This setter does not take the object monitor, unlike the other flag setters.
        if (this.resortSymmetric == p_value) {
            return;
        }
        this.resortSymmetric = p_value;
        this.propagateResort(this.resortSymmetric);
    }

    /**
     * Turning the flag on gives every subbasin EventRecord an empty depth map, so per-subbasin
     * depths are dropped; turning it off leaves each record's depths as they are.
     */
    public synchronized void setUniformDepthDuration(boolean p_value) {
        if (this.uniformDepthDuration == p_value) {
            return;
        }

        this.uniformDepthDuration = p_value;
        // Subbasins whose precipitation is not an EventRecord are passed over by the filter.
        if (p_value) {
            this.getModel().getSubbasins().stream()
                    .map(SubbasinMet::getPrecipitation)
                    .filter(EventRecord.class::isInstance)
                    .map(EventRecord.class::cast)
                    .forEach(event -> event.setDepths(new HashMap<>()));
        }
        // Runs after the records are cleared, so dependents see the flag only once the
        // per-subbasin depths are gone.
        this.propagateUniformDepth();
    }

    /**
     * The new value is stored and propagated before it is checked, so a duration of 0 is kept and
     * sent to dependents yet the call returns -1.
     */
    public synchronized int setTotalDuration(HecDouble p_totalDuration) {
        if (this.totalDuration.toHecDouble().equals(p_totalDuration)) {
            return 0;
        }

        this.totalDuration.setValue(p_totalDuration);
        this.propagateTotalDuration();

        // Any positive integer duration returns 0, even one that is not in DURATIONS_MINUTES;
        // fillStations rejects such a duration later.
        if (this.totalDuration.intValue() > 0) {
            return 0;
        }

        return -1;
    }

    /**
     * Set the total duration.  p_duration should be a string that represents a duration.
     *
     */
    public synchronized int setTotalDuration(String p_duration) {
        // Same flow as the HecDouble form, parsed with the project's significant-digit setting.
        if (this.totalDuration.toString().compareToIgnoreCase(p_duration) == 0) {
            return 0;
        }

        int totalDigits = ProjectDataRegistry.getSettings().getSignificantDigits();
        this.totalDuration.setValue(p_duration, totalDigits);
        this.propagateTotalDuration();

        if (this.totalDuration.intValue() > 0) {
            return 0;
        }

        return -1;
    }

    /**
     * Set time interval in minutes.  The time interval must be zero or positive.
     *
     * Returns -1 if the time interval is negative.
     */
    public synchronized int setTimeInterval(HecDouble p_timeInterval) {
        // The equality test comes first, so passing the current value returns 0 even when it is
        // negative.
        if (this.timeInterval.toHecDouble().equals(p_timeInterval)) {
            return 0;
        }

        // A negative interval is refused before anything is stored or propagated; zero is
        // accepted.
        if (p_timeInterval.value() < 0.0) {
            return -1;
        }

        int ret = this.timeInterval.setValue(p_timeInterval);
        this.propagateTimeInterval();

        return ret;
    }

    /**
     * Set time interval.  p_timeInterval is a string that represents a duration in minutes.
     *
     */
    public synchronized int setTimeInterval(String p_timeInterval) {
        // There is no sign check in the string form; the result is the status from setValue.
        if (this.timeInterval.toString().compareToIgnoreCase(p_timeInterval) == 0) {
            return 0;
        }

        int totalDigits = ProjectDataRegistry.getSettings().getSignificantDigits();
        int ret = this.timeInterval.setValue(p_timeInterval, totalDigits);
        this.propagateTimeInterval();

        return ret;
    }

    /**
     * Time as a percentage; negative values are rejected.
     *
     */
    public synchronized int setPercentBeforePeak(HecDouble p_percent) {
        // As with the time interval, the unchanged test runs before the negative check.
        if (this.percentBeforePeak.toHecDouble().equals(p_percent)) {
            return 0;
        }

        // Only negatives are refused; the value is not capped at 100 here, and validate calls the
        // parameter's own validate.
        if (p_percent.value() < 0.0) {
            return -1;
        }

        int ret = this.percentBeforePeak.setValue(p_percent);
        this.propagatePercentBeforePeak();

        return ret;
    }

    /**
     * Time as a percentage, given as a string.
     *
     */
    public synchronized int setPercentBeforePeak(String p_percent) {
        // No sign check in the string form; the status of setValue is returned.
        if (this.percentBeforePeak.toString().compareToIgnoreCase(p_percent) == 0) {
            return 0;
        }

        int totalDigits = ProjectDataRegistry.getSettings().getSignificantDigits();
        int ret = this.percentBeforePeak.setValue(p_percent, totalDigits);
        this.propagatePercentBeforePeak();

        return ret;
    }

    /**
     * A duration absent from the map is compared with a fresh HecDouble, and Objects.equals copes
     * with a null value.
     */
    @Override
    public synchronized void setDepth(int duration, HecDouble value) {
        HecDouble old = this.depths.getOrDefault(duration, new HecDouble());
        if (Objects.equals(old, value)) {
            return;
        }

        // The caller's HecDouble object is stored itself, so later changes to that object alter
        // this depth; a duration not in the table is appended at the end of the map order.
        this.depths.put(duration, value);
        // Every dependent receives the whole depth array rebuilt in map order, not just the
        // changed entry.
        this.propagateDepths();
    }

    /**
     * Use the passed in time value to update any appropriate times/durations
     * for this method and any owned objects
     *
     * @param p_nTimeStepMinutes
     *
     */
    public synchronized void updateForTimeStep(int p_nTimeStepMinutes) {

        // Each scalar parameter adjusts itself to the run's time step first.
        this.stormSize.updateForTimeStep(p_nTimeStepMinutes);
        this.totalDuration.updateForTimeStep(p_nTimeStepMinutes);
        this.percentBeforePeak.updateForTimeStep(p_nTimeStepMinutes);
        this.timeInterval.updateForTimeStep(p_nTimeStepMinutes);

        // update the time varying parameters in the array
        int length = this.depths.size();
        // The loop walks DURATIONS_MINUTES by index up to the map's size, so with the usual 15
        // entries every table duration is visited once.
        if (length > 0) {
            // One DEPTH ParameterValue is reused for all durations: it takes a depth, converts it
            // for the time step, and the result is written back into the map's own HecDouble with
            // set, so the map keeps the same objects.
            ParameterValue temp = new ParameterValue(ParameterType.DEPTH, this.getUnitSystem());
            for (int p = 0; p < length; p++) {
                int duration = DURATIONS_MINUTES[p];
                temp.setValue(this.depths.get(duration));
                this.depths.get(duration).set(
                        temp.valueForTimeStep(p_nTimeStepMinutes).value());
            }
        }

        // Update the depth-area reduction method
        DepthAreaMethod method = this.getDepthAreaMethod();
        // Skipped when no depth-area method has been built.
        if (method != null) {
            method.updateForTimeStep(p_nTimeStepMinutes);
        }
    }

    @Override
    public int replaceDataVariables(
            String p_sElementName_1,
            String p_sElementName_2,
            PairedDataType position) {
        // The count is the base class's result plus the issues the depth-area method finds for the
        // same pair of names; the method is dereferenced without a null check.
        return super.replaceDataVariables(p_sElementName_1, p_sElementName_2, position)
                + this.getDepthAreaMethod().countIssues(p_sElementName_1, p_sElementName_2, position);
    }

    @Override
    public void setDataSource(DataSource2 object) {
        // The base class handles the data first, then the depth-area method gets the same object.
        super.setDataSource(object);
        this.applyDataToMethod(object);
    }

    // The names the card import and the editors use: the storm duration is the total duration,
    // the intensity duration the time interval, and the intensity position the percent of the
    // duration before the peak.

    public ParameterValue getStormDuration() {
        return getTotalDuration();
    }

    public ParameterValue getIntensityDuration() {
        return getTimeInterval();
    }

    /**
     * Unlike setStormSize(String), this takes an already parsed value and goes through the
     * HecDouble setter.
     */
    public int setStormArea(HecDouble p_area) {
        return setStormSize(p_area);
    }

    public int setStormDuration(String p_duration) {
        return setTotalDuration(p_duration);
    }

    public int setIntensityDuration(String p_duration) {
        return setTimeInterval(p_duration);
    }

    public int setIntensityPosition(String p_percent) {
        return setPercentBeforePeak(p_percent);
    }

    public PrecipMethodType getType() {
        return getMethodType();
    }

    /**
     * Like the other ParameterValue getters in this class, it hands out a new object built from
     * the field, so callers change the method only through the setters.
     */
    public synchronized ParameterValue getAreaSize() {
        // Return a copy so this.areaSize stays protected.
        return new ParameterValue(this.areaSize);
    }

    public synchronized boolean isUserSpecifiedArea() {
        return this.userSpecifiedArea;
    }

    public synchronized ParameterValue getStormSize(){
        return new ParameterValue(this.stormSize);
    }

    public synchronized boolean isUniformDepthDuration() {
        return this.uniformDepthDuration;
    }

    public synchronized boolean isResortSymmetric() {
        return this.resortSymmetric;
    }

    public synchronized boolean isConvertFromAnnual() {
        return this.convertFromAnnual;
    }

    public synchronized boolean isConvertToAnnual() {
        return this.convertToAnnual;
    }

    /** The shortest duration of the depths: the time interval. */
    @Override
    public ParameterValue getShortestDuration() {
        // The same copy getTimeInterval returns, under the DurationDepthSource name.
        return getTimeInterval();
    }

    /** The longest duration of the depths: the total duration. */
    @Override
    public ParameterValue getLongestDuration() {
        return getTotalDuration();
    }

    public synchronized ParameterValue getTotalDuration() {
        return new ParameterValue(this.totalDuration);
    }

    public synchronized ParameterValue getTimeInterval() {
        return new ParameterValue(this.timeInterval);
    }

    public synchronized ParameterValue getPercentBeforePeak() {
        return new ParameterValue(this.percentBeforePeak);
    }

    /**
     * Unlike the ParameterValue getters, this returns the stored HecDouble itself, so changing it
     * changes the depth without propagation; a missing duration yields a fresh HecDouble that is
     * not put in the map.
     */
    @Override
    public synchronized HecDouble getDepth(int duration) {
        return this.depths.getOrDefault(duration, new HecDouble());
    }

    /**
     * Values follow the map's iteration order, normally the 15 table durations in ascending order;
     * the method does not take the object monitor.
     */
    @Override
    public HecDoubleArray getDepthArray() {
        double[] array = this.depths.values().stream()
                .mapToDouble(HecDouble::value)
                .toArray();
        return new HecDoubleArray(array);
    }

    @Override
    public PrecipMethodType getMethodType() {
        return PrecipMethodType.FREQ_HYPOTHETICAL;
    }

    @Override
    public boolean isStormBased() {
        return true;
    }

    /**
     * Asking again for the current type returns inside the try with nothing propagated, and
     * finally still releases the lock. A different type replaces the method, and dependents are
     * told only after the lock is released, so their callbacks run without it held.
     */
    public void setDepthAreaMethod(DepthAreaMethodType p_depth_method) {
        this.lock.lock();
        try {
            if (this.depthAreaMethod != null) {
                if (this.depthAreaMethod.getType().equals(p_depth_method)) {
                    return;
                }
                this.depthAreaMethod = null;
            }
            this.depthAreaMethod = this.createDepthAreaMethod(p_depth_method);
        } finally {
            this.lock.unlock();
        }

        this.propagateDepthAreaMethod(p_depth_method);
    }

    /**
     * NONE, TP_40_TP_49 and USER_SPECIFIED are built for this owner; any other type, UNDEFINED
     * included, throws IllegalArgumentException, which is why loadParameters checks for UNDEFINED
     * first.
     */
    private DepthAreaMethod createDepthAreaMethod(DepthAreaMethodType p_depth_method) {
        DepthAreaMethod depth;
        switch(p_depth_method) {
        case NONE:
            depth = new NoDepthAreaReduction(this);
            break;
        case TP_40_TP_49:
            depth = new TP40ReductionMethod(this);
            break;
        case USER_SPECIFIED:
            depth = new UserDepthAreaReduction(this);
            break;
        default:
            throw new IllegalArgumentException("Unknown depth-area reduction method: " + p_depth_method);
        }
        return depth;
    }

    /**
     * Copy the p_source into a new object.  This can be null
     */
    private DepthAreaMethod copyDepthAreaMethod(DepthAreaMethod p_source) {
        // A null source is treated as NONE, so the copy constructor always ends with a method
        // unless the type is unknown.
        DepthAreaMethodType type = DepthAreaMethodType.NONE;
        if (p_source != null) {
            type = p_source.getType();
        }

        DepthAreaMethod depth;
        switch(type) {
        case NONE:
            depth = new NoDepthAreaReduction(this);
            break;
        case TP_40_TP_49:
            depth = new TP40ReductionMethod(this);
            break;
        case USER_SPECIFIED:
            // Only the user-specified method copies state from the source; the other two are built
            // fresh because they are made from the owner alone.
            depth = new UserDepthAreaReduction((UserDepthAreaReduction)p_source, this);
            break;
        default:
            throw new IllegalArgumentException("Unknown depth-area reduction method: " + type);
        }
        return depth;
    }

    /**
     * Returns the live object, not a copy; the lock covers only the read of the field.
     */
    public DepthAreaMethod getDepthAreaMethod() {
        this.lock.lock();
        try {
            return this.depthAreaMethod;
        } finally {
            this.lock.unlock();
        }
    }    

    /**
     * UNDEFINED here means no method object exists, and validate reports that as error 20047.
     */
    public DepthAreaMethodType getDepthAreaType() {
        DepthAreaMethod base =this.getDepthAreaMethod();
        if ( base != null ){
            return base.getType();
        }
        return DepthAreaMethodType.UNDEFINED;
    }

    /**
     * Any exception while building the record is reported as error 20227 with the subbasin name,
     * and null is returned instead of a series.
     */
    @Override
    public synchronized PrecipEvent createSeries(SubbasinMet p_subbasin) {
        try {
            return new EventRecord(this.getUnitSystem(), p_subbasin);
        } catch (Exception e) {
            Object[] args = new Object[] {p_subbasin.getName()};
            ErrorProcessor.notifyError(20227, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }
    }

    public synchronized PrecipEvent copyEvent(PrecipEvent p_toCopy, SubbasinMet p_subbasin) {
        try {
            // The cast sits inside the try, so an event that is not an EventRecord is also
            // reported as 20227 and yields null.
            return new EventRecord((EventRecord)p_toCopy, p_subbasin);
        } catch (Exception e) {
            Object[] args = new Object [] {p_subbasin.getName()};
            ErrorProcessor.notifyError(20227, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            return null;
        }
    }

    /**
     * A computed series is just a copy of the given event for the subbasin; the context is not
     * used.
     */
    @Override
    public PrecipEvent createComputedSeries(PrecipEvent toCopy, SubbasinMet p_subbasin, DataContext context) {
        return this.copyEvent(toCopy, p_subbasin);
    }

    /**
     * Passes the data on to the depth-area method, if there is one.
     *
     */
    public void applyDataToMethod(DataSource2 p_item) {
        // Any NullPointerException is dropped, whether it comes from a missing depth-area method
        // or from inside applyData.
        try {
            this.getDepthAreaMethod().applyData(p_item);
        }
        catch (NullPointerException nulle) {
            // If this data type is not handled then ignore it
        }
    }

    @Override
    public int validate(List<SubbasinMet> p_subbasins) {
        int errors = 0;

        // return <number of errors>
        ParameterValue userDefinedStormSize;
        // A user-specified area needs a defined storm size (20045); without the flag the storm
        // size is not checked here.
        if (this.userSpecifiedArea && !this.stormSize.isDefined()) {
            ErrorProcessor.notifyError(20045, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        }

        // Duration Variables
        if (this.uniformDepthDuration) {
            // With the usual 15 map entries only the size > 1 branch is reached, and at most one
            // of 20024 and 20025 is reported because of the else-if.
            if (depths.size() == 0) {
                this.reportError(20028, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
            else if (depths.size() > 1) {
                if (this.isStartAboveEnd()) {
                        this.reportError(20024, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        errors++;
                } else if (this.hasDecreasingDepth()) {
                        this.reportError(20025, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        errors++;
                }
            }

            // Only the depth whose duration equals the total duration is checked: for 1440 minutes
            // the 1-day depth must be defined and at least 0.000001 (20030). A total duration
            // missing from the table skips the check.
            for (int minutes : DURATIONS_MINUTES) {
                if (this.totalDuration.intValue() == minutes) {
                    if (!this.depths.get(minutes).isDefined() 
                            || this.depths.get(minutes).value() < 0.000001) {
                        this.reportError(20030, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        errors++;
                    }
                    break;
                }
            }
        }

        Object[] args = null;

        // An undefined area size is allowed; only a defined one must pass its own validation
        // (20032).
        if (this.areaSize.isDefined() && this.areaSize.validate() != 0) {
            this.reportError(20032, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            errors++;
        }

        // Total duration, time interval and percent before peak each get one code for undefined
        // and another for an invalid value.
        if (!this.totalDuration.isDefined()) {
            this.reportError ( 20033, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
            errors++;
        } else {
            if (this.totalDuration.validate() != 0) {
                this.reportError(20034, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
                errors++;
            }
        }

        if (!this.timeInterval.isDefined()) {
            this.reportError(20037, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else {
            if (this.timeInterval.validate() != 0) {
                this.reportError(20038, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
        }

        if (!this.percentBeforePeak.isDefined()) {
            this.reportError(20039, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else {
            if (this.percentBeforePeak.validate() != 0) {
                this.reportError(20040, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errors++;
            }
        }

        // The depth-area method is given a copy of the storm size before it validates itself
        // against this method.
        if (this.getDepthAreaType() == DepthAreaMethodType.UNDEFINED) {
            this.reportError(20047, new Object[]{}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errors++;
        } else {
            userDefinedStormSize = this.getStormSize();
            DepthAreaMethod depth = this.getDepthAreaMethod();
            depth.setStormSize(userDefinedStormSize);
            errors += depth.validate(this);
        }

        // Apply the minimum duration to each event record
        List<?> events = this.getStations();
        // With a single basin-wide curve every record gets Integer.MIN_VALUE as its minimum; with
        // per-subbasin curves each gets the total duration.
        if (events != null) {
            int minimum = Integer.MIN_VALUE;
            if (!this.uniformDepthDuration) {
                minimum = this.totalDuration.intValue();
            }

            for (Object event : events) {
                try {
                    ((EventRecord) event).setDuration(minimum);
                } catch (ClassCastException e) {
                    // A station that is not an EventRecord is logged and skipped rather than
                    // counted as an error.
                    LOGGER.log(Level.WARNING, e, e::getMessage);
                }
            }
        }

        // The base class's error count is added last.
        return errors + super.validate(p_subbasins);
    }

    /**
     * Calculates high-resolution, depth/area-adjusted precipitation 
     * for the given subbasins and stores the 
     * precipitation in the subbasins' event records.
     * 
     * @param p_subbasins  list of SubbasinsMet objects
     * 
     * @return integer error/status code 
     */
    @Override
    public int fillStations(
            List<SubbasinMet> p_subbasins,
            String p_sFileName) {

        // Returns 0 or the first non-zero status from EventRecord.applyDepths, -1 when a needed
        // storm size is missing, and throws ModelException2 for a total duration outside the
        // table.
        int nNumberBaseIncrements = 0;

        // Skip the computation if the run period has not been set up yet
        HecTime startDateTime;
        // The project time window supplies both the start time here and the time step further
        // down.
        startDateTime = this.getProject().getTimeWindow().getStartTime();
        
        // When the start is later than the latest time the subbasins have, nothing is computed or
        // written and 0 is returned.
        if (startDateTime.isDefined() 
                && startDateTime.greaterThan(this.getLatestTime(p_subbasins))) {
            return 0;  // run period not yet updated
        }

        // Deal with depths
        int maxDuration = Math.min(this.depths.size(), DURATIONS_MINUTES.length);
        double[] dais = new double[maxDuration];

        int p;
        for (p = 0; p < maxDuration; p++) {
            dais[p] = this.depths.get(DURATIONS_MINUTES[p]).value();
        }
        // Scans from the longest duration down and stops at the last positive depth. Example:
        // depths positive up to 1440 minutes (index 9) and zero beyond gives maxDuration 10; with
        // no positive depth it keeps its earlier value.
        for (p = maxDuration - 1; p >= 0; p--) {
            if (dais[p] > 0.0) {
                maxDuration = p + 1;
                break;
            }
        }
        // Caps maxDuration at the position of the total duration in the table plus one. Example:
        // 360 minutes is the 8th entry, so a count of 12 drops to 8 while a count of 5 stays 5.
        int nDuration = this.totalDuration.intValue();
        switch (nDuration) {
        case 5:
            maxDuration = (maxDuration >= 1) ? 1 : maxDuration;
            break;
        case 10:
            maxDuration = (maxDuration >= 2) ? 2 : maxDuration;
            break;
        case 15:
            maxDuration = (maxDuration >= 3) ? 3 : maxDuration;
            break;
        case 30:
            maxDuration = (maxDuration >= 4) ? 4 : maxDuration;
            break;
        case 60:
            maxDuration = (maxDuration >= 5) ? 5 : maxDuration;
            break;
        case 2 * 60:
            maxDuration = (maxDuration >= 6) ? 6 : maxDuration;
            break;
        case 3 * 60:
            maxDuration = (maxDuration >= 7) ? 7 : maxDuration;
            break;
        case 6 * 60:
            maxDuration = (maxDuration >= 8) ? 8 : maxDuration;
            break;
        case 12 * 60:
            maxDuration = (maxDuration >= 9) ? 9 : maxDuration;
            break;
        case 24 * 60:
            maxDuration = (maxDuration >= 10) ? 10 : maxDuration;
            break;
        case 2 * 24 * 60:
            maxDuration = (maxDuration >= 11) ? 11 : maxDuration;
            break;
        case 3 * 24 * 60:
            maxDuration = (maxDuration >= 12) ? 12 : maxDuration;
            break;
        case 4 * 24 * 60:
            maxDuration = (maxDuration >= 13) ? 13 : maxDuration;
            break;
        case 7 * 24 * 60:
            maxDuration = (maxDuration >= 14) ? 14 : maxDuration;
            break;
        case 10 * 24 * 60:
            maxDuration = (maxDuration >= 15) ? 15 : maxDuration;
            break;
        default:
            // A total duration missing from the table stops the computation here.
            throw new ModelException2();
        }

        // maxDuration is used only here: just the first maxDuration entries of dais are converted
        // when the unit system is anything other than 2, and the whole array is still passed to
        // distribute.
        if (this.getUnitSystem() != 2) {
            HecDataConversion.convertDoubleUnits(dais, maxDuration, 201, 101);
        }

        // Adjust time
        intContainer numberDADs = new intContainer();
        // A mismatch between the run time step and the time interval gives a warning only; 20043
        // when the step is shorter, 20044 when it is longer.
        int nTimeStepMinutes = this.getProject().getTimeWindow().getTimeStep();
        if (nTimeStepMinutes < this.timeInterval.intValue()) {
            ErrorProcessor.notifyError(20043, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        if (nTimeStepMinutes > this.timeInterval.intValue()) {
            ErrorProcessor.notifyError(20044, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        // Integer division plus one, so the end point is counted. Example: 1440 minutes at a
        // 15-minute step gives 97 increments; at a 7-minute step 1440/7 = 205 gives 206.
        nNumberBaseIncrements = (nDuration / nTimeStepMinutes) + 1;
        if (nNumberBaseIncrements <= 0) {
            nNumberBaseIncrements = 500;
        }

        // A zero-filled array of the increment count; it is what gets applied if no branch below
        // distributes depths.
        double[] dadValues = new double[nNumberBaseIncrements];

        // Set up the depth calculator
        DepthAreaCalculator duration = new DepthAreaCalculator(this);
        duration.setDurationValue(nDuration);
        duration.setPeak(this.percentBeforePeak.intValue());
        duration.setMethod(this.getDepthAreaMethod());

        // pvStormSize starts as the stormSize field itself, not a copy.
        ParameterValue pvStormSize = this.stormSize;
        ParameterValue stormSize;

        // Runs whenever the storm size is defined and not negative, whatever userSpecifiedArea
        // says. With a single basin-wide curve the depths are distributed once here; otherwise
        // dadValues stays the zero array and the padding below does nothing.
        if (this.stormSize.isDefined() && this.stormSize.doubleValue() >= 0.0) {
            duration.setStateRef(pvStormSize);

            //Adjust dais for storm size (area)
            if (this.uniformDepthDuration) {
                dadValues = duration.distribute(dais, nTimeStepMinutes);
            }
            numberDADs.value = dadValues.length;
            // compute may return fewer values than increments. Then dadValues is that shorter
            // array, so it is first lengthened to nNumberBaseIncrements. When compute returns at
            // least nNumberBaseIncrements values the loop does nothing.
            if (numberDADs.value < nNumberBaseIncrements) {
                dadValues = Arrays.copyOf(dadValues, nNumberBaseIncrements);
                for (p = numberDADs.value; p < nNumberBaseIncrements; p++) {
                    dadValues[p] = 0.0;
                }
            }
        }

        // A one-element list reused for each subbasin so getLatestTime can be asked about that
        // subbasin alone.
        List<SubbasinMet> tempSubbasins = new ArrayList<>();
        for (SubbasinMet subbasin : p_subbasins) {
            tempSubbasins.clear();
            tempSubbasins.add(subbasin);

            // A subbasin whose data ends before the start is skipped and the loop goes on with the
            // next.
            if (startDateTime.isDefined() 
                    && startDateTime.greaterThan(this.getLatestTime(tempSubbasins))) {
                continue;  // this subbasin's run period not yet updated
            }

            // get event
            EventRecord pEvent = (EventRecord) subbasin.getPrecipitation();

            // Compute adjusted depths
            if (!this.userSpecifiedArea || !this.stormSize.isDefined() || this.stormSize.doubleValue() < 0.0) {
                // Each subbasin's own storm size redistributes the shared dais; if the record has
                // none, error 20046 is raised and the method returns -1, leaving subbasins already
                // handled with their applied depths.
                if (this.uniformDepthDuration) {
                    if (pEvent.getStormSize().isDefined()) {
                        stormSize = pEvent.getStormSize();
                        pvStormSize = stormSize;

                        // Adjust depths for storm size (area)
                        duration.setStateRef(stormSize);
                        dadValues = duration.distribute(dais, nTimeStepMinutes);
                        numberDADs.value = dadValues.length;
                        if (numberDADs.value < nNumberBaseIncrements) {
                            dadValues = Arrays.copyOf(dadValues, nNumberBaseIncrements);
                            for (p = numberDADs.value; p < nNumberBaseIncrements; p++) {
                                dadValues[p] = 0.0;
                            }
                        }
                    } else {
                        Object[] args = new Object[]{pEvent.getName()};
                        ErrorProcessor.notifyError(20046, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        return -1;
                    }
                } else {
                    // A storm size is required from the record before its own depths are used.
                    if (pEvent.getStormSize().isDefined()) {
                        stormSize = pEvent.getStormSize();
                        pvStormSize = stormSize;
                    } else {
                        Object[] args = new Object[]{pEvent.getName()};
                        ErrorProcessor.notifyError(20046, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        return -1;
                    }
                    double[] dausvs_DurationMinutes;

                    HecDoubleArray array = pEvent.getDepthArray();
                    int elements = array.numberElements();

                    // Make sure dausvs_DurationMinutes to is properly dimensioned
                    dausvs_DurationMinutes = new double[DURATIONS_MINUTES.length];
                    // Every slot starts at -3.4028234663852886E38, the value the blend helpers
                    // return for a non-positive input, so durations past the record's element
                    // count carry that value into the calculator.
                    Arrays.fill(dausvs_DurationMinutes, -3.4028234663852886E38);

                    for (p = 0; p < elements; p++) {
                        dausvs_DurationMinutes[p] = array.element(p).value();
                    }

                    // Adjust depths for storm size (area)
                    duration.setStateRef(stormSize);
                    dadValues = duration.distribute(dausvs_DurationMinutes, nTimeStepMinutes);
                    numberDADs.value = dadValues.length;
                    if (numberDADs.value < nNumberBaseIncrements) {
                        dadValues = Arrays.copyOf(dadValues, nNumberBaseIncrements);
                        for (p = numberDADs.value; p < nNumberBaseIncrements; p++) {
                            dadValues[p] = 0.0;
                        }
                    }
                }
            } else {
                if (!this.uniformDepthDuration) {
                    double[] dausvs_DurationMinutes;

                    HecDoubleArray array = pEvent.getDepthArray();
                    int elements = array.numberElements();

                    // Make sure dausvs_DurationMinutes is properly dimensioned
                    dausvs_DurationMinutes = new double[DURATIONS_MINUTES.length];
                    Arrays.fill(dausvs_DurationMinutes, -3.4028234663852886E38);

                    for (p = 0; p < elements; p++) {
                        dausvs_DurationMinutes[p] = array.element(p).value();
                    }

                    // Adjust depths for storm size (area)
                    duration.setStateRef(pvStormSize);
                    dadValues = duration.distribute(dausvs_DurationMinutes, nTimeStepMinutes);
                    numberDADs.value = dadValues.length;
                    if (numberDADs.value < nNumberBaseIncrements) {
                        dadValues = Arrays.copyOf(dadValues, nNumberBaseIncrements);
                        for (p = numberDADs.value; p < nNumberBaseIncrements; p++) {
                            dadValues[p] = 0.0;
                        }
                    }
                }
            }

            // A non-zero status stops the loop and is returned at once.
            int stat = pEvent.applyDepths(dadValues, nNumberBaseIncrements);
            if (stat != 0) {
                return stat;
            }

            // Gives other threads a turn between subbasins.
            Thread.yield();
        }

        return 0;
    }

    /**
     * Reads this method's lines from the parsed parameter list. Keys are matched ignoring case,
     * except the "depthNN" pattern which must be lowercase. Each recognised line is flagged as
     * used, and events are disabled while the setters run and enabled again at the end.
     */
    public void loadParameters(List<ParsedLine> p_data) {
        boolean depthAreaUsed = false; // default to false

        this.setEventsEnabled(false);

        // Depth values listed without their durations
        List<HecDouble> depth_duration = new ArrayList<>();
        ParameterValue tempParmValue = new ParameterValue();

        // Get needed parameters from parameter file
        for (ParsedLine pl : p_data) {
            if (pl.key.equalsIgnoreCase("StormType")) {
                // Goes through the private setter, so dependents hear of the storm type only when
                // it differs from the current one.
                this.setStormType(StormType2.fromName(pl.value));
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("ExceedenceFrequency") == 0) {
                // The value is parsed into the shared tempParmValue with 2 digits and passed on as
                // a new HecDouble.
                tempParmValue.setValue(pl.value, 2);
                this.setAreaSize(new HecDouble(tempParmValue.toHecDouble()));
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("SingleHypotheticalStormSize") == 0) {
                // Consumed but ignored; writeParameters always writes this key as Yes.
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("ConvertFromAnnualSeries") == 0) {
                // Values other than Yes or No leave the flag unchanged but still mark the line
                // used; the flags below follow the same rule.
                if (pl.value.compareToIgnoreCase("Yes") == 0) {
                    this.setConvertFromAnnual(true);
                } else if (pl.value.compareToIgnoreCase("No") == 0) {
                    this.setConvertFromAnnual(false);
                }
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("ConvertToAnnualSeries") == 0) {
                if (pl.value.compareToIgnoreCase("Yes") == 0) {
                    this.setConvertToAnnual(true);
                } else if (pl.value.compareToIgnoreCase("No") == 0) {
                    this.setConvertToAnnual(false);
                }
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("UniformDepthDurationCurve") == 0) {
                if (pl.value.compareToIgnoreCase("Yes") == 0) {
                    this.setUniformDepthDuration(true);
                } else if (pl.value.compareToIgnoreCase("No") == 0) {
                    this.setUniformDepthDuration(false);
                }
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("UserSpecifiedStormArea") == 0) {
                if (pl.value.compareToIgnoreCase("Yes") == 0) {
                    this.setUserSpecifiedArea(true);
                } else if (pl.value.compareToIgnoreCase("No") == 0) {
                    this.setUserSpecifiedArea(false);
                }
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("StormSize") == 0) {
                tempParmValue.setValue(pl.value, 2);
                this.setStormSize(new HecDouble(tempParmValue.toHecDouble()));
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("TotalDuration") == 0) {
                tempParmValue.setValue(pl.value, 2);
                this.setTotalDuration(new HecDouble(tempParmValue.toHecDouble()));
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("TimeInterval") == 0) {
                tempParmValue.setValue(pl.value, 2);
                this.setTimeInterval(new HecDouble(tempParmValue.toHecDouble()));
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("PercentOfDurationBeforePeakRainfall") == 0) {
                tempParmValue.setValue(pl.value, 2);
                this.setPercentBeforePeak(tempParmValue.toHecDouble());
                pl.used = true;
            } else if (pl.key.equalsIgnoreCase("Depth-AreaReductionMethod")) {
                DepthAreaMethodType methodType = DepthAreaMethodType.fromString(pl.value);
                // Set even when the name is not recognised, so an unrecognised name also stops the
                // TP-40-49 default at the end.
                depthAreaUsed = true;
                
                // Always set to true (we know about it and we have found it).
                pl.used = true;
                
                if ( methodType != DepthAreaMethodType.UNDEFINED) {
                    this.setDepthAreaMethod(methodType);
                    // The chosen method reads its own keys from the whole parameter list, not only
                    // from the lines after this one.
                    this.getDepthAreaMethod().loadParameters(p_data);
                }
            } else if (pl.key.compareToIgnoreCase("Re-sortStormSymmetrically") == 0) {
                if ( pl.value.equalsIgnoreCase("Yes") ) {
                    this.setResortSymmetric(true);
                } else if ( pl.value.equalsIgnoreCase("No") ) {
                    this.setResortSymmetric(false);
                }
                pl.used = true;  
            } else if (pl.key.compareToIgnoreCase("Depth") == 0) {
                pl.used = true;  // Always set to true (we know about it and we have found it).
                tempParmValue.setValue(pl.value, 2);
                // Positive depths are rebuilt with 6 as the second argument; zero, negative or
                // undefined values are kept as parsed.
                if (tempParmValue.isDefined() && tempParmValue.doubleValue() > 0.0) {
                    HecDouble temp = new HecDouble(tempParmValue.doubleValue(), 6);
                    depth_duration.add(new HecDouble(temp));
                } else {
                    depth_duration.add(new HecDouble(tempParmValue.toHecDouble()));
                }
            } else if (pl.key.matches("depth\\d*")) {
                pl.used = true;
                int duration = Integer.parseInt(pl.getKey().substring(5));
                if (!pl.getValue().isEmpty()) {
                    double value = Double.parseDouble(pl.getValue());
                    // A "depthNN" value is kept only when it is positive. Zero or negative values
                    // are never stored.
                    if (value > 0.0) {
                        HecDouble temp = new HecDouble(value, 6);
                        this.depths.put(duration, temp);
                    }
                }
            } else if (pl.key.compareToIgnoreCase("End") == 0) {
                // The loop does not stop at End; later lines are still examined.
                pl.used = true;  // Always set to true (we know about it and we have found it).  For end, we are also finished
            }
        }

        // Calculate values for durations 10, 30 and 4320 minutes
        if (!depth_duration.isEmpty()) {

            // Twelve keys, leaving out 10, 30 and 4320 minutes, which are derived below; the i-th
            // Depth line goes to the i-th key, so the third one becomes the 60-minute depth.
            // Durations beyond the number of lines given keep their earlier values.
            int[] durationKeys = new int[]{
                5, 15,
                60,
                2 * 60,
                3 * 60,
                6 * 60,
                12 * 60,
                24 * 60,
                2 * 24 * 60,
                4 * 24 * 60, // 5760 minutes
                7 * 24 * 60,
                10 * 24 * 60};

            // set the depth values in listed order
            for (int i = 0; i < depth_duration.size(); i++) {
                this.depths.put(durationKeys[i], depth_duration.get(i));
            }

            // Calculate depth at 10-minutes using 5 and 15-minutes
            // put this in our hash table as well
            double tenDepth = blend5And15(this.depths.get(5), this.depths.get(15));
            double thirtyDepth = blend15And60(this.depths.get(15), this.depths.get(60));
            double threeDayDepth = interpolateLogDepth(this.depths.get(2 * 24 * 60), this.depths.get(5760));

            // These keys already exist from the constructor, so the puts keep them in their table
            // positions.
            HecDouble tenDepthHD = new HecDouble(tenDepth, 10);
            HecDouble thirtyDepthHD = new HecDouble(thirtyDepth, 10);
            HecDouble threeDayDepthHD = new HecDouble(threeDayDepth, 10);

            this.depths.put(10, tenDepthHD);
            this.depths.put(30, thirtyDepthHD);
            this.depths.put(3 * 24 * 60, threeDayDepthHD);
        }

        // Conversions are done after all components have been read
        if (this.isConvertFromAnnual() && !this.isConvertToAnnual()) {
            this.reportError(20052, new Object[1], ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        else if (!this.isConvertFromAnnual() && this.isConvertToAnnual() && this.getAreaSize().doubleValue() > 0.0) {

            // Create the Return period scaler
            ReturnPeriodScaler scaler = ReturnPeriodScaler.forPeriod(this.getAreaSize().intValue());
            // Example: an ExceedenceFrequency of 50 stores 50 and asks for the scaler of period
            // 50; the map the scaler returns is merged into depths, overwriting the durations it
            // contains.
            scaler.setOwner(this);

            // Recalculate the DAD values based on the new scaler
            this.depths.putAll(scaler.scale(this.depths));
        }

        // Default to TP-40-49 when no depth-area method was read
        if (!depthAreaUsed) {
            // Called while events are still disabled, after any parameter line has been processed.
            this.setDepthAreaMethod(DepthAreaMethodType.TP_40_TP_49);
        }

        this.setEventsEnabled(true);
    }

    @Override
    public synchronized int writeParameters(PrintWriter p_writer) {
        p_writer.println();
        p_writer.println("Precip Method Parameters: Frequency Based Hypothetical");
        this.writeBaseParameters(p_writer);
        p_writer.println("     Storm Type: " + this.getStormType());
        // Written as Yes whatever was read, since loadParameters ignores this key.
        p_writer.println("     Single Hypothetical Storm Size: Yes");
        if (this.uniformDepthDuration) {
            p_writer.println("     Uniform Depth Duration Curve: Yes");
        } else {
            p_writer.println("     Uniform Depth Duration Curve: No");
        }
        if (this.userSpecifiedArea) {
            p_writer.println("     User Specified Storm Area: Yes");
        } else {
            p_writer.println("     User Specified Storm Area: No");
        }
        if (!this.userSpecifiedArea) {
            p_writer.println("     Storm Size: ");
        } else {
            p_writer.println("     Storm Size: " + this.stormSize.format(2));
        }
        if(this.isResortSymmetric()) {
            p_writer.println("     Re-sort Storm Symmetrically: Yes");
        } else {
            p_writer.println("     Re-sort Storm Symmetrically: No");
        }
        p_writer.println("     Total Duration: " + this.totalDuration.format(2));
        p_writer.println("     Time Interval: " + this.timeInterval.format(2));
        p_writer.println("     Percent of Duration Before Peak Rainfall: " + this.percentBeforePeak.format(2));

        // The depth-area method writes its own lines between the timing parameters and the depths.
        DepthAreaMethod depth = this.getDepthAreaMethod();
        if (depth != null) {
            depth.writeParameters(p_writer);
        }

        // US symbols fix the decimal separator as a period whatever the default locale is.
        DecimalFormatSymbols sym = new DecimalFormatSymbols(Locale.US);

        // Depths come out in map order, each labelled with its duration in minutes.
        this.depths.forEach(
                (k, v) -> p_writer.println(String.format("     Depth %s: %s", k, v.string(false, sym))));

        // The End line comes before the base class writes its parameters.
        p_writer.println("End:");
        super.writeParameters(p_writer);

        return 0;
    }

    /**
     * Filters with instanceof, so helpers built on this skip other dependents silently while the
     * cast-style helpers log a warning for each one.
     */
    private List<DependentMethod> getDependentMethods() {
        List<DependentMethod> l = new ArrayList<DependentMethod>();

        List<MetMethod> j = this.getDependents();
        for (MetMethod i : j) {
            if (i instanceof DependentMethod) {
                l.add((DependentMethod) i);
            }
        }
        return l;
    } // end getDependentMethods()

    //// Propagate the changes to the Subbasin methods that care about them ////

    private void propagateStormType(StormType2 p_stormtype) {
        // Unlike the other propagate helpers, this one does not call markModified.
        for (DependentMethod i : this.getDependentMethods()) {
            i.onStormType(p_stormtype);
        }
    } // end propagateStormType

    private void propagateConvertFromAnnual(boolean p_bvalue) {
        this.markModified();

        // The cast-style loop: a dependent that is not a DependentMethod raises
        // ClassCastException, which is logged and the loop continues; the same pattern is used by
        // the helpers below that iterate getDependents directly.
        for (Iterator<MetMethod> i = this.getDependents().iterator(); i.hasNext();) {
            try {
                DependentMethod l = (DependentMethod) i.next();
                l.setConvertFromAnnual(p_bvalue);
            } catch (ClassCastException e) {
                LOGGER.log(Level.WARNING, e, e::getMessage);
            }
        }
    }

    private void propagateConvertToAnnual(boolean p_value) {
        this.markModified();

        for (Iterator<MetMethod> i = this.getDependents().iterator(); i.hasNext();) {
            try {
                DependentMethod l = (DependentMethod) i.next();
                l.setConvertToAnnual(p_value);
            } catch (ClassCastException e) {
                LOGGER.log(Level.WARNING, e, e::getMessage);
            }
        }
    }

    private void propagateUserSpecifiedArea() {
        this.markModified();

        for (Iterator<MetMethod> i = this.getDependents().iterator(); i.hasNext();) {
            try {
                DependentMethod l = (DependentMethod) i.next();
                // Dependents get the flag read from the field at call time, which the setter has
                // already updated.
                l.setUserSpecifiedArea(this.userSpecifiedArea);
            } catch (ClassCastException e) {
                LOGGER.log(Level.WARNING, e, e::getMessage);
            }
        }
    }

    private void propagateUniformDepth() {
        this.markModified();

        for (Iterator<MetMethod> i = this.getDependents().iterator(); i.hasNext();) {
            try {
                DependentMethod l = (DependentMethod) i.next();
                l.setUniformDepthDuration(this.uniformDepthDuration);
            } catch (ClassCastException e) {
                LOGGER.log(Level.WARNING, e, e::getMessage);
            }
        }
    }

    private void propagateResort(boolean p_value) {
        this.markModified();

        // Uses the filtered list, so other dependents are skipped without any log entry.
        for (DependentMethod i : this.getDependentMethods()) {
            i.setResortSymmetric(p_value);
        }
    }

    private void propagateDepthAreaMethod(DepthAreaMethodType speciField) {
        this.markModified();

        for (DependentMethod i : this.getDependentMethods()) {
            // Dependents receive the type, not the method object, and build whatever they need
            // from it.
            i.onReduction(speciField);
        }
    }

    private void propagatePercentBeforePeak() {
        this.markModified();

        Iterator<MetMethod> i = this.getDependents().iterator();
        // One new ParameterValue built from the field is shared by every dependent rather than one
        // per dependent; the same holds for the duration, storm size and interval helpers below.
        ParameterValue pv = new ParameterValue(this.percentBeforePeak);

        while (i.hasNext()) {
            try {
                DependentMethod l = (DependentMethod) i.next();
                l.setPercentBeforePeak(pv);
            } catch (ClassCastException e) {
                LOGGER.log(Level.WARNING, e, e::getMessage);
            }
        }
    }

    private void propagateTotalDuration() {
        this.markModified();

        Iterator<MetMethod> i = this.getDependents().iterator();
        ParameterValue pv = new ParameterValue(this.totalDuration);

        while (i.hasNext()) {
            try {
                DependentMethod l = (DependentMethod) i.next();
                l.setTotalDuration(pv);
            } catch (ClassCastException e) {
                LOGGER.log(Level.WARNING, e, e::getMessage);
            }
        }
    }

    private void propagateStormSize() {
        this.markModified();

        Iterator<MetMethod> i = this.getDependents().iterator();
        ParameterValue pv = new ParameterValue(this.stormSize);

        while (i.hasNext()) {
            try {
                DependentMethod l = (DependentMethod) i.next();
                l.setStormSize(pv);
            } catch (ClassCastException e) {
                LOGGER.log(Level.WARNING, e, e::getMessage);
            }
        }
    }

    private void propagateTimeInterval() {
        this.markModified();

        Iterator<MetMethod> i = this.getDependents().iterator();
        ParameterValue pv = new ParameterValue(this.timeInterval);

        while (i.hasNext()) {
            try {
                DependentMethod l = (DependentMethod) i.next();
                l.setTimeInterval(pv);
            } catch (ClassCastException e) {
                LOGGER.log(Level.WARNING, e, e::getMessage);
            }
        }
    }

    private void propagateDepths() {
        this.markModified();

        Iterator<MetMethod> i = this.getDependents().iterator();
        // A fresh array holding the stored depth values is sent to every dependent.
        HecDoubleArray arr = this.getDepthArray();

        while (i.hasNext()) {
            try {
                DependentMethod l = (DependentMethod) i.next();
                // Every dependent is handed the same array object.
                l.onDepths(arr);
            } catch (ClassCastException e) {
                LOGGER.log(Level.WARNING, e, e::getMessage);
            }
        }
    }

    /**
     * Blend the 5-minute and 15-minute frequency precipitation using a
     * weighted average.
     *
     * @param p_min05 - 5 minute precipitation values
     * @param p_min15 - 15 minute precipitation values
     *
     * @return - blended 10 minute values
     */
    static double blend5And15(HecDouble p_min05, HecDouble p_min15) {

        // Weighted average of the two neighbours. Example: 0.5 at 5 minutes and 1.0 at 15 minutes
        // give 0.41*0.5 + 0.59*1.0 = 0.795.
        double fWeight5 = 0.41;
        double fWeight15 = 0.59;

        // now blend 5- and 15-minute values to create new 10-minute values
        double val5 = p_min05.value();
        double val15 = p_min15.value();

        // Both inputs must be above zero; otherwise the sentinel is returned and stored as the
        // 10-minute depth.
        if (!(val5 <= 0) && !(val15 <= 0)) {
            return fWeight5 * val5 + fWeight15 * val15;
        } else {
            return -3.4028234663852886E38;
        }
    }

    /**
     * Blend the 15-minute and 60-minute frequency precipitation using a
     * weighted average.
     *
     * @param p_min15 - 15 minute precipitation values
     * @param p_hr1 - 1 hour precipitation values
     *
     * @return - blended 30 minute values
     */
    static double blend15And60(HecDouble p_min15, HecDouble p_hr1) {

        // Example: 1.0 at 15 minutes and 2.0 at 60 minutes give 0.51*1.0 + 0.49*2.0 = 1.49.
        double w15 = 0.51;
        double w60 = 0.49;

        // now blend the 60 and 15 minute hydrofrequencies
        double val15 = p_min15.value();
        double val60 = p_hr1.value();

        if (!(val15 <= 0) && !(val60 <= 0)) {
            return w60 * val60 + w15 * val15;
        } else {
            return -3.4028234663852886E38;
        }
    }

    /**
     * Determine the log interpolated 3-day frequency precipitation values.
     *
     * @param p_day2 - 2 day precipitation values
     * @param p_day4 - 4 day precipitation values
     *
     * @return - 3 day precipitation values
     */
    static double interpolateLogDepth(HecDouble p_day2, HecDouble p_day4) {
        // Interpolates on a straight line in log-log space through the 2-day and 4-day points and
        // reads it at 3 days.
        double d4 = 4.0 * 24.0 * 60.0;    // 4 day duration in minutes
        double d2 = 2.0 * 24.0 * 60.0;    // 2 day duration in minutes
        double d3 = 3.0 * 24.0 * 60.0;    // 3 day duration in minutes
        double dRatio;             			// resulting ratio to apply to the derived data sets

        double val2 = p_day2.value();
        double val4 = p_day4.value();

        // Either input at or below zero yields the sentinel, since the logarithm needs positive
        // depths.
        if (val2 <= 0 || val4 <= 0) {
            return -3.4028234663852886E38;
        } else {
            // dRatio is the log-log slope; the result equals val2 * 1.5^dRatio. Example: 4.0 at 2
            // days and 5.0 at 4 days give dRatio = log10(1.25)/log10(2) ≈ 0.322 and a 3-day depth
            // of about 4.56.
            dRatio = (Math.log10(val4) - Math.log10(val2)) / (Math.log10(d4) - Math.log10(d2));
            return Math.pow(10, dRatio * (Math.log10(d3) - Math.log10(d2)) + Math.log10(val2));
        }
    }
}
