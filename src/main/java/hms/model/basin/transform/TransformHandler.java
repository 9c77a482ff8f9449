/*
 * Registers itself as a listener on the given basin parameters through the observer base class.
 * The mode, flow, storage, weather, runoff, loss and activity setters have empty bodies, so calls
 * to them change nothing here.
 */
package hms.model.basin.transform;

import hms.ParameterValue;

public class TransformHandler extends TransformObserver
{
	public TransformHandler(BasinParameters basin)
	{
		super(basin);
	}

	public void setMode(TimeStepMethod mode)
	{
	}

	public void setInitial(ParameterValue value)
	{
	}

	public void setInflow(ParameterValue value)
	{
	}

	public void setOutflow(ParameterValue value)
	{
	}

	public void setStorage(ParameterValue value)
	{
	}

	public void setRainfall(ParameterValue value)
	{
	}

	public void setEvaporation(ParameterValue value)
	{
	}

	public void setBaseflow(ParameterValue value)
	{
	}

	public void setRunoff(ParameterValue value)
	{
	}

	public void setLoss(ParameterValue value)
	{
	}

	public void setActive(boolean active)
	{
	}
}
