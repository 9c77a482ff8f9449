package hms.model.basin.recession;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.R;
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
 * This class encapsulates the context state of the nonlinear Boussinesq baseflow method
 * during a model run.
 */
public class ModelContext extends BaseflowState
{
	/**
	 * The logger object for this class
	 */
	private static final Logger LOGGER = Logger.getLogger(ModelContext.class.getName());

	private static final ModelParameter lengthParam =
			new ModelParameter(BoussinesqParameter.CHARACTERISTIC_LENGTH, 			//
					new ParameterValue(0.01, 50000.0, 0, UnitDimension.LENGTH_MEDIUM, "M", "FT")); // 
	private static final ModelParameter conductivityParam =
			new ModelParameter(BoussinesqParameter.HYDRAULIC_CONDUCTIVITY, 			//
					new ParameterValue(0.01, 250.0, 4, UnitDimension.LENGTH_SHORT, 	//
							"MM/HR", "IN/HR")); // 
	private static final ModelParameter porosityParam =
			new ModelParameter(BoussinesqParameter.POROSITY, 						//
					new ParameterValue(0.001, 1.0, 2, UnitDimension.NON_DIMENSIONAL, "", "")); // 
	private static final ModelParameter baseflowParam = new ModelParameter(BoussinesqParameter.INITIAL_BASEFLOW, 	//
			new ParameterValue(0, (100000.0), 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS")); // 
	private static final ModelParameter flowRatioParam = new ModelParameter(BoussinesqParameter.INITIAL_FLOW_RATIO, 	//
			new ParameterValue(0, (500.0), 4, UnitDimension.VOLUME_PER_AREA, "M3/S /KM2", "CFS/MI2")); // 
	private static final ModelParameter thresholdFlowParam = new ModelParameter(BoussinesqParameter.THRESHOLD_FLOW, //
			new ParameterValue(0, (100000.0), 4, UnitDimension.VOLUME_SMALL, "M3/S", "CFS")); // 
	private static final ModelParameter peakRatioParam = new ModelParameter(BoussinesqParameter.THRESHOLD_FLOW_TO_PEAK_RATIO, //
			new ParameterValue(0, (1.0), 4, UnitDimension.NON_DIMENSIONAL, "", "")); // 

	/**
	 * These are the seven static templates searched by findParameter. Each context builds its own
	 * parameters from them.
	 */
	private static final List<Parameter<?>> PARAMETERS = new ArrayList<>();

	static
	{
		PARAMETERS.add(lengthParam);
		PARAMETERS.add(conductivityParam);
		PARAMETERS.add(porosityParam);
		PARAMETERS.add(baseflowParam);
		PARAMETERS.add(flowRatioParam);
		PARAMETERS.add(thresholdFlowParam);
		PARAMETERS.add(peakRatioParam);
	}

	/**
	 * Contains the initial baseflow parameter.
	 */
	protected ModelParameter initialBaseflow;
	/**
	 * Contains the flow ratio parameter.
	 */
	protected ModelParameter flowRatio;
	/**
	 * Indicates if the initial condition is provided as flow or flow/area ratio.
	 */
	protected boolean ratioMode;
	/**
	 * Contains the threshold flow parameter.
	 */
	protected ModelParameter thresholdFlow;
	/**
	 * Contains the peak flow ratio parameter.
	 */
	protected ModelParameter peakRatio;
	/**
	 * Indicates if the threshold condition is provided as threshold flow or peak flow ratio.
	 */
	protected boolean thresholdRatioMode;

	private final ModelParameter conductivity;
	private final ModelParameter length;
	private final ModelParameter porosity;

	private double baseflow, peakFlow;
	private final ParameterValue baseflowValue, peakFlowValue;
	private double coefficient;
	private double peakRatioValue;
	private double thresholdFlowValue;

	/**
	 * Creates a new instance of ModelContext assigned to the subbasin provided.
	 *
	 * @param subbasin the Subbasin object to use.
	 */
	public ModelContext(Subbasin subbasin)
	{
		super(subbasin);
		int size = subbasin.getUnitSystem();
		// Each context builds its own parameters from the shared static templates for the
		// subbasin's unit system.
		initialBaseflow = new ModelParameter(baseflowParam, size);
		flowRatio = new ModelParameter(flowRatioParam, size);
		ratioMode = false;
		thresholdFlow = new ModelParameter(thresholdFlowParam, size);
		peakRatio = new ModelParameter(peakRatioParam, size);
		// A new context takes the initial condition as a flow and the threshold as a peak ratio.
		thresholdRatioMode = true;
		length = new ModelParameter(lengthParam, size);
		conductivity = new ModelParameter(conductivityParam, size);
		porosity = new ModelParameter(porosityParam, size);
		// This stays far below any real flow until applyState or writeParameters sets the
		// baseflow.
		baseflow = -Float.MAX_VALUE;
		// Allocate initial value objects.
		baseflowValue = new ParameterValue(R.initialBaseflow, basin.getUnitSystem());
		peakFlowValue = new ParameterValue(R.peakFlow, basin.getUnitSystem());
	}

	/**
	 * Creates a new instance of ModelContext as a copy of the ModelContext provided and assigned to the subbasin provided.
	 * <p>
	 * This constructor creates a new method context for the subbasin specified. Rather than fetching the defaults from parameter
	 * collections it does a deep copy of the context provided, which should be from a different subbasin.
	 *
	 * @param source the source method context to copy.
	 * @param subbasin the Subbasin object to assign the new context to.
	 */
	public ModelContext(ModelContext source, Subbasin subbasin)
	{
		super(source, subbasin);
		// Parameters are built from the source's parameters rather than the static templates, and
		// both mode flags are carried over.
		initialBaseflow = new ModelParameter((source.getBaseflowParam()));
		flowRatio = new ModelParameter((source.getFlowRatioParam()));
		ratioMode = source.isRatioMode();
		thresholdFlow = new ModelParameter((source.getThresholdFlowParam()));
		peakRatio = new ModelParameter((source.getPeakRatioParam()));
		thresholdRatioMode = source.isThresholdRatioMode();
		length = new ModelParameter(source.getLength());
		conductivity = new ModelParameter(source.getConductivity());
		porosity = new ModelParameter(source.getPorosity());
		baseflow = source.baseflow;
		baseflowValue = new ParameterValue((source.baseflowValue));
		peakFlowValue = new ParameterValue((source.peakFlowValue));
	}

	/**
	 * Gets the method this context represent
	 *
	 * @return the method this context represent.
	 */
	@Override
	public BaseflowMethod getMethod()
	{
		return BaseflowMethod.NL_BOUSSINESQ;
	}

	private ModelParameter getLength()
	{
		return length;
	}

	private ModelParameter getConductivity()
	{
		return conductivity;
	}

	private ModelParameter getPorosity()
	{
		return porosity;
	}

	private ModelParameter getBaseflowParam()
	{
		return initialBaseflow;
	}

	private ModelParameter getFlowRatioParam()
	{
		return flowRatio;
	}

	private ModelParameter getThresholdFlowParam()
	{
		return thresholdFlow;
	}

	private ModelParameter getPeakRatioParam()
	{
		return peakRatio;
	}

	/**
	 * Gets the number of parameter errors found on this context.
	 *
	 * @return the number of parameter errors found on this context.
	 */
	@Override
	public int getFlowCount()
	{
		ParameterValue value;
		// The count starts from the errors found by the base class.
		int count = super.getFlowCount();

		Object[] strs = {basin.getName()};

		value = getLength().getCurrentValue();

		// Each parameter yields at most one error, since an undefined value is reported before the
		// range check.
		if (!value.isDefined())
		{
			logMessage(42740, strs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}
		else if (value.validate() != 0)
		{
			logMessage(42741, strs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}

		value = getConductivity().getCurrentValue();

		if (!value.isDefined())
		{
			logMessage(42742, strs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}
		else if (value.validate() != 0)
		{
			logMessage(42743, strs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}

		value = getPorosity().getCurrentValue();

		if (!value.isDefined())
		{
			logMessage(42744, strs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}
		else if (value.validate() != 0)
		{
			logMessage(42745, strs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}

		// Only the active member of each pair is checked, so the inactive one may be undefined
		// without counting.
		if (isRatioMode())
		{
			value = getFlowRatioParam().getCurrentValue();

			if (!value.isDefined())
			{
				logMessage(42746, strs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				count++;
			}
			else if (value.validate() != 0)
			{
				logMessage(42747, strs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				count++;
			}
		}
		else
		{
			value = getBaseflowParam().getCurrentValue();

			if (!value.isDefined())
			{
				logMessage(42748, strs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				count++;
			}
			else if (value.validate() != 0)
			{
				logMessage(42749, strs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				count++;
			}
		}

		if (isThresholdRatioMode())
		{
			value = getPeakRatioParam().getCurrentValue();

			if (!value.isDefined())
			{
				logMessage(42751, strs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				count++;
			}
			else if (value.validate() != 0)
			{
				logMessage(42752, strs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				count++;
			}
		}
		else
		{
			value = getThresholdFlowParam().getCurrentValue();

			if (!value.isDefined())
			{
				logMessage(42753, strs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				count++;
			}
			else if (value.validate() != 0)
			{
				logMessage(42754, strs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				count++;
			}
		}

		return count;
	}

	/**
	 * Prepares the context before the loop through time steps.
	 *
	 * This method implements the virtual method in the base class.
	 */
	@Override
	public void initSeries()
	{
		// Call the base class method.
		super.initSeries();

		if (isThresholdRatioMode())
		{
			// Value will be negative one (-1) if threshold is used.
			peakRatioValue = getPeakRatioParam().getCurrentValue().getValue().value();
			// In peak ratio mode, updateFlow replaces the storage limit with ratio times peak, so
			// the threshold flow is zeroed.
			thresholdFlowValue = 0.0;
		}
		else
		{
			// In case flow is used for threshold apply flow value.
			peakRatioValue = -1.0;

			ParameterValue value = getThresholdFlowParam().getCurrentValue();
			if (value.isDefined())
			{
				thresholdFlowValue = value.getSiValue().value();
			}
			else
			{
				// An undefined threshold flow counts as zero. The recession below the limit then
				// runs only when inflow is negative.
				thresholdFlowValue = 0.0;
			}
		}

		// Porosity is non-dimensional, so its value is used without conversion.
		double por = getPorosity().getCurrentValue().getValue().value();
		double area = basin.getArea().getSiValue().value();
		// The area SI value is in square kilometres, matching the M3/S /KM2 ratio unit. Times 1e6
		// it is in square metres, so 2 becomes 2e6.
		area *= 1.0e6;
		double length = getLength().getCurrentValue().getSiValue().value();
		double cond = getConductivity().getCurrentValue().getSiValue().value();
		// The MM/HR value is divided by 3.6e6. For example, 36 becomes 1e-5. With area 1 km2 (1e6,
		// whose 1.5 power is 1e9), length 1000 and porosity 0.1, the coefficient is 4.8038 *
		// 0.0031623 * 1000 / 1e8, about 1.52e-7. Porosity and area sit in the denominator, so a
		// zero for either gives an infinite coefficient.
		cond /= 3.6e6;

		// Calculate the recession coefficient.
		coefficient = 4.8038 * Math.sqrt(cond) * length / (por * Math.pow(area, 1.5));
	}

	/**
	 * Handles the effect of enabling a method outside the context.
	 *
	 * @param parameter The parameter that will be enabled.
	 * @param enabled A value indicating if the parameter will be enabled.
	 */
	@Override
	public void setEnabledFor(ModelParameter parameter, boolean enabled)
	{
		Object owner = parameter.getOwner();

		if (owner instanceof BoussinesqParameter)
		{
			BoussinesqParameter param = (BoussinesqParameter) owner;

			switch (param)
			{
			// Either initial condition parameter toggles the whole state. Other parameters leave
			// it unchanged.
			case INITIAL_BASEFLOW:
			{
				setEnabled(enabled);
				break;
			}
			case INITIAL_FLOW_RATIO:
			{
				setEnabled(enabled);
				break;
			}
			}
		}
	}

	/**
	 * Sets up the method for a run.
	 *
	 * @param single True if this is called for a single event run, otherwise it is for a continuous run.
	 *
	 */
	@Override
	public void applyState(boolean single)
	{
		if (single)
		{
			// A saved state from a different baseflow method is not used. A warning is logged and
			// the run falls back to the initial flow parameters.
			if (!getCurrentMethod().equals(getMethod()))
			{
				Object[] objs =
				{
					getCurrentMethod().getDisplayName(), getBasin().getName()
				};
				logMessage(42757, objs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				single = false;
			}
		}
		// Saved values are read by readCommand and are used only in a single event run with the
		// state enabled. Otherwise, in ratio mode, the ratio SI value is multiplied by the area SI
		// value: 0.5 per km2 over 4 km2 gives 2.0.
		if (single && isEnabled())
		{
			// Set the initial baseflow to user-defined value
			baseflow = baseflowValue.getSiValue().value();
			peakFlow = peakFlowValue.getSiValue().value();
		}
		else
		{
			// Calculate the initial baseflow
			if (isRatioMode())
				baseflow = getFlowRatioParam().getCurrentValue().getSiValue().value() * basin.getArea().getSiValue().value();
			else
			{
				baseflow = getBaseflowParam().getCurrentValue().getSiValue().value();
			}
			// Without a saved peak, the peak starts equal to the initial baseflow.
			peakFlow = baseflow;
		}
	}

	/**
	 * Computes the recession flow for the specified time step.
	 *
	 * This method implements the virtual method in the base class.
	 *
	 * @param dt The current time step.
	 * @return The computed baseflow.
	 */
	@Override
	public double computeFlow(TimeStep dt)
	{
		// Come here with the baseflow and peakflow calculated in the
		// previous time step.
		return baseflow;
	}

	/**
	 * Updates the recession state time series for the current time step.
	 *
	 * This method updates the output baseflow and storage time series.
	 */
	@Override
	public void updateFlow(TimeStep dt)
	{
		// Come here with current computed excess rates and baseflow and peakflow
		// from previous time step:

		double previousBaseflow = baseflow;
		double previousPeakFlow = peakFlow;
		double excess = getFlowSeries().getValueAfter(dt);
		double storageLimit = thresholdFlowValue;
		double previousStorage = getStorageSeries().getPreviousValue(dt);
		// This is the interval in minutes times 60, used together with the conductivity scaled by
		// 3.6e6 in initSeries.
		double dt_minutes = dt.getIntervalMinutes() * 60;

		// The drop grows with the previous baseflow to the power 1.5. With a coefficient of about
		// 1.52e-7, a previous baseflow of 1.0 and a 60 minute interval (dt_minutes 3600), deltaQb
		// is about 5.5e-4 and outflow about 0.99945.
		double deltaQb = coefficient * Math.pow(previousBaseflow, 1.5) * dt_minutes;
		double outflow = previousBaseflow - deltaQb;
		// Storage for the step is the receded baseflow plus this step's excess. The storage series
		// stores this same sum.
		double inflow = outflow + excess;

		double peakFlow = previousPeakFlow;

		// Only a positive ratio takes this branch. In threshold flow mode, initSeries sets
		// peakRatioValue to -1. A peak ratio of exactly zero also falls through to the threshold
		// flow branch, where thresholdFlowValue is 0.
		if (peakRatioValue > 0)
		{
			// A step with no excess resets the peak, so it restarts from this step's inflow. The
			// peak therefore tracks only the current run of steps with excess.
			if (excess <= 0.0)
			{
				peakFlow = 0.0;
			}
			peakFlow = Math.max(peakFlow, inflow);
			// For example, a ratio of 0.2 and a peak of 50 give a limit of 10, so the recession
			// below applies once storage drops under 10.
			storageLimit = peakRatioValue * peakFlow;
		}
		else if (inflow > thresholdFlowValue)
		{
			storageLimit = thresholdFlowValue;
		}

		// Base case - storage < limit at end of timestep.
		if (inflow < storageLimit)
		{
			double newStorage;

			// Both start and end are at or below the limit, so the whole interval recedes from the
			// previous storage.
			if (previousStorage <= storageLimit)
			{
				// neither start nor end are over threshold
				newStorage = previousStorage - coefficient * Math.pow(previousStorage, 1.5) * dt_minutes;
			}
			else
			{
				// If we get here start is above threshold and end is below threshold.
				// To get the correct answer calculate the time to get to the threshold, then
				// applying the recession coefficient.

				double double05timeFraction;

				// The 0.0001 gap keeps the divisor away from zero. With a smaller drop, the whole
				// interval is used instead.
				if (previousStorage - inflow > 0.0001)
				{
					// Calculate the time fraction spent below threshold
					double05timeFraction = (storageLimit - inflow) / (previousStorage - inflow);
					// The fraction is the share of the drop spent below the limit, scaled to the
					// interval. For previous storage 10, limit 6 and inflow 2 it is (6-2)/(10-2)
					// = 0.5, so the recession below runs over half the interval, starting from the
					// limit.
					double05timeFraction = double05timeFraction * dt_minutes;
				}
				else
				{
					double05timeFraction = dt_minutes;
				}
				// Calculate the effect of the peakstage
				newStorage = storageLimit
						- coefficient * Math.pow(storageLimit, 1.5) * double05timeFraction;
			}
			// Storage never falls below the recession result. When the receded storage exceeds
			// inflow, inflow is raised to it and outflow is backed out, so inflow still equals
			// outflow plus excess.
			if (inflow < newStorage)
			{
				inflow = newStorage;
				outflow = inflow - excess;
			}
		}
		// If inflow is above storage limit then just keep inflow and outflow the same.

		// Store the output baseflow.
		getSeries().setValueAfter(dt, outflow);

		// Store the storage.
		getStorageSeries().setValueAfter(dt, inflow);

		// Set the flow baseflow and peak flow for the next time step.
		this.baseflow = outflow;
		// The local peakFlow shadows the field. It is written back here so the next step starts
		// from the updated peak.
		this.peakFlow = peakFlow;
	}

	/**
	 * Copies data from the source method object provided.
	 *
	 * This method does a deep (data) copy of the source method object.
	 *
	 * @param source The source method object to copy from.
	 */
	@Override
	public synchronized void copyFrom(BaseflowState source)
	{
		// A source of another method is ignored and nothing changes.
		if (source.getMethod().equals(BaseflowMethod.NL_BOUSSINESQ))
		{
			// Copy the data into the method object.
			ModelContext sourceBflow = (ModelContext) source;
			setLength(sourceBflow.getLengthValue().getHecDouble());
			setPorosity(sourceBflow.getPorosityValue().getHecDouble());
			setConductivity(sourceBflow.getConductivityValue().getHecDouble());
			// Only the active member of each pair is copied, and each setter switches this
			// context's mode to match the source.
			if (sourceBflow.isThresholdRatioMode())
			{
				setPeakRatio(sourceBflow.getPeakRatioValue().getHecDouble());
			}
			else
			{
				setThresholdFlow(sourceBflow.getThresholdFlowValue().getHecDouble());
			}
			if (sourceBflow.isRatioMode())
			{
				setFlowRatio(sourceBflow.getFlowRatioValue().getHecDouble());
			}
			else
			{
				setBaseflow(sourceBflow.getBaseflowValue().getHecDouble());
			}
		}
	}

	/**
	 * Sets the decimals for the parameters in this method object.
	 *
	 * @param decimals The number of decimals the parameters show.
	 */
	@Override
	public synchronized void setDecimals(int decimals)
	{
		// Set the decimals for all of the ModelParameter objects in this method context.

		// Call the base class first.
		super.setDecimals(decimals);

		getLength().setDecimals(decimals);
		getPorosity().setDecimals(decimals);
		getConductivity().setDecimals(decimals);

		// All seven parameters get the new decimals, including the inactive member of each pair.
		getPeakRatioParam().setDecimals(decimals);

		getBaseflowParam().setDecimals(decimals);
		getFlowRatioParam().setDecimals(decimals);
		getThresholdFlowParam().setDecimals(decimals);
	}

	/**
	 * Prints a summary of the method to writer.
	 *
	 * @param writer The PrintWriter to write summary information to.
	 */
	@Override
	public synchronized void printSummary(PrintWriter writer)
	{
		// Call the base class method first.
		super.printSummary(writer);

		getLength().writeSummary(writer);

		getConductivity().writeSummary(writer);

		getPorosity().writeSummary(writer);

		// Only the active member of each pair is written.
		if (ratioMode)
		{
			getFlowRatioParam().writeSummary(writer);
		}
		else
		{
			getBaseflowParam().writeSummary(writer);
		}
		if (thresholdRatioMode)
		{
			getPeakRatioParam().writeSummary(writer);
		}
		else
		{
			getThresholdFlowParam().writeSummary(writer);
		}
	}

	/**
	 * Reads the ModelParameter objects for the component from the command lines specified.
	 *
	 * @param cmds The list of parsed command lines that contain the attribute information for this component.
	 *
	 */
	@Override
	public void readCommands(List<ParsedLine> cmds)
	{
		ParameterValue value = new ParameterValue();

		for (ParsedLine cmdLine : cmds)
		{
			// Don't read the command again if it's already been successfully read
			if (cmdLine.used)
				continue;

			BoussinesqParameter parameter =
					BoussinesqParameter.fromNoBlanksName(cmdLine.key);

			// Each setter below also switches the mode of its pair. When both members of a pair
			// appear, the later line decides the mode.
			switch (parameter)
			{
			case INITIAL_BASEFLOW:
			{
				setBaseflow(ModelParameter.parseHecDouble(cmdLine.value));
				cmdLine.used = true;
				break;
			}

			case INITIAL_FLOW_RATIO:
			{
				setFlowRatio(ModelParameter.parseHecDouble(cmdLine.value));
				cmdLine.used = true;
				break;
			}

			case CHARACTERISTIC_LENGTH:
			{
				setLength(ModelParameter.parseHecDouble(cmdLine.value));
				cmdLine.used = true;
				break;
			}

			case HYDRAULIC_CONDUCTIVITY:
			{
				setConductivity(ModelParameter.parseHecDouble(cmdLine.value));
				cmdLine.used = true;
				break;
			}

			case POROSITY:
			{
				setPorosity(ModelParameter.parseHecDouble(cmdLine.value));
				cmdLine.used = true;
				break;
			}

			case THRESHOLD_FLOW:
			{
				setThresholdFlow(ModelParameter.parseHecDouble(cmdLine.value));
				cmdLine.used = true;
				break;
			}

			case THRESHOLD_FLOW_TO_PEAK_RATIO:
			{
				setPeakRatio(ModelParameter.parseHecDouble(cmdLine.value));
				cmdLine.used = true;
				break;
			}
			}

			// Lines matched above are done; the checks below accept alternate key names.
			if (cmdLine.used) continue;

			if (cmdLine.key.equalsIgnoreCase("InitialFlow"))
			{
				// Alternate keys are parsed into the shared value object with 2 decimals before
				// being applied.
				value.setFromString(cmdLine.value, 2);
				setBaseflow(value.getHecDouble());
				cmdLine.used = true;
			}

			else if (cmdLine.key.equalsIgnoreCase("Flow/AreaRatio"))
			{
				value.setFromString(cmdLine.value, 2);
				setFlowRatio(value.getHecDouble());
				cmdLine.used = true;
			}

			else if (cmdLine.key.equalsIgnoreCase("FlowToPeakRatio"))
			{
				value.setFromString(cmdLine.value, 2);
				setPeakRatio(value.getHecDouble());
				cmdLine.used = true;
			}

			else if (cmdLine.key.compareToIgnoreCase("end") == 0)
			{
				// The "end" line is consumed but does not stop the loop.
				cmdLine.used = true;
			}
		}
	}

	/**
	 * Writes the state details to writer.
	 *
	 * @param writer The PrintWriter to write the high level details to.
	 * @return Always zero.
	 */
	@Override
	public int writeDetails(PrintWriter writer)
	{
		super.writeDetails(writer);

		writer.println("    Initial Baseflow: " + this.baseflow);
		writer.println("    PeakFlow: " + this.peakFlow);
		writer.println("  End Baseflow:");

		return 0;
	}

	/**
	 * Adds the baseflow and peak flow state to the parent node.
	 *
	 * @param parentNode The parent node to add the state to.
	 */
	@Override
	public void readParameters(TreeNode parentNode)
	{
		ContainerNode record = super.toRecord();
		parentNode.addChild(record);
		// These are the values writeParameters restores under the same names.
		record.addValue(new DoubleValueNode("InitialBaseflow", this.baseflow));
		record.addValue(new DoubleValueNode("PeakFlow", this.peakFlow));
	}

	/**
	 * Restores the baseflow and peak flow state from the parent node.
	 *
	 * @param parentNode The parent node to read from.
	 */
	@Override
	public void writeParameters(TreeNode parentNode)
	{
		ContainerNode record = readRecord(parentNode);

		if (record != null)
		{
			DoubleValueNode doubleValue = (DoubleValueNode) record.getChild("InitialBaseflow");

			// A missing child leaves the current value unchanged, and a missing record changes
			// nothing.
			if (doubleValue != null)
				this.baseflow = doubleValue.getValue();

			doubleValue = (DoubleValueNode) record.getChild("PeakFlow");

			if (doubleValue != null)
				this.peakFlow = doubleValue.getValue();
		}
	}

	/**
	 * Reads the method commands for this state.
	 *
	 * This method implements the virtual method in the BaseflowState class.
	 *
	 * @param methodName The method object specific command.
	 * @param cmds The sequential list of parsed command lines to read commands from.
	 * @return Error count.
	 */
	@Override
	public int readCommand(String methodName, List<ParsedLine> cmds)
	{
		setCurrentMethod(BaseflowMethod.fromName(methodName));

		if (getCurrentMethod().equals(getMethod()))
		{
			for (ParsedLine cmd : cmds)
			{
				if (cmd.used)
					continue;

				// Read commands for method object from input session.

				if (cmd.key.compareToIgnoreCase("InitialBaseflow") == 0)
				{
					// These fill the saved state that applyState uses for single event runs.
					baseflowValue.parseValue(cmd.value, 2);
					cmd.used = true;
				}
				else if (cmd.key.compareToIgnoreCase("PeakFlow") == 0)
				{
					peakFlowValue.parseValue(cmd.value, 2);
					cmd.used = true;
				}
				else if (cmd.key.equalsIgnoreCase("EndBaseflow"))
				{
					cmd.used = true;
					// Reading stops at EndBaseflow, so later lines are left for other readers.
					break;
				}

			}
			setDirty(true);
		}
		else
		{
			for (ParsedLine cmd : cmds)
			{
				if (cmd.used)
					continue;

				if (cmd.key.equalsIgnoreCase("EndBaseflow"))
				{
					cmd.used = true;
					break;
				}

				// For another method, every line up to and including EndBaseflow is consumed so no
				// other reader picks them up.
				cmd.used = true;
			}
			setDirty(false);
		}

		return 0;
	}

	/**
	 * Gets a copy of the characteristic length parameter value.
	 *
	 * @return a copy of the characteristic length parameter value.
	 */
	public ParameterValue getLengthValue()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getLength().getCurrentValue());
		}
		finally
		{
			lock.unlock();
		}

	}

	/**
	 * Gets a copy of the conductivity parameter value.
	 *
	 * @return a copy of the conductivity parameter value.
	 */
	public ParameterValue getConductivityValue()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getConductivity().getCurrentValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Gets a copy of the porosity parameter value.
	 *
	 * @return a copy of the porosity parameter value.
	 */
	public ParameterValue getPorosityValue()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getPorosity().getCurrentValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Gets a copy of the baseflow parameter value.
	 *
	 * @return a copy of the baseflow parameter value.
	 */
	public ParameterValue getBaseflowValue()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getBaseflowParam().getCurrentValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Gets a copy of the flow ratio parameter value.
	 *
	 * @return a copy of the flow ratio parameter value.
	 */
	public ParameterValue getFlowRatioValue()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getFlowRatioParam().getCurrentValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Gets a copy of the threshold flow parameter value.
	 *
	 * @return a copy of the threshold flow parameter value.
	 */
	public ParameterValue getThresholdFlowValue()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getThresholdFlowParam().getCurrentValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Gets a copy of the peak ratio parameter value.
	 *
	 * @return a copy of the peak ratio parameter value.
	 */
	public ParameterValue getPeakRatioValue()
	{
		lock.lock();
		try
		{
			return new ParameterValue(getPeakRatioParam().getCurrentValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Indicates if the initial value is in ratio mode.
	 *
	 * @return true if the initial value is in ratio mode; otherwise, false.
	 */
	public boolean isRatioMode()
	{
		lock.lock();
		try
		{
			return ratioMode;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Indicates if the threshold value is peak ratio mode.
	 *
	 * @return true if the threshold value is in peak ratio mode; otherwise, false.
	 */
	public boolean isThresholdRatioMode()
	{
		lock.lock();
		try
		{
			return thresholdRatioMode;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Sets the baseflow parameter value.
	 *
	 * @param value The baseflow parameter value.
	 * @return An ERROR_ code.
	 */
	public int setBaseflow(String value)
	{
		int status = parseParameter(getBaseflowParam(), value);
		// The mode is switched whatever status the parse returns. Every setter of a paired
		// parameter follows this rule.
		setRatioMode(false);

		return status;
	}

	/**
	 * Sets the baseflow parameter value.
	 *
	 * @param value The baseflow parameter value.
	 * @return An ERROR_ code.
	 */
	public int setBaseflow(HecDouble value)
	{
		int status = this.setParameter(getBaseflowParam(), value);
		setRatioMode(false);

		return status;
	}

	/**
	 * Sets the flow ratio parameter value.
	 *
	 * @param value The flow ratio parameter value.
	 * @return An ERROR_ code.
	 */
	public int setFlowRatio(String value)
	{
		int status = parseParameter(getFlowRatioParam(), value);
		setRatioMode(true);

		return status;
	}

	/**
	 * Sets the flow ratio parameter value.
	 *
	 * @param value The flow ratio parameter value.
	 * @return An ERROR_ code.
	 */
	public int setFlowRatio(HecDouble value)
	{
		int status = this.setParameter(getFlowRatioParam(), value);
		setRatioMode(true);

		return status;
	}

	/**
	 * Sets the threshold flow parameter value.
	 *
	 * @param value The threshold flow parameter value.
	 * @return An ERROR_ code.
	 */
	public int setThresholdFlow(String value)
	{
		int status = parseParameter(getThresholdFlowParam(), value);
		setThresholdRatioMode(false);

		return status;
	}

	/**
	 * Sets the threshold flow parameter value.
	 *
	 * @param value The threshold flow parameter value.
	 * @return An ERROR_ code.
	 */
	public int setThresholdFlow(HecDouble value)
	{
		int status = this.setParameter(getThresholdFlowParam(), value);
		setThresholdRatioMode(false);

		return status;
	}

	/**
	 * Sets the peak ratio parameter value.
	 *
	 * @param value The peak ratio parameter value.
	 * @return An ERROR_ code.
	 */
	public int setPeakRatio(String value)
	{
		int status = parseParameter(getPeakRatioParam(), value);
		setThresholdRatioMode(true);

		return status;
	}

	/**
	 * Sets the peak ratio parameter value.
	 *
	 * @param value The peak ratio parameter value.
	 * @return An ERROR_ code.
	 */
	public int setPeakRatio(HecDouble value)
	{
		int status = this.setParameter(getPeakRatioParam(), value);
		setThresholdRatioMode(true);

		return status;
	}

	/**
	 * Sets if the flow ratio is used.
	 *
	 * @param value True if the flow ratio is used, otherwise false.
	 */
	public void setRatioMode(boolean value)
	{
		boolean methodStateChanged = false;
		lock.lock();
		try
		{
			// Returning here still runs the finally block, but with methodStateChanged false
			// nothing is notified.
			if (this.ratioMode == value) return;
			methodStateChanged = true;
			this.ratioMode = value;
		}
		finally
		{
			lock.unlock();
			// Listeners are notified only after the unlock, so they run outside the lock.
			if (methodStateChanged) notifyRatioModeChanged();
		}
	}

	/**
	 * Sets if the threshold flow ratio is used.
	 *
	 * @param value True if the threshold flow ratio is used, otherwise false.
	 */
	public void setThresholdRatioMode(boolean value)
	{
		boolean methodStateChanged = false;
		lock.lock();
		try
		{
			// Same pattern as setRatioMode: an unchanged value returns without notifying.
			if (this.thresholdRatioMode == value) return;
			methodStateChanged = true;
			this.thresholdRatioMode = value;
		}
		finally
		{
			lock.unlock();
			if (methodStateChanged) notifyThresholdRatioChanged();
		}
	}

	/**
	 * Sets the characteristic length parameter value.
	 *
	 * @param value the characteristic length parameter value.
	 * @return An ERROR_ code.
	 */
	public int setLength(String value)
	{
		return parseParameter(getLength(), value);
	}

	/**
	 * Sets the characteristic length parameter value.
	 *
	 * @param value the characteristic length parameter value.
	 * @return An ERROR_ code.
	 */
	public int setLength(HecDouble value)
	{
		return this.setParameter(getLength(), value);
	}

	/**
	 * Sets the conductivity parameter value.
	 *
	 * @param value the conductivity parameter value.
	 * @return An ERROR_ code.
	 */
	public int setConductivity(String value)
	{
		return parseParameter(getConductivity(), value);
	}

	/**
	 * Sets the conductivity parameter value.
	 *
	 * @param value the conductivity parameter value.
	 * @return An ERROR_ code.
	 */
	public int setConductivity(HecDouble value)
	{
		return this.setParameter(getConductivity(), value);
	}

	/**
	 * Sets the porosity parameter value.
	 *
	 * @param value the porosity parameter value.
	 * @return An ERROR_ code.
	 */
	public int setPorosity(String value)
	{
		return parseParameter(getPorosity(), value);
	}

	/**
	 * Sets the porosity parameter value.
	 *
	 * @param value the porosity parameter value.
	 * @return An ERROR_ code.
	 */
	public int setPorosity(HecDouble value)
	{
		return this.setParameter(getPorosity(), value);
	}

	@Override
	protected void applyParameter(Parameter<?> param)
	{
		super.publishParameterChange(param);

		// Collect listeners so they can be notified outside of the synchronized block.
		List<Object> toNotify;

		synchronized (listeners)
		{
			// Listeners added while this notification runs are not called in this pass.
			toNotify = new ArrayList<>(listeners);
		}

		// One new value object is built here and handed to every listener.
		ParameterValue value = new ParameterValue((ParameterValue) param.getValue());
		// The owner must be a BoussinesqParameter; any other owner makes this cast throw
		// ClassCastException.
		BoussinesqParameter key = (BoussinesqParameter) param.getOwner();

		// Notify all listeners that the value has been edited.
		toNotify.stream().filter(RecessionModelEditor.class::isInstance) //
				.map(RecessionModelEditor.class::cast) //
				.forEach(l ->
				{
					switch (key)
					{
					case INITIAL_BASEFLOW: l.onInitialFlowRatioEdited(value); break;
					case INITIAL_FLOW_RATIO: l.onThresholdFlowEdited(value); break;
					case CHARACTERISTIC_LENGTH: l.onRecessionFactorEdited(value); break;
					case HYDRAULIC_CONDUCTIVITY: l.onPeakFlowEdited(value); break;
					case POROSITY: l.onInitialFlowEdited(value); break;
					case THRESHOLD_FLOW: l.onThresholdFlowToPeakEdited(value); break;
					case THRESHOLD_FLOW_TO_PEAK_RATIO: l.onInitialBaseflowEdited(value); break;
					}
				});
	}

	/**
	 * Notifies all state change listeners of a threshold ratio change.
	 */
	private void notifyThresholdRatioChanged()
	{
		super.notifyListeners();

		// Collect listeners so they can be notified outside of the synchronized block.
		List<Object> toNotify;

		synchronized (listeners)
		{
			toNotify = new ArrayList<>(listeners);
		}

		toNotify.stream().filter(RecessionModelEditor.class::isInstance) //
				.map(RecessionModelEditor.class::cast) //
				.forEach(l -> l.onEditStarted());
	}

	/**
	 * Notifies all state change listeners of a ratio mode change.
	 */
	private void notifyRatioModeChanged()
	{
		super.notifyListeners();

		// Collect listeners so they can be notified outside of the synchronized block.
		List<Object> toNotify;

		synchronized (listeners)
		{
			toNotify = new ArrayList<>(listeners);
		}

		toNotify.stream().filter(RecessionModelEditor.class::isInstance) //
				.map(RecessionModelEditor.class::cast) //
				.forEach(l -> l.onEditFinished());
	}

	/**
	 * Sets the parameter value of the specified type.
	 *
	 * @param param the parameter type to modify.
	 * @param value the value to use.
	 * @return the number of parameters modified.
	 */
	@Override
	public int setParameterValue(Parameter<?> param, HecDouble value)
	{
		int status = 0;

		// Parameters owned by other types are ignored, and 0 is returned.
		if (param.getOwner() instanceof BoussinesqParameter)
		{
			BoussinesqParameter key = (BoussinesqParameter) param.getOwner();

			switch (key)
			{
			case INITIAL_BASEFLOW:
			{
				this.setBaseflow(value);
				status++;
				break;
			}
			case INITIAL_FLOW_RATIO:
			{
				// Outside ratio mode, the ratio becomes a baseflow using the display-unit area: a
				// ratio of 2.5 over an area of 2 gives 5.0. The context stays in flow mode.
				if (this.isRatioMode())
				{
					this.setFlowRatio(value);
				}
				else
				{
					HecDouble newValue = new HecDouble();
					double area = basin.getArea().getValue().value();
					newValue.set(value.value() * area, 2);
					this.setBaseflow(newValue);
				}
				status++;
				break;
			}
			case CHARACTERISTIC_LENGTH:
			{
				this.setLength(value);
				status++;
				break;
			}
			case HYDRAULIC_CONDUCTIVITY:
			{
				this.setConductivity(value);
				status++;
				break;
			}
			case POROSITY:
			{
				this.setPorosity(value);
				status++;
				break;
			}
			case THRESHOLD_FLOW:
			{
				this.setThresholdFlow(value);
				status++;
				break;
			}
			case THRESHOLD_FLOW_TO_PEAK_RATIO:
			{
				this.setPeakRatio(value);
				status++;
				break;
			}
			// Any other BoussinesqParameter key throws.
			default:
				throw new IllegalArgumentException("parameter type = " + key);
			}
		}
		return status;
	}

	/**
	 * Gets the parameter value of the specified type.
	 *
	 * @param param the parameter type
	 * @return the parameter value.
	 */
	@Override
	public ParameterValue getParameterValue(Parameter<?> param)
	{
		ParameterValue value = new ParameterValue();

		if (param.getOwner() instanceof BoussinesqParameter)
		{
			BoussinesqParameter key = (BoussinesqParameter) param.getOwner();
			switch (key)
			{
			case INITIAL_BASEFLOW:
			{
				value = this.getBaseflowValue();
				break;
			}
			case INITIAL_FLOW_RATIO:
			{
				if (this.isRatioMode())
				{
					value = this.getFlowRatioValue();
				}
				else
				{
					// Outside ratio mode, the ratio is derived from baseflow over display-unit
					// area: 5.0 over 2.0 gives 2.5. A zero area gives Infinity, or NaN when the
					// baseflow is also zero.
					value = this.getFlowRatioValue();
					value.setValue(this.getBaseflowValue().getValue().value() / basin.getArea().getValue().value(), 2);
				}
				break;
			}
			case CHARACTERISTIC_LENGTH:
			{
				value = this.getLengthValue();
				break;
			}
			case HYDRAULIC_CONDUCTIVITY:
			{
				value = this.getConductivityValue();
				break;
			}
			case POROSITY:
			{
				value = this.getPorosityValue();
				break;
			}
			case THRESHOLD_FLOW:
			{
				value = this.getThresholdFlowValue();
				break;
			}
			case THRESHOLD_FLOW_TO_PEAK_RATIO:
			{
				value = this.getPeakRatioValue();
				break;
			}
			default:
				throw new IllegalArgumentException("parameter type = " + key);
			}
		}
		return value;
	}

	/**
	 * Transforms the underlying parameter owner into a different context.
	 *
	 * @param param The parameter owner to transform.
	 * @return The new parameter owner context.
	 */
	@Override
	public ParameterOwner transform(ModelParameter param)
	{
		ParameterOwner owner = null;

		if (param.getOwner() instanceof BoussinesqParameter)
		{
			// Parameters of other owners give null.
			owner = this;
		}

		return owner;
	}

	/**
	 * Gets the inputs to this recession method.
	 *
	 * @return the inputs to this recession method.
	 */
	@Override
	public List<ModelParameter> getInputs()
	{
		List<ModelParameter> params = new ArrayList<>();

		params.add(getLength());
		params.add(getConductivity());
		params.add(getPorosity());

		if (this.isRatioMode())
		{
			params.add(getFlowRatioParam());
		}
		else
		{
			params.add(getBaseflowParam());
		}

		if (this.isThresholdRatioMode())
		{
			params.add(getPeakRatioParam());
		}
		else
		{
			params.add(getThresholdFlowParam());
		}

		return params;
	}

	/**
	 * Gets the outputs from this recession method.
	 *
	 * @return the outputs from this recession method.
	 */
	@Override
	public List<ModelParameter> getOutputs()
	{
		List<ModelParameter> params = new ArrayList<>();

		params.add(getLength());
		params.add(getConductivity());
		params.add(getPorosity());

		// The flow ratio is listed whatever ratioMode is.
		params.add(getFlowRatioParam());

		if (this.isThresholdRatioMode())
		{
			params.add(getPeakRatioParam());
		}
		else
		{
			params.add(getThresholdFlowParam());
		}

		return params;
	}

	/** The initial flow per area and the threshold flow are typed in the subbasin's units whichever way is chosen. */
	@Override
	public void setUnitSystem(int unitSystem)
	{
		super.setUnitSystem(unitSystem);
		getFlowRatioParam().setUnitSystem(unitSystem);
		getThresholdFlowParam().setUnitSystem(unitSystem);
	}

	@Override
	public List<Parameter<?>> getParameterList()
	{
		List<Parameter<?>> params = new ArrayList<>();
		params.add(getLength());
		params.add(getConductivity());
		params.add(getPorosity());

		if (this.isRatioMode())
		{
			params.add(getFlowRatioParam());
		}
		else
		{
			params.add(getBaseflowParam());
		}

		if (this.isThresholdRatioMode())
		{
			params.add(getPeakRatioParam());
		}
		else
		{
			params.add(getThresholdFlowParam());
		}

		return params;
	}

	/**
	 * Gets the component results from this recession method.
	 *
	 * @return the component results from this recession method.
	 */
	@Override
	public List<ModelParameter> getComponents()
	{
		List<ModelParameter> params = new ArrayList<>();

		params.add(getLength());
		params.add(getConductivity());
		params.add(getPorosity());

		if (this.isRatioMode())
		{
			params.add(getFlowRatioParam());
		}
		else
		{
			params.add(getBaseflowParam());
		}

		if (this.isThresholdRatioMode())
		{
			params.add(getPeakRatioParam());
		}
		else
		{
			params.add(getThresholdFlowParam());
		}

		return params;
	}

	/**
	 * Finds the context parameter object associated with the specified name.
	 *
	 * @param name the parameter type name.
	 * @param size the parameter size.
	 * @return the parameter.
	 */
	public static Parameter<?> findParameter(String name, int size)
	{
		for (Parameter<?> param : PARAMETERS)
		{
			// Names match without regard to case. The result is always a new parameter sized for
			// the requested unit system, never the shared template.
			if (param.getTypeName().equalsIgnoreCase(name))
			{
				if (param instanceof ModelParameter)
				{
					return new ModelParameter((ModelParameter) param, size);
				}
			}
		}

		// Names not found among the seven templates throw.
		throw new IllegalArgumentException(name
				+ " is not a valid NonlinearBoussinesq parameter");
	}

	/**
	 * Indicates if the initial condition is given as a flow/area ratio.
	 *
	 * @return true if the initial condition is given as a flow/area ratio; otherwise, false.
	 */
	public boolean usesFlowRatio()
	{
		return isRatioMode();
	}

	/**
	 * Get the number of parameters for this method.
	 *
	 * @return Always zero.
	 */
	@Override
	public int getParameterCount()
	{
		int count = 0;

		return count;
	}

	/**
	 * Set the default value for the subbasin.
	 *
	 * @param value the default value to use.
	 */
	@Override
	public void setDefaultValue(HecDouble value)
	{
		if (usesFlowRatio())
		{
			HecDouble baseflow = new HecDouble();
			// In ratio mode, the value is taken as a flow and divided by the display-unit area: 10
			// over 4 gives a ratio of 2.5. A zero area gives Infinity or NaN.
			baseflow.set(value.value() / (getBasin().getArea().getValue().value()));
			this.setFlowRatio(baseflow);
		}
		else
		{
			this.setBaseflow(value);
		}
	}
}
