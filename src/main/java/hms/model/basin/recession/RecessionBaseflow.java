/*
 * Holds one subbasin's recession baseflow parameters and steps its baseflow through time. The
 * recession factor is always used, while initialFlowMode picks either a discharge or a
 * discharge-per-area start, and peakFlowMode picks either a fixed threshold flow or a ratio of the
 * running peak. Each setter switches the matching mode, and a mode change notifies
 * RecessionModelListener instances. Before a run, updateDerived turns the parameters into
 * decayFactor, peakRatio and storageLimit, and applyState seeds initialBaseflow and peakFlow.
 * updateFlow then carries those two values from one step to the next. The inherited lock guards
 * the modes and the copies the spec getters return.
 */
package hms.model.basin.recession;

import com.fasterxml.jackson.annotation.JsonIgnore;
import hec.heclib.util.HecDouble;

import hms.R;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.FlowMode;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.ContainerNode;
import hms.model.basin.DoubleValueNode;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * <p>Title: Recession Baseflow</p>
 *
 * <p>Description: Recession baseflow calculations</p>
 *
 */
public class RecessionBaseflow extends BaseflowState
{
	/**
	 * The five templates below are never edited. The constructor copies each one per subbasin, and
	 * copyParameterByName searches them by name.
	 */
	private static final Logger LOGGER = Logger.getLogger(RecessionBaseflow.class.getName());
	private static final BaseflowMethod RECESSION_TYPE = BaseflowMethod.RECESSION;
	private static final ModelParameter RECESSION_FACTOR_DEFAULT = new ModelParameter(RecessionParameter.RECESSION_FACTOR,
			new ParameterValue(0.0100000, 1.000000, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
	private static final ModelParameter INITIAL_BASEFLOW_DEFAULT = new ModelParameter(RecessionParameter.INITIAL_BASEFLOW,
			new ParameterValue(0.00000, 100000.00, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));
	private static final ModelParameter INITIAL_FLOW_RATIO_DEFAULT = new ModelParameter(RecessionParameter.INITIAL_FLOW_RATIO,
			new ParameterValue(0.00000, 500.000, 4, UnitDimension.VOLUME_PER_AREA, "M3/S /KM2", "CFS/MI2"));
	private static final ModelParameter THRESHOLD_FLOW_DEFAULT = new ModelParameter(RecessionParameter.THRESHOLD_FLOW,
			new ParameterValue(0.00000, 100000.00, 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));
	private static final ModelParameter THRESHOLD_FLOW_TO_PEAK_DEFAULT = new ModelParameter(RecessionParameter.THRESHOLD_FLOW_TO_PEAK_RATIO,
			new ParameterValue(0.00000, 1.0000000, 4, UnitDimension.NON_DIMENSIONAL, "", ""));
	private static final List<Parameter<?>> PARAMETER_DEFINITIONS = new ArrayList<Parameter<?>>();

	/**
	 * The templates are registered in this order, and copyParameterByName returns the first
	 * case-insensitive name match.
	 */
	static
	{
		PARAMETER_DEFINITIONS.add(RECESSION_FACTOR_DEFAULT);
		PARAMETER_DEFINITIONS.add(INITIAL_BASEFLOW_DEFAULT);
		PARAMETER_DEFINITIONS.add(INITIAL_FLOW_RATIO_DEFAULT);
		PARAMETER_DEFINITIONS.add(THRESHOLD_FLOW_DEFAULT);
		PARAMETER_DEFINITIONS.add(THRESHOLD_FLOW_TO_PEAK_DEFAULT);
	}

	/**
	 * These are per-instance copies of the templates, bound to the subbasin's data index.
	 * setDataIndex re-targets all of them together.
	 */
	protected ModelParameter recessionFactorParam;
	protected ModelParameter initialBaseflowParam;
	protected ModelParameter initialFlowRatioParam;
	private final ModelParameter thresholdFlowParam;
	private final ModelParameter thresholdFlowToPeakParam;
	/**
	 * initialFlowMode decides which of the two initial-flow parameters validation, applyState,
	 * write and the parameter lists use. The other parameter keeps its value but is ignored until
	 * the mode switches back.
	 */
	protected FlowMode initialFlowMode;
	/**
	 * peakFlowMode chooses between thresholdFlowToPeakParam (RATIO) and thresholdFlowParam (FLOW)
	 * in the same way.
	 */
	protected FlowMode peakFlowMode;

	/**
	 * This is the multiplier applied once per interval, set by updateDerived. It is 1.0, meaning
	 * no decay, when the recession factor is unset.
	 */
	protected double decayFactor;
	/**
	 * In FLOW peak mode this is the threshold flow in internal units; otherwise it is 0.
	 */
	protected double storageLimit;
	/**
	 * In RATIO mode this holds the ratio; otherwise it is -1. updateFlow's peakRatio > 0 test uses
	 * it, so a ratio of exactly 0 falls through to the fixed-threshold branch, with storageLimit
	 * 0.
	 */
	private double peakRatio;
	/**
	 * This baseflow is carried between steps: applyState seeds it, and updateFlow overwrites it
	 * every step with that step's baseflow.
	 */
	protected double initialBaseflow;
	protected double peakFlow;
	/**
	 * These hold state values parsed by readCommand. applyState uses them only when stateLoaded is
	 * true.
	 */
	protected ParameterValue initialBaseflowSpec;
	protected ParameterValue peakFlowSpec;

	/**
	 * Creates the recession baseflow of a subbasin.
	 * @param sb Subbasin
	 */
	public RecessionBaseflow(Subbasin sb)
	{
		// Each working parameter is a copy of its template, bound to this subbasin's data index.
		super(sb);
		int dataIndex = sb.getIndex();
		recessionFactorParam = new ModelParameter(RECESSION_FACTOR_DEFAULT, dataIndex);
		initialBaseflowParam = new ModelParameter(INITIAL_BASEFLOW_DEFAULT, dataIndex);
		initialFlowRatioParam = new ModelParameter(INITIAL_FLOW_RATIO_DEFAULT, dataIndex);
		thresholdFlowParam = new ModelParameter(THRESHOLD_FLOW_DEFAULT, dataIndex);
		thresholdFlowToPeakParam = new ModelParameter(THRESHOLD_FLOW_TO_PEAK_DEFAULT, dataIndex);
		// The default modes are a flow for the initial condition and a ratio for the threshold.
		initialFlowMode = FlowMode.FLOW;
		peakFlowMode = FlowMode.RATIO;
		// initialBaseflow keeps this value until applyState or readParameters replaces it.
		initialBaseflow = -3.4028234663852886E38;
		this.initialBaseflowSpec = new ParameterValue(R.initialBaseflow, dataIndex);
		this.peakFlowSpec = new ParameterValue(R.peakFlow, dataIndex);
	}

	/**
	 * This copies the parameters, both modes, the carried initialBaseflow and both state specs. It
	 * does not copy peakFlow, the derived fields or stateLoaded, which updateDerived, applyState
	 * and readCommand set again.
	 */
	public RecessionBaseflow(RecessionBaseflow rb, Subbasin sb)
	{
		super(sb);
		recessionFactorParam = new ModelParameter(rb.getRecessionFactorParam());
		initialBaseflowParam = new ModelParameter(rb.getInitialBaseflowParam());
		initialFlowRatioParam = new ModelParameter(rb.getInitialFlowRatioParam());
		thresholdFlowParam = new ModelParameter(rb.getThresholdFlowParam());
		thresholdFlowToPeakParam = new ModelParameter(rb.getThresholdFlowToPeakParam());
		initialFlowMode = rb.getInitialFlowMode();
		peakFlowMode = rb.getPeakFlowMode();
		initialBaseflow = rb.initialBaseflow;
		initialBaseflowSpec = new ParameterValue(rb.initialBaseflowSpec);
		peakFlowSpec = new ParameterValue(rb.peakFlowSpec);
	}

	protected ModelParameter getInitialBaseflowParam()
	{
		return initialBaseflowParam;
	}

	protected ModelParameter getInitialFlowRatioParam()
	{
		return initialFlowRatioParam;
	}

	public ModelParameter getRecessionFactorParam()
	{
		return recessionFactorParam;
	}

	public ModelParameter getThresholdFlowParam(){
		return thresholdFlowParam;
	}

	protected ModelParameter getThresholdFlowToPeakParam(){
		return thresholdFlowToPeakParam;
	}

	public int loadRecessionFactor(String  str)
	{
		return loadValue(getRecessionFactorParam(), str);
	}

	public int setRecessionFactor(HecDouble msp)
	{
		return setValue(getRecessionFactorParam(), msp);
	}

	/**
	 * The mode becomes FLOW whatever loadValue returns, so a failed load still switches the
	 * initial condition to a discharge.
	 */
	public int loadInitialBaseflow(String str)
	{
		int ret = loadValue(getInitialBaseflowParam(), str);
		setInitialFlowMode(FlowMode.FLOW);
		return ret;
	}

	public int setInitialBaseflow(HecDouble msp)
	{
		int ret = setValue(getInitialBaseflowParam(), msp);
		setInitialFlowMode(FlowMode.FLOW);
		return ret;
	}

	/**
	 * The mode becomes RATIO regardless of the load result, so later validation and applyState
	 * read the ratio.
	 */
	public int loadInitialFlowRatio(String str)
	{
		int ret = loadValue(getInitialFlowRatioParam(), str);
		setInitialFlowMode(FlowMode.RATIO);
		return ret;
	}

	public int setInitialFlowRatio(HecDouble msp)
	{
		int ret = setValue(getInitialFlowRatioParam(), msp);
		setInitialFlowMode(FlowMode.RATIO);
		return ret;
	}

	/**
	 * Loading a threshold flow switches the peak mode to FLOW, which makes updateDerived use
	 * storageLimit instead of peakRatio.
	 */
	public int loadThresholdFlow(String str)
	{
		int ret = loadValue(getThresholdFlowParam(), str);
		setPeakFlowMode(FlowMode.FLOW);
		return ret;
	}

	public int setThresholdFlow(HecDouble msp)
	{
		int ret = setValue(getThresholdFlowParam(), msp);
		setPeakFlowMode(FlowMode.FLOW);
		return ret;
	}

	/**
	 * Loading a ratio switches the peak mode to RATIO.
	 */
	public int loadThresholdFlowToPeak(String str)
	{
		int ret = loadValue(getThresholdFlowToPeakParam(), str);
		setPeakFlowMode(FlowMode.RATIO);
		return ret;
	}

	public int setThresholdFlowToPeak(HecDouble msp)
	{
		int ret = setValue(getThresholdFlowToPeakParam(), msp);
		setPeakFlowMode(FlowMode.RATIO);
		return ret;
	}

	/**
	 * Set the value of initialFlowMode
	 * @param value FlowMode
	 */
	public void setInitialFlowMode(FlowMode value)
	{
		// The compare-and-set runs under the lock. The return inside the try still runs the
		// finally, but mode_changed is false there, so an unchanged mode sends no notification.
		// Listeners are notified only after unlock, so their callbacks run without holding this
		// object's lock.
		boolean mode_changed = false;
		lock.lock();
		try
		{
			if(initialFlowMode == value)
			{
				return;  //short-circuit, no change
			}
			mode_changed = true;
			initialFlowMode = value;
		}
		finally
		{
			lock.unlock();
			if(mode_changed)
			{
				notifyListenersAfterInitialChange();
			}
		}
	}

	/**
	 * Set the value of peakFlowMode
	 * @param value FlowMode
	 */
	public void setPeakFlowMode(FlowMode value)
	{
		// This follows the same pattern as setInitialFlowMode: set under the lock, then notify
		// after unlock only if the value actually changed.
		boolean mode_changed = false;
		lock.lock();
		try
		{
			if(peakFlowMode == value)
			{
				return;  //short-circuit, no change
			}
			mode_changed = true;
			peakFlowMode = value;
		}
		finally
		{
			lock.unlock();
			if(mode_changed)
			{
				notifyListenersAfterPeakChange();
			}
		}
	}

	/**
	 * overwrite the dataIndex
	 * @param value int
	 */
	@Override
	public synchronized void setDataIndex(int value)
	{
		// All five parameters and both state specs must follow the new index before the superclass
		// updates its own.
		getRecessionFactorParam().setDataIndex(value);
		getInitialBaseflowParam().setDataIndex(value);
		getInitialFlowRatioParam().setDataIndex(value);
		getThresholdFlowParam().setDataIndex(value);
		getThresholdFlowToPeakParam().setDataIndex(value);
		initialBaseflowSpec.setDataIndex(value);
		peakFlowSpec.setDataIndex(value);
		super.setDataIndex(value);
	}

	/**
	 * Get the value of recessionFactorSpec
	 * @return ParameterValue
	 */
	public ParameterValue getRecessionFactorSpec()
	{
		// The spec getters return a fresh ParameterValue built under the lock. Callers such as
		// getParameterValue can then call setValue on the result without touching the stored
		// parameter.
		lock.lock();
		try
		{
			return new ParameterValue(getRecessionFactorParam().getParams());
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Get the value of initialBaseFlowSpec
	 * @return ParameterValue
	 */
	public ParameterValue getInitialBaseflowSpec()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getInitialBaseflowParam().getParams());
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Get the value of initialFlowRatioSpec
	 * @return ParameterValue
	 */
	public ParameterValue getInitialFlowRatioSpec()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getInitialFlowRatioParam().getParams());
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Get the value of thresholdFlowSpec
	 * @return ParameterValue
	 */
	public ParameterValue getThresholdFlowSpec()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getThresholdFlowParam().getParams());
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Get the value of thresholdFlowToPeakSpec
	 * @return ParameterValue
	 */
	public ParameterValue getThresholdFlowToPeakSpec()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getThresholdFlowToPeakParam().getParams());
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Get the value of peakFlowMode
	 * @return FlowMode
	 */
	public FlowMode getPeakFlowMode()
	{
		lock.lock();
		try
		{
			return peakFlowMode;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Get the value of initialFlowMode
	 * @return FlowMode
	 */
	public FlowMode getInitialFlowMode()
	{
		lock.lock();
		try
		{
			return initialFlowMode;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Get the baseflow method
	 * @return BaseflowMethod
	 */
	@Override
	public BaseflowMethod getMethod()
	{
		return RECESSION_TYPE;
	}

	/**
	 *
	 * @return number of errors found
	 */
	@Override
	public int getParameterCount()
	{
		// Despite its name, this returns an error count. Each active parameter adds at most one
		// message and one error: either unset, or set but failing validate(). Example: RATIO
		// initial mode with the ratio unset, plus a recession factor failing validation, gives 2.
		int errors = 0;
		Object subbasinName[] =
		{
			basin.getName()
		};


		ParameterValue recessionFactor = getRecessionFactorParam().getParams();
		if(!recessionFactor.isSet())
		{
			addMessage(41460, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		else if(recessionFactor.validate() != 0)
		{
			addMessage(41461, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		// Only the parameter chosen by the current mode is checked, so a bad value in the inactive
		// one is not reported.
		ParameterValue initialBaseflow = getInitialBaseflowParam().getParams();
		ParameterValue initialFlowRatio = getInitialFlowRatioParam().getParams();
		if(getInitialFlowMode().is(FlowMode.RATIO))
		{
			if(!initialFlowRatio.isSet())
			{
				addMessage(41462, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
			else if(initialFlowRatio.validate() != 0)
			{
				addMessage(41463, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}

		}
		else if(getInitialFlowMode().is(FlowMode.FLOW))
		{
			if(!initialBaseflow.isSet())
			{
				addMessage(41464, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
			else if(initialBaseflow.validate() != 0)
			{
				addMessage(41465, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
		}
		else if(getInitialFlowMode().is(FlowMode.UNDEFINED))
		{
			addMessage(41466, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		ParameterValue thresholdFlowToPeak = getThresholdFlowToPeakParam().getParams();
		ParameterValue thresholdFlow = getThresholdFlowParam().getParams();
		if(getPeakFlowMode().is(FlowMode.RATIO))
		{
			if(!thresholdFlowToPeak.isSet())
			{
				addMessage(41467, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
			else if(thresholdFlowToPeak.validate() != 0)
			{
				addMessage(41468, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
		}
		else if(getPeakFlowMode().is(FlowMode.FLOW))
		{
			if(!thresholdFlow.isSet())
			{
				addMessage(41469, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
			else if(thresholdFlow.validate() != 0)
			{
				addMessage(41470, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errors++;
			}
		}
		else
		{
			addMessage(41471, subbasinName, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		return errors;
	}

	/**
	 * perform any updating of derived values
	 */
	@Override
	public void updateDerived()
	{
		// The superclass runs first, then this method derives the per-step constants that
		// updateFlow relies on. It must run again after an interval or parameter change.
		super.updateDerived();

		//derived fields
		int minutes = this.getProject().getInterval();
		ParameterValue recession = getRecessionFactorParam().getParams();
		if(recession.isSet())
		{
			// The factor is scaled from a day (1440) to the project interval, taken as minutes.
			// Example: factor 0.9 with a 60-minute interval gives 0.9^(60/1440) ≈ 0.99562 per
			// step.
			decayFactor = Math.pow(recession.getValue().value(), ((double) minutes) / 1440.0);
		}
		else
		{
			decayFactor = 1.0;
		}
		if(getPeakFlowMode().is(FlowMode.RATIO))
		{
			// In RATIO mode the ratio is read without an isSet check, and the fixed threshold is
			// zeroed.
			peakRatio = getThresholdFlowToPeakParam().getParams().getValue().value();
			storageLimit = 0.0;
		}
		else
		{
			if(getPeakFlowMode().is(FlowMode.FLOW))
			{
				peakRatio = -1.0;
				ParameterValue thresholdFlow = getThresholdFlowParam().getParams();
				if(thresholdFlow.isSet())
				{
					storageLimit = thresholdFlow.toInternalUnits().value();
				}
				else
				{
					storageLimit = 0.0;
				}
			}
			else
			{
				peakRatio = -1.0;
				storageLimit = 0.0;
			}
		}
	}

	/**
	 * Passes an edit of an initial flow parameter on to the state.
	 * @param param ModelParameter
	 * @param isOptional boolean
	 */
	@Override
	public void setEnabledFor(ModelParameter param, boolean isOptional)
	{
        if(param.getDescriptor() instanceof RecessionParameter)
        {
        	switch((RecessionParameter)param.getDescriptor())
        	{
        		case INITIAL_BASEFLOW:
       			case INITIAL_FLOW_RATIO:
       				setModified(isOptional);
               break;
           default:
               //
               break;
            }
         }
	}

	/**
	 * When a state was requested but the loaded state belongs to another method, this warns and
	 * falls back to the parameters. A loaded matching state supplies both carried values.
	 * Otherwise the start comes from the active initial mode, and peakFlow starts equal to it.
	 */
	@Override
	public void applyState(boolean isBaseflowSpec)
	{
		if(isBaseflowSpec && !getStateMethod().equals(getMethod()))
		{
			Object args[] =
			{
				getStateMethod().getName(), getSubbasin().getName()
			};
			addMessage(41473, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			isBaseflowSpec = false;
		}
		if(isBaseflowSpec && isStateLoaded())
		{
			initialBaseflow = initialBaseflowSpec.toInternalUnits().value();
			peakFlow = peakFlowSpec.toInternalUnits().value();
		}
		else
		{
			if(getInitialFlowMode().is(FlowMode.RATIO))
			{
				// Ratio mode multiplies the per-area value by the subbasin area, both in internal
				// units. Example: 0.5 per unit area times an area of 20 gives 10.
				initialBaseflow = getInitialFlowRatioParam().getParams().toInternalUnits().value() * basin.getArea().toInternalUnits().value();
			}
			else if(getInitialFlowMode().is(FlowMode.FLOW))
			{
				initialBaseflow = getInitialBaseflowParam().getParams().toInternalUnits().value();
			}
			else
			{
				// An undefined initial mode starts from zero baseflow.
				initialBaseflow = 0.0;
			}
			peakFlow = initialBaseflow;
		}
	}

	/**
	 * This returns the carried baseflow without advancing it; only updateFlow moves the state
	 * forward.
	 */
	@Override
	public double computeFlow(TimeStep ts)
	{
		return initialBaseflow;
	}

	/**
	 * Actual baseflow computation algorithm for Recession
	 *
	 * @param ts TimeStep
	 */
	@Override
	public void updateFlow(TimeStep ts)
	{
		// precip is the inflow added this step, and precipAcc is the previous step's total from
		// the storage series. Total flow is the decayed carried baseflow plus precip. When it
		// drops below the threshold, a recession curve from the previous total may replace it.
		// Example: decay 0.9, carried 20, precip 10 gives baseFlow 18 and total 28.
		double precip = getFlowSeries().getValueAfter(ts);
		double precipAcc = getStorageSeries().getPreviousValue(ts);
		double peakFlow = this.peakFlow;
		double baseFlow = this.initialBaseflow * decayFactor;
		double peakBase = this.storageLimit;
		double totalFlow = baseFlow + precip;
		if(peakRatio > 0)
		{
			// A step with no positive inflow forgets the earlier peak, so the ratio threshold then
			// follows only this step's total.
			if(precip <= 0)
			{
				peakFlow = 0;
			}
			peakFlow = Math.max(peakFlow, totalFlow);
			// Example: ratio 0.5 and peak max(100, 28) = 100 give a threshold of 50.
			peakBase = peakRatio * peakFlow;
		}
		else if(totalFlow > storageLimit)
		{
			// This re-assigns the value peakBase already holds from the declaration above, so the
			// fixed threshold is the same on both paths.
			peakBase = storageLimit;
		}
		if(totalFlow < peakBase)
		{
			double accBase;
			// If the previous total was already at or below the threshold, the recession is simply
			// the previous total decayed once. Example: 40 ≤ 50 gives 40 × 0.9 = 36.
			if(precipAcc <= peakBase)
			{
				accBase = precipAcc * decayFactor;
			}
			else
			{
				// This is the part of the step spent above the threshold, found by linear
				// interpolation between the previous and current totals. The curve then decays
				// from the threshold over the rest of the step. Example: (60 − 50) / (60 − 28) =
				// 0.3125, so 50 × 0.9^0.6875 ≈ 46.51.
				double fraction;
				// This guard avoids dividing by a near-zero drop. With a drop of 0.0001 or less,
				// fraction 1 makes accBase equal the threshold itself.
				if((precipAcc - totalFlow) > 0.0001)
				{
					fraction = (precipAcc - peakBase) / (precipAcc - totalFlow);
				}
				else
				{
					fraction = 1.0;
				}
				accBase = peakBase * Math.pow(decayFactor, 1 - fraction);
			}
			// The recession curve is used only when it exceeds the computed total. Baseflow is
			// then the curve minus this step's inflow, e.g. 46.51 − 10 = 36.51.
			if(totalFlow < accBase)
			{
				totalFlow = accBase;
				baseFlow = accBase - precip;
			}
		}
		// Stored at the period's end, where the subbasin reads its flows (computeInternal).
		getSeries().setValueAfter(ts, baseFlow);
		getStorageSeries().setValueAfter(ts, totalFlow);
		// These become the carried values for the next step, so steps must run in time order.
		this.initialBaseflow = baseFlow;
		this.peakFlow = peakFlow;
	}

	/**
	 * Copies settings from a Node of the same type.
	 * @param st BaseflowState
	 */
	@Override
	public synchronized void copyFrom(BaseflowState st)
	{
		// Only another recession state is copied. The source's active-mode values are copied
		// through the setters, which also switch this object's modes to match and notify
		// listeners. A source mode that is not RATIO, including UNDEFINED, is copied as a flow.
		if(st.getMethod().equals(BaseflowMethod.RECESSION))
		{
			RecessionBaseflow mst = (RecessionBaseflow) st;
			if(mst.getPeakFlowMode().is(FlowMode.RATIO))
			{
				setThresholdFlowToPeak(mst.getThresholdFlowToPeakSpec().toHecDouble());
			}
			else
			{
				setThresholdFlow(mst.getThresholdFlowSpec().toHecDouble());
			}
			if(mst.getInitialFlowMode().is(FlowMode.RATIO))
			{
				setInitialFlowRatio(mst.getInitialFlowRatioSpec().toHecDouble());
			}
			else
			{
				setInitialBaseflow(mst.getInitialBaseflowSpec().toHecDouble());
			}
			setRecessionFactor(mst.getRecessionFactorSpec().toHecDouble());
		}
	}

	@Override
	public synchronized void write(PrintWriter out)
	{
		// Only the parameters of the active modes are written. Reading them back through
		// readCommands restores the modes, because each setter switches the mode for the key it
		// reads; an UNDEFINED mode writes neither parameter.
		super.write(out);
		getRecessionFactorParam().write(out);
		if(initialFlowMode.is(FlowMode.RATIO))
		{
			getInitialFlowRatioParam().write(out);
		}
		else if(initialFlowMode.is(FlowMode.FLOW))
		{
			getInitialBaseflowParam().write(out);
		}
		if(peakFlowMode.is(FlowMode.RATIO))
		{
			getThresholdFlowToPeakParam().write(out);
		}
		else if(peakFlowMode.is(FlowMode.FLOW))
		{
			getThresholdFlowParam().write(out);
		}
	}

	@Override
	public int printState(PrintWriter out)
	{
		// This prints the carried runtime values after the superclass's state lines.
		super.printState(out);
		out.println("    Initial Baseflow: " + initialBaseflow);
		out.println("    PeakFlow: " + peakFlow);
		out.println("  End Baseflow:");
		return 0;
	}

	//Tree node methods
	@Override
	public void writeParameters(TreeNode tn)
	{
        // This saves the carried runtime values under this method's state node. readParameters
        // reads the same two names back.
        ContainerNode parent = super.createStateNode();
		tn.addChild(parent);
		parent.addValue(new DoubleValueNode("InitialBaseflow", initialBaseflow));
		parent.addValue(new DoubleValueNode("PeakFlow", peakFlow));
	}

	@Override
	public void readParameters(TreeNode tn)
	{
		// Either value is left unchanged when its child node is absent. Nothing is changed when no
		// state node is found.
		ContainerNode parent = findStateNode(tn);
		if(parent != null)
		{
			DoubleValueNode baseflowSpec = (DoubleValueNode) parent.getChild("InitialBaseflow");
			if(baseflowSpec != null)
			{
				initialBaseflow = baseflowSpec.getValue();
			}
			DoubleValueNode peakFlowSpec = (DoubleValueNode) parent.getChild("PeakFlow");
			if(peakFlowSpec != null)
			{
				peakFlow = peakFlowSpec.getValue();
			}
		}
	}

	/**
	 *  Loads the contents of this object from the supplied List of ParsedLines.
	 *  @param lines a list containing all of the Basin data
	 */
	@Override
	public void readCommands(List<ParsedLine> lines)
	{
		// Lines already consumed are skipped, and recognised keys are consumed. Because each
		// setter switches its mode, the last initial-flow key and the last threshold key in the
		// list decide the modes. Unrecognised lines stay unused for other readers.
		for(ParsedLine line : lines)
		{
			if(line.used)
			{
				continue;
			}
			switch(RecessionParameter.fromNoBlanksName(line.key))
			{
				case INITIAL_BASEFLOW:
					setInitialBaseflow(ModelParameter.parseHecDouble(line.value));
					line.used = true;
					break;
                case INITIAL_FLOW_RATIO:
                	setInitialFlowRatio(ModelParameter.parseHecDouble(line.value));
                	line.used = true;
                	break;
				case THRESHOLD_FLOW:
					setThresholdFlow(ModelParameter.parseHecDouble(line.value));
					line.used = true;
					break;
				case THRESHOLD_FLOW_TO_PEAK_RATIO:
					setThresholdFlowToPeak(ModelParameter.parseHecDouble(line.value));
					line.used = true;
					break;
                case RECESSION_FACTOR:
                	setRecessionFactor(ModelParameter.parseHecDouble(line.value));
                	line.used = true;
                	break;
				default:
					//handled below
					break;
			}
			if(line.used)
			{
				continue;
			}
			// other accepted key names
			// InitialFlow sets the initial flow ratio
			if(line.key.compareToIgnoreCase("InitialFlow") == 0)
			{
				line.used = true;
				setInitialFlowRatio(ModelParameter.parseHecDouble(line.value));
			}
			else
				// FlowToPeakRatio sets the threshold flow to peak ratio
				if(line.key.compareToIgnoreCase("FlowToPeakRatio") == 0)
				{
					line.used = true;
					setThresholdFlowToPeak(ModelParameter.parseHecDouble(line.value));
				}
				else
					// Flow/AreaRatio sets the initial flow ratio
					if(line.key.compareToIgnoreCase("Flow/AreaRatio") == 0)
					{
						line.used = true;
						setInitialFlowRatio(ModelParameter.parseHecDouble(line.value));
					}
					else
						// an end line is consumed
						if(line.key.compareToIgnoreCase("end") == 0)
						{
							line.used = true;
						}
		}
	}

	/**
	 *  Loads the state of this object from the supplied List of ParsedLines.
	 *  @param method name of the baseflow method of the state
	 *  @param lines a list containing all of the Basin data.
	 *  @return int 0
	 */
	@Override
	public int readCommand(String method, List<ParsedLine> lines)
	{
		// The state method is recorded first, so applyState can later compare it with this method.
		// On a match, InitialBaseflow and PeakFlow are parsed into the state specs up to
		// EndBaseflow, and other lines before it stay unused. The result is always 0.
		setStateMethod(BaseflowMethod.fromName(method));
		if(getStateMethod().equals(getMethod()))
		{
			for(ParsedLine line : lines)
			{
				if(line.used)
				{
					continue;
				}
				if(line.key.compareToIgnoreCase("InitialBaseflow") == 0)
				{
					initialBaseflowSpec.parse(line.value, 2);
					line.used = true;
				}
				else
				{
					if(line.key.compareToIgnoreCase("PeakFlow") == 0)
					{
						peakFlowSpec.parse(line.value, 2);
						line.used = true;
					}
					else
					{
						if(line.key.equalsIgnoreCase("EndBaseflow"))
						{
							line.used = true;
							break;
						}
                  }
				} 
			}
			// Setting stateLoaded lets applyState take its start from these specs instead of the
			// parameters.
			setStateLoaded(true);
			return 0;
		}
		else //baseflow is present but not "used"
		{
			// For a different method's state, every unused line up to and including EndBaseflow is
			// consumed so no other reader sees it. stateLoaded is cleared.
			for(ParsedLine line : lines)
			{
				if(line.used)
				{
					continue;
				}
				if(line.key.equalsIgnoreCase("EndBaseflow"))
				{
					line.used = true;
					break;
				}
				line.used = true;
			}
			setStateLoaded(false);
			return 0;
		}
	}
	
    /**
     * A helper method for deferring a parameter change to all observers of this BaseflowState.
     * @param parameter The model parameter which has changed
     */
    @Override
    protected void applyParameter(Parameter<?> parameter)
    {
        // The listener list is copied under its monitor, so dispatch runs without holding it and
        // tolerates registrations changing during callbacks. One copy of the value is shared by
        // all listeners. The descriptor must be a RecessionParameter, because any other type fails
        // the cast.
        super.publishParameterChange(parameter);
        List<Object> listeners;
        synchronized(this.listeners)
        {
            listeners = new ArrayList<>(this.listeners);
        }
        final ParameterValue value = new ParameterValue((ParameterValue) parameter.getValue()); // make local copy
        final RecessionParameter type = (RecessionParameter) parameter.getDescriptor();
        
        listeners.stream()
              .filter(RecessionModelListener.class::isInstance)
              .map(RecessionModelListener.class::cast)
              .forEach(listener -> {
                switch(type)
                {
                    case INITIAL_BASEFLOW:
                        listener.onInitialBaseflowChanged(value);
                        break;
                    case INITIAL_FLOW_RATIO:
                        listener.onInitialFlowRatioChanged(value);
                        break;
                    case THRESHOLD_FLOW:
                        listener.onThresholdFlowChanged(value);
                        break;
                    case THRESHOLD_FLOW_TO_PEAK_RATIO:
                        listener.onThresholdFlowToPeakChanged(value);
                        break;
                    case RECESSION_FACTOR:
                        listener.onRecessionFactorChanged(value);
                        break;
                    default:
                        break;
                }
        });
    }
	 /**
     * Tells the listeners that the peak flow mode changed.
     */
    private void notifyListenersAfterPeakChange()
    {
        // The superclass publishes the change first. Then each RecessionModelListener in a
        // snapshot of the listeners gets onPeakChangeDone.
        super.publishChange();
        List<Object> listeners;
        synchronized(this.listeners)
        {
            listeners = new ArrayList<>(this.listeners);
        }
        listeners.stream()
              .filter(RecessionModelListener.class::isInstance)
              .map(RecessionModelListener.class::cast)
              .forEach(listener -> listener.onPeakChangeDone());
    }
    /**
     * Tells the listeners that the initial flow mode changed.
     */
    private void notifyListenersAfterInitialChange()
    {
        // This mirrors the peak notification, but calls onInitialChangeDone.
        super.publishChange();
        List<Object> listeners;
        synchronized(this.listeners)
        {
            listeners = new ArrayList<>(this.listeners);
        }
        listeners.stream()
              .filter(RecessionModelListener.class::isInstance)
              .map(RecessionModelListener.class::cast)
              .forEach(listener -> listener.onInitialChangeDone());
    }

	@Override
	public void setDefaultValue(HecDouble msp)
	{
		// In RATIO mode the default flow is divided by the area's stored value, not its
		// internal-unit value, and set as the ratio. Example: 50 over an area of 25 gives 2.
		// Otherwise the flow is set directly, which selects FLOW mode.
		if(isFlowBased())
		{
			HecDouble whole = new HecDouble();
			whole.set(msp.value()/getSubbasin().getArea().getValue().value());
			setInitialFlowRatio(whole);
		}
		else
		{
			setInitialBaseflow(msp);
		}
	}

	@Override
	public int setParameterValue(Parameter<?> p, HecDouble msp)
	{
		// This returns 1 for any recession descriptor and 0 for other descriptors, which are
		// ignored. Unlisted recession constants throw.
		int changeCount = 0;
		if (p.getDescriptor() instanceof RecessionParameter)
		{
			switch ((RecessionParameter) p.getDescriptor())
			{
				case INITIAL_BASEFLOW:
					setInitialBaseflow(msp);
					changeCount++;
					break;
				case INITIAL_FLOW_RATIO:
					if (getInitialFlowMode().is(FlowMode.RATIO))
					{
						setInitialFlowRatio(msp);
					}
					else
					{
						// In FLOW mode a ratio edit is stored as a flow of ratio times area,
						// keeping the mode FLOW. Example: ratio 2 and area 25 give 50.
						HecDouble flow = new HecDouble();
						double d = basin.getArea().getValue().value();
						flow.set(msp.value()*d, 2);
						setInitialBaseflow(flow);
					}
					changeCount++;
					break;
				case THRESHOLD_FLOW:
					setThresholdFlow(msp);
					changeCount++;
					break;
				case THRESHOLD_FLOW_TO_PEAK_RATIO:
						setThresholdFlowToPeak(msp);
					changeCount++;
					break;
				case RECESSION_FACTOR:
					setRecessionFactor(msp);
					changeCount++;
					break;
				default:
					throw new IllegalArgumentException("parameter type = " + (RecessionParameter) p.getDescriptor());
			}
		}
		return changeCount;
	}

	@Override
	public ParameterValue getParameterValue(Parameter<?> p)
	{
		// Other descriptors get an empty ParameterValue. Each case returns a copy from a spec
		// getter.
		ParameterValue pv = new ParameterValue();
		if (p.getDescriptor() instanceof RecessionParameter)
		{
			switch ((RecessionParameter) p.getDescriptor())
			{
				case INITIAL_BASEFLOW:
					pv = getInitialBaseflowSpec();
					break;
				case INITIAL_FLOW_RATIO:
					if (getInitialFlowMode().is(FlowMode.RATIO))
					{
						pv = getInitialFlowRatioSpec();
					}
					else
					{
						// ratio derived from the initial baseflow and the subbasin area
						pv = getInitialFlowRatioSpec();
						pv.setValue(getInitialBaseflowSpec().getValue().value()/basin.getArea().getValue().value(), 2);
					}
					break;
                case THRESHOLD_FLOW:
                	pv = getThresholdFlowSpec();
                	break;
                case THRESHOLD_FLOW_TO_PEAK_RATIO:
                	pv = getThresholdFlowToPeakSpec();
                	break;
                case RECESSION_FACTOR:
					pv = getRecessionFactorSpec();
					break;
				default:
					throw new IllegalArgumentException("parameter type = " + (RecessionParameter) p.getDescriptor());
			}
		}
		return pv;
	}

	@Override
	public ParameterOwner transform(ModelParameter p)
	{
		// This returns this object for recession descriptors and null for any other.
		RecessionBaseflow pv = null;
		if (p.getDescriptor() instanceof RecessionParameter)
		{
			pv = this;
		}
		return pv;
	}

	@Override
	public List<ModelParameter> getInputs()
	{
		// getMethod returns RECESSION_TYPE in this class, so the check passes unless a subclass
		// overrides it. The list holds the active initial parameter, the active threshold
		// parameter and the recession factor, with a parameter left out when its mode is neither
		// RATIO nor FLOW.
		List<ModelParameter> mspList = new ArrayList<ModelParameter>();
		if (getMethod().equals(RECESSION_TYPE))
        {
			if (getInitialFlowMode().is(FlowMode.RATIO)) {
            mspList.add(getInitialFlowRatioParam());
			} else if (getInitialFlowMode().is(FlowMode.FLOW)) {
				mspList.add(getInitialBaseflowParam());
			}
			if (getPeakFlowMode().is(FlowMode.RATIO)) {
				mspList.add(getThresholdFlowToPeakParam());
			} else if (getPeakFlowMode().is(FlowMode.FLOW)) {
				mspList.add(getThresholdFlowParam());
			}
			mspList.add(getRecessionFactorParam());
        }
		return mspList;
	}

	@Override
	public List<ModelParameter> getOutputs()
	{
		List<ModelParameter> mspList = new ArrayList<ModelParameter>();
		if (getMethod().equals(RECESSION_TYPE))
        {

            // Unlike getInputs, the ratio parameter is listed whatever the initial mode is.
            mspList.add(getInitialFlowRatioParam());

            if (getPeakFlowMode().is(FlowMode.RATIO)) {
                mspList.add(getThresholdFlowToPeakParam());
            } else if (getPeakFlowMode().is(FlowMode.FLOW)) {
                mspList.add(getThresholdFlowParam());
            }

            mspList.add(getRecessionFactorParam());
        }
		return mspList;
	}

	/** The initial flow or flow per area and the threshold flow are typed in the subbasin's units whichever way is chosen. */
	@Override
	public void setUnitSystem(int unitSystem)
	{
		// The recession factor and ratio-to-peak templates are NON_DIMENSIONAL, and they are not
		// passed the unit system.
		super.setUnitSystem(unitSystem);
		getInitialBaseflowParam().setUnitSystem(unitSystem);
		getInitialFlowRatioParam().setUnitSystem(unitSystem);
		getThresholdFlowParam().setUnitSystem(unitSystem);
	}

	@Override
	public List<Parameter<?>> getParameterList()
	{
		// This holds the same active-mode selection and order as getInputs, typed as Parameter.
		List<Parameter<?>> paramList = new ArrayList<Parameter<?>>();
		if (getMethod().equals(RECESSION_TYPE))
        {
			if (getInitialFlowMode().is(FlowMode.RATIO)) {
            paramList.add(getInitialFlowRatioParam());
			} else if (getInitialFlowMode().is(FlowMode.FLOW)) {
				paramList.add(getInitialBaseflowParam());
			}

			if (getPeakFlowMode().is(FlowMode.RATIO)) {
				paramList.add(getThresholdFlowToPeakParam());
			} else if (getPeakFlowMode().is(FlowMode.FLOW)) {
				paramList.add(getThresholdFlowParam());
			}

			paramList.add(getRecessionFactorParam());
        }
		return paramList;
	}

	@Override
	public List<ModelParameter> getComponents()
	{
		// This holds the same active-mode selection and order as getInputs.
		List<ModelParameter> modelParameterList = new ArrayList<ModelParameter>();
		if (getMethod().equals(RECESSION_TYPE))
        {
			if (getInitialFlowMode().is(FlowMode.RATIO)) {
            modelParameterList.add(getInitialFlowRatioParam());
			} else if (getInitialFlowMode().is(FlowMode.FLOW)) {
				modelParameterList.add(getInitialBaseflowParam());
			}

			if (getPeakFlowMode().is(FlowMode.RATIO)) {
				modelParameterList.add(getThresholdFlowToPeakParam());
			} else if (getPeakFlowMode().is(FlowMode.FLOW)) {
				modelParameterList.add(getThresholdFlowParam());
			}

			modelParameterList.add(getRecessionFactorParam());
        }
		return modelParameterList;
	}

	@Override
	public int getFlowCount()
	{
		//NOOP
		return 0;
	}

	/**
	 * The match is case-insensitive over the templates, and the result is a new copy bound to
	 * dataIndex. An unknown name throws IllegalArgumentException.
	 */
	public static Parameter<?> copyParameterByName(String name, int dataIndex)
	{
		for (Parameter<?> p : PARAMETER_DEFINITIONS)
		{
			if (p.getName().equalsIgnoreCase(name) && p instanceof ModelParameter)
			{
				return new ModelParameter((ModelParameter) p, dataIndex);
			}
		}
		throw new IllegalArgumentException(name + " is not a valid Recession parameter");
	}

	public boolean isFlowBased()
	{
		// This is true in RATIO initial mode, and setDefaultValue then converts its flow to a
		// per-area value.
		return getInitialFlowMode().is(FlowMode.RATIO);
	}

	/** Whether the last state read held a baseflow state of this method. */
	private boolean stateLoaded;

	/**
	 * readCommand sets this flag, and applyState reads it to decide whether the state specs supply
	 * the start.
	 */
	protected boolean isStateLoaded()
	{
		return stateLoaded;
	}

	protected void setStateLoaded(boolean loaded)
	{
		stateLoaded = loaded;
	}

	//-------------------------------------------------------------------------
	// Forms the plugin and the duration reductions call
	//-------------------------------------------------------------------------

	@JsonIgnore
	public ParameterValue getRecessionConstant()
	{
		// The accessors and setters below delegate to the ones above. @JsonIgnore keeps the
		// getters out of Jackson serialization.
		return getRecessionFactorSpec();
	}

	@JsonIgnore
	public ParameterValue getThresholdRatio()
	{
		return getThresholdFlowToPeakSpec();
	}

	@JsonIgnore
	public FlowMode getFlowMode()
	{
		return getInitialFlowMode();
	}

	@JsonIgnore
	public ParameterValue getFlowAreaRatio()
	{
		return getInitialFlowRatioSpec();
	}

	@JsonIgnore
	public ParameterValue getInitialDischarge()
	{
		return getInitialBaseflowSpec();
	}

	@JsonIgnore
	public ModelParameter getRecessionConstantParameter()
	{
		return getRecessionFactorParam();
	}

	@JsonIgnore
	public ModelParameter getThresholdFlowParameter()
	{
		return getThresholdFlowParam();
	}

	/**
	 * Loading through this alias also switches the initial mode to FLOW.
	 */
	public int setInitialFlow(String str)
	{
		return loadInitialBaseflow(str);
	}

	public int setRecessionConstant(HecDouble msp)
	{
		return setRecessionFactor(msp);
	}

	public int setThresholdRatio(HecDouble msp)
	{
		return setThresholdFlowToPeak(msp);
	}

	public int setRecessionConstant(String str)
	{
		return loadRecessionFactor(str);
	}

	/** True when the initial condition is a discharge per area rather than a discharge. */
	@JsonIgnore
	public boolean isInitialDischargePerArea()
	{
		return getInitialFlowMode().is(FlowMode.RATIO);
	}

	@JsonIgnore
	public ParameterValue getInitialOutflow()
	{
		return getInitialBaseflowSpec();
	}

	@JsonIgnore
	public ParameterValue getInitialDischargePerArea()
	{
		return getInitialFlowRatioSpec();
	}

	/**
	 * This loads a discharge and selects FLOW mode.
	 */
	public int setInitialOutflow(String str)
	{
		return loadInitialBaseflow(str);
	}

	public int setInitialDischargePerArea(String str)
	{
		// This loads a per-area value and selects RATIO mode.
		return loadInitialFlowRatio(str);
	}
}
