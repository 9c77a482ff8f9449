package hms.model.basin.channelloss;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.ParameterBounds;
import hms.ParameterValue;
import hms.model.ModelMethod;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.BasinModel;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.UnitConversion;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base for the channel loss methods of a reach. Parameter writes go through the lock. The listener
 * list is guarded by synchronizing on the list itself.
 */
public abstract class ReachFlowEvent {
public ReachFlowEvent(BasinModel basin) {
    this.basin = basin;
    this.lock = new ReentrantLock();
    this.listeners = new ArrayList<>();
}

/**
 * The source object is not read here; each subclass copies its own parameters after this call.
 */
public ReachFlowEvent(ReachFlowEvent loss, BasinModel basin) {
    this(basin);
}

/**
 * Detaches every listener, then drops the basin reference. After this, calls that reach the basin,
 * such as refreshSeries, storeParameter or notifyListeners, throw a NullPointerException.
 */
public void dispose() {
    if (this.listeners != null && this.listeners.size() > 0) {
        synchronized (this.listeners) {
            // Loop over a snapshot, because detach calls removeListener, which changes the list
            // being walked.
            ArrayList<ChannelLossListener> temp = new ArrayList<>(this.listeners);
            for (final ChannelLossListener listener : temp) {
                listener.detach();
            }
            this.listeners.clear();
        }
    }
    this.basin = null;
}

@JsonGetter("lossMethod")
public BasinFlag getLossMethod() {
    return BasinFlag.UNSPECIFIED;
}

public void addListener(ChannelLossListener listener) {
    synchronized (this.listeners) {
        this.listeners.add(listener);
    }
}

public void removeListener(ChannelLossListener listener) {
    synchronized (this.listeners) {
        this.listeners.remove(listener);
    }
}

@JsonIgnore
public BasinModel getBasin() {
    return basin;
}

/**
 *Validates the variables in this and any sub-class.
 */
public abstract int validate();

/**
 *Copies the parameters from the provided entity.
 * 	@param that - Contains the desired parameters.
 */
public abstract void copyParametersFrom(ReachFlowEvent that);

/**
 *Applies the given setting to the parameters of the method.
 * 	@param factor - The setting passed to the parameters.
 */
public abstract void setIntervalMultiplier(final int factor);

public abstract void applyRecords(List<ParsedLine> records);

/**
 *Computes the change in flow due to the loss for the instantaneous case.
 * 	@param flow - The flow for which to calculate the loss.
 * 	@return - The loss value.
 */
public abstract double computeLoss(double flow);

/**
 *Computes the change in flow due to the loss for the period average case.
 * 	@param flowStart - The flow for which to calculate the loss at the beginning of the interval.
 * 	@param flowEnd - The flow for which to calculate the loss at the end of the interval.
 * 	@return - The loss value.
 */
public abstract double computeAverageLoss(double flowStart, double flowEnd);

/**
 *Updates the units and values of the loss series from the basin.
 */
public void refreshSeries() {
    this.getLossSeries().setOutputUnitSystem(getBasin().getUnitSystem());
    this.getLossSeries().setLocation(getLossSeries().getDssFileName(), getLossSeries().getBPart(), DataUtil.getFlowLoss(), getLossSeries().getFPart());
    this.getLossSeries().setResultsManager(getBasin().getRun().getResultsManager());
}

/**
 *Hook where a subclass may do additional processing.
 * 	@param time - The time step.
 */
public void onRun(TimeStep time) {
    //Do nothing.
}

/**
 * Values below 1 become 1, so subclasses that divide by timeStepFactor never divide by zero or a
 * negative.
 */
public void setTimeStepFactor(int factor) {
    this.timeStepFactor = Math.max(factor, 1);
}

/**
 *Writes a summary of the object to the provided writer.
 * 	@param output - The writer to which to send the summary.
 */
public synchronized void writeSummary(PrintWriter output) {
    String me = "     Channel Loss: " + getLossMethod().toString();
    output.println(me);
}

/**
 * Created on the first call and reused afterwards, so every caller writes to the same series.
 */
public SimulationTimeSeries getLossSeries() {
    if (this.lossSeries == null) {
        double defaultValue = UnitConversion.conversionFactor(120, 220);
        this.lossSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2, new UnitConversion("M3/S", "CFS", defaultValue));
        this.lossSeries.setRecordType(SeriesKind.CHANNEL_LOSS);
    }
    return this.lossSeries;
}

public void setSeriesData(String aPart, String ePart, String fPart) {
    getLossSeries().setLocation(aPart, ePart, DataUtil.getFlowLoss(), fPart);
}

public void setSeriesRange(final LocalDateTime start, final LocalDateTime end, final int intervalMinutes) {
    getLossSeries().setTimeWindow(start, end, intervalMinutes);
}

/**
 * Adds to the value already stored after the step, so repeated calls for one step sum.
 * storeAverage replaces that value instead.
 */
public void accumulate(final TimeStep timeStep, final double value) {
    SimulationTimeSeries loss = getLossSeries();
    loss.setValueAfter(timeStep, loss.getValueAfter(timeStep) + value);
}

