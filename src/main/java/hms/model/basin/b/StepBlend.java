/*
 * Blends by shifting all simulated flow after the last observed time down by the fixed offset
 * measured there, while earlier steps copy observed flow.
 */
package hms.model.basin.b;

import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.data.SimulationTimeSeries;

import java.time.LocalDateTime;

public class StepBlend extends BlendModel
{
	
	public StepBlend(BasinElement2 basin, SimulationTimeSeries inputSeries)
	{
		super(basin, inputSeries);
	}

	public StepBlend(StepBlend source, BasinElement2 basin, SimulationTimeSeries inputSeries)
	{
		super(source, basin, inputSeries);
	}
	
	@Override
	public BlendMethodType getMethodType()
	{
		return BlendMethodType.STEP_BLEND;
	}
		
	@Override
	public void applyBlend(TimeStep ts)
	{
		double value = basin.getOutflowSeries().getValue(ts);
		getFlowSeries().setValue(ts, value);	
		
		// Special block for Step Blend Coefficient
		LocalDateTime time = ts.getTime();
		
		if (this.isStarted()) {
			LocalDateTime endTime = getLastTime();
			if (endTime.isEqual(time))
			{
				double blendBasis = getLastFlow();
				setLastBlended(value - blendBasis);
				getInputSeries().setValue(ts, blendBasis);
			}
			else if(time.isAfter(endTime))
			{
				// Example: a simulated 120 against an observed 100 at the last time stores an
				// offset of 20, so a later simulated 150 becomes 130, and a later 15 would clamp
				// to 0.
				double newValue = value - getLastBlended();
				newValue = Math.max(newValue, 0.0);
				getInputSeries().setValue(ts, newValue);
			}
			else
			{
				// Missing observed entries fall back to the simulated value.
				double copyInput = getPreviousSeries().getValue(ts);
				if (copyInput != -3.4028234663852886E38)
					getInputSeries().setValue(ts, copyInput);
				else
					getInputSeries().setValue(ts, value);
			}
		}
		else
		{
			getInputSeries().setValue(ts, value);
		}
	}
}
