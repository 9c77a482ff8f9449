package hms.cache;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ComponentComparator;
import hms.model.data.DataUtil;
import hms.model.blend.Forecast;
import hms.model.blend.ForecastManager;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ComputeBase;
import hms.model.project.ElementType;
import hms.model.project.ProjectModels;
import hms.model.project.SimulationVariant;
import hms.util.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Tracks the result status of the forecast runs in the project.
 *
 */
public class ForecastRunManager extends ProjectCache
{
	private RunManagerListener listener;

	/**
	 * Every run already in the manager gets its own element listener here. Runs added later are
	 * picked up through the manager listener's onAlternativeAdded.
	 */
	public ForecastRunManager(Project project)
	{
		super(project);
		listener = new RunManagerListener(getForecastManager(), this);

		List<Forecast> runs = getForecastManager().getSortedAlternatives();
		for (Forecast r : runs)
		{
			watchElement(r);
		}
	}

	/**
	 * Unregisters listeners and releases references.
	 */
	@Override
	public void dispose()
	{
		super.dispose();
		// Disposing the manager listener clears its owner. A callback still arriving afterwards
		// hits the null owner and is dropped there.
		listener.detach();
		listener = null;
	}

	/**
	 * Registers a listener to the given run.
	 * @param r The run to watch.
	 */
	@Override
	protected void watchElement(ComputeBase r)
	{
		// The cast holds because this manager only watches runs from the forecast manager, both
		// here and in onAlternativeAdded.
		Forecast run = (Forecast)r;
		RunElementListener listener = new RunElementListener(run, this);
		// The listener is kept in the inherited list so the base class can reach it later.
		this.computeListeners.add(listener);
	}

	/**
	 * Gets the status of each time series result in a run.
	 * @param runName The name of the run.
	 * @return A SeriesStatus value for each time series in the run.
	 */
	public List<SeriesSource> getStatuses(String runName, String variantName)
	{
		// One SeriesSource per basin element, in element-list order. Elements without results are
		// listed too, as NOT_AVAILABLE.
		List<SeriesSource> list = new ArrayList<>();

		Forecast run = this.getRun(runName);
		if (run == null)
		{
			ErrorProcessor.notifyError(15051, new Object[] { runName }, ErrorLevel.WARNING,
				ErrorDestination.DISPLAYLIST);
			return list;
		}
		// get the current element list
		BasinModel3 basinProxy = project.getBasinProxy(run.getBasinName());
		MetProxy metProxy = project.getMetProxy(run.getMetName());
		ProjectModels models = null;
		try
		{
			BasinModel2 bm = basinProxy.acquireModel();
			MetModel mm = metProxy.acquire();
   			models = ProjectModels.create(bm, mm);
   			
			ForecastResults results = (ForecastResults)this.getRunResults(runName, variantName);
			List<BasinElement2> elements = bm.getElementList();
			// One map is shared by every element in the loop and keyed through the project's
			// collator.
			Optional<Map<String, HecTime>> computedTimes = Optional.of(new TreeMap<>(DataUtil.createCollator()));
			for (BasinElement2 e: elements)
			{
				String elementName = e.getName();
				ElementType elemType = e.getType();
				SeriesSource source = new SeriesSource(elementName, elemType,e.isEnabled());

				SimulationResult tss = results.findElement(elementName);
				if (tss != null)
				{
					HecTime tssTime = tss.getTime();
					// The required time is the latest of the element's compute time, the
					// subbasin's component change time and the run's last-modified time. Example:
					// results at 10:00, compute time 09:00 and run edited 10:30 give OUT_OF_DATE.
					HecTime computedTime = e.computeTime(tssTime, true, computedTimes);

					if  (elemType.equals(ElementType.SUBBASIN))
					{
						// test if subbasin components have changed
						HecTime subbasinTime = mm.getComponentModifiedTime(e.getName());
						if (subbasinTime != null && subbasinTime.isDefined() &&
								subbasinTime.greaterThan(computedTime))
						{
							computedTime.set(subbasinTime);
						}
					}
					if (run.getLastModified().greaterThan(computedTime))
					{
						computedTime.set(run.getLastModified());
					}

					// Equal times count as current.
					if (tssTime.greaterThanEqualTo(computedTime))
					{
						source.setStatus(ElementStatus.IS_CURRENT);
					}
					else
					{
						source.setStatus(ElementStatus.OUT_OF_DATE);
					}
				}
				else
				{
					// no time series
					source.setStatus(ElementStatus.NOT_AVAILABLE);
				}
				list.add(source);
			}
		}
		finally
		{
			if (models != null)
			{
				models.detach();
			}
			// Both proxies are released even when a lookup throws, keeping each acquire paired
			// with a release.
			basinProxy.release();
			metProxy.release();
		}
		return list;
	}

