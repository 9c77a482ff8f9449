package hms.model.met.gridded;

import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitType;
import hms.model.CellIndexCache;
import hms.model.Identifiable;
import hms.model.Descriptor;
import hms.model.Element2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TextParameter;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataUtil;
import hms.model.data.DataContext;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.PairedDataView;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SetDataMode;
import hms.model.data.TimeWindow;
import hms.model.data.TimestampTracker;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.GridModelListener;
import hms.model.data.grid.TimeStamp;
import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.data.timeshift.TimeShiftType;
import hms.model.data.math.NonMonotonicLinearInterpolator;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.TimeShiftable;
import hms.model.project.Project2;
import hms.util.ParsedLine;
import hms.grid.FloatGrid;

import java.io.PrintWriter;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

public class MetSimPrecipMethod extends PrecipMethod implements TimeShiftable {
    /** Formatted warnings that have already been shown, so each one is reported only once. **/
    private final Set<String> warnedMessages = new HashSet<>();
    private static final TextParameter precipGridParam = new TextParameter(PrecipParameter2.PRECIPITATION_GRID);
    /**
     * Values are in minutes; 24*60 is one day, and time to peak stops one minute short of it.
     */
    private static final ModelParameter stormDurationParam = new ModelParameter(PrecipParameter2.STORM_DURATION,
                                                                                    new ParameterValue(1.0, 24*60.0, 1, UnitType.NON_DIMENSIONAL, "MIN", "MIN"));
    private static final ModelParameter stormTimeToPeakParam = new ModelParameter(PrecipParameter2.STORM_TIME_TO_PEAK,
                                                                                    new ParameterValue(0.0, 24*60-1.0, 1, UnitType.NON_DIMENSIONAL, "MIN", "MIN"));
    private static final TextParameter durationPatternParam = new TextParameter(PrecipParameter2.STORM_DURATION_PATTERN);
    private static final TextParameter timeToPeakPatternParam = new TextParameter(PrecipParameter2.STORM_TIME_TO_PEAK_PATTERN);
    private static final List<Parameter<?>> parameters = List.of(precipGridParam, stormDurationParam, stormTimeToPeakParam);
    private String gridName;
    private final TextParameter precipGridSetting;
    /**
     * The <code>TimeStamp</code> containing the data for the most recent request.
     */
    private TimeStamp cachedGridRecord = null;
    /**
     * Listens for updates to the precipitation grid record.
     */
    private GridModelListener precipGridSource;
    /**
     * A {@link TimeWindow} which holds the precipitation values for the current one-day window.
     */
    private TimeWindow precipWindow;
    /**
     * {@link TimeWindow} specifying the storm time to peak values
     */
    private TimeWindow timeToPeakWindow;
    /**
     * {@link TimeWindow} specifying the storm duration values
     */
    private TimeWindow durationWindow;
    /**
     * {@link CellIndexCache} containing the cell indices for each element derived from the {@link #precipWindow}.
     */
    private volatile CellIndexCache precipWeights;
    /**
     * {@link CellIndexCache} containing the cell indices for each element derived from the {@link #timeToPeakWindow}.
     */
    private volatile CellIndexCache timeToPeakWeights;
    /**
     * {@link CellIndexCache} containing the cell indices for each element derived from the {@link #durationWindow}.
     */
    private volatile CellIndexCache durationWeights;
    /** The method used to disaggregate the depth out to the basin element (subbasins, rivers, etc.). **/
    private DisaggMethod temporalMethod;
    /** The method used to get values storm duration/timeToPeak **/
    private StormCharacteristic stormMethod;
    /**
     * Storm Time to peak if only one value is used
     */
    private final ModelParameter stormTimeToPeakValue;
    /**
     * Pattern for time to peak values
     */
    private final TextParameter timeToPeakPatternSetting;
    /**
     * Listener on the time to peak pattern data.
     */
    private PairedDataView timeToPeakPatternLoader;
    /**
     * Storm Duration if only one value is used
     */
    private final ModelParameter stormDurationValue;
    /**
     * Pattern for duration values
     */
    private final TextParameter durationPatternSetting;
    /**
     * Listener on the duration pattern data.
     */
    private PairedDataView durationPatternLoader;
    /** Time to peak grid to use if using storm method type GRID **/
    private String timeToPeakGridName;
    /** Duration grid to use if using storm method type GRID **/
    private String durationGridName;

    /**
     * Precipitation adjustments at each timestep used to conserve mass. Key is the element the adjustments will be applied
     * to. The Map value holds the adjustments for the subsequent timesteps that have the same time to peak, but potentially
     * a different precipitation value and duration.
     */
    private final Map<Element2, Map<Instant, Double>> precipAdjustments = new HashMap<>();
    /**
     * Shifts an event forward or backward in time.
     * It also details if there is a shift and how much shift if so.
     */
    private TimeShiftMethod disaggregation;
    /** Minutes added to the start of the day for the daily grid window, set at the start of a run. **/
    private int startMinute;

    /**
     * Constructs an MetSimMethod.
     * @param owner The model that owns this.
     */
    public MetSimPrecipMethod(MetModel owner) {
        // A new method starts with fixed storm values and the BOHN_2019 disaggregation, and has no
        // grid listener until a grid name is set.
        super(owner);
        precipGridSetting = new TextParameter(precipGridParam);
        disaggregation = TimeShiftMethod.create(TimeShiftType.NONE);
        int unitSystem = owner.getUnitSystem();
        stormMethod = StormCharacteristic.FIXED_VALUE;
        temporalMethod = DisaggMethod.BOHN_2019;
        stormTimeToPeakValue = new ModelParameter(stormTimeToPeakParam, unitSystem);
        stormDurationValue = new ModelParameter(stormDurationParam, unitSystem);
        timeToPeakPatternSetting = new TextParameter(timeToPeakPatternParam);
        durationPatternSetting = new TextParameter(durationPatternParam);
        precipGridSource = null;
    }
    /**
     * Constructs an MetSimMethod for a given owner from another MetSimMethod.
     * @param toCopy The MetSimMethod to copy.
     * @param owner The owner for this MetSimMethod.
     */
    public MetSimPrecipMethod(MetSimPrecipMethod toCopy, MetModel owner) {
        super(toCopy, owner);
        precipGridSetting = new TextParameter(toCopy.precipGridSetting);
        // The time shift object is shared with the source, not copied.
        disaggregation = toCopy.disaggregation;

        stormMethod = toCopy.stormMethod;
        temporalMethod = toCopy.temporalMethod;
        stormTimeToPeakValue = new ModelParameter(toCopy.stormTimeToPeakValue);
        stormDurationValue = new ModelParameter(toCopy.stormDurationValue);

        timeToPeakPatternSetting = new TextParameter(toCopy.timeToPeakPatternSetting);
        durationPatternSetting = new TextParameter(toCopy.durationPatternSetting);
        timeToPeakGridName = toCopy.timeToPeakGridName;
        durationGridName = toCopy.durationGridName;
        gridName = toCopy.gridName;

        // The copy creates its own grid listener rather than sharing the source's, so detaching
        // one does not detach the other.
        String precipGridName = precipGridSetting.getText();
        precipGridSource = null;
        if (precipGridName != null && !precipGridName.isEmpty()) {
            CropGrid precipGridRecord = ProjectDataRegistry.getGridData().findGrid(precipGridName, DataType.PRECIPITATION);
            if (precipGridRecord != null)
                precipGridSource = createGridSource(precipGridRecord);
        }
    }

    @Override
    public void dispose() {
        // After disabling, the getters build new caches if this object is evaluated again.
        super.dispose();
        if (precipGridSource != null) {
            precipGridSource.detach();
        }
        if (timeToPeakPatternLoader != null) {
            timeToPeakPatternLoader.detach();
            timeToPeakPatternLoader = null;
        }
        if (durationPatternLoader != null) {
            durationPatternLoader.detach();
            durationPatternLoader = null;
        }
        if (precipWeights != null) {
            precipWeights.disable();
        }
        if (timeToPeakWeights != null) {
            timeToPeakWeights.disable();
        }
        if (durationWeights != null) {
            durationWeights.disable();
        }
    }

    /**
     * Creates a {@link GridModelListener} with a method to be called when the referenced {@link CropGrid} is updated.
     * @param record The {@link CropGrid} to listen to for updates.
     * @return The GridModelListener.
     */
    private GridModelListener createGridSource(CropGrid record) {
        return new GridModelListener(record) {
            @Override
            public void onModified(HecTime time) {
                // Dropping the index cache, the window and the record makes the next evaluation
                // rebuild them from the updated grid.
                precipWeights = null;
                precipWindow = null;
                cachedGridRecord = null;
                notifyPrecipGridChanged();
            }
        };
    }

