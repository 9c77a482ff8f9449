/*
 * Supplies air temperature from a named temperature grid by averaging the grid cells that cover
 * each element's geometry. applyValues walks the project's time steps, fills each element's air
 * temperature series and feeds daily accumulators. The getValue, getAverage, getMinimum and
 * getMaximum methods and their array forms answer per-geometry queries from time windows and
 * caches that are rebuilt when the window changes. The grid name is guarded by nameLock. Changing
 * the name reattaches a TemperatureGridListener, whose events call refresh to drop every cache.
 * All windows are sampled shifted by timeOffset, which only resetCounts sets, so resetCounts must
 * run before values are read for the shift to apply.
 */
package hms.model.met.temperature;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.grid.FloatGrid;
import hms.model.CellIndexCache;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.Subbasin;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.TimeWindow;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.data.timeshift.TimeShiftType;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetMethod;
import hms.model.met.MetModel;
import hms.model.met.TimeShiftable;
import hms.model.project.Project2;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class GriddedTemperatureComponent extends AirTemperatureMethod implements TimeShiftable {
	/**
	 * Selected time-shift method; starts as NONE and is shared by reference with the source in the
	 * copy constructor.
	 */
	private TimeShiftMethod gridSelection;

	/**
	 * Minutes by which sampling is shifted against model time; zero until resetCounts copies
	 * getTimeShift into it.
	 */
	private int timeOffset;
	private String gridName;
	private TemperatureGridListener gridListener;
	/**
	 * Guards every read and write of gridName.
	 */
	private final ReentrantLock nameLock;
	/**
	 * Volatile because getTransform reads it without locking; it is rebuilt when null or disabled.
	 */
	private volatile CellIndexCache transformCache;

	// Local state for fast retrieval of temperature
	private TimeWindow pointWindow;
	/**
	 * Day-long window from midnight plus timeOffset, reused by getAverages and applyToBasins until
	 * the day changes.
	 */
	private TimeWindow dayWindow;
	/**
	 * Filled together with spanWindowB from one samplePair call over the same day; either span
	 * getter rebuilds both.
	 */
	private TimeWindow spanWindowA;
	private TimeWindow spanWindowB;

	/**
	 * Per-geometry results for pointWindow; each map below belongs to one window and is cleared
	 * when that window is rebuilt, and all are cleared by reset.
	 */
	private final Map<Element2,Double> valueCache = new HashMap<>();
	private final Map<Element2,Double> weightCache = new HashMap<>();
	private final Map<Element2,Double> spanCacheA = new HashMap<>();
	private final Map<Element2,Double> spanCacheB = new HashMap<>();

	/**
	 * No grid is attached until a name is set through setLapseName.
	 */
	GriddedTemperatureComponent(MetModel parent) {
		super(parent);
		nameLock = new ReentrantLock();
		gridName = "";
		gridListener = null;
		gridSelection = TimeShiftMethod.create(TimeShiftType.NONE);
	}

	/**
	 * Attaches a new listener to the source's grid; windows, caches and timeOffset start empty or
	 * zero.
	 */
	GriddedTemperatureComponent(GriddedTemperatureComponent rhs, MetModel parent) {
		super(rhs, parent);
		nameLock = new ReentrantLock();
		gridName = rhs.getParameterString();
		loadGrid(gridName);
		gridSelection = rhs.gridSelection;
	}

	/**
	 * Called by the grid listener on any change to the temperature grid; the caches are dropped.
	 */
	void refresh() {
		reset();
	}

	@Override
	public void reset() {
		super.reset();

		// Disabling the cell index cache makes the next getTransform build a new one from the
		// current grid's indexer.
		if (transformCache != null) {
			transformCache.disable();
		}
		valueCache.clear();
		weightCache.clear();
		spanCacheA.clear();
		spanCacheB.clear();
	}

	@Override
	public AirTemperatureType getTemperatureType() {
		return AirTemperatureType.GRID_TEMPERATURE;
	}

	@Override
	public boolean isPointBased() {
		return false;
	}

	@Override
	public boolean isDefined2() {
		return true;
	}

	@Override
	public synchronized TemperatureTimeSeriesMethod createMet(MetComponent parent) {
		// Each new element is a GridTemperature bound to the model's data sources.
		TemperatureTimeSeriesMethod element = new GridTemperature(parent, getUnitSystem());
		element.setDataSource(getModel().getDataSources());
		return element;
	}

	@Override
	public synchronized TemperatureTimeSeriesMethod copyMet(TemperatureTimeSeriesMethod src, MetComponent parent) {
		// The cast requires src to be a GridTemperature; the copy takes the parent's name.
		TemperatureTimeSeriesMethod dup = new GridTemperature((GridTemperature) src, parent);
		dup.setName(parent.getName());
		return dup;
	}

	@Override
	public int sumCounts(List<? extends MetComponent> elements) {
		// At most one of three grid errors is counted: no name, no registered grid for the name,
		// or grid data not stored locally; the base class's count is then added.
		int count = 0;

		String name = getParameterString();
		if ((name == null) || (name.length() == 0)) {
			count += 1;
			report(24350, new Object[]{}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		} else {
			TimeStamp data = getGridData();
			if (data == null) {
				count += 1;
				report(24351, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			} else if (!data.isStoredLocally()) {
				count += 1;
				report(24352, new Object[]{name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}
		}

		count += super.sumCounts(elements);
		return count;
	}

	@Override
	public void resetCounts(List<? extends MetComponent> elements) {
		super.resetCounts(elements);

		// The offset is fixed here for the run, so a later change of time-shift method takes
		// effect only at the next resetCounts.
		timeOffset = getTimeShift();
		notifyTimeShift();
	}

	@Override
	public void applyValues(List<? extends MetComponent> elements, String chunkID, Set<MetComponentType2> models) {
		// Condense elements according to the valid model
		List<? extends MetComponent> calc = null;
		// If this component type is among the active models every element is computed; otherwise
		// only the ones filterComponents keeps.
		if (models.contains(getComponentType())) {
			calc = new ArrayList<>(elements);
		} else {
			calc = selectUnflagged(elements);
		}
		// With no elements to compute, nothing is filled, flushed or reported.
		if (calc.isEmpty()) {
			return;
		}

		Project2 project = getProject();
		HecTime execTime = project.getExecutionTime();
		// When a defined execution time is later than getLatestTime of the whole list, the method
		// returns without filling anything; the loop below repeats this test for each element
		// alone.
		if (execTime.isDefined() && execTime.greaterThan(getLatestTime(calc))) {
			return;
		}

		// Create and register daily temperature accumulators
		Map<TemperatureTimeSeriesMethod,DailyTemperatureAccumulator> accumulators = new HashMap<>();
		// One tally per kept element; accumulators are keyed by the same method object, so the
		// tally's cell finds its accumulator.
		List<GridCellTally> cells = new ArrayList<>();
		// Reused as a one-element list so getLatestTime can test each element separately.
		List<MetComponent> basisList = new ArrayList<>();
		for (MetComponent met : calc) {
			// Skip unused elements.
			basisList.clear();
			basisList.add(met);
			if (execTime.isDefined() && execTime.greaterThan(getLatestTime(basisList))) {
				continue;
			}

			TemperatureTimeSeriesMethod method = met.getTemperatureMethod();
			cells.add(new GridCellTally(method));
			accumulators.put(method, new DailyTemperatureAccumulator(method));
		}

		TimeStamp data = getGridData();

		// Compute values from grid
		LocalDateTime eDate = project.getEndTime().getLocalDateTime();
		// Steps run from the project start while a step starts before the end time; day holds the
		// date whose values the accumulators are collecting.
		TimeStep time = TimeStep.create(project);
		LocalDate day = time.getDate();
		while (time.getStart().isBefore(eDate)) {
			// The grid is sampled over the shifted step but values are stored at the unshifted
			// step; with an offset of 60 and an hour step starting at 00:00, the 01:00 to 02:00
			// samples are stored at 00:00.
			TimeStep adjusted = time.shiftMinutes(timeOffset);
			FloatGrid grid = data.samplesBetween(adjusted.getStart(), adjusted.getEnd(), 2);
			if (grid == null) {
				// Mark the step as missing for every element
				for (GridCellTally tally : cells) {
					++tally.failureCount;
					// A missing step is written to the series but not added to the accumulator, so
					// the day's statistics leave it out.
					tally.cell.getAirTemperatureSeries().setValueAfter(time, -3.4028234663852886E38);
				}
			} else {
				// pointWindow is replaced for this step, so per-geometry values cached for the
				// previous window would no longer match.
				valueCache.clear();
				pointWindow = TimeWindow.builder()
														.grid(grid)
														.start(time.getStart())
														.end(time.getEnd())
														.build();

				int errCount = 0;
				for (GridCellTally tally : cells) {
					DailyTemperatureAccumulator accum = accumulators.get(tally.cell);
					Element2 geom = tally.cell.getMet().getHydrologicModel();
					// Elements without geometry are reported and counted; the step throws once,
					// after every element has been tried.
					if (geom.getGeometry() != null) {
						int[] cache = getTransform().getIndices(geom);
						double value = pointWindow.averageValues(cache);
						// An undefined average is still stored and accumulated, but it counts as a
						// failure for the final report.
						if (!FileUtil.isDefinedValue(value)) {
							++tally.failureCount;
						}

						tally.cell.getAirTemperatureSeries().setValueAfter(time, value);
						accum.addValue(value);
					} else {
						report(25400, new Object[]{
								geom.getBasin().getName()
					  }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						++errCount;
					}
				}

				if (errCount > 0) {
					report(25401, new Object[]{Integer.toString(errCount)}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					// Thrown at the first step with any geometry error, before later steps, daily
					// flushes or compression run.
					throw new ModelException2();
				}
			}

			time = time.next();
			// The test uses the next step's date, so a day is flushed after its last step and
			// before any step of the following date is computed.
			if (time.getDate().isAfter(day)) {
				// Commit DailyTemperatureAccumulators
				for (GridCellTally tally : cells) {
					DailyTemperatureAccumulator accum = accumulators.get(tally.cell);
					accum.flushDay(day);
				}

				day = time.getDate();
			}
		}

		// One last commit of DailyTemperatureAccumulators
		for (GridCellTally tally : cells) {
			DailyTemperatureAccumulator accum = accumulators.get(tally.cell);
			accum.flushDay(day);
		}

		int errTotal = 0;
		for (GridCellTally tally : cells) {
			if (tally.failureCount > 0) {
				Object[] args = new Object[]{Integer.toString(tally.failureCount), tally.cell.getMet().getName()};
				// With missing data set to default, failures are only warnings and do not count
				// toward errTotal.
				if (getModel().isMissingDataToDefault()) {
					report(25402, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				} else {
					report(25402, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++errTotal;
				}
			}

			// Compress the time series before moving on.
			TemperatureTimeSeriesMethod element = tally.cell;
			// All four series of each element are compressed, including elements that had
			// failures.
			element.getAirTemperatureSeries().compress();
			element.getDailyAverageSeries().compress();
			element.getDailyMinimumSeries().compress();
			element.getDailyMaximumSeries().compress();
			element.setSeriesFilled(true);

			// Every element is marked filled, but loaded only when its air temperature series
			// reports it is available.
			if (element.getAirTemperatureSeries().isAvailable()) {
				element.setLoaded(true);
			}
		}

		// Thrown only after every element has been compressed and marked filled (loaded where its
		// series is available), so all elements are finished even when the run fails.
		if (errTotal > 0) {
			report(25403, new Object[]{Integer.toString(errTotal)}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			throw new ModelException2();
		}
	}

	@Override
	public void setName(String name) {
		// The component's name is its grid name: setting it selects a new grid, and getName
		// returns the grid name.
		setLapseName(name);
	}

	@Override
	public String getName() {
		return getParameterString();
	}

	/** The air temperature component of the named subbasin, or null when the model has none. */
	private TemperatureTimeSeriesMethod getElementMethod(String subbasinName) {
		MetComponent subbasin = getModel().findSubbasin(subbasinName);
		return subbasin == null ? null : subbasin.getAirTemperature();
	}

	@Override
	public DataType getGridType() {
		return DataType.TEMPERATURE;
	}

	@Override
	public synchronized void setTimeShiftMethod(TimeShiftMethod shift) {
		// An equal selection returns early, so watchers and the modified mark are touched only on
		// a real change.
		if (gridSelection.equals(shift)) {
			return;
		}

		gridSelection = shift;
		notifyGridSelectionChanged();
	}

	@Override
	public TimeShiftType getTimeShiftType() {
		return gridSelection.getMethod();
	}

	@Override
	public synchronized int getTimeShift() {
		// Computed from the project and the current grid data; resetCounts copies this value into
		// timeOffset.
		return gridSelection.computeMinutes(getProject(), getGridData());
	}

	@Override
	public LocalDateTime getVariable() {
		return getGridData().getFirstTime().toLocalDateTime();
	}

	@Override
	public double getValue(Element2 geom, TimeStep time) {
		// A named geometry whose subbasin method already holds a series reads that series,
		// bypassing the grid and valueCache.
		TemperatureTimeSeriesMethod element = getElementMethod(geom.getBasin().getName());
		if (geom.hasName() && element.hasTimeSeries()) {
			return element.getAirTemperature(time);
		}

		// The window is fetched before the cache lookup so that a change of step clears valueCache
		// first.
		TimeWindow grid = hourlyWindow(time);
		if (valueCache.containsKey(geom)) {
			return valueCache.get(geom);
		}

		double value = grid.averageValues(getTransform().getIndices(geom));
		valueCache.put(geom, value);
		return value;
	}

	@Override
	public double[] getValues(Element2[] geoms, TimeStep time) {
		double[] result = new double[geoms.length];
		Arrays.fill(result, Double.NaN);

		TimeWindow grid = hourlyWindow(time);
		for (int i = 0; i < geoms.length; i += 1) {
			Element2 geom = geoms[i];
			if (valueCache.containsKey(geom)) {
				result[i] = valueCache.get(geom);
				continue;
			}

			TemperatureTimeSeriesMethod method = getElementMethod(geom.getBasin().getName());
			if (geom.hasName() && method.hasTimeSeries()) {
				result[i] = method.getAirTemperature(time);
			} else {
				result[i] = grid.averageValues(getTransform().getIndices(geom));
			}
			valueCache.put(geom, result[i]);
		}

		return result;
	}

	@Override
	public double getAverage(Element2 geom, TimeStep time) {
		// Goes through the array form, so the series check and weightCache behave as in
		// getAverages.
		return getAverages(new Element2[]{geom}, time)[0];
	}

	@Override
	public double[] getAverages(Element2[] geoms, TimeStep time) {
		double[] result = new double[geoms.length];
		Arrays.fill(result, Double.NaN);

		// The day window depends only on the step's date and timeOffset, so all steps of one day
		// share it and weightCache.
		TimeWindow grid = dailyWindow(time);
		for (int i = 0; i < geoms.length; i += 1) {
			Element2 geom = geoms[i];
			if (weightCache.containsKey(geom)) {
				result[i] = weightCache.get(geom);
				continue;
			}

			TemperatureTimeSeriesMethod method = getElementMethod(geom.getBasin().getName());
			// A series-backed element gives its air temperature for this step in place of a grid
			// average.
			if (geom.hasName() && method.hasTimeSeries()) {
				result[i] = method.getAirTemperature(time);
			} else {
				result[i] = grid.averageValues(getTransform().getIndices(geom));
			}
			weightCache.put(geom, result[i]);
		}

		return result;
	}

	@Override
	public double getMinimum(Element2 geom, TimeStep time) {
		// A series-backed element reads the daily minimum for the step's start date; others take
		// the first grid of the day's sample pair.
		TemperatureTimeSeriesMethod method = getElementMethod(geom.getBasin().getName());

		if (geom.hasName() && method.hasTimeSeries()) {
			return method.getDailyMinimum(time.getStart().toLocalDate());
		}
		// Fetching the window first clears both span caches when the day changes, before
		// spanCacheA is consulted.
		TimeWindow grid = spanWindowStart(time);
		if (spanCacheA.containsKey(geom)) {
			return spanCacheA.get(geom);
		}

		double value = grid.averageValues(getTransform().getIndices(geom));
		spanCacheA.put(geom, value);
		return value;
	}

	@Override
	public double[] getMinimums(Element2[] geoms, TimeStep time) {
		double[] result = new double[geoms.length];
		Arrays.fill(result, Double.NaN);

		TimeWindow grid = spanWindowStart(time);
		for (int i = 0; i < geoms.length; i += 1) {
			Element2 geom = geoms[i];
			if (spanCacheA.containsKey(geom)) {
				result[i] = spanCacheA.get(geom);
				continue;
			}

			TemperatureTimeSeriesMethod method = getElementMethod(geom.getBasin().getName());
			if (geom.hasName() && method.hasTimeSeries()) {
				result[i] = method.getDailyMinimum(time.getStart().toLocalDate());
			} else {
				result[i] = grid.averageValues(getTransform().getIndices(geom));
			}
			spanCacheA.put(geom, result[i]);
		}

		return result;
	}

	@Override
	public double getMaximum(Element2 geom, TimeStep time) {
		// A series-backed element reads the daily maximum for the step's start date; others take
		// the second grid of the pair.
		TemperatureTimeSeriesMethod method = getElementMethod(geom.getBasin().getName());
		if (geom.hasName() && method.hasTimeSeries()) {
			return method.getDailyMaximum(time.getStart().toLocalDate());
		}

		TimeWindow grid = spanWindowEnd(time);
		if (spanCacheB.containsKey(geom)) {
			return spanCacheB.get(geom);
		}

		double value = grid.averageValues(getTransform().getIndices(geom));
		spanCacheB.put(geom, value);
		return value;
	}

	@Override
	public double[] getMaximums(Element2[] geoms, TimeStep time) {
		double[] result = new double[geoms.length];
		Arrays.fill(result, Double.NaN);

		// Uses spanWindowB and spanCacheB, which are rebuilt together with spanWindowA and
		// spanCacheA.
		TimeWindow grid = spanWindowEnd(time);
		for (int i = 0; i < geoms.length; i += 1) {
			Element2 geom = geoms[i];
			if (spanCacheB.containsKey(geom)) {
				result[i] = spanCacheB.get(geom);
				continue;
			}

			TemperatureTimeSeriesMethod method = getElementMethod(geom.getBasin().getName());
			if (geom.hasName() && method.hasTimeSeries()) {
				result[i] = method.getDailyMaximum(time.getStart().toLocalDate());
			} else {
				result[i] = grid.averageValues(getTransform().getIndices(geom));
			}
			spanCacheB.put(geom, result[i]);
		}

		return result;
	}

	@Override
	public int applyToBasins(List<Subbasin> basins, TimeStep time) {
		int errors = 0;

		// Only gridded subbasins contribute, and each contributes all the elements in its subbasin
		// list.
		List<BasinBase> elements = basins.stream()
																		 .filter(Subbasin::isGridded)
																		 .map(Subbasin::getSubbasinList)
																		 .flatMap(Collection::stream)
																		 .toList();

		if (elements.isEmpty()) {
			return errors;
		}

		// All four windows are fetched before the loop, so each is rebuilt at most once per call.
		TimeWindow tmaxGrid = hourlyWindow(time);
		TimeWindow humidGrid = dailyWindow(time);
		TimeWindow windGrid = spanWindowStart(time);
		TimeWindow solarGrid = spanWindowEnd(time);

		for (BasinBase element : elements) {
			Element2 geom = element.getElement();
			int[] cache = getTransform().getIndices(geom);

			// One index lookup per element serves all four values: step, day, and the first and
			// second span grids for minimum and maximum.
			element.setAirTemperature(tmaxGrid.averageValues(cache));
			element.setAverageTemperature(humidGrid.averageValues(cache));
			element.setTemperatureMin(windGrid.averageValues(cache));
			element.setTemperatureMax(solarGrid.averageValues(cache));
		}

		return errors;
	}

	/**
	 * Rebuilds only when the step's start or end differs from the cached window. valueCache is
	 * cleared even if the rebuild fails. On no data or no grid, an empty window is returned and
	 * pointWindow is left as it was, so the next call tries again.
	 */
	private TimeWindow hourlyWindow(TimeStep time) {
		if (pointWindow == null
				|| !pointWindow.getStartTime().equals(time.getStart())
				|| !pointWindow.getEndTime().equals(time.getEnd())) {
			valueCache.clear();

			TimeStamp data = getGridData();
			if (data == null) {
				return TimeWindow.createEmpty();
			}

			TimeStep adjusted = time.shiftMinutes(timeOffset);
			FloatGrid grid = data.samplesBetween(adjusted.getStart(), adjusted.getEnd(), 2);
			if (grid == null) {
				return TimeWindow.createEmpty();
			}

			// The window keeps the unshifted step times, so the next comparison is made against
			// model time.
			pointWindow = TimeWindow.builder()
													.grid(grid)
													.start(time.getStart())
													.end(time.getEnd())
													.build();
		}

		return pointWindow;
	}

	private TimeWindow dailyWindow(TimeStep time) {
		// With an offset of 360 the day runs from 06:00 on the step's date to 06:00 on the next
		// date.
		LocalDateTime start = time.getDate().atStartOfDay().plusMinutes(timeOffset);
		LocalDateTime end = start.plusDays(1);

		if (dayWindow == null
				|| !dayWindow.getStartTime().equals(start)
				|| !dayWindow.getEndTime().equals(end)) {
			weightCache.clear();

			TimeStamp data = getGridData();
			if (data == null) {
				return TimeWindow.createEmpty();
			}

			// The sample range is narrowed to the grid's own first or last time only when that
			// time falls inside this day. With offset 0 and data first sampled at 03:00 on the
			// step's date, sampling starts at 03:00. When the offset is not a whole number of
			// days, start is never midnight, the test never matches, and the full shifted day is
			// used.
			LocalDateTime dataStart = data.getFirstTime().toLocalDateTime();
			if (!dataStart.isAfter(start) ||
					!dataStart.truncatedTo(ChronoUnit.DAYS).equals(start)) {
				dataStart = start;
			}

			LocalDateTime dataEnd = data.getLastTime().toLocalDateTime();
			if (!dataEnd.isBefore(end) ||
					!dataEnd.truncatedTo(ChronoUnit.DAYS).plusDays(1).equals(end)) {
				dataEnd = end;
			}

			FloatGrid grid = data.samplesBetween(dataStart, dataEnd, 2);
			if (grid == null) {
				return TimeWindow.createEmpty();
			}

			// The window records the full day bounds even when the samples cover less, so later
			// calls on the same day reuse it.
			dayWindow = TimeWindow.builder()
														.grid(grid)
														.start(start)
														.end(end)
														.build();
		}

		return dayWindow;
	}

	/**
	 * Samples the same clipped day range as dailyWindow with samplePair, clears both span caches
	 * and returns the first window. A null grid is stored as an empty window here rather than
	 * returned directly.
	 */
	private TimeWindow spanWindowStart(TimeStep time) {
		LocalDateTime start = time.getDate().atStartOfDay().plusMinutes(timeOffset);
		LocalDateTime end = start.plusDays(1);

		if (spanWindowA == null
				|| !spanWindowA.getStartTime().equals(start)
				|| !spanWindowA.getEndTime().equals(end)) {
			spanCacheA.clear();
			spanCacheB.clear();

			TimeStamp data = getGridData();
			if (data == null) {
				return TimeWindow.createEmpty();
			}

			LocalDateTime dataStart = data.getFirstTime().toLocalDateTime();
			if (!dataStart.isAfter(start) ||
					!dataStart.truncatedTo(ChronoUnit.DAYS).equals(start)) {
				dataStart = start;
			}

			LocalDateTime dataEnd = data.getLastTime().toLocalDateTime();
			if (!dataEnd.isBefore(end) ||
					!dataEnd.truncatedTo(ChronoUnit.DAYS).plusDays(1).equals(end)) {
				dataEnd = end;
			}

			// Index 0 feeds spanWindowA and the minimum queries; index 1 feeds spanWindowB and the
			// maximum queries.
			FloatGrid[] grids = data.samplePair(dataStart, dataEnd, 2);
			if (grids[0] == null) {
				spanWindowA = TimeWindow.createEmpty();
			} else {
				spanWindowA = TimeWindow.builder()
																.grid(grids[0])
																.start(start)
																.end(end)
																.build();
			}

			if (grids[1] == null) {
				spanWindowB = TimeWindow.createEmpty();
			} else {
				spanWindowB = TimeWindow.builder()
																.grid(grids[1])
																.start(start)
																.end(end)
																.build();
			}
		}

		return spanWindowA;
	}

	/**
	 * Same rebuild as spanWindowStart but keyed on spanWindowB's times and returning the second
	 * window; either method keeps the pair built from one sample.
	 */
	private TimeWindow spanWindowEnd(TimeStep time) {
		LocalDateTime start = time.getDate().atStartOfDay().plusMinutes(timeOffset);
		LocalDateTime end = start.plusDays(1);

		if (spanWindowB == null
				|| !spanWindowB.getStartTime().equals(start)
				|| !spanWindowB.getEndTime().equals(end)) {
			spanCacheA.clear();
			spanCacheB.clear();

			TimeStamp data = getGridData();
			if (data == null) {
				return TimeWindow.createEmpty();
			}

			LocalDateTime dataStart = data.getFirstTime().toLocalDateTime();
			if (!dataStart.isAfter(start) ||
					!dataStart.truncatedTo(ChronoUnit.DAYS).equals(start)) {
				dataStart = start;
			}

			LocalDateTime dataEnd = data.getLastTime().toLocalDateTime();
			if (!dataEnd.isBefore(end) ||
					!dataEnd.truncatedTo(ChronoUnit.DAYS).plusDays(1).equals(end)) {
				dataEnd = end;
			}

			FloatGrid[] grids = data.samplePair(dataStart, dataEnd, 2);
			if (grids[0] == null) {
				spanWindowA = TimeWindow.createEmpty();
			} else {
				spanWindowA = TimeWindow.builder()
																.grid(grids[0])
																.start(start)
																.end(end)
																.build();
			}

			if (grids[1] == null) {
				spanWindowB = TimeWindow.createEmpty();
			} else {
				spanWindowB = TimeWindow.builder()
																.grid(grids[1])
																.start(start)
																.end(end)
																.build();
			}
		}

		return spanWindowB;
	}

	private CellIndexCache getTransform() {
		// The volatile field is read once into a local; a null or disabled cache is replaced under
		// the object lock with one built from the current grid's indexer.
		CellIndexCache cache = transformCache;
		if (cache != null && cache.isEnabled()) {
			return cache;
		}

		synchronized (this) {
			transformCache = new CellIndexCache(getGridData().getIndexer());
		}
		return transformCache;
	}

	TimeStamp getGridData() {
		// Looks up the current name on every call, so the result follows setLapseName; sumCounts
		// treats a null result as a name with no registered grid.
		String name = getParameterString();
		return ProjectDataRegistry.getGridData().getGridInfo(name, DataType.TEMPERATURE);
	}

	@Override
	public String getParameterString() {
		nameLock.lock();
		try {
			return gridName;
		} finally {
			nameLock.unlock();
		}
	}

	@Override
	public void setLapseName(String name) {
		nameLock.lock();
		boolean changed = false;
		String after = "";
		try {
			if (gridName != null && name != null
					&& DataUtil.getCollator().equals(gridName, name)) {
				return;
			}

			gridName = name;
			loadGrid(gridName);
			changed = true;
			after = gridName;
		} finally {
			nameLock.unlock();
			if (changed) {
				notifyNameChanged(after);
			}
		}
	}

	/**
	 * The old listener is released first so events from the previous grid stop reaching refresh; a
	 * blank name or unknown grid leaves no listener attached.
	 */
	private void loadGrid(String item) {
		// Detach current grid listener
		if (gridListener != null) {
			gridListener.release();
			gridListener = null;
		}

		// Look up and attach to the datasource grid
		if (item != null && item.length() > 0) {
			CropGrid grid = ProjectDataRegistry.getGridData().findGrid(item, DataType.TEMPERATURE);
			if (grid != null) {
				gridListener = new TemperatureGridListener(this, grid);
			}
		}
	}

	@Override
	public int replaceDataCategories(String before, String after, DataType model) {
		int updates = super.replaceDataCategories(before, after, model);

		boolean renamed = model.equals(DataType.TEMPERATURE);
		renamed = renamed && DataUtil.getCollator().equals(before, getParameterString());
		if (renamed) {
			if (after.length() > 0) {
				setLapseName(after);
			} else {
				setLapseName("");
			}
			updates += 1;
		}

		return updates;
	}

	@Override
	public void loadRecords(DataSource2 source) {
		// requireNonNull throws for a null source only when a grid name is set.
		String item = getParameterString();

		// Add a proxy listener for the selected grid.
		if (item != null && item.length() > 0) {
			Objects.requireNonNull(source)
						 .addItem(new GageReference(source, item, DataType.TEMPERATURE));
		}
	}

	@Override
	public void registerData(DataSource2 source) {
		super.registerData(source);
		loadRecords(source);
	}

	@Override
	public void applyCommands(List<ParsedLine> rhs) {
		// The base properties are read first. The scan then takes TemperatureGridName from unused
		// lines and stops at End. The time-shift method is read from the full list afterward and
		// assigned directly, so setTimeShiftMethod's change notice is not sent.
		setNotifyEnabled(false);
		readBaseProperties(rhs);

		for (ParsedLine pair : rhs) {
			if (pair.used) {
				continue;
			}
			if (pair.key.equalsIgnoreCase("TemperatureGridName")) {
				setLapseName(pair.value);
				pair.used = true;
			} else if (pair.key.equalsIgnoreCase("End")) {
				pair.used = true;
				break;
			}
		}

		gridSelection = TimeShiftMethod.readFrom(rhs);
		setNotifyEnabled(true);
	}

	@Override
	public synchronized int printParameters(PrintWriter file) {
		super.printParameters(file);
		String item = getParameterString();

		if (item != null && item.length() > 0) {
			file.println("     Temperature Grid Name: " + item);
		}
		gridSelection.print(file);

		file.println("End:");
		return 0;
	}

	@Override
	public void setCount(int index) {
		// Currently unimplemented.
	}

	/**
	 * Returns a copy taken under the lock, so the notify methods iterate it without holding the
	 * lock.
	 */
	private synchronized List<GridWatcher> getWatchers() {
		List<GridWatcher> result = new ArrayList<>();
		for (MetMethod method : getMethods()) {
			if (method instanceof GridWatcher) {
				result.add((GridWatcher) method);
			}
		}

		return result;
	}

	private void notifyNameChanged(String after) {
		markModified();

		List<GridWatcher> watchers = getWatchers();
		for (GridWatcher watcher : watchers) {
			watcher.onGridNameChanged(after);
		}
	}

	private void notifyGridSelectionChanged() {
		markModified();

		List<GridWatcher> watchers = getWatchers();
		for (GridWatcher watcher : watchers) {
			watcher.onSelectionChanged(gridSelection);
		}
	}
}