	/**
	 * Determines if the given run has a compute for the variant.
	 * @param runName The name of the run.
	 * @return Returns true if the run is enabled.
	 */
	public boolean isElementEnabled(String runName, String variantName)
	{
		// An unknown run gives false quietly, while isEnabled also posts warning 15051.
		boolean enabled = false;

		Forecast run = this.getForecastManager().findAlternative(runName);
		if (run != null)
		{
			enabled = run.hasCompute(variantName);
		}
		return enabled;
	}

	/** True when the run has a compute for the variant and its results hold data. */
	public boolean hasResults(String runName, String variantName)
	{
		Forecast run = getRun(runName);
		return run != null && run.hasCompute(variantName)
			&& ((ForecastResults)run.getResults(variantName)).hasResults();
	}

	/** True when the variant's results hold an available result for the element. */
	public boolean hasElementResults(String runName, String variantName, String elementName)
	{
		Forecast run = getRun(runName);
		return run != null && run.hasCompute(variantName)
			&& ((ForecastResults)run.getResults(variantName)).hasElementResults(elementName);
	}

	/**
	 * Determines if the given run has a compute for the variant.
	 * Reports an error when the run does not exist.
	 * @param runName The name of the run.
	 * @param elementName The name of the element.
	 * @return Returns true if the run is enabled.
	 */
	public boolean isEnabled(String runName, String variantName, String elementName)
	{
		boolean enabled = true;
		Forecast run = this.getRun(runName);
		// An unknown run posts warning 15051 to the display list and reports disabled.
		if (run == null)
		{
			ErrorProcessor.notifyError(15051, new Object[] { runName }, ErrorLevel.WARNING,
				ErrorDestination.DISPLAYLIST);
			enabled = false;
		}
		else
		{
			enabled = run.hasCompute(variantName);
		}
		return enabled;
	}

	/**
	 * Finds the latest data time in fra for the element. Only subbasins, reaches and reservoirs
	 * are looked up directly. If that time is not already after metTime, the element's children
	 * are searched as well.
	 */
	protected HecTime computeDataTime(HecTime metTime, Forecast fra, BasinElement2 element,
		Optional<Map<String, HecTime>> computedTimes)
	{
		HecTime lastModified = new HecTime(10);
		if (element.getType().equals(ElementType.SUBBASIN) ||
			element.getType().equals(ElementType.REACH) ||
			element.getType().equals(ElementType.RESERVOIR))
		{
			HecTime fraDataTime = fra.findLatestTime(metTime, element.getName(), computedTimes);
			if (fraDataTime.isDefined())
			{
				lastModified.set(fraDataTime);
			}
		}
		try			// check to see if lastModified is defined and
		{			// it's > metTime, then we're done
			// A null metTime makes isDefined throw. The catch turns that into going on with the
			// child search.
			if (lastModified.isDefined() && metTime.isDefined() && lastModified.greaterThan(metTime))
			{
				return lastModified;
			}
		}
		catch (NullPointerException e)		// if 'metTime' is null, continue
		{}

		// check to see which observed data set is most recently updated
		TreeSet<BasinElement2> subElements = new TreeSet<>(new ComponentComparator());
		// The TreeSet visits children in ComponentComparator order and keeps one entry for
		// children the comparator treats as equal.
		element.collectInto(subElements, false, true);
		for (BasinElement2 e : subElements)
		{
			if (e.getType().equals(ElementType.SOURCE) ||
				e.getType().equals(ElementType.JUNCTION) ||
				e.getType().equals(ElementType.DIVERSION) ||
				e.getType().equals(ElementType.SINK))
			{
				continue;
			}

			HecTime fraElementTime = fra.findLatestTime(metTime, e.getName(), computedTimes);
			if (fraElementTime.isDefined())
			{
				// Keeps the largest defined time seen so far.
				if (!lastModified.isDefined())
				{
					lastModified.set(fraElementTime);
				}
				else if (fraElementTime.greaterThan(lastModified))
				{
					lastModified.set(fraElementTime);
				}
			}
			try
			{
				// Stops as soon as the latest time passes metTime, so later children are not
				// examined.
				if (lastModified.isDefined() && metTime.isDefined() &&
					lastModified.greaterThan(metTime))
				{
					break;
				}
			}
			catch (NullPointerException e2)
			{}
		}
		return lastModified;
	}

