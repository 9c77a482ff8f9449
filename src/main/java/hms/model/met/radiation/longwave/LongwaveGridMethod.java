/*
 * Supplies longwave radiation by averaging a named radiation grid from the project's grid registry
 * over each element's cells. The method keeps a grid snapshot, a GridObserver that calls refresh
 * on any grid change, a cell index cache, the current step's TimeWindow, and per-element averages
 * for that window. setGridName, refresh and dispose drop these caches together. computeAll walks
 * every project step and samples the grid over the step moved by the time-shift offset. It stores
 * each component's average, or the missing-value marker when no grid covers the step. getValue
 * answers single requests lazily through windowFor and the average cache. The offset is taken from
 * the TimeShiftMethod when initialize runs.
 */
package hms.model.met.radiation.longwave;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.grid.FloatGrid;
import hms.model.CellIndexCache;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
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
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Container to collect grid-based computation methods for longwave radiation
 *
 */
public class LongwaveGridMethod
		extends LongwaveRadiationMethod
		implements TimeShiftable {
	/**
	 * This starts as the NONE shift and is replaced by readParameters or setTimeShiftMethod; the
	 * offset is derived from it.
	 */
	private TimeShiftMethod aggregation;
	/** the time shift in minutes */
	private int offset;

	/** name of the longwave radiation grid */
	private String gridName;
	/** this field is null until gridname is set */
	private TimeStamp grid;
	/**
	 * Null while no radiation grid with the current name exists in the registry.
	 */
	private GridObserver observer;
	/** grid values for the current time window */
	private TimeWindow weights;
	/** cached averages per element for the current time window */
	private final Map<Element2, Double> valueCache;
	/** cache for cell indices determined against this grid */
	private volatile CellIndexCache gridCache;

	LongwaveGridMethod(final MetModel model) {
		super(model);
		this.valueCache = new HashMap<>();
		this.gridName = "";
		this.grid = null;
		this.observer = null;
		this.aggregation = TimeShiftMethod.create(TimeShiftType.NONE);
	}

	/**
	 * The copy attaches its own observer, but it shares the source's time-shift method object. If
	 * the grid is not found, the snapshot stays unset until getTimeStamp looks it up.
	 */
	LongwaveGridMethod(final LongwaveGridMethod method, final MetModel model) {
		super(method, model);
		this.valueCache = new HashMap<>();
		this.gridName = method.getGridName();
		final CropGrid model2 = ProjectDataRegistry.getGridData().getGrid(this.gridName, DataType.RADIATION);
		if (model2 != null) {
			this.observer = new GridObserver(this, model2);
			this.grid = model2.getSnapshot();
		}
		this.aggregation = method.aggregation;
	}

	@Override
	public void dispose() {
		if (this.observer != null) {
			this.observer.release();
			this.observer = null;
		}
		this.grid = null;
		// The index cache is disabled rather than dropped; getIndexCache builds a new one whenever
		// it finds the cache disabled.
		if (this.gridCache != null) {
			this.gridCache.disable();
		}
		this.valueCache.clear();
		super.dispose();
	}

	@Override
	public void setCount(final int count) {
		/* ignored */
	}

	@Override
	public LongwaveMethod getMethodType() {
		return LongwaveMethod.GRID_LONGWAVE;
	}

	@Override
	public boolean isStormBased() {
		return false;
	}

	@Override
	public AbstractLongwaveMethod createModel(final MetComponent component) {
		final LongwaveGrid method = new LongwaveGrid(component, this.getUnitSystem());
		method.setName(component.getName());
		return method;
	}

	@Override
	public AbstractLongwaveMethod copyModel(final AbstractLongwaveMethod method, final MetComponent component) {
		final LongwaveGrid copy = new LongwaveGrid(method, component);
		copy.setName(component.getName());
		return copy;
	}

	/**
	 * The result is the project's step count, whatever basins are passed.
	 */
	@Override
	public int countOf(final List<BasinElement2> basins) {
		return this.getProject().getStepCount();
	}

	@Override
	public final Set<MetComponentType2> getMetTypes() {
		return Collections.emptySet();
	}

	@Override
	public void initialize(final List<? extends MetComponent> components) {
		super.initialize(components);
		/* time shift in minutes */
		this.offset = this.getTimeShift();
		this.notifyTimeShift();
	}

	@Override
	public void computeAll(final List<? extends MetComponent> all, final String dss, final Set<MetComponentType2> types) {
		final List<MetComponent> busy;
		// Every component is processed when the requested types include this method's met type;
		// otherwise only the unflagged subset from selectUnflagged is processed.
		if (types.contains(this.getMetType())) {
			busy = new ArrayList<>(all);
		} else {
			busy = new ArrayList<>(this.selectUnflagged(all));
		}
		if (busy.isEmpty()) {
			return;
		}
		final Project2 project = this.getProject();
		/* skip when the execution time is already past the latest data */
		final HecTime flag = project.getExecutionTime();
		if (flag.isDefined() && flag.greaterThan(this.getLatestTime(busy))) {
			return;
		}
		/* compose the payload for subsequent iterations */
		final List<AbstractLongwaveMethod> items = new ArrayList<>();
		/* holds one component at a time for the time check */
		final List<MetComponent> small = new ArrayList<>();
		for (final MetComponent component : busy) {
			small.clear();
			small.add(component);
			// Components whose own data ends before the execution time are left out of the step
			// loop.
			if (flag.isDefined() && flag.greaterThan(this.getLatestTime(small))) {
				continue;
			}
			items.add(component.getLongwaveRadiation());
		}
		final TimeStamp model = this.getTimeStamp();
		final LocalDateTime later = project.getEndTime().getLocalDateTime();
		// The loop advances step by step until a step's start reaches the project end time.
		for (TimeStep step = TimeStep.firstStep(project); step.getStartTime().isBefore(later); step = step.next()) {
			final TimeStep shifted = step.shiftedBy(this.offset);
			// The grid is sampled over the shifted step, while the stored window keeps the
			// unshifted step times so windowFor can match it against simulation steps.
			final FloatGrid grid = model.samplesBetween(shifted.getStartTime(), shifted.getEndTime(), 2);
			if (grid != null) {
				// Averages cached for the previous window would be stale once weights is replaced,
				// so the cache is emptied first.
				this.valueCache.clear();
				this.weights = TimeWindow //
						.builder() //
						.setGrid(grid) //
						.setStartTime(step.getStartTime()) //
						.setEndTime(step.getEndTime()) //
						.build();
				for (final AbstractLongwaveMethod method : items) {
					final Element2 element = method.getOwner().getHydrologicModel();
					final int[] indices = this.getIndexCache().getIndices(element);
					final double average = this.weights.averageValues(indices);
					method.getDataSeries().setValueAfter(step, average);
				}
			} else {
				/* no grid for this step: store the missing-value marker */
				for (final AbstractLongwaveMethod method : items) {
					method.getDataSeries().setValueAfter(step, -3.4028234663852886E38);
				}
			}
		}
		// Buffers are refreshed only after all steps are written. Methods are marked dirty only
		// when their series reports data available.
		for (final AbstractLongwaveMethod method : items) {
			method.getDataSeries().refreshBuffer();
			if (method.getDataSeries().isAvailable()) {
				method.setDirty(true);
			}
		}
	}

	@Override
	public double getValue(final Element2 element, final TimeStep step) {
		final AbstractLongwaveMethod method = this.getElement(element.getBasin().getName());
		// For a read-only method on a defined basin, the stored series is returned and the grid is
		// not used.
		if (element.isBasinDefined() && method.isReadOnly()) { return method.getRadiation(step); }
		/* get the requested time window */
		final TimeWindow window = this.windowFor(step);
		/* check for an existing value in the cache for this element */
		if (this.valueCache.containsKey(element)) {
			return this.valueCache.get(element);
		}
		/* average the grid over the element's cells */
		final double value = window.averageValues(this.getIndexCache().getIndices(element));
		this.valueCache.put(element, value);
		return value;
	}

	/** @return a populated time window using the supplied simulation step. */
	private TimeWindow windowFor(final TimeStep step) {
		// The stored window is reused only when both its start and end equal the step's. For
		// example, a call for a later step rebuilds it and clears cached averages.
		if (this.weights == null
				|| (!this.weights.getStartTime().equals(step.getStartTime())
				|| !this.weights.getEndTime().equals(step.getEndTime()))) {
			/* values must be re-computed for new time step */
			this.valueCache.clear();
			final TimeStamp model = this.getTimeStamp();
			// The empty window is returned without being stored, so the next call tries the grid
			// again.
			if (model == null) { return TimeWindow.createEmpty(); }
			final TimeStep shifted = step.shiftedBy(this.offset);
			final FloatGrid grid = model.samplesBetween(shifted.getStartTime(), shifted.getEndTime(), 2);
			if (grid == null) { return TimeWindow.createEmpty(); }
			this.weights = TimeWindow //
					.builder() //
					.setGrid(grid) //
					.setStartTime(step.getStartTime()) //
					.setEndTime(step.getEndTime()) //
					.build();
		}
		return this.weights;
	}

	@Override
	public void readParameters(final List<ParsedLine> props) {
		this.setDirty(false);
		this.readLastModifiedProperties(props);
		for (final ParsedLine line : props) {
			if (!line.used) {
				// Three key spellings set the grid name. Unlike the gage method, End is consumed
				// without stopping, so the whole list is scanned.
				if (line.key.equalsIgnoreCase("LongwaveRadiationGridName")) {
					this.setGridName(line.value);
					line.used = true;
				} else if (line.key.equalsIgnoreCase("Long-WaveRadiationGridName")) {
					this.setGridName(line.value);
					line.used = true;
				} else if (line.key.equalsIgnoreCase("End")) {
					line.used = true;
				} else if (line.key.equalsIgnoreCase("Long-WaveMethod")) {
					line.used = true;
				} else if (line.key.equalsIgnoreCase("EndLong-WaveMethod")) {
					line.used = true;
				} else if (line.key.equalsIgnoreCase("RadiationGridName")) {
					this.setGridName(line.value);
					line.used = true;
				}
			}
		}
		// The time-shift method is parsed from the whole property list after the loop.
		this.aggregation = TimeShiftMethod.readFrom(props);
		this.setDirty(true);
	}

	@Override
	public int writeParameters(final PrintWriter writer) {
		super.writeParameters(writer);
		final String grid = this.getGridName();
		if (grid != null && grid.length() > 0) {
			writer.println("     Longwave Radiation Grid Name: " + grid);
		}
		this.aggregation.print(writer);
		writer.println("End:");
		return 0;
	}

	/**
	 * @return 0 when no alert present
	 */
	@Override
	public int getMessageCount(final List<? extends MetComponent> components) {
		int count = 0;
		final String grid = this.getGridName();
		// An empty name gives one error. A grid that is found but not stored locally gives
		// another. A name whose grid cannot be found adds nothing here.
		if (grid == null || grid.length() == 0) {
			this.report(25150, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++count;
		} else {
			final TimeStamp model = this.getTimeStamp();
			if (model != null) {
				if (!model.isStoredLocally()) {
					this.report(
							25151,
							new Object[] { grid }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++count;
				}
			}
		}
		return count + super.getMessageCount(components);
	}

	private CellIndexCache getIndexCache() {
		CellIndexCache cache = this.gridCache;
		// A fresh cache is built when none exists or the current one was disabled by refresh,
		// setGridName or dispose. It is indexed against the current grid.
		if (cache == null || !cache.isEnabled()) {
			synchronized (this) {
				this.gridCache = new CellIndexCache(this.getTimeStamp().getIndexer());
			}
			cache = this.gridCache;
		}
		return cache;
	}

	/**
	 * Called by the grid observer on any change to the radiation grid: the snapshot and caches are
	 * dropped so the next use reads the grid again, and listeners are told.
	 */
	void refresh() {
		// The caches are cleared under this object's monitor, but listeners are notified after
		// leaving it.
		synchronized (this) {
			this.grid = null;
			this.weights = null;
			if (this.gridCache != null) {
				this.gridCache.disable();
			}
			this.valueCache.clear();
		}
		this.notifyListenersModified();
	}

	/** @return the grid for the current grid name, looked up on first use */
	TimeStamp getTimeStamp() {
		// The snapshot is looked up on demand. A null or empty name returns null, and a name with
		// no matching grid returns null and is retried on the next call.
		if (this.grid == null) {
			final String name = this.getGridName();
			if (name != null) {
				if (name.isEmpty()) { return null; }
				final CropGrid model = ProjectDataRegistry.getGridData().getGrid(name, DataType.RADIATION);
				if (model != null) {
					this.grid = model.getSnapshot();
				}
			}
		}
		return this.grid;
	}

	public synchronized String getGridName() {
		return this.gridName;
	}

	public synchronized void setGridName(final String name) {
		// Names equal under the collator are a no-op. Otherwise every cache, the window and the
		// observer are dropped before the new grid is bound.
		if (this.gridName != null && name != null
				&& DataUtil.getCollator().equals(this.gridName, name)) {
			return;
		}
		this.gridName = name;
		this.grid = null;
		this.weights = null;
		if (this.gridCache != null) {
			this.gridCache.disable();
		}
		this.valueCache.clear();
		if (this.observer != null) {
			this.observer.release();
			this.observer = null;
		}
		final CropGrid model = ProjectDataRegistry.getGridData().getGrid(this.gridName, DataType.RADIATION);
		if (model != null) {
			this.observer = new GridObserver(this, model);
			// The snapshot is taken at once here, whereas the copy constructor and getTimeStamp
			// take it on first use.
			this.grid = model.getSnapshot();
		}
		this.notifyNameChanged(this.gridName);
	}

	@Override
	public void loadRecords(final DataSource2 source) {
		if (this.gridName != null && this.gridName.length() > 0) {
			source.addItem(new GageReference(source, this.gridName, DataType.RADIATION));
		}
	}

	@Override
	public void collectRecords(final DataSource2 source) {
		super.collectRecords(source);
		this.loadRecords(source);
	}

	@Override
	public int replaceDataCategories(final String sourceName, final String recordName, final DataType type) {
		int count = super.replaceDataCategories(sourceName, recordName, type);
		// When a radiation grid named like this method's grid is renamed, the method follows the
		// new name and the count rises by one.
		if (type.equals(DataType.RADIATION)) {
			final String name = this.getGridName();
			if (DataUtil.getCollator().equals(sourceName, name)) {
				this.setGridName(recordName);
				++count;
			}
		}
		return count;
	}

	private synchronized List<LongwaveRadiationListener> getGridListeners() {
		// Radiation listeners are filtered into a new list, so notification loops iterate a copy
		// rather than the live listener list.
		final List<LongwaveRadiationListener> items = new ArrayList<>();
		for (final MetMethod listener : this.getListeners()) {
			if (listener instanceof LongwaveRadiationListener) {
				items.add((LongwaveRadiationListener) listener);
			}
		}
		return items;
	}

	private void notifyNameChanged(final String gradient) {
		this.notifyListenersModified();
		List<LongwaveRadiationListener> copy;
		copy = this.getGridListeners();
		for (final LongwaveRadiationListener listener : copy) {
			listener.onGridNameChanged(gradient);
		}
	}

	private void notifyMethodChanged() {
		this.notifyListenersModified();
		List<LongwaveRadiationListener> copy;
		copy = this.getGridListeners();
		for (final LongwaveRadiationListener listener : copy) {
			listener.onTimeShiftChanged(this.aggregation);
		}
	}

	/**
	 * Setting or reading this method's name works on the grid name, so a rename rebinds the grid
	 * through setGridName.
	 */
	@Override
	public void setName(final String name) {
		this.setGridName(name);
	}

	@Override
	public String getName() {
		return this.getGridName();
	}

	@Override
	public DataType getGridType() {
		return DataType.RADIATION;
	}

	@Override
	public synchronized void setTimeShiftMethod(final TimeShiftMethod source) {
		// An equal time-shift method leaves everything unchanged and notifies no one.
		if (this.aggregation.equals(source)) { return; }
		this.aggregation = source;
		this.notifyMethodChanged();
	}

	@Override
	public TimeShiftType getTimeShiftType() {
		return this.aggregation.getMethod();
	}

	/* time shift in minutes for the project and grid */
	@Override
	public synchronized int getTimeShift() {
		// The minutes depend on both the project and the current grid snapshot.
		return this.aggregation.computeMinutes(this.getProject(), this.getTimeStamp());
	}

	@Override
	public LocalDateTime getVariable() {
		// The result is the first time held in the current grid snapshot.
		return this.getTimeStamp().getFirstTime().toLocalDateTime();
	}
}
