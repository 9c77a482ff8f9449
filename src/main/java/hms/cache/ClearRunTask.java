/*
 * Marks each element of a run's basin as not current for one compute variant by calling the
 * owner's notifyListeners with false for each element name, and returns 0, or -1 on failure, from
 * call().
 */
package hms.cache;

import hms.ErrorProcessor;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.blend.Forecast;
import hms.model.project.ElementType;
import hms.model.project.SimulationVariant;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Task to set the state of elements in the run to not-synchronized (not current).
 *
 */
class ClearRunTask implements Callable
{
	private Forecast run;
	private SimulationVariant computeVariant;
	private final ForecastRunManager owner;
	
	public ClearRunTask(ForecastRunManager owner, Forecast run, SimulationVariant computeVariant)
	{
		this.owner = owner;
		this.run = run;
		this.computeVariant = computeVariant;
	}
	
	public Integer processRun() throws Exception
	{
		Integer result = 0;
		try
		{
			// Once the owner is disposed, the task returns 0 without touching the model.
			if (owner.isDisposed()) return  result;
			BasinModel3 bm = ProjectDataRegistry.getProject().getBasinProxy(run.getBasinName());
			if (bm == null) return result;
   			// The model taken here is always given back in the finally block, even when a
   			// notification throws.
   			BasinModel2 bmm = bm.acquireModel();
			try
			{
				// The list comes from getElementsOfType with ElementType.UNSPECIFIED.
				List<BasinElement2> elements = bmm.getElementsOfType(ElementType.UNSPECIFIED);
				for (BasinElement2 e: elements)
				{
					owner.notifyListeners(run, computeVariant.getSimulationVariant(), e.getName(), false);
				}
			}
			finally
			{
				bm.release();
			}
		}
		catch (Throwable t)
		{
			// An error is only reported while the owner is still live; -1 is returned either way.
			if (!owner.isDisposed())
			{
				ErrorProcessor.notifyError(t);
			}
			result = -1;
		}
		return result;
	}

	@Override
	public Object call() throws Exception
	{
		return processRun();
	}


}
