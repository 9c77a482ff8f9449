package hms.model.basin;

import hms.ParameterBounds;
import hec.heclib.util.HecDouble;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.ModelParameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.loss.BasinSimulation;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.snow.BasinSettings;
import hms.model.basin.snow.ElementState;
import hms.model.basin.snow.ElevationBandContainer;
import hms.model.basin.surface.ComponentSource;
import hms.model.blend.SimulationStatus;
import hms.model.data.DataUtil;
import hms.model.met.SubbasinMet;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Defines a list of BasinElements in a subbasin.
 * 
 * One element is kept for each elevation band.
 */
public class BasinElementSet{


	Subbasin	owner;
	ElevationBandContainer network;

	private static final Logger logger = Logger.getLogger(BasinElementSet.class.getName());
		
	private final List<BasinElement> elements = new ArrayList<BasinElement>();

	/**
	 * A retained data source copy.
	 */
	private String dataSource;
	
	/**
	 * A retained variant value.
	 */
	private String dataVariant;
	
	/**
	 * The remembered start time.
	 */
	private LocalDateTime startTime;
	
	/**
	 * The saved ending time.
	 */
	private LocalDateTime endTime;
	
	/**
	 * Remembers the time step.
	 */
	private int timeStepMinutes = 0;
	
	/**
	 * Constructor.
	 * 
	 * @param parent the subbasin controller
	 */
	protected BasinElementSet(Subbasin parent)
	{
		// The network stays null until syncElements binds the elevation bands.
		owner = parent;
		this.network = null;
	}

		

	/**
	 * Disposes a subbasin container
	 */
	public void dispose()
	{
		// Each element is released before the list is cleared and the owner dropped, so the set
		// cannot be reused after this.
		for (BasinElement element: elements)
		{
			element.release();
		}
		elements.clear();
		owner = null;
		this.network = null;
	}
	
	/**
	 * Gets the container subbasin.
	 * @return the represented unit
	 */
	@SuppressWarnings("WeakerAccess")
	private Subbasin getOwner(){return owner;}
	
	/**
	 * Gets the list of elements in the case.
	 * @return the elements
	 */
	@SuppressWarnings("WeakerAccess")
	protected List<BasinElement> getElements(){return this.elements;}

	/**
	 * Get the elements in the subbasin.
	 * @return the basin components that operate hydrology
	 */
	@SuppressWarnings("WeakerAccess")
	private List<BasinElement> getElementList()
	{
		return this.elements;
	}
	
	/**
	 * Synchronizes the generated element collection with the component banks.
	 * Keeps the internal basin structure correct with the current elevation bands.
	 */
	protected void syncElements()
	{
		// match the element list to the elevation bands
		ElevationBandContainer bands = (ElevationBandContainer)this.owner.getElementState();
		// Assumes the owner's element state is an elevation band container; any other type fails
		// the cast.
		this.network = bands;
		List<BasinSettings> settings = bands.getBands();
		int count = settings.size();
		List<BasinElement> elements = this.getElementList();
		// Surplus elements are trimmed from the end and released, so the kept elements remain
		// paired with the leading bands.
		while (elements.size() > count)
		{
			int idx = elements.size() - 1;
			elements.get(idx).release();
			elements.remove(idx);
		}
		// New elements take the band at their own index, keeping element i tied to band i.
		while (elements.size() < count)
		{
			BasinSettings bandData = settings.get(elements.size());
			BasinElement newItem = new BasinElement(owner, bandData);
			elements.add(newItem);
		}
		ParameterValue IPI = bands.getIndexPrecipData();
		for (BasinElement element:elements)
		{
			BasinSettings bandData = element.getSettings();
			// When the owner is locked the modules are not rebound, so elements keep their earlier
			// bindings and index precipitation; an element added above has none yet and is bound.
			if (! this.owner.isCalculating() || element.getCanopy() == null)
			{
				Canopy transform = this.owner.copyCanopy(this.owner.getCanopy());
				ComponentSource surface = this.owner.copySurface(this.owner.getSurface());
				HydrologyEvent losses= this.owner.copyLossRate(this.owner.getLossRate());
				element.bindModules(transform, bandData.createElementSet(element), surface, (BasinSimulation)losses);
				element.computeFlowRatio(IPI,bandData.getIndexPrecip());
			}
		}

		// The stored source and time window are replayed so that elements added above receive them
		// too.
		if (this.dataSource != null && this.dataVariant != null)
		{
			this.setDataSource(this.dataSource, this.dataVariant);
		}
		// A zero step marks the window as never set, so nothing is replayed.
		if (this.startTime != null && this.endTime != null && this.timeStepMinutes != 0)
		{
			this.setTimeWindow(this.startTime, this.endTime, this.timeStepMinutes);
		}
	}

