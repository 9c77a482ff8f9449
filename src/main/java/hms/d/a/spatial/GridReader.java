/*
 * Writes gridded simulation results into an HDF file and reads them back as SpatialVariable
 * records. write() lays out the file under one lock and starts a background writer thread. It
 * creates one time group per distinct write interval and one dataset per variable under
 * /results/<subbasin>, sized as steps by cells. queueWrites() then buffers each step's values and
 * passes full or final batches to that thread through the pending queue, so write() must run first
 * to fill timeGroups, lastEnd and buffer. The read methods find rows with the same TimeGroup step
 * arithmetic, and clear() drains the queue, stops the thread and closes the file.
 */
package hms.d.a.spatial;

import hec.data.Units;
import hec.heclib.util.HecTime;

import hms.hdf.DataAccessException;
import hms.hdf.DataLoader;
import hms.hdf.GroupHandle;
import hms.hdf.ResultsReader;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.project.ElementType;
import hms.model.project.Project2;
import hms.cache.ResultsDataSource;
import hms.stats.spatial.SpatialVariableNames;
import hms.util.TimeConverter;

import java.nio.file.Paths;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Reads/writes to the HDF file with a specific structure for results. */
public class GridReader implements ResultsDataSource {
	
	private static final Logger logger = Logger.getLogger(GridReader.class.getName());
	
	private final DataLoader file;
	
	/**
	 * Time groups keyed by "time<interval>", e.g. "time60" for a 60-minute interval; shared by the
	 * write and read paths and cleared by write() and getRecords() before being rebuilt.
	 */
	private final Map<String, TimeGroup> timeGroups = new HashMap<>();
	
	/**
	 * Created on the first write() and reused by later calls; clear() sets it back to null.
	 */
	private SpatialBuffer buffer = null;

	/**
	 * Read by the writer thread's loop; it becomes false only through the task clear() queues, so
	 * tasks queued before that still run.
	 */
	boolean writing = false;
	
	/**
	 * FIFO queue of tasks run one at a time by the writer thread; each write task takes the file
	 * lock itself.
	 */
	final BlockingQueue<Runnable> pending = new LinkedBlockingQueue<>();

	/**
	 * End time of the latest write(); queueWrites() flushes a variable's buffer once the
	 * variable's time reaches it.
	 */
	private HecTime lastEnd;

	/**
	 * Read and replaced while synchronized on this instance; WriterThread swaps in a new thread
	 * when interrupted.
	 */
	Thread writerThread = null;

	public GridReader(String filename, boolean create) {
		if (filename == null) {
			throw new NullPointerException("HDF filename cannot be null.");
		}
		// Only the parent directory is checked here; opening or creating the file itself is left
		// to DataLoader.
		if (!Paths.get(filename).toAbsolutePath().getParent().toFile().exists()) {
			throw new IllegalArgumentException("Parent directory of file does not exist: " 
					+ Paths.get(filename).toAbsolutePath());
		}
		file = new DataLoader(filename, create);
	}

	/**
	 * Prepares the file for a run: starts the writer thread if none exists yet, then under the
	 * file lock rebuilds the time groups and variable datasets. Returns false when the lock yields
	 * null or either step reports failure.
	 */
	public boolean write(Project2 project, Collection<SpatialVariable> variables) {
		synchronized (this) {
			if (writerThread == null) {
				writing = true;
				writerThread = new Thread(new WriterThread(this), "Spatial Results Writing Thread");
				writerThread.start();
			}
		}
		// The first stored time is one interval after the project start, e.g. start 00:00 with a
		// 60-minute interval gives 01:00.
		ZonedDateTime startOfComputations = TimeConverter.toZonedDateTime(project.getStartTime())
				.plusMinutes(project.getInterval());
		ZonedDateTime endOfComputations = TimeConverter.toZonedDateTime(project.getEndTime());
		lastEnd = project.getEndTime();
		// The buffer capacity is computed from the project of the first call only.
		if (buffer == null) {
			buffer = new SpatialBuffer(computeBufferCapacity(project));
		}
		Boolean result = file.withLock(() -> {
				timeGroups.clear();
				return writeBatch(startOfComputations, endOfComputations,
						countCellsPerSubbasin(project, variables), variables);
		});
		return result != null && result;
	}