    /**
     * Loading is switched off while cards are applied and back on at the end. Cards already marked
     * used are skipped so cards consumed elsewhere are not applied twice.
     */
    public void applyConfig(List<ParsedLine> cards) {
        setNotificationsEnabled(false);
        for (ParsedLine card : cards) {
            if (card.used)
                continue;
            if (card.key.compareToIgnoreCase("PrecipGridName") == 0) {
                setPrecipGrid(card.value);
                card.used = true;
            } else if (card.key.compareToIgnoreCase("End") == 0) {
                card.used = true;
            }
            else if (card.key.compareToIgnoreCase("TemporalDisaggregationMethod") == 0) {
                applyTemporalMethod(card.value);
                card.used = true;
            }
            else if (card.key.compareToIgnoreCase("StormCharacteristicMethod") == 0) {
                applyStormMethod(card.value);
                card.used = true;
            }
            else if (card.key.compareToIgnoreCase("StormTimeToPeakPatternName") == 0) {
                setTimeToPeakPattern(card.value);
                card.used = true;
            }
            else if (card.key.compareToIgnoreCase("StormDurationPatternName") == 0) {
                setDurationPattern(card.value);
                card.used = true;
            }
            else if (card.key.compareToIgnoreCase("StormTimeToPeakGridName") == 0) {
                setTimeToPeakGrid(card.value);
                card.used = true;
            }
            else if (card.key.compareToIgnoreCase("StormDurationGridName") == 0) {
                setDurationGrid(card.value);
                card.used = true;
            } else{
                PrecipParameter2 tokenType;
                tokenType = PrecipParameter2.fromLocalizedName(card.getKey());
                switch (tokenType) {
                    case STORM_TIME_TO_PEAK -> {
                        ParameterValue parameterValue = new ParameterValue();
                        // The value is parsed and then passed back as text, so it goes through the
                        // same setter as an edit.
                        parameterValue.parseValue(card.getValue(), 2);
                        setStormTimeToPeak(parameterValue.toString());
                        card.setUsed(true);
                    }
                    case STORM_DURATION -> {
                        ParameterValue parameterValue = new ParameterValue();
                        parameterValue.parseValue(card.getValue(), 2);
                        setStormDuration(parameterValue.toString());
                        card.setUsed(true);
                    }
                    case STORM_TIME_TO_PEAK_PATTERN -> {
                        setTimeToPeakPattern(card.getValue());
                        card.setUsed(true);
                    }
                    case STORM_DURATION_PATTERN -> {
                        setDurationPattern(card.getValue());
                        card.setUsed(true);
                    }
                }
            }
        }
        // Read after the loop, from the whole card list.
        disaggregation = TimeShiftMethod.readFrom(cards);
        setNotificationsEnabled(true);
    }
    /** {@inheritDoc} **/
    @Override
    public PrecipMethodType getMethodType() {
        return PrecipMethodType.METSIM_PRECIP;
    }
    /** {@inheritDoc} **/
    @Override
    public boolean isStormBased() {
        return false;
    }
    /**
     * Gets the name of the precipitation grid.
     * @return The name of the precipitation grid.
     */
    private synchronized String getPrecipGridName() {
        return precipGridSetting.getText();
    }
    /**
     * Sets the default variable source for basins.
     * @param shouldApply Selects the zero source if true, otherwise the undefined source.
     */
    public synchronized void setBasinState(boolean shouldApply) {
        if (shouldApply)
            BasinBase.setDefaultVariableSource(SetDataMode.zero);
        else
            BasinBase.setDefaultVariableSource(SetDataMode.undefined);
    }
    /**
     * Checks to make sure the PrecipMethod is ready to perform.
     * @return True if the method state is runnable.
     */
    protected boolean isReady() {
        return getModel().isMissingDataToDefault();
    }
    /** {@inheritDoc} **/
    @Override
    public void setName(String name) {
        this.setPrecipGrid(name);
    }
    /** {@inheritDoc} **/
    @Override
    public String getName() {
        return getPrecipGridName();
    }
    /**
     * Get the Data Type that this <code>MetModel</code> associates with.
     *
     * @return <code>DataType.PRECIPITATION</code>. Never returns <code>null</code>.
     */
    @Override
    public DataType getGridType() {
        return DataType.PRECIPITATION;
    }
    /**
     * Sets the name of the data source containing the GridData to be used by this method.
     * @param name The name of the data source.
     */
    private synchronized void setPrecipGrid(String name) {
        // Setting the same name does nothing, so listeners are not notified and the cached record
        // is kept.
        if (Objects.equals(precipGridSetting.getText(), name))
            return;

        precipGridSetting.setText(name);
        cachedGridRecord = null;
        precipWindow = null;
        precipWeights = null;
        if (precipGridSource != null)
            precipGridSource.detach();
        CropGrid precipGridRecord = ProjectDataRegistry.getGridData().findGrid(name, DataType.PRECIPITATION);
        if (precipGridRecord != null)
            precipGridSource = createGridSource(precipGridRecord);
        notifyPrecipGridChanged();
    }
    /**
     * Update the TimeShiftSource.
     *
     * @param newValue The new value of the TimeShiftSource.
     */
    @Override
    public synchronized void setTimeShiftMethod(TimeShiftMethod newValue) {
        if (disaggregation.equals(newValue))
            return;
        disaggregation = newValue;
        notifyDisaggregationChanged();
    }
    /**
     * Get the settings for this {@link TimeShiftable}.
     *
     * @return The settings
     */
    @Override
    public TimeShiftType getTimeShiftType() {
        return disaggregation.getMethod();
    }
    /**
     * Get the start time for this {@link TimeShiftable}.
     *
     * @return The first time of the precipitation grid.
     */
    @Override
    public LocalDateTime getVariable() {
        return getPrecipGridRecord().getFirstTime().toLocalDateTime();
    }
    /**
     * Returns the number of minutes by which the event should be shifted.
     *
     * @return Shift minutes.
     */
    @Override
    public synchronized int getTimeShift() {
        return disaggregation.computeMinutes(getProject(), getPrecipGridRecord());
    }
    /** Sets the value of stormTimeToPeakValue.
    * @param stormTimeToPeakValue A string containing the new value.
    */
    public synchronized void setStormTimeToPeak(String stormTimeToPeakValue) {
        setStringValue(this.stormTimeToPeakValue, stormTimeToPeakValue);
    }
    /** Sets the value of stormDurationValue.
     * @param stormDurationValue A string containing the new value.
     */
    public synchronized void setStormDuration(String stormDurationValue) {
        setStringValue(this.stormDurationValue, stormDurationValue);
    }
    /** Sets the value of timeToPeakPattern.
     * @param timeToPeakPatternSource A string containing the new value.
     */
    public synchronized void setTimeToPeakPattern(String timeToPeakPatternSource) {
        // When setText returns false, the method stops here with no loader change or notification.
        if (!timeToPeakPatternSetting.setText(timeToPeakPatternSource))
            return;
        if (timeToPeakPatternLoader != null) {
            timeToPeakPatternLoader.detach();
            timeToPeakPatternLoader = null;
        }
        // If the pattern is not in the registry, the loader stays null and each later resolve
        // looks it up in the registry again.
        AnnualPatternData newSource = ProjectDataRegistry.getPairedData(timeToPeakPatternSource, PairedDataType.PARAMETER_VALUE_PATTERN);
        if (newSource != null)
            setTimeToPeakPatternLoader(newSource);
        setStringValue(this.timeToPeakPatternSetting, timeToPeakPatternSource);
        notifyTimeToPeakPatternChanged(this.timeToPeakPatternSetting.getText());
    }
    /** Sets the value of durationPattern.
     * @param durationPatternSource A string containing the new value.
     */
    public synchronized void setDurationPattern(String durationPatternSource) {
        // When setText returns false, the method stops here with no loader change or notification.
        if (!durationPatternSetting.setText(durationPatternSource))
            return;
        if (durationPatternLoader != null) {
            durationPatternLoader.detach();
            durationPatternLoader = null;
        }
        AnnualPatternData newSource = ProjectDataRegistry.getPairedData(durationPatternSource, PairedDataType.PARAMETER_VALUE_PATTERN);
        if (newSource != null)
            setDurationPatternLoader(newSource);
        setStringValue(this.durationPatternSetting, durationPatternSource);
        notifyDurationPatternChanged(this.durationPatternSetting.getText());
    }

