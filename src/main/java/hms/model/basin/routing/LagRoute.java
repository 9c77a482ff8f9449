package hms.model.basin.routing;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.channelloss.ReachFlowEvent;
import hms.model.data.SimulationTimeSeries;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * The LagRoute class implements Routing based on timing displacement.
 * 
 * 
 */

public class LagRoute extends Route
{
	private static final Logger LOGGER = Logger.getLogger(LagRoute.class.getName());
	/**
	 * The default lag value for new LagRoute objects.
	 */
	private final static ModelParameter defaultLag = new ModelParameter(
		LagParameter.LAG, new ParameterValue(0.0, 30000.0, 4,
			UnitDimension.NON_DIMENSIONAL, "MIN", "MIN"));

	/**
	 * The default initial outflow value for new LagRoute objects.
	 */
	private static final ModelParameter defaultInitialOutflow = new ModelParameter(
		LagParameter.INITIAL_OUTFLOW, new ParameterValue(0.0, 200000.0, 4,
			UnitDimension.VOLUME_SMALL, "M3/S", "CFS"));

	/**
	 * A list of all Lag parameters and their default values. This is used by
	 * the findParameter method.
	 */
	private static final List<Parameter<?>> parameters = new ArrayList<>();

	static {
		// findParameter only sees what is added here, so a new Lag parameter must also be
		// registered in this block.
		parameters.add(defaultLag);
		parameters.add(defaultInitialOutflow);
	}

	/**
	 * The lag time for this route.
	 */
	private final ModelParameter lagParameter;

	/**
	 * The lag table.
	 */
	private BasinListener lagTable;

	/**
	 * Has the lag table been initialized?
	 */
	private boolean initialized;

	/**
	 * Constructs a new LagRoute.
	 * 
	 * @param route
	 *            The parent basin.
	 * @param inflow
	 *            The inflow time-series.
	 * @param outflow
	 *            The outflow time-series.
	 */
	public LagRoute(BasinModel route, SimulationTimeSeries inflow,
		SimulationTimeSeries outflow)
	{
		super(route, inflow, outflow);
		int order = route.getIndex();
		lagParameter = new ModelParameter(LagRoute.defaultLag, order);
		// The initial outflow is kept in the inherited element field, while the lag has its own
		// field.
		element = new ModelParameter(defaultInitialOutflow, order);
		lagTable = new BasinListener();
	}

	/**
	 * Constructs a new LagRoute using the specified route as a template.
	 * 
	 * @param source
	 *            The source LagRoute.
	 * @param route
	 *            The parent basin.
	 * @param inflow
	 *            The inflow time-series.
	 * @param outflow
	 *            The outflow time-series.
	 */
	public LagRoute(LagRoute source, BasinModel route,
		SimulationTimeSeries inflow, SimulationTimeSeries outflow)
	{
		super(source, route, inflow, outflow);
		lagParameter = new ModelParameter(source.getLagParameter());
		element = new ModelParameter(source.getElement());
		// The lag table is copied as well, so the new route does not share table state with its
		// source.
		lagTable = new BasinListener(source.lagTable);
	}

	@Override
	public void dispose()
	{
		lagTable.dispose();
		// Cleared after disposal, so any later use of this route fails on the null table rather
		// than using a disposed one.
		lagTable = null;
		super.dispose();
	}

	/**
	 * Sets the lag parameter.
	 * 
	 * @param lag
	 *            The string value of the parameter.
	 */
	public int setLagFromText(String lag)
	{
		return applyString(getLagParameter(), lag);
	}

	/**
	 * Sets the lag parameter.
	 * 
	 * @param newLag
	 *            The double value of the parameter.
	 */
	public int setLagFromHec(HecDouble newLag)
	{
		return applyDouble(getLagParameter(), newLag);
	}

	@Override
	public synchronized void setTimeInterval(int timeInterval)
	{
		// The lag parameter is updated before the base class so both use the same interval by the
		// time the base logic runs.
		getLagParameter().setTimeInterval(timeInterval);

		super.setTimeInterval(timeInterval);
	}

