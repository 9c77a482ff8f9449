package hms.model.project;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsModelData;
import hms.HmsVersion;
import hms.MessageLog;
import hms.cache.DataSet;
import hms.cache.ElementStateStore;
import hms.model.ModelException2;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.BasinDataType;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.ElementUtils;
import hms.model.basin.SolverBridge;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.blend.MissingDataMethod;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SpatialVariable;
import hms.model.data.gage.DataEntry;
import hms.model.data.grid.CropGrid;
import hms.model.met.MetModel;
import hms.model.met.gridded.PrecipMethodType;
import hms.results.TimeSeriesResultsManager;
import hms.util.FileUtil;
import hms.util.Timer2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base for one compute run. It holds the basin, meteorology and specification for the run and is a
 * Callable so it can be handed to an executor. call() returns false instead of throwing when
 * doCompute fails.
 */
public abstract class Project2 implements MessageLog, Callable
{
	/** Reference to the host project. */
	private Project project;
	
	/**
	 * True when the run must compute everything. False lets later steps handle only subbasins
	 * whose compute status changed. It is passed to updateValues and computeStatesAndRun, and
	 * processSubbasinOutput uses it to decide whether the spatial file is rebuilt.
	 */
	private boolean computeRequired;
	
	/** The basin model. */
	private BasinModel2 basin;
	
	/** The meteorologic model. */
	private MetModel meteorology;
	
	/** The compute specification. */
	private ComputeSpecification specification;
	
	private List<BasinElement2> basinElements;
	
	private boolean timeOverridden;
	
	private HecTime startTime;
	
	private HecTime endTime;
	
	/**
	 * Guarded by lock. Notification loops work on the copy returned by getListeners, so a listener
	 * may change the list during a callback.
	 */
	private List<ComputeListener2> listeners;
	
	private ReentrantLock lock;
	
	/**
	 * notePending asks for note 15250. noteShown keeps that note to one report until resetState
	 * clears both flags.
	 */
	private boolean notePending;
	
	private boolean noteShown;
	
	private int runCount;

	private boolean forced;
	
	private HecTime executionTime;
	
	private HecTime currentTime;
	
	private HmsModelData messages;
	
	/**
	 * Creates a new Project2.
	 * 
	 * @param project the host project.
	 */
	public Project2(Project project, ComputeBase compute, boolean forced)
	{
		this.project = project;
		// Despite the method name, the result is true when a compute is required.
		this.computeRequired = shouldSkipCompute(forced, compute);
		timeOverridden = false;
		startTime = new HecTime(1);
		endTime = new HecTime(1);
		// The forced argument goes only to the compute-required test above. isForced stays false
		// until setForced is called.
		this.forced = false;
		executionTime = new HecTime(10);
		currentTime = new HecTime(10);
		// The clock starts at the wall-clock time of construction.
		currentTime.setCurrent();
		messages = new HmsModelData();
		listeners = new ArrayList<>();
		lock = new ReentrantLock();
	}
	
	protected boolean isComputeRequired(){
		return computeRequired;
	}
	public void setComputeRequired(){
		computeRequired = true;
	}

	private static boolean shouldSkipCompute(boolean forced, ComputeBase compute){
		// && binds tighter than ||. The result is true if any one holds: forced, the registry
		// model wants a recompute, the compute is not up to date, or the compute writes DSS and
		// its output file does not exist yet.
		return forced || ProjectDataRegistry.getSettings() != null && ProjectDataRegistry.getSettings().requiresRecompute() ||
				!compute.isUpToDate() || (compute.isSaveSpatialResults() && Files.notExists(Paths.get(compute.getOrCreateSpatialResults((Project2)null).getFilePath(true)) ) );
	}
	
	/**
	 * Option to capture messages sent through utility functions.
	 */
	public void registerMessages()
	{
		ErrorProcessor.setSimulationMessageProcessor(messages);
	}
	
	protected List<ComputeListener2>getListeners()
	{
		lock.lock();
		
		try {
			// Copies under the lock so callers iterate a snapshot without holding the lock.
			List<ComputeListener2> list = new ArrayList<>();
			
			list.addAll(listeners);
			
			return list;
		}
		finally {
			lock.unlock();
		}
	}
	
	protected void clearProject() { project = null; }
	
	protected Project getProject() { return project; }

	/** The names of the basin models of the project this run belongs to. */
	public List<String> getBasinModelNames() {
		return getProject().getBasinNameList();
	}

	/** Saves the project this run belongs to, with its models and managers. Returns 0, or < 0 on failure. */
	public int save() {
		return getProject().saveAll();
	}
	
	protected String getProjectDirectory() { return getProject().projectDirectory(); }
	
	/**
	 * Gets the frozen time for the execution.
	 * 
	 * @return copy of the execution time.
	 */
	public HecTime getExecutionTime()
	{
		// Returns a copy, so callers cannot move the frozen time. The setter below stores the
		// caller's instance as given.
		return new HecTime(executionTime);
	}
	
