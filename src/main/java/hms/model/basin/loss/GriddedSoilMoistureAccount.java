/*
 * Keeps the settings and result series of a gridded soil moisture loss method for one subbasin. It
 * holds three initial-storage percentages, up to ten per-cell parameter grids in a ResultsManager,
 * and an optional pattern or time-series variation for each of five quantities. The variation and
 * layer setters change state under the inherited lock, rebuild any resolved variation, and notify
 * GridListener windows only after the lock is released. applyProperties reads back the text that
 * printDetails writes, using a running groundwater layer number to route the groundwater keys.
 * During a run, setTimeWindow and setTimeSeriesNames configure nine lazily built result series,
 * computeStep moves them to the subbasin's units, and getTimeSeries returns those that are
 * non-null, skipping any groundwater layer without a storage-capacity grid.
 */
package hms.model.basin.loss;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitType;
import hms.PatternType;
import hms.db.ColumnDef;
import hms.db.ParameterSet;
import hms.db.TableSchema;
import hms.model.Descriptor;
import hms.model.Element2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.DefaultOption;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.LossMethodType;
import hms.model.basin.GridType;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.GriddedSimpleCanopy;
import hms.model.basin.grid.ResultsManager;
import hms.model.basin.grid.UnitConverters;
import hms.model.basin.grid.UnitConvertersBuilder;
import hms.model.basin.definition.GridCellIdentifier;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.surface.GriddedSimpleSurface;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.entry.DataSourceFactory;
import hms.util.ParseUtil;
import hms.util.ParsedLine;
import hms.geo.BasinFileLocator;
import app.grid.GridCell;

import java.io.PrintWriter;
import java.sql.JDBCType;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.logging.Logger;

/**
 * Extends HydrologyEvent with per-cell soil and groundwater parameters. An instance is made either
 * fresh for a subbasin or as a copy of another instance for a new owner, and the copy gets its own
 * resolved variation objects.
 */
