package hms.model.met.radiation.shortwave;

import hms.grid.FloatGrid;
import hms.model.CellIndexCache;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.TimeWindow;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.data.timeshift.TimeShiftType;
import hms.model.met.GriddedMetMethod;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetMethod;
import hms.model.met.MetModel;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shortwave radiation read from a radiation grid: each element gets the grid's average over its
 * cells for the time step.
 */
public class GridShortwaveComponent extends ShortwaveComponent implements GriddedMetMethod {

	private String gridName;

	/** How the grid's records are moved in time onto the run's steps. */
	private TimeShiftMethod timeShift;

	/** The grid of the current name, looked up on first use. */
	private TimeStamp grid;

	private CellIndexCache indexCache;

	/** The grid values of the last time step asked for. */
	private TimeWindow window;

	/** Element averages for the window above. */
	private final Map<Element2, Double> valueCache;

	GridShortwaveComponent(MetModel parent) {
		super(parent);
		this.gridName = "";
		this.timeShift = TimeShiftMethod.create(TimeShiftType.NONE);
		this.valueCache = new HashMap<>();
	}

	GridShortwaveComponent(GridShortwaveComponent other, MetModel parent) {
		super(other, parent);
		this.gridName = other.getGridName();
		this.timeShift = other.timeShift;
		this.valueCache = new HashMap<>();
	}

	@Override
	public ShortwaveType getType() {
		return ShortwaveType.GRID_SHORTWAVE;
	}

	@Override
	public Set<MetComponentType2> getMetTypes() {
		return Collections.emptySet();
	}

	@Override
	public void setCount(int count) {
		// The grid gives a value for every element, so the count is not needed.
	}

	@Override
	public ShortwaveRadiationMethod createComponent(MetComponent parent) {
		return new GridShortwaveRadiation(parent, getUnitSystem());
	}

	@Override
	public ShortwaveRadiationMethod copyComponent(ShortwaveRadiationMethod method, MetComponent parent) {
		// The subbasin series holds no settings of its own, so the copy is a new one.
		return new GridShortwaveRadiation(parent, getUnitSystem());
	}

	/**
	 * The values are read from the grid as they are asked for, so a compute only drops what was
	 * read for an earlier run.
	 */
	@Override
	public synchronized void computeAll(List<? extends MetComponent> componentList, String componentKey,
			Set<MetComponentType2> outputs) {
		this.grid = null;
		this.indexCache = null;
		this.window = null;
		this.valueCache.clear();
	}

	/**
	 * The grid average over the element's cells for the time step; NaN when there is no grid or no
	 * grid data for the step.
	 */
	@Override
	public synchronized double getValueFor(Element2 element, TimeStep timeStep) {
		TimeWindow values = windowFor(timeStep);
		if (values == null) {
			return Double.NaN;
		}
		Double cached = this.valueCache.get(element);
		if (cached != null) {
			return cached;
		}
		double value = values.averageValues(getIndexCache().getIndices(element));
		this.valueCache.put(element, value);
		return value;
	}

	private TimeWindow windowFor(TimeStep step) {
		if (this.window == null || !this.window.getStartTime().equals(step.getStartTime())
				|| !this.window.getEndTime().equals(step.getEndTime())) {
			this.valueCache.clear();
			this.window = null;
			TimeStamp data = getSeries();
			if (data == null) {
				return null;
			}
			// The grid is read at the shifted time; the values stand for the run's own step.
			TimeStep shifted = step.shift(this.timeShift.computeMinutes(getProject(), data));
			FloatGrid samples = data.samplesBetween(shifted.getStartTime(), shifted.getEndTime(), 2);
			if (samples == null) {
				return null;
			}
			this.window = TimeWindow.builder()
					.setGrid(samples)
					.setStartTime(step.getStartTime())
					.setEndTime(step.getEndTime())
					.build();
		}
		return this.window;
	}

	private CellIndexCache getIndexCache() {
		if (this.indexCache == null || !this.indexCache.isEnabled()) {
			this.indexCache = new CellIndexCache(getSeries().getIndexer());
		}
		return this.indexCache;
	}

	/** The radiation grid the values are read from; the interpolated controller hands its own. */
	TimeStamp getSeries() {
		if (this.grid == null && this.gridName != null && !this.gridName.isEmpty()) {
			CropGrid record = ProjectDataRegistry.getGridData().findGridRecord(this.gridName, DataType.RADIATION);
			if (record != null) {
				this.grid = record.getSnapshot();
			}
		}
		return this.grid;
	}

	public synchronized String getGridName() {
		return this.gridName;
	}

	public synchronized void setGridName(String name) {
		if (name == null ? this.gridName == null : name.equals(this.gridName)) {
			return;
		}
		this.gridName = name;
		this.grid = null;
		this.indexCache = null;
		this.window = null;
		this.valueCache.clear();
		markModified();
		for (MetMethod method : copyListeners()) {
			if (method instanceof ShortwaveAdapter adapter) {
				adapter.onNameChanged(name);
			}
		}
	}

	@Override
	public DataType getGridType() {
		return DataType.RADIATION;
	}

	@Override
	public synchronized TimeShiftType getTimeShiftType() {
		return this.timeShift.getMethod();
	}

	/** The time shift in minutes for the current run and grid. */
	@Override
	public synchronized int getTimeShift() {
		return this.timeShift.computeMinutes(getProject(), getSeries());
	}

	@Override
	public synchronized void setTimeShiftMethod(TimeShiftMethod method) {
		if (this.timeShift.equals(method)) {
			return;
		}
		this.timeShift = method;
		this.window = null;
		this.valueCache.clear();
		markModified();
		for (MetMethod listener : copyListeners()) {
			if (listener instanceof ShortwaveAdapter adapter) {
				adapter.onEventChanged(method);
			}
		}
	}

	@Override
	public void readParametersSection(List<ParsedLine> tokens) {
		setNotificationsEnabled(false);
		readBaseProperties(tokens);
		for (ParsedLine line : tokens) {
			if (line.used) {
				continue;
			}
			if (line.key.equalsIgnoreCase("ShortwaveRadiationGridName")
					|| line.key.equalsIgnoreCase("Short-WaveRadiationGridName")
					|| line.key.equalsIgnoreCase("RadiationGridName")) {
				setGridName(line.value);
				line.used = true;
			} else if (line.key.equalsIgnoreCase("End")) {
				line.used = true;
				break;
			}
		}
		this.timeShift = TimeShiftMethod.readFrom(tokens);
		setNotificationsEnabled(true);
	}

	@Override
	public int writeSection(PrintWriter writer) {
		super.writeSection(writer);
		String name = getGridName();
		if (name != null && !name.isEmpty()) {
			writer.println("     Shortwave Radiation Grid Name: " + name);
		}
		this.timeShift.print(writer);
		writer.println("End:");
		return 0;
	}
}