	/**
	 * Adds the parameters from a basin for an elevation band.
	 * @param columns the parsed lines of the band block
	 * @return 0
	 */
	protected int loadParameterSets(List<ParsedLine> columns)
	{
		// Only one band block is loaded per call: the loop stops at the first EndBand.
		List<ParsedLine> settings = null;
		String elementName = "";
		for (ParsedLine row: columns)
		{
			// Rows already marked as used are skipped.
			if (! row.used)
			{
				// Band and end keys are matched regardless of case; a new ElevationBand row starts
				// a fresh list, dropping any rows gathered before it.
				if (row.key.compareToIgnoreCase("ElevationBand") == 0)
				{
					elementName = row.value;
					settings = new ArrayList<ParsedLine>(20);
					settings.add(row);
				}
				else if (row.key.compareToIgnoreCase("EndBand") == 0)
				{
					// An EndBand or data row before any ElevationBand row is an error.
					if (settings == null) throw new IllegalStateException("Parameter set list must not be null");
					settings.add(row);
					// The block goes to the first element whose name matches; with no match the
					// rows are dropped without error.
					for (BasinElement element:this.elements)
					{
						// find the element with the band name
						if (DataUtil.getNameMatcher().equals(element.getBasinName(), elementName))
						{
							element.applyLines(settings);
							break;
						}
					}
					break;
				}
				else
				{
					if (settings == null) throw new IllegalStateException("Parameter set list must not be null");
					settings.add(row);
				}
			}
		}
		return 0;
	}

	/**
	 * Readies the run: the subbasin's meteorology and the modules that gather the bands' sums,
	 * as the gridded cells' are readied (SubbasinRunner.beginRun).
	 */
	public void beginRun()
	{
		Subbasin basinControl = this.getOwner();
		basinControl.getMeteorology().prepare();

		Canopy basinCompute =  basinControl.getCanopy();
		ElementState basinUpdate = basinControl.getElementState(); 
		ComponentSource basinRouting =  basinControl.getSurface();
		HydrologyEvent losses =  basinControl.getLossRate();

		basinCompute.resetParameters();
		basinUpdate.refresh();
		basinRouting.initSeries();
		losses.reinitialize();

		basinCompute.initState();
		basinUpdate.reset();
		basinRouting.initAccumulator();
		losses.prepare();

		// Each band's snow pack takes the run's units and its parameters, and its canopy, surface
		// and loss their capacities and sums, as the subbasin's above.
		for (BasinElement element:this.elements)
		{
			element.getElementSet().start();
			element.getCanopy().resetParameters();
			element.getSurface().initSeries();
			((HydrologyEvent) element.getLoss()).reinitialize();
			((HydrologyEvent) element.getLoss()).prepare();
		}
	}

	/**
	 * Starts each band's modules from the run's start snapshot or else from their parameters, as
	 * the gridded cells are started (SubbasinRunner.initializeState).
	 * @param fromState true to start from the snapshot
	 */
	public void setActive(boolean fromState)
	{
		for (BasinElement element:this.elements)
		{
			element.setActive(fromState);
		}
	}

	/**
	 * Performs final basin looping tasks
	 */
	public void finishRun()
	{
		for (BasinElement element:this.getElementList())
		{
			// Elements finish before the subbasin modules are reset and finished.
			element.finish();
		}
		
		Subbasin basinControl = this.getOwner();

		basinControl.getMeteorology().finish();
		
		Canopy basinCompute =  basinControl.getCanopy();
		ElementState basinUpdate = basinControl.getElementState(); 
		ComponentSource basinRouting =  basinControl.getSurface();
		HydrologyEvent losses =  basinControl.getLossRate();

		// All four modules are reset before any is finished.
		basinCompute.reset();
		basinUpdate.reset();
		basinRouting.reset();
		// The loss's reset releases it (HydrologyEvent.reset); its sums are emptied instead.
		losses.resetAccumulation();

		basinCompute.finish();
		basinUpdate.finish();
		basinRouting.finish();
		losses.finish();
	}

	/**
	 * Sets up tracing on or off for this basin element parameter set.
	 * @param switchFlag true to turn tracing on otherwise false
	 */
	public void setTracing(boolean switchFlag)
	{
		for (BasinElement element:this.getElements())
		{
			element.setTracing(switchFlag);
		}
	}

	/**
	 * assigns data to the analysis models.
	 * @param time the simulation status
	 * @param data the parameter data
	 */
	public void applyData(SimulationStatus time, ParameterValue data)
	{
		for (BasinElement element:this.getElements())
		{
			element.applyStatus(time, data);
		}
	}

