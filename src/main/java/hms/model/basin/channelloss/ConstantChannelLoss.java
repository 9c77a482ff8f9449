/*
 * Models a channel loss made of a constant rate plus a fraction of the remaining flow, using two
 * parameters copied from static templates. Edits arrive through the text, value or record setters.
 * These use the base's lock and, when a value changes, call onParameterChanged, which notifies the
 * basin, every listener and then the constant-loss listeners. validate or refreshSeries must run
 * before the loss formulas are used, because they load the cached SI rate and fraction that those
 * formulas read. Parameter lists, lookups and overrides all take the rate first and the fraction
 * second.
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

public class ConstantChannelLoss extends ReachFlowEvent {
/**
 * Both parameters start as copies of the static templates in the basin's unit system.
 */
public ConstantChannelLoss(BasinModel basin) {
    super(basin);
    final int units = basin.getUnitSystem();
    this.rateParameter = new ModelParameter( ConstantChannelLoss.rateTemplate, units);
    this.fractionParameter = new ModelParameter(ConstantChannelLoss.fractionTemplate, units);
}

/**
 * The base copy constructor ignores its source, so only the two parameters come from that;
 * listeners start empty and the cached values start at zero.
 */
public ConstantChannelLoss(ConstantChannelLoss that, BasinModel basin) {
    super(that, basin);
    this.rateParameter = new ModelParameter(that.getRateParameter());
    this.fractionParameter = new ModelParameter(that.getFractionParameter());
}

/**
 * Reports CONSTANT, which copyParametersFrom and getParametersFor compare against.
 */
@Override
public BasinFlag getLossMethod() {
    return BasinFlag.CONSTANT;
}

@Override
public void refreshSeries() {
    // The rate is read in SI units, while the fraction uses its base value because it is
    // non-dimensional.
    super.refreshSeries();
    this.rateValue = this.getRateParameter().getParams().getSiValue().value();
    this.fractionValue = this.getFractionParameter().getParams().getBaseValue().value();
}