    /**
     * Listener for the {@link #timeToPeakPatternLoader}.
     */
    private class StormChangeListener extends PairedDataView {
        public StormChangeListener(TimestampTracker pairedData) {
            super(pairedData);
        }

        protected void cacheData(PairedData data) {

        }

        @Override
        public void onModified(HecTime time) {
            // A pattern change resets this method before listeners are told.
            reinitialize();
            notifyTimeToPeakPatternChanged(timeToPeakPatternSetting.getText());
        }
    }
    /**
     * Listener for the {@link #durationPatternLoader}.
     */
    private class PatternChangeListener extends PairedDataView {
        public PatternChangeListener(TimestampTracker pairedData) {
            super(pairedData);
        }

        protected void cacheData(PairedData data) {

        }

        @Override
        public void onModified(HecTime time) {
            reinitialize();
            notifyDurationPatternChanged(durationPatternSetting.getText());
        }
    }

    /** Uses the current values from the DataSource to initialize this object. */
    final void reinitialize() {
        reset();
    }
    /** Sets the value of timeToPeakPatternLoader.
     * @param newLoader The pattern data to listen to.
     */
    private void setTimeToPeakPatternLoader(PairedData newLoader) {
        if (timeToPeakPatternLoader != null) {
            timeToPeakPatternLoader.detach();
        }
        // The paired data is cast to TimestampTracker, so the registry object must implement it.
        timeToPeakPatternLoader = new StormChangeListener((TimestampTracker) newLoader);
    }

    /** Sets the value of durationPatternLoader.
     * @param newLoader The pattern data to listen to.
     */
    private void setDurationPatternLoader(PairedData newLoader) {
        if (durationPatternLoader != null) {
            timeToPeakPatternLoader.detach();
        }
        durationPatternLoader = new PatternChangeListener((TimestampTracker) newLoader);
    }

    /** Alerts the listeners that timeToPeakPatternSetting changed.
     * @param timeToPeakPatternString A string containing the new storm time to peak pattern. */
    private void notifyTimeToPeakPatternChanged(String timeToPeakPatternString) {
        updateAll();
        // Only NoOpMetListener instances get the callback; other listeners see only
        // updateAll.
        List<NoOpMetListener> nonUndoListeners =  getListeners().stream().filter(NoOpMetListener.class::isInstance).map(NoOpMetListener.class::cast).toList();
        for (NoOpMetListener listener : nonUndoListeners) {
            listener.onLabel(timeToPeakPatternString);
        }
    }
    /** Alerts the listeners that durationPatternSetting changed.
     * @param durationPatternString A string containing the new storm duration pattern. */
    private void notifyDurationPatternChanged(String durationPatternString) {
        updateAll();
        List<NoOpMetListener> nonUndoListeners =  getListeners().stream().filter(NoOpMetListener.class::isInstance).map(NoOpMetListener.class::cast).toList();
        for (NoOpMetListener listener : nonUndoListeners) {
            listener.onNote(durationPatternString);
        }
    }
    /** Alerts the listeners that the timeToPeakGridName changed. **/
    private void notifyTimeToPeakGridChanged() {
        updateAll();
        List<NoOpMetListener> nonUndoListeners =  getListeners().stream().filter(NoOpMetListener.class::isInstance).map(NoOpMetListener.class::cast).toList();
        for (NoOpMetListener listener : nonUndoListeners) {
            listener.onUnits(timeToPeakGridName);
        }
    }
    /** Alerts the listeners that the durationGridName changed. **/
    private void notifyDurationGridChanged() {
        updateAll();
        List<NoOpMetListener> nonUndoListeners =  getListeners().stream().filter(NoOpMetListener.class::isInstance).map(NoOpMetListener.class::cast).toList();
        for (NoOpMetListener listener : nonUndoListeners) {
            listener.onError(durationGridName);
        }
    }

    public synchronized void setTimeToPeakGrid(String timeToPeakName) {
        if (!Objects.equals(timeToPeakGridName, timeToPeakName)) {
            CropGrid timeToPeakRecord = ProjectDataRegistry.getGridData().findGrid(timeToPeakName, DataType.PRECIPITATION_STORM_TIME_TO_PEAK);
            // A name not found in the registry is stored as "", which validate reports as unset.
            this.timeToPeakGridName = timeToPeakRecord != null ? timeToPeakRecord.getName() : "";
            notifyTimeToPeakGridChanged();
        }
    }
    public synchronized void setDurationGrid(String durationName) {
        if (!Objects.equals(durationGridName, durationName)) {
            CropGrid durationRecord = ProjectDataRegistry.getGridData().findGrid(durationName, DataType.PRECIPITATION_STORM_DURATION);
            // A name not found in the registry is stored as "", which validate reports as unset.
            this.durationGridName = durationRecord != null ? durationRecord.getName() : "";
            notifyDurationGridChanged();
        }
    }

    /** Returns the ParameterValue for stormDuration.
     * @return A ParameterValue containing the value for stormDuration.
     */
    public synchronized ParameterValue getStormDuration() {
        return stormDurationValue.getParams();
    }

    /** Returns the ParameterValue for stormTimeToPeak.
     * @return A ParameterValue containing the value for stormTimeToPeak.
     */
    public synchronized ParameterValue getStormTimeToPeak() {
        return stormTimeToPeakValue.getParams();
    }

    /** Returns the pattern name descripting the pattern for storm duration values.
     * @return A String descripting the name of the storm duration pattern.
     */
    public synchronized String getDurationPattern() {
        return durationPatternSetting.getText();
    }
    /** Returns the pattern name descripting the pattern for storm time to peak values.
     * @return A String descripting the name of the storm time to peak pattern.
     */
    public synchronized String getTimeToPeakPattern() {
        return timeToPeakPatternSetting.getText();
    }

    /**
     * Returns the {@link AnnualPatternData} for the time-to-peak parameter. This is either
     * from an externally connected pattern set, or the owning project.
     *
     * @return The time-to-peak pattern data, or null if not present.
     */
    private AnnualPatternData getTimeToPeakPatternData() {
        String name = getTimeToPeakPattern();
        if (name == null || name.isEmpty())
            return null;
        else
            return resolveTimeToPeakPatternData();
    }

    /**
     * Returns the {@link AnnualPatternData} for the duration parameter. This is either
     * from an externally connected pattern set, or the owning project.
     *
     * @return The duration pattern data, or null if not present.
     */
    private AnnualPatternData getDurationPatternData() {
        String name = getDurationPattern();
        if (name == null || name.isEmpty())
            return null;
        else
            return resolveDurationPatternData();
    }

    /**
     * Resolves the {@link AnnualPatternData} for the time-to-peak parameter. This is either
     * from an externally connected pattern set, or the owning project.
     *
     * @return The time-to-peak pattern data.
     */
    private AnnualPatternData resolveTimeToPeakPatternData() {
        AnnualPatternData pattern;

        if (timeToPeakPatternLoader != null) {
            pattern = (AnnualPatternData)timeToPeakPatternLoader.getPairedData();
        } else {
            pattern = ProjectDataRegistry.getPairedData(getTimeToPeakPattern(), PairedDataType.PARAMETER_VALUE_PATTERN);
        }

        return pattern;
    }

    /**
     * Resolves the {@link AnnualPatternData} for the duration parameter. This is either
     * from an externally connected pattern set, or the owning project.
     *
     * @return The duration pattern data.
     */
    private AnnualPatternData resolveDurationPatternData() {
        AnnualPatternData pattern;

        if (durationPatternLoader != null) {
            pattern = (AnnualPatternData)durationPatternLoader.getPairedData();
        } else {
            pattern = ProjectDataRegistry.getPairedData(getDurationPattern(), PairedDataType.PARAMETER_VALUE_PATTERN);
        }

        return pattern;
    }
    /**
     * Get the name of the Duration grid
     * @return Duration grid name
     */
    public synchronized String getDurationGrid() {
        return durationGridName;
    }

    /**
     * Get the name of the timeToPeak grid
     * @return Time to Peak grid name
     */
    public synchronized String getTimeToPeakGrid() {
        return timeToPeakGridName;
    }

