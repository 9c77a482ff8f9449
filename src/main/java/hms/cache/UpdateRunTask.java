/*
 * Decides, for one run and compute variant, which basin elements have current results and reports
 * each one to the manager's listeners as current or not. For each element it starts from the
 * element's computed input time. It raises that time to the subbasin's met component change time,
 * the newest data time from the owner's computeDataTime, and the run's last-modified time. It then
 * compares the result with the stored result time. When the run lacks a basin or met model, the
 * work is handed to a queued ClearRunTask instead.
 */
package hms.cache;

import hec.heclib.util.HecTime;

import hms.ErrorProcessor;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.blend.Forecast;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ElementType;
import hms.model.project.ProjectModels;
import hms.model.project.SimulationVariant;
import hms.util.EventBus;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/**
 * Task to update elements of a run.
 *
 */
class UpdateRunTask implements Callable
{
	private Forecast run;
	private SimulationVariant computeVariant;
	private final ForecastRunManager owner;
	
	public UpdateRunTask(ForecastRunManager owner, Forecast run, SimulationVariant computeVariant)
	{
		this.owner = owner;
		this.run = run;
		this.computeVariant = computeVariant;
	}
	
	public Integer computeUpdates() throws Exception
	{
		Integer result = 0;
		try
		{
			if (owner.isDisposed()) return  result;
			// Without both model names there is nothing to compare, so the elements are marked not
			// current.
			if (run.getBasinName().isEmpty() || run.getMetName().isEmpty())
			{
				EventBus.submitPooled(new ClearRunTask(this.owner, this.run, this.computeVariant));	
				return result;
			}
			BasinModel3 bmmProxy = ProjectDataRegistry.getProject().getBasinProxy(run.getBasinName());
			MetProxy metProxy = ProjectDataRegistry.getProject().getMetProxy(run.getMetName());
			if (bmmProxy == null || metProxy == null)
			{
				EventBus.submitPooled(new ClearRunTask(this.owner, this.run, this.computeVariant));	
				return result;
			}
			// The acquired models are wrapped in new objects. The finally block releases the
			// wrappers, the ProjectModels link and both proxies.
			BasinModel2 bm = new BasinModel2(bmmProxy.acquireModel());
   			MetModel mm = new MetModel(metProxy.acquire());
   			ProjectModels models = ProjectModels.create(bm, mm);

			try
			{
				// Results are found by the variant's data-variant name, while notifications use
				// its simulation-variant name.
				ElementStateStore results = owner.getRunResults(run.getRunName(),
						this.computeVariant.getDataVariantName());

				// iterate over elements
				List<BasinElement2> elements = bm.getElementsOfType(ElementType.UNSPECIFIED);

				// One map of each kind lives across the whole loop and is passed to every
				// element's time computation.
				Optional<Map<String, HecTime>> computedTimes = Optional.of(new TreeMap<>(DataUtil.createCollator()));
				Optional<Map<String, HecTime>> resultTimes = Optional.of(new TreeMap<>(DataUtil.createCollator()));

				for (BasinElement2 e: elements)
				{
					HecTime resultsTime = results.getElementTime(e.getName());
					// Example: the result time is 10:00, the input time is 09:00 and the subbasin
					// component changed at 11:00. metTime ends at 11:00, so the element is
					// reported not current.
					HecTime metTime = e.computeTime(resultsTime, true, computedTimes);
					// check subbasin
					if (e.getType().equals(ElementType.SUBBASIN))
					{
						// test if subbasin components have changed
						HecTime subbasinTime = mm.getComponentModifiedTime(e.getName());
						if (subbasinTime != null && subbasinTime.isDefined() &&
								subbasinTime.greaterThan(metTime))
						{
							metTime.set(subbasinTime);
						}
					}

					// check for updates in the data
					HecTime dataTime = owner.computeDataTime(resultsTime, run, e, resultTimes);
					if (dataTime != null && dataTime.isDefined() && dataTime.greaterThan(metTime))
					{
						// if data is newer, then use it for current comparison
						metTime.set(dataTime);
					}

					// check last-modified
					if (run.getLastModified().greaterThan(metTime))
					{
						metTime.set(run.getLastModified());
					}
					
					// Equal times count as current; only a strictly later input time marks the
					// element out of date.
					if (metTime.greaterThan(resultsTime))
					{
						owner.notifyListeners(run, computeVariant.getSimulationVariant(), e.getName(), false);
					}
					else
					{
						owner.notifyListeners(run, computeVariant.getSimulationVariant(), e.getName(), true);
					}
				}
			}
			finally
			{
				models.detach();
				bm.releaseReferences();
				mm.releaseReferences();
				bmmProxy.release();
				metProxy.release();
			}
		}
		catch (Throwable t)
		{
			// Failures after disposal are not reported, and the task returns -1 in both cases.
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
		return computeUpdates();
	}

}
