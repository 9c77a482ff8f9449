package hms.model.basin.routing;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.BasinModel;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.channelloss.ReachFlowEvent;
import hms.model.basin.RouteMethod;
import hms.model.data.SimulationTimeSeries;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * End Reach
 */
public class EndRoute 
	extends Route 
	{
	
	// ------------------------------------------------------------------------
	public EndRoute(BasinModel model, 
					SimulationTimeSeries inflowTS, 
					SimulationTimeSeries outflowTS)
		{
		super(model, inflowTS, outflowTS); 	
		}
	
	// ------------------------------------------------------------------------
	public EndRoute(EndRoute source, 
					BasinModel model, 
					SimulationTimeSeries inflowTS, 
					SimulationTimeSeries outflowTS)
		{
		super(source, model, inflowTS, outflowTS);
		}
	
	// ------------------------------------------------------------------------
	public RouteMethod getMethod()
		{
		return RouteMethod.ROUTE_NONE;
		}
	
	// ------------------------------------------------------------------------
	public void finishRoute()
		{
		super.finishRoute();
		// Sets calculation mode 1 after the base class finishes, so the base step cannot reset it.
		getStorageModel().setTimeStepFactor(1);
		}
	
	// ------------------------------------------------------------------------
	public void routeFlow(TimeStep timeStep, boolean warn)
		{
		// Raise a warning if the reach does not have the same type
		if(warn && 
		  !getRouteType().equals(getMethod()) &&
		  !getRouteType().equals(RouteMethod.UNSPECIFIED_ROUTE))
		  	{
			Object[] args = {getRouteType().getDisplayName(), getBasin().getName()};
			reportError(41702, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		  	}
		
		// Outflow equals inflow at the same time step; this reach does not route or attenuate.
		double dValue = getInflow().getValueAt(timeStep);
		getOutflow().setValue(timeStep, dValue);
		}
	
	// ------------------------------------------------------------------------
	public double computeStorageAt(TimeStep timeStep)
		{
		ChannelData dataChannel = getChannelData();
		if(dataChannel != null)
			{
			double[] dValues = {getInflow().getValueAt(timeStep), getOutflow().getValueAt(timeStep)};
			dataChannel.reset(dValues);
			}
		return getOutflow().getValueAt(timeStep);
		}
	
	// ------------------------------------------------------------------------
	public void prepareModel(TimeStep timeStep)
		{
		ChannelData dataChannel = getChannelData();
		
		if(dataChannel != null)
			{
			// Clears channel data before recording, so each prepare pass leaves only this step's
			// inflow and outflow pair.
			dataChannel.trimToLast();
			}
		
		// Uses the inflow after the given step, and the result is written after it as well, so
		// only the following point changes.
		double dInflow = getInflow().getValueAfter(timeStep);
		ReachFlowEvent storageModel = getStorageModel();
		
		double dOutflow = storageModel.computeLoss(dInflow);
		
		// Storage is stored at this step before the subtraction below overwrites dOutflow, so the
		// storage model keeps the held amount, not the outflow.
		storageModel.storeValue(timeStep, dOutflow);
		// The value returned by computeStorage is treated as water held in storage; outflow is
		// inflow minus that amount, so an inflow of 100 with 30 held gives 70.
		dOutflow = dInflow - dOutflow;		
		
		getOutflow().setValueAfter(timeStep, dOutflow);

		if(dataChannel != null)
			{
			// getInterval() is multiplied by 60 to give minutes, so an interval of 15 is recorded
			// as 900.
			double minutes = 60 * timeStep.getInterval();
			double[] dValues = {dInflow, dOutflow};
			dataChannel.addProfile(minutes, dValues);
			}
		
		}
	
	/** 
	 * Return 2
	 */
	public int getIterationCount()
		{
		// Fixed count; it does not depend on any parameter.
		return 2;
		}
	
	/** 
	 * Return 0, as this method has no parameters to validate
	 */
	public int validate()
		{
		return 0;
		}

	@Override
	public boolean rejectsLoss(BasinFlag mode)
		{
		// Not compatible with None modes
		return !isNoneMode(mode);
		}
	
	public void applyDataSource(Route sourceRoute)
		{}
	
	/**
	 * Write routing data to a PrintWriter.  
	 * @return int, always 0
	 */
	public int printSummary(PrintWriter writer)
		{
		super.printSummary(writer);
		
		writer.println("  End Route:");

		
		return 0;
		}
	
	// ------------------------------------------------------------------------
	public void applyCommands(List<ParsedLine> commands)
		{
		super.applyCommands(commands);
		}
	
	// ------------------------------------------------------------------------
	public int parseBlock(String sName, List<ParsedLine> commands)
		{
		setRouteType(RouteMethod.fromInternalName(sName));

		// Only when the parsed type matches this method is the first unused EndRoute line marked
		// used, and only that one; any other type goes to processEndRoute instead.
		if(getRouteType().equals(getMethod()))
			{
			// Mark the parsed line as used
			for (ParsedLine command : commands)
				{
				if(!command.used && 
				   command.key.compareToIgnoreCase("EndRoute") == 0)
					{
					command.used = true;
					break;
					}
				}
			
			setModified(true);
			return 0;
			}
		
		processEndRoute(commands);

		return 0;
		}

	/**
	 * Apply an individual parameter
	 * @param parm Parameter
	 */
	protected void commitChange(Parameter<?> parm)
		{}
	
	/**
	 * List of input parameters
	 */
	public List<ModelParameter> getInputElements()
		{
		// A new empty list is returned on each call, so callers can change it without touching
		// this reach.
		return new ArrayList<ModelParameter>();
		}
	
	/**
	 * List of computed parameters
	 * @return List&lt;ModelParameter&gt; 
	 */
	public List<ModelParameter> getOutputElements()
		{
		return new ArrayList<ModelParameter>();
		}
	
	/**
	 * List of parameter targets
	 * @return List&lt;Parameter&gt; 
	 */
	public List<Parameter<?>> getTargets()
		{
		return new ArrayList<Parameter<?>>();
		}
	
	/**
	 * Attach to a target element
	 * @param attachable Target element
	 * @return null
	 */
	public ParameterOwner attachTo(ModelParameter attachable)
		{
		// Always null, because this reach has no parameters to attach to.
		return null;
		}
	
	/**
	 * Return a computed parameter value
	 * @param parm Parameter to query data for
	 */
	public ParameterValue getComputedValue(Parameter<?> parm)
		{
		return new ParameterValue();
		}
	
	/**
	 * Set the value of an input parameter
	 * @param parm Input parameter of interest
	 * @param value Value of the parameter
	 */
	public int setValueFromDouble(Parameter<?> parm, HecDouble value)
		{
		return 0;
		}
	
	}
