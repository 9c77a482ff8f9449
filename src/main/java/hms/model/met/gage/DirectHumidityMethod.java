/*
 * Loads the humidity source series for the met components that still cover the project start time,
 * testing the whole list first and then each component alone. Each kept component must hold an
 * InterpolatedHumidityElement as its dew point, or the cast throws ClassCastException. That
 * element's current delegate then loads the series from the project.
 */
package hms.model.met.gage;

import hec.heclib.util.HecTime;

import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.Project2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class DirectHumidityMethod extends GageHumidity
{
	DirectHumidityMethod(MetModel model)
	{
		super(model);
	}
	
	@Override
	public void applyTimeWindow(List<? extends MetComponent> methodees,
			String path, Set<MetComponentType2> unused)
	{
		Project2 project = getProject();
		HecTime startTime = project.getStartTime();
		if( startTime.isDefined() )
			if( startTime.greaterThan(getLatestTime(methodees)) )
				return;
		// each component is checked on its own
		List<MetComponent> batcher = new ArrayList<>();
		for(MetComponent methodee : methodees)
		{
			batcher.clear();
			batcher.add(methodee);
			if( startTime.isDefined() )
				if( startTime.greaterThan(getLatestTime(batcher)) )
					continue;
			InterpolatedHumidityElement element =
					(InterpolatedHumidityElement) methodee.getDewPoint();
			AbstractGageMet source = element.getDelegate();
			source.loadSeries(project);
			// Thread.yield lets other runnable threads run between component loads.
			Thread.yield();
		}
	}
}
