/*
 * Leaves flow unblended: each step copies the simulated outflow into the flow series only,
 * validation always passes, and no observed hydrograph scan or warning occurs, because
 * calculateBlend does nothing.
 */
package hms.model.basin.b;

import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.data.SimulationTimeSeries;

public class NoBlend extends BlendModel
{
	
	public NoBlend(BasinElement2 basin, SimulationTimeSeries inputSeries)
	{
		super(basin, inputSeries);
	}
	
	public NoBlend(NoBlend source, BasinElement2 basin, SimulationTimeSeries inputSeries)
	{
		super(source, basin, inputSeries);
	}
	
	@Override
	public BlendMethodType getMethodType()
	{
		return BlendMethodType.NO_BLEND;
	}
	
	@Override
	public int validate()
	{
		return 0;
	}
	
	@Override
	public void applyBlend(TimeStep ts)
	{
		double value = basin.getOutflowSeries().getValue(ts);
		getFlowSeries().setValue(ts, value);	
	}
	
	/**
	 * Keeps blending not started.
	 */
	@Override
	protected void calculateBlend()
	{
		// Nothing to do
	}
}