	/**
	 * Begins a new time step.
	 * 
	 * @param step the time step
	 */
	public void prepareStep(TimeStep step)
	{
		Canopy basinCompute =  owner.getCanopy();
		ElementState basinUpdate = owner.getElementState(); 
		ComponentSource basinRouting =  owner.getSurface();
		HydrologyEvent losses =  owner.getLossRate();
		
		// Modules start the step before the elements, and accumulation is cleared only after the
		// elements have prepared.
		basinCompute.beginStep(step);
		basinUpdate.beginStep(step);
		basinRouting.beginStep(step);
		losses.beginStep(step);
		
		for (BasinElement element:this.elements)
		{
			element.addTimeStep(step);
		}
		
		basinCompute.resetAccumulator();
		basinUpdate.resetAccumulation();
		basinRouting.resetAccumulator();
		losses.resetAccumulation();
		// Each element is added to all four modules, in list order.
		for (BasinElement element:this.elements)
		{
			basinCompute.addElement(element);
			basinUpdate.addElement(element);
			basinRouting.addElement(element);
			losses.addElement(element);
		}
		
		// Preparation ends only after every element has been added.
		basinCompute.endPreparation(step);
		basinUpdate.endPreparation(step);
		basinRouting.endPreparation(step);
		losses.endPreparation(step);
	}

	/**
	 * Passes the new time step to the met model.
	 * 
	 * @param step the new time step
	 */
	public void updateMetStep(TimeStep step)
	{
		this.getMetModel().updateStep(step);
	}

	/**
	 * Returns the subbasin met model.
	 * @return the weather module for the subbasin
	 */
	private SubbasinMet getMetModel()
	{
		return this.owner.getMeteorology();
	}
	
	/**
	 * Outputs the basin results to the writer.
	 * @param writer the writer buffer
	 */
	public void writeReport(PrintWriter writer)
	{
		for (BasinElement element:this.elements)
		{
			element.printSummary(writer);
		}
	}
	
	/**
	 * Runs the state computation of the subbasin over the elements.
	 * 
	 * @param step the time step to move the state
	 * @return the updated state
	 */
	@SuppressWarnings({
		"WeakerAccess",
		"SameReturnValue"
	})
	private int computeStepIndex(TimeStep step)
	{
		ElementState basinUpdate = owner.getElementState(); 
		// The element state module computes the step over the whole element list before each
		// element runs.
		return  basinUpdate.computeStep(this.elements, step);
	}

	/**
	 * Processes a time step of computations.
	 * @param step the time step to run
	 * @param precipitation the value passed to each element
	 * @return the status code
	 */
	protected int runStep(TimeStep step, double precipitation)
	{
		// A negative status stops the step before any element is computed.
		int result = this.computeStepIndex(step);
		if (result < 0) return result;
		// Accumulators are cleared before the loop so the sums hold only this step's elements.
		this.prepareRun();
		
		for (BasinElement element:this.elements)
		{
			result = element.advance(step, precipitation);
			// A failing element ends the step at once: later elements are skipped and finalizeStep
			// is not called.
			if (result < 0) return result;
			// Each result is accumulated right after its element runs.
			this.distributeElement(element);
			// Yields between elements so other threads get time during long runs.
			Thread.yield();
		}
		
		this.finalizeStep(step);
		
		// Returns the status of the last element, or the state computation status when there are
		// no elements.
		return result;
	}
	
	/**
	 * Sets up the source information for the basin set.
	 * 
	 * @param dataSourcePath the source identification
	 * @param variant identify variant portion of dataset name
	 */
	protected void setDataSource(String dataSourcePath, String variant)
	{
		for (BasinElement element:this.elements)
		{
			element.storeSeries(dataSourcePath, owner.getName(), variant);
		}
		// Saved so that syncElements can pass it to elements created later.
		this.dataSource = dataSourcePath;
		this.dataVariant = variant;
	}
	
	/**
	 * Initialize time dependencies between the elements.
	 * 
	 * @param initial the beginning time of the simulation
	 * @param finalTime the final time of the model run
	 * @param timeStep the increment at which the model will be run
	 */
	protected void setTimeWindow(LocalDateTime initial, LocalDateTime finalTime, int timeStep)
	{
		for (BasinElement element:this.elements)
		{
			element.updateTimeWindow(initial, finalTime, timeStep);
		}
		this.startTime = initial;
		this.endTime = finalTime;
		// A zero step saved here makes syncElements skip replaying the window.
		this.timeStepMinutes = timeStep;
	}
	
	/**
	 * Terminates the elements and the subbasin modules.
	 */
	protected void terminate()
	{
		for (BasinElement element:this.elements)
		{
			element.terminate();
		}
		
		// Module termination follows that of every element.
		this.owner.getCanopy().terminate();
		this.owner.getElementState().terminate();
		this.owner.getSurface().terminate();
		this.owner.getLossRate().terminate();
	}
	
