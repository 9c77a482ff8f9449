package hms.model.basin.routing;

import hms.ParameterValue;

/**
 * Observer of a Modified Puls reach. The reach hands each of its values on as a change: the
 * initial condition type and outflow, the subreach count, the invert elevation and the two table
 * names. Every handler does nothing here; subclasses override the ones they need.
 */
public class ModPulsBindingBase extends RouteObserver
	{
	public ModPulsBindingBase(ModifiedPulsReach reach)
		{
		super(reach);
		}

	@Override
	public void onTypeChange(VariableType type)
		{
		onInitialTypeChanged(type);
		}

	@Override
	public void onUpdate(ParameterValue value)
		{
		onInitialOutflowChanged(value);
		}

	public void onInitialTypeChanged(VariableType newValue)
		{}

	public void onInitialOutflowChanged(ParameterValue newValue)
		{}

	public void onSubReachesChanged(ParameterValue newValue)
		{}

	public void onInvertElevationChanged(ParameterValue newValue)
		{}

	public void onStorageDischargeChanged(String newTableName)
		{}

	public void onElevationDischargeChanged(String newTableName)
		{}
	}