	/**
	 * Gets the time series for a given element in the run.
	 * @param runName The name of the run.
	 * @param elementName The name of the element.
	 * @param computeResultTimes flag indicating if the result data time needs to be calculated
	 * @return The time series.  Returns <code>null</code> if the element is not enabled.
	 */
	public SimulationResult getResult(String runName, String variantName, String elementName,
		boolean computeResultTimes)
	{
		return getTimeSeries(runName, variantName, elementName, computeResultTimes);
	}

	public SimulationResult getTimeSeries(String runName, String variantName,
		String elementName, boolean computeResultTimes)
	{
		// get the run
		Forecast run = getRun(runName);
		if (run == null)
		{
			ErrorProcessor.notifyError(15051, new Object[] { runName }, ErrorLevel.WARNING,
				ErrorDestination.DISPLAYLIST);
			return null;
		}

		// if checking, the run must be enabled
		if (computeResultTimes && !run.hasCompute(variantName))
		{
			return null;
		}

		// get the results store from the run
		ForecastResults frr = (ForecastResults)run.getResults(variantName);

		// if checking, the results must have data
		if (computeResultTimes && !frr.hasResults())
		{
			return null;
		}

		// get the time series for the element in the store
		SimulationResult tss = frr.findElement(elementName);
		if (tss == null)
		{
			if (computeResultTimes)
			{
				// A missing series is only reported when checking. Warning 15052 is used without a
				// variant name and 15050 with one.
				if (variantName == null || variantName.length() == 0)
				{
					ErrorProcessor.notifyError(15052,
						new Object[] { elementName, runName }, ErrorLevel.WARNING,
						ErrorDestination.DISPLAYLIST);
				}
				else
				{
					ErrorProcessor.notifyError(15050,
							new Object[] { elementName, runName, variantName }, ErrorLevel.WARNING,
							ErrorDestination.DISPLAYLIST);
				}
			}
			return null;
		}

		// if checking, the time series must have data
		if (computeResultTimes && !tss.isValid())
		{
			return null;
		}

		return tss;
	}

	/**
	 * Gets the type of the series.
	 * @param runName The name of the run.
	 * @param elementName The name of the element.
	 * @param computeResultTimes flag indicating if the result data time needs to be calculated
	 * @return The type of the series.
	 */
	public ElementType getSeriesType(String runName, String variantName, String elementName, boolean computeResultTimes)
	{
		// Stays UNSPECIFIED when getTimeSeries finds no series.
		ElementType type = ElementType.UNSPECIFIED;
		SimulationResult series = getTimeSeries(runName, variantName, elementName, computeResultTimes);
		if (series != null)
		{
			type = series.getType();
		}
		return type;
	}

	/**
	 * Gets the forecast manager object from the project.
	 * @return The forecast manager
	 */
	private ForecastManager getForecastManager()
	{
		return this.project.getForecastManager();
	}