	/**
	 * Returns how many time steps each variable's buffer holds: the settings array buffer length
	 * divided by the total cell count, at least 1 and at most the step count. Non-gridded
	 * subbasins count as one cell. Example: 1,000,000 over 2,000 cells gives 500, and a 300-step
	 * run caps it at 300.
	 */
	private int computeBufferCapacity(Project2 project) {
		List<BasinElement2> subbasins = project.getBasin().getElementsOf(ElementType.SUBBASIN);
		int cellCount = 0;
		for (BasinElement2 subbasin : subbasins) {
			if (((Subbasin) subbasin).isGridded()) {
				cellCount += ((Subbasin) subbasin).getGridCells().getElementCount();
			} else {
				cellCount++;
			}
		}
		int byteLimit = 0;
		// With no cells the limit stays 0 and is raised to 1 below.
		if (cellCount > 0) {
			byteLimit = ProjectDataRegistry.getSettings().getArrayBufferLength() / cellCount;
		}
		if (byteLimit < 1) {
			byteLimit = 1;
		}
		if (project.getStepCount() < byteLimit) {
			byteLimit = (int) project.getStepCount();
		}
		return byteLimit;
	}

	/**
	 * Maps each source name to its dataset column count: 1 for a single-cell subbasin, else the
	 * grid's element count. A source that is not a Subbasin is logged and left out, which makes
	 * writeVariables skip it; a repeated source name overwrites the same entry.
	 */
	private Map<String, Integer> countCellsPerSubbasin(Project2 project, Collection<SpatialVariable> variables) {
		Map<String, Integer> subbasinCellCounts = new HashMap<>();
		for (SpatialVariable variable : variables) {
			BasinElement2 subbasin = project.getBasin().findElementByName(variable.getSourceName());
			if (!(subbasin instanceof Subbasin)) {
				logger.log(Level.SEVERE, () -> "Unable to find subbasin: " + variable.getSourceName());
				continue;
			}
			if (((Subbasin) subbasin).isSingleCell()) {
				subbasinCellCounts.put(variable.getSourceName(), 1);
			}
			else {
				subbasinCellCounts.put(variable.getSourceName(),
						((Subbasin) subbasin).getGridCells().getElementCount());
			}
		}
		return subbasinCellCounts;
	}

	/** Buffers each variable and queues a write once its buffer is full or the end time is reached */
	public boolean queueWrites(Collection<SpatialVariable> variables) {
		List<WriteBatch> batches = new ArrayList<>();
		for (SpatialVariable variable : variables) {
			// The group must already exist from write(); a missing one makes the next line throw
			// NullPointerException.
			TimeGroup timeGroup = timeGroups.get(TimeGroup.groupNameOf(variable.getWriteInterval()));
			ZonedDateTime variableTime = TimeConverter.toZonedDateTime(variable.getTime());
			// This counts minutes, not steps; only times on the interval grid are buffered, e.g.
			// start 01:00, interval 60, time 03:00 gives 120, and 120 % 60 == 0.
			long stepsFromStart = Duration.between(timeGroup.getStart(), variableTime).toMinutes();
			// Precedence makes this (on grid && buffer now full) || at or past lastEnd, so
			// buffer.add runs only for on-grid times, and an off-grid time at the end still
			// flushes what is buffered without adding itself. Building a WriteBatch drains the
			// buffer, restarting its count at zero.
			if ((stepsFromStart >= 0 && stepsFromStart % variable.getWriteInterval() == 0)
					&& buffer.add(variable)
					|| lastEnd.lessThanEqualTo(variable.getTime())) {
				batches.add(new WriteBatch(variable, buffer));
			}
		}
		if (!batches.isEmpty()) {
			// The task captures the drained batches and runs later on the writer thread, so this
			// method does not wait for the disk writes.
			pending.add(() -> file.withLock(() -> {
				for (WriteBatch batch : batches) {
					// The empty comment targets the plain "/results/<subbasin>/<name>" dataset
					// that writeVariables created.
					ResultsReader results = file.getDataset(resultPath(batch.subbasinId, 
							batch.variableType, ""));
					// The batch ends at the row of its newest time. Example: start 01:00, interval
					// 60, time 05:00 gives 240 / 60 + 1 = 5 steps, so endIndex 4; with 5 buffered
					// rows startIndex is 0 and rows 0 to 4 are written.
					long endIndex = TimeGroup.countSteps(
							timeGroups.get(TimeGroup.groupNameOf(batch.interval)).getStart(),
							TimeConverter.toZonedDateTime(batch.time), batch.interval) - 1;
					long startIndex = endIndex - batch.count + 1;
					// Skips this batch only; later batches in this list are still written.
					if (startIndex < 0) {
						continue;
					}
					results.writeFloats(startIndex, endIndex, results.getDatasetName(), 
							batch.values);
				}
				return true;
			}));
		}
		// Always true; failures inside the queued task are not reported back here.
		return true;
	}

