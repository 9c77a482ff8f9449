/*
 * Runs the compute for a Forecast on top of the Project2 compute framework. doCompute opens a log,
 * checks that the time window and the stored forecast time line up with the interval, counts steps
 * in prepare, computes the meteorology, and then computes the basin in two parts that split at the
 * forecast time. Each part may split again at the specification's start time so that a snapshot
 * can be written there. Passes repeat while the basin's compute flags ask for another one. The
 * running flag is false before the forecast time and true after it, and isExclusive reports it.
 * applyDataSets points DSS gage records at the sources of the chosen data variant.
 */
package hms.model.blend;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsModelData;
import hms.Messages;
import hms.model.ModelException2;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.data.DataSource2;
import hms.model.data.DataSource3;
import hms.model.data.DataUtil;
import hms.model.data.DataVariant;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.gage.DataEntry;
import hms.model.data.grid.CropGrid;
import hms.model.project.AnalysisRunner;
import hms.model.project.ComputeSpecification;
import hms.model.project.Project2;
import hms.model.project.SaveTiming;
import hms.model.project.SimulationVariant;
import hms.model.project.Snapshot;
import hms.model.project.TimeWindow;
import hms.util.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public class ForecastRun extends Project2 {
	/**
	 * Supplies the run name, times, series and results. getChangedSubbasins returns this same
	 * object.
	 */
	Forecast runData;
	/**
	 * Starts false whatever the constructor is given. notifyListeners sets it to false for the
	 * part up to the forecast time and to true after that.
	 */
	private boolean running;
	/**
	 * Written only by execute.
	 */
	private boolean successful;

	public ForecastRun(Project project, Forecast runData, boolean running) {
		super(project, runData, running);
		this.runData = runData;
		this.running = false;
		registerMessages();
	}

	private Forecast getChangedSubbasins() {
		return runData;
	}

	private String notifyCompleted() {
		return getChangedSubbasins().getRunName();
	}

	/**
	 * Runs the compute; its outcome is kept for isSuccessful.
	 */
	public void execute() {
		// Any exception thrown out of computeSafely counts as a failed run.
		try {
			successful = computeSafely();
		} catch (Exception e) {
			successful = false;
		}
	}

	public boolean isSuccessful() {
		return successful;
	}

	/**
	 * The time the last compute started.
	 */
	public HecTime getResultTime() {
		return new HecTime(getCurrentTime());
	}

	@Override
	public void setCurrentTime(HecTime time) {
		super.setCurrentTime(time);
	}

	/**
	 * Ends the run's hold on its project; the compute released its models already.
	 */
	public void close() {
		clearProject();
	}

	@Override
	public String getName() {
		return notifyCompleted();
	}

	/**
	 * Opens compute instance log writer.
	 */
	@Override
	public PrintWriter openLogWriter() {
		// The log path is built from the forecast directory and the specification's log file name.
		ComputeSpecification spec = getSpecification();
		String logPath = FileUtil.joinPath(DataUtil.getForecastDir(), spec.ensureLogFile());
		FileWriter writer = null;
		PrintWriter out = null;

		if (logPath != null) {
			// An empty path is reported as error 15454 and thrown. A null path or an IOException
			// returns a null writer, so callers must check for null, as doCompute does before it
			// closes the writer.
			if (logPath.length() == 0) {
				final Object[] ARGS = { spec.ensureLogFile() };
				ErrorProcessor.notifyError(15454, ARGS, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new ModelException2(ErrorProcessor.getMessage(15454, ARGS));
			} 
			File logFile = new File(logPath);

			// An IOException is reported and leads to a null writer, so the compute still runs
			// without a log.
			try {
				writer = new FileWriter(logFile);
			} catch (IOException e) {
				writer = null;
				ErrorProcessor.notifyError(e);
			}
			if (writer != null) {
				out = new PrintWriter(writer);
			}
		}
		return out;
	}

	@Override
	public void setRunState(boolean state) {
		// The run state is kept in the forecast results registry under this Forecast, not in this
		// object.
		ProjectDataRegistry.getForecastResults().setRunState(runData, state);
	}

	@Override
	public AnalysisRunner createComputation() {
		// The runner is fetched from the Forecast on each call rather than created here.
		return getChangedSubbasins().getProjectPart();
	}

	/**
	 * Prepares the run by counting the compute steps of the meteorology and of the basin. The basin is counted twice
	 * when the forecast time splits the time window.
	 */
	@Override
	protected void prepare() {
		// For a window from hour 0 to hour 48 with a stored time at hour 24, the basin is counted
		// once for 0 to 24 and once for 24 to 48, and the meteorology count is added. A stored
		// time that is undefined or falls on the window ends gives a single basin count.
		AnalysisRunner computation = createComputation();

		computation.setComputation(this);
		TimeWindow spec = getSpecification().getTimeSettings();
		HecTime start = spec.getStartTime();
		HecTime end = spec.getEndTime();
		List<BasinElement2> basinElements = getBasinElements();

		applyMetWindow(start, end);
		int firstTotal = getMeteorology().getComputeStepCount(basinElements);
		BasinModel2 basin = getBasin();
		HecTime storedTime = getChangedSubbasins().getStoredTime();

		if (storedTime.isDefined() && storedTime.greaterThan(start) && storedTime.lessThan(end)) {
			applyTimeWindow(start, storedTime);
			firstTotal += basin.countComputeSteps(basinElements);
			applyTimeWindow(storedTime, end);
			firstTotal += basin.countComputeSteps(basinElements);
		} else {
			applyTimeWindow(start, end);
			firstTotal += basin.countComputeSteps(basinElements);
		}
		computation.setFirstTotal(firstTotal);
		applyResults(computation);
		return;
	}

	/**
	 * Progress text is handed to the runner as its name.
	 */
	private void notifyProgress(String event) {
		createComputation().setName(event);
	}

	/**
	 * Validates the time window and that the forecast and end times are aligned with the compute interval.
	 */
	@Override
	protected void validateTimeWindow() {
		// Every check runs before the method throws, so all problems are reported together. A
		// current time equal to the forecast time is only a warning, while misaligned times add an
		// error.
		TimeWindow window = getSpecification().getTimeSettings();
		int windowInterval = window.getInterval();

		int numErrors = checkTimeWindow(window.getStartTime(), window.getEndTime(), windowInterval);
		HecTime currentTime = getChangedSubbasins().getCurrentTime();
		HecTime forecastTime = getChangedSubbasins().getStoredTime();

		if (forecastTime.equalTo(currentTime)) {
			final Object[] ARGS = { DataUtil.formatDateTime(currentTime, false),
					DataUtil.formatDateTime(forecastTime, false) };
			ErrorProcessor.notifyError(15457, ARGS, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		} else if (!FileUtil.isIntervalAligned(currentTime, forecastTime, windowInterval)) {
			final Object[] ARGS = { DataUtil.formatDateTime(currentTime, false),
					DataUtil.formatDateTime(forecastTime, false), Integer.toString(windowInterval) };
			ErrorProcessor.notifyError(15455, ARGS, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			numErrors++;
		}
		HecTime endTime = getChangedSubbasins().getEndTime();

		if (!FileUtil.isIntervalAligned(forecastTime, endTime, windowInterval)) {
			final Object[] ARGS = { DataUtil.formatDateTime(forecastTime, false),
					DataUtil.formatDateTime(endTime, false), Integer.toString(windowInterval) };
			ErrorProcessor.notifyError(15456, ARGS, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			numErrors++;
		}
		if (numErrors > 0) {
			throw new ModelException2();
		}
	}

	/**
	 * Computes the forecast run.
	 */
	@Override
	protected boolean doCompute() {
		// Opened before the try block, so the finally block can close it after any outcome.
		PrintWriter writer = openLogWriter();

		HmsModelData messages = getMessages();
		messages.setWriter(writer);

		DataUtil.openMessageFile(runData.getDssFileName());

		// The wall-clock start time is stored through setCurrentTime, and it is used for the
		// elapsed-time message and for getResultTime.
		HecTime currentTime = new HecTime(0);
		try {
			final Object[] ARGS = new Object[2];
			currentTime.setCurrent();
			long computeBegin = currentTime.getTimeInMillis();
			ARGS[0] = this.notifyCompleted();
			ARGS[1] = DataUtil.formatDateTime(currentTime, true);
			ErrorProcessor.notifyError(15451, ARGS, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			setCurrentTime(currentTime);
			resetState();
			setRunCount(1);
			// Validation happens before components are attached. A failure goes to the
			// ModelException2 handler.
			validateTimeWindow();
			BasinModel2 basinModel = getBasin();
			List<BasinElement2> basinElements = getBasinElements();
			attachComponents();
			prepare();
			// prepare has just set the step total, so the progress count restarts from zero.
			createComputation().resetFirstCount();
			final String FORECASTING_PRECIPITATION_FILE = Messages.getText("FP_Forecasting_Precip_L");
			notifyProgress(FORECASTING_PRECIPITATION_FILE);
			computeMeteorology();
			ComputeSpecification specification = getSpecification();
			SimulationVariant variant = specification.toRunConfig();
			// Each pass computes the whole window. applyComputeFlags decides whether another pass
			// follows, and on pass two a basin that needs unregulated output gets its own progress
			// label.
			while (true) {
				if (getRunCount() == 2 && basinModel.isUnregulatedOutputRequired()) {
					final String FORECASTING_UNREGULATED_FILE = Messages.getText("FP_Forecasting_Unregulated_L");

					notifyProgress(FORECASTING_UNREGULATED_FILE);
				} else {
					final String FORECASTING_BASIN_FILE = Messages.getText("FP_Forecasting_Basin_L");

					notifyProgress(FORECASTING_BASIN_FILE);
				}
				TimeWindow tw = specification.getTimeSettings();
				HecTime startTime = new HecTime(tw.getStartTime());
				HecTime endTime = new HecTime(tw.getEndTime());
				// A snapshot is loaded when isDisabled returns true. A time mismatch only warns. A
				// load status of -2 warns and clears canLoadSnapshot, so element states are set up
				// without the snapshot.
				boolean canLoadSnapshot = specification.isDisabled();
				int loadStat;

				if (canLoadSnapshot) {
					Snapshot snapshot = getProject().snapshotAlbum().findSnapshot(specification.getComputeName());

					if (!startTime.equalTo(snapshot.getSnapshotTime())) {
						final Object[] ARGS_GOOD = new Object[2];
						ARGS_GOOD[0] = snapshot.getSnapshotTime().dateAndTime();
						ARGS_GOOD[1] = startTime.dateAndTime();
						notifyMessage(15311, ARGS_GOOD, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}
					// reset to snapshot state
					loadStat = basinModel.loadSnapshot(snapshot);
					if (loadStat == -2) {
						final Object[] ARGS_BAD = new Object[2];

						ARGS_BAD[0] = specification.getComputeName();
						ARGS_BAD[1] = DataUtil.formatDateTime(snapshot.getSnapshotTime(), false);
						notifyMessage(15304, ARGS_BAD, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						canLoadSnapshot = false;
					}
				}
				HecTime forecastTime = getChangedSubbasins().getStoredTime();

				// Example: window start at hour 0, specification start at hour 6, forecast time at
				// hour 24. The basin computes 0 to 6, writes a snapshot at 6, and then computes 6
				// to 24. A specification start equal to the forecast time skips the second
				// segment.
				if (specification.isRunnable() && specification.getStartTime().isDefined()
						&& specification.getStartTime().greaterThan(startTime)
						&& specification.getStartTime().lessThanEqualTo(forecastTime)) {
					// start to compute start
					applyTimeWindow(startTime, specification.getStartTime());
					notifyListeners(false);
					basinModel.initializeElementStates(basinElements, this.isComputeRequired(), startTime,
							canLoadSnapshot, variant);
					initializeBasin();
					computeBasin();

					// Save a snapshot
					loadStat = writeSnapshot(specification.getStartTime());
					if (loadStat < 0) {
						final Object[] ARGS_BAD = new Object[2];

						ARGS_BAD[0] = specification.getModelName();
						ARGS_BAD[1] = specification.getStartTime();
						notifyMessage(15305, ARGS_BAD, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}

					// compute start to forecast time
					if (specification.getStartTime().lessThan(forecastTime)) {
						applyTimeWindow(specification.getStartTime(), forecastTime);
						initializeBasin();
						// Later segments call resetComputeStates instead of
						// initializeElementStates.
						basinModel.resetComputeStates(basinElements);
						computeBasin();
					}
				} else {
					// With no split, one segment runs from the window start to the forecast time.
					// A snapshot is written at the forecast time only when getRecordPathname
					// equals AT_FORECAST_TIME.
					applyTimeWindow(startTime, forecastTime);
					notifyListeners(false);
					basinModel.initializeElementStates(basinElements,
							this.isComputeRequired(), startTime, canLoadSnapshot, variant);
					initializeBasin();
					computeBasin();
					if (specification.isRunnable()
							&& specification.getRecordPathname().equals(SaveTiming.AT_FORECAST_TIME)) {
						// Save a snapshot
						loadStat = writeSnapshot(forecastTime);
						if (loadStat < 0) {
							final Object[] ARGS_BAD = new Object[2];

							ARGS_BAD[0] = specification.getModelName();
							ARGS_BAD[1] = forecastTime;
							notifyMessage(15305, ARGS_BAD, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
					}
				}
				notifyListeners(true);
				// The part after the forecast time mirrors the first part. It splits when the
				// specification start lies after the forecast time and no later than the end time.
				if (specification.isRunnable() && specification.getStartTime().isDefined()
						&& specification.getStartTime().greaterThan(forecastTime)
						&& specification.getStartTime().lessThanEqualTo(endTime)) {
					// forecast time to compute start
					applyTimeWindow(forecastTime, specification.getStartTime());
					// The forecast's series are refreshed for the elements before any time after
					// the forecast time is computed.
					getChangedSubbasins().refreshSeries(basinElements);
					initializeBasin();
					basinModel.resetComputeStates(basinElements);
					computeBasin();

					// Save a snapshot
					loadStat = writeSnapshot(specification.getStartTime());
					if (loadStat < 0) {
						final Object[] ARGS_BAD = new Object[2];

						ARGS_BAD[0] = specification.getModelName();
						ARGS_BAD[1] = specification.getStartTime();
						notifyMessage(15305, ARGS_BAD, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
					}

					// compute start to end time
					if (specification.getStartTime().lessThan(endTime)) {
						applyTimeWindow(specification.getStartTime(), endTime);
						initializeBasin();
						basinModel.resetComputeStates(basinElements);
						computeBasin();
					}
				} else {
					// forecast to endTime
					applyTimeWindow(forecastTime, endTime);
					getChangedSubbasins().refreshSeries(basinElements);
					initializeBasin();
					basinModel.resetComputeStates(basinElements);
					computeBasin();
					if (specification.isRunnable()
							&& specification.getRecordPathname().equals(SaveTiming.AT_END_TIME)) {
						// Save a snapshot
						loadStat = writeSnapshot(endTime);
						if (loadStat < 0) {
							final Object[] ARGS_BAD = new Object[2];

							ARGS_BAD[0] = specification.getModelName();
							ARGS_BAD[1] = endTime;
							notifyMessage(15305, ARGS_BAD, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
					}
				}
				// When another pass is needed, the run count goes up and the runner restarts.
				if (basinModel.applyComputeFlags(basinElements)) {
					incrementRunCount();
					createComputation().restart();
				} else {
					break;
				}
			}
			getChangedSubbasins().setComputeTime(variant, getCurrentTime());
			storeResults();
			final String FORECASTING_DONE_FILE = Messages.getText("FP_ForecastingDone_L");
			notifyProgress(FORECASTING_DONE_FILE);
			createComputation().setComplete(true);
			HecTime timeEnd = new HecTime(0);
			timeEnd.setCurrent();
			long computeEnd = timeEnd.getTimeInMillis();
			final Object[] ARGS_GOOD = new Object[2];
			ARGS_GOOD[0] = notifyCompleted();
			ARGS_GOOD[1] = DataUtil.formatDateTime(timeEnd, true);
			ErrorProcessor.notifyError(15452, ARGS_GOOD, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

			// Integer division drops fractions. For example, 125,400 ms gives 125 s, which becomes
			// minutes 2 and seconds 5, printed as 02 and 05.
			long elapsedSeconds = (computeEnd - computeBegin) / 1000;
			int minutes = (int) elapsedSeconds / 60;
			long seconds = elapsedSeconds - (minutes * 60);
			String minuteString = String.format("%02d", minutes); //$NON-NLS-1$

			String secondString = String.format("%02d", seconds); //$NON-NLS-1$
			final Object[] ARGS_GOOD_ELAPSED = { minuteString, secondString };

			notifyMessage(15312, ARGS_GOOD_ELAPSED, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			setRunFlags(true);
			return true;
		} catch (ModelException2 ex1) {
			AnalysisRunner computation = createComputation();
			computation.setComplete(false);
			currentTime = new HecTime(0);
			currentTime.setCurrent();
			final Object[] ARGS_BAD = new Object[2];
			ARGS_BAD[0] = notifyCompleted();
			ARGS_BAD[1] = DataUtil.formatDateTime(currentTime, true);
			ErrorProcessor.notifyError(15453, ARGS_BAD, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			setRunFlags(false);
			if (ProjectDataRegistry.isLoaded()) {
				ex1.printStackTrace();
			}
		} catch (Throwable ex2) {
			AnalysisRunner computation = createComputation();
			computation.setComplete(false);
			if (ex2 instanceof OutOfMemoryError) {
				notifyMessage(100, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			} else  {
				currentTime = new HecTime(0);
				currentTime.setCurrent();
				final Object[] ARGS_BAD = { notifyCompleted(), DataUtil.formatDateTime(currentTime, true) };
				ErrorProcessor.notifyError(15453, ARGS_BAD, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			setRunFlags(false);
			if (ProjectDataRegistry.isLoaded()) {
				ex2.printStackTrace();
			}
		} finally {
			// Runs after the return true as well. The writer is detached from the messages before
			// it is closed, and the run's DSS file is closed last.
			release();
			messages.setWriter(null);
			if (writer != null) {
				writer.close();
			}
			DataUtil.initMessageFile(false);
			HecDSSFileAccess.close(runData.getDssFileName(), false);
		}
		return false;
	}

	@Override
	protected void computeBasin() {
		// Compute status is set for all elements before each basin compute in the superclass.
		List<BasinElement2> basinElements = getBasinElements();
		getBasin().determineAllComputeStatus(basinElements);
		super.computeBasin();
	}

	@Override
	public void onTimeChanged(HecTime time) {
		// Forecast values are applied to the basin elements whenever the compute time changes.
		getChangedSubbasins().applyForecastValues(time, this.getBasinElements());
	}

	@Override
	public boolean isExclusive() {
		return running;
	}

	private void notifyListeners(boolean state) {
		this.running = state;
	}

	@Override
	public MissingDataMethod getKind() {
		return getChangedSubbasins().getState();
	}

	/**
	 * Points the time series of the meteorology's gage data sources at the matching sources of the compute's data
	 * variant.
	 * 
	 * @param basinElements
	 *            list of current basin elements.
	 */
	@Override
	protected void applyDataSets(List<BasinElement2> basinElements, ComputeSpecification specification) {
		String dataName = specification.getDataVariantName();
		// A named variant that is not found gives only a warning. The null variant then matches no
		// source, and no record changes.
		DataVariant dataVariant = ProjectDataRegistry.findElementByKey(dataName);

		if (!dataName.isEmpty() && dataVariant == null) {
			Object[] ARGS = { dataName };
			ErrorProcessor.notifyError(15450, ARGS, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		DataSource2 dataSources = getMeteorology().getDataSources();

		// Gage references are set on the elements only when the run is not forced.
		if (!isForced()) {
			for (BasinElement2 basinElement : basinElements) {
				basinElement.setGageReferences(dataSources);
			}
		}
		for (Iterator<GageReference> iterator = dataSources.iterator(); iterator.hasNext();) {
			GageReference reference = iterator.next();
			DataSource3 source = Optional.ofNullable(dataVariant)
					.map(dv -> dv.findDataSource(reference.getName(), reference.getType())).orElse(null);

			if (source == null) {
				continue;
			}
			// Match!
			CropGrid table = reference.getTableData();
			DataEntry series = reference.getLookupData();
			// A grid reference is redirected through its table window, and any other reference
			// through its series pathname.
			DataSourceFactory recordID = table != null ? table.getWindow() : series.getPathname();

			// Only DSS records are redirected. Other source types keep their records.
			if (recordID.getSourceType().isDss()) {
				recordID = applyPathOverride(recordID, source,
						specification.toRunConfig().getDssFileName(), runData.getCurrentComputeName());
				if (table != null) {
					table.removeEntry(recordID.getFileName());
					table.updateEntry(recordID.getPathname());
					table.clearEntries();
				}
				if (series != null) {
					series.setSeriesUnits(recordID.getFileName());
					series.setSeriesType(recordID.getPathname());
					series.clearSeries();
				}
			}
		}
	}

	/**
	 * Creates the updated file and path name that is used to read the element time series.
	 * 
	 * @param oldRecordID
	 *            old record, whose file is used if no other is given
	 * @param newDataSource
	 *            the new data source
	 * @param simOverride
	 *            Override DSS filename if not defined
	 * @param fPart
	 *            the F-part of data path
	 * @return the modified DSS path
	 */
	private static DataSourceFactory applyPathOverride(DataSourceFactory oldRecordID, DataSource3 newDataSource, String simOverride, String fPart) {
		// The file is chosen in this order: the data source's own DSS file if it is not blank,
		// then the simulation's DSS file if it is not empty, then the old record's file.
		String fileName = newDataSource.getDssFileName();
		String newFile;

		// Use user-provided file or use simulation file or use existing file
		if (fileName == null || fileName.isBlank()) {
			if (simOverride != null && !simOverride.isEmpty()) {
				newFile = simOverride;
			} else {
				newFile = oldRecordID.getFileName();
			}
		} else {
			newFile = fileName;
		}
		String newPath;

		// Replace the F-part, cut to the length of the existing F-part
		if (newDataSource.isUseLink()) {
			// With a link, the F-part becomes the compute name cut to the old F-part's length. For
			// example, an old F-part RUN1 and the name FORECAST give FORE, while a shorter name is
			// used whole.
			DSSPathname dssPathName = new DSSPathname(newDataSource.getDssPathname());
			dssPathName.setFPart(fPart.substring(0, Math.min(dssPathName.fPart().length(), fPart.length())));
			newPath = dssPathName.getPathname();
		} else {
			newPath = newDataSource.getDssPathname();

		}
		return oldRecordID.withFileName(newFile).withPathname(newPath);
	}
}