	/**
	 * Finds a run by name.
	 * @param runName The name of the run.
	 * @return The run.
	 */
	public Forecast getRun(String runName)
	{
		Forecast run = null;

		run = this.getForecastManager().findAlternative(runName);
		return run;
	}

	/**
	 * Get the data time for the given element of the given run.
	 * @param runName The name of the run.
	 * @param variantName The name of the dataset in the run.
	 * @param elementName The name of the element.
	 */
	public HecTime getDataTime(String runName, String variantName, String elementName)
	{
		// Returned unchanged when the run is unknown or no compute is found.
		HecTime dataTime = new HecTime(10);
		Forecast run = getRun(runName);
		if (run != null)
		{
			if (variantName.isEmpty() || run.hasVariant(variantName))
			{				
				dataTime = run.getResults(variantName).getElementTime(elementName);
			}
		}
		return dataTime;
	}

	/**
	 * Determines if the results for an element is current with the input data.
	 * @param runName The name of the run.
	 * @param variantName the variant of the dataset.
	 * @param elementName The name of the element.
	 * @return Returns <code>true</code> if the forecast data is current with
	 * the input data.
	 */
	public boolean isDataCurrent(String runName, String variantName, String elementName)
	{
		boolean current = false;
		Forecast run = getRun(runName);

		if (run != null && run.hasCompute(variantName))
		{
			if (run.findOrCreateCompute(variantName) != null)
			{
				BasinModel3 basinProxy = project.getBasinProxy(run.getBasinName());
				MetProxy metProxy = project.getMetProxy(run.getMetName());
	   			BasinModel2 bm = basinProxy.acquireModel();
	   			MetModel mm = metProxy.acquire();
	   			ProjectModels models = ProjectModels.create(bm, mm);
	   			
	   			try
				{
					BasinElement2 element = bm.findElementByName(elementName);
					if (element != null)
					{
						HecTime resultsTime = run.getResults(variantName).getElementTime(elementName);
						HecTime metTime = null;
						// Compute times and data times go into separate maps so the two kinds of
						// time never share entries.
						Optional<Map<String, HecTime>> computedTimes = Optional.of(new TreeMap<>(DataUtil.createCollator()));
						Optional<Map<String, HecTime>> resultTimes = Optional.of(new TreeMap<>(DataUtil.createCollator()));

						// check subbasin
						metTime = element.computeTime(resultsTime, true, computedTimes);
						if (element.getType().equals(ElementType.SUBBASIN))
						{
							// test if subbasin components have changed
							HecTime subbasinTime = mm.getComponentModifiedTime(element.getName());
							if (subbasinTime != null && subbasinTime.isDefined() &&
								subbasinTime.greaterThan(metTime))
							{
								metTime.set(subbasinTime);
							}
						}

						// check for updates in the data
						HecTime dataTime = computeDataTime(resultsTime, run, element, resultTimes);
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

						if (resultsTime.greaterThanEqualTo(metTime))
						{
							current = true;
						}
					}
				}
				finally
				{
					models.detach();
					basinProxy.release();
					metProxy.release();
				}
			}
		}
		return current;
	}