    /**
     * Samples the time-to-peak grid for the current time window (updating the cached
     * window if it's stale), then returns one cell-averaged value per element.
     */
    private synchronized double[] computeTimeToPeakFactors(Element2[] elements, LocalDateTime startTime, LocalDateTime windowEnd) {
        double[] results = new double[elements.length];
        Arrays.fill(results, Double.NaN);

        // The window is cached per day bounds. A missing grid or a failed extract returns all NaN
        // and keeps the previous window.
        if (timeToPeakWindow == null
                || !timeToPeakWindow.getStartTime().equals(startTime)
                || !timeToPeakWindow.getEndTime().equals(windowEnd)) {
            CropGrid timeToPeakData = ProjectDataRegistry.getGridData()
                    .findGrid(timeToPeakGridName, DataType.PRECIPITATION_STORM_TIME_TO_PEAK);
            if (timeToPeakData == null)
                return results;

            FloatGrid timeToPeakGrid = timeToPeakData.getSnapshot()
                    .samplesBetween(startTime, windowEnd, 2);
            if (timeToPeakGrid == null)
                return results;

            timeToPeakWindow = TimeWindow.builder()
                    .grid(timeToPeakGrid)
                    .start(startTime)
                    .end(windowEnd)
                    .build();
        }

        for (int i = 0; i < elements.length; i++) {
            Element2 element = elements[i];
            // Only visible or named elements are sampled; the rest keep NaN.
            if (element.isVisible() || element.hasName()) {
                int[] cellIndices = getTimeToPeakWeights().getIndices(element);
                results[i] = timeToPeakWindow.averageValues(cellIndices);
            }
        }
        return results;
    }