	private Boolean writeBatch(ZonedDateTime startOfComputations, ZonedDateTime endOfComputations,
			Map<String, Integer> subbasinCellCounts, Collection<SpatialVariable> variables) 
					throws DataAccessException {
		// Short-circuit: no variable datasets are created when any time group failed to write.
		return initTimeGroups(startOfComputations, endOfComputations, variables) 
			&& writeVariables(startOfComputations, endOfComputations, subbasinCellCounts, variables);
	}

	/**
	 * Writes one time group per distinct interval, all sharing the same start and end. The &= does
	 * not stop at a failure, so every group is still attempted and registered.
	 */
	private boolean initTimeGroups(ZonedDateTime startOfComputations, ZonedDateTime endOfComputations,
			Collection<SpatialVariable> variables) {
		boolean initSucceeded = true;
		Set<Integer> intervals = new HashSet<>();
		for (SpatialVariable variable : variables) {
			intervals.add(variable.getWriteInterval());
		}
		for (int interval : intervals) {
			TimeGroup timeGroup = new TimeGroup(file, interval);
			timeGroup.setStart(startOfComputations);
			timeGroup.setEnd(endOfComputations);
			initSucceeded &= timeGroup.writeTimeGroup();
			timeGroups.put(timeGroup.getGroupName(), timeGroup);
		}
		return initSucceeded;
	}

	/**
	 * Creates a steps-by-cells dataset per variable, passing the buffer capacity as the last
	 * argument, and returns true if at least one variable got that far; an empty collection or
	 * all-skipped variables give false. Any failure is rethrown as DataAccessException naming the
	 * source.
	 */
	private boolean writeVariables(ZonedDateTime startOfComputations, ZonedDateTime endOfComputations,
			Map<String, Integer> subbasinCellCounts, Collection<SpatialVariable> variables) throws DataAccessException {
		boolean initSucceeded = false;
		GroupHandle resultsGroup = file.getOrCreateGroup("results", null);
		for (SpatialVariable variable : variables) {
			GroupHandle subbasinGroup = file.getOrCreateGroup(variable.getSourceName(), resultsGroup);
			// A variable whose source did not resolve to a subbasin has no entry and is skipped.
			Integer cellCount = subbasinCellCounts.get(variable.getSourceName());
			if (cellCount == null) {
				continue;
			}

			try {
				// Clears "<name>-<comment>" datasets from the subbasin group before the plain
				// dataset is created.
				removeVariables(SpatialVariableNames.toStandardName(variable.getType()), subbasinGroup);
				ResultsReader variableDataset = file.createDataset(SpatialVariableNames.toStandardName(variable.getType()), 
						TimeGroup.countSteps(startOfComputations, endOfComputations, variable.getWriteInterval()),
						cellCount, subbasinGroup, buffer.getCapacity());
				// Attributes are written only when the dataset has none, so a reused dataset keeps
				// its existing ones.
				if (!variableDataset.hasAttributes()) {
					// The ":::" joins two paths, e.g.
					// "/external_variables/A:::/time_group/time60"; toRecord splits on it to find
					// the time group.
					variableDataset.setAttribute("coordinates", externalVariablesPath(variable.getSourceName()) + ":::" + timeGroupPath(TimeGroup.groupNameOf(variable.getWriteInterval())));
					variableDataset.setAttribute("dss_data_type", variable.getDataType().toString());
					variableDataset.setAttribute("units", variable.getUnits());
					variableDataset.setAttribute("missing_value", String.valueOf(-3.4028234663852886E38));
				}
				initSucceeded = true;
			} catch (Exception e) {
				throw new DataAccessException("Unable to write variable: " + variable.getSourceName(), e);
			}
		}
		return initSucceeded;
	}

	/**
	 * Deletes datasets named "<varName>-<anything>"; names without a hyphen, including varName
	 * itself, are kept.
	 */
	private void removeVariables(String varName, GroupHandle timeGroup) throws DataAccessException {
		for (String tableName : timeGroup.getDatasets().keySet()) {
			if (tableName.contains("-") && tableName.split("-")[0].equals(varName)) {
				file.deleteObject(tableName, timeGroup);
			}
		}
	}