	/**
	 * Determines if all elements of the run are current.
	 * @param runName The name of the run.
	 * @param variantName the variant of the dataset.
	 * @return Returns <code>true</code> if the results data is current with
	 * the input data.
	 */
	public boolean needsUpdate(String runName, String variantName)
	{
		// The result starts true and becomes false at the first element whose result time is
		// before its required time, which ends the loop. An unknown run or a missing compute gives
		// false.
		boolean needsUpdate = true;
		Forecast run = getRun(runName);

		if (run != null && run.hasCompute(variantName))
		{
			{
				ElementStateStore results = getRunResults(runName, variantName);
				BasinModel3 basinProxy = project.getBasinProxy(run.getBasinName());
				MetProxy metProxy = project.getMetProxy(run.getMetName());
	   			BasinModel2 bm = basinProxy.acquireModel();
	   			MetModel mm = metProxy.acquire();
	   			ProjectModels models = ProjectModels.create(bm, mm);
	   			try
				{
		            List<BasinElement2> elements = bm.getElementsOfType(ElementType.UNSPECIFIED);

					Optional<Map<String, HecTime>> computedTimes = Optional.of(new TreeMap<>(DataUtil.createCollator()));
					Optional<Map<String, HecTime>> resultTimes = Optional.of(new TreeMap<>(DataUtil.createCollator()));

					for (BasinElement2 e: elements)
					{
						HecTime resultTime = results.getElementTime(e.getName());
						HecTime metTime = e.computeTime(resultTime, true, computedTimes);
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
						HecTime dataTime = computeDataTime(resultTime, run, e, resultTimes);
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

						if (resultTime.lessThan(metTime))
						{
							needsUpdate = false;
							break;
						}
					}
		        }
		        finally
		        {
		        	models.detach();
		        	basinProxy.release();
		        	metProxy.release();
		        }
			}
		}
		else
		{
			needsUpdate = false;
		}
		return needsUpdate;
	}