    /**
     * Samples the duration grid for the current time window (updating the cached
     * window if it's stale), then returns one cell-averaged value per element.
     */
    private synchronized double[] computeDurationFactors(Element2[] elements, LocalDateTime startTime, LocalDateTime windowEnd) {
        double[] results = new double[elements.length];
        Arrays.fill(results, Double.NaN);

        // Same caching rule as the time-to-peak window; a missing grid or a failed extract returns
        // all NaN.
        if (durationWindow == null
                || !durationWindow.getStartTime().equals(startTime)
                || !durationWindow.getEndTime().equals(windowEnd)) {
            CropGrid durationData = ProjectDataRegistry.getGridData()
                    .findGrid(durationGridName, DataType.PRECIPITATION_STORM_DURATION);
            if (durationData == null)
                return results;

            FloatGrid durationGrid = durationData.getSnapshot()
                    .samplesBetween(startTime, windowEnd, 2);
            if (durationGrid == null)
                return results;

            durationWindow = TimeWindow.builder()
                    .grid(durationGrid)
                    .start(startTime)
                    .end(windowEnd)
                    .build();
        }

        for (int i = 0; i < elements.length; i++) {
            Element2 element = elements[i];
            if (element.isVisible() || element.hasName()) {
                int[] cellIndices = getDurationWeights().getIndices(element);
                results[i] = durationWindow.averageValues(cellIndices);
            }
        }
        return results;
    }
    /**
     * Gets the temporal disaggregation method.
     * @return The temporal disaggregation method.
     */
    public DisaggMethod getTemporalMethod() {
        return temporalMethod;
    }
    /**
     * Gets the storm characteristic method.
     * @return The storm characteristic method.
     */
    public StormCharacteristic getStormMethod() {
        return stormMethod;
    }
    /**
     * Set the temporal disaggregation method.
     * @param method The method to set.
     */
    public void setTemporalMethod(DisaggMethod method) {
        if (!Objects.equals(temporalMethod, method)) {
            temporalMethod = method;
            notifyTemporalMethodChanged();
        }
    }
    /**
     * Applies the disaggregation method read from the configuration.
     * @param methodString A label to convert to a proper method.
     */
    private void applyTemporalMethod(String methodString) {
        setTemporalMethod(DisaggMethod.fromDisplayName(methodString));
    }
    /**
     * Sets the storm characteristic method.
     * @param method The storm characteristic method to apply.
     */
    public void setStormMethod(StormCharacteristic method) {
        if (!Objects.equals(stormMethod, method)) {
            stormMethod = method;
            notifyStormMethodChanged();
        }
    }
    /**
     * Applies the storm characteristic method read from the configuration.
     * @param methodString A label to convert to a proper method.
     */
    private void applyStormMethod(String methodString) {
        setStormMethod(StormCharacteristic.fromDisplayName(methodString));
    }
    /** {@inheritDoc} */
    @Override
    public ParameterValue getParameterValue(Parameter<?> parameter) {
        Descriptor descriptor = parameter.getOwner();
        if (PrecipParameter2.STORM_TIME_TO_PEAK.equals(descriptor)) {
            return getStormTimeToPeak();
        } else if (PrecipParameter2.STORM_DURATION.equals(descriptor)) {
            return getStormDuration();
        } else {
            throw new IllegalStateException("Parameter not recognized.");
        }
    }
    /**
     * Sets the value for the MetSimPrecip.
     * @param parameter The Parameter that is being modified.
     * @param value A String containing a description of the new value.
     */
    @Override
    public int setParameterText(Parameter<?> parameter, String value) {
        Descriptor descriptor = parameter.getOwner();
        if (PrecipParameter2.PRECIPITATION_GRID.equals(descriptor)) {
            setPrecipGrid(value);
            return 1;
        } else if (PrecipParameter2.STORM_TIME_TO_PEAK_PATTERN.equals(descriptor)) {
            setTimeToPeakPattern(value);
            return 1;
        } else if (PrecipParameter2.STORM_DURATION_PATTERN.equals(descriptor)) {
            setDurationPattern(value);
            return 1;
        } else if (PrecipParameter2.STORM_TIME_TO_PEAK_GRID.equals(descriptor)) {
            setTimeToPeakGrid(value);
            return 1;
        } else if (PrecipParameter2.STORM_DURATION_GRID.equals(descriptor)) {
            setDurationGrid(value);
            return 1;
        }
        else {
            // Any parameter that is not a grid or pattern name is parsed as a number and passed to
            // setParameterValue.
            return setParameterValue(parameter, new HecDouble(value));
        }
    }
    /**
     * Sets the value.
     * @param value The new value.
     */
    @Override
    public int setParameterValue(Parameter<?> parameter, HecDouble value) {
        // The count is the superclass count plus one for the storm value checked below.
        int result = super.setParameterValue(parameter, value);
        if (parameter.getOwner() instanceof PrecipParameter2) {
            var param = (PrecipParameter2)parameter.getOwner();
            switch (param) {
                case STORM_TIME_TO_PEAK -> {
                    stormTimeToPeakValue.checkValue(value);
                    result++;
                }
                case STORM_DURATION -> {
                    stormDurationValue.checkValue(value);
                    result++;
                }
                // Only time to peak and duration reach this switch. Grid and pattern names are
                // routed by setParameterText, and any other PrecipParameter2 throws here.
                default -> throw new IllegalArgumentException("parameter type = " + param);
            }
            // Any storm parameter change disables all three index caches, so their getters rebuild
            // them on next use.
            if (precipWeights != null)
                precipWeights.disable();
            if (timeToPeakWeights != null)
                timeToPeakWeights.disable();
            if (durationWeights != null)
                durationWeights.disable();
        }
        return result;
    }
    /**
     * Creates a data series to hold the PrecipMethod data for each subbasin.
     * @param owner The Subbasin or other BasinElement that owns this series of data.
     * @return The created PrecipEvent.
     */
    @Override
    public synchronized PrecipEvent createSeries(SubbasinMet owner) {
        try {
            // Any failure while building the series is reported with the owner's name and yields
            // null.
            PrecipEvent newPrecip = new MetSimPrecip(getUnitSystem(), owner);
            newPrecip.setOrder(getUnitSystem());
            return newPrecip;
        } catch (Exception e) {
            ErrorProcessor.notifyError(20125, new Object[] {owner.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }
    }
    /**
     * Copies an existing MetSim operation for a subbasin to an new instance of SubbasinMet.
     * @param srcGage The data of the subbasin that is being copied from.
     * @param destOwner The subbasin that will own the PrecipEvent created.
     * @return The created PrecipEvent.
     */
    public synchronized PrecipEvent copyDataSet(PrecipEvent srcGage, SubbasinMet destOwner) {
        try {
            return new MetSimPrecip((MetSimPrecip)srcGage, destOwner);
        } catch (Exception e) {
            ErrorProcessor.notifyError(20125, new Object[] {destOwner.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }
    }
    /**
     * Creates a copy of the PrecipEvent.
     * @param src The source event to be copied from.
     * @param destOwner The owner of the copied data.
     * @param project The project containing the data set, if any.
     * @return The copied event.
     */
    @Override
    public PrecipEvent createComputedSeries(PrecipEvent src, SubbasinMet destOwner, DataContext project) {
        return copyDataSet(src, destOwner);
    }
    /**
     * Collects the data records used by this method.
     * @param destination A <code>DataSource</code> to collect the information.  Must not be
     *     <code>null</code>.
     */
    @Override
    public void loadRecords(DataSource2 destination) {
        String gridName = this.precipGridSetting.getText();
        if (gridName != null && !gridName.isEmpty())
            destination.addItem(new GageReference(destination, gridName, DataType.PRECIPITATION));
        var method = getStormMethod();
        // Only the records used by the active storm method are collected.
        if (method == StormCharacteristic.ANNUAL_PATTERN) {
            String name = getTimeToPeakPattern();
            AnnualPatternData pattern = getTimeToPeakPatternData();
            destination.addItem(new GageReference(destination, name, PairedDataType.PARAMETER_VALUE_PATTERN, pattern));
            name = getDurationPattern();
            pattern = getDurationPatternData();
            destination.addItem(new GageReference(destination, name, PairedDataType.PARAMETER_VALUE_PATTERN, pattern));
        }
        if (method == StormCharacteristic.GRID) {
            destination.addItem(new GageReference(destination, timeToPeakGridName, DataType.PRECIPITATION_STORM_TIME_TO_PEAK));
            destination.addItem(new GageReference(destination, durationGridName, DataType.PRECIPITATION_STORM_DURATION));
        }
    }
    /** {@inheritDoc} */
    @Override
    public void collectRecords(DataSource2 destination) {
        super.collectRecords(destination);
        loadRecords(destination);
    }
    /** Replace<code>DataRecord</code>s in the <code>DataSource</code>.
     *
     * @param oldName       The name of the <code>DataRecord</code> to replace. Must not be <code>null</code>.
     * @param newName       The name of the <code>DataRecord</code> that will replace oldName. Must not be <code>null</code>.
     * @param recordDataType The data type to replace in the source.  Must not be <code>null</code>.
     * @return The number of replacements that were made.
     */
    @Override
    public int replaceDataCategories(String oldName, String newName, DataType recordDataType) {
        int result = super.replaceDataCategories(oldName, newName, recordDataType);
        // Names are matched with the project collator, not String.equals.
        if (recordDataType.equals(DataType.PRECIPITATION) && DataUtil.getCollator().equals(getPrecipGridName(), oldName)) {
            setPrecipGrid(newName);
            ++result;
        }
        if (recordDataType.equals(DataType.PRECIPITATION_STORM_TIME_TO_PEAK) && DataUtil.getCollator().equals(timeToPeakGridName, oldName)) {
            setTimeToPeakGrid(newName);
            ++result;
        }
        if (recordDataType.equals(DataType.PRECIPITATION_STORM_DURATION) && DataUtil.getCollator().equals(durationGridName, oldName)) {
            setDurationGrid(newName);
            ++result;
        }
        return result;
    }
    /** {@inheritDoc} **/
    @Override
    public int replaceDataVariables(String oldName, String newName, PairedDataType replaceDataType) {
        var result = super.replaceDataVariables(oldName, newName, replaceDataType);
        if (replaceDataType.equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
            String durationName = getDurationPattern();
            if (durationName != null && !durationName.isBlank() && DataUtil.getCollator().equals(oldName, durationName)) {
                setDurationPattern(newName);
                ++result;
            }
            String timeToPeakName = getTimeToPeakPattern();
            if (timeToPeakName != null && !timeToPeakName.isBlank() && DataUtil.getCollator().equals(oldName, timeToPeakName)) {
                setTimeToPeakPattern(newName);
                ++result;
            }
        }
        return result;
    }
    /**
     * Returns the number of time steps in the project if any element is a subbasin that is not gridded.
     * @param elements All of the target elements.
     * @return The number of time steps, or zero.
     */
    @Override
    public int countSubbasins(List<BasinElement2> elements) {
        boolean found = false;
        for (BasinElement2 element : elements) {
            if (element instanceof Subbasin) {
                Subbasin subbasin = (Subbasin)element;
                if (!subbasin.isGridded()) {
                    found = true;
                    break;
                }
            }
        }
        int count = 0;
        if (found) {
            var project   = getProject();
            var startTime = project.getStartTime();
            var endTime   = project.getEndTime();
            var interval  = project.getInterval();
            new HecTime(startTime).addMinutes(interval);
            // Integer division that counts both endpoints: a span of 1440 with interval 60 gives
            // 25. The count is 0 when every subbasin is gridded.
            count = ((endTime.value() - startTime.value()) / interval) + 1;
        }
        return count;
    }
    /** Assigns the precipitation for a time step to the gridded subbasins.
     *
     * @param elements       The subbasins to assign.
     * @param timeStep the timestep to be processes.
     * @return an integer code indicating success or failure: 0 = successful, otherwise failure
     */
    @Override
    public int assignPrecip(List<Subbasin> elements, TimeStep timeStep) {
        int result = 0;
        // Returns 0, the success code, without applying anything.
        if (!anyFlagged(elements)) {
            return result;
        }
        for (Subbasin subbasin : elements) {
            // Non-gridded subbasins are skipped and leave result unchanged. The first nonzero
            // result stops the loop.
            if (subbasin.isGridded())
                result = subbasin.getGridCells().applyGridValues(this, timeStep);
            if (result != 0) {
                break;
            }
        }
        return result;
    }
    /**
     * Gets the grid info, from the superclass or else from the precipitation grid.
     * @return The grid info.
     */
    @Override
    public GridInfo getGridInfo() {
        GridInfo info = super.getGridInfo();
        // Grid info from the superclass takes precedence, and the precipitation grid is only a
        // fallback. A record without info warns and yields null.
        if (info != null) {
            return info;
        }
        TimeStamp precipGrid = getPrecipGridRecord();
        if (precipGrid != null) {
            info = precipGrid.getGridInfo();
            if (info == null) {
                ErrorProcessor.notifyError(20138, new Object[] {precipGrid.getName()}, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
        }
        return info;
    }
    /**
     * Checks the settings of this method before a run.
     * @param required The subbasins that use this method.
     * @return The number of errors found when checking elements.
     */
    @Override
    public int validate(List<SubbasinMet> required) {
        int errorCount = 0;
        String gridName = precipGridSetting.getText();
        if (gridName != null && gridName.length() != 0) {
            TimeStamp tmpRec = getPrecipGridRecord();
            if (tmpRec == null) {
                ++errorCount;
            } else if (!tmpRec.isStoredLocally()) {
                report(20137, new Object[] {gridName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        } else {
            report(20135, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }
        String methodLabel = stormMethod.getLabel();
        // Methods are compared by label. FIXED_VALUE comes first, ANNUAL_PATTERN next, and
        // anything else is checked as GRID.
        if (StormCharacteristic.FIXED_VALUE.getLabel().equals(methodLabel)) {
            Object[] fields = new Object[] {getMethodType().name()};
            ParameterValue timeToPeak = getStormTimeToPeak();
            if (!timeToPeak.isDefined()) {
                report(25700, fields, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            } else if (timeToPeak.checkRange() != 0) {
                report(25701, fields, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
            ParameterValue duration = getStormDuration();
            if (!duration.isDefined()) {
                report(25702, fields, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            } else if (duration.checkRange() != 0) {
                report(25703, fields, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
            // The storm duration must cover at least half of the time interval
            if (0.5 * getProject().getInterval() > duration.value()) {
                report(25712, fields, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
            // The storm must not start before the beginning of the day
            if (timeToPeak.value() - 0.5 * duration.value() < 0.0) {
                report(25713, fields, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        }
        else if (StormCharacteristic.ANNUAL_PATTERN.getLabel().equals(methodLabel)) {
            String name = getTimeToPeakPattern();
            AnnualPatternData pattern = getTimeToPeakPatternData();
            if (pattern == null) {
                report(25704, new Object[] {name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            } else {
                errorCount += pattern.countErrors();
                HecTimeArray times = new HecTimeArray();
                HecDoubleArray values = new HecDoubleArray();
                pattern.readData(times, values);
                // A lastDefined below 1 means at most the first entry holds a value, and such a
                // pattern is reported as empty.
                if (values.lastDefined() < 1) {
                    report(25705, new Object[] {name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    ++errorCount;
                }
            }
            name = getDurationPattern();
            pattern = getDurationPatternData();
            if (pattern == null) {
                report(25706, new Object[] {name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            } else {
                errorCount += pattern.countErrors();
                HecTimeArray times = new HecTimeArray();
                HecDoubleArray values = new HecDoubleArray();
                pattern.readData(times, values);
                if (values.lastDefined() < 1) {
                    report(25707, new Object[] {name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    ++errorCount;
                }
            }
        } else {
            // In grid mode each grid must be both found and cached, not just named.
            if (timeToPeakGridName != null && !timeToPeakGridName.isBlank()) {
                CropGrid timeToPeakRecord = ProjectDataRegistry.getGridData().findGrid(timeToPeakGridName, DataType.PRECIPITATION_STORM_TIME_TO_PEAK);
                if (timeToPeakRecord == null || !timeToPeakRecord.isCached()) {
                    report(25709, new Object[] {timeToPeakGridName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    ++errorCount;
                }
            }
            else {
                report(25708, new Object[] {}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
            if (durationGridName != null && !durationGridName.isBlank()) {
                CropGrid durationRecord = ProjectDataRegistry.getGridData().findGrid(durationGridName, DataType.PRECIPITATION_STORM_DURATION);
                if (durationRecord == null || !durationRecord.isCached()) {
                    report(25711, new Object[] {durationGridName}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    ++errorCount;
                }
            }
            else {
                report(25710, new Object[] {}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        }
        return errorCount + super.validate(required);
    }
    /** Stores global data for the Subbasins that use the method.
     * <p>
     * Expensive / memory intensive computations are made once per gage method per run.
     *
     * @param applicableElements The elements in the model that use the method.*/
    @Override
    public void resetAll(List<SubbasinMet> applicableElements) {
        super.resetAll(applicableElements);
        // Fixed once per run, so every step in the run uses the same daily window offset.
        startMinute = getTimeShift();
        notifyTimeShift();
    }
    /**
     * Computes this method for all the applicable elements.
     * @param elements The elements with the method.
     * @param executionMessage Unused.
     * @return An integer representing the result of the computation. {@code 0} for success, {@code -1} for a failed computation, and {@code -2} for invalid input data.
     */
    @Override
    public int fillTimeSeries(List<SubbasinMet> elements, String executionMessage) {
        int result;
        // An empty applicable list counts as success.
        List<SubbasinMet> toVerify = selectUnflagged(elements);
        if (!toVerify.isEmpty()) {
            result = validate(toVerify) > 0 ? -2 : runForAllSteps(toVerify);
        } else {
            result = 0;
        }
        return result;
    }
    /**
     * Computes the values for all the steps of the simulation.
     * @param basins The Subbasin elements that will need to check all of the time steps.
     * @return An integer representing the result of the elements check. {@code 0} for success, {@code -1} for a failed computation, and {@code -2} for invalid input data.
     */
    private int runForAllSteps(List<SubbasinMet> basins) {
        Project2 project = getProject();
        // Both project bounds must be defined; otherwise the run returns -2 before any step.
        if (!project.getStartTime().isDefined() || !project.getEndTime().isDefined()) {
            ErrorProcessor.notifyError(20127, new Object[] {}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -2;
        }
        else {
            LocalDateTime endDateTime = project.getEndTime().getLocalDateTime();
            // Steps run while their start is before the project end. The first negative step
            // result stops the run with -1.
            for (TimeStep timeStep = TimeStep.startOf(project); timeStep.getStart().isBefore(endDateTime); timeStep = timeStep.next()) {
                int result = computeStep(basins, timeStep);
                if (result < 0) {
                    return -1;
                }
            }
            getCount(basins);
            return 0;
        }
    }

    /**
     * Returns the {@link TimeStamp} for the grid data source.
     *
     * @return The grid data source
     */
    private TimeStamp getPrecipGridRecord() {
        String name = precipGridSetting.getText();
        // The cached record is reused only while its name matches the setting under the project
        // collator. Otherwise it is looked up again, and each failed lookup reports an error.
        if (cachedGridRecord != null && DataUtil.getCollator().equals(cachedGridRecord.getName(), name))
            return cachedGridRecord;
        if (name != null && !name.isEmpty()) {
            cachedGridRecord = ProjectDataRegistry.getGridData().getGridInfo(name, DataType.PRECIPITATION);
            if (cachedGridRecord == null)
                ErrorProcessor.notifyError(20136, new Object[] {name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
            ErrorProcessor.notifyError(20135, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            cachedGridRecord = null;
        }
        return cachedGridRecord;
    }
    /**
     * Gets the {@link #precipWeights} index cache, creating a new cache to replace a disabled one.
     *
     * @return The current cache.
     */
    private CellIndexCache getPrecipWeights() {
        // Double-checked creation: the volatile read skips the lock when a live cache exists.
        // precipWindow must already be built; evaluateAll builds it before calling this.
        CellIndexCache local = precipWeights;
        if (local == null || !local.isEnabled()) {
            synchronized (this) {
                precipWeights = new CellIndexCache(precipWindow.getDataSet());
                local = precipWeights;
            }
        }
        return local;
    }
    /**
     * Gets the {@link #timeToPeakWeights} index cache, creating a new cache to replace a disabled one.
     *
     * @return The current cache.
     */
    private CellIndexCache getTimeToPeakWeights() {
        CellIndexCache local = timeToPeakWeights;
        if (local == null || !local.isEnabled()) {
            synchronized (this) {
                // timeToPeakWindow must be set first; computeTimeToPeakFactors returns before this
                // call when it is not.
                timeToPeakWeights = new CellIndexCache(timeToPeakWindow.getDataSet());
                local = timeToPeakWeights;
            }
        }
        return local;
    }
    /**
     * Gets the {@link #durationWeights} index cache, creating a new cache to replace a disabled one.
     *
     * @return The current cache.
     */
    private CellIndexCache getDurationWeights() {
        CellIndexCache local = durationWeights;
        if (local == null || !local.isEnabled()) {
            synchronized (this) {
                // durationWindow must be set first; computeDurationFactors returns before this
                // call when it is not.
                durationWeights = new CellIndexCache(durationWindow.getDataSet());
                local = durationWeights;
            }
        }
        return local;
    }
    /**
     * Returns the sample evaluated at the given time by the method for the owner.
     *
     * @param element The element to compute the data for.
     * @param step  The current time step.
     * @return the value
     */
    @Override
    public double evaluateAt(Element2 element, TimeStep step) {
        PrecipEvent tmpPrecip = getSeriesByName(element.getBasin().getName());
        if (!element.isVisible()
                && (!element.hasName() || !tmpPrecip.hasGridData())) {
            // Elements that are hidden, and either unnamed or backed by a series that does not use
            // a grid, take the series value directly.
            return tmpPrecip.getValueAt(step);
        } else {
            return evaluateAll(new Element2[]{element}, step)[0];
        }
    }
    /** Returns all the sampled values for the given time step
     *
     * @param elements The element to compute the data for.
     * @param step  The current time step.
     * @return The list of results.
     */
    @Override
    public double[] evaluateAll(Element2[] elements, TimeStep step) {
        double[] results = new double[elements.length];
        Arrays.fill(results, Double.NaN);
        // The daily window starts at midnight of the step's date plus startMinute. With
        // startMinute 360 it runs from 06:00 to 06:00 the next day. The window is rebuilt only
        // when either bound changes, so all steps in one day reuse one sampled grid.
        LocalDateTime startTime = step.getDate().atStartOfDay().plusMinutes(startMinute);
        LocalDateTime windowEnd = startTime.plusDays(1);
        if (precipWindow == null || !precipWindow.getStartTime().equals(startTime)
            || !precipWindow.getEndTime().equals(windowEnd)) {
            TimeStamp timestamp = getPrecipGridRecord();
            // Without a grid record or samples, every result stays NaN.
            if (timestamp == null) return results;
            FloatGrid grid = timestamp.samplesBetween(startTime, windowEnd, 2);
            if (grid == null) return results;
            precipWindow = TimeWindow.builder().grid(grid).start(startTime).end(windowEnd).build();
        }

        // Compute factors based on current method
        StormCharacteristic storm = getStormMethod();
        double[] timeToPeaks = new double[elements.length];
        double[] durations = new double[elements.length];
        // Fallbacks in minutes (12 h and 3 h), used only when a pattern cannot be resolved.
        float defaultTimeToPeak = 12*60;
        float defaultDuration = 3*60;
        switch (storm) {
            case FIXED_VALUE -> {
                Arrays.fill(timeToPeaks, getStormTimeToPeak().value());
                Arrays.fill(durations, getStormDuration().value());
            }
            case ANNUAL_PATTERN -> {
                Arrays.fill(timeToPeaks, getPatternValue(getTimeToPeakPatternData(), step, defaultTimeToPeak));
                Arrays.fill(durations, getPatternValue(getDurationPatternData(), step, defaultDuration));
            }
            case GRID -> {
                // In grid mode these arrays hold NaN for elements that are neither visible nor
                // named, and for every element when a storm grid is missing.
                timeToPeaks = computeTimeToPeakFactors(elements, startTime, windowEnd);
                durations = computeDurationFactors(elements, startTime, windowEnd);
            }
            default -> throw new IllegalArgumentException("Invalid storm characteristics method: " + storm);
        }


        for (int i = 0; i < elements.length; i++) {
            Element2 element = elements[i];
            PrecipEvent tmpPrecip = getSeriesByName(element.getBasin().getName());
            // Same rule as evaluateAt: such elements take their series value directly and skip the
            // storm shape and the adjustments.
            if (!element.isVisible()
                    && (!element.hasName() || !tmpPrecip.hasGridData())) {
                results[i] = tmpPrecip.getValueAt(step);
            } else {
                int[] weights = getPrecipWeights().getIndices(element);
                double precip = precipWindow.averageValues(weights);
                // Storm values are held in minutes, while the storm curve works in hours.
                double timeToPeak = timeToPeaks[i] / 60; // Convert from minutes to hours
                double duration = durations[i] / 60; // Convert from minutes to hours
                results[i] = computeStormDepth(step, precip, timeToPeak, duration);
                // Adjustments recorded by an earlier step that crossed midnight are added when
                // this step's end matches their key. A missing element or instant adds zero.
                Instant instant = step.getEnd().toInstant(ZoneOffset.ofHours(0));
                var adjustment = (precipAdjustments.containsKey(element) && precipAdjustments.get(element).containsKey(instant)) ?
                    precipAdjustments.get(element).get(instant) : 0.0;
                results[i] += adjustment;

                boolean hasPrecip = precip > 0.0;
                // Check for the storm extending past midnight into the next day
                boolean extendsPastTheHour = (24.0 - timeToPeak) < (0.5 * duration);
                // The current timestep start and the end are on different days
                boolean isNextDay = step.getStart().getDayOfYear() != step.getEnd().getDayOfYear();
                // All three conditions must hold, so adjustments are recorded only on a wet step
                // that crosses midnight.
                if (hasPrecip && extendsPastTheHour && isNextDay) {
                    // Warn once per message, then carry the storm mass into the following time steps
                    Object[] errorMessage = new Object[]{element.getBasin(), step.getEnd()};
                    String formattedMessage = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 25714, errorMessage);

                    // The formatted text includes the basin and the step end, so each pair warns
                    // once for as long as this object lives.
                    if (!warnedMessages.contains(formattedMessage)) {
                        ErrorProcessor.notifyError(25714, errorMessage, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                        warnedMessages.add(formattedMessage);
                    }

                    recordPrecipAdjustment(element, timeToPeak, duration, precip, step);
                }
            }
        }
        return results;
    }

    /**
     * Computes the storm depth for a time step, scaling the daily precipitation by the storm shape.
     *
     * @param step The current time step.
     * @param precip The current precipitation.
     * @param timeToPeak The storm time to peak (in hours from the start of the day).
     * @param duration The storm duration (in hours).
     * @return The computed storm depth to appropriately cover the given timestep.
     */
    double computeStormDepth(TimeStep step, double precip, double timeToPeak, double duration) {
        // The result equals precip × f(t) / (sum of f at every interval end before 48 h), because
        // maxRate cancels out of both rate and adjustment. Example: time to peak 12 h, duration 3
        // h, hourly steps. f is 0.222, 0.667 and 0.222 at 11, 12 and 13 h, so the sum is 1.111.
        // Those steps get 20%, 60% and 20% of the daily depth, which adds back to the whole.
        double maxRate = 2.0 / duration;
        double intervalDurationHrs = step.getIntervalMinutes() / 60.0;
        UnivariateFunction adjuster = createStormInterpolator(timeToPeak, duration);
        // Hours are counted from midnight of the step's date to the step end, not from the shifted
        // window start. The storm shape is therefore placed on the calendar day whatever
        // startMinute is.
        double rate = adjuster.value(Duration.between(step.getDate().atStartOfDay(), step.getEnd()).toMinutes() / 60.0f) / maxRate;
        // This sum depends only on the curve and the interval, not on the step, so it is the same
        // for every step that shares storm values.
        double integralAdjuster = integrateStorm(adjuster, intervalDurationHrs);
        {
            // We should always have a positive area under the curve
            if (maxRate > 0.0) {
                double adjustment = integralAdjuster / maxRate;
                if (adjustment > 0)
                    return precip / adjustment * rate;
            }
            // Reached when the curve samples sum to zero, for example when no interval end falls
            // inside the storm.
            return 0.0;
        }
    }

    /**
     * Calculates the mass adjustments necessary to conserve mass due to temporally disaggregating the precipitation
     * to the current time step (that is specified with {@code timeStep}).
     *
     * @param element The element whose precipitation is being adjusted.
     * @param timeToPeak The storm time to peak (in hours from the start of the day).
     * @param duration The storm duration (in hours).
     * @param precip The current precipitation.
     * @param timeStep The current time step.
     */
    private void recordPrecipAdjustment(Element2 element, double timeToPeak, double duration, double precip, TimeStep timeStep) {
        Map<Instant, Double> timeAdjustments = new HashMap<>();
        int timeStepInterval = timeStep.getIntervalMinutes();
        double intervalDurationHrs = timeStepInterval / 60.0;

        // Hours from start of day
        double hoursFromStartOfDay = Duration.between(timeStep.getDate().atStartOfDay(), timeStep.getEnd()).toMinutes() / 60.0f;
        // The first adjustment is sampled one interval past the current step end, matching
        // currentTimeStep on the next line.
        double offset = hoursFromStartOfDay + intervalDurationHrs;
        TimeStep currentTimeStep = timeStep.plusMinutes(timeStepInterval);
        // Find how many timesteps are needed to cover mass shifted out of the last interval to be processed
        int timeStepsNeeded = (int) Math.ceil(((timeToPeak + 0.5 * duration) - hoursFromStartOfDay) / intervalDurationHrs) + 1;
        double maxRate = 2.0 / duration;
        UnivariateFunction adjuster = createStormInterpolator(timeToPeak, duration);
        // Set precipitation adjustments needed for subsequent hours to conserve mass based on how the storm is expected to happen
        for (int i = 0; i < timeStepsNeeded; i++) {
            // Continuing the example, the curve runs from 20 h to 26 h with a peak of 1/3, and
            // f(25) = 0.111. The hourly samples of that curve sum to 1.0, so the step ending at
            // 01:00 next day gets 0.111 of the daily depth. The samples at 26 and 27 h give zero.
            double rate = adjuster.value(offset) / maxRate;

            double integralAdjuster = integrateStorm(adjuster, intervalDurationHrs);
            {
                // We should always have a positive area under the curve
                if (maxRate > 0.0) {
                    double adjustment = integralAdjuster / maxRate;
                    if (adjustment > 0) {
                        // Within one call, putIfAbsent keeps the first value for an instant. Keys
                        // are step ends read as UTC, the same conversion evaluateAll uses for
                        // lookup.
                        timeAdjustments.putIfAbsent(currentTimeStep.getEnd().toInstant(ZoneOffset.ofHours(0)), precip / adjustment * rate);
                        // The key step advances only after a value is stored, while offset
                        // advances on every pass.
                        currentTimeStep = currentTimeStep.plusMinutes(timeStepInterval);
                    }
                }
            }
            offset += intervalDurationHrs;
        }
        // Replaces any earlier adjustments for this element, so only the latest storm that crossed
        // midnight is carried forward.
        precipAdjustments.put(element, timeAdjustments);
    }

    /**
     * Creates an interpolator to map values from hour 0-48 to a triangular storm shape.
     *
     * @param timeToPeak The storm time to peak (in hours from the start of the day).
     * @param duration The storm duration (in hours).
     *
     * @return The linear interpolation function to adjust the storm rate.
     */
    UnivariateFunction createStormInterpolator(double timeToPeak, double duration) {
        // Builds the points (0,0), (start,0), (peak, 2/duration), (end,0), (48,0). Example: peak
        // 12 h, duration 3 h gives (0,0), (10.5,0), (12,0.667), (13.5,0), (48,0), a triangle of
        // area 0.5 × 3 × 0.667 = 1.
        List<Double> times = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        double stormStart = timeToPeak - 0.5 * duration;
        double stormEnd = timeToPeak + 0.5 * duration;
        times.add(0.0);
        values.add(0.0);
        // Don't duplicate 0 hours
        if (timeToPeak - 0.5 * duration > 0) {
            times.add(stormStart);
            values.add(0.0);
        }

        // Peak rate that gives the triangle a unit area
        times.add(timeToPeak);
        values.add(2.0 / duration);

        times.add(stormEnd);
        values.add(0.0);

        // Endpoint of period is at 2 days
        times.add(48.0);
        values.add(0.0);

        double[] xValues = times.stream().mapToDouble(Double::doubleValue).toArray();
        double[] yValues = values.stream().mapToDouble(Double::doubleValue).toArray();

        UnivariateInterpolator interpolator = new NonMonotonicLinearInterpolator();
        return interpolator.interpolate(xValues, yValues);
    }

    /**
     * Sums the storm curve at each segment end up to 48 hours.
     *
     * @param adjuster The storm curve
     * @param intervalDurationHrs The hours in each computed segment
     * @return The sum of the storm curve values.
     */
    private double integrateStorm(UnivariateFunction adjuster, double intervalDurationHrs) {
        double integralAdjuster = 0.0;
        // Samples start one interval in and stop before 48 h, so a 60-minute interval gives 47
        // samples. Nothing is multiplied by the interval, so this is a sum of curve values rather
        // than an area.
        for (double offset = intervalDurationHrs; offset < 48.0; offset += intervalDurationHrs) {
            integralAdjuster += adjuster.value(offset);
        }
        return integralAdjuster;
    }

    /**
     * Returns a value from the corresponding pattern given a timestep
     * @param pattern AnnualPatternData to pull value from
     * @param timeStep TimeStep to use to gather value
     * @param defaultValue Value returned when there is no pattern
     * @return double value from pattern
     */
    private double getPatternValue(AnnualPatternData pattern, TimeStep timeStep, double defaultValue) {
        if (pattern == null) {
            return defaultValue;
        }
        return pattern.valueAt(timeStep, 1);
    }

    /**
     * Computes the depth for a time step.
     *
     * @param elements The element to compute depth for.
     * @param timeStep   The current time being evaluated.
     * @return integer indicates the success of the computation: 0 = successful, -1 = failed
     */
    @Override
    public int computeStep(List<SubbasinMet> elements, TimeStep timeStep) {
        for (SubbasinMet element : elements) {
            // Every element's precip event is cast to MetSimPrecip, so each one must come from
            // createSeries or copyDataSet.
            MetSimPrecip precipEvent = (MetSimPrecip)element.getPrecipitation();
            precipEvent.applyPrecipitation(this, timeStep);
        }
        // The read-only check runs after the step is applied, and any nonzero flag fails the step
        // with -1.
        if (checkRunFlags() != 0) {
            return -1;
        }
        return 0;
    }
    /**
     * Returns the status of the data of the elements, stopping at the first negative one.
     * @param elements The elements to check.
     * @return The last status found.
     */
    @Override
    public int getCount(List<SubbasinMet> elements) {
        int total = 0;
        for (SubbasinMet element : elements) {
            total = element.getPrecipitation().getMaxCount();
            if (total < 0) {
                return total;
            }
        }
        return total;
    }
    /** Writes out all the necessary information to recreate this MetSim operation.
     * @param writer The writer where all the information will be written to.
     * @return Always 0.*/
    @Override
    public synchronized int writeParameters(PrintWriter writer) {
        int result = 0;
        writer.println();
        writer.println("Precip Method Parameters: " + getMethodType().toString());
        writeLastModified(writer);
        if (!getPrecipGridName().isEmpty()) {
            writer.println("     Precip Grid Name: " + precipGridSetting.getText());
        }
        disaggregation.print(writer);
        writer.println("     Temporal Disaggregation Method: " + temporalMethod.getLabel());
        String tmpStormMethod = stormMethod.getLabel();
        writer.println("     Storm Characteristic Method: " + tmpStormMethod);
        // Labels are compared ignoring case here, but exactly in validate.
        if (StormCharacteristic.FIXED_VALUE.getLabel().equalsIgnoreCase(tmpStormMethod)) {
            stormTimeToPeakValue.writeSummaryDetail(writer, true);
            stormDurationValue.writeSummaryDetail(writer, true);
        }
        else if (StormCharacteristic.ANNUAL_PATTERN.getLabel().equalsIgnoreCase(tmpStormMethod)) {
            timeToPeakPatternSetting.writeTo(writer);
            durationPatternSetting.writeTo(writer);
        }
        else {
            if (durationGridName != null && !durationGridName.isEmpty()) {
                writer.println("     Storm Duration Grid Name: " + durationGridName);
            }
            if (timeToPeakGridName != null && !timeToPeakGridName.isEmpty()) {
                writer.println("     Storm Time to Peak Grid Name: " + timeToPeakGridName);
            }
        }
        // applyConfig consumes an "End" card, so this line closes the block when it is read back.
        writer.println("End:");
        super.writeParameters(writer);
        return result;
    }
    /**
     * Checks a condition to avoid computing the method.
     * @return Anything but {@code 0} if the run should stop.
     */
    private int checkRunFlags() {
        if (Identifiable.isReadOnly()) {
            ErrorProcessor.notifyError(20134, new Object[] {}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            return -1;
        }
        return 0;
    }
    /**
     * Notifies all listeners that the Precip grid changed.
     */
    /**
     * Called by a NotifyingListener when a watched grid changes: the cached records and cell
     * indices are dropped so the next evaluation rebuilds them, and listeners are told.
     */
    void notifyGridChanged() {
        precipWeights = null;
        timeToPeakWeights = null;
        durationWeights = null;
        cachedGridRecord = null;
        notifyPrecipGridChanged();
    }

    private void notifyPrecipGridChanged() {
        updateAll();
        getListeners().stream().filter(NoOpMetListener.class::isInstance).map(NoOpMetListener.class::cast).forEach(l -> l.onTitle(precipGridSetting.getText()));
    }
    /**
     * Notifies all listeners that the disaggregation method changed.
     */
    private void notifyDisaggregationChanged() {
        updateAll();
        getListeners().stream().filter(NoOpMetListener.class::isInstance).map(NoOpMetListener.class::cast).forEach(l -> l.onSeries(disaggregation));
    }
    /**
     * Alerts the listeners that a parameterChanged.
     * @param parameter The new parameter that changed.
     */
    @Override
    protected void parameterModified(Parameter<?> parameter) {
        updateAll();
        // Listeners receive a copy of the value, not the parameter's own object.
        ParameterValue value = new ParameterValue((ParameterValue) parameter.getValue());
        PrecipParameter2 params = (PrecipParameter2) parameter.getOwner();
        List<NoOpMetListener> nonUndoListeners =  getListeners().stream().filter(NoOpMetListener.class::isInstance).map(NoOpMetListener.class::cast).toList();
        for (NoOpMetListener listener : nonUndoListeners) {
            // Parameters other than time to peak and duration reach no listener callback.
            switch (params) {
                case STORM_TIME_TO_PEAK -> listener.onData(value);
                case STORM_DURATION -> listener.onRecord(value);
            }
        }
    }

    /** Alerts the listeners that the temporalMethod changed. **/
    private void notifyTemporalMethodChanged() {
        updateAll();
        List<NoOpMetListener> nonUndoListeners =  getListeners().stream().filter(NoOpMetListener.class::isInstance).map(NoOpMetListener.class::cast).toList();
        for (NoOpMetListener listener : nonUndoListeners) {
            listener.onOption(temporalMethod);
        }
    }

    /** Alerts the listeners that the stormMethod changed. **/
    private void notifyStormMethodChanged() {
        updateAll();
        List<NoOpMetListener> nonUndoListeners =  getListeners().stream().filter(NoOpMetListener.class::isInstance).map(NoOpMetListener.class::cast).toList();
        for (NoOpMetListener listener : nonUndoListeners) {
            listener.onMode(stormMethod);
        }
    }
    /**
     * Returns a parameter from the list of allowable gridded parameters.
     *
     * @param parameterType the parameter type
     * @param decimals      the new value for the number of decimal places shown
     * @return The selected parameter as a copy.
     * @throws IllegalArgumentException If no parameter has the given type name.
     */
    public static Parameter<?> createParameter(String parameterType, int decimals) {
        for (Parameter<?> param : parameters) {
            if (param.getTypeName().equalsIgnoreCase(parameterType)) {
                // Returns a copy so that setting decimals never changes the shared static
                // templates.
                Parameter<?> copy = param.copy();
                copy.setDecimals(decimals);
                return copy;
            }
        }
        throw new IllegalArgumentException(parameterType + " is not a valid MetSim Precipitation parameter");
    }
}
