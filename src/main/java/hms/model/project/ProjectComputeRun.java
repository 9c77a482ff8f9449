/*
 * Runs one simulation run of a project. It validates the run and its time window, attaches the
 * basin and meteorology, and sizes the progress counter. It then computes meteorology once and the
 * basin in one or more passes, and stores the results. doCompute sets this order: it opens the log
 * writer and message file before its try block, and its finally block releases them and closes the
 * run's DSS file. Status and progress go through the AnalysisRunner that createComputation gets
 * from the RunProject. applyDataSets points gage and grid references at the overrides of the run's
 * DataVariant when those exist.
 */
package hms.model.project;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsModelData;
import hms.Messages;
import hms.model.Project;
import hms.model.ModelException2;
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
import hms.util.FileUtil;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

public class ProjectComputeRun extends Project2 {

	/**
	 * The run this compute works for. It is set once in the constructor and supplies the name,
	 * compute cache, DSS file name and last-execution time.
	 */
	private final RunProject runContext;

	public ProjectComputeRun(Project project, RunProject runProject, boolean batched) {
		super(project, runProject, batched);
		this.runContext = runProject;
		registerMessages();
	}

	/**
	 * Returns the run context itself; getName, notifyCompleted and createComputation all reach the
	 * run through this method.
	 */
	public RunProject getChangedSubbasins() {
		return runContext;
	}

	/**
	 * Supplies the run's name for the start, finish and stop notes in doCompute, and for getName.
	 */
	protected String notifyCompleted() {
		return getChangedSubbasins().getName();
	}

	@Override
	public String getName() {
		return notifyCompleted();
	}

	@Override
	public void setRunState(boolean isRunning) {
		// Running state is kept per run in the shared registry, keyed by the RunProject, not on
		// this object.
		ProjectDataRegistry.getRunResults().setRunning(runContext, isRunning);
	}

	@Override
	public AnalysisRunner createComputation() {
		// Builds nothing new: it returns the run's compute cache, which prepare and doCompute use
		// for status text and progress counts.
		return getChangedSubbasins().getComputeCache();
	}

	@Override
	protected void prepare() {
		AnalysisRunner cdb = createComputation();
		cdb.setComputation(this);
		TimeWindow subset = getSpecification().getTimeSettings();
		HecTime startTime = subset.getStartTime();
		HecTime endTime = subset.getEndTime();
		List<BasinElement2> elements = getBasinElements();
		// Meteorology steps are counted after the meteorology window is applied; the basin window
		// is applied only when the basin will be computed.
		applyMetWindow(startTime, endTime);
		int met = getMeteorology().countSteps(elements);
		// The first total is meteorology steps plus basin steps, e.g. 100 and 250 give 350. When
		// isForced is true only meteorology is counted, which matches doCompute skipping the basin
		// loop in that case.
		if (!isForced()) {
			BasinModel2 basin = getBasin();
			applyTimeWindow(startTime, endTime);
			int calc = basin.countComputeSteps(elements);
			cdb.setFirstTotal(met + calc);
		} else {
			cdb.setFirstTotal(met);
		}
		applyResults(cdb);
	}

	private void reportStatus(String message) {
		createComputation().setName(message);
	}

