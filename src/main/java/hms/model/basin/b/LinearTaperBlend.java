/*
 * Blends by measuring the offset between simulated and observed flow at the last observed time,
 * then removing a share of that offset that shrinks linearly to zero over the taper duration. It
 * replaces the base's two parameters with copies keyed by its own parameter enum and adds the
 * taper duration, so validation, listing and observer dispatch all cover three parameters. Only
 * TaperObserver listeners receive change notices.
 */
package hms.model.basin.b;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelMethod;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.data.SimulationTimeSeries;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class LinearTaperBlend extends BlendModel {
	private static final Logger log = Logger.getLogger(LinearTaperBlend.class.getName());

    private final ModelParameter missingPercentParam =
            new ModelParameter(LinearTaperParameter.MISSING_ALLOWED, new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL,
                    "%", "%"));
    private final ModelParameter maxTimeSpanParam =
            new ModelParameter(LinearTaperParameter.MAX_TIME_SPAN,
                    new ParameterValue(0.0, 30000.0, 0, UnitDimension.NON_DIMENSIONAL,
                            "MIN", "MIN"), true);
	private final ModelParameter taperDurationParam =
		new ModelParameter(LinearTaperParameter.TAPER_DURATION,
			new ParameterValue(0.0, 30000.0, 0, UnitDimension.NON_DIMENSIONAL,
				"MIN", "MIN"), true);


	private final ModelParameter taperParameter;

    public LinearTaperBlend(BasinElement2 basin, SimulationTimeSeries inputSeries) {
		super(basin, inputSeries);
		final int numSubBasins = basin.getPrecision();
		// Overwrites the parameters built by the base constructor so that their keys are
		// LinearTaperParameter values, which notifyListeners casts to; the defaults stay 0
		// percent, 1440 minutes and a taper of 0 minutes.
		missingPercent = new ModelParameter(missingPercentParam, numSubBasins);
		missingPercent.setValue(new HecDouble(0.0, 1));
        maxTimeSpan = new ModelParameter(maxTimeSpanParam, numSubBasins);
        maxTimeSpan.setValue(new HecDouble(1440.0, 0));
		taperParameter = new ModelParameter(taperDurationParam, numSubBasins);
		taperParameter.setValue(new HecDouble(0.0, 0));
	}
	
	public LinearTaperBlend(LinearTaperBlend source, BasinElement2 basin, SimulationTimeSeries inputSeries) {
		// The copied base parameters keep the source's keys, so a copy of a taper blend keeps the
		// taper keys too.
		super(source, basin, inputSeries);
		this.taperParameter = new ModelParameter(source.getTaperParameter());
	}
	
	@Override
	public BlendMethodType getMethodType() {
		return BlendMethodType.LINEAR_TAPER_BLEND;
	}

	public ParameterValue getTaperDuration() {
        lock.lock();
        try {
            return getTaperParameter().getParameterValue();
        } finally {
            lock.unlock();
        }
	}

    public int setTaperDuration(HecDouble val) {
        lock.lock();
        try {
            return applyParameter(getTaperParameter(), val);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int validate() {
		// Adds a taper duration check to the base count: an undefined value or a nonzero type code
		// each adds one error.
		int errorCount = super.validate();

		Object[] objs = new Object[1];
		objs[0] = getBasin().getName();

		ParameterValue taperValue = getTaperParameter().getParameterValue();
		if (!taperValue.isDefined()) {
			getBasin().reportError(40100, objs,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}
		else {
			if (taperValue.getTypeCode() != 0) {
				getBasin().reportError(40101, objs,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			}
		}
		return errorCount;
	}
	
	@Override
	public void applyBlend(TimeStep ts) {
		// The simulated outflow always goes to the flow series; only the input series receives the
		// blended value.
		double value = basin.getOutflowSeries().getValue(ts);
		getFlowSeries().setValue(ts, value);	
		
		// Special block for Linear Taper Coefficient
		LocalDateTime time = ts.getTime();
		
		if (this.isStarted()) {
			LocalDateTime endTime = getLastTime();
			// At the last observed time, the observed flow is written and the offset of simulated
			// over observed is stored for later steps.
			if (endTime.isEqual(time)) {
				double blendBasis = getLastFlow();
				setLastBlended(value - blendBasis);
				getInputSeries().setValue(ts, blendBasis);
			} else if(time.isAfter(endTime)) {
				// Example: an offset of 20, a taper of 120 minutes and 30 minutes elapsed give the
				// value minus 20 times 0.75, so 15 is removed; from 120 minutes on, the simulated
				// value passes through. Dividing by the double taper keeps the fraction from
				// truncating.
				int elapsed = (int) endTime.until(time, ChronoUnit.MINUTES);
				double taper = getTaperDuration().doubleValue();
				double newValue = value;
				
				if(elapsed < taper) {
					newValue = value - getLastBlended() * (1.0 - elapsed/taper);
					// A negative result is clamped to zero flow.
					newValue = Math.max(newValue, 0.0);
				}
				getInputSeries().setValue(ts, newValue);
			} else {
				// Before the last observed time, the observed value is used where it exists, and
				// the simulated value fills missing entries.
				double copyInput = getPreviousSeries().getValue(ts);
				if (copyInput != -3.4028234663852886E38)
					getInputSeries().setValue(ts, copyInput);
				else
					getInputSeries().setValue(ts, value);
			}
		} else {
			getInputSeries().setValue(ts, value);
		}
	}

	@Override
	protected void notifyListeners(Parameter<?> param) {
		// Replaces the base dispatch because the keys here are LinearTaperParameter; observers
		// that are not TaperObserver are skipped, and an UNDEFINED key throws.
		super.storeParameter(param);
		List<BlendObserver> listeners = new ArrayList<BlendObserver>(getListeners());
		ParameterValue value = new ParameterValue((ParameterValue) param.getValue());
		LinearTaperParameter type = (LinearTaperParameter) param.getKey();
		
        listeners.stream().filter(TaperObserver.class::isInstance).
                map(TaperObserver.class::cast).forEach(vo -> {
            switch (type) {
                case MISSING_ALLOWED:
                    vo.onMissingPercent(value);
                    break;
                case MAX_TIME_SPAN:
                    vo.onMaxTimeSpan(value);
                    break;
                case TAPER_DURATION:
                    vo.onTaperDuration(value);
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
            }
        });
	}

	@Override
	public List<ModelParameter> listParameters(ModelMethod meth) {
		List<ModelParameter> list = super.listParameters(meth);
		// The taper parameter is added only for this exact method, after the shared blending
		// parameters.
		if (meth.equals(BlendMethodType.LINEAR_TAPER_BLEND)) {
			list.add(getTaperParameter());
		}
		return list;
	}

	@Override
	public List<ModelParameter> getAllParameters() {
		List<ModelParameter> list = super.getAllParameters();
		list.add(getTaperParameter());
		return list;
	}

	@Override
	public List<ModelParameter> listBlendingParameters(ModelMethod meth) {
		List<ModelParameter> list = super.listParameters(meth);
		if (meth.equals(BlendMethodType.LINEAR_TAPER_BLEND)) {
			list.add(getTaperParameter());
		}
		return list;
	}

	private ModelParameter getTaperParameter() {
		return taperParameter;
	}

}
