/*
 * Keeps, for each basin parameter, which grid mode it is in and the value source that matches that
 * mode. Parameters in SPECIFIED_VALUES mode all share one SQLite-backed store. STATE_GRID
 * parameters read from a grid taken from the data store, and any other mode reads NaN. Callers
 * switch modes with setMode or setStateGrid. collectRows merges stored rows with the values from
 * the non-stored sources into one table. storeRows writes back only the specified values, and
 * closeAll releases the store and every other source.
 */
package hms.model.basin.grid;

import hms.db.ParameterSet;
import hms.db.TableSchema;
import hms.model.Descriptor;
import hms.model.Element2;
import hms.model.Identifiable;
import hms.model.basin.GridType;
import hms.model.basin.definition.BasinInfo;
import hms.model.data.DataStore;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.measure.Unit;

public class ResultsManager {
	
	private final Identifiable basin;
	private final SqliteValues store;
	/**
	 * getMode and getSource insert a default entry for any descriptor they are asked about. That
	 * default is NONE here and an empty source in sources, so both maps grow on lookup.
	 */
	private final Map<Descriptor, GridType> modes;
	private final Map<Descriptor, BasinDataSource> sources;
	private final UnitConverters units;
	// The compute time step in minutes and the decimals of the owning method's parameters; the
	// method passes both down so the grid state stays in step with its scalar parameters.
	private int timeStep;
	private int decimals;
	
	private ResultsManager(ResultsManagerBuilder builder) {
		this.modes = new HashMap<>();
		this.sources = new HashMap<>();
		this.basin = builder.basin;
		this.store = SqliteValues.builder()
				.basin(builder.basin)
				.storeConfig(builder.storeConfig)
				.columns(builder.columns)
				.units(builder.units)
				.build();
		this.units = builder.units;
	}
	
	private ResultsManager(ResultsManager other) {
		this.modes = new HashMap<>();
		this.sources = new HashMap<>();
		this.basin = other.basin;
		// The copy's store opens its file read-only and never creates the table.
		this.store = SqliteValues.copy(other.store);
		// Each parameter is reinstated in the copy through setMode. A state-grid parameter is then
		// bound again to the grid that the data store holds under the same name and type.
		for (Descriptor key : other.sources.keySet()) {
			GridType mode = other.getMode(key);
			setMode(key, mode);
			if (mode == GridType.STATE_GRID) {
				String gridName = other.getSourceName(key);
				DataType type = other.getDataType(key);
				CropGrid data = DataStore.getGridData().getOrCreateGrid(gridName, type);
				setStateGrid(key, data);
			}
		}
		this.units = other.units;
		this.timeStep = other.timeStep;
		this.decimals = other.decimals;
	}
	
	public static ResultsManagerBuilder builder() {
		return new ResultsManagerBuilder();
	}
	
	public static ResultsManager copy(ResultsManager other) {
		return new ResultsManager(other);
	}
	
	/**
	 * A call with the current mode does nothing. Otherwise the old source is closed, unless it is
	 * the shared store, which only closeAll closes. Choosing STATE_GRID here leaves an empty
	 * source until setStateGrid is called. Leaving SPECIFIED_VALUES, for example for NONE, writes
	 * NaN into that parameter's column for every row of the basin.
	 */
	public void setMode(Descriptor element, GridType newMode) {
		GridType prevMode = getMode(element);
		if (prevMode == newMode) {
			return;
		}
		BasinDataSource prevSource = getSource(element);
		if (prevSource.getMode() != GridType.SPECIFIED_VALUES) {
			prevSource.close();
		}
		modes.put(element, newMode);
		BasinDataSource newSource = (newMode == GridType.SPECIFIED_VALUES)
				? store
				: new EmptyValueSource();
		sources.put(element, newSource);
		if (isLeavingSpecified(prevMode, newSource.getMode())) {
			clearValue(element);
		}
	}
	
	/**
	 * A null grid binds an empty source while the mode still reads STATE_GRID. The previous
	 * source's own mode is used to tell whether stored values must be cleared.
	 */
	public void setStateGrid(Descriptor element, CropGrid state_grid) {
		BasinDataSource prevSource = getSource(element);
		if (prevSource.getMode() != GridType.SPECIFIED_VALUES) {
			prevSource.close();
		}
		modes.put(element, GridType.STATE_GRID);
		BasinDataSource newSource = BasinDataSource.forDataSource(state_grid);
		sources.put(element, newSource);
		if (isLeavingSpecified(prevSource.getMode(), newSource.getMode())) {
			clearValue(element);
		}
	}
	
	public Collection<String> getColumnNames(Descriptor element) {
		return getSource(element).getColumnNames();
	}

	public boolean isPersisted(Descriptor element) {
		return getSource(element).isPersisted();
	}

	/**
	 * unitSystem picks the target unit, 1 or 2; UnitConverters throws for any other number.
	 */
	public double[] getValues(Descriptor element, Element2[] identifiers, ZonedDateTime time, int unitSystem) {
		Unit<?> targetUnit = units.getUnit(element, unitSystem);
		return getSource(element).getValues(element, identifiers, time, targetUnit);
	}
	
	public GridType getMode(Descriptor element) {
		return modes.computeIfAbsent(element, key -> GridType.NONE);
	}
	
	private DataType getDataType(Descriptor element) {
		return getSource(element).getDataType();
	}
	
	public String getSourceName(Descriptor element) {
		return getSource(element).getSourceName();
	}
	