	private String timeGroupPath(String groupName) {
		return "/time_group/" + groupName;
	}

	private String externalVariablesPath(String sourceName) {
		return "/external_variables/" + sourceName;
	}

	/**
	 * Builds "/results/<subbasin>/<standard name>", adding "-<comment>" only for a non-empty
	 * comment, e.g. subbasin "A" with comment "x" ends in "-x".
	 */
	public static String resultPath(String subbasinId, SpatialVariableType type, String comment) {
		String path = "/results/" + subbasinId + "/" + SpatialVariableNames.toStandardName(type);
		if (comment != null && !comment.isEmpty()) {
			path += "-" + comment;
		}
		return path;
	}

	@Override
	public Collection<SpatialVariable> getRecords() {
		return file.withLock(() -> {
			// Clearing makes toRecord reload every time group from the file, replacing groups
			// built by write().
			timeGroups.clear();
			List<SpatialVariable> variables = new ArrayList<>();
			GroupHandle results = file.getOrCreateGroup("results", null);
			Collection<GroupHandle> basinGroups = results.getGroups().values();
			for (GroupHandle basinGroup : basinGroups) {
				for (ResultsReader variableDataset : basinGroup.getDatasets().values()) {
					variables.add(toRecord(variableDataset));
				}
			}
			variables.sort(null); // natural order of the variables
			return variables;
		});
	}

	/**
	 * Builds a record from a dataset's name and attributes and registers its time group as a side
	 * effect. With coordinates ending "/time_group/time60" the split yields "time60", and the path
	 * "/results/A/<name>" yields source "A". The interval comes from the group name; the start
	 * time is read from the file on first use.
	 */
	private SpatialVariable toRecord(ResultsReader dataset) {
		SpatialVariable variable = new SpatialVariable(
				SpatialVariableNames.fromStandardName(dataset.getDatasetName()));
		String coordinates = (String) dataset.getAttribute("coordinates");
		if (coordinates != null) {
			String timeGroup = coordinates.split(":::")[1].split("/")[2];
			timeGroups.computeIfAbsent(timeGroup, key -> new TimeGroup(file, timeGroup));
			variable.setSourceName(dataset.getPath().split("/")[2]);
			variable.setWriteInterval(timeGroups.get(timeGroup).getIndex());
			variable.setTime(TimeConverter.toHecTime(timeGroups.get(timeGroup).getStart()));
		}

		String units = (String) dataset.getAttribute("units");
		if (units != null) {
			// These listed units set unit system 1 or 2 directly; any other unit goes to the
			// library lookup.
			if (units.equalsIgnoreCase("DEGF-D") || units.equalsIgnoreCase("FT/S")
					|| units.equalsIgnoreCase("MG/L") || units.equalsIgnoreCase("IN HG")
					|| units.equalsIgnoreCase("LANG/MIN") || units.equalsIgnoreCase("MPH")
					|| units.equalsIgnoreCase("BTU/FT2"))
				variable.setUnitSystem(1);
			else if (units.equalsIgnoreCase("DEGC-D") || units.equalsIgnoreCase("M")
					|| units.equalsIgnoreCase("M/S") || units.equalsIgnoreCase("KPA")
					|| units.equalsIgnoreCase("WATT/M2") || units.equalsIgnoreCase("KPH")
					|| units.equalsIgnoreCase("J/M2"))
				variable.setUnitSystem(2);
			else {
				variable.setUnitSystem(Units.getUnitSystemForUnits(units));
			}
		}
		return variable;
	}

	/**
	 * Uses any loaded group whose interval matches; if none, reads the variable's dataset through
	 * toRecord, which registers the group, then looks it up by name.
	 */
	public NavigableSet<ZonedDateTime> getTimes(SpatialVariable spatialVariable) {
		return file.withLock(() -> {
			TimeGroup timeGroup = null;
			for (TimeGroup timeGroupTemp : timeGroups.values()) {
				if (timeGroupTemp.getIndex() == spatialVariable.getWriteInterval()) {
					timeGroup = timeGroupTemp;
					break;
				}
			}
			if (timeGroup == null) {
				toRecord(file.getDataset(resultPath(spatialVariable.getSourceName(),
						spatialVariable.getType(), spatialVariable.getComment())));
				timeGroup = timeGroups.get(TimeGroup.groupNameOf(spatialVariable.getWriteInterval()));
			}
			return timeGroup.getTimes();
		});
	}