public class GriddedSoilMoistureAccount extends HydrologyEvent
	implements LossMethodType, Computable {

	private static final Logger LOG = Logger.getLogger(GriddedSoilMoistureAccount.class.getName());
	/**
	 * Templates for the three initial storages, all in percent units. Each instance copies them in
	 * its constructor, and createParameter copies them again with an index. Each template has its
	 * own BasinParameter key, which is how notifyParameterChange, setParameterValue and
	 * getParameterValue tell the three apart.
	 */
	private static final ModelParameter soilStorageTemplate = new ModelParameter(
		BasinParameter.SOIL_INITIAL_STORAGE, new ParameterValue(0.0,100.0,2,
		UnitType.NON_DIMENSIONAL, "%", "%"));
	private static final ModelParameter gw1StorageTemplate = new ModelParameter(
		BasinParameter.GW1_INITIAL_STORAGE, new ParameterValue(0.0,100.0,2,
		UnitType.NON_DIMENSIONAL, "%", "%"));
	private static final ModelParameter gw2StorageTemplate = new ModelParameter(
		BasinParameter.GW2_INITIAL_STORAGE, new ParameterValue(0.0,100.0,2,
		UnitType.NON_DIMENSIONAL, "%", "%"));
	/**
	 * Holds the three templates in soil, GW1, GW2 order. createParameter searches only this list
	 * by name, so a template not added here cannot be created.
	 */
	private static final List<Parameter<?>> PARAMETERS = new ArrayList<>();
	static {
		PARAMETERS.add(soilStorageTemplate);
		PARAMETERS.add(gw1StorageTemplate);
		PARAMETERS.add(gw2StorageTemplate);
	}
	/**
	 * Number of active groundwater layers; getParametersForLayers and printDetails act on it as 0,
	 * 1 or 2. getGroundwaterLayers and setGroundwaterLayers hold lock, while applyCapacityType and
	 * applyProperties can also raise it.
	 */
	private int groundwaterLayers;
	/**
	 * Per-instance copies of the templates. Each is set to the subbasin time step in the fresh
	 * constructor and again in setTimeInterval.
	 */
	private final ModelParameter soilStorage;
	private final ModelParameter gw1Storage;
	private final ModelParameter gw2Storage;
	/**
	 * For each of the ten grid parameters this holds the mode, such as STATE_GRID or NONE, the
	 * source grid name and the per-cell values. It is built in the fresh constructor, taken
	 * through ResultsManager.copy in the copy constructor, closed by reset and initialized by
	 * update.
	 */
	private ResultsManager gridState;
	/**
	 * Result series, each created on first use by its getter. The field can still be null, so code
	 * should reach a series through its getter.
	 */
	private SimulationTimeSeries soilStorageSeries;
	private SimulationTimeSeries soilPercolationSeries;
	private SimulationTimeSeries soilSaturationSeries;
	private SimulationTimeSeries gw1PercolationSeries;
	private SimulationTimeSeries gw1ReleaseSeries;
	private SimulationTimeSeries gw1StorageSeries;
	private SimulationTimeSeries gw2PercolationSeries;
	private SimulationTimeSeries gw2ReleaseSeries;
	private SimulationTimeSeries gw2StorageSeries;
	/**
	 * The variation chosen for each quantity, as a PatternType plus the name of a pattern or gage.
	 * NONE with an empty name means no variation, which is the constructor's starting value.
	 */
	private PatternType soilInfiltrationVariationType;
	private String soilInfiltrationVariationName;
	private PatternType soilPercolationVariationType;
	private String soilPercolationVariationName;
	private PatternType soilCapacityVariationType;
	private String soilCapacityVariationName;
	private PatternType tensionCapacityVariationType;
	private String tensionCapacityVariationName;
	private PatternType imperviousVariationType;
	private String imperviousVariationName;
	/**
	 * Resolved objects for the names above. Every rebuild clears both fields of a pair before
	 * setting at most one, so at most one of each pair is non-null. After reset both are null
	 * until a setter or the copy constructor rebuilds them.
	 */
	private PatternVariation soilInfiltrationPattern;
	private SeriesVariation soilInfiltrationSeriesRef;
	private PatternVariation soilPercolationPattern;
	private SeriesVariation soilPercolationSeriesRef;
	private PatternVariation soilCapacityPattern;
	private SeriesVariation soilCapacitySeriesRef;
	private PatternVariation tensionCapacityPattern;
	private SeriesVariation tensionCapacitySeriesRef;

	/* -------------------------------------------------------------------------
	 * CONSTRUCTORS SECTION
	 * ------------------------------------------------------------------------*/

	public GriddedSoilMoistureAccount(Subbasin element) {
		super(element);
		// buildGridState reads the inherited subbasin field. It builds the table for all ten grid
		// parameters, whatever the layer count.
		buildGridState();
		groundwaterLayers = 0;
		// Every initial-storage parameter and lossParameter takes the subbasin's time step here;
		// setTimeInterval later updates the storages together.
		int interval = element.getTimeStep();

		soilStorage = new ModelParameter(soilStorageTemplate);
		soilStorage.setTimeStep(interval);

		gw1Storage = new ModelParameter(gw1StorageTemplate);
		gw1Storage.setTimeStep(interval);

		gw2Storage = new ModelParameter(gw2StorageTemplate);
		gw2Storage.setTimeStep(interval);
		
		double min = 0;
		// lossParameter is inherited. Here it gets an UNDEFINED descriptor and a starting value of
		// 0.
		lossParameter = new ModelParameter(DefaultOption.UNDEFINED, new ParameterValue());
		lossParameter.setTimeStep(interval);
		lossParameter.setValue(new HecDouble(min, -1));
		
		// With every variation set to NONE and an empty name, validate reports nothing for them
		// and registerSources adds no references until they are set.
		soilInfiltrationVariationType = PatternType.NONE;
		soilInfiltrationVariationName = "";
		soilPercolationVariationType = PatternType.NONE;
		soilPercolationVariationName = "";
		soilCapacityVariationType = PatternType.NONE;
		soilCapacityVariationName = "";
		tensionCapacityVariationType = PatternType.NONE;
		tensionCapacityVariationName = "";
		imperviousVariationType = PatternType.NONE;
		imperviousVariationName = "";
		soilInfiltrationPattern = null;
		soilInfiltrationSeriesRef = null;
		soilPercolationPattern = null;
		soilPercolationSeriesRef = null;
		soilCapacityPattern = null;
		soilCapacitySeriesRef = null;
		tensionCapacityPattern = null;
		tensionCapacitySeriesRef = null;
	}

	public GriddedSoilMoistureAccount(GriddedSoilMoistureAccount parentModel,
		Subbasin owner) {
		super(parentModel, owner);		
		// The grid state comes from ResultsManager.copy of the parent's rather than being assigned
		// as the same field.
		gridState = ResultsManager.copy(parentModel.gridState);
		groundwaterLayers = parentModel.getGroundwaterLayers();
		// The initial storages go through the ModelParameter copy constructor from the parent's
		// private fields.
		soilStorage = new ModelParameter(parentModel.getSoilStorage());
		gw1Storage = new ModelParameter(parentModel.getGw1Storage());
		gw2Storage = new ModelParameter(parentModel.getGw2Storage());
		soilInfiltrationVariationType = parentModel.getSoilInfiltrationVariationTypeValue();
		soilInfiltrationVariationName = parentModel.getSoilInfiltrationVariationNameValue();
		soilPercolationVariationType = parentModel.getSoilPercolationVariationType();
		soilPercolationVariationName = parentModel.getSoilPercolationVariationName();
		soilCapacityVariationType = parentModel.getSoilCapacityVariationType();
		soilCapacityVariationName = parentModel.getSoilCapacityVariationName();
		tensionCapacityVariationType = parentModel.getTensionCapacityVariationType();
		tensionCapacityVariationName = parentModel.getTensionCapacityVariationName();
		imperviousVariationType = parentModel.getImperviousVariationType();
		imperviousVariationName = parentModel.getImperviousVariationName();
		// The variations are looked up again by name rather than taken from the parent, so each
		// new PatternVariation or SeriesVariation is created with this instance as its owner. Lock
		// is not taken here because the object is still being built.
		rebuildSoilInfiltrationVariation(soilInfiltrationVariationType, soilInfiltrationVariationName);
		rebuildSoilPercolationVariation(soilPercolationVariationType, soilPercolationVariationName);
		rebuildSoilCapacityVariation(soilCapacityVariationType, soilCapacityVariationName);
		rebuildTensionCapacityVariation(tensionCapacityVariationType, tensionCapacityVariationName);
		rebuildImperviousVariation(imperviousVariationType, imperviousVariationName);
	}
	
	/* -------------------------------------------------------------------------
	 * INHERITED METHODS SECTION
	 * ------------------------------------------------------------------------*/

	@Override
	public void update() {
		gridState.initialize();
	}

	@Override
	public void reset() {
		// Closes the grid state first. It then detaches and drops each resolved soil variation
		// before the superclass reset. The type and name fields are kept, so a later setter call
		// or copy can resolve them again.
		gridState.closeAll();

		if (soilInfiltrationPattern != null) {
			soilInfiltrationPattern.detach();
			soilInfiltrationPattern = null;
		}
		if (soilInfiltrationSeriesRef != null) {
			soilInfiltrationSeriesRef.detach();
			soilInfiltrationSeriesRef = null;
		}
		if (soilPercolationPattern != null) {
			soilPercolationPattern.detach();
			soilPercolationPattern = null;
		}
		if (soilPercolationSeriesRef != null) {
			soilPercolationSeriesRef.detach();
			soilPercolationSeriesRef = null;
		}
		if (soilCapacityPattern != null) {
			soilCapacityPattern.detach();
			soilCapacityPattern = null;
		}
		if (soilCapacitySeriesRef != null) {
			soilCapacitySeriesRef.detach();
			soilCapacitySeriesRef = null;
		}
		if (tensionCapacityPattern != null) {
			tensionCapacityPattern.detach();
			tensionCapacityPattern = null;
		}
		if (tensionCapacitySeriesRef != null) {
			tensionCapacitySeriesRef.detach();
			tensionCapacitySeriesRef = null;
		}
		
		super.reset();
	}

	@Override
	public void prepare() {
		// Each call replaces the inherited accumulator with a new GriddedStorageAccumulator bound
		// to this instance.
		accumulator = new GriddedStorageAccumulator(this);
	}

	private ModelParameter getSoilStorage() {
		return soilStorage;
	}

	private ModelParameter getGw1Storage() {
		return gw1Storage;
	}

	private ModelParameter getGw2Storage() {
		return gw2Storage;
	}

	/* Mode Methods Section */

	public GridType getSoilStorageCapacityState() {
		// Each mode getter returns the grid state's mode for one parameter, and the matching Grid
		// getter returns its source grid name. Neither takes lock, because this state is held in
		// the ResultsManager and not in fields of this class.
		return gridState.getMode(BasinParameter.SOIL_STORAGE_CAPACITY);
	}

	public GridType getSoilInfiltrationRateState() {
		return gridState.getMode(BasinParameter.SOIL_INFILTRATION_RATE);
	}

	public GridType getSoilTensionCapacityState() {
		return gridState.getMode(BasinParameter.SOIL_TENSION_CAPACITY);
	}

	public GridType getSoilPercRateState() {
		return gridState.getMode(BasinParameter.SOIL_PERC_RATE);
	}

	public String getSoilStorageCapacityGrid() {
		return gridState.getSourceName(BasinParameter.SOIL_STORAGE_CAPACITY);
	}

	public String getSoilInfiltrationRateGrid() {
		return gridState.getSourceName(BasinParameter.SOIL_INFILTRATION_RATE);
	}

	public String getSoilTensionCapacityGrid() {
		return gridState.getSourceName(BasinParameter.SOIL_TENSION_CAPACITY);
	}

	public String getSoilPercRateGrid() {
		return gridState.getSourceName(BasinParameter.SOIL_PERC_RATE);
	}

	/* GroundWater Methods Section */

	public int getGroundwaterLayers() {
		// Read under lock to pair with setGroundwaterLayers.
		lock.lock();
		try {
			return groundwaterLayers;
		} finally {
			lock.unlock();
		}
	}

	public boolean hasGw1() {
		// A layer counts as present when its storage-capacity source name is non-empty. Neither
		// the layer count nor that layer's other two grids is consulted. reinitialize,
		// getTimeSeries and computeStep use this test to decide which groundwater series to touch.
		String grid = getGw1StorageCapacityGrid();
		return grid != null && grid.length() > 0;
	}

	public boolean hasGw2() {
		String grid = getGw2StorageCapacityGrid();
		return grid != null && grid.length() > 0;
	}

	public GridType getGw1StorageCapacityState() {
		return gridState.getMode(BasinParameter.GW1_STORAGE_CAPACITY);
	}

	public GridType getGw2StorageCapacityState() {
		return gridState.getMode(BasinParameter.GW2_STORAGE_CAPACITY);
	}

	public GridType getGw1RouteCoeffState() {
		return gridState.getMode(BasinParameter.GW1_ROUTE_COEFF);
	}

	public GridType getGw2RouteCoeffState() {
		return gridState.getMode(BasinParameter.GW2_ROUTE_COEFF);
	}

	public GridType getGw1PercRateState() {
		return gridState.getMode(BasinParameter.GW1_PERC_RATE);
	}

	public GridType getGw2PercRateState() {
		return gridState.getMode(BasinParameter.GW2_PERC_RATE);
	}

	public String getGw1StorageCapacityGrid() {
		return gridState.getSourceName(BasinParameter.GW1_STORAGE_CAPACITY);
	}

	public String getGw2StorageCapacityGrid() {
		return gridState.getSourceName(BasinParameter.GW2_STORAGE_CAPACITY);
	}

	public String getGw1RouteCoeffGrid() {
		return gridState.getSourceName(BasinParameter.GW1_ROUTE_COEFF);
	}

	public String getGw2RouteCoeffGrid() {
		return gridState.getSourceName(BasinParameter.GW2_ROUTE_COEFF);
	}

	public String getGw1PercRateGrid() {
		return gridState.getSourceName(BasinParameter.GW1_PERC_RATE);
	}

	public String getGw2PercRateGrid() {
		return gridState.getSourceName(BasinParameter.GW2_PERC_RATE);
	}

	/**
	 * Each of these getters reads one field under lock. The read therefore waits for any setter in
	 * progress, including its rebuild of the resolved variation, to finish.
	 */
	public PatternType getSoilInfiltrationVariationTypeValue() {
		lock.lock();
		try {
			return soilInfiltrationVariationType;
		} finally {
			lock.unlock();
		}
	}

	public String getSoilInfiltrationVariationNameValue() {
		lock.lock();
		try {
			return soilInfiltrationVariationName;
		} finally {
			lock.unlock();
		}
	}

	public PatternType getSoilPercolationVariationType() {
		lock.lock();
		try {
			return soilPercolationVariationType;
		} finally {
			lock.unlock();
		}
	}

	public String getSoilPercolationVariationName() {
		lock.lock();
		try {
			return soilPercolationVariationName;
		} finally {
			lock.unlock();
		}
	}

	public PatternType getSoilCapacityVariationType() {
		lock.lock();
		try {
			return soilCapacityVariationType;
		} finally {
			lock.unlock();
		}
	}

	public String getSoilCapacityVariationName() {
		lock.lock();
		try {
			return soilCapacityVariationName;
		} finally {
			lock.unlock();
		}
	}

	public PatternType getTensionCapacityVariationType() {
		lock.lock();
		try {
			return tensionCapacityVariationType;
		} finally {
			lock.unlock();
		}
	}

	public String getTensionCapacityVariationName() {
		lock.lock();
		try {
			return tensionCapacityVariationName;
		} finally {
			lock.unlock();
		}
	}
	
	public PatternType getImperviousVariationType() {
		lock.lock();
		try {
			return imperviousVariationType;
		} finally {
			lock.unlock();
		}
	}

	public String getImperviousVariationName() {
		lock.lock();
		try {
			return imperviousVariationName;
		} finally {
			lock.unlock();
		}
	}

	private int applySoilCapacityValue(HecDouble value) {
		// Sets the initial storage percent on the canopy, but only when the canopy method is
		// GRIDDED_SIMPLE; any other canopy leaves the count at 0. applyProperties calls this for
		// the initialcanopystoragepercent key.
		int modCount = 0;
		Canopy canopy = getCanopy(true);

		if (canopy.getMethod().equals(CanopyMethod.GRIDDED_SIMPLE))
			modCount = ((GriddedSimpleCanopy) canopy).setStoragePercent(value);

		return modCount;
	}

	private int applySurfaceCapacityValue(HecDouble value) {
		// Works the same way for the surface. Only a GRIDDED_SIMPLE surface takes the value,
		// through updateValue, and applyProperties uses this for initialsurfacestoragepercent.
		int modCount = 0;
		ComponentSource loss = getSurface(true);

		if (loss.getMethod().equals(SurfaceMethod.GRIDDED_SIMPLE))
			modCount = ((GriddedSimpleSurface) loss).updateValue(value);

		return modCount;
	}

	public int applySoilStorageText(final String text) {
		// The text and value setters for the three initial storages pass the matching parameter to
		// the inherited applyText or applyValue and return whatever that returns.
		return applyText((Parameter) getSoilStorage(),text);
	}

	public int applySoilStorageValue(final HecDouble value) {
		return applyValue(getSoilStorage(),value);
	}

	public int applyGw1StorageText(final String text) {
		return applyText((Parameter) getGw1Storage(),text);
	}

	public int applyGw1StorageValue(final HecDouble value) {
		return applyValue(getGw1Storage(),value);
	}

	public int applyGw2StorageText(final String text) {
		return applyText((Parameter) getGw2Storage(),text);
	}

	public int applyGw2StorageValue(final HecDouble value) {
		return applyValue(getGw2Storage(),value);
	}

	/**
	 * Set the soil Storage Capacity
	 * 
	 * @param state
	 *            grid type
	 */
	public void setSoilStorageCapacityState(GridType state) {
		// State setters for all ten slots go through applyCapacityType. An unchanged mode sends no
		// notification, and a groundwater mode other than NONE can raise the layer count.
		applyCapacityType(BasinParameter.SOIL_STORAGE_CAPACITY, state);
	}

	/**
	 * Set the soil Infiltration
	 * 
	 * @param state
	 *            type
	 */
	public void setSoilInfiltrationRateState(GridType state) {
		applyCapacityType(BasinParameter.SOIL_INFILTRATION_RATE, state);
	}

	/**
	 * Set the soil Tension Capacity
	 * 
	 * @param state
	 *            type
	 */
	public void setSoilTensionCapacityState(GridType state) {
		applyCapacityType(BasinParameter.SOIL_TENSION_CAPACITY, state);
	}

	/**
	 * Set the soil Percolation Rate
	 * 
	 * @param state
	 *            type
	 */
	public void setSoilPercRateState(GridType state) {
		applyCapacityType(BasinParameter.SOIL_PERC_RATE, state);
	}

	private void setCanopyCapacityGrid(String path) {

		// Passes the path to the canopy only when it is GRIDDED_SIMPLE; otherwise applyProperties
		// still marks the CanopyCapacityGrid line used and the value is dropped.
		Canopy canopy = getCanopy(true);
		if (canopy.getMethod().equals(CanopyMethod.GRIDDED_SIMPLE))
			((GriddedSimpleCanopy) canopy).setCapacityGrid(path);
	}

	private void setSurfaceCapacityGrid(String path) {

		// Passes the path only to a GRIDDED_SIMPLE surface; any other surface method drops it.
		ComponentSource loss = getSurface(true);
		if (loss.getMethod()
			.equals(SurfaceMethod.GRIDDED_SIMPLE))
			((GriddedSimpleSurface) loss).setStorageCapacityGrid(path);

	}

	/**
	 * Each grid setter goes through applyCapacityGrid, where null or an unchanged name is ignored
	 * and any other name also switches the slot to STATE_GRID. An empty string still counts as a
	 * change, which is how clearGridVariable blanks a slot.
	 */
	public void setSoilStorageCapacityGrid(String path) {
		applyCapacityGrid(BasinParameter.SOIL_STORAGE_CAPACITY, path);
	}

	public void setSoilInfiltrationRateGrid(String path) {
		applyCapacityGrid(BasinParameter.SOIL_INFILTRATION_RATE, path);
	}

	public void setSoilTensionCapacityGrid(String path) {
		applyCapacityGrid(BasinParameter.SOIL_TENSION_CAPACITY, path);
	}

	public void setSoilPercRateGrid(String path) {
		applyCapacityGrid(BasinParameter.SOIL_PERC_RATE, path);
	}

	public void setGroundwaterLayers(int layers) {
		// The comparison and the write happen under lock, while the notification runs in finally
		// after unlock, so listeners run without the lock held. The early return leaves changed
		// false, so an unchanged count sends nothing.
		lock.lock();
		boolean changed = false;

		try {
			if (groundwaterLayers == layers)
				return;
			
			// The value is stored as given. printDetails writes layer 1 for a count of 1 or more
			// and layer 2 only for exactly 2, and getParametersForLayers treats 3 the same as 2.
			groundwaterLayers = layers;
			changed = true;
		} finally {
			lock.unlock();

			if (changed)
				notifyGroundwaterLayerChanged();
		}
	}

	public void setGw1StorageCapacityState(GridType state) {
		applyCapacityType(BasinParameter.GW1_STORAGE_CAPACITY, state);
	}

	public void setGw2StorageCapacityState(GridType state) {
		applyCapacityType(BasinParameter.GW2_STORAGE_CAPACITY, state);
	}

	public void setGw1RouteCoeffState(GridType state) {
		applyCapacityType(BasinParameter.GW1_ROUTE_COEFF, state);
	}

	public void setGw2RouteCoeffState(GridType state) {
		applyCapacityType(BasinParameter.GW2_ROUTE_COEFF, state);
	}

	public void setGw1PercRateState(GridType state) {
		applyCapacityType(BasinParameter.GW1_PERC_RATE, state);
	}

	public void setGw2PercRateState(GridType state) {
		applyCapacityType(BasinParameter.GW2_PERC_RATE, state);
	}

	public void setGw1StorageCapacityGrid(String path) {
		applyCapacityGrid(BasinParameter.GW1_STORAGE_CAPACITY, path);
	}

	public void setGw2StorageCapacityGrid(String path) {
		applyCapacityGrid(BasinParameter.GW2_STORAGE_CAPACITY, path);
	}

	public void setGw1RouteCoeffGrid(String path) {
		applyCapacityGrid(BasinParameter.GW1_ROUTE_COEFF, path);
	}

	public void setGw2RouteCoeffGrid(String path) {
		applyCapacityGrid(BasinParameter.GW2_ROUTE_COEFF, path);
	}

	public void setGw1PercRateGrid(String path) {
		applyCapacityGrid(BasinParameter.GW1_PERC_RATE, path);
	}

	public void setGw2PercRateGrid(String path) {
		applyCapacityGrid(BasinParameter.GW2_PERC_RATE, path);
	}

	public void setSoilInfiltrationVariationType(PatternType type) {
		// Every variation setter has one shape: compare under lock, store, rebuild the resolved
		// object from the new type and the current name, then notify after unlocking and only on a
		// change. Changing only the type switches the lookup; the same name is then looked up as
		// an annual pattern instead of a percent gage, or the reverse.
		lock.lock();
		boolean changed = false;
		
		try {
			if (soilInfiltrationVariationType.equals(type))
				return;
			
			soilInfiltrationVariationType = type;
			rebuildSoilInfiltrationVariation(soilInfiltrationVariationType, soilInfiltrationVariationName);
			changed = true;
		} finally {
			lock.unlock();
			if (changed)
				notifyInfiltrationTypeChanged(soilInfiltrationVariationType);
		}
	}

	public void setSoilInfiltrationVariationName(String name) {
		lock.lock();
		boolean changed = false;

		try {
			// Names are compared through DataUtil.collator(). If it counts two names as equal, the
			// call is not a change and the stored spelling stays.
			if (DataUtil.collator().equals(soilInfiltrationVariationName, name))
				return;
			
			soilInfiltrationVariationName = name;
			rebuildSoilInfiltrationVariation(soilInfiltrationVariationType, soilInfiltrationVariationName);
			changed = true;
		} finally {
			lock.unlock();
			if (changed)
				notifyInfiltrationNameChanged(soilInfiltrationVariationName);
		}
	}

	/**
	 * The old pattern or series is always disposed before a new one is looked up. A missing or
	 * empty name, an unresolved name, or any type other than pattern or series therefore leaves
	 * both fields null. Callers hold lock, or are still constructing.
	 */
	private void rebuildSoilInfiltrationVariation(PatternType type, String name) {
		if (soilInfiltrationPattern != null) {
			soilInfiltrationPattern.detach();
			soilInfiltrationPattern = null;
		}
		if (soilInfiltrationSeriesRef != null) {
			soilInfiltrationSeriesRef.detach();
			soilInfiltrationSeriesRef = null;
		}
		
		if (name != null && name.length() > 0) {
			switch (type) {
			case ANNUAL_PATTERN:
				AnnualPatternData annual 
					= ProjectDataRegistry.getAnnualPatternData(name, PairedDataType.PERCENT_PATTERN);
				if (annual != null) {
					soilInfiltrationPattern = new PatternVariation(this, annual);
				}
				break;
			case TIME_SERIES:
				DataEntry series = ProjectDataRegistry.getGageManager()
					.getGage(name, GageType.PERCENT);
				if (series != null) {
					soilInfiltrationSeriesRef = new SeriesVariation(this, series);
				}
				break;
			default:
				// do nothing
				break;
			}
		}
	}

	public void setSoilPercolationVariationType(PatternType type) {
		lock.lock();
		boolean changed = false;
		
		try {
			if (soilPercolationVariationType.equals(type))
				return;
			
			soilPercolationVariationType = type;
			rebuildSoilPercolationVariation(soilPercolationVariationType, soilPercolationVariationName);
			changed = true;
		} finally {
			lock.unlock();
			if (changed)
				notifyPercolationTypeChanged(soilPercolationVariationType);
		}
	}

	public void setSoilPercolationVariationName(String name) {
		lock.lock();
		boolean changed = false;

		try {
			if (DataUtil.collator().equals(soilPercolationVariationName, name))
				return;
			
			soilPercolationVariationName = name;
			rebuildSoilPercolationVariation(soilPercolationVariationType, soilPercolationVariationName);
			changed = true;
		} finally {
			lock.unlock();
			if (changed)
				notifyPercolationNameChanged(soilPercolationVariationName);
		}
	}

	/**
	 * Follows the same rules as the infiltration rebuild: both fields are disposed, then the name
	 * is resolved as a PERCENT_PATTERN annual pattern or a PERCENT gage. The capacity and tension
	 * rebuilds below differ only in the fields they fill.
	 */
	private void rebuildSoilPercolationVariation(PatternType type, String name) {
		if (soilPercolationPattern != null) {
			soilPercolationPattern.detach();
			soilPercolationPattern = null;
		}
		if (soilPercolationSeriesRef != null) {
			soilPercolationSeriesRef.detach();
			soilPercolationSeriesRef = null;
		}
		
		if (name != null && name.length() > 0) {
			switch (type) {
			case ANNUAL_PATTERN:
				AnnualPatternData annual = 
					ProjectDataRegistry.getAnnualPatternData(name, PairedDataType.PERCENT_PATTERN);
				if (annual != null) {
					soilPercolationPattern = new PatternVariation(this, annual);
				}
				break;
			case TIME_SERIES:
				DataEntry series = ProjectDataRegistry.getGageManager()
					.getGage(name, GageType.PERCENT);
				if (series != null) {
					soilPercolationSeriesRef = new SeriesVariation(this, series);
				}
				break;
			default:
				// do nothing
				break;
			}
		}
	}

	public void setSoilCapacityVariationType(PatternType type) {
		lock.lock();
		boolean changed = false;
		
		try {
			if (soilCapacityVariationType.equals(type))
				return;
			
			soilCapacityVariationType = type;
			rebuildSoilCapacityVariation(soilCapacityVariationType, soilCapacityVariationName);
			changed = true;
		} finally {
			lock.unlock();

			if (changed)
				notifyCapacityTypeChanged(soilCapacityVariationType);
		}
	}

	public void setSoilCapacityVariationName(String name) {
		lock.lock();
		boolean changed = false;

		try {
			if (DataUtil.collator().equals(soilCapacityVariationName, name))
				return;
			
			soilCapacityVariationName = name;
			rebuildSoilCapacityVariation(soilCapacityVariationType, soilCapacityVariationName);
			changed = true;
		} finally {
			lock.unlock();

			if (changed)
				notifyCapacityNameChanged(soilCapacityVariationName);
		}
	}

	private void rebuildSoilCapacityVariation(PatternType type, String name) {
		if (soilCapacityPattern != null) {
			soilCapacityPattern.detach();
			soilCapacityPattern = null;
		}
		if (soilCapacitySeriesRef != null) {
			soilCapacitySeriesRef.detach();
			soilCapacitySeriesRef = null;
		}
		
		if (name != null && name.length() > 0) {
			switch (type) {
			case ANNUAL_PATTERN:
				AnnualPatternData annual = 
					ProjectDataRegistry.getAnnualPatternData(name, PairedDataType.PERCENT_PATTERN);
				if (annual != null) {
					soilCapacityPattern = new PatternVariation(this, annual);
				}
				break;
			case TIME_SERIES:
				DataEntry series = ProjectDataRegistry.getGageManager()
					.getGage(name, GageType.PERCENT);
				if (series != null) {
					soilCapacitySeriesRef = new SeriesVariation(this, series);
				}
				break;
			default:
				// do nothing
				break;
			}
		}
	}

	public void setTensionCapacityVariationType(PatternType type) {
		lock.lock();
		boolean changed = false;
		
		try {
			if (tensionCapacityVariationType.equals(type))
				return;
			
			tensionCapacityVariationType = type;
			rebuildTensionCapacityVariation(tensionCapacityVariationType, tensionCapacityVariationName);
			changed = true;
		} finally {
			lock.unlock();

			if (changed)
				notifyTensionTypeChanged(tensionCapacityVariationType);
		}
	}

	public void setTensionCapacityVariationName(String name) {
		lock.lock();
		boolean changed = false;

		try {
			if (DataUtil.collator().equals(tensionCapacityVariationName, name))
				return;
			
			tensionCapacityVariationName = name;
			rebuildTensionCapacityVariation(tensionCapacityVariationType, tensionCapacityVariationName);
			changed = true;
		} finally {
			lock.unlock();

			if (changed)
				notifyTensionNameChanged(tensionCapacityVariationName);
		}
	}

	private void rebuildTensionCapacityVariation(PatternType type, String name) {
		if (tensionCapacityPattern != null) {
			tensionCapacityPattern.detach();
			tensionCapacityPattern = null;
		}
		if (tensionCapacitySeriesRef != null) {
			tensionCapacitySeriesRef.detach();
			tensionCapacitySeriesRef = null;
		}
		
		if (name != null && name.length() > 0) {
			switch (type) {
			case ANNUAL_PATTERN:
				AnnualPatternData annual = 
					ProjectDataRegistry.getAnnualPatternData(name, PairedDataType.PERCENT_PATTERN);
				if (annual != null) {
					tensionCapacityPattern = new PatternVariation(this, annual);
				}
				break;
			case TIME_SERIES:
				DataEntry series = ProjectDataRegistry.getGageManager()
					.getGage(name, GageType.PERCENT);
				if (series != null) {
					tensionCapacitySeriesRef = new SeriesVariation(this, series);
				}
				break;
			default:
				// do nothing
				break;
			}
		}
	}

	/**
	 * The impervious variation is set through the inherited percent-type and percent-name hooks.
	 * The rename and clear methods below also reach it through setPercentName.
	 */
	@Override
	public void setPercentType(PatternType type) {
		lock.lock();
		boolean changed = false;
		
		try {
			if (imperviousVariationType.equals(type))
				return;
			
			imperviousVariationType = type;
			rebuildImperviousVariation(imperviousVariationType, imperviousVariationName);
			changed = true;
		} finally {
			lock.unlock();

			if (changed)
				notifyImperviousTypeChanged(imperviousVariationType);
		}
	}

	@Override
	public void setPercentName(String name) {
		lock.lock();
		boolean changed = false;

		try {
			if (DataUtil.collator().equals(imperviousVariationName, name))
				return;
			
			imperviousVariationName = name;
			rebuildImperviousVariation(imperviousVariationType, imperviousVariationName);
			changed = true;
		} finally {
			lock.unlock();

			if (changed)
				notifyImperviousNameChanged(imperviousVariationName);
		}
	}

	@Override
	public LossMethod getLossRateType() {
		return LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT;
	}

	@Override
	public int validate() {
		// Starts from the superclass count and adds one per problem found. The one exception is a
		// gage with a positive index, which adds the index itself. A missing canopy is only a
		// warning and adds nothing.
		int errors = super.validate();
		Object[] msgArgs = new Object[2];
		msgArgs[0] = getSubbasin().getName();
		msgArgs[1] = getSubbasin().getBasin().name();

		refreshBasin();
		if (getSubbasin().getCanopyMethod().equals(CanopyMethod.NONE)) {
			reportError(42518, msgArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		
		// Only the grids of the active layers are checked. With one groundwater layer the four
		// soil and three GW1 parameters are tested, and GW2 is skipped even if it is set. A slot
		// is checked only in STATE_GRID mode; each string gridState.getColumnNames returns for it
		// is posted to the display list and counted, so three strings add three.
		List<BasinParameter> parameters = getParametersForLayers(getGroundwaterLayers());
		for (BasinParameter parameter : parameters) {
			if (gridState.getMode(parameter) != GridType.STATE_GRID) {
				continue;
			}
			Collection<String> errorMessages = gridState.getColumnNames(parameter);
			errorMessages.forEach(
				message -> ErrorProcessor.notifyError(message, ErrorDestination.DISPLAYLIST));
			errors += errorMessages.size();
		}

		// The five variation checks below have one shape. With a type other than NONE and a blank
		// name, ANNUAL_PATTERN or TIME_SERIES counts as one error. With a name, the pattern or
		// gage must resolve, and a pattern must also pass its own validate and hold at least one
		// defined value.
		PatternType type = this.getSoilInfiltrationVariationTypeValue();
		if (type != PatternType.NONE) {
			String name = this.getSoilInfiltrationVariationNameValue();
			if (name == null || name.isEmpty()) {
				switch (type) {
				case ANNUAL_PATTERN:
					reportError(42519, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors++;
					break;
				case TIME_SERIES:
					reportError(42520, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors++;
					break;
				default:
					// do nothing
					break;
				}
			} else {
				// Messages for a named variation take the name, the subbasin name and the basin
				// name. Blank-name messages use msgArgs, which holds only the subbasin and basin
				// names.
				Object[] extraArgs = new Object[3];
				extraArgs[0] = name;
				extraArgs[1] = subbasin.getName();
				extraArgs[2] = subbasin.getBasin().name();
				switch (type) {
				case ANNUAL_PATTERN:
					AnnualPatternData annual 
						= ProjectDataRegistry.getAnnualPatternData(name, PairedDataType.PERCENT_PATTERN);
					if (annual == null) {
						reportError(42521, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						errors++;
					} else {
						errors += annual.validate();
						HecTimeArray times = new HecTimeArray();
						HecDoubleArray vals = new HecDoubleArray();
						annual.getValues(times, vals);
						// A result below 1 from lastDefined counts as one error; for example, 0
						// adds one.
						int numStored = vals.lastDefined();
						if (numStored < 1) {
							reportError(42522, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							errors++;
						}
					}
					break;
				case TIME_SERIES:
					DataEntry series = ProjectDataRegistry.getGageManager()
						.getGage(name, GageType.PERCENT);
					if (series == null) {
						errors++;
						reportError(42523, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					} else {
						// A positive index is reported once but added whole: an index of 3 adds 3
						// to errors, while zero or a negative index adds nothing.
						int index = series.getIndex();
						if (index > 0) {
							reportError(42524, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							errors += index;
						}
					}
					break;
				default:
					// do nothing
					break;
				}
			}
		}
		// Percolation is checked the same way, with its own message codes.
		type = this.getSoilPercolationVariationType();
		if (type != PatternType.NONE) {
			String name = this.getSoilPercolationVariationName();
			if (name == null || name.isEmpty()) {
				switch (type) {
				case ANNUAL_PATTERN:
					reportError(42525, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors++;
					break;
				case TIME_SERIES:
					reportError(42526, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors++;
					break;
				default:
					// do nothing
					break;
				}
			} else {
				Object[] extraArgs = new Object[3];
				extraArgs[0] = name;
				extraArgs[1] = subbasin.getName();
				extraArgs[2] = subbasin.getBasin().name();
				switch (type) {
				case ANNUAL_PATTERN:
					AnnualPatternData annual 
						= ProjectDataRegistry.getAnnualPatternData(name, PairedDataType.PERCENT_PATTERN);
					if (annual == null) {
						reportError(42527, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						errors++;
					} else {
						errors += annual.validate();
						HecTimeArray times = new HecTimeArray();
						HecDoubleArray vals = new HecDoubleArray();
						annual.getValues(times, vals);
						int numStored = vals.lastDefined();
						if (numStored < 1) {
							reportError(42528, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							errors++;
						}
					}
					break;
				case TIME_SERIES:
					DataEntry series = ProjectDataRegistry.getGageManager()
						.getGage(name, GageType.PERCENT);
					if (series == null) {
						errors++;
						reportError(42529, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					} else {
						int index = series.getIndex();
						if (index > 0) {
							reportError(42530, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							errors += index;
						}
					}
					break;
				default:
					// do nothing
					break;
				}
			}
		}
		type = this.getSoilCapacityVariationType();
		if (type != PatternType.NONE) {
			String name = this.getSoilCapacityVariationName();
			if (name == null || name.isEmpty()) {
				switch (type) {
				case ANNUAL_PATTERN:
					reportError(42531, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors++;
					break;
				case TIME_SERIES:
					reportError(42532, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors++;
					break;
				default:
					// do nothing
					break;
				}
			} else {
				Object[] extraArgs = new Object[3];
				extraArgs[0] = name;
				extraArgs[1] = subbasin.getName();
				extraArgs[2] = subbasin.getBasin().name();
				switch (type) {
				case ANNUAL_PATTERN:
					AnnualPatternData annual 
						= ProjectDataRegistry.getAnnualPatternData(name, PairedDataType.PERCENT_PATTERN);
					if (annual == null) {
						reportError(42533, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						errors++;
					} else {
						errors += annual.validate();
						HecTimeArray times = new HecTimeArray();
						HecDoubleArray vals = new HecDoubleArray();
						annual.getValues(times, vals);
						int numStored = vals.lastDefined();
						if (numStored < 1) {
							reportError(42534, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							errors++;
						}
					}
					break;
				case TIME_SERIES:
					DataEntry series = ProjectDataRegistry.getGageManager()
						.getGage(name, GageType.PERCENT);
					if (series == null) {
						errors++;
						reportError(42535, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					} else {
						int index = series.getIndex();
						if (index > 0) {
							reportError(42536, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							errors += index;
						}
					}
					break;
				default:
					// do nothing
					break;
				}
			}
		}
		type = this.getTensionCapacityVariationType();
		if (type != PatternType.NONE) {
			String name = this.getTensionCapacityVariationName();
			if (name == null || name.isEmpty()) {
				switch (type) {
				case ANNUAL_PATTERN:
					reportError(42537, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors++;
					break;
				case TIME_SERIES:
					reportError(42538, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors++;
					break;
				default:
					// do nothing
					break;
				}
			} else {
				Object[] extraArgs = new Object[3];
				extraArgs[0] = name;
				extraArgs[1] = subbasin.getName();
				extraArgs[2] = subbasin.getBasin().name();
				switch (type) {
				case ANNUAL_PATTERN:
					AnnualPatternData annual 
						= ProjectDataRegistry.getAnnualPatternData(name, PairedDataType.PERCENT_PATTERN);
					if (annual == null) {
						reportError(42539, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						errors++;
					} else {
						errors += annual.validate();
						HecTimeArray times = new HecTimeArray();
						HecDoubleArray vals = new HecDoubleArray();
						annual.getValues(times, vals);
						int numStored = vals.lastDefined();
						if (numStored < 1) {
							reportError(42540, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							errors++;
						}
					}
					break;
				case TIME_SERIES:
					DataEntry series = ProjectDataRegistry.getGageManager()
						.getGage(name, GageType.PERCENT);
					if (series == null) {
						errors++;
						reportError(42541, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					} else {
						int index = series.getIndex();
						if (index > 0) {
							reportError(42542, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							errors += index;
						}
					}
					break;
				default:
					// do nothing
					break;
				}
			}
		}
		// The impervious variation is checked the same way, read through its own getters and with
		// its own message codes.
		type = this.getImperviousVariationType();
		if (type != PatternType.NONE) {
			String name = this.getImperviousVariationName();
			if (name == null || name.isEmpty()) {
				switch (type) {
				case ANNUAL_PATTERN:
					reportError(40903, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors++;
					break;
				case TIME_SERIES:
					reportError(40904, msgArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					errors++;
					break;
				default:
					// do nothing
					break;
				}
			} else {
				Object[] extraArgs = new Object[3];
				extraArgs[0] = name;
				extraArgs[1] = subbasin.getName();
				extraArgs[2] = subbasin.getBasin().name();
				switch (type) {
				case ANNUAL_PATTERN:
					AnnualPatternData annual 
						= ProjectDataRegistry.getAnnualPatternData(name, PairedDataType.PERCENT_PATTERN);
					if (annual == null) {
						reportError(40905, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						errors++;
					} else {
						errors += annual.validate();
						HecTimeArray times = new HecTimeArray();
						HecDoubleArray vals = new HecDoubleArray();
						annual.getValues(times, vals);
						int numStored = vals.lastDefined();
						if (numStored < 1) {
							reportError(40906, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							errors++;
						}
					}
					break;
				case TIME_SERIES:
					DataEntry series = ProjectDataRegistry.getGageManager()
						.getGage(name, GageType.PERCENT);
					if (series == null) {
						errors++;
						reportError(40907, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					} else {
						int index = series.getIndex();
						if (index > 0) {
							reportError(40908, extraArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							errors += index;
						}
					}
					break;
				default:
					// do nothing
					break;
				}
			}
		}
		
		return errors;
	}

// ------------------------
// -----  Data Source  -----
// ------------------------
//

	@Override
	public int renameGridVariable(String oldName, String newName,
		DataType dataType) {
		// Each slot is matched only within the data type of its grid. STORAGE_CAPACITY covers soil
		// storage, tension and both groundwater capacities; STORAGE_COEFFICIENT covers the two
		// route coefficients; PERCOLATION_RATE covers the infiltration and percolation rates.
		// Every matching slot is renamed and counted, so one name used in two slots adds 2.
		int count = super.renameGridVariable(oldName, newName, dataType);

		if (dataType.equals(DataType.STORAGE_CAPACITY)) {
			if (DataUtil.collator().equals(oldName, getSoilStorageCapacityGrid())) {
				// Renaming through the setter also forces the slot to STATE_GRID and looks up the
				// grid again under the new name.
				setSoilStorageCapacityGrid(newName);
				count++;
			}
			if (DataUtil.collator().equals(oldName, getSoilTensionCapacityGrid())) {
				setSoilTensionCapacityGrid(newName);
				count++;
			}
			if (DataUtil.collator().equals(oldName, getGw1StorageCapacityGrid())) {
				setGw1StorageCapacityGrid(newName);
				count++;
			}
			if (DataUtil.collator().equals(oldName, getGw2StorageCapacityGrid())) {
				setGw2StorageCapacityGrid(newName);
				count++;
			}
		} else if (dataType.equals(DataType.STORAGE_COEFFICIENT)) {
			if (DataUtil.collator().equals(oldName, getGw1RouteCoeffGrid())) {
				setGw1RouteCoeffGrid(newName);
				count++;
			}
			if (DataUtil.collator().equals(oldName, getGw2RouteCoeffGrid())) {
				setGw2RouteCoeffGrid(newName);
				count++;
			}
		} else if (dataType.equals(DataType.PERCOLATION_RATE)) {
			if (DataUtil.collator().equals(oldName, getSoilInfiltrationRateGrid())) {
				setSoilInfiltrationRateGrid(newName);
				count++;
			}
			if (DataUtil.collator().equals(oldName, getSoilPercRateGrid())) {
				setSoilPercRateGrid(newName);
				count++;
			}
			if (DataUtil.collator().equals(oldName, getGw1PercRateGrid())) {
				setGw1PercRateGrid(newName);
				count++;
			}
			if (DataUtil.collator().equals(oldName, getGw2PercRateGrid())) {
				setGw2PercRateGrid(newName);
				count++;
			}
		}

		return count;
	}

	@Override
	public int clearGridVariable(String name, DataType dataType) {
		// Uses the same data-type grouping as the rename. A match is blanked by setting an empty
		// name, which still passes through applyCapacityGrid and so leaves the slot in STATE_GRID.
		int count = super.clearGridVariable(name, dataType);

		if (dataType.equals(DataType.STORAGE_CAPACITY)) {
			if (DataUtil.collator().equals(name, getSoilStorageCapacityGrid())) {
				setSoilStorageCapacityGrid("");
				count++;
			}
			if (DataUtil.collator().equals(name, getSoilTensionCapacityGrid())) {
				setSoilTensionCapacityGrid("");
				count++;
			}
			if (DataUtil.collator().equals(name, getGw1StorageCapacityGrid())) {
				setGw1StorageCapacityGrid("");
				count++;
			}
			if (DataUtil.collator().equals(name, getGw2StorageCapacityGrid())) {
				setGw2StorageCapacityGrid("");
				count++;
			}
		} else if (dataType.equals(DataType.STORAGE_COEFFICIENT)) {
			if (DataUtil.collator().equals(name, getGw1RouteCoeffGrid())) {
				setGw1RouteCoeffGrid("");
				count++;
			}
			if (DataUtil.collator().equals(name, getGw2RouteCoeffGrid())) {
				setGw2RouteCoeffGrid("");
				count++;
			}
		} else if (dataType.equals(DataType.PERCOLATION_RATE)) {
			if (DataUtil.collator().equals(name, getSoilInfiltrationRateGrid())) {
				setSoilInfiltrationRateGrid("");
				count++;
			}
			if (DataUtil.collator().equals(name, getSoilPercRateGrid())) {
				setSoilPercRateGrid("");
				count++;
			}
			if (DataUtil.collator().equals(name, getGw1PercRateGrid())) {
				setGw1PercRateGrid("");
				count++;
			}
			if (DataUtil.collator().equals(name, getGw2PercRateGrid())) {
				setGw2PercRateGrid("");
				count++;
			}
		}
		return count;
	}

	@Override
	public int renamePercentSeries(String oldName, String newName,
		GageType gageType) {
		// Only renames of a GageType.PERCENT gage apply, and only to slots whose type is
		// TIME_SERIES; a slot naming the same string as an annual pattern is left alone. Each
		// rename goes through the public setter, so the variation is rebuilt and listeners are
		// told, and each match adds 1.
		int count = super.renamePercentSeries(oldName, newName, gageType);

		if (gageType.equals(GageType.PERCENT)) {
			if (getSoilInfiltrationVariationTypeValue().equals(PatternType.TIME_SERIES)) {
				String current = getSoilInfiltrationVariationNameValue();
				if (DataUtil.collator().equals(current, oldName)) {
					setSoilInfiltrationVariationName(newName);
					count++;
				}
			}
			if (getSoilPercolationVariationType().equals(PatternType.TIME_SERIES)) {
				String current = getSoilPercolationVariationName();
				if (DataUtil.collator().equals(current, oldName)) {
					setSoilPercolationVariationName(newName);
					count++;
				}
			}
			if (getSoilCapacityVariationType().equals(PatternType.TIME_SERIES)) {
				String current = getSoilCapacityVariationName();
				if (DataUtil.collator().equals(current, oldName)) {
					setSoilCapacityVariationName(newName);
					count++;
				}
			}
			if (getTensionCapacityVariationType().equals(PatternType.TIME_SERIES)) {
				String current = getTensionCapacityVariationName();
				if (DataUtil.collator().equals(current, oldName)) {
					setTensionCapacityVariationName(newName);
					count++;
				}
			}
			if (getImperviousVariationType().equals(PatternType.TIME_SERIES)) {
				String current = getImperviousVariationName();
				if (DataUtil.collator().equals(current, oldName)) {
					setPercentName(newName);
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public int clearPercentSeries(String name, GageType gageType) {
		// Clearing sets the name to empty, so the rebuild leaves both resolved fields null while
		// the type stays TIME_SERIES. validate then reports the blank name.
		int count = super.clearPercentSeries(name, gageType);

		if (gageType.equals(GageType.PERCENT)) {
			if (getSoilInfiltrationVariationTypeValue().equals(PatternType.TIME_SERIES)) {
				String current = getSoilInfiltrationVariationNameValue();
				if (DataUtil.collator().equals(current, name)) {
					setSoilInfiltrationVariationName("");
					count++;
				}
			}
			if (getSoilPercolationVariationType().equals(PatternType.TIME_SERIES)) {
				String current = getSoilPercolationVariationName();
				if (DataUtil.collator().equals(current, name)) {
					setSoilPercolationVariationName("");
					count++;
				}
			}
			if (getSoilCapacityVariationType().equals(PatternType.TIME_SERIES)) {
				String current = getSoilCapacityVariationName();
				if (DataUtil.collator().equals(current, name)) {
					setSoilCapacityVariationName("");
					count++;
				}
			}
			if (getTensionCapacityVariationType().equals(PatternType.TIME_SERIES)) {
				String current = getTensionCapacityVariationName();
				if (DataUtil.collator().equals(current, name)) {
					setTensionCapacityVariationName("");
					count++;
				}
			}
			if (getImperviousVariationType().equals(PatternType.TIME_SERIES)) {
				String current = getImperviousVariationName();
				if (DataUtil.collator().equals(current, name)) {
					setPercentName("");
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public int renamePercentPattern(String oldName, String newName,
		PairedDataType pairedDataType) {
		// Mirrors renamePercentSeries for PERCENT_PATTERN data and acts only on slots of type
		// ANNUAL_PATTERN.
		int count = super.renamePercentPattern(oldName, newName, pairedDataType);

		if (pairedDataType.equals(PairedDataType.PERCENT_PATTERN)) {
			if (getSoilInfiltrationVariationTypeValue().equals(PatternType.ANNUAL_PATTERN)) {
				String current = getSoilInfiltrationVariationNameValue();
				if (DataUtil.collator().equals(current, oldName)) {
					setSoilInfiltrationVariationName(newName);
					count++;
				}
			}
			if (getSoilPercolationVariationType().equals(PatternType.ANNUAL_PATTERN)) {
				String current = getSoilPercolationVariationName();
				if (DataUtil.collator().equals(current, oldName)) {
					setSoilPercolationVariationName(newName);
					count++;
				}
			}
			if (getSoilCapacityVariationType().equals(PatternType.ANNUAL_PATTERN)) {
				String current = getSoilCapacityVariationName();
				if (DataUtil.collator().equals(current, oldName)) {
					setSoilCapacityVariationName(newName);
					count++;
				}
			}
			if (getTensionCapacityVariationType().equals(PatternType.ANNUAL_PATTERN)) {
				String current = getTensionCapacityVariationName();
				if (DataUtil.collator().equals(current, oldName)) {
					setTensionCapacityVariationName(newName);
					count++;
				}
			}
			if (getImperviousVariationType().equals(PatternType.ANNUAL_PATTERN)) {
				String current = getImperviousVariationName();
				if (DataUtil.collator().equals(current, oldName)) {
					setPercentName(newName);
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public int clearPercentPattern(String name, PairedDataType pairedDataType) {
		// Blanks the ANNUAL_PATTERN slots that name this pattern. As with series, the type is kept
		// and validate reports the empty name.
		int count = super.clearPercentPattern(name, pairedDataType);

		if (pairedDataType.equals(PairedDataType.PERCENT_PATTERN)) {
			if (getSoilInfiltrationVariationTypeValue().equals(PatternType.ANNUAL_PATTERN)) {
				String current = getSoilInfiltrationVariationNameValue();
				if (DataUtil.collator().equals(current, name)) {
					setSoilInfiltrationVariationName("");
					count++;
				}
			}
			if (getSoilPercolationVariationType().equals(PatternType.ANNUAL_PATTERN)) {
				String current = getSoilPercolationVariationName();
				if (DataUtil.collator().equals(current, name)) {
					setSoilPercolationVariationName("");
					count++;
				}
			}
			if (getSoilCapacityVariationType().equals(PatternType.ANNUAL_PATTERN)) {
				String current = getSoilCapacityVariationName();
				if (DataUtil.collator().equals(current, name)) {
					setSoilCapacityVariationName("");
					count++;
				}
			}
			if (getTensionCapacityVariationType().equals(PatternType.ANNUAL_PATTERN)) {
				String current = getTensionCapacityVariationName();
				if (DataUtil.collator().equals(current, name)) {
					setTensionCapacityVariationName("");
					count++;
				}
			}
			if (getImperviousVariationType().equals(PatternType.ANNUAL_PATTERN)) {
				String current = getImperviousVariationName();
				if (DataUtil.collator().equals(current, name)) {
					setPercentName("");
					count++;
				}
			}
		}
		return count;
	}

	public double getSoilStorageCapacityAt(
		GridCell element) {
		// Each per-cell lookup passes the cell's element to the inherited getValue, together with
		// grid state and one parameter key.
		return getValue(gridState, BasinParameter.SOIL_STORAGE_CAPACITY,
				element.getElement());
	}

	public double getSoilInfiltrationRateAt(
		GridCell element) {
		return getValue(gridState, BasinParameter.SOIL_INFILTRATION_RATE,
				element.getElement());
	}

	public double getSoilTensionCapacityAt(
		GridCell element) {
		return getValue(gridState, BasinParameter.SOIL_TENSION_CAPACITY,
				element.getElement());
	}

	public double getSoilPercRateAt(
		GridCell element) {
		return getValue(gridState, BasinParameter.SOIL_PERC_RATE,
				element.getElement());
	}

	public ParameterValue getSoilStorageLimits() {
		// Under lock, returns a new ParameterValue built from the parameter's current value.
		// copyFrom and getParameterValue read the storages through these methods.
		lock.lock();

		try {
			return new ParameterValue(getSoilStorage().getValue());
		} finally {
			lock.unlock();
		}
	}

	public ParameterValue getGw1StorageLimits() {
		lock.lock();

		try {
			return new ParameterValue(getGw1Storage().getValue());
		} finally {
			lock.unlock();
		}
	}

	public ParameterValue getGw2StorageLimits() {
		lock.lock();

		try {
			return new ParameterValue(getGw2Storage().getValue());
		} finally {
			lock.unlock();
		}
	}

	public double getGw1StorageCapacityAt(
		GridCell element) {
		return getValue(gridState, BasinParameter.GW1_STORAGE_CAPACITY,
				element.getElement());
	}

	public double getGw2StorageCapacityAt(
		GridCell element) {
		return getValue(gridState, BasinParameter.GW2_STORAGE_CAPACITY,
				element.getElement());
	}

	public double getGw1RouteCoeffAt(
		GridCell element) {
		return getValue(gridState, BasinParameter.GW1_ROUTE_COEFF,
				element.getElement());
	}

	public double getGw2RouteCoeffAt(
		GridCell element) {
		return getValue(gridState, BasinParameter.GW2_ROUTE_COEFF,
				element.getElement());
	}

	public double getGw1PercRateAt(
		GridCell element) {
		return getValue(gridState, BasinParameter.GW1_PERC_RATE,
				element.getElement());
	}

	public double getGw2PercRateAt(
		GridCell element) {
		return getValue(gridState, BasinParameter.GW2_PERC_RATE,
				element.getElement());
	}

// ------------------------------------
// -----  Store/Restore Parameters  -----
// ------------------------------------
//
	@Override
	public synchronized void copyFrom(HydrologyEvent source) {
		// A source of any other loss method is ignored entirely, including the superclass copy.
		// Variation types and names are not copied by this method.
		if (source.getModelType().equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)) {
			GriddedSoilMoistureAccount gsma = (GriddedSoilMoistureAccount) source;
			
			// Initial storages and types are copied before the grids. Each grid setter also switches
			// its slot to STATE_GRID, unless the source name is null or unchanged.
			applySoilStorageValue(gsma.getSoilStorageLimits().toHecDouble());
			applyGw1StorageValue(gsma.getGw1StorageLimits().toHecDouble());
			applyGw2StorageValue(gsma.getGw2StorageLimits().toHecDouble());
			// Modes are copied for all ten slots whatever the layer count, so copying a source's
			// groundwater modes can raise this instance's layer count through applyCapacityType.
			getCapacityParameters().forEach(p -> applyCapacityType(p, gsma.gridState.getMode(p)));
			setSoilStorageCapacityGrid(gsma.getSoilStorageCapacityGrid());
			setGw1StorageCapacityGrid(gsma.getGw1StorageCapacityGrid());
			setGw2StorageCapacityGrid(gsma.getGw2StorageCapacityGrid());
			setSoilInfiltrationRateGrid(gsma.getSoilInfiltrationRateGrid());
			setSoilTensionCapacityGrid(gsma.getSoilTensionCapacityGrid());
			setSoilPercRateGrid(gsma.getSoilPercRateGrid());
			setGw1RouteCoeffGrid(gsma.getGw1RouteCoeffGrid());
			setGw2RouteCoeffGrid(gsma.getGw2RouteCoeffGrid());
			setGw1PercRateGrid(gsma.getGw1PercRateGrid());
			setGw2PercRateGrid(gsma.getGw2PercRateGrid());
			
			super.copyFrom(source);
		}
	}

	@Override
	public synchronized void setTimeInterval(int minutes) {
		// Keeps every time-stepped item on one interval: the three storages first, then grid
		// state, then the superclass.
		getSoilStorage().setTimeStep(minutes);
		getGw1Storage().setTimeStep(minutes);
		getGw2Storage().setTimeStep(minutes);
		gridState.setTimeStep(minutes);
		super.setTimeInterval(minutes);
	}

	@Override
	public void reinitialize() {
		// Sets the result series to the subbasin's time step and to the project's unit system. The
		// groundwater series of a layer without a storage-capacity grid are not touched here,
		// although setTimeWindow still sets their window.
		super.reinitialize();
		int minutes = getSubbasin().getTimeStep();
		getSoilPercolationSeries().setInterval(minutes);
		getSoilStorageSeries().setInterval(minutes);
		getSoilSaturationSeries().setInterval(minutes);
		if (hasGw1()) {
			getGw1ReleaseSeries().setInterval(minutes);
			getGw1PercolationSeries().setInterval(minutes);
			getGw1StorageSeries().setInterval(minutes);
		}
		if (hasGw2()) {
			getGw2ReleaseSeries().setInterval(minutes);
			getGw2PercolationSeries().setInterval(minutes);
			getGw2StorageSeries().setInterval(minutes);
		}

		getSoilPercolationSeries().setUnitSystem(getSubbasin().getBasinModel().getProject().getUnitSystem());
		getSoilStorageSeries().setUnitSystem(getSubbasin().getBasinModel().getProject().getUnitSystem());
		getSoilSaturationSeries().setUnitSystem(getSubbasin().getBasinModel().getProject().getUnitSystem());
		if (hasGw1()) {
			getGw1ReleaseSeries().setUnitSystem(getSubbasin().getBasinModel().getProject().getUnitSystem());
			getGw1PercolationSeries().setUnitSystem(getSubbasin().getBasinModel().getProject().getUnitSystem());
			getGw1StorageSeries().setUnitSystem(getSubbasin().getBasinModel().getProject().getUnitSystem());
		}
		if (hasGw2()) {
			getGw2ReleaseSeries().setUnitSystem(getSubbasin().getBasinModel().getProject().getUnitSystem());
			getGw2PercolationSeries().setUnitSystem(getSubbasin().getBasinModel().getProject().getUnitSystem());
			getGw2StorageSeries().setUnitSystem(getSubbasin().getBasinModel().getProject().getUnitSystem());
		}
	}

	/**
	 * This loss method keeps no simulation flag, so the value is dropped.
	 */
	@Override
	public void setSimulating(boolean flag) { /* no-op */
	}

	@Override
	public void registerSources(DataSource2 source) {
		// Adds one reference for every non-blank grid name across all ten slots, whatever the
		// layer count or mode. It then adds one per named variation: a PERCENT_PATTERN paired-data
		// reference for ANNUAL_PATTERN or a PERCENT gage reference for TIME_SERIES. A NONE type
		// with a leftover name adds nothing.
		super.registerSources(source);

		List<BasinParameter> parameters = getCapacityParameters();
		for (BasinParameter parameter : parameters) {
			String grid = gridState.getSourceName(parameter);
			if (grid == null || grid.isBlank()) {
				continue;
			}
			source.addReference(
				new GageReference(source, grid, parameter.getFormat()));
		}
		
		String name = getSoilInfiltrationVariationNameValue();
		if (name != null && name.length() > 0) {
			switch (getSoilInfiltrationVariationTypeValue()) {
			case ANNUAL_PATTERN:
				source.addReference(
					new GageReference(source, name, 
						PairedDataType.PERCENT_PATTERN));
				break;
			case TIME_SERIES:
				source.addReference(
					new GageReference(source, name, GageType.PERCENT));
				break;
			default:
				// do nothing
				break;
			}
		}
		
		name = getSoilPercolationVariationName();
		if (name != null && name.length() > 0) {
			switch (getSoilPercolationVariationType()) {
			case ANNUAL_PATTERN:
				source.addReference(
					new GageReference(source, name, 
						PairedDataType.PERCENT_PATTERN));
				break;
			case TIME_SERIES:
				source.addReference(
					new GageReference(source, name, GageType.PERCENT));
				break;
			default:
				// do nothing
				break;
			}
		}
		
		name = getSoilCapacityVariationName();
		if (name != null && name.length() > 0) {
			switch (getSoilCapacityVariationType()) {
			case ANNUAL_PATTERN:
				source.addReference(
					new GageReference(source, name, 
						PairedDataType.PERCENT_PATTERN));
				break;
			case TIME_SERIES:
				source.addReference(
					new GageReference(source, name, GageType.PERCENT));
				break;
			default:
				// do nothing
				break;
			}
		}
		
		name = getTensionCapacityVariationName();
		if (name != null && name.length() > 0) {
			switch (getTensionCapacityVariationType()) {
			case ANNUAL_PATTERN:
				source.addReference(
					new GageReference(source, name, 
						PairedDataType.PERCENT_PATTERN));
				break;
			case TIME_SERIES:
				source.addReference(
					new GageReference(source, name, GageType.PERCENT));
				break;
			default:
				// do nothing
				break;
			}
		}
		
		name = getImperviousVariationName();
		if (name != null && name.length() > 0) {
			switch (getImperviousVariationType()) {
			case ANNUAL_PATTERN:
				source.addReference(
					new GageReference(source, name, 
						PairedDataType.PERCENT_PATTERN));
				break;
			case TIME_SERIES:
				source.addReference(
					new GageReference(source, name, GageType.PERCENT));
				break;
			default:
				// do nothing
				break;
			}
		}
	}

	@Override
	public boolean isDefined() {
		// Always reports defined without checking; the checks on inputs are in validate.
		return true;
	}

	@Override
	public int recordSaturation(double value, TimeStep ts) {
		// Stores the saturation fraction for the given step and always returns 0.
		getSoilSaturationSeries().setValue(ts, value);
		return 0;
	}

	final SimulationTimeSeries getSoilStorageSeries() {
		// Created on first call. Depth series convert between MM and IN with a factor taken from
		// UnitConversion. Storage series are INST_VAL, while percolation and release series are
		// PER_CUM.
		if (soilStorageSeries == null) {
			double conversion = UnitConversion.conversionFactor(101, 201);
			soilStorageSeries = new SimulationTimeSeries(
				DssDataType.INST_VAL, 2,
				new UnitConversion("MM", "IN", conversion));
			soilStorageSeries.setSeriesKind(SeriesKind.SOIL_STORAGE);
		}
		return soilStorageSeries;
	}

	final SimulationTimeSeries getSoilPercolationSeries() {
		if (soilPercolationSeries == null) {
			double conversion = UnitConversion.conversionFactor(101, 201);
			soilPercolationSeries = new SimulationTimeSeries(
				DssDataType.PER_CUM, 2,
				new UnitConversion("MM", "IN", conversion));
			soilPercolationSeries.setSeriesKind(SeriesKind.SOIL_PERCOLATION);
		}
		return soilPercolationSeries;
	}

	final SimulationTimeSeries getSoilSaturationSeries() {
		if (soilSaturationSeries == null) {
			// The saturation series uses a factor of 1.0, since MM/MM and IN/IN are the same
			// ratio.
			soilSaturationSeries = new SimulationTimeSeries(
				DssDataType.INST_VAL, 2,
				new UnitConversion("MM/MM", "IN/IN", 1.0));
			soilSaturationSeries.setSeriesKind(SeriesKind.SOIL_SATURATION_FRACTION);
		}
		return soilSaturationSeries;
	}

	public SimulationTimeSeries getGw1PercolationSeries() {
		if (gw1PercolationSeries == null) {
			double conversion = UnitConversion.conversionFactor(101, 201);
			gw1PercolationSeries = new SimulationTimeSeries(
				DssDataType.PER_CUM, 2,
				new UnitConversion("MM", "IN", conversion));
			gw1PercolationSeries.setSeriesKind(SeriesKind.GW1_PERCOLATION);
		}
		return gw1PercolationSeries;
	}

	public SimulationTimeSeries getGw1ReleaseSeries() {
		if (gw1ReleaseSeries == null) {
			double conversion = UnitConversion.conversionFactor(101, 201);
			gw1ReleaseSeries = new SimulationTimeSeries(
				DssDataType.PER_CUM, 2,
				new UnitConversion("MM", "IN", conversion));
			gw1ReleaseSeries.setSeriesKind(SeriesKind.GW1_RELEASE);
		}
		return gw1ReleaseSeries;
	}

	final SimulationTimeSeries getGw1StorageSeries() {
		if (gw1StorageSeries == null) {
			double conversion = UnitConversion.conversionFactor(101, 201);
			gw1StorageSeries = new SimulationTimeSeries(
				DssDataType.INST_VAL, 2,
				new UnitConversion("MM", "IN", conversion));
			gw1StorageSeries.setSeriesKind(SeriesKind.GW1_STORAGE);
		}
		return gw1StorageSeries;
	}

	public SimulationTimeSeries getGw2PercolationSeries() {
		if (gw2PercolationSeries == null) {
			double conversion = UnitConversion.conversionFactor(101, 201);
			gw2PercolationSeries = new SimulationTimeSeries(
				DssDataType.PER_CUM, 2,
				new UnitConversion("MM", "IN", conversion));
			gw2PercolationSeries.setSeriesKind(SeriesKind.GW2_PERCOLATION);
		}
		return gw2PercolationSeries;
	}

	public SimulationTimeSeries getGw2ReleaseSeries() {
		if (gw2ReleaseSeries == null) {
			double conversion = UnitConversion.conversionFactor(101, 201);
			gw2ReleaseSeries = new SimulationTimeSeries(
				DssDataType.PER_CUM, 2,
				new UnitConversion("MM", "IN", conversion));
			gw2ReleaseSeries.setSeriesKind(SeriesKind.GW2_RELEASE);
		}
		return gw2ReleaseSeries;
	}

	final SimulationTimeSeries getGw2StorageSeries() {
		if (gw2StorageSeries == null) {
			double conversion = UnitConversion.conversionFactor(101, 201);
			gw2StorageSeries = new SimulationTimeSeries(
				DssDataType.INST_VAL, 2,
				new UnitConversion("MM", "IN", conversion));
			gw2StorageSeries.setSeriesKind(SeriesKind.GW2_STORAGE);
		}
		return gw2StorageSeries;
	}

	@Override
	public void setTimeWindow(LocalDateTime start, LocalDateTime end,
		int intervalMinutes) {
		// Sets the window on all nine series, groundwater ones included and without the hasGw
		// tests. Each getter here therefore creates its series if it does not exist yet.
		super.setTimeWindow(start, end, intervalMinutes);
		getSoilStorageSeries().setTimeWindow(start, end, intervalMinutes);
		getSoilPercolationSeries().setTimeWindow(start, end, intervalMinutes);
		getSoilSaturationSeries().setTimeWindow(start, end, intervalMinutes);
		getGw1ReleaseSeries().setTimeWindow(start, end, intervalMinutes);
		getGw1PercolationSeries().setTimeWindow(start, end, intervalMinutes);
		getGw1StorageSeries().setTimeWindow(start, end, intervalMinutes);
		getGw2ReleaseSeries().setTimeWindow(start, end, intervalMinutes);
		getGw2PercolationSeries().setTimeWindow(start, end, intervalMinutes);
		getGw2StorageSeries().setTimeWindow(start, end, intervalMinutes);
	}

	@Override
	public void setTimeSeriesNames(String dssFile, String aPart, String fPart) {
		// Each series gets a DSS path from the file, the A part and the F part, with a label from
		// DataUtil in between. Groundwater labels take a -1 or -2 suffix, so layer 2 storage uses
		// the storage label plus -2.
		super.setTimeSeriesNames(dssFile, aPart, fPart);
		getSoilStorageSeries().setDssPath(dssFile, aPart, 
			DataUtil.soilStorageLabel(), fPart);
		getSoilPercolationSeries().setDssPath(dssFile, aPart, 
			DataUtil.soilPercolationLabel(), fPart);
		getSoilSaturationSeries().setDssPath(dssFile, aPart, 
			DataUtil.saturationFractionLabel(), fPart);
		getGw1PercolationSeries().setDssPath(dssFile, aPart, 
			DataUtil.gwPercolationLabel() + "-1", fPart);
		getGw1ReleaseSeries().setDssPath(dssFile, aPart, 
			DataUtil.gwFlowLabel() + "-1", fPart);
		getGw1StorageSeries().setDssPath(dssFile, aPart, 
			DataUtil.gwStorageLabel() + "-1", fPart);
		getGw2PercolationSeries().setDssPath(dssFile, aPart, 
			DataUtil.gwPercolationLabel() + "-2", fPart);
		getGw2ReleaseSeries().setDssPath(dssFile, aPart, 
			DataUtil.gwFlowLabel() + "-2", fPart);
		getGw2StorageSeries().setDssPath(dssFile, aPart, 
			DataUtil.gwStorageLabel() + "-2", fPart);
	}

	@Override
	public List<HmsTimeSeries> getTimeSeries() {
		// Appends soil storage, percolation and saturation to the superclass list, then storage,
		// release and percolation for each present layer. A series whose toTimeSeries returns null
		// is skipped, and each added series is tagged with the SeriesType of its kind.
		List<HmsTimeSeries> theList = super.getTimeSeries();
		HmsTimeSeries series = getSoilStorageSeries().toTimeSeries();
		
		if (series != null) {
			series.setSeriesType(SeriesType.of(
				SeriesKind.SOIL_STORAGE));
			theList.add(series);
		}
		
		series = getSoilPercolationSeries().toTimeSeries();
		
		if (series != null) {
			series.setSeriesType(SeriesType.of(
				SeriesKind.SOIL_PERCOLATION));
			theList.add(series);
		}
		
		series = getSoilSaturationSeries().toTimeSeries();
		
		if (series != null) {
			series.setSeriesType(SeriesType.of(
				SeriesKind.SOIL_SATURATION_FRACTION));
			theList.add(series);
		}
		
		if (hasGw1()) {
			series = getGw1StorageSeries().toTimeSeries();
			
			if (series != null) {
				series.setSeriesType(SeriesType.of(
					SeriesKind.GW1_STORAGE));
				theList.add(series);
			}
			
			series = getGw1ReleaseSeries().toTimeSeries();
			
			if (series != null) {
				series.setSeriesType(SeriesType.of(
					SeriesKind.GW1_RELEASE));
				theList.add(series);
			}
			
			series = getGw1PercolationSeries().toTimeSeries();
			
			if (series != null) {
				series.setSeriesType(SeriesType.of(
					SeriesKind.GW1_PERCOLATION));
				theList.add(series);
			}
		}
		
		if (hasGw2()) {
			series = getGw2StorageSeries().toTimeSeries();
			
			if (series != null) {
				series.setSeriesType(SeriesType.of(
					SeriesKind.GW2_STORAGE));
				theList.add(series);
			}
			
			series = getGw2ReleaseSeries().toTimeSeries();
			
			if (series != null) {
				series.setSeriesType(SeriesType.of(
					SeriesKind.GW2_RELEASE));
				theList.add(series);
			}
			
			series = getGw2PercolationSeries().toTimeSeries();
			
			if (series != null) {
				series.setSeriesType(SeriesType.of(
					SeriesKind.GW2_PERCOLATION));
				theList.add(series);
			}
		}
		
		return theList;
	}

	@Override
	public int computeStep() {
		// The end of a run: the result series are written in the units of the subbasin, as the
		// loss series are (HydrologyEvent.computeStep).
		int minutes = super.computeStep();
		int value = subbasin.getUnitSystem();
		
		getSoilStorageSeries().applyOutputUnitSystem(value);
		getSoilPercolationSeries().applyOutputUnitSystem(value);
		getSoilSaturationSeries().applyOutputUnitSystem(value);
		if (hasGw1()) {
			getGw1ReleaseSeries().applyOutputUnitSystem(value);
			getGw1PercolationSeries().applyOutputUnitSystem(value);
			getGw1StorageSeries().applyOutputUnitSystem(value);
		}
		if (hasGw2()) {
			getGw2ReleaseSeries().applyOutputUnitSystem(value);
			getGw2PercolationSeries().applyOutputUnitSystem(value);
			getGw2StorageSeries().applyOutputUnitSystem(value);
		}
		return minutes;
	}

	public synchronized ParameterSet[] computeGridResults() {
		// Synchronized on this instance. It collects the element of each subbasin grid cell, in
		// the order the subbasin gives them, and asks grid state for the rows in the subbasin's
		// unit system.
		Element2[] eArray = subbasin.getGridCells().stream()
			.map(GridCell::getElement).toArray(Element2[]::new);
		int interval = subbasin.getTimeStep();
		return gridState.collectRows(eArray, subbasin.getUnitSystem());
	}

	public synchronized void setGridResults(ParameterSet[] results) {
		// Passes rows back to grid state. Like computeGridResults, it is synchronized on this
		// instance.
		gridState.storeRows(results);
	}
	
// ------------------------------------
// ------  Store / Restore Data  ------
// ------------------------------------

	@Override
	public synchronized int printDetails(PrintWriter writer) {
		// A non-zero count from the superclass stops output here and is returned. Otherwise the
		// storages are written, then each grid slot as an Initial Type line, followed by a Grid
		// line when the mode is STATE_GRID and the name is not blank.
		int modCount = super.printDetails(writer);
		if (modCount != 0) {
			return modCount;
		}
		getSoilStorage().write(writer);
		getGw1Storage().write(writer);
		getGw2Storage().write(writer);
		
		GridType type = gridState.getMode(BasinParameter.SOIL_STORAGE_CAPACITY);
		String path = gridState.getSourceName(BasinParameter.SOIL_STORAGE_CAPACITY);
		writer.println("     Soil Capacity Initial Type: " + type);
		if (type == GridType.STATE_GRID &&
			path.isBlank() == false) {
			writer.println("     Soil Capacity Grid: " + path);
		}

		type = gridState.getMode(BasinParameter.SOIL_INFILTRATION_RATE);
		path = gridState.getSourceName(BasinParameter.SOIL_INFILTRATION_RATE);
		writer.println("     Soil Infiltration Rate Initial Type: " + type);
		if (type == GridType.STATE_GRID &&
			path.isBlank() == false) {
			writer.println("     Soil Infiltration Rate Grid: " + path);
		}
		
		type = gridState.getMode(BasinParameter.SOIL_TENSION_CAPACITY);
		path = gridState.getSourceName(BasinParameter.SOIL_TENSION_CAPACITY);
		writer.println("     Soil Tension Zone Capacity Initial Type: " + type);
		if (type == GridType.STATE_GRID &&
			path.isBlank() == false) {
			writer.println("     Soil Tension Zone Capacity Grid: " + path);
		}
		
		type = gridState.getMode(BasinParameter.SOIL_PERC_RATE);
		path = gridState.getSourceName(BasinParameter.SOIL_PERC_RATE);
		writer.println("     Soil Percolation Rate Initial Type: " + type);
		if (type == GridType.STATE_GRID &&
			path.isBlank() == false) {
			writer.println("     Soil Percolation Rate Grid: " + path);
		}
		
		// Each groundwater block starts with a Groundwater Layer line. applyProperties uses that
		// line to send the unnumbered keys after it to layer 1 or 2.
		if (groundwaterLayers >= 1) {
			writer.println("     Groundwater Layer: 1");
			
			type = gridState.getMode(BasinParameter.GW1_STORAGE_CAPACITY);
			path = gridState.getSourceName(BasinParameter.GW1_STORAGE_CAPACITY);
			writer.println("     Groundwater Capacity Initial Type: " + type);
			if (type == GridType.STATE_GRID &&
				path.isBlank() == false) {
				writer.println("     Groundwater Capacity Grid: " + path);
			}
			
			type = gridState.getMode(BasinParameter.GW1_ROUTE_COEFF);
			path = gridState.getSourceName(BasinParameter.GW1_ROUTE_COEFF);
			writer.println("     Groundwater Storage Coefficient Initial Type: " + type);
			if (type == GridType.STATE_GRID &&
				path.isBlank() == false) {
				writer.println("     Groundwater Storage Coefficient Grid: " + path);
			}
			
			type = gridState.getMode(BasinParameter.GW1_PERC_RATE);
			path = gridState.getSourceName(BasinParameter.GW1_PERC_RATE);
			writer.println("     Groundwater Percolation Rate Initial Type: " + type);
			if (type == GridType.STATE_GRID &&
				path.isBlank() == false) {
				writer.println("     Groundwater Percolation Rate Grid: " + path);
			}
		}
		
		if (groundwaterLayers == 2) {
			writer.println("     Groundwater Layer: 2");
			
			type = gridState.getMode(BasinParameter.GW2_STORAGE_CAPACITY);
			path = gridState.getSourceName(BasinParameter.GW2_STORAGE_CAPACITY);
			writer.println("     Groundwater Capacity Initial Type: " + type);
			if (type == GridType.STATE_GRID &&
				path.isBlank() == false) {
				writer.println("     Groundwater Capacity Grid: " + path);
			}
			
			type = gridState.getMode(BasinParameter.GW2_ROUTE_COEFF);
			path = gridState.getSourceName(BasinParameter.GW2_ROUTE_COEFF);
			writer.println("     Groundwater Storage Coefficient Initial Type: " + type);
			if (type == GridType.STATE_GRID &&
				path.isBlank() == false) {
				writer.println("     Groundwater Storage Coefficient Grid: " + path);
			}
			
			type = gridState.getMode(BasinParameter.GW2_PERC_RATE);
			path = gridState.getSourceName(BasinParameter.GW2_PERC_RATE);
			writer.println("     Groundwater Percolation Rate Initial Type: " + type);
			if (type == GridType.STATE_GRID &&
				path.isBlank() == false) {
				writer.println("     Groundwater Percolation Rate Grid: " + path);
			}
		}
		
		// A variation is written only when its type is not NONE, with the type before the name.
		if (soilInfiltrationVariationType.equals(PatternType.NONE) == false) {
			writer.println("     Soil Infiltration Variation Type: " + soilInfiltrationVariationType);
			writer.println("     Soil Infiltration Variation Name: " + soilInfiltrationVariationName);
		}
		
		if (soilPercolationVariationType.equals(PatternType.NONE) == false) {
			writer.println("     Soil Percolation Variation Type: " + soilPercolationVariationType);
			writer.println("     Soil Percolation Variation Name: " + soilPercolationVariationName);
		}
		
		if (soilCapacityVariationType.equals(PatternType.NONE) == false) {
			writer.println("     Soil Capacity Variation Type: " + soilCapacityVariationType);
			writer.println("     Soil Capacity Variation Name: " + soilCapacityVariationName);
		}
		
		if (tensionCapacityVariationType.equals(PatternType.NONE) == false) {
			writer.println("     Tension Capacity Variation Type: " + tensionCapacityVariationType);
			writer.println("     Tension Capacity Variation Name: " + tensionCapacityVariationName);
		}
		
		if (imperviousVariationType.equals(PatternType.NONE) == false) {
			writer.println("     Percent Impervious Variation Type: " + imperviousVariationType);
			writer.println("     Percent Impervious Variation Name: " + imperviousVariationName);
		}

		return 0;
	}
	
	@Override
	public boolean applyProperties(List<ParsedLine> items) {
		// layer holds the number from the most recent GroundwaterLayer line. It stays 0 until one
		// is read, so groundwater type and grid keys before that line are marked used but ignored.
		// For example, GroundwaterLayer 2 followed by GroundwaterCapacityGrid g sets the GW2
		// storage-capacity grid to g and raises the layer count to 2.
		int layer = 0;
		// One ParameterValue is reused for the three percent keys; each one overwrites its value
		// before reading it.
		ParameterValue limits = new ParameterValue();
		for (ParsedLine line : items) {
			// Lines already consumed by another reader are skipped, and every matched key is
			// marked used so that later readers skip it too.
			if (line.used) {
				continue;
			}
			// The three initial-storage keys are resolved through BasinParameter. Any other key
			// falls through to the checks by name below.
			switch (BasinParameter.lookup(line.key)) {
			case SOIL_INITIAL_STORAGE:
				applySoilStorageValue(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case GW1_INITIAL_STORAGE:
				applyGw1StorageValue(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			case GW2_INITIAL_STORAGE:
				applyGw2StorageValue(ModelParameter.parseValue(line.value));
				line.used = true;
				break;
			default:
				// do nothing
			}
			if (line.used) {
				continue;
			}
			// Percent keys are matched without regard to case. The canopy and surface ones go
			// through the GRIDDED_SIMPLE checks above, while percent impervious goes to the
			// inherited setter.
			if (line.key.compareToIgnoreCase("initialcanopystoragepercent") == 0) {
				line.used = true;
				limits.setValue(line.value, 2);
				applySoilCapacityValue(limits.toHecDouble());
				continue;
			}
			if (line.key.compareToIgnoreCase("initialsurfacestoragepercent") == 0) {
				line.used = true;
				limits.setValue(line.value, 2);
				applySurfaceCapacityValue(limits.toHecDouble());
				continue;
			}
			if (line.key.compareToIgnoreCase("percentimperviousarea") == 0) {
				line.used = true;
				limits.setValue(line.value, 2);
				setPercentImpervious(limits.toHecDouble());
				continue;
			}
			// Initial-type keys go to applyCapacityType, with GridType.fromString turning the text
			// into a mode.
			if (line.key.equalsIgnoreCase("SoilCapacityInitialType")) {
				applyCapacityType(BasinParameter.SOIL_STORAGE_CAPACITY, GridType.fromString(line.value));
				line.used = true;
				continue;
			}
			if (line.key.equalsIgnoreCase("SoilInfiltrationRateInitialType")) {
				applyCapacityType(BasinParameter.SOIL_INFILTRATION_RATE, GridType.fromString(line.value));
				line.used = true;
				continue;
			}
			if (line.key.equalsIgnoreCase("SoilTensionZoneCapacityInitialType")) {
				applyCapacityType(BasinParameter.SOIL_TENSION_CAPACITY, GridType.fromString(line.value));
				line.used = true;
				continue;
			}
			if (line.key.equalsIgnoreCase("SoilPercolationRateInitialType")) {
				applyCapacityType(BasinParameter.SOIL_PERC_RATE, GridType.fromString(line.value));
				line.used = true;
				continue;
			}
			// Groundwater keys depend on the current layer: 1 or 2 selects GW1 or GW2, and any
			// other layer drops the value but still marks the line used.
			if (line.key.equalsIgnoreCase("GroundwaterCapacityInitialType")) {
				if (layer == 1) {
					applyCapacityType(BasinParameter.GW1_STORAGE_CAPACITY, GridType.fromString(line.value));
				} else if (layer == 2) {
					applyCapacityType(BasinParameter.GW2_STORAGE_CAPACITY, GridType.fromString(line.value));
				}
				line.used = true;
				continue;
			}
			if (line.key.equalsIgnoreCase("GroundwaterStorageCoefficientInitialType")) {
				if (layer == 1) {
					applyCapacityType(BasinParameter.GW1_ROUTE_COEFF, GridType.fromString(line.value));
				} else if (layer == 2) {
					applyCapacityType(BasinParameter.GW2_ROUTE_COEFF, GridType.fromString(line.value));
				}
				line.used = true;
				continue;
			}
			if (line.key.equalsIgnoreCase("GroundwaterPercolationRateInitialType")) {
				if (layer == 1) {
					applyCapacityType(BasinParameter.GW1_PERC_RATE, GridType.fromString(line.value));
				} else if (layer == 2) {
					applyCapacityType(BasinParameter.GW2_PERC_RATE, GridType.fromString(line.value));
				}
				line.used = true;
				continue;
			}
			if (line.key.compareToIgnoreCase("CanopyCapacityGrid") == 0) {
				setCanopyCapacityGrid(line.value);
				line.used = true;
				continue;
			}
			if (line.key.compareToIgnoreCase("SurfaceCapacityGrid") == 0) {
				setSurfaceCapacityGrid(line.value);
				line.used = true;
				continue;
			}
			if (line.key.compareToIgnoreCase("SoilCapacityGrid") == 0) {
				setSoilStorageCapacityGrid(line.value);
				line.used = true;
				continue;
			}
			if (line.key.compareToIgnoreCase("SoilInfiltrationRateGrid") == 0) {
				setSoilInfiltrationRateGrid(line.value);
				line.used = true;
				continue;
			}
			if (line.key.compareToIgnoreCase("SoilTensionZoneCapacityGrid") == 0) {
				setSoilTensionCapacityGrid(line.value);
				line.used = true;
				continue;
			}
			if (line.key.compareToIgnoreCase("SoilPercolationRateGrid") == 0) {
				setSoilPercRateGrid(line.value);
				line.used = true;
				continue;
			}
			if (line.key.compareToIgnoreCase("GroundwaterLayer") == 0) {
				// Integer.parseInt throws NumberFormatException for a value that is not an
				// integer, which ends the read. The count is only raised here, never lowered, so
				// lines for layer 1 after layer 2 still leave two layers.
				layer = Integer.parseInt(line.value);
				if (layer > getGroundwaterLayers()) {
					setGroundwaterLayers(layer);
				}
				line.used = true;
				continue;
			}
			if (line.key.compareToIgnoreCase("GroundwaterCapacityGrid") == 0) {
				if (layer == 1) {
					setGw1StorageCapacityGrid(line.value);
				} else if (layer == 2) {
					setGw2StorageCapacityGrid(line.value);
				}
				line.used = true;
				continue;
			}
			if (line.key.compareToIgnoreCase("GroundwaterStorageCoefficientGrid") == 0) {
				if (layer == 1) {
					setGw1RouteCoeffGrid(line.value);
				} else if (layer == 2) {
					setGw2RouteCoeffGrid(line.value);
				}
				line.used = true;
				continue;
			}
			if (line.key.compareToIgnoreCase("GroundwaterPercolationRateGrid") == 0) {
				if (layer == 1) {
					setGw1PercRateGrid(line.value);
				} else if (layer == 2) {
					setGw2PercRateGrid(line.value);
				}
				line.used = true;
				continue;
			}
			// UseEtInTensionZone is consumed and has no effect.
			if (line.key.compareToIgnoreCase("UseEtInTensionZone") == 0) {
				line.used = true;
				continue;
			}
			// Variation keys go through the public setters, so each one rebuilds its variation and
			// notifies listeners as it is read. A type read before its name resolves nothing until
			// the name arrives.
			if (line.key.equalsIgnoreCase("SoilInfiltrationVariationType")) {
				setSoilInfiltrationVariationType(PatternType.fromString(line.value));
				line.used = true;
				continue;
			}
			if (line.key.equalsIgnoreCase("SoilInfiltrationVariationName")) {
				setSoilInfiltrationVariationName(line.value);
				line.used = true;
				continue;
			}
			
			if (line.key.equalsIgnoreCase("SoilPercolationVariationType")) {
				setSoilPercolationVariationType(PatternType.fromString(line.value));
				line.used = true;
				continue;
			}
			if (line.key.equalsIgnoreCase("SoilPercolationVariationName")) {
				setSoilPercolationVariationName(line.value);
				line.used = true;
				continue;
			}
			
			if (line.key.equalsIgnoreCase("SoilCapacityVariationType")) {
				setSoilCapacityVariationType(PatternType.fromString(line.value));
				line.used = true;
				continue;
			}
			if (line.key.equalsIgnoreCase("SoilCapacityVariationName")) {
				setSoilCapacityVariationName(line.value);
				line.used = true;
				continue;
			}
			
			if (line.key.equalsIgnoreCase("TensionCapacityVariationType")) {
				setTensionCapacityVariationType(PatternType.fromString(line.value));
				line.used = true;
				continue;
			}
			if (line.key.equalsIgnoreCase("TensionCapacityVariationName")) {
				setTensionCapacityVariationName(line.value);
				line.used = true;
				continue;
			}
			
			if (line.key.equalsIgnoreCase("PercentImperviousVariationType")) {
				setPercentType(PatternType.fromString(line.value));
				line.used = true;
				continue;
			}
			if (line.key.equalsIgnoreCase("PercentImperviousVariationName")) {
				setPercentName(line.value);
				line.used = true;
				continue;
			}

			// An end key stops the loop without being marked used, and the lines after it are left
			// for other readers.
			if (ParseUtil.isEndKey(line.key)) {
				break;
			}
		}
		
		// Returns false whatever was read.
		return false;
	}
	
	@Override
	public int readParameters(String key, List<ParsedLine> lines) {
		// Reading parameters by key and saving or loading state are not supported by this loss
		// method; each of these three calls throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public void saveState(TreeNode parent) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void loadState(TreeNode parent) {
		throw new UnsupportedOperationException();
	}
	
// ----------------------------------
// ------  Manage Listeners  ------
// ----------------------------------
//

	@Override
	protected void notifyParameterChange(Parameter<?> parameter) {
		// Fires the inherited parameter change, then copies the listener list while holding its
		// monitor, so listeners can be added or removed while they are being called.
		super.fireParameterChange(parameter);
		List<Object> listeners;
		
		synchronized (this.listeners) {
			listeners = new ArrayList<>(this.listeners);
		}
		// One copy of the limits is shared by all listeners of this call. The key is cast to
		// BasinParameter, so a parameter with any other key throws ClassCastException.
		ParameterValue limits = new ParameterValue((ParameterValue) parameter.getValue());
		BasinParameter type = (BasinParameter) parameter.getDescriptor();
		listeners.stream()
			.filter(GridListener.class::isInstance)
			.map(GridListener.class::cast)
			.forEach(window ->
		{
			switch (type) {
			case SOIL_INITIAL_STORAGE:
				window.soilStorageLimitsChanged(limits);
				break;
			case GW1_INITIAL_STORAGE:
				window.gw1StorageLimitsChanged(limits);
				break;
			case GW2_INITIAL_STORAGE:
				window.gw2StorageLimitsChanged(limits);
				break;
			default:
				// do nothing
				break;
			}
		});
	}
	
	@Override
	protected void onParameterRemoved(Parameter<?> removed) {
		// The parameter set is fixed at the three storages, so adding or removing a parameter
		// throws.
		throw new UnsupportedOperationException();
	}

	@Override
	protected void onParameterAdded(Parameter<?> added) {
		throw new UnsupportedOperationException();
	}

// --------------------------------------------
// -----  Send Notifications to  Listeners  -----
// --------------------------------------------
//

	private void notifyInfiltrationTypeChanged(PatternType type) {
		// Each of these helpers marks the model modified, then calls one GridListener method on
		// every listener from getWindows, in list order.
		markModified();

		for (GridListener window : getWindows()) {
			window.soilInfiltrationVariationTypeChanged(type);
		}
	}

	private void notifyInfiltrationNameChanged(String name) {
		markModified();

		for (GridListener window : getWindows()) {
			window.soilInfiltrationVariationNameChanged(name);
		}
	}
	
	private void notifyPercolationTypeChanged(PatternType type) {
		markModified();

		for (GridListener window : getWindows()) {
			window.soilPercolationVariationTypeChanged(type);
		}
	}

	private void notifyPercolationNameChanged(String name) {
		markModified();

		for (GridListener window : getWindows()) {
			window.soilPercolationVariationNameChanged(name);
		}
	}
	
	private void notifyCapacityTypeChanged(PatternType type) {
		markModified();

		for (GridListener window : getWindows()) {
			window.soilCapacityVariationTypeChanged(type);
		}
	}

	private void notifyCapacityNameChanged(String name) {
		markModified();

		for (GridListener window : getWindows()) {
			window.soilCapacityVariationNameChanged(name);
		}
	}
	
	private void notifyTensionTypeChanged(PatternType type) {
		markModified();

		for (GridListener window : getWindows()) {
			window.tensionCapacityVariationTypeChanged(type);
		}
	}

	private void notifyTensionNameChanged(String name) {
		markModified();

		for (GridListener window : getWindows()) {
			window.tensionCapacityVariationNameChanged(name);
		}
	}
	
	private void notifyImperviousTypeChanged(PatternType type) {
		markModified();

		for (GridListener window : getWindows()) {
			window.imperviousVariationTypeChanged(type);
		}
	}

	private void notifyImperviousNameChanged(String name) {
		markModified();

		for (GridListener window : getWindows()) {
			window.imperviousVariationNameChanged(name);
		}
	}
	
	private void notifyGroundwaterLayerChanged() {
		// Unlike the variation helpers, this one copies the listener list under its monitor first.
		// The count sent is read from the field when each listener is called, outside lock.
		markModified();
		List<Object> listeners;

		synchronized (this.listeners) {
			listeners = new ArrayList<>(this.listeners);
		}

		listeners.stream().filter(GridListener.class::isInstance)
			.map(GridListener.class::cast).forEach(listener -> 
			listener.groundwaterLayersChanged(groundwaterLayers));
	}

// -------------------------------------
// -----  Parameter Interface  ---------
// -------------------------------------

	@Override
	public int setParameterValue(Parameter<?> parameter, HecDouble value) {
		int modCount = 0;
		// Keys that are not BasinParameter are ignored and give 0. An BasinParameter outside
		// the three storages throws IllegalArgumentException.
		if (parameter.getDescriptor() instanceof BasinParameter type) {
			switch (type) {
			case SOIL_INITIAL_STORAGE:
				applySoilStorageValue(value);
				modCount++;
				break;
			case GW1_INITIAL_STORAGE:
				applyGw1StorageValue(value);
				modCount++;
				break;
			case GW2_INITIAL_STORAGE:
				applyGw2StorageValue(value);
				modCount++;
				break;
			default:
				throw new IllegalArgumentException(
					"parameter type = " + type);
			}
		}
		return modCount;
	}

	@Override
	public ParameterValue getParameterValue(Parameter<?> parameter) {
		ParameterValue limits = new ParameterValue();
		// Keys that are not BasinParameter return default limits rather than throwing.
		if (parameter.getDescriptor() instanceof BasinParameter type) {
			limits = switch (type) {
			case SOIL_INITIAL_STORAGE -> getSoilStorageLimits();
			case GW1_INITIAL_STORAGE -> getGw1StorageLimits();
			case GW2_INITIAL_STORAGE -> getGw2StorageLimits();
			default -> throw new IllegalArgumentException(
				"parameter type = " + type);
			};
		}
		return limits;
	}

	@Override
	public ParameterOwner transform(ModelParameter modelParameter) {
		GriddedSoilMoistureAccount account = null;
		// Ownership needs both the same parameter group object, compared by identity, and an
		// BasinParameter key. Otherwise null is returned.
		if (getIndex() == modelParameter.getIndex()
			&& modelParameter.getKey() instanceof BasinParameter) {
			account = this;
		}
		return account;
	}

	@Override
	public List<ModelParameter> getDisplayParameters() {
		// The display, summary, all and input lists each hold the same three storages in soil,
		// GW1, GW2 order, in a new list on each call. The output list is always empty.
		List<ModelParameter> list = new ArrayList<>();
		list.add(getSoilStorage());
		list.add(getGw1Storage());
		list.add(getGw2Storage());
		return list;
	}

	@Override
	public List<ModelParameter> getSummaryParameters() {
		List<ModelParameter> list = new ArrayList<>();
		list.add(getSoilStorage());
		list.add(getGw1Storage());
		list.add(getGw2Storage());
		return list;
	}

	@Override
	public List<Parameter<?>> getAllParameters() {
		List<Parameter<?>> list = new ArrayList<>();
		list.add(getSoilStorage());
		list.add(getGw1Storage());
		list.add(getGw2Storage());
		return list;
	}

	@Override
	public List<ModelParameter> getInputParameters() {
		List<ModelParameter> list = new ArrayList<>();
		list.add(getSoilStorage());
		list.add(getGw1Storage());
		list.add(getGw2Storage());
		return list;
	}

	@Override
	public List<ModelParameter> getOutputParameters() {
		return new ArrayList<>();
	}

	public static Parameter<?> createParameter(String parameter, int index) {
		// Matches the name against the templates without regard to case and returns a
		// ModelParameter copy carrying the given index. If nothing matches it throws
		// IllegalArgumentException, so callers must pass one of the three template names.
		for (Parameter<?> instance : PARAMETERS) {
			if (!instance.getName().equalsIgnoreCase(parameter)) {
				continue;
			}
			if (instance instanceof ModelParameter) {
				return new ModelParameter((ModelParameter) instance, index);
			}
		}
		throw new IllegalArgumentException(parameter
				+ " is not a valid GriddedSoilMoistureAccount parameter");
	}
	
// ---------------------------------------------------
// ------  Grid state specification and methods   ------
// ---------------------------------------------------

	private void buildGridState() {
		// The grid state gets a data source made from the basin file location and the fixed string
		// gridded_sma_loss, a table keyed by GridCellIdentifier with one DOUBLE column per
		// parameter, and a US and metric unit pair for each parameter.
		DataSourceFactory lossDescriptor = createLossDescriptor();
		TableSchema tableSpec = createTableSpec();
		UnitConverters specification = buildGridStateSpec();
		gridState = ResultsManager.builder()
			.setBasin(subbasin)
			.setSource(lossDescriptor, tableSpec)
			.setConverters(specification)
			.build();
	}
	
	private void applyCapacityType(
		BasinParameter parameter, GridType type) {
		
		// An unchanged mode returns before the layer check, so setting a mode again never raises
		// the layer count or sends a notification.
		if (gridState.getMode(parameter) == type) {
			return;
		}
		switch (parameter) {
		// A groundwater state other than NONE raises the layer count to that layer, but never
		// lowers it. This path changes groundwaterLayers without lock and without sending
		// groundwaterLayersChanged.
		case GW1_STORAGE_CAPACITY, GW1_PERC_RATE, GW1_ROUTE_COEFF:
			if (type != GridType.NONE && groundwaterLayers < 1) {
				groundwaterLayers = 1;
			}
			break;
		case GW2_STORAGE_CAPACITY, GW2_PERC_RATE, GW2_ROUTE_COEFF:
			if (type != GridType.NONE && groundwaterLayers < 2) {
				groundwaterLayers = 2;
			}
			break;
		default:
			// do nothing
		}
		// The mode is stored before notifying, because notifyStateChanged reads it back from grid
		// state to send it.
		gridState.setMode(parameter, type);
		notifyStateChanged(parameter);
	}
	
	private void applyCapacityGrid(BasinParameter parameter, String path) {
		String oldPath = gridState.getSourceName(parameter);
		// Names are compared with Objects.equals rather than the collator, so a name that differs
		// only in case counts as a change here, unlike in the variation setters.
		if (path == null || Objects.equals(oldPath, path)) {
			return;
		}
		GridType state = gridState.getMode(parameter);
		// A slot that receives a grid is forced to STATE_GRID first. That sends its own state
		// notification and may raise the layer count, before the grid notification below.
		if (state != GridType.STATE_GRID) {
			applyCapacityType(parameter, GridType.STATE_GRID);
		}
		// The grid is looked up in the project's grid manager by name and by the parameter's
		// format, then stored in grid state for this slot.
		CropGrid grid = ProjectDataRegistry
			.getGridManager().getGrid(path, parameter.getFormat());
		gridState.setStateGrid(parameter, grid);
		notifyGridChanged(parameter);
	}
	
	private void notifyStateChanged(BasinParameter parameter) {
		// Builds the listener call for the slot from the mode now in grid state. Any other
		// parameter maps to a no-op, yet notifyWindows still marks the model modified.
		GridType state = gridState.getMode(parameter);
		Consumer<GridListener> method = switch (parameter) {
			case GW1_STORAGE_CAPACITY -> listener -> listener.gw1StorageCapacityStateChanged(state);
			case GW1_PERC_RATE -> listener -> listener.gw1PercRateStateChanged(state);
			case GW1_ROUTE_COEFF -> listener -> listener.gw1RouteCoeffStateChanged(state);
			case GW2_STORAGE_CAPACITY -> listener -> listener.gw2StorageCapacityStateChanged(state);
			case GW2_PERC_RATE -> listener -> listener.gw2PercRateStateChanged(state);
			case GW2_ROUTE_COEFF -> listener -> listener.gw2RouteCoeffStateChanged(state);
			case SOIL_STORAGE_CAPACITY -> listener -> listener.soilStorageCapacityStateChanged(state);
			case SOIL_INFILTRATION_RATE -> listener -> listener.soilInfiltrationRateStateChanged(state);
			case SOIL_TENSION_CAPACITY -> listener -> listener.soilTensionCapacityStateChanged(state);
			case SOIL_PERC_RATE -> listener -> listener.soilPercRateStateChanged(state);
			default -> listener -> { /* no-op */ };
		};
		notifyWindows(method);
	}
	
	private void notifyGridChanged(BasinParameter parameter) {
		// Same dispatch for grid names: it sends the name that grid state now reports for the
		// slot.
		String path = gridState.getSourceName(parameter);
		Consumer<GridListener> method = switch (parameter) {
			case GW1_STORAGE_CAPACITY -> listener -> listener.gw1StorageCapacityGridChanged(path);
			case GW1_PERC_RATE -> listener -> listener.gw1PercRateGridChanged(path);
			case GW1_ROUTE_COEFF -> listener -> listener.gw1RouteCoeffGridChanged(path);
			case GW2_STORAGE_CAPACITY -> listener -> listener.gw2StorageCapacityGridChanged(path);
			case GW2_PERC_RATE -> listener -> listener.gw2PercRateGridChanged(path);
			case GW2_ROUTE_COEFF -> listener -> listener.gw2RouteCoeffGridChanged(path);
			case SOIL_STORAGE_CAPACITY -> listener -> listener.soilStorageCapacityGridChanged(path);
			case SOIL_INFILTRATION_RATE -> listener -> listener.soilInfiltrationRateGridChanged(path);
			case SOIL_TENSION_CAPACITY -> listener -> listener.soilTensionCapacityGridChanged(path);
			case SOIL_PERC_RATE -> listener -> listener.soilPercRateGridChanged(path);
			default -> listener -> { /* no-op */ };
		};
		notifyWindows(method);
	}

	@Override
	public double[] getValues(Descriptor descriptor, GridCell[] basins) {
		// Maps each cell to its element in input order, then lets the inherited getValuesFor read
		// the values for the descriptor from grid state.
		Element2[] array = Arrays
			.stream(basins)
			.map(GridCell::getElement)
			.toArray(Element2[]::new);
		return getValuesFor(gridState, descriptor, array);
	}
	
	public boolean isSupported(Descriptor descriptor) {
		// A descriptor counts as supported when grid state reports it as persisted.
		return gridState.isPersisted(descriptor);
	}
	
	private DataSourceFactory createLossDescriptor() {
		return DataSourceFactory.create(
			getComponentName(), "gridded_sma_loss");
	}
	
	private String getComponentName() {
		return BasinFileLocator
				.locate(subbasin.getBasin())
				.toString();
	}
	
	private static ColumnDef[] createColumnDefs() {
		// One DOUBLE column for each of the ten capacity parameters, in getParametersForLayers
		// order.
		return getCapacityParameters()
			.stream()
			.map(parameter -> ColumnDef.of(
				parameter, JDBCType.DOUBLE))
			.toArray(ColumnDef[]::new);
	}
	
	private static TableSchema createTableSpec() {
		return TableSchema.create(
			GridCellIdentifier.class, 
			createColumnDefs());
	}

	private static UnitConverters buildGridStateSpec() {
		// Each parameter gets its US unit as the primary unit and its metric unit as the secondary
		// one.
		UnitConvertersBuilder builder = UnitConverters.builder();
		List<BasinParameter> parameters = getCapacityParameters();

		for (BasinParameter parameter : parameters) {
			builder.withPrimaryUnit(parameter, parameter.getUsUnit());
			builder.withSecondaryUnit(parameter, parameter.getMetricUnit());
		}
		return builder.build();
	}

	private static List<BasinParameter> getCapacityParameters() {
		// Always the full set of ten, so the table, the converters and the source references cover
		// both groundwater layers even when fewer are active.
		return getParametersForLayers(2);
	}

	private static List<BasinParameter> getParametersForLayers(int groundwaterLayers) {
		// Builds the list in a fixed order: four soil parameters, then storage capacity, route
		// coefficient and percolation rate for each layer. A count of 0 or less gives 4 entries, 1
		// gives 7, and 2 or more gives 10. The List.copyOf result cannot be modified.
		List<BasinParameter> parameters = new ArrayList<>();
		parameters.add(BasinParameter.SOIL_STORAGE_CAPACITY);
		parameters.add(BasinParameter.SOIL_INFILTRATION_RATE);
		parameters.add(BasinParameter.SOIL_TENSION_CAPACITY);
		parameters.add(BasinParameter.SOIL_PERC_RATE);

		if (groundwaterLayers >= 1) {
			parameters.add(BasinParameter.GW1_STORAGE_CAPACITY);
			parameters.add(BasinParameter.GW1_ROUTE_COEFF);
			parameters.add(BasinParameter.GW1_PERC_RATE);
		}
		
		if (groundwaterLayers >= 2) {
			parameters.add(BasinParameter.GW2_STORAGE_CAPACITY);
			parameters.add(BasinParameter.GW2_ROUTE_COEFF);
			parameters.add(BasinParameter.GW2_PERC_RATE);
		}
		
		return List.copyOf(parameters);
	}
	
	private void notifyWindows(Consumer<GridListener> method) {
		// Marks the model modified before calling listeners, even when the call for the slot is a
		// no-op.
		markModified();

		getWindows()
			.forEach(method);
	}
	
	private List<GridListener> getWindows() {
		// Filters the listener list down to GridListener instances and returns them as the
		// unmodifiable list that Stream.toList produces.
		return this.listeners.stream()
			.filter(GridListener.class::isInstance)
			.map(GridListener.class::cast)
			.toList();
	}
	

	// Forms the gridded loss table calls, one pair per parameter.

	public GridType getInfiltrationState() {
		// Each alias returns exactly what the longer-named getter returns for the same slot, so
		// both sets of names always agree.
		return getSoilInfiltrationRateState();
	}

	public String getInfiltrationGrid() {
		return getSoilInfiltrationRateGrid();
	}

	public GridType getSoilStorageState() {
		return getSoilStorageCapacityState();
	}

	public String getSoilStorageGrid() {
		return getSoilStorageCapacityGrid();
	}

	public GridType getTensionStorageState() {
		return getSoilTensionCapacityState();
	}

	public String getTensionStorageGrid() {
		return getSoilTensionCapacityGrid();
	}

	public GridType getSoilPercolationState() {
		return getSoilPercRateState();
	}

	public String getSoilPercolationGrid() {
		return getSoilPercRateGrid();
	}

	public GridType getGw1StorageState() {
		return getGw1StorageCapacityState();
	}

	public String getGw1StorageGrid() {
		return getGw1StorageCapacityGrid();
	}

	public GridType getGw1PercolationState() {
		return getGw1PercRateState();
	}

	public String getGw1PercolationGrid() {
		return getGw1PercRateGrid();
	}

	public GridType getGw1CoefficientState() {
		return getGw1RouteCoeffState();
	}

	public String getGw1CoefficientGrid() {
		return getGw1RouteCoeffGrid();
	}

	public GridType getGw2StorageState() {
		return getGw2StorageCapacityState();
	}

	public String getGw2StorageGrid() {
		return getGw2StorageCapacityGrid();
	}

	public GridType getGw2PercolationState() {
		return getGw2PercRateState();
	}

	public String getGw2PercolationGrid() {
		return getGw2PercRateGrid();
	}

	public GridType getGw2CoefficientState() {
		return getGw2RouteCoeffState();
	}

	public String getGw2CoefficientGrid() {
		return getGw2RouteCoeffGrid();
	}
}
