/*
 * Loads the dew point source series for each met component whose data still reaches the project
 * start time. The whole list is tested first, so a batch that ends entirely before the start
 * returns at once. Each component is then tested alone, and each component that passes has its
 * interpolator's delegate load its series from the project.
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

class DirectDewPointMethod extends DewPointMethod
{
	//-------------------
	//  Constructors
	//-------------------
	
	public DirectDewPointMethod(MetModel model)
	{
		super(model);
	}
	
	//-------------------
	//  Class Methods
	//-------------------
	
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
			// One list is cleared and refilled on every pass, so getLatestTime sees exactly one
			// component at a time. Each kept component's dew point must be a DewPointInterpolator,
			// or the cast below throws ClassCastException.
			batcher.clear();
			batcher.add(methodee);
			if( startTime.isDefined() )
				if( startTime.greaterThan(getLatestTime(batcher)) )
					continue;
			DewPointInterpolator element =
					(DewPointInterpolator) methodee.getDewPoint();
			AbstractGageMet source = element.getDelegate();
			source.loadSeries(project);
			Thread.yield();
		}
	}
}