	/**
	 * Gets the lag parameter.
	 * 
	 * @return the lag parameter.
	 */
	private ModelParameter getLagParameter()
	{
		return lagParameter;
	}

	/**
	 * Gets a copy of the lag parameter's value.
	 * 
	 * @return The lag parameter's value.
	 * 
	 */
	public ParameterValue copyLagValue()
	{
		// This only returns a copy of the lag value, read under the route lock
		// so a concurrent update is not seen half-written.
		lock.lock();
		try
		{
			return new ParameterValue(getLagParameter().getValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public RouteMethod getMethod()
	{
		return RouteMethod.LAG;
	}

	/**
	 * Returns true if the specified channel loss method is one the lag
	 * route accepts.
	 * 
	 * @param flag
	 *            A channel loss method to test.
	 * 
	 * @return True for NONE and CONSTANT.
	 */
	public static boolean acceptsLoss(
		BasinFlag flag)
	{
		boolean disabled = Route.isNoneMode(flag);
		if (!disabled)
		{
			// CONSTANT is accepted as well as any mode that isNoneMode accepts.
			disabled = flag.equals(BasinFlag.CONSTANT);
		}
		return disabled;
	}

	@Override
	public boolean rejectsLoss(
		BasinFlag flag)
	{
		return !acceptsLoss(flag);
	}

	@Override
	public int validate()
	{
		int errors = super.validate();

		ParameterValue lag = getLagParameter().getValue();
		if (!lag.isValid())
		{
			reportError(40800, new Object[] { getBasin().getName() },
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			// An invalid value and a nonzero error code are reported separately, and each adds
			// exactly one error.
			errors++;
		}
		else if (lag.getErrorCode() != 0)
		{
			reportError(40801, new Object[] { getBasin().getName() },
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		return errors;
	}

	@Override
	public void finishRoute()
	{
		super.finishRoute();

		// The table is rebuilt from the current lag and the project time interval, so lag or
		// interval changes take effect here.
		lagTable.initialize(getLagParameter().getValue().getDouble(), getProject()
				.getTimeInterval());
		getStorageModel().setTimeStepFactor(1);
	}

	/**
	 * Enables or disables the route when a lag parameter is switched on or
	 * off.
	 *
	 * @param parameter
	 *            The parameter that was switched.
	 * @param enabled
	 *            True if the parameter should now be enabled.
	 */
	@Override
	public void setElementEnabled(ModelParameter parameter,
		boolean enabled)
	{
		Object type = parameter.getOwner();
		if (type instanceof LagParameter)
		{
			switch ((LagParameter) type)
			{
			case INITIAL_OUTFLOW:
			case LAG:
				setEnabled(enabled);
				break;
			}
		}
	}

	/**
	 * Gets the outflow from the routing element.
	 * 
	 * @param prev
	 *            The time step for which to get the outflow.
	 * @param allowed
	 *            True if routing is allowed.
	 */
	@Override
	public void routeFlow(TimeStep prev, boolean allowed)
	{
		// A route type other than LAG turns routing off, with a warning, even when the caller
		// allowed it.
		if (allowed && !getRouteType().equals(getMethod()))
		{
			reportError(40804, new Object[] { getRouteType().getDisplayName(),
					getBasin().getName() },
					ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			allowed = false;
		}
		if (allowed)
		{
			allowed = getEnabled();
		}
		lagTable.setActive(allowed);

		// When routing is not allowed the table is filled with initial conditions instead of
		// carrying prior state.
		initialized = allowed;
		if (!initialized)
		{
			// Compute initial conditions
			computeInitialConditions(prev);
		}

		double newOutflow = lagTable.currentOutflow();
		ReachFlowEvent model = getStorageModel();
		double newstorage = model.computeLoss(newOutflow);
		model.storeValue(prev, newstorage);
		// The stored outflow is the table outflow less the storage computed from it.
		getOutflow().setValue(prev, newOutflow - newstorage);
	}

	/**
	 * Computes the initial conditions for the routing model.
	 * 
	 * @param time
	 *            The time step of the initial condition.
	 */
	private void computeInitialConditions(TimeStep time)
	{
		// This guard is false whenever routeFlow calls in, because routeFlow clears the flag just
		// before.
		if (!initialized)
		{
			double inFlowValue = getInflow().getValueAt(time);
			switch (getInitialVariable())
			{
			case COMBINED_INFLOW:
				lagTable.initialize(inFlowValue);
				break;
			case SPECIFIED_OUTFLOW:
				/*
				 * Let the lag table initialize itself to be constant at the
				 * specified flow.
				 */
				double outflow = getElementValues().getSiValue().value();
				lagTable.initialize(inFlowValue, outflow);
				break;
			default:
				// Only the two initial variables above are supported; any other fails fast.
				throw new IllegalArgumentException(
					"Unknown initial variable = "
						+ getInitialVariable().toString());
			}
			initialized = true;
		}
	}

	/**
	 * Computes the storage for this routing model.
	 * 
	 * @param time
	 *            The time at which to compute the storage.
	 * 
	 * @return The channel storage.
	 */
	@Override
	public double computeStorageAt(TimeStep time)
	{
		ChannelData hdata = getChannelData();
		if (hdata != null)
		{
			// Order matters: index 0 is inflow and index 1 is outflow.
			double[] newFlows = { getInflow().getValueAt(time), getOutflow().getValueAt(time) };
			hdata.reset(newFlows);
		}
		return getOutflow().getValueAt(time);
	}

	@Override
	public void prepareModel(TimeStep newInflowTime)
	{
		ChannelData hdata = getChannelData();
		if (hdata != null)
			hdata.trimToLast();

		/*
		 * Get the amount of water coming into this reach.
		 */
		double newInflow = getInflow().getValueAfter(newInflowTime);

		/*
		 * Apply the lag table.
		 */
		double newOutflow = lagTable.advance(newInflow);

		/*
		 * Compute the new storage.
		 */
		ReachFlowEvent flowEvent = getStorageModel();
		double newStorage = flowEvent.computeLoss(newOutflow);
		flowEvent.storeAverage(newInflowTime, newStorage);

		/*
		 * Set the outflow.
		 */
		newOutflow = newOutflow - newStorage;
		getOutflow().setValueAfter(newInflowTime, newOutflow);

		if (hdata != null)
		{
			double[] flowdata = {
				newInflow, newOutflow
			};
			// Converts the step's minutes to seconds, e.g. 15 minutes gives 900.
			double time = 60 * newInflowTime.getMinutes();
			hdata.addProfile(time, flowdata);
		}
	}

	/**
	 * Gets the number of iterations required for the compute phase of the
	 * model.
	 * 
	 * @return The number of times to pass this model through the compute phase.
	 */
	@Override
	public int getIterationCount()
	{
		// The compute phase always makes exactly two passes for this route.
		return 2;
	}

	@Override
	public synchronized void applyDataSource(Route source)
	{
		// A source of any other method is ignored without error, and nothing is copied.
		if (source.getMethod().equals(RouteMethod.LAG))
		{
			LagRoute lrSource = (LagRoute) source;
			setLagFromHec(lrSource.copyLagValue().toHecDouble());
			super.applyDataSource(source);
		}
	}

	@Override
	public synchronized void printDetails(PrintWriter out)
	{
		super.printDetails(out);
		getLagParameter().print(out);
	}

	@Override
	public int printSummary(PrintWriter out)
	{
		int errorCode = super.printSummary(out);
		if (errorCode != 0)
		{
			return errorCode;
		}

		errorCode = lagTable.print(out);
		if (errorCode != 0)
		{
			return errorCode;
		}
		out.println("  End Route:");
		return 0;
	}

	@Override
	public int parseBlock(String typeName, List<ParsedLine> cmds)
	{
		int errorCode = 0;
		setRouteType(RouteMethod.fromInternalName(typeName));
		// For a different route type the block is consumed up to EndRoute and the lag-specific
		// lines are skipped.
		if (!getRouteType().equals(getMethod()))
		{
			processEndRoute(cmds);
			return errorCode;
		}

		Iterator it = cmds.iterator();
		while (it.hasNext())
		{
			ParsedLine parsedLine = (ParsedLine) it.next();
			if (parsedLine.used == true)
				continue;

			if (parsedLine.key.compareToIgnoreCase("Loss") == 0)
			{
				parsedLine.used = true;
				continue;
			}

			if (parsedLine.key.compareToIgnoreCase("LagTableNumberFlows") == 0)
			{
				// The lag table parses its own lines from the full list; only the last table error
				// code is kept.
				errorCode = lagTable.parse(cmds);
				continue;
			}

			if (parsedLine.key.compareToIgnoreCase("EndRoute") == 0)
			{
				parsedLine.used = true;
				break;
			}
		}
		// Runs even when the loop stops early, so any parsed block marks the route modified.
		setModified(true);
		return errorCode;
	}

	@Override
	public void applyCommands(List<ParsedLine> cmds)
	{
		super.applyCommands(cmds);

		Iterator it = cmds.iterator();
		ParameterValue newValue = new ParameterValue();
		while (it.hasNext())
		{
			ParsedLine parsedLine = (ParsedLine) it.next();
			if (parsedLine.used == true)
				continue;
			switch (LagParameter.fromName(parsedLine.key))
			{
			case LAG:
				setLagFromHec(ModelParameter
					.parseHecDouble(parsedLine.value));
				parsedLine.used = true;
				break;
			case INITIAL_OUTFLOW:
				parsedLine.used = true;
				// Initial outflow is parsed into one reused value object, so each line overwrites
				// the previous parse.
				newValue.parse(parsedLine.value, 2);
				updateValue(newValue.toHecDouble());
				break;
			}
			if (!parsedLine.used)
			{
				// ShowLagInHours is accepted and marked used but has no effect on the route.
				if (parsedLine.key.compareToIgnoreCase("ShowLagInHours") == 0)
				{
					parsedLine.used = true;
					continue;
				}
			}
		}

	}

	@Override
	protected void commitChange(Parameter<?> changed)
	{
		super.applyChange(changed);

		List listeners = copyListeners();
		Iterator it = listeners.iterator();
		// Every listener receives the same copy of the new value, not the parameter's own data.
		ParameterValue value = new ParameterValue(
			(ParameterValue) changed.getValue());
		// This cast assumes only LagParameter changes reach here; any other type throws
		// ClassCastException.
		LagParameter type = (LagParameter) changed.getDescriptor();
		while (it.hasNext())
		{
			RouteObserver listener = (RouteObserver) it.next();
			if (listener instanceof RouteListener)
			{
				RouteListener dr = (RouteListener) listener;
				switch (type)
				{
				case LAG:
					dr.onLagTimeChanged(value);
					break;
				case INITIAL_OUTFLOW:
					dr.onUpdate(value);
					break;
				}
			}
			else
			{
				// Plain observers are told only about initial outflow changes; lag changes reach
				// LagObserver listeners alone.
				switch (type)
				{
				case INITIAL_OUTFLOW:
					listener.onUpdate(value);
					break;
				}
			}
		}
	}

	@Override
	public int setValueFromDouble(Parameter<?> parameter,
		HecDouble dblValue)
	{
		int changes = 0;
		Object type = parameter.getOwner();
		// Parameters of other types are ignored and report zero changes.
		if (type instanceof LagParameter)
		{
			LagParameter routeType = (LagParameter) type;
			switch (routeType)
			{
			case LAG:
				setLagFromHec(dblValue);
				changes++;
				break;
			case INITIAL_OUTFLOW:
				updateValue(dblValue);
				changes++;
				break;
			default:
				throw new IllegalArgumentException("parameter type = "
					+ routeType);
			}
		}
		return changes;
	}

	@Override
	public ParameterValue getComputedValue(Parameter<?> parameter)
	{
		ParameterValue value = new ParameterValue();
		Object type = parameter.getOwner();
		if (type instanceof LagParameter)
		{
			LagParameter routeType = (LagParameter) type;
			switch (routeType)
			{
			case LAG:
				value = copyLagValue();
				break;
			case INITIAL_OUTFLOW:
				value = getElementValues();
				break;
			default:
				throw new IllegalArgumentException("parameter type = "
					+ routeType);
			}
		}
		return value;
	}

	@Override
	public ParameterOwner attachTo(ModelParameter parameter)
	{
		ParameterOwner obj = null;
		Object type = parameter.getOwner();
		if (type instanceof LagParameter)
		{
			// The route owns only Lag parameters; anything else returns null.
			obj = this;
		}
		return obj;
	}

	@Override
	public List<ModelParameter> getInputElements()
	{
		List elements = new ArrayList();
		elements.add(getLagParameter());
		// Initial outflow is listed only when it is the chosen initial variable; the lag is always
		// listed.
		if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW))
		{
			elements.add(getElement());
		}
		return elements;
	}

	@Override
	public List<ModelParameter> getOutputElements()
	{
		List elements = new ArrayList();
		elements.add(getLagParameter());
		if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW))
		{
			elements.add(getElement());
		}
		return elements;
	}

	@Override
	public List<Parameter<?>> getTargets()
	{
		List targets = new ArrayList();
		targets.add(getLagParameter());
		if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW))
		{
			targets.add(getElement());
		}
		return targets;
	}

	@Override
	public List<ModelParameter> getElements()
	{
		List elements = new ArrayList();
		elements.add(getLagParameter());
		if (getInitialVariable().equals(VariableType.SPECIFIED_OUTFLOW))
		{
			elements.add(getElement());
		}
		return elements;
	}

	@Override
	public ParameterBounds toLocalValue(ModelParameter parameter)
	{
		ParameterValue val = getComputedValue(parameter);
		ParameterBounds newValue = new ParameterBounds(val);
		Object type = parameter.getOwner();
		if (type instanceof LagParameter)
		{
			LagParameter routeType = (LagParameter) type;
			switch (routeType)
			{
			case LAG:
				// The lag is shown scaled by one thousandth with three decimals, e.g. 2500 becomes
				// 2.500.
				newValue.setPrimaryValue(1.0 / 1000,
					3);
				break;
			// Only LAG can be converted here; INITIAL_OUTFLOW throws even though it is a Lag
			// parameter.
			default:
				throw new IllegalArgumentException("parameter type = "
					+ routeType);
			}
		}
		return newValue;
	}

	/**
	 * Finds the parameter with the specified parameter name describing a
	 * ParameterOwner method.
	 * 
	 * @param name
	 *            The name of the parameter
	 * @param order
	 *            Position of this model in a sequence of this model type
	 * @return The parameter with the specified name describing this
	 *         ParameterOwner method; never null
	 */
	public static Parameter<?> findParameter(String name, int order)
	{
		for (Iterator it = parameters.iterator(); it.hasNext();)
		{
			Parameter p = (Parameter) it.next();
			if (p.getTypeName().equalsIgnoreCase(name)
				&& p instanceof ModelParameter)
			{
				// A new copy bound to the given order is returned, so the shared defaults are
				// never handed out.
				return new ModelParameter((ModelParameter) p, order);
			}
		}
		// Unknown names throw instead of returning null, which keeps the never-null contract.
		throw new IllegalArgumentException(name
			+ " is not a valid Lag parameter");
	}

	/**
	 * @return a copy of the named parameter set to the unit system.
	 */
	public static Parameter<?> getParameter(String name, int unitSystem) {
		return findParameter(name, unitSystem);
	}
}