	/**
	 * Resets the module accumulators before the elements are computed. The snow method's handler
	 * is left alone: it holds the bands and their SWE that prepareStep handed it.
	 */
	private void prepareRun()
	{
		this.owner.getCanopy().resetAccumulator();
		this.owner.getSurface().resetAccumulator();
		this.owner.getLossRate().resetAccumulation();
	}
	
	/**
	 * Accumulates the element results in the subbasin modules.
	 * @param element the current cell
	 */
	private void distributeElement(BasinElement element)
	{
		ElementState basinUpdate = this.owner.getElementState(); 

		this.owner.getCanopy().accumulateAll(element);
		basinUpdate.accumulate(element);
		this.owner.getSurface().accumulateWeighted(element);
		this.owner.getLossRate().accumulate(element);
	}
	
	/**
	 * Finishes the step in the subbasin modules.
	 * @param step the time step to run
	 */
	@SuppressWarnings("SameReturnValue")
	private void finalizeStep(TimeStep step)
	{
		ElementState basinUpdate = this.owner.getElementState(); 

		this.owner.getCanopy().storeAll(step);
		basinUpdate.finalizeStep(step);
		this.owner.getSurface().finishStep(step);
		this.owner.getLossRate().finishStep(step);
	}
	
	/**
	 * Compiles the basin output parameter list.
	 * @return the retrieved time series list
	 */
	protected List<ModelParameter> collectOutputs()
	{
		List<ModelParameter> result = new ArrayList<>();
		for (BasinElement item :this.elements)
		{
			result.addAll(item.getElementList());
		}
		return result;
	}

	/**
	 * The step's compute of the banded layers: the bands ran in runStep and their results were
	 * gathered into the subbasin's canopy, surface and loss, which then compute as a lumped
	 * subbasin's do (see Subbasin.computeFlow).
	 * @param forecast true to compute on the forecast data
	 */
	public void compute(boolean forecast)
	{
		this.owner.getCanopy().compute(forecast);
		this.owner.getSurface().compute(forecast);
		this.owner.getLossRate().compute(forecast);
	}

	/** The band parameters a forecast may adjust; see collectOutputs. */
	public List<ModelParameter> getForecastParameters()
	{
		return collectOutputs();
	}

	/**
	 * Retrieves a list of the time series parameters of the elements.
	 * @return the time series parameters
	 */
	protected List<Parameter<?>> getSeriesList()
	{
		List<Parameter<?>> result = new ArrayList<>();
		for (BasinElement item :this.elements)
		{
			result.addAll(item.getSeriesList());
		}
		return result;
	}
	
	/**
	 * Retrieves the list of parameters that should be collected within the basin.
	 * @return the record parameters of the elements
	 */
	protected List<ModelParameter> getRecordList()
	{
		List<ModelParameter> result = new ArrayList<>();
		for (BasinElement item :this.elements)
		{
			result.addAll(item.getPrecipList());
		}
		return result;
	}
	
	/**
	 * Sets up a specified field for data collection.
	 * @param field the parameter
	 * @param activity the data state
	 */
	protected void setRecordValues(ModelParameter field,boolean activity)
	{
		for (BasinElement item : this.elements)
		{
			item.applyParameter(field,activity);
		}
	}
	
	/**
	 * Provides time series values to the elements.
	 * @param sourceLoc the source parameter
	 * @param values the hydrology parameter array
	 * @return the summed element results
	 */
	protected int loadSeries(Parameter<?> sourceLoc, @SuppressWarnings("rawtypes") HecDouble values)
	{
		int result = 0;
		for (BasinElement item : this.elements)
		{
			// The element statuses are summed, so a nonzero total does not show which element
			// returned what.
			result += item.applyValue(sourceLoc, values);
		}
		return result;
	}


	/**
	 * Adjusts the losses of the bands: they share the subbasin's loss method.
	 * @param loss the calibration variable of the adjustment
	 * @param efficiency the adjustment value
	 */
	public void setLossAdjustment(CalibrationVariable loss, ParameterValue efficiency)
	{
		this.owner.getLossRate().setLossAdjustment(loss, efficiency);
	}

	/**
	 * The bounds of a band parameter, read from the subbasin's snow method.
	 */
	public ParameterBounds getPicker(ModelParameter source)
	{
		return new ParameterBounds(owner.getSnow().getParameterValue(source));
	}

	/**
	 * Finds the first element whose index matches the handle's index and asks it for the result;
	 * gives null when no element matches.
	 */
	public ParameterOwner findResult(ModelParameter handle)
	{
		ParameterOwner result = null;
		int index = handle.getIndex();
		for (BasinElement element:elements)
		{
			if (element.getBasinIndex() == index)
			{
				result = element.getParameterOwner(handle);
				break;
			}
		}
		return result;
	}
}