	/**
	 * Gets the time series results for the given run.
	 * @param forecastName The name of the run
	 * @return The results for the run.
	 */
	public ElementStateStore getRunResults(String forecastName, String variantName)
	{
		// The run lookup and the fetch both happen under the inherited lock, which is released
		// even when they throw.
		lock.lock();
		try
		{
			Forecast run = getRun(forecastName);
			return (ForecastResults)run.getResults(variantName);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Updates the element states when the status of a compute variant changes.
	 * @param r The run whose compute variant changed
	 * @param computeVariant The compute variant that changed
	 * @param time The time of the change
	 */
	@Override
	protected void onElementEvent(ComputeBase r, SimulationVariant computeVariant, HecTime time)
	{
		super.onElementTimeChange(r, time);
		Forecast run = (Forecast)r;
		// An update is queued only when the variant has a compute and exists on the run. Otherwise
		// all its elements are marked not current. The work runs on the pool, not on this thread.
		if (run.hasCompute(computeVariant.getSimulationVariant()) && run.hasVariant(computeVariant.getSimulationVariant()))
		{
			EventBus.submitPooled(new UpdateRunTask(this, run, computeVariant));
		}
		else
		{
			// otherwise mark all elements as not current
			EventBus.submitPooled(new ClearRunTask(this, run, computeVariant));
		}
	}

	/**
	 * Updates the element states of the default compute when the run's last execution changes.
	 * @param r The run that changed
	 * @param time The time of the change
	 */
	@Override
	protected void onElementTimeChange(ComputeBase r, HecTime time)
	{
		super.onElementTimeChange(r, time);
		Forecast run = (Forecast)r;
		SimulationVariant computeVariant = run.findOrCreateCompute("");
		// The default compute updates only when the run has executed and is up to date. Otherwise
		// it is cleared.
		if (run.hasLastExecution() && run.isUpToDate())
		{
			EventBus.submitPooled(new UpdateRunTask(this, run, computeVariant));
		}
		else
		{
			// otherwise mark all elements as not current
			EventBus.submitPooled(new ClearRunTask(this, run, computeVariant));
		}
	}

	/**
	 * Updates the element states of all computes when the run's last-modified time changes.
	 * @param r The run that changed
	 * @param time The time of the change
	 */
	@Override
	protected void onElementTime(ComputeBase r, HecTime time)
	{
		super.onElementTime(r, time);
		Forecast run = (Forecast)r;
		// One task is queued per compute, each updating or clearing that compute independently.
		for (SimulationVariant computeVariant : run.getComputes())
		{
			if (run.hasCompute(computeVariant.getSimulationVariant()) && run.hasVariant(computeVariant.getSimulationVariant()))
			{
				EventBus.submitPooled(new UpdateRunTask(this, run, computeVariant));
			}
			else
			{
				// otherwise mark all elements as not current
				EventBus.submitPooled(new ClearRunTask(this, run, computeVariant));
			}
		}
	}

	/**
	 * Updates the element states of all computes when the run's input changes.
	 * @param r The run that changed
	 */
	@Override
	protected void onElementUpdate(ComputeBase r)
	{
		super.onElementUpdate(r);
		Forecast run = (Forecast)r;
		// One task is queued per compute, the same as for a last-modified change.
		for (SimulationVariant computeVariant : run.getComputes())
		{
			if (run.hasCompute(computeVariant.getSimulationVariant()) && run.hasVariant(computeVariant.getSimulationVariant()))
			{
				EventBus.submitPooled(new UpdateRunTask(this, run, computeVariant));
			}
			else
			{
				// otherwise mark all elements as not current
				EventBus.submitPooled(new ClearRunTask(this, run, computeVariant));
			}
		}
	}

	/**
	 * Updates the element states of all computes when the runs change.
	 * @param r The run that changed
	 */
	protected void onRunLoaded(ComputeBase r)
	{
		// This is reached from RunsChangedTask and queues one task per compute.
		Forecast run = (Forecast)r;
		for (SimulationVariant computeVariant : run.getComputes())
		{		
			if (run.hasCompute(computeVariant.getSimulationVariant()) && run.hasVariant(computeVariant.getSimulationVariant()))
			{
				EventBus.submitPooled(new UpdateRunTask(this, run, computeVariant));
			}
			else
			{
				// otherwise mark all elements as not current
				EventBus.submitPooled(new ClearRunTask(this, run, computeVariant));
			}
		}
	}


	public SimulationResult getForecastResult(String runName, String variantName, String elementName, boolean required) {
		return getResult(runName, variantName, elementName, required);
	}

	public SimulationResult getForecastElement(String runName, String variantName, String elementName, boolean required) {
		return getResult(runName, variantName, elementName, required);
	}

	public SimulationResult getElement(String name, String point, String element, boolean required) {
		return getResult(name, point, element, required);
	}

	public SimulationResult find(String name, String point, String element, boolean required) {
		return getResult(name, point, element, required);
	}

	public SimulationResult get(String name, String point, String element, boolean required) {
		return getResult(name, point, element, required);
	}

	public SimulationResult findForecast(String name, String point, String element, boolean required) {
		return getResult(name, point, element, required);
	}

	public ElementType getElementType(String name, String point, String element, boolean required) {
		return getSeriesType(name, point, element, required);
	}

	public boolean hasExecution(String name, String variant, String element) {
		return hasElementResults(name, variant, element);
	}

	public SimulationResult getResults(String name, String variant, String element, boolean required) {
		return getResult(name, variant, element, required);
	}

	public SimulationResult loadForecastResult(String name, String variant, String element, boolean required) {
		return getResult(name, variant, element, required);
	}

	public SimulationResult findResult(String name, String variant, String element, boolean required) {
		return getResult(name, variant, element, required);
	}

	public SimulationResult findRecord(String name, String variant, String element, boolean required) {
		return getResult(name, variant, element, required);
	}

	public SimulationResult getTypedElement(String name, String variant, String element, boolean required) {
		return getResult(name, variant, element, required);
	}

	public HecTime getExecutionTime(String name, String variant, String element) {
		return getDataTime(name, variant, element);
	}

	public HecTime getLastExecution(String name, String variant, String element) {
		return getDataTime(name, variant, element);
	}

	public List<SeriesSource> listSeries(String name, String variant) {
		return getStatuses(name, variant);
	}

	public boolean contains(String name, String variant) {
		return hasResults(name, variant);
	}

	public SimulationResult getElementData(String name, String variant, String element, boolean required) {
		return getResult(name, variant, element, required);
	}

	public SimulationResult getSimulationResult(String name, String variant, String element, boolean required) {
		return getResult(name, variant, element, required);
	}

	/** A forecast starts or ends a compute: the element states of its computes are checked again. */
	public void setRunState(Forecast run, boolean running) {
		onElementUpdate(run);
	}
}
