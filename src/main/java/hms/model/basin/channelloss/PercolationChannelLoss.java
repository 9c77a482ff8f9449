/*
 * Models a percolation channel loss in which a rate parameter is scaled by a route factor computed
 * from the flow and then capped by that flow. The rate is held in the reach's unit system and
 * converted through ChannelLossParameter2.PERC_RATE. That conversion happens both when the unit
 * system changes and when validate or refreshSeries caches the SI value the loss formulas read.
 * Edits go through the base's locked setters. On a change, onParameterChanged notifies the basin,
 * every listener and then the percolation listeners.
 */
package hms.model.basin.channelloss;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.BasinModel;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class PercolationChannelLoss extends ReachFlowEvent {
public PercolationChannelLoss(BasinModel basin) {
    super(basin);
    final int units = basin.getUnitSystem();
    // The parameter is copied from the template without a unit system and then converted by
    // setUnitSystem, which needs this field to be set first.
    this.percolationParameter = new ModelParameter(PercolationChannelLoss.percolationTemplate);
    this.setUnitSystem(units);
}

public PercolationChannelLoss(PercolationChannelLoss that, BasinModel basin) {
    super(that, basin);
    // Unlike the basin constructor, this applies no unit conversion, so the copied parameter keeps
    // the source's unit system.
    this.percolationParameter = new ModelParameter(that.getPercolationParameter());
}

@Override
public BasinFlag getLossMethod() {
    return BasinFlag.PERCOLATION;
}

@Override
public void refreshSeries() {
    super.refreshSeries();
    // Converts the stored rate to SI through PERC_RATE instead of reading the parameter's own SI
    // value.
    this.rateValue = ChannelLossParameter2.PERC_RATE.toSi(this.getPercolationParameter().getParams()).value();
}

/**
 * rateValue is cached here and reloaded by refreshSeries.
 */
@Override
public int validate() {
    // Returns 0 or 1; an invalid or error-coded rate is reported and leaves the cached value as it
    // was.
    int result = 0;
    Object[] messageArgs = new Object[1];
    messageArgs[0] = getBasin().getName();
    ParameterValue params = this.getPercolationParameter().getParams();
    if (!params.isValid()) {
        getBasin().reportError(43000, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++result;
    } else if (params.getErrorCode() != 0) {
        getBasin().reportError(43001, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++result;
    } else {
        this.rateValue = ChannelLossParameter2.PERC_RATE.toSi(params).value();
    }
    return result;
}

@Override
public synchronized void copyParametersFrom(ReachFlowEvent that) {
    // Copies only from another PERCOLATION loss; its rate goes through setRateFromValue, so
    // listeners fire only on a real change.
    if (that.getLossMethod().equals(BasinFlag.PERCOLATION)) {
        final PercolationChannelLoss perculationLoss = (PercolationChannelLoss) that;
        this.setRateFromValue(perculationLoss.getRateValue().getHecValue());
    }
}

/**
 * The factor is handed to the rate parameter's setDecimals.
 */
@Override
public synchronized void setIntervalMultiplier(final int factor) {
    this.getPercolationParameter().setDecimals(factor);
}

@Override
public void applyRecords(final List<ParsedLine> records) {
    // Consumes unused records whose key ChannelLossParameter2.fromName maps to PERC_RATE, plus the
    // EndChannelLoss record; all other records stay unused.
    for (final ParsedLine line : records) {
        if (!line.used) {
            switch (ChannelLossParameter2.fromName(line.key)) {
                case PERC_RATE:
                    this.setRateFromValue(ModelParameter.parseHecDouble(line.value));
                    line.used = true;
                    break;
            }
            if (!line.used && line.key.equalsIgnoreCase("EndChannelLoss")) {
                line.used = true;
            }
        }
    }
}

/**
 * Prints the base header, then the rate, then the closing marker.
 */
@Override
public synchronized void writeSummary(PrintWriter output) {
    super.writeSummary(output);
    this.getPercolationParameter().writeSummary(output);
    output.println("     End Channel Loss:");
}

/**
 * Returns 0 on success or when the text is rejected, and -3 on a number format error.
 */
public int setRateFromText(final String text) {
    return applyStringValue(this.getPercolationParameter(), text);
}

public int setRateFromValue(final HecDouble value) {
    return applyHecValue(this.getPercolationParameter(), value);
}

/**
 * Builds a new ParameterValue from the rate while holding the lock.
 */
public ParameterValue getRateValue() {
    this.lock.lock();
    try {
        return new ParameterValue(this.getPercolationParameter().getParams());
    } finally {
        this.lock.unlock();
    }
}

/** The rate is converted by its own kind, as the base converts no rate of another dimension. */
@Override
public void setUnitSystem(final int unitSystem) {
    final ParameterValue rate = this.getPercolationParameter().getParams();
    // A unit system of zero, or the one already held, leaves the rate untouched; 1 converts to
    // English units and any other value converts to SI.
    if (unitSystem != 0 && rate.getUnitSystem() != unitSystem) {
        // The converted number is computed before the unit system is switched, then stored only if
        // the rate is defined.
        final HecDouble value = unitSystem == 1 ? ChannelLossParameter2.PERC_RATE.toEnglish(rate)
                : ChannelLossParameter2.PERC_RATE.toSi(rate);
        rate.setUnitSystem(unitSystem, false);
        if (rate.isDefined()) {
            rate.setValue(value);
        }
    }
}

private ModelParameter getPercolationParameter() {
    return this.percolationParameter;
}

@Override
protected void onParameterChanged(final Parameter<?> parameter) {
    super.storeParameter(parameter);
    // Listeners are copied under their monitor so that callbacks can add or remove listeners
    // without disturbing the iteration.
    List<ChannelLossListener> temp;
    synchronized (this.listeners) {
        temp = new ArrayList<>(this.listeners);
    }
    final ParameterValue params = new ParameterValue((ParameterValue) parameter.getValue());
    // The parameter's owner must be a ChannelLossParameter2, or the cast fails.
    final ChannelLossParameter2 type = (ChannelLossParameter2) parameter.getOwner();
    // Only PercolationChannelLossListener instances get onRateChanged.
    temp.stream()
            .filter(PercolationChannelLossListener.class::isInstance)
            .map(PercolationChannelLossListener.class::cast)
            .forEach(listener -> {
                switch (type) {
                    case PERC_RATE:
                        listener.onRateChanged(params);
                        break;
                }
        }

    );
}

/**
 * Needs the basin to still be set, because the route factor comes from its route and dispose
 * clears the basin.
 */
@Override
public double computeLoss(double flow) {
    // A route factor of 3 with rate 2 gives 6, shared by the timeStepFactor subreaches. With a
    // flow of 4, the loss is capped at 4.
    double result = this.basin.getRoute().computeRouteFactor(flow) * this.rateValue / this.timeStepFactor;
    if (result > flow) {
        result = flow;
    }
    return result;
}

@Override
public double computeAverageLoss(double flowStart, double flowEnd) {
    // Averages the route factor at both ends: factors 2 and 4 with rate 2 and timeStepFactor 1
    // give 3 × 2 = 6, and flows 4 and 6 cap this at their mean, 5.
    double result = 0.5 * (this.basin.getRoute().computeRouteFactor(flowStart) + this.basin.getRoute().computeRouteFactor(flowEnd)) * this.rateValue / this.timeStepFactor;
    final double maxValue = 0.5 * (flowStart + flowEnd);
    if (result > maxValue) {
        result = maxValue;
    }
    return result;
}

/**
 * Sets the given value on the matching parameter and returns the number of parameters set.
 */
@Override
public int applyHecValueOverride(final Parameter<?> parameter, final HecDouble value) {
    // Adds one to the base count for PERC_RATE; other owner types pass through, and any other
    // ChannelLossParameter2 value throws.
    int result = super.applyHecValueOverride(parameter, value);
    if (parameter.getOwner() instanceof ChannelLossParameter2) {
        final ChannelLossParameter2 type = (ChannelLossParameter2) parameter.getOwner();
        switch (type) {
            case PERC_RATE:
                this.setRateFromValue(value);
                ++result;
                break;
            default:
                throw new IllegalArgumentException("parameter type = " + type);
        }
    }
    return result;
}

@Override
public ParameterValue getParameterValue(final Parameter<?> parameter) {
    // An empty ParameterValue is returned for parameters not owned by a ChannelLossParameter2.
    ParameterValue result = new ParameterValue();
    if (parameter.getOwner() instanceof ChannelLossParameter2) {
        final ChannelLossParameter2 type = (ChannelLossParameter2) parameter.getOwner();
        switch (type) {
            case PERC_RATE:
                result = this.getRateValue();
                break;
            default:
                throw new IllegalArgumentException("parameter type = " + type);
        }
    }
    return result;
}

@Override
public List<ModelParameter> getParameters() {
    // Each call returns a new single-element list holding the rate.
    final List<ModelParameter> result = new ArrayList<>();
    result.add(this.getPercolationParameter());
    return result;
}

@Override
public List<ModelParameter> getMethodParameters() {
    final List<ModelParameter> result = new ArrayList<>();
    result.add(this.getPercolationParameter());
    return result;
}

@Override
public List<Parameter<?>> getAllParameters() {
    List<Parameter<?>> list = super.getAllParameters();
    list.add(this.getPercolationParameter());
    return list;
}
/**
 * @param owner owner
 * @param period period
 * @return parameter
 */
public static Parameter<?> createParameter(final String owner,final int period) {
    // The first template matching owner by type name, ignoring case, is copied with period; only
    // the rate template is listed, so any other owner throws.
    for( final Parameter<?> parameter : PercolationChannelLoss.parameterDefs ) {
        if( parameter.getTypeName().equalsIgnoreCase(owner) && parameter instanceof ModelParameter ) {
            return new ModelParameter((ModelParameter)parameter,period);
        }
    }
    throw new IllegalArgumentException(owner + " is not a valid ConstantChannelLoss parameter");
}
private static final Logger logger;
private static final ModelParameter percolationTemplate;
private static final List<Parameter<?>> parameterDefs;
private final ModelParameter percolationParameter;
/**
 * Cached SI rate; it stays zero until validate or refreshSeries loads it, and while it is zero
 * every loss is zero.
 */
private double rateValue;
static {
    logger = Logger.getLogger(PercolationChannelLoss.class.getName());
    // The rate is bounded from 0 to 1000 in M3/S/1000 M2 or CFS/ACRE.
    percolationTemplate = new ModelParameter(ChannelLossParameter2.PERC_RATE,
            new ParameterValue(0.0,1000.0,4,UnitDimension.OTHER_DIMENSION,"M3/S/1000 M2","CFS/ACRE"));
    parameterDefs = new ArrayList<>();
    PercolationChannelLoss.parameterDefs.add(PercolationChannelLoss.percolationTemplate);
}
}