	/**
	 * Loads the cell values when the model is initialised: each state-grid parameter is bound again
	 * to the grid of its name and type that the data store holds now. Stored (specified) values
	 * are left as they stand.
	 */
	public synchronized void initialize() {
		// The loop runs over a copy of the keys because setStateGrid writes into sources during
		// the loop. Sources with a blank name, such as an empty source, are skipped, so they stay
		// unbound.
		for (Descriptor key : new ArrayList<>(sources.keySet())) {
			if (getMode(key) != GridType.STATE_GRID) {
				continue;
			}
			String gridName = getSourceName(key);
			if (gridName == null || gridName.isBlank()) {
				continue;
			}
			DataType type = getDataType(key);
			setStateGrid(key, DataStore.getGridData().getOrCreateGrid(gridName, type));
		}
	}

	public void prepare() {
		initialize();
	}

	public void update() {
		initialize();
	}

	/** The compute time step, in minutes. */
	public void setTimeStep(int minutes) {
		timeStep = minutes;
	}

	public void setTimeInterval(int minutes) {
		setTimeStep(minutes);
	}

	/** The decimals of the owning method's parameters. */
	public void setPrecision(int precision) {
		// Negative precisions are clamped, so -2 is stored as 0.
		decimals = Math.max(precision, 0);
	}

	public void setPercent(int precision) {
		setPrecision(precision);
	}

	public void setHydrographCount(int precision) {
		setPrecision(precision);
	}

	/**
	 * The shared store is closed once up front, so sources in SPECIFIED_VALUES mode are skipped in
	 * the loop.
	 */
	public void closeAll() {
		store.close();
		for (Descriptor key : sources.keySet()) {
			BasinDataSource source = sources.get(key);
			if (source.getMode() != GridType.SPECIFIED_VALUES) {
				source.close();
			}
		}
	}

	/**
	 * Stored rows are read first, converted into unitSystem. Every identifier's cell then gets a
	 * row, even when nothing is stored for it, so the table.get call below never returns null.
	 * Finally each non-specified source overwrites its own column with the values it reads. The
	 * result is ordered by the hash map, not by identifiers.
	 */
	public synchronized ParameterSet[] collectRows(Element2[] identifiers, int unitSystem) {
		ParameterSet[] stored = store.loadRows(unitSystem);
		Map<BasinInfo, ParameterSet> table = new HashMap<>();
		for (ParameterSet params : stored) {
			table.put(params.getKey(), params);
		}
		for (Element2 entity : identifiers) {
			BasinInfo info = entity.getBasin();
			table.putIfAbsent(info, ParameterSet.of(info));
		}
		Descriptor[] elements = sources.keySet().toArray(Descriptor[]::new);
		for (Descriptor key : elements) {
			BasinDataSource source = getSource(key);
			if (source.getMode() == GridType.SPECIFIED_VALUES) {
				continue;
			}
			double[] values = source.getValues(key, identifiers, null,
					units.getUnit(key, unitSystem));
			for (int i = 0; i < identifiers.length; ++i) {
				BasinInfo info = identifiers[i].getBasin();
				table.get(info).setValue(key, values[i]);
			}
		}
		return table.values().toArray(ParameterSet[]::new);
	}
	
	public void storeRows(ParameterSet[] rows) {
		// Every parameter not in SPECIFIED_VALUES mode is blanked to NaN before saving, so only
		// specified values reach the store. That includes NONE entries created by a getMode
		// lookup. Rows left with no value at all are dropped before the save.
		List<Descriptor> gridViewKeys = new ArrayList<>();
		for (Map.Entry<Descriptor, GridType> entry : modes.entrySet()) {
			if (entry.getValue() != GridType.SPECIFIED_VALUES) {
				gridViewKeys.add(entry.getKey());
			}
		}
		for (Descriptor key : gridViewKeys) {
			for (ParameterSet params : rows) {
				params.setValue(key, Double.NaN);
			}
		}
		ParameterSet[] finalRows = Arrays.stream(rows)
				.filter(ParameterSet::hasValue)
				.toArray(ParameterSet[]::new);
		store.saveRows(finalRows);
	}

	public void convertUnitSystem(int unitSystem) {
		store.convertUnitSystem(unitSystem);
	}

	public void clearBasin() {
		String name = basin.getName();
		store.deleteByName(name);
	}
	
	/**
	 * Unknown parameters get an empty source, which is stored so that later calls see the same
	 * one.
	 */
	private BasinDataSource getSource(Descriptor element) {
		BasinDataSource source = sources.computeIfAbsent(element, key -> new EmptyValueSource());
		return source;
	}
	
	private boolean isLeavingSpecified(GridType prevMode, GridType newMode) {
		return (prevMode == GridType.SPECIFIED_VALUES && newMode != GridType.SPECIFIED_VALUES);
	}
	
	private void clearValue(Descriptor element) {
		store.updateValue(element, Double.NaN);
	}

	public static class ResultsManagerBuilder {
		private Identifiable basin;
		private DataSourceFactory storeConfig;
		private TableSchema columns;
		private UnitConverters units;

		/**
		 * build can be called with any setter skipped; the matching field is then null in the
		 * store and the manager.
		 */
		public ResultsManagerBuilder setBasin(Identifiable basin) {
			this.basin = basin;
			return this;
		}

		/**
		 * The SQLite store that holds the specified values, and the columns of its table.
		 */
		public ResultsManagerBuilder setSource(DataSourceFactory storeConfig, TableSchema columns) {
			this.storeConfig = storeConfig;
			this.columns = columns;
			return this;
		}

		public ResultsManagerBuilder setConverters(UnitConverters units) {
			this.units = units;
			return this;
		}

		public ResultsManager build() {
			return new ResultsManager(this);
		}
	}
}