	/**
	 * Sets the frozen execution time for the run.
	 * 
	 * @param executionTime the value to set.
	 */
	public void setExecutionTime(HecTime executionTime)
	{
		this.executionTime = executionTime;
	}

	/**
	 * Gets the current consulted application time.
	 * 
	 * @return current time.
	 */
	public HecTime getCurrentTime() { return currentTime; }

	/**
	 * Assigns the application clock.
	 * 
	 * @param time the value to set.
	 */
	protected void setCurrentTime(HecTime time) { currentTime.set(time); }

	/**
	 * Get the BasinModel.
	 * 
	 * @return The BasinModel.
	 */
	public BasinModel2 getBasin() { return basin; }
	
	/**
	 * Set the BasinModel.
	 * 
	 * @param basin The BasinModel.
	 */
	public void setBasin(BasinModel2 basin) 
	{
		this.basin = basin;
		
		// A null basin only clears the field. It never receives a back reference.
		if (this.basin != null)
		{
			this.basin.setProjectInfo(this);
		}
	}
	
	/**
	 * Get the MetModel.
	 * 
	 * @return The MetModel.
	 */
	public MetModel getMeteorology() { return meteorology; }
	
	/**
	 * Set the MetModel.
	 * 
	 * @param met The MetModel.
	 */
	public void setMeteorology(MetModel met) 
	{
		this.meteorology = met;
		
		if (this.meteorology != null)
		{
			this.meteorology.setComputeRun(this);
		}
	}
	
	/**
	 * Get the compute specification.
	 * 
	 * @return Compute specification.
	 */
	public ComputeSpecification getSpecification() { return specification; }
	
	/**
	 * Set the compute specification.
	 * 
	 * @param spec Compute specification.
	 */
	public void setSpecification(ComputeSpecification spec) { this.specification = spec; }
	
	/**
	 * Get the basin elements.
	 * 
	 * @return The basin elements.
	 */
	public List<BasinElement2> getBasinElements() { return basinElements; }
	
	/**
	 * Set the basin elements.
	 * 
	 * @param elements The basin elements.
	 */
	public void setBasinElements(List<BasinElement2> elements) { this.basinElements = elements; }
	
	/**
	 * Gets the subbasins from the full list of elements.
	 * 
	 * @return list of subbasins.
	 */
	public List<BasinElement2> getSubbasins()
	{
		List<BasinElement2> list = new ArrayList<>();
		
		// Requires the element list to be set. release() sets it to null.
		for (BasinElement2 element1 : getBasinElements()) 
		{
			if (element1.getElementType().equals(ElementType.SUBBASIN)) { list.add(element1); }
		}
		
		return list;
	}
	
	/**
	 * Get the run name.
	 * @return The run name.
	 */
	public abstract String getName();
	
	/**
	 * Gets the alert messages for the project.
	 * 
	 * @return message list.
	 */
	public HmsModelData getMessages() { return messages; }
	
	/**
	 * Captures the message alert.
	 */
	@Override
	public void report(int code, Object[] params, ErrorLevel level, ErrorDestination target)
	{
		getMessages().notifyCoded(code, params, level, target);
	}
	