	@Override
	protected void validateTimeWindow() {
		ComputeSpecification compute = getSpecification();
		TimeWindow window = compute.getTimeSettings();
		int minstep = window.getInterval();
		int errorcount = checkTimeWindow(window.getStartTime(), window.getEndTime(), minstep);
		if (compute.getOptions().usesStartSnapshot()) {
			errorcount += checkSnapshot(compute);
		}
		// check split run alignment
		if (compute.getOptions().usesSaveSnapshot() && !compute.getOptions().isSaveAtEnd()) {
			// A split time counts only when it is defined and differs from the end time. Then the
			// start-to-split span and the split-to-end span must each be aligned to the interval,
			// as FileUtil.isIntervalAligned judges.
			HecTime splitTime = compute.getSaveSnapshotTime();
			if (splitTime.isDefined() && !splitTime.equalTo(window.getEndTime())) {
				if (!FileUtil.isIntervalAligned(window.getStartTime(), splitTime, minstep)) {
					Object[] args = new Object[3];
					args[0] = DataUtil.formatDateTime(window.getStartTime(), false);
					args[1] = DataUtil.formatDateTime(splitTime, false);
					args[2] = Integer.toString(minstep);
					ErrorProcessor.notifyError(15309, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errorcount++;
				}
				if (!FileUtil.isIntervalAligned(splitTime, window.getEndTime(), minstep)) {
					Object[] args = new Object[3];
					args[0] = DataUtil.formatDateTime(splitTime, false);
					args[1] = DataUtil.formatDateTime(window.getEndTime(), false);
					args[2] = Integer.toString(minstep);
					ErrorProcessor.notifyError(15310, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errorcount++;
				}
			}
		}
		if (errorcount > 0) {
			throw new ModelException2();
		}
	}

	@Override
	protected boolean doCompute() {
		// Created before the try so the finally block can release them; the log writer is the
		// message sink for the whole run.
		PrintWriter logFile = openLogWriter();
		HmsModelData messager = getMessages();
		messager.setWriter(logFile);
		DataUtil.openMessageFile(runContext.getDssFileName());
		HecTime startTime = new HecTime(0);
		try {
			Object[] fmt = new Object[2];
			// The wall-clock start is kept in milliseconds for the elapsed-time note at the end.
			startTime.setCurrent();
			long started = startTime.getTimeInMillis();
			fmt[0] = notifyCompleted();
			fmt[1] = DataUtil.formatDateTime(startTime, true);
			reportCoded(15301, fmt, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

			// Resetting state and setting the run count to 1 comes before validation, so a
			// repeated compute starts again at pass one; a validation failure lands in the
			// ModelException2 catch.
			resetState();
			setRunCount(1);
			validateTimeWindow();

			reportStatus(Messages.getText("CP_Preparing_Models_L"));

			BasinModel2 basin = getBasin();
			List<BasinElement2> elements = getBasinElements();
			// attachComponents runs before prepare and throws if the run or the basin has errors,
			// so prepare only sizes a run that passed those checks.
			attachComponents();
			prepare();
			// prepare set the first total; the count is reset so progress starts from zero.
			createComputation().resetFirstCount();

			reportStatus(Messages.getText("CP_Computing_Precip_L"));
			computeMeteorology();

			if (!isForced()) {
				// repeat the basin compute while the basin asks for another pass
				do {
					// On the second pass the status text names the reason for the rerun, and
					// regulated elements take precedence over sediment.
					if (getRunCount() == 2 && basin.hasRegulatedElements()) {
						reportStatus(Messages.getText("CP_Computing_Unregulated_L"));
					} else if (getRunCount() == 2 && basin.hasSediment()) {
						reportStatus(Messages.getText("CP_Computing_Basin_Sediment_L"));
					} else {
						reportStatus(Messages.getText("CP_Computing_Basin_L"));
					}
					ComputeSpecification compute = getSpecification();
					TimeWindow window = compute.getTimeSettings();
					HecTime start = new HecTime(window.getStartTime());
					SimulationVariant simvar = compute.getSimulationVariant();
					boolean createwarning = compute.getOptions().usesStartSnapshot();
					// With a start snapshot, a time mismatch only warns. A -2 from loadSnapshot
					// warns and clears the flag that is passed to initializeElementStates.
					if (createwarning) {
						Snapshot snap = getProject().snapshotAlbum().findSnapshot(compute.getStartSnapshotName());
						if (!start.equalTo(snap.getSnapshotTime())) {
							Object[] fmt2 = new Object[2];
							fmt2[0] = snap.getSnapshotTime().dateAndTime();
							fmt2[1] = start.dateAndTime();
							reportCoded(15311, fmt2, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
						if (basin.loadSnapshot(snap) == -2) {
							Object[] fmt2 = new Object[2];
							fmt2[0] = compute.getStartSnapshotName();
							fmt2[1] = DataUtil.formatDateTime(snap.getSnapshotTime(), false);
							reportCoded(15304, fmt2, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
							createwarning = false;
						}
					}
					// Split run, used only when the save time lies strictly between start and end.
					// The basin is computed up to the save time and the snapshot is written.
					// Compute states are then reset and the basin is computed from the save time
					// to the end. Finally the full window is set again.
					if (compute.isSaveSnapshot() && compute.getSaveSnapshotTime().isDefined() && compute.getSaveSnapshotTime().greaterThan(start) && compute.getSaveSnapshotTime().lessThan(window.getEndTime())) {
						applyTimeWindow(start, compute.getSaveSnapshotTime());
						basin.initializeElementStates(elements, isComputeRequired(), start, createwarning, simvar);
						initializeBasin();
						computeBasin();
						if (writeSnapshot(compute.getSaveSnapshotTime()) < 0) {
							Object[] fmt2 = new Object[2];
							fmt2[0] = compute.getSaveSnapshotName();
							fmt2[1] = compute.getSaveSnapshotTime();
							reportCoded(15305, fmt2, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
						}
						applyTimeWindow(compute.getSaveSnapshotTime(), window.getEndTime());
						initializeBasin();
						basin.resetComputeStates(elements);
						computeBasin();
						applyTimeWindow(window.getStartTime(), window.getEndTime());
					} else {
						// Unsplit run: the whole window is computed in one go, and the snapshot is
						// written at the end time if a save was asked for.
						applyTimeWindow(start, window.getEndTime());
						basin.initializeElementStates(elements, isComputeRequired(), start, createwarning, simvar);
						initializeBasin();
						computeBasin();
						if (compute.isSaveSnapshot()) {
							if (writeSnapshot(window.getEndTime()) < 0) {
								Object[] fmt2 = new Object[2];
								fmt2[0] = compute.getSaveSnapshotName();
								fmt2[1] = window.getEndTime();
								reportCoded(15306, fmt2, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
							}
						}
					}
					// A true result asks for another pass: the run count rises and the runner
					// restarts progress. Otherwise the loop ends.
					if (basin.applyComputeFlags(elements)) {
						incrementRunCount();
						createComputation().restart();
					} else {
						break;
					}
				} while (true);
			}
			getChangedSubbasins().setLastExecution(getCurrentTime());
			storeResults();
			reportStatus(Messages.getText("CP_ComputingDone_L"));
			createComputation().setComplete(true);
			HecTime endtime = new HecTime(0);
			endtime.setCurrent();
			long stoptime = endtime.getTimeInMillis();
			Object[] fmt3 = new Object[2];
			fmt3[0] = notifyCompleted();
			fmt3[1] = DataUtil.formatDateTime(endtime, true);
			reportCoded(15302, fmt3, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			// Whole seconds are split into minutes and seconds, e.g. 125000 ms gives 125 s, which
			// is 2 minutes and 5 seconds, shown as 02 and 05.
			long elapsed = (stoptime - started) / 1000;
			int minutes = (int) elapsed / 60;
			long seconds = elapsed - (60 * minutes);
			Object[] time = new Object[2];
			time[0] = String.format("%02d", minutes); //$NON-NLS-1$
			time[1] = String.format("%02d", seconds); //$NON-NLS-1$
			reportCoded(15312, time, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			setRunFlags(true);

			return true;
		} catch (ModelException2 error) {
			createComputation().setComplete(false);
			HecTime stalled = new HecTime(0);
			stalled.setCurrent();
			Object[] fmt4 = new Object[2];
			fmt4[0] = notifyCompleted();
			fmt4[1] = DataUtil.formatDateTime(stalled, true);
			reportCoded(15303, fmt4, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			setRunFlags(false);
			if (ProjectDataRegistry.isLoaded()) {
				error.printStackTrace();
			}
			return false;
		} catch (Throwable error) {
			createComputation().setComplete(false);
			// Out of memory gets its own message in place of the timestamped stop note.
			if (error instanceof OutOfMemoryError) {
				reportCoded(100, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			} else {
				HecTime stalled = new HecTime(0);
				stalled.setCurrent();
				Object[] fmt5 = new Object[2];
				fmt5[0] = notifyCompleted();
				fmt5[1] = DataUtil.formatDateTime(stalled, true);
				reportCoded(15303, fmt5, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			}
			setRunFlags(false);
			if (ProjectDataRegistry.isLoaded()) {
				error.printStackTrace();
			}
			return false;
		} finally {
			// Runs on success and on failure alike. The writer is detached from the messager
			// before the log is closed, and the run's DSS file is closed last.
			refreshReferences();
			release();
			messager.setWriter((PrintWriter) null);
			logFile.close();
			DataUtil.initMessageFile(false);
			HecDSSFileAccess.close(runContext.getDssFileName(), false);
		}
	}

	@Override
	public void attachComponents() {
		// A run that fails its own validation is reported and stops the compute before the parent
		// attaches any components.
		if (getChangedSubbasins().validate() > 0) {
			Object[] subs = new Object[1];
			subs[0] = getChangedSubbasins().getName();
			ErrorProcessor.notifyError(14957, subs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			String msg = ErrorProcessor.getMessage(14957, subs);
			throw new ModelException2(msg);
		}
		super.attachComponents();
		// The elements reported their own errors when the basin validated them.
		if (getBasin().hasErrors()) {
			throw new ModelException2();
		}
	}

	@Override
	protected void applyDataSets(List<BasinElement2> elements, ComputeSpecification spec) {
		// Each element first gets the meteorology's data sources. Then each grid or gage reference
		// either takes the file and path of the matching DataVariant source or has its override
		// cleared.
		DataSource2 model = getMeteorology().getDataSources();
		for (BasinElement2 element : elements) {
			element.setGageReferences(model);
		}
		// A null variant means no overrides, so every grid and gage reference with data has its
		// override cleared.
		DataVariant data = ProjectDataRegistry.findElementByKey(spec.getDataKey());
		for (Iterator iter = model.iterator(); iter.hasNext();) {
			GageReference ref = (GageReference) iter.next();
			// type 2 refers to a grid source, type 0 to a gage entry
			if (ref.getType().getDataType() == 2) {
				CropGrid grid = ref.getTableData();
				if (grid != null) {
					DataSourceFactory entry = grid.getWindow();
					if (data != null) {
						DataSource3 ds = data.findDataSource(grid.getName(), grid.getType());
						// The override applies only when the reference's own source is DSS and the
						// variant has a source with the same name and type; otherwise it is
						// cleared.
						if (entry.getSourceType().isDss() && ds != null) {
							grid.setOverrideFile(ds.getDssFileName());
							grid.setOverridePath(ds.getDssPathname());
							grid.applyOverride();
						} else {
							grid.clearOverride();
						}
					} else {
						grid.clearOverride();
					}
				}
			} else if (ref.getType().getDataType() == 0) {
				DataEntry entry = ref.getLookupData();
				if (entry != null) {
					DataSourceFactory table = entry.getPathname();
					if (data != null) {
						DataSource3 ds = data.findDataSource(entry.getName(), entry.getGageType());
						if (table.getSourceType().isDss() && ds != null) {
							entry.setOverrideFile(ds.getDssFileName());
							entry.setOverridePath(ds.getDssPathname());
							entry.applyOverride();
						} else {
							entry.clearOverride();
						}
					} else {
						entry.clearOverride();
					}
				}
			}
		}
	}

}
