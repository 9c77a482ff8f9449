/*
 * Gridded wind speed method: it names a wind speed grid in the data store and, for each time step,
 * averages the grid cells that cover each element, converting km/h to m/s. prepareValues fills the
 * components' series ahead of a run and marks them read-only. getValue and getValues sample on
 * demand, sharing one cached grid window and a per-element value cache, which are reset when the
 * step changes or the grid listener calls refresh. setLabel swaps the grid and its listener and
 * notifies WindGridListener methods; the time shift is fixed in computeInterpolation and applied
 * to every grid lookup.
 */
package hms.model.met.windspeed;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.R;
import hms.grid.FloatGrid;
import hms.model.CellIndexCache;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.TimeWindow;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataSetCollection;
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
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Wind speed method that samples a gridded wind speed data set
 */
public class GridWindSource extends AbstractWindSpeedController implements TimeShiftable {

	/**
	 * Time shift scheme that is read from and written to the section and handed to
	 * WindGridListener methods; computeMinutes turns it into the shift in minutes.
	 */
	private TimeShiftMethod interpolation;
	/**
	 * Shift in minutes, captured in computeInterpolation and used by prepareValues and getGrid; it
	 * holds 0 until computeInterpolation runs.
	 */
	private int shift;
	/**
	 * Values for the current cached grid window only, keyed by element; cleared whenever getGrid
	 * loads a different window and on reset.
	 */
	private final Map<Element2, Double> valueCache = new HashMap<>();
	/**
	 * Cell index lookup built from the data set's indexer; getSampler rebuilds it once reset has
	 * disabled it.
	 */
	private volatile CellIndexCache gridSampler;
	/**
	 * Last sampled grid window, matched by getGrid on its start and end times.
	 */
	private TimeWindow cachedGrid;
	private String gridName;
	private GridChangeListener gridWatcher;
	/**
	 * Guards gridName; setLabel sends its notifications only after this lock is released.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	
	GridWindSource(MetModel owner) {
		super(owner);
		this.gridName = "";
		this.gridWatcher = null;
		interpolation = TimeShiftMethod.create(TimeShiftType.NONE);
	}

	GridWindSource(GridWindSource src, MetModel owner) {
		super(src, owner);
		this.gridName = src.getLabel();
		// The copy attaches its own grid listener for the same grid instead of sharing the
		// listener of the source.
		this.loadGrid(this.gridName);
		this.interpolation = src.interpolation;
	}

	/**
	 * Called by the grid listener on any change to the wind grid; the cached window and values are
	 * dropped.
	 */
	void refresh() {
		// With the window nulled, the next getGrid samples the data set again, and reset clears
		// the per-element values.
		this.cachedGrid = null;
		reset();
	}

	@Override
	public void reset() {
		super.reset();
		if (this.gridSampler != null) {
			// A disabled sampler makes getSampler build a fresh one on next use, so the index
			// tables follow a changed grid.
			this.gridSampler.disable();
		}
		this.valueCache.clear();
	}

	@Override
	public WindSpeedMethod getMethod() {
		return WindSpeedMethod.GRID_WIND;
	}

	@Override
	public boolean isGageBased() {
		return false;
	}

	@Override
	public boolean isDisabled() {
		return true;
	}