@Override
public int validate() {
    // Counts the errors found, from zero to two. Each parameter is reported either as invalid or
    // as carrying an error code, and only a parameter with neither problem updates its cached
    // value, so a failing one keeps its previous cache.
    int result = 0;
    Object[] messageArgs = new Object[1];
    messageArgs[0] = getBasin().getName();
    ParameterValue params = this.getRateParameter().getParams();
    if (!params.isValid()) {
        getBasin().reportError(42970, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++result;
    } else if (params.getErrorCode() != 0) {
        getBasin().reportError(42971, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++result;
    } else {
        this.rateValue = params.getSiValue().value();
    }
    params = this.getFractionParameter().getParams();
    if (!params.isValid()) {
        getBasin().reportError(42972, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++result;
    } else if (params.getErrorCode() != 0) {
        getBasin().reportError(42973, messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        ++result;
    } else {
        this.fractionValue = params.getBaseValue().value();
    }
    return result;
}

@Override
public double computeLoss(double flow) {
    // Example with rate 2, fraction 0.5, timeStepFactor 1 and flow 10: delta is 10 - 2 = 8, scaled
    // by 0.5 to 4, so the loss is 10 - 4 = 6.
    double delta = flow - this.rateValue / this.timeStepFactor;
    delta *= 1.0 - this.fractionValue / this.timeStepFactor;
    // When the rate exceeds the flow, the remaining flow is clamped at zero and the whole flow is
    // lost; with flow 1 and rate 2 the loss is 1.
    if (delta < 0.0) {
        delta = 0.0;
    }
    return flow - delta;
}

@Override
public double computeAverageLoss(double flowStart, double flowEnd) {
    // Applies the same formula to the mean of the start and end flows; flows 8 and 12 give a mean
    // of 10 and, with the numbers above, a loss of 6.
    final double averageFlow = 0.5 * (flowStart + flowEnd);
    double delta = averageFlow - this.rateValue / this.timeStepFactor;
    delta *= 1.0 - this.fractionValue / this.timeStepFactor;
    if (delta < 0.0) {
        delta = 0.0;
    }
    return averageFlow - delta;
}

/**
 * Copies only from another CONSTANT loss and does nothing for any other method; the values go
 * through the setters, so listeners fire only for values that differ.
 */
@Override
public synchronized void copyParametersFrom(ReachFlowEvent that) {
    if (that.getLossMethod().equals(BasinFlag.CONSTANT)) {
        final ConstantChannelLoss loss = (ConstantChannelLoss) that;
        this.setRateFromValue(loss.getRateValue().getHecValue());
        this.setFractionFromValue(loss.getFractionValue().getHecValue());
    }
}

/**
 * The factor is handed to each parameter's setDecimals.
 */
@Override
public synchronized void setIntervalMultiplier(final int factor) {
    this.getRateParameter().setDecimals(factor);
    this.getFractionParameter().setDecimals(factor);
}

/**
 * Consumes each unused record whose key matches a parameter's no-blanks name, ignoring case, and
 * also the EndChannelLoss record; all other records stay unused for other readers.
 */
@Override
public void applyRecords(final List<ParsedLine> records) {
    for (final ParsedLine line : records) {
        if (!line.used) {
            switch (ChannelLossParameter.fromNoBlanksName(line.key)) {
                case LOSS_FRACTION:
                    this.setFractionFromValue(ModelParameter.parseHecDouble(line.value));
                    line.used = true;
                    break;
                case LOSS_RATE:
                    this.setRateFromValue(ModelParameter.parseHecDouble(line.value));
                    line.used = true;
                    break;
                default:
                    break;
            }
            // A key that named no parameter may still be the end marker, which is marked used so
            // no other reader takes it.
            if (!line.used && line.key.equalsIgnoreCase("EndChannelLoss")) {
                line.used = true;
            }
        }
    }
}

/**
 * Prints the base's method header, then the rate and the fraction, then the closing marker line.
 */
@Override
public synchronized void writeSummary(PrintWriter output) {
    super.writeSummary(output);
    this.getRateParameter().writeSummary(output);
    this.getFractionParameter().writeSummary(output);
    output.println("     End Channel Loss:");
}

/**
 * Returns 0 both on success and when the parser rejects the text, and -3 on a number format error;
 * change notices fire only after a successful parse.
 */
public int setRateFromText(final String text) {
    return applyStringValue(this.getRateParameter(), text);
}

/**
 * Fires onParameterChanged only when the new value differs from the old one in value or precision.
 */
public int setRateFromValue(final HecDouble value) {
    return applyHecValue(this.getRateParameter(), value);
}

/**
 * Builds a new ParameterValue from the rate's current value while holding the lock.
 */
public ParameterValue getRateValue() {
    this.lock.lock();
    try {
        return new ParameterValue(this.getRateParameter().getParams());
    } finally {
        this.lock.unlock();
    }
}

private ModelParameter getRateParameter() {
    return this.rateParameter;
}

public int setFractionFromText(final String text) {
    return applyStringValue(this.getFractionParameter(), text);
}

public int setFractionFromValue(final HecDouble value) {
    return applyHecValue(this.getFractionParameter(), value);
}

public ParameterValue getFractionValue() {
    this.lock.lock();
    try {
        return new ParameterValue(this.getFractionParameter().getParams());
    } finally {
        this.lock.unlock();
    }
}

private ModelParameter getFractionParameter() {
    return this.fractionParameter;
}

@Override
protected void onParameterChanged(final Parameter<?> parameter) {
    // storeParameter first notifies the basin and calls every listener's onChannelLossChanged.
    super.storeParameter(parameter);
    // Listeners are copied under their monitor so that callbacks may add or remove listeners
    // without disturbing the iteration.
    List<ChannelLossListener> temp;
    synchronized (this.listeners) {
        temp = new ArrayList<>(this.listeners);
    }
    final ParameterValue params = new ParameterValue((ParameterValue) parameter.getValue());
    // The parameter's owner must be a ChannelLossParameter, or the cast fails.
    final ChannelLossParameter type = (ChannelLossParameter) parameter.getOwner();
    // Only ConstantChannelLossListener instances get the rate or fraction callback, and each
    // receives the same copied value.
    temp.stream()
            .filter(ConstantChannelLossListener.class::isInstance)
            .map(ConstantChannelLossListener.class::cast)
            .forEach(listener -> {
                switch (type) {
                    case LOSS_FRACTION:
                        listener.onFractionChanged(params);
                        break;
                    case LOSS_RATE:
                        listener.onRateChanged(params);
                        break;
                    default:
                        break;
                }
            });
}

/**
 * Sets the given value on the matching parameter and returns the number of parameters set.
 */
@Override
public int applyHecValueOverride(final Parameter<?> parameter, final HecDouble value) {
    // Adds one to the base count, which is 0, for each rate or fraction set; parameters owned by
    // other types pass through unchanged, while an UNDEFINED owner throws.
    int result = super.applyHecValueOverride(parameter, value);
    if (parameter.getOwner() instanceof ChannelLossParameter) {
        final ChannelLossParameter type = (ChannelLossParameter) parameter.getOwner();
        switch (type) {
            case LOSS_FRACTION:
                this.setFractionFromValue(value);
                ++result;
                break;
            case LOSS_RATE:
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
    // An empty ParameterValue is returned for parameters owned by anything other than a
    // ChannelLossParameter.
    ParameterValue result = new ParameterValue();
    if (parameter.getOwner() instanceof ChannelLossParameter) {
        final ChannelLossParameter type = (ChannelLossParameter) parameter.getOwner();
        switch (type) {
            case LOSS_FRACTION:
                result = this.getFractionValue();
                break;
            case LOSS_RATE:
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
    // Each call builds a new list with the rate first and the fraction second.
    final List<ModelParameter> result = new ArrayList<>();
    result.add(this.getRateParameter());
    result.add(this.getFractionParameter());
    return result;
}

@Override
public List<ModelParameter> getMethodParameters() {
    final List<ModelParameter> result = new ArrayList<>();
    result.add(this.getRateParameter());
    result.add(this.getFractionParameter());
    return result;
}

@Override
public List<Parameter<?>> getAllParameters() {
    // Appends the two parameters to the base's list, which the base creates empty.
    List<Parameter<?>> list = super.getAllParameters();
    list.add(this.getRateParameter());
    list.add(this.getFractionParameter());
    return list;
}
/**
 * @param owner owner
 * @param period period
 * @return parameter
 */
public static Parameter<?> createParameter(final String owner,final int period) {
    // Used by BasinFlag.createParameterForMethod. The first template whose type name matches
    // owner, ignoring case, is copied with period, and if none matches the method throws.
    for( final Parameter<?> parameter : ConstantChannelLoss.parameterDefs ) {
        if( parameter.getTypeName().equalsIgnoreCase(owner) && parameter instanceof ModelParameter ) {
            return new ModelParameter((ModelParameter)parameter,period);
        }
    }
    throw new IllegalArgumentException(owner + " is not a valid ConstantChannelLoss parameter");
}
private static final Logger logger;
private static final ModelParameter rateTemplate;
private static final ModelParameter fractionTemplate;
private static final List<Parameter<?>> parameterDefs;
private final ModelParameter rateParameter;
private final ModelParameter fractionParameter;
/**
 * Cached SI rate and fraction read by the loss formulas; both stay zero until validate or
 * refreshSeries loads them, and while they are zero the loss is zero.
 */
private double rateValue;
private double fractionValue;
static {
    logger = Logger.getLogger(ConstantChannelLoss.class.getName());
    // The rate is bounded from 0 to 200000 in M3/S or CFS, and the fraction from 0 to 1 without
    // units.
    rateTemplate = new ModelParameter(ChannelLossParameter.LOSS_RATE,
            new ParameterValue(0.0,200000.0,4, UnitDimension.VOLUME_SMALL,"M3/S","CFS"));
    fractionTemplate = new ModelParameter(ChannelLossParameter.LOSS_FRACTION,
            new ParameterValue(0.0,1.0,2, UnitDimension.NON_DIMENSIONAL,"",""));
    // The list order, rate then fraction, is the order in which createParameter searches.
    parameterDefs = new ArrayList<>();
    ConstantChannelLoss.parameterDefs.add(ConstantChannelLoss.rateTemplate);
    ConstantChannelLoss.parameterDefs.add(ConstantChannelLoss.fractionTemplate);
}
}