public void storeValue(final TimeStep timeStep, final double value) {
    getLossSeries().setValue(timeStep, value);
}

public void storeAverage(final TimeStep timeStep, final double value) {
    SimulationTimeSeries loss = getLossSeries();
    loss.setValueAfter(timeStep, value);
}

public void resetSeries() {
    SimulationTimeSeries loss = getLossSeries();
    loss.refreshBuffer();
}

/**
 * @return returns a list with all HmsTimeSeries that are
 *         created/accumulated during the run by the object.
 */
@JsonIgnore
public List<HmsTimeSeries> getSeriesList() {
    List<HmsTimeSeries> list = new ArrayList<>();
    HmsTimeSeries series = getLossSeries().getSeries();
    // The data state is set again on every call.
    series.setDataState(SeriesType.create(SeriesKind.CHANNEL_LOSS));
    list.add(series);
    return list;
}

/**
 * @return returns a list of SeriesTypes that are
 *         created/accumulated during the run by the object.
 */
@JsonIgnore
public List<SeriesType> getDataTypes() {
    List<SeriesType> list = new ArrayList<>();
    list.add(SeriesType.create(SeriesKind.CHANNEL_LOSS));
    return list;
}

/**
 * Reacts to a notification that the data source has changed.
 */
public void onNotify(final DataSource2 data) {
}

/**
 * Sets the value and notifies only when it actually changes. Returns the result of setValue, or 0
 * when nothing changed.
 */
protected int applyHecValue(final Parameter<ParameterValue> parameter, final HecDouble value) {
    int result = 0;
    boolean doFire = false;
    this.lock.lock();
    try {
        final HecDouble oldValue = parameter.getValue().getHecValue();
        // Only set and notify when the value differs in value or precision.
        if (oldValue.precision() != value.precision() || !oldValue.equals(value)) {
            result = parameter.getValue().setValue(value);
            doFire = true;
        }
    } finally {
        // The lock is released before onParameterChanged runs, so listeners and basin storage run
        // without holding it.
        this.lock.unlock();
        if (doFire) {
            onParameterChanged(parameter);
        }
    }
    return result;
}

/**
 * Returns -3 when parsing throws NumberFormatException and 0 otherwise. Listeners are notified
 * only when parse returns true.
 */
protected int applyStringValue(final Parameter<ParameterValue> parameter, final String value) {
    int result = 0;
    boolean doFire = false;
    this.lock.lock();
    try {
        if (!parameter.parse(value)) {
            return 0;
        }
        doFire = true;
        result = 0;
    } catch (NumberFormatException exception) {
        result = -3;
    } finally {
        this.lock.unlock();
        if (doFire) {
            onParameterChanged(parameter);
        }
    }
    return result;
}

protected abstract void onParameterChanged(final Parameter<?> parameter);

/**
 * The basin stores the parameter before the basin and listeners are told of the change.
 */
protected void storeParameter(final Parameter<?> parameter) {
    getBasin().notifyParameterChanged(parameter);
    this.notifyListeners();
}

/**
 * The basin must still be set here, so this must not run after dispose.
 */
protected void notifyListeners() {
    this.basin.notifyLossChanged();
    List<ChannelLossListener> temp;
    // Callbacks run on a snapshot outside the lock, so a listener may add or remove listeners
    // while being notified.
    synchronized (this.listeners) {
        temp = new ArrayList<>(this.listeners);
    }
    temp.stream().filter(ChannelLossListener.class::isInstance).map(ChannelLossListener.class::cast).forEach(listener -> {
                listener.onChannelLossChanged();
        }

    );
}

/**
 * Sets the given value on the matching parameter and returns the number of parameters set.
 */
public int applyHecValueOverride(final Parameter<?> parameter, final HecDouble value) {
    return 0;
}

public ParameterValue getParameterValue(final Parameter<?> parameter) {
    return new ParameterValue();
}

/**
 * Returns an empty list when the method is not this object's loss method.
 */
public List<ModelParameter> getParametersFor(final ModelMethod method) {
    final List<ModelParameter> result = new ArrayList<>();
    if (this.getLossMethod().equals(method)) {
        result.addAll(this.getMethodParameters());
    }
    return result;
}

@JsonIgnore
public abstract List<ModelParameter> getParameters();

/** The values are typed in the reach's units, as its route's are, so they take its unit system. */
public void setUnitSystem(final int unitSystem) {
    this.getParameters().forEach(p -> p.setUnitSystem(unitSystem));
}

@JsonIgnore
public abstract List<ModelParameter> getMethodParameters();

@JsonIgnore
public List<Parameter<?>> getAllParameters() {
    return new ArrayList<>();
}


@JsonIgnore
public List<ModelParameter> getEditableParameters() {
    return this.getParameters();
}

public ParameterBounds createValue(ModelParameter parameter) {
    ParameterValue value = getParameterValue(parameter);
    return new ParameterBounds(value);
}

protected BasinModel basin;
protected int timeStepFactor = 1;
ReentrantLock lock;
final List<ChannelLossListener> listeners;
private SimulationTimeSeries lossSeries;
}