	@Override
	public int countElements(List<? extends MetComponent> subs) {
		// Counts one problem each for a missing grid name, a name with no data set in the store,
		// or a data set not stored locally, plus whatever the base class counts; for example, an
		// unnamed grid with no other problems gives 1.
		int result = 0;
		String spec = this.getLabel();
		if (spec == null || spec.length() == 0) {
			this.report(24500, new Object[] {}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			result++;
		} else {
			TimeStamp ds = this.getDataSet();
			if (ds == null) {
				Object[] messageArgs = new Object[] {spec};
				this.report(24501,  messageArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				result++;
			} else if (!ds.isStoredLocally()) {
				Object[] messageArgs1 = new Object[] {spec};
				this.report(24502,  messageArgs1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				result++;
			}
		}
		result += super.countElements(subs);
		return result;
	}
	
	@Override
	public void computeInterpolation(List<? extends MetComponent> subs) {
		super.computeInterpolation(subs);
		// The shift in minutes is fixed here, before prepareValues and getGrid use it.
		this.shift = this.getTimeShift();
		this.notifyTimeShift();
	}

	@Override
	public void prepareValues(List<? extends MetComponent> subs, String watershedName, Set<MetComponentType2> types) {
		List<? extends MetComponent> involved;
		// When this method's met type is among the requested types, every component is processed;
		// otherwise only those that selectUnflagged returns.
		if (types.contains(this.getMetType())) {
			involved = new ArrayList<>(subs);
		} else {
			involved = selectUnflagged(subs);
		}
		if (involved.isEmpty()) {
			return;
		}
		Project2 prj = this.getProject();
		HecTime latest = prj.getExecutionTime();
		
		// Check on the specific subs to process
		if (latest.isDefined() && latest.greaterThan(this.getLatestTime(involved))) {
			return;
		}
		List<WindSpeedControllerBase> windSpeeders = new ArrayList<>();
		List<MetComponent> testList = new ArrayList<>();
		for (MetComponent sub : involved) {
			testList.clear();
			testList.add(sub);
			if (latest.isDefined() && latest.greaterThan(this.getLatestTime(testList))) {
				continue;
			}
			WindSpeedControllerBase windSpeed = sub.getWindSpeed();
			windSpeeders.add(windSpeed);
		}
		TimeStamp grid = this.getDataSet();
		final LocalDateTime end = prj.getEndTime().getLocalDateTime();
		// Walks each step from the project start up to, but not including, the end; the grid is
		// sampled at the step shifted by shift minutes, but the value is stored at the unshifted
		// step.
		for (TimeStep timeIterator = TimeStep.startingAt(prj); timeIterator.getTime().isBefore(end); timeIterator = timeIterator.next()) {
			TimeStep t2 = timeIterator.shifted(this.shift);
			FloatGrid timelyValue = grid.samplesBetween(t2.getTime(), t2.getEndTime(), 2);
			if (timelyValue != null) {
				this.cachedGrid = TimeWindow.builder().setSeries(timelyValue).setStartTime(t2.getTime()).setEndTime(
						t2.getEndTime()).build();
				for (WindSpeedControllerBase windSpeed : windSpeeders) {
					Element2 q = windSpeed.getOwner().getHydrologicModel();
					int[] ijTable = this.getSampler().getIndices(q);
					// Values written here are raw grid averages in km/h, which
					// GridWindSeries.valueAt converts on reading.
					double value = this.cachedGrid.averageValues(ijTable);
					windSpeed.getWindSpeedSeries().setValueAfter(timeIterator, value);
				}
			} else {
				for (WindSpeedControllerBase windSpeed : windSpeeders) {
					// Steps with no grid sample get this fixed fill value in the series of every
					// selected component.
					windSpeed.getWindSpeedSeries().setValueAfter(timeIterator, -3.4028234663852886E38);
				}
			}
		}
					
		// Refresh the buffers and mark the components read-only when data is available
		for (WindSpeedControllerBase windSpeed : windSpeeders) {
			SimulationTimeSeries buffer = windSpeed.getWindSpeedSeries();
			buffer.refreshBuffer();
			// Only series that refreshBuffer reports as available become read-only, which makes
			// getValue and GridWindSeries.valueAt read them instead of sampling again.
			if (buffer.isAvailable()) {
				windSpeed.setReadOnly(true);
			}
		}
	}

	@Override
	public double getValue(Element2 area, TimeStep time) {
		// Convert grid values from km/h to m/s
		final double metricConversion = 0.2777777777777778;
		WindSpeedControllerBase item = this.findElement(area.getBasin().getName());
		// Components with a basin and a read-only series answer from their prepared series; all
		// others sample the grid for this step.
		if (area.isBasinDefined() && item.isReadOnly()) {
			return item.valueAt(time);
		}
		// getGrid runs before the cache lookup because it clears valueCache whenever the step
		// differs from the cached window, so cached values belong to the current window.
		TimeWindow db = this.getGrid(time);
		if (this.valueCache.containsKey(area)) {
			return this.valueCache.get(area);
		}
		// For example, cells averaging 36 km/h give 36 × 0.2777… = 10 m/s.
		double result = db.averageValues(this.getSampler().getIndices(area)) * metricConversion;
		this.valueCache.put(area, Double.valueOf(result));
		return result;
	}

	@Override
	public double[] getValues(Element2[] areas, TimeStep time) {
		// Convert grid values from km/h to m/s
		final double metricConversion = 0.2777777777777778;
		double[] answer = new double[areas.length];
		Arrays.fill(answer, Double.NaN);
		TimeWindow db = this.getGrid(time);
		for (int i=0; i<areas.length; i++) {
			Element2 q = areas[i];
			// Unlike getValue, the cache is checked before the read-only test, and a value read
			// from a prepared series is cached too.
			if (this.valueCache.containsKey(q)) {
				answer[i] = this.valueCache.get(q);
			} else {
				WindSpeedControllerBase item = this.findElement(q.getBasin().getName());
				if (q.isBasinDefined() && item.isReadOnly()) {
					answer[i] = item.valueAt(time);
				} else {
					answer[i] = db.averageValues(this.getSampler().getIndices(q)) * metricConversion;
				}
				this.valueCache.put(q,  Double.valueOf(answer[i]));
			}
		}
		return answer;
	}

	/**
	 * Reuses cachedGrid when its start and end equal the step's; otherwise it clears valueCache,
	 * samples the data set over the shifted window and caches the result under the unshifted
	 * times. A missing data set or sample gives an empty window that is not cached, so the next
	 * call samples again.
	 */
	private TimeWindow getGrid(TimeStep time) {
		// If the time needed is the same as the last time requested, reuse the cached grid
		TimeWindow result;
		if (this.cachedGrid != null &&
				this.cachedGrid.getStartTime().equals(time.getTime()) &&
				this.cachedGrid.getEndTime().equals(time.getEndTime())) {
			result = this.cachedGrid;
		} else {
			this.valueCache.clear();
			TimeStamp grid = this.getDataSet();
			if (grid == null) {
				result = TimeWindow.createEmpty();
			} else {
				TimeStep serverTime = time.shifted(shift);
				// Both the start and the end of the sample window are shifted.
				FloatGrid timelyValue = grid.samplesBetween(serverTime.getTime(), serverTime.getEndTime(), 2);
				if (timelyValue == null) {
					result = TimeWindow.createEmpty();
				} else {
					result = TimeWindow.builder().
							setSeries(timelyValue).
							setStartTime(time.getTime()).
							setEndTime(time.getEndTime()).
							build();
					this.cachedGrid = result;
				}
			}
		}
		return result;
	}

	@Override
	public double getDefaultValue(Element2 zone) {
		// The default is built as a parameter value from the text 10.0 and returned as its numeric
		// value.
		ParameterValue defaultValue = new ParameterValue(R.am, 2);
		defaultValue.setValue("10.0", 2);
		return defaultValue.getValue().value();
	}

	@Override
	public void setCount(int capacity) {
		// do nothing
	}

	@Override
	public WindSpeedControllerBase createElement(MetComponent di) {
		GridWindSeries result = new GridWindSeries(di, this.getUnitSystem());
		result.setDataSource(getModel().getDataSources());
		return result;
	}

	@Override
	public WindSpeedControllerBase createElement(WindSpeedControllerBase temp, MetComponent owner) {
		GridWindSeries sub = new GridWindSeries(temp, owner);
		sub.setName(owner.getName());
		return sub;
	}

	/**
	 * A new sampler is built when none exists or reset disabled the old one; getDataSet must find
	 * a data set for the label at that point.
	 */
	private CellIndexCache getSampler() {
		CellIndexCache result = this.gridSampler;
		if (result == null || !result.isEnabled()) {
			synchronized(this) {
				this.gridSampler = new CellIndexCache(this.getDataSet().getIndexer());
				result = this.gridSampler;
			}
		}
		return result;
	}
	
	/**
	 * Looks up wind speed grid info by the current label; the result is null when the store has
	 * nothing under that name.
	 */
	TimeStamp getDataSet() {
		String spec = this.getLabel();
		DataSetCollection ds = DataStore.getGridData();
		return ds.getGridInfo(spec, DataType.WIND_SPEED);
	}

	@Override
	public String getLabel() {
		this.lock.lock();
		try {
			return this.gridName;
		} finally {
			this.lock.unlock();
		}
	}

	@Override
	public void setLabel(String spec) {
		boolean changed = false;
		String actual = "";
		this.lock.lock();
		try {
			// Names equal under the data collator count as unchanged and return early, leaving
			// changed false so no notification goes out; a null on either side always counts as a
			// change.
			if (this.gridName != null && spec != null) {
				if (DataUtil.getCollator().equals(this.gridName, spec)) {
					// No change in grid
					return;
				}
			}
			this.gridName  = spec;
			this.loadGrid(this.gridName);
			changed = true;
			actual = this.gridName;
		} finally {
			this.lock.unlock();
			// Listeners are notified only after the lock is released, so they run without holding
			// the label lock.
			if (changed) {
				this.notifyGridChange(actual);
			}
		}
	}
	
	/**
	 * Releases the current grid listener before looking up the new grid, so at most one listener
	 * refers to this source; an empty or unknown name leaves none attached.
	 */
	private void loadGrid(String spec) {
		if (this.gridWatcher != null) {
			this.gridWatcher.release();
			this.gridWatcher = null;
		}
		if (spec != null && spec.length() > 0) {
			DataSetCollection ds = DataStore.getGridData();
			CropGrid generation = ds.getGrid(spec, DataType.WIND_SPEED);
			if (generation != null) {
				this.gridWatcher = new GridChangeListener(this, generation);
			}
		}
	}

	@Override
	public int replaceDataCategories(String oldName, String newName, DataType kind) {
		int result = super.replaceDataCategories(oldName, newName, kind);
		// When the renamed wind speed grid is the one in use, the label follows the new name and
		// the count from the base class goes up by one.
		if (kind.equals(DataType.WIND_SPEED)) {
			if (DataUtil.getCollator().equals(oldName,  this.getLabel())) {
				if (newName.length() > 0) {
					this.setLabel(newName);
				} else {
					this.setLabel("");
				}
				result++;
			}
		}
		return result;
	}

	@Override
	public void loadRecords(DataSource2 dds) {
		String spec = this.getLabel();
		// A wind speed reference for the grid name is added to the data source only when a name is
		// set.
		if (spec != null && spec.length() > 0) {
			dds.addItem(new GageReference(dds, spec, DataType.WIND_SPEED));
		}
	}

	@Override
	public void applyTimeSeries(DataSource2 ds) {
		super.applyTimeSeries(ds);
		this.loadRecords(ds);
	}
	
	@Override
	public void writeInputs(List<ParsedLine> subBasinData) {
		this.setReadOnly(false);
		this.readBaseProperties(subBasinData);
		// Lines already used by readBaseProperties are skipped, the grid name and End lines are
		// consumed, and the time shift scheme is then read from the same lines.
		for (ParsedLine line : subBasinData) {
			if (line.used) {
				continue;
			} else if (line.key.equalsIgnoreCase("WindSpeedGridName")) {
				this.setLabel(line.value);
				line.used = true;
			} else if (line.key.equalsIgnoreCase("End")) {
				line.used = true;
				break;
			}
		}
		this.interpolation = TimeShiftMethod.readFrom(subBasinData);
		this.setReadOnly(true);
	}

	@Override
	public synchronized int writeSection(PrintWriter output) {
		super.writeSection(output);
		// Writes the grid name and time shift lines that writeInputs reads back, followed by End:.
		String spec = this.getLabel();
		if (spec != null && spec.length() > 0) {
			output.println("     Wind Speed Grid Name: " + spec);
		}
		this.interpolation.print(output);
		output.println("End:");
		return 0;
	}

	// Related to interpolation of this data set
	
	private synchronized List<WindGridListener> getGridListeners() {
		// Each call returns a new list of the registered methods that are WindGridListener
		// instances.
		List<WindGridListener> result = new ArrayList<>();
		for (MetMethod source : this.getMethods()) {
			if (source instanceof WindGridListener) {
				result.add((WindGridListener) source);
			}
		}
		return result;
	}

	private void notifyGridChange(String spec) {
		this.invalidateData();
		for (WindGridListener gwl : this.getGridListeners()) {
			gwl.setGridName(spec);
		}
	}
	
	private void notifyInterpolation() {
		this.invalidateData();
		for (WindGridListener gwl : this.getGridListeners()) {
			gwl.setInterpolation(this.interpolation);
		}
	}

	@Override
	public void setName(String newName) {
		this.setLabel(newName);
	}

	@Override
	public String getName() {
		return this.getLabel();
	}

	@Override
	public DataType getGridType() {
		return DataType.WIND_SPEED;
	}

	// Implementation of TimeShiftable

	@Override
	public synchronized void setTimeShiftMethod(TimeShiftMethod newSource) {
		// An equal scheme is ignored, so listeners are told only of actual changes.
		if (this.interpolation.equals(newSource)) {
			return;
		}
		this.interpolation = newSource;
		this.notifyInterpolation();
	}

	@Override
	public TimeShiftType getTimeShiftType() {
		return this.interpolation.getMethod();
	}

	@Override
	public synchronized int getTimeShift() {
		// The minutes depend on both the project and the data set; the shift field picks up this
		// value only in computeInterpolation.
		return this.interpolation.computeMinutes(this.getProject(), this.getDataSet());
	}
	
	@Override
	public LocalDateTime getVariable() {
		// Requires a data set matching the label; the result is the start of that data set.
		TimeStamp dataset = this.getDataSet();
		return dataset.getFirstTime().toLocalDateTime();
	}
}