	/**
	 * Reads every variable even after one fails; returns false if any read gave null or the lock
	 * returned null.
	 */
	@Override
	public boolean addRecords(Collection<SpatialVariable> variables) {
		Boolean b = file.withLock(() -> {
			boolean valuesRead = true;
			for (SpatialVariable variable : variables) {
				float[] values = readAllValues(variable);
				if (values != null) {
					variable.allocateValues(values.length);
					variable.setValues(values, variable.getUnits());
				} else {
					valuesRead = false;
				}
			}
			return valuesRead;
		});
		return b != null && b.booleanValue();
	}

	/**
	 * Reads the single row for the variable's own time. Example: start 01:00, interval 60, time
	 * 03:00 gives 120 / 60 + 1 = 3 steps, so index 2. Times before the start or past the last step
	 * throw DataAccessException.
	 */
	public float[] readAllValues(SpatialVariable spatialVariable) {
		return file.withLock(() -> {
			ResultsReader variableDataset = file.getDataset(resultPath(spatialVariable.getSourceName(),
					spatialVariable.getType(), spatialVariable.getComment()));
			TimeGroup timeGroup = timeGroups.get(TimeGroup.groupNameOf(spatialVariable.getWriteInterval()));
			if (timeGroup == null) {
				toRecord(file.getDataset(resultPath(spatialVariable.getSourceName(), spatialVariable.getType(),
						spatialVariable.getComment())));
				timeGroup = timeGroups.get(TimeGroup.groupNameOf(spatialVariable.getWriteInterval()));
			}
			long intervalCount = TimeGroup.countSteps(timeGroup.getStart(),
					TimeConverter.toZonedDateTime(spatialVariable.getTime()), spatialVariable.getWriteInterval());
			long index = intervalCount - 1;
			if (index < 0 || index >= timeGroup.getStepCount()) {
				throw new DataAccessException("Unable to read " + spatialVariable + " at time "
						+ spatialVariable.getTime() + " is outside of dataset time bounds ("
						+ timeGroup.getStart() + "-" + timeGroup.getEnd() + ")");
			}
			return variableDataset.readFloats(index, variableDataset.getDatasetName());
		});
	}

	/**
	 * Passes the start and end row indices for startTime and endTime to readFloatRange, using the
	 * same step arithmetic as readAllValues; only the start index is checked against the group's
	 * bounds.
	 */
	@Override
	public float[] aggregate(SpatialVariable spatialVariable, ZonedDateTime startTime, ZonedDateTime endTime) {
		return file.withLock(() -> {
			ResultsReader variableDataset = file.getDataset(resultPath(spatialVariable.getSourceName(),
					spatialVariable.getType(), spatialVariable.getComment()));
			TimeGroup timeGroup = timeGroups.get(TimeGroup.groupNameOf(spatialVariable.getWriteInterval()));
			if (timeGroup == null) {
				toRecord(file.getDataset(resultPath(spatialVariable.getSourceName(), spatialVariable.getType(),
						spatialVariable.getComment())));
				timeGroup = timeGroups.get(TimeGroup.groupNameOf(spatialVariable.getWriteInterval()));
			}
			// If no time group is found, start and end stay 0 with stepCount 1, so row 0 is
			// requested.
			long stepCount = 1;
			long start = 0;
			long end = 0;
			if (timeGroup != null) {
				start = TimeGroup.countSteps(
						timeGroup.getStart(), startTime, spatialVariable.getWriteInterval()) - 1;
				end = TimeGroup.countSteps(
						timeGroup.getStart(), endTime, spatialVariable.getWriteInterval()) - 1;
				stepCount = timeGroup.getStepCount();
			}
			if (start < 0 || start >= stepCount) {
				throw new DataAccessException("Unable to read " + spatialVariable + " at time "
						+ spatialVariable.getTime() + " is outside of dataset time bounds ("
						+ timeGroup.getStart() + "-" + timeGroup.getEnd() + ")");
			}
			return variableDataset.readFloatRange(start, end, variableDataset.getDatasetName());
		});
	}

	@Override
	public void clear() {
		buffer = null;
		// Queued behind any pending write tasks, so those finish before the writer loop sees
		// writing become false.
		pending.add(() -> writing = false);
		Thread thread;
		synchronized (this) {
			thread = writerThread;
		}
		// Joining from the writer thread itself would wait forever, so that case skips the join.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		file.closeFile();
	}
}