	/**
	 * Opens a file for printing the messages. Provides the warning messages.
	 * 
	 * @return The PrintWriter.
	 */
	public PrintWriter openLogWriter()
	{
		ComputeSpecification spec1 = getSpecification();
		
		String filePath = FileUtil.joinPath(getProjectDirectory(), spec1.ensureLogFile());
		
		File writeFile = null;
		
		// A null joined path returns null with no report. An empty path is reported as error 15255
		// and thrown.
		if (filePath != null)
		{
			if (filePath.length() == 0)
			{
				Object[] template = {spec1.ensureLogFile()};
				
				report(15255, template, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				
				throw new ModelException2(HmsModelData.getMessage(15255, template));
			}
			
			writeFile = new File(filePath);
			
			PrintWriter writer = null;
		
			// If the file cannot be opened, the IOException is reported and null is returned.
			// Callers must handle a null writer.
			try { writer = new PrintWriter(new FileWriter(writeFile)); }
			
			catch (IOException err) { ErrorProcessor.notifyError(err); }
			
			return writer;
		}
		
		return null;
	}

	/**
	 * Makes sure the interval matches the start and end dates.
	 * 
	 * Throws when the time window is not valid.
	 */
	protected void validateTimeWindow()
	{
		TimeWindow window = getSpecification().getTimeSettings();
		
		int interval1 = window.getInterval();
		
		// Throws without a message text. The detail is already reported as 15257 by
		// checkTimeWindow.
		if (checkTimeWindow(window.getStartTime(), window.getEndTime(), interval1) > 0) { throw new ModelException2(); }
	}

	/**
	 * Makes sure the interval matches the start and end dates.
	 * 
	 * @param startTime1 The start time.
	 * @param endTime1 The end time.
	 * @param interval1 The interval.
	 * 
	 * @return the number of errors found.
	 */
	protected int checkTimeWindow(HecTime startTime1, HecTime endTime1, int interval1)
	{
		int errors = 0;
		
		if (!FileUtil.isIntervalAligned(startTime1, endTime1, interval1))
		{
			Object[] template = {
				DataUtil.formatDateTime(startTime1, false), 
				DataUtil.formatDateTime(endTime1, false), 
				Integer.toString(interval1)
			};
			
			report(15257, template, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			
			errors++;
		}
		
		return errors;
	}
	
	/**
	 * Checks the snapshot used to start the run.
	 * 
	 * @param spec1 ComputeSpecification
	 * @return the number of errors found.
	 */
	protected int checkSnapshot(ComputeSpecification spec1)
	{
		int errors = 0;
		
		// Only specifications for which isDisabled is true start from a snapshot, so only those
		// are checked.
		if (spec1.isDisabled())
		{
			String templateText = spec1.getComputeName();
			
			Snapshot snapshot = ProjectDataRegistry.getProject().snapshotAlbum().findSnapshot(templateText);
			
			if (snapshot == null)
			{
				Object[] template = {templateText};
				
				ErrorProcessor.notifyError(15254, template, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				
				errors++;
			}
			else
			{
				HecTime snapshotTime = snapshot.getSnapshotTime();
				
				HecTime startTime1 = spec1.getTimeSettings().getStartTime();
				
				// A snapshot time that differs from the start time is only a warning. It does not
				// add to the error count.
				if (!snapshotTime.equalTo(startTime1))
				{
					Object[] template = { DataUtil.formatDateTime(snapshotTime, false), DataUtil.formatDateTime(startTime1, false) };
					
					ErrorProcessor.notifyError(15258, template, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}
			}
		}
		
		return errors;
	}
	
	/**
	 * Reports the need to recompute.
	 * 
	 * @return is recompute needed?
	 */
	protected boolean isForced() { return forced; }
	
	public void setForced(boolean forced) { this.forced = forced; }
	
	public abstract void setRunState(boolean flag);

	/**
	 * Prepare the run.
	 */
	protected abstract void prepare();

	/**
	 * Sets up the computation task.
	 * @return the computation task.
	 */
	public abstract AnalysisRunner createComputation();
	
	/**
	 * Transfers status values to the namable components.
	 * 
	 * @param runner the computation task.
	 */
	protected void applyResults(AnalysisRunner runner)
	{
		List<BasinElement2> elements = getBasinElements();
		
		// Requires both the basin and the meteorology to be set. release() calls clearResults
		// before it nulls them.
		getBasin().setComputeStatus(elements, runner);
		
		getMeteorology().setProgressMonitor(runner);
	}
	
	/**
	 * Clears status from the namables specific to this project.
	 */
	protected void clearResults()
	{
		List<BasinElement2> elements = getBasinElements();
		
		getBasin().clearComputeStatus(elements);

		getMeteorology().clearProgressMonitor();
	}
	
	/**
	 * Close the reporting facility.
	 */
	public void flushMessages()
	{
		try { getMessages().close(); }
		
		catch (NullPointerException err) { }
	}

	/**
	 * Applies the project components to the compute specification.
	 */
	public void attachComponents()
	{
		MetModel met = getMeteorology();

		BasinModel2 model = getBasin();
		
		// A meteorology with a tertiary series must list this basin by name, otherwise the run
		// fails with error 15256.
		if (!met.hasSubbasinMethod() || met.containsBasin(model.name())) {
			List<BasinElement2> elements = getBasinElements();
			
			// Order matters. Data sources are set before the met and basin models prepare. Compute
			// status must exist before processSubbasinOutput, because the changed-subbasin filter
			// reads it.
			applyDataSets(elements, getSpecification());
			
			met.applyComputeRun(this);
			
			model.prepareForCompute(this);
			
			model.determineAllComputeStatus(getBasinElements());
			
			processSubbasinOutput();
		}
		else 
		{
			Object[] message = { met.name(), model.name() };
			
			report(15256, message, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			
			String errMessage = HmsModelData.getMessage(15256, message);
			
			throw new ModelException2(errMessage);
		}
	}
	
	/**
	 * Obtains the things needed to produce a spatial output file.
	 */
	void processSubbasinOutput()
	{
		// Does nothing unless spatial results are to be saved.
		if (!specification.isSaveSpatialResults()) return;
		
		 Collection<SpatialVariable> variables = getSpecification().getSpatialVariables();
		 
		 int interval = getSpecification().getSpatialWriteInterval();
		 
		 // Variables without a positive write interval of their own take the specification's
		 // spatial interval.
		 for (SpatialVariable variable : variables) { if (variable.getWriteInterval() <= 0) variable.setWriteInterval(interval); }
		 
		 DataSet dataSet = getSpecification().createSpatialResults(this);

		 List<BasinElement2> subbasins;
		 
		 if (computeRequired)
		 {
			 subbasins = getSubbasins();
			 
			 // The file is deleted only when this run covers every subbasin of the basin. A
			 // partial run keeps the records written for the other subbasins.
			 if (basin.getElementsOfType(ElementType.SUBBASIN).size() == subbasins.size()) { dataSet.deleteFile(); }
		 }
		 else subbasins = getChangedSubbasins();
		 
		 for (BasinElement2 element1 : subbasins)
		 {
			 if (element1 instanceof Subbasin)
			 {
				Subbasin subbasin = (Subbasin)element1;

				subbasin.setSpatialVariables(variables);
				 
				dataSet.writeRecords(this, subbasin.getSpatialVariables());
			 }
		 }
	}
	
	/**
	 * @return subbasins with changed compute status.
	 */
	private List<BasinElement2> getChangedSubbasins()
	{
		List<BasinElement2> subbasins = new ArrayList<>();
		
		for (BasinElement2 element : getBasinElements())
		{
			if (element.getElementType().equals(ElementType.SUBBASIN))
			{
				// Objects.equals treats a null status as changed, so such subbasins are written
				// too.
				if (!Objects.equals(element.getCommittedStatus(), BasinDataType.COMPUTED_NO_CHANGE)) { subbasins.add(element); }
			}
		}
		
		return subbasins;
	}
	
	/**
	 * @param flag are variables active?
	 */
	protected void setSubbasinFlags(boolean flag)
	{
		for (BasinElement2 element : getBasinElements())
		{
			if (element instanceof Subbasin)
			{
				Subbasin subbasin = (Subbasin)element;
				
				for (SpatialVariable var : subbasin.getSpatialVariables()) { var.setActive(flag); }
			}
		}
	}
	
	/**
	 * Cleans up the meteorologic and basin models after a compute.
	 */
	public void refreshReferences()
	{
		MetModel met = getMeteorology();
		
		if (met != null) { met.cleanupAltOutput(); }
			
		BasinModel2 basin1 = getBasin();
		
		if (basin1 != null) { basin1.finishCompute(); }
	}
	
	/**
	 * Clear references to project assets.
	 */
	public void release()
	{
		// Released already (a run's compute releases itself when it ends): nothing is left.
		if (getBasin() == null && getMeteorology() == null)
		{
			return;
		}
		// Must run while the meteorology and basin are still set.
		clearResults();
		
		MetModel met = getMeteorology();
		
		if (met != null)
		{
			met.releaseReferences();
			met.setComputeRun(null);
			setMeteorology(null);
		}
		
		boolean flag = false;
			
		BasinModel2 basin1 = getBasin();
		
		if (basin1 != null)
		{
			// The 2D diffusion wave check must happen before the basin's references are released.
			// The solver is freed only after the basin lets go of it.
			if (basin1.getElementsOfTransform(TransformMethod.TWO_D_DIFFUSION_WAVE).size() > 0) { flag = true; }
			
			basin1.releaseReferences();
			basin1.setProjectInfo(null);
			setBasin(null);
		}
		
		setBasinElements(null);
		
		if (flag) { SolverBridge.getInstance().releaseSolver(); }
		
		// Requires the specification to still be set.
		if (specification.isSaveSpatialResults()) { releaseStorage(); }
	}
	
	/**
	 * Informs observers associated with the project.
	 */
	private void notifyCompleted()
	{
		for (ComputeListener2 listener : getListeners())
		{
			listener.onCompleted();
		}
	}
	
	/**
	 * Informs view holding the project about run state.
	 * 
	 * @param flag in progress?
	 */
	private void notifyListeners(boolean flag)
	{
		for (ComputeListener2 listener : getListeners())
		{
			listener.onStateChanged(flag);
		}
	}

	/**
	 * Resets state flags back to 'not running'.
	 */
	protected void resetState() 
	{
		setRunState(false);
		
		setNotePending(false);
		
		setNoteShown(false);
		
		// Listeners are told of completion after the flags are cleared, so they see the idle
		// state.
		notifyCompleted();
	}
	
	/**
	 * Sets the state properly on a cross-thread time change event.
	 * 
	 * @param time indicates date/time.
	 */
	public void onTimeChanged(HecTime time) {}
	
	/**
	 * Run the simulation.
	 */
	protected abstract boolean doCompute();
	
	/**
	 * Set the run flags in the project.
	 *
	 * @param state Is the computation running or done?
	 */
	protected void setRunFlags(boolean state)
	{
		setRunState(state);
		
		notifyListeners(state);
	}
	
	/**
	 * Reports the need for a single or concurrent running of the project.
	 * 
	 * @return true if the run requires a separate thread.
	 */
	public boolean isExclusive() { return false; }
	
	/**
	 * Reports the kind of computation.
	 * 
	 * @return kind of computation.
	 */
	public MissingDataMethod getKind()
	{
		return MissingDataMethod.UNDEFINED;
	}
	
	/**
	 * Exception handler for compute() override.
	 * 
	 * @return true if the compute is successful.
	 */
	public Boolean computeSafely() throws Exception
	{
		// Throwable includes Errors. Every failure is reported through ErrorProcessor and turns
		// into false.
		try { return doCompute(); }
	
		catch (Throwable err) { ErrorProcessor.notifyError(err); }
		
		return false;
	}
	/**
	 * Flags the run to show a note when configuration errors exist.
	 */
	public void requestNote() { setNotePending(true); }
		
	/**
	 * Shows the critical message when flag is asserted.
	 * 
	 * @return true if a message was requested.
	 */
	public boolean consumeNotePending()
	{
		// Returns the pending flag even after the note was shown, so callers keep seeing the
		// request until resetState.
		if (notePending && !isNoteShown())
		{
			Object[] template = { getName() };
			
			report(
					15250, 
					template, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

			setNoteShown(true);
		}
		
		return notePending;
	}
	
	/**
	 * @param flag note at next opportunity?
	 */
	private void setNotePending(boolean flag) { notePending = flag; }

	/**
	 * @return has note been shown?
	 */
	private boolean isNoteShown() { return noteShown; }
	
	/**
	 * @param flag has note been shown?
	 */
	private void setNoteShown(boolean flag) { this.noteShown = flag; }
	
	/**
	 * Gets the running count.
	 * 
	 * @return running count.
	 */
	public int getRunCount() { return runCount; }

	
	/**
	 * Increments the running count.
	 */
	protected void incrementRunCount() { runCount++; }
	
	/**
	 * Sets the running count.
	 * 
	 * @param count the value to set.
	 */
	protected void setRunCount(int count) { runCount = count; }

	/**
	 * Applies the current compute specification to the driving parameters.
	 * 
	 * Computes the meteorologic output quantities. 
	 */
	protected void computeMeteorology()
	{
		MetModel met = getMeteorology();
		
		ComputeSpecification spec1 = getSpecification();
		
		SimulationVariant parameters = new SimulationVariant(spec1.toRunConfig());
		
		parameters.setExecutionTime(spec1.getLastRunTime());
		
		List<BasinElement2> elements = ElementUtils.filterByKind(getBasinElements(), ElementType.SUBBASIN);
		
		// A non-gridded snowmelt method cannot serve flagged subbasins. This combination fails
		// with error 15251.
		if (!met.getSnowmeltType().equals(SnowMethod.NONE) 
				&& !met.getSnowmeltMethod().isGridded() 
				&& elements.stream().anyMatch(BasinElement2::isFlagged))
		{
			Object[] message = { met.name(), getBasin().name() };
			
			report(15251, message, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			
			String errMessage = HmsModelData.getMessage(15251, message);
			
			throw new ModelException2(errMessage);
		}
		
		// The met values are skipped, and the method returns early, only when all of these hold:
		// the primary series exists, no subbasin is unflagged, there is no secondary series,
		// precipitation is gridded and the temp flag is off. In that case the last run time is not
		// cleared at the end.
		if (!met.hasPrecipData() 
				|| elements.stream().anyMatch(element -> !element.isFlagged())
				|| met.hasNonGriddedEvapOrSnowmelt()
				|| !met.getPrecipMethodType().isGridded() 
				|| met.hasNonGriddedTemperature()) 
		{		
			Timer2 timer = null;
			
			// The timer exists only when the registry is loaded. The stop below uses the same
			// test.
			if (ProjectDataRegistry.isLoaded()) 
			{
				timer = new Timer2("compute meteorology");
				
				timer.reset();
				
				timer.start();
			}
			
			// With subbasins present, a precipitation method is required. With none, a configured
			// precipitation method only produces note 15253.
			if (elements.size() > 0)
			{
				if (met.getPrecipMethodType().equals(PrecipMethodType.NONE_PRECIP))
				{
					Object[] message = { getBasin().name(), met.name() };
					
					report(
							15252,
							message, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					
					String errMessage = HmsModelData.getMessage(15252, message);
					
					throw new ModelException2(errMessage);
				}
				
				TimeWindow window = spec1.getTimeSettings();

				applyMetWindow(window.getStartTime(), window.getEndTime());
				
				// A negative result from updateValues means failure. The details are already
				// reported.
				if (met.updateValues(elements, computeRequired, parameters) < 0) throw new ModelException2();
			}
			else if (!met.getPrecipMethodType().equals(PrecipMethodType.NONE_PRECIP))
			{
				Object[] message = { met.name(), getBasin().name() };
				
				report(
						15253, 
						message, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			}
		
			if (ProjectDataRegistry.isLoaded()) 
			{
				timer.stop();
			
				timer.printIfDebug();
			}
		}
		else return;
		
		// The stored last run time is cleared only when the output F part matches the record
		// pathname, ignoring case.
		if (parameters.getOutputFPart().equalsIgnoreCase(spec1.getRecordPathname())) spec1.setLastRunTime(null);
	}
	
	/**
	 * Updates the basin with the current meteorologic inputs.
	 * 
	 * Computes the basin output quantities. 
	 */
	protected void computeBasin()
	{
		BasinModel2 basin1 = getBasin();
		
		ComputeSpecification spec1 = getSpecification();
		
		SimulationVariant parameters = spec1.toRunConfig();
		
		// A precipitation ratio scales the subbasins and warns. Otherwise the factor is 1.0, which
		// leaves inputs unchanged.
		if (spec1.getControlSettings().equals(RatioType.PRECIP_RATIO))
		{
			Object[] template = {spec1.getName(), Double.valueOf(spec1.getGridSettings().value())};
			
			report(15260, template, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			
			basin1.setSubbasinFactor(spec1.getGridSettings().getValue());
		}
		else basin1.setSubbasinFactor(1.0);
		
		if (spec1.getControlSettings().equals(RatioType.FLOW_RATIO))
		{
			if (spec1.isComplete())
			{
				Object[] template = {spec1.getName(), Double.valueOf(spec1.getGridSettings().value())};
				
				report(15261, template, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				
				basin1.setSubbasinOffset(spec1.getGridSettings().getValue());
			}
			else basin1.setSubbasinOffset(-Float.MAX_VALUE);
			
			if (spec1.isValid())
			{
				Object[] template = {spec1.getName(), Double.valueOf(spec1.getGridSettings().value())};
				
				report(
						15262, 
						template, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				
				basin1.setSourceValue(spec1.getGridSettings().getValue());
			}
			else basin1.setSourceValue(-Float.MAX_VALUE);
		}
		else
		{
			basin1.setSubbasinOffset(-Float.MAX_VALUE);
			
			basin1.setSourceValue(-Float.MAX_VALUE);
		}

		// A negative result means the basin compute failed.
		if (basin1.computeStatesAndRun(getBasinElements(), computeRequired, parameters) < 0) throw new ModelException2();
		
		if (parameters.getOutputFPart().equalsIgnoreCase(spec1.getRecordPathname())) spec1.setLastRunTime(null);
	}

	/**
	 * The path of the DSS file the run writes its results to.
	 */
	public String getOutputDssPath() { return getSpecification().getDssFileName(); }
	
	/**
	 * Gets the model name for the DSS output file path.
	 * 
	 * @return result from getRecordPathname().
	 */
	public String getModelName() { return getSpecification().getRecordPathname(); }

	/**
	 * Gets the time at which the computation starts.
	 * 
	 * @return start time.
	 */
	public synchronized HecTime getStartTime()
	{
		HecTime sTime;
		
		// Once any window is applied, the override stays on for the life of this run. The live
		// instance is returned, and later setTimeWindow calls change it in place.
		if (isTimeOverridden()) sTime = startTime;
		else sTime = getSpecification().getTimeSettings().getStartTime();
		
		return sTime;
	}
	
	/**
	 * Gets the time at which the computation stops.
	 * 
	 * @return end time.
	 */
	public synchronized HecTime getEndTime()
	{
		HecTime eTime;
		
		if (isTimeOverridden()) eTime =  endTime;
		else eTime = getSpecification().getTimeSettings().getEndTime();
		
		return eTime;
	}

	/**
	 * Gets the computation interval.
	 * 
	 * @return interval.
	 */
	public int getInterval() { return getSpecification().getTimeSettings().getInterval(); }
	
	/**
	 * Sets the time window on the basin elements.
	 * 
	 * @param startTime1 The starting time to set.
	 * 
	 * @param endTime1 The ending time to set.
	 */
	protected void applyTimeWindow(HecTime startTime1, HecTime endTime1)
	{
		int interval = getInterval();
		
		List<BasinElement2> elements = getBasinElements();
		
		getBasin().applyTimeWindow(elements, 
				startTime1.getLocalDateTime(), 
				endTime1.getLocalDateTime(), 
				interval);
		
		// Records the window as the override so getStartTime and getEndTime report what the basin
		// was given.
		setTimeWindow(startTime1, endTime1);
	}
	
	protected void initializeBasin()
	{
		List<BasinElement2> elements = getBasinElements();
		
		getBasin().updateElementStates(elements);
	}

	/**
	 * Sets the time window on the meteorologic objects.
	 * 
	 * @param startTime1 The starting time to set.
	 * 
	 * @param endTime1 The ending time to set.
	 */
	protected void applyMetWindow(HecTime startTime1, HecTime endTime1)
	{
		int interval = getInterval();
		
		getMeteorology().setTimeWindow(
				startTime1.getLocalDateTime(), 
				endTime1.getLocalDateTime(), interval);
		
		// The meteorology window also becomes the override. The last window applied wins.
		setTimeWindow(startTime1, endTime1);
	}

	/**
	 * Sets the time window.
	 * 
	 * @param start Starting time to set.
	 * 
	 * @param end Ending time to set.
	 */
	public synchronized void setTimeWindow(HecTime start, HecTime end)
	{
		startTime.set(start); endTime.set(end); setTimeOverridden(true);
	}

	/**
	 * Gets flag showing whether the time window has been changed.
	 * 
	 * @return true if the time window has been changed.
	 */
	private boolean isTimeOverridden() { return timeOverridden; }

	/**
	 * Sets time window change flag.
	 * 
	 * @param flag Flag indicating whether the time window has changed.
	 */
	private void setTimeOverridden(boolean flag) { this.timeOverridden = flag; }

	/**
	 * Gets the total number of steps in the computation.
	 * 
	 * @return the total number of steps in the computation.
	 */
	public int getStepCount()
	{
		HecTime sTime = getStartTime();
		
		HecTime eTime = getEndTime();
		
		int interval1 = getInterval();
		
		// Integer division truncates. For example, a span of 150 with an interval of 60 gives 2.
		// An interval of 0 throws ArithmeticException.
		return (eTime.value() - sTime.value()) / interval1;
	}

	/**
	 * Sets all available DataSet references on the namables.
	 * 
	 * @param elements the list of namable components.
	 * @param spec the compute specification.
	 */
	protected void applyDataSets(List<BasinElement2> elements, ComputeSpecification spec)
	{
		DataSource2 model = getMeteorology().getDataSummary();
		
		// When the run is forced, elements keep their current data sources. Only the cumulative
		// reset below still runs.
		if (!isForced()) {
			for (BasinElement2 element : elements) element.setGageReferences(model);
		}
		
		for (Iterator<GageReference> iter = model.iterator(); iter.hasNext(); )
		{
			GageReference obj = iter.next();
			
			if (obj.getType().getDataType() == 2) 
			{
				CropGrid grid = obj.getTableData();
				
				// Cumulative grids and series are cleared before the run so earlier totals are not
				// carried in.
				if ((grid != null) && grid.getWindow().isCumulative()) grid.clearAll();
			}
			else if (obj.getType().getDataType() == 0)
			{
				DataEntry gageData = obj.getLookupData();
				
				if (gageData != null && gageData.getPathname().isCumulative()) gageData.resetSeries();
			}
		}
	}

	protected ElementStateStore getDataStore() { return getSpecification().getStateStore(); }
	
	public DataSet getStorageTask() { return getSpecification().getOrCreateSpatialResults(this); }
		
	public void storeResults()
	{
		List<BasinElement2>  elements = getBasinElements();
		
		getDataStore().refresh(elements, getCurrentTime());
	}
	
	private void releaseStorage()
	{
		DataSet dataSet = getSpecification().getSpatialResults();
		
		if (dataSet != null) { dataSet.closeWriter(); }
	}
	
	/**
	 * Obtains a HecTime object for a standard 24-hour datetime pattern.
	 * 
	 * @param token standard date/time.
	 * @return date/time object.
	 */
	public HecTime parseDateTime(String token) 
	{ 
		return getDataStore().getElementTime(token);
	}

	/**
	 * Writes the basin states to a snapshot file.
	 * 
	 * @return result of writing the basin states, or a negative code on failure.
	 */
	protected int writeSnapshot(HecTime executionTime) 
	{
		SnapshotAlbum manager = getSnapshotManager();
		
		ComputeSpecification spec1 = getSpecification();
		
		// An existing snapshot with this name is reused and its metadata overwritten.
		Snapshot snapshot = manager.findSnapshot(spec1.getModelName());
		
		if (snapshot == null)
		{
			snapshot = manager.getOrCreateSnapshot(spec1.getModelName(), executionTime, true);
			
			// Return codes: -2 the snapshot could not be created, -3 the state file could not be
			// created, -4 the file is not writable, -6 a write failed. Anything else is the code
			// from writeElements.
			if (snapshot == null) return -2;
		}
		
		snapshot.setBasinName(spec1.getBasinName());
		
		snapshot.setDescription(spec1.getOutputName());
		
		snapshot.setSnapshotTime(executionTime);
		
		String tempBaseName = snapshot.getStateFileName();
		
		String targetPath = FileUtil.joinPath(DataUtil.getBasinStatesDir(), tempBaseName);
		
		File tempFile = new File(targetPath);
		
		if (!tempFile.exists()) 
		{
			try { tempFile.createNewFile(); }
			
			catch (IOException err) {
				Object[] template = { tempBaseName };
				
				report(15259, template, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				
				return -3;
			}
		}
		
		if (!tempFile.canWrite())
		{
			Object[] template = { targetPath };
			
			report(
					15308,
					template, ErrorLevel.ERROR, 
					ErrorDestination.DISPLAYLIST);
			
			return -4;
		}
		
		PrintWriter writer = null;
		
		try
		{
			// FileWriter truncates any earlier state file. The header lines come before the
			// element states.
			writer = new PrintWriter(new FileWriter(tempFile));
			
			writer.println("Snapshot: " + snapshot.getName());
			
			writer.println("  Run ID: " + spec1.getName());
			
			writer.println("  Snapshot Time: " + executionTime);
			
			writer.println("  Execution Time: " + spec1.getLastRunTime());
			
			writer.println("  Basin Model: " + spec1.getBasinName());
			
			writer.println("  Version: " + HmsVersion.getVersion(3));
			
			int errorCode = getBasin().writeElements(writer, targetPath);
			
			writer.close();

			// A failed element write removes the snapshot. The album is saved in either case.
			if (errorCode != 0) { manager.removeSnapshot(snapshot.getName()); }
			
			manager.saveToFile(true);
			
			return errorCode;
		}
		catch (IOException err) { }
		finally { if (writer != null) writer.close();  }
		
		Object[] template = { targetPath };
		
		report(15259, template, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		
		return -6;
	}

	/**
	 * @return the snapshot album.
	 */
	private SnapshotAlbum getSnapshotManager() 
	{
		return getProject().snapshotAlbum();
	}
	
	@Override
	public Object call() throws Exception
	{
		return computeSafely();
	}

	/**
	 * Ends the run: its message log is closed.
	 */
	public void finish() { flushMessages(); }

	/**
	 * Takes the run up again: the next compute does all of its work.
	 */
	public void resume() { setComputeRequired(); }

	/**
	 * Records in the project whether this run is computing.
	 *
	 * @param running is the computation running?
	 */
	public void setRecorded(boolean running) { setRunState(running); }

	/**
	 * The progress plan of this run: its computation task.
	 */
	public AnalysisRunner getOptimizationPlan() { return createComputation(); }

	// Other names the callers use for the members above.

	public HecTime getStart() { return getStartTime(); }

	public HecTime getFirstTime() { return getStartTime(); }

	public HecTime getStartHecTime() { return getStartTime(); }

	public HecTime getStartDate() { return getStartTime(); }

	public HecTime getStartValue() { return getStartTime(); }

	public HecTime getRunStart() { return getStartTime(); }

	public HecTime getEnd() { return getEndTime(); }

	public HecTime getEndHecTime() { return getEndTime(); }

	public HecTime getEndDate() { return getEndTime(); }

	public HecTime getEndValue() { return getEndTime(); }

	public HecTime getRunEnd() { return getEndTime(); }

	public HecTime getCutoff() { return getEndTime(); }

	public HecTime getLastDataTime() { return getEndTime(); }

	public HecTime getTimeLimit() { return getEndTime(); }

	public HecTime getComputeThroughTime() { return getEndTime(); }

	public HecTime getReferenceTime() { return getEndTime(); }

	public int getIntervalMinutes() { return getInterval(); }

	public int getTimeStepMinutes() { return getInterval(); }

	public int getTimeStep() { return getInterval(); }

	public int getTimeStepCount() { return getStepCount(); }

	public TimeWindow getRunWindow() { return getTimeWindow(); }

	public String getDssFileName() { return getSpecification().getDssFileName(); }

	/** The run's window: the control's, or the one set on the run. */
	public TimeWindow getTimeWindow() { return new TimeWindow(getStartTime(), getEndTime(), getInterval()); }

	public int getMinutesPerStep() { return getInterval(); }

	public int getTimeInterval() { return getInterval(); }

	public int getTimeIntervalMinutes() { return getInterval(); }

	public int getComputeInterval() { return getInterval(); }

	public int getNumberOfSteps() { return getStepCount(); }

	public MetModel getMetModel() { return getMeteorology(); }

	public BasinModel2 getBasinModel() { return getBasin(); }

	public List<BasinElement2> getElements() { return getBasinElements(); }

	public TimeSeriesResultsManager getResultsManager() { return getSpecification().getDataExport(); }

	/** The file the run's results are written to: the run's own file (see getOutputDssPath). */
	public String getOutputFile() { return getOutputDssPath(); }

	public int getUnitSystem() { return getBasin().getUnitSystem(); }

	/** The program settings the run's elements take their output units from. */
	public ProgramSettings getSettings() { return ProjectDataRegistry.getSettings(); }

	/** The control of the run: its compute specification. */
	public ComputeSpecification getControl() { return getSpecification(); }

	public ComputeSpecification getRunSettings() { return getSpecification(); }
}
