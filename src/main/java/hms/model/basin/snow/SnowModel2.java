/*
 * Runs a gridded snow model for one subbasin by keeping a list of cells, each carrying a
 * GridCellHybrid snow state, and driving them all from one parameter block. onBasinEvent receives
 * the cells and propagateToSubBasins hands this model to each of them. applyWithFlag then seeds
 * the cell states either from fixed defaults or from five named initial grids, and refresh,
 * through computeSnowState, binds terrain records and daily shading coefficients to the cells.
 * Results are held in lazily created time series; getLength stores them and derives a running
 * cumulative total from the per-step LWASS series. Setters for grid names, terrain, model index
 * and the default-values flag rebind grids and notify SnowListener instances, while size checks
 * meteorology and parameters before a run.
 */
package hms.model.basin.snow;

import hec.heclib.dss.DssDataType;
import hec.heclib.grid.HRAP;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.geo.ElementRecordMap;
import hms.geo.ErrorTable;
import hms.geo.MathUtil;
import hms.geo.Window2;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.SubbasinCellSet;
import hms.model.basin.definition.BasinInfo;
import hms.model.data.FlowSeries;
import hms.model.data.DataUtil;
import hms.model.data.FlowSeries;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.SpatialVariable;
import hms.model.data.UnitConversion;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.model.met.MetModel;
import hms.model.met.gage.DewPointMethodType;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.Sol;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveType;
import hms.model.met.temperature.AirTemperatureType;
import hms.util.DateFormatter;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p/>
 * Gridded hybrid snow method that simulates the snowpack across the cells of a subbasin.
 */
public class SnowModel2 extends ElementState {

	/**
	 * Used only by computeSnowState, to log an exception raised while terrain records are assigned
	 * to the cells.
	 */
	private static final Logger logger = Logger.getLogger(SnowModel2.class.getName());

	/**
	 * Parameter block holding the melt factor, thresholds and other coefficients; each constructor
	 * creates it with this as owner, and size, writeReport and the accessor pairs below all read
	 * or write through it.
	 */
	private	final HybridSnowParameters processes;
	/** Terrain selection of the basin model, kept by computeSnowState for the daily shading. */
	private	MathUtil mathUtil;
	/**
	 * Empty until set; getTerrainName fills it from the basin model's extent the first time it is
	 * read while empty.
	 */
	private	String terrainName;
	/**
	 * When true, initializeStates seeds every cell from constants; when false it needs all five
	 * initial grids below to resolve.
	 */
	private	boolean useDefaultInitialValues;
	/**
	 * Names of the five initial-state grids, visible within the package; an empty name leaves the
	 * matching binding null.
	 */
	String initialAlbedoGridName;
	String initialLiquidWaterGridName;
	String initialSweGridName;
	String initialTempIndexGridName;
	String initialHeatDeficitGridName;
	/**
	 * Only stored, compared and announced to listeners by setModelIndex, and copied by the copy
	 * constructor.
	 */
	private	int modelIndex;
	/**
	 * Bindings to the initial grids. Each one is null when its name is empty or no grid of that
	 * name and type exists, and each one is released through unbind before it is replaced or
	 * disposed.
	 */
	private	GridBinding initialAlbedoGrid;
	private	GridBinding initialLiquidWaterGrid;
	private	GridBinding initialSweGrid;
	private	GridBinding initialTempIndexGrid;
	private	GridBinding initialHeatDeficitGrid;
	/**
	 * Cells from the last onBasinEvent. The field is null until that event, so getSubBasins and
	 * every method that iterates the cells needs the event first.
	 */
	private	List<BasinBase> subBasins;
	/**
	 * Minimum and maximum corners of the cell set; they start as empty HRAP objects and are
	 * replaced by onBasinEvent.
	 */
	private	HRAP gridOrigin;
	private	HRAP gridExtent;
	/**
	 * True while the cells still need configureSnow. Only propagateToSubBasins clears it, and only
	 * after every cell was configured without an exception.
	 */
	private	boolean pending;
	/**
	 * Output series. Each one is created on first access by its getter under a lock on this, so a
	 * field can still be null before its getter has been called.
	 */
	private	SimulationTimeSeries albedoSeries;
	private	SimulationTimeSeries liquidWaterSeries;
	private	SimulationTimeSeries sweSeries;
	private	SimulationTimeSeries coveredAreaSeries;
	private	SimulationTimeSeries atiSeries;
	private	SimulationTimeSeries heatDeficitSeries;
	private	SimulationTimeSeries radiationTempSeries;
	private	SimulationTimeSeries shadingSeries;
	private	SimulationTimeSeries airTempSeries;
	private	SimulationTimeSeries cloudCoverSeries;
	private	SimulationTimeSeries lwassSeries;
	private	SimulationTimeSeries cumulativeLwassSeries;
	/**
	 * Created by both constructors, detached and nulled by dispose, and used by renameGrid to pass
	 * on grid renames.
	 */
	private	DataListener stateStore;

	/*-----------------------------------------------------------------------*/
	/*---------------------     Public Constructors     ---------------------*/
	/*-----------------------------------------------------------------------*/

	/**
	 * Creates a new model instance.
	 *
	 * <p/>
	 *
	 * Sets the default parameter values for the subbasin's unit system.
	 */
	public SnowModel2(Subbasin subbasin) {
		super(subbasin);
		// Loading is set for the span of the default setup and cleared as the constructor's last
		// step.
		setLoading(true);
		gridOrigin = new HRAP();
		gridExtent = new HRAP();
		pending = true;
		// The block must exist before setDefaultParameters runs, because that method writes
		// straight into it.
		processes = new HybridSnowParameters(this);
		useDefaultInitialValues = true;
		initialAlbedoGridName = "";
		initialLiquidWaterGridName = "";
		initialSweGridName = "";
		initialTempIndexGridName = "";
		initialHeatDeficitGridName = "";
		terrainName = "";
		initialAlbedoGrid = null;
		initialLiquidWaterGrid = null;
		initialSweGrid = null;
		initialTempIndexGrid = null;
		initialHeatDeficitGrid = null;
		modelIndex = 0;
		// Unit system 2 selects the metric defaults; any other value selects the English ones.
		setDefaultParameters(subbasin.getUnitSystem());
		stateStore = createStateStore();
		setLoading(false);
	}

	/*........................................................................*/

	/**
	 * Copies an instance of the element.
	 *
	 * @param copyElement The element whose value is to be copied.
	 * @param m         The subbasin that holds this method.
	 */
	public SnowModel2(SnowModel2 copyElement, Subbasin m) {
		// The grid-name fields are copied from the source, but the bindings are made afresh for
		// this instance, so disposing the copy unbinds only the copy's own bindings.
		super(copyElement, m);
		gridOrigin = new HRAP();
		gridExtent = new HRAP();
		// The copy starts pending with no cell list, so it needs its own onBasinEvent before any
		// cell knows about it.
		pending = true;
		// Values come from the source's block, but the new block is owned by this instance.
		processes = new HybridSnowParameters( copyElement.getProcesses(), this);
		terrainName = copyElement.getTerrainName();
		useDefaultInitialValues = copyElement.isUseDefaultInitialValues();
		initialAlbedoGridName = copyElement.getAlbedoGridName();
		initialLiquidWaterGridName = copyElement.getLiquidWaterGridName();
		initialSweGridName = copyElement.getSnowWaterEquivalentGridName();
		initialTempIndexGridName = copyElement.getAntecedentTemperatureIndexGridName();
		initialHeatDeficitGridName = copyElement.getHeatDeficitGridName();
		// binds...
		initialAlbedoGrid = createGridBinding(initialAlbedoGridName, DataType.ALBEDO );
		initialLiquidWaterGrid = createGridBinding(initialLiquidWaterGridName, DataType.LIQUID_WATER_CONTENT );
		initialSweGrid = createGridBinding(initialSweGridName, DataType.SNOW_WATER_EQUIVALENT);
		initialTempIndexGrid = createGridBinding(initialTempIndexGridName, DataType.TEMPERATURE );
		initialHeatDeficitGrid = createGridBinding(initialHeatDeficitGridName, DataType.COLD_CONTENT );
		modelIndex = copyElement.getModelIndex();
		stateStore = createStateStore();
	}

	/**
	 * Each instance gets its own store on the shared grid data registry; dispose detaches it.
	 */
	private DataListener createStateStore() {
		return new SnowStateStore(this, ProjectDataRegistry.getGridData());
	}

	/*.................................................*/

	@Override
	public void dispose() {
		// Release any Dependent Resources 
		if (initialAlbedoGrid != null){
			// Each binding is unbound and then nulled, so a repeated dispose skips it instead of
			// unbinding it twice.
			initialAlbedoGrid.unbind();
			initialAlbedoGrid = null;
		}
		if (initialTempIndexGrid != null){
			initialTempIndexGrid.unbind();
			initialTempIndexGrid = null;
		}
		if (initialHeatDeficitGrid != null){
			initialHeatDeficitGrid.unbind();
			initialHeatDeficitGrid = null;
		}
		if (initialLiquidWaterGrid != null){
			initialLiquidWaterGrid.unbind();
			initialLiquidWaterGrid = null;
		}
		if (initialSweGrid != null){
			initialSweGrid.unbind();
			initialSweGrid = null;
		}
		if (stateStore != null) {
			stateStore.detach();
			stateStore = null;
		}
		// Resources held by this class are released first, then the base class cleans up.
		super.dispose();
	}

	/*.................................................*/

	@Override
	public SnowMethod getElementType() {
		return(SnowMethod.GRIDDED_HYBRID);
	}

	/*.................................................*/

	@Override
	public boolean isActive(){
		// Reports inactive unconditionally, whatever the parameters or grids hold.
		return false;
	}

	/*.................................................*/

	@Override
	public boolean isValid(){
		// Reports valid unconditionally; the real checks are in size.
		return true;
	}

	/*-----------------------------------------------------------------------*/
	/*-----------------------     Public Methods     ------------------------*/
	/*-----------------------------------------------------------------------*/

	/*.................................................*/

	@Override
	public void onBasinEvent(SubbasinCellSet prms) {
		// The list is kept as given; getSubBasins wraps it read-only on each call rather than
		// copying it.
		subBasins = prms.getCells();
		int cellCount = subBasins.size();
		double modelArea = prms.getTotalCellValue();
		// The corners are replaced before the empty-set check, so a rejected cell set still leaves
		// its corners behind.
		gridOrigin = prms.getMinCorner();
		gridExtent = prms.getMaxCorner();

		// An empty cell set or a zero total cell value throws ModelException2 before pending is
		// touched or propagation runs; for example 40 cells whose total is 0.0 still throw.
		if (cellCount == 0 || modelArea == 0.)
			throw new ModelException2();
		else
			pending = true;

		// all the subbasins are initialized, so let's propagate:
		propagateToSubBasins();
	}

	/*.................................................*/

	private List<BasinBase> getSubBasins() {
		// Read-only view of the live list. Collections.unmodifiableList throws
		// NullPointerException for a null list, so calling this before the first onBasinEvent
		// fails.
		return Collections.unmodifiableList(subBasins);
	}

	/*.................................................*/

	public void propagateToSubBasins() {
		// After a successful run this does nothing until onBasinEvent sets pending again.
		if ( ! pending)
			return;
		List<BasinBase> subs = getSubBasins();
		// An IllegalArgumentException from any cell is wrapped in ModelException2. pending then
		// stays true, so cells configured before the failure are configured again on the next
		// attempt.
		try {
			for (BasinBase sub : subs) {
				if (pending) {
					sub.configureSnow(this);
				}
			}
		}
		catch (IllegalArgumentException e) {
			throw new ModelException2(e);
		}
		// Reached only when every cell was configured, so a later call skips the loop.
		pending = false;
	}

	/*.................................................*/

	@Override
	public void loadData(final List<ParsedLine> commands) {
		// Loading stays set while the lines are applied and is cleared after the parameter block
		// has read them.
		setLoading(true);
		for (ParsedLine pl : commands) {
			// Lines already consumed by another reader are skipped, so a key is applied at most
			// once per list.
			if (pl.used)
				continue;
			// GridTimeShift and TerrainName lines are only marked used; this method stores neither
			// value.
			if (	pl.key.compareToIgnoreCase("GridTimeShift") == 0)
				pl.used = true;
			else if (pl.key.equalsIgnoreCase("UseDefaultInitialValues")) {
				// Only yes, in any letter case, turns the flag on; any other text turns it off.
				setUseDefaultInitialValues(pl.value.equalsIgnoreCase("yes"));
				pl.used = true;
			} else if (pl.key.equalsIgnoreCase("SnowAlbedoGridName")) {
				// The grid-name setters rebind grids and notify listeners even while loading is
				// set.
				setAlbedoGridName(pl.value);
				pl.used = true;
			} else if (pl.key.equalsIgnoreCase("LiquidWaterGridName")) {
				setLiquidWaterGridName(pl.value);
				pl.used = true;
			} else if (pl.key.equalsIgnoreCase("SnowWaterEquivalentGridName")) {
				setSnowWaterEquivalentGridName(pl.value);
				pl.used = true;
			} else if (pl.key.equalsIgnoreCase("AntecedentTemperatureIndexGridName")) {
				setAntecedentTemperatureIndexGridName(pl.value);
				pl.used = true;
			} else if (pl.key.equalsIgnoreCase("HeatDeficitGridName")) {
				setHeatDeficitGridName(pl.value);
				pl.used = true;
			} else if (pl.key.equalsIgnoreCase("TerrainName")) {
				pl.used = true;
			} else if ( pl.key.equalsIgnoreCase("EndSnow")) {
				pl.used = true;
				break;
			}
		}
		// The whole list goes to the parameter block, not only the lines before EndSnow, with the
		// used flags as set above.
		getProcesses().readRecords(commands);
		setLoading(false);
	}

	/*** Write a summary of all model parameter data */
	@Override
	public void writeReport(PrintWriter wr) {
		wr.println();
		wr.println("     Begin Snow: " + getElementType().toString());
		// Counts the grid-name lines printed, so a blank separator line is written only when at
		// least one of them appeared.
		int tableRows = 0;
		// use default initial values
		wr.println("     Use Default Initial Values: " + (isUseDefaultInitialValues() ? "Yes" : "No"));
		// initial albedo grid name
		String tempName = getAlbedoGridName();
		// Null or blank names, such as three spaces, are left out of the report entirely.
		if ((tempName != null) && !tempName.isBlank()) {
			wr.println("     Snow Albedo Grid Name: " + tempName);
			++tableRows;
		}
		// initial liquid water grid name
		tempName = getLiquidWaterGridName();
		if ((tempName != null) && !tempName.isBlank()) {
			wr.println("     Liquid Water Grid Name: " + tempName);
			++tableRows;
		}
		// initial swe grid name
		tempName = getSnowWaterEquivalentGridName();
		if ((tempName != null) && !tempName.isBlank()) {
			wr.println("     Snow Water Equivalent Grid Name: " + tempName);
			++tableRows;
		}
		// initial temperature index grid name
		tempName = getAntecedentTemperatureIndexGridName();
		if ((tempName != null) && !tempName.isBlank()) {
			wr.println("     Antecedent Temperature Index Grid Name: " + tempName);
			++tableRows;
		}
		// initial heat deficit grid name
		tempName = getHeatDeficitGridName();
		if ((tempName != null) && !tempName.isBlank()) {
			wr.println("     Heat Deficit Grid Name: " + tempName);
			++tableRows;
		}
		if (tableRows > 0)
			wr.println();
		// The parameter block writes its own lines between the grid names and the closing marker.
		getProcesses().writeParameters(wr);
		wr.println("     End Snow:");
	}

	/*-----------------------------------------------------------------------*/
	/*---------------------     Virtual IO Methods     ----------------------*/
	/*-----------------------------------------------------------------------*/

	/*.................................................*/

	/**
	 * Returns the element's processes.
	 *
	 * @return The parameter block.
	 */
	public HybridSnowParameters getProcesses() {
		return processes;
	}

	/*-----------------------------------------------------------------------*/

	/**
	 * Returns a function's parameter element.
	 *
	 * @param  series The series requested.
	 * @return The parameter.
	 */
	@Override
	public ParameterValue getValueOf(Parameter<?> series) {
		// Delegates to the parameter block; an unknown parameter gets whatever the block returns
		// for it.
		return getProcesses().getParameterValue(series);
	}

	/*-----------------------------------------------------------------------*/

	/**
	 * Sets a function parameter's value.
	 *
	 * @return The status of the assignment.
	 */
	@Override
	public int setNumericValue(Parameter<?> series, HecDouble value ) {
		// The int is the block's assignment status, passed back unchanged.
		return getProcesses().setParameterValue(series,  value);
	}

	/*.................................................*/

	/*** Get the AlbedoGridName */
	public synchronized String getAlbedoGridName() {
		// Synchronized like the setter, so a reader never sees a name while a rebind is in
		// progress on another thread.
		return initialAlbedoGridName;
	}

	/*.................................................*/

	/*** Set the AlbedoGridName */
	public synchronized void setAlbedoGridName( String newName) {
		// The early return happens only when both names are non-null and the project's name
		// comparator finds them equal. A null on either side always rebinds and notifies.
		if (initialAlbedoGridName != null && newName != null && DataUtil.getNameComparator().compare(initialAlbedoGridName, newName) == 0)
			return;
		// The binding is replaced before listeners are told, so a listener reacting to the new
		// name finds the new binding already in place.
		initialAlbedoGridName = newName;
		// Bind new Grid...
		reloadAlbedoGrid( initialAlbedoGridName );
		notifyAlbedoGridName(initialAlbedoGridName);
	}

	/*.................................................*/

	/*** Get the LiquidWaterGridName */
	public synchronized String getLiquidWaterGridName() {
		return initialLiquidWaterGridName;
	}

	/*.................................................*/

	/*** Set the LiquidWaterGridName */
	public synchronized void setLiquidWaterGridName( String newName) {
		// Same rule as setAlbedoGridName: equal non-null names return early; otherwise rebind,
		// then notify.
		if (initialLiquidWaterGridName != null && newName != null && DataUtil.getNameComparator().compare(initialLiquidWaterGridName, newName) == 0)
			return;
		initialLiquidWaterGridName = newName;
		// Bind new Grid...
		reloadLiquidWaterGrid( initialLiquidWaterGridName );
		notifyLiquidWaterGridName(initialLiquidWaterGridName);
	}

	/*.................................................*/

	/*** Get the SnowWaterEquivalentGridName */
	public synchronized String getSnowWaterEquivalentGridName() {
		return initialSweGridName;
	}

	/*.................................................*/

	/*** Set the SnowWaterEquivalentGridName */
	public synchronized void setSnowWaterEquivalentGridName( String newName) {
		// Same rule as setAlbedoGridName; the SWE grid is rebound before listeners receive the new
		// name.
		if (initialSweGridName != null && newName != null && DataUtil.getNameComparator().compare(initialSweGridName, newName) == 0)
			return;
		initialSweGridName = newName;
		// Bind new Grid...
		reloadSnowWaterGrid( initialSweGridName );
		notifySnowWaterSeries(initialSweGridName);
	}

	/*.................................................*/

	/*** Get the AntecedentTemperatureIndexGridName */
	public synchronized String getAntecedentTemperatureIndexGridName() {
		return initialTempIndexGridName;
	}

	/*.................................................*/

	/*** Set the AntecedentTemperatureIndexGridName */
	public synchronized void setAntecedentTemperatureIndexGridName( String newName) {
		// Same rule as setAlbedoGridName, rebinding the temperature-type grid.
		if (initialTempIndexGridName != null && newName != null && DataUtil.getNameComparator().compare(initialTempIndexGridName, newName) == 0)
			return;
		initialTempIndexGridName = newName;
		// Bind new Grid...
		reloadTemperatureGrid( initialTempIndexGridName );
		notifyTemperatureIndexGridName(initialTempIndexGridName);
	}

	/*.................................................*/

	/*** Get the HeatDeficitGridName */
	public synchronized String getHeatDeficitGridName() {
		return initialHeatDeficitGridName;
	}

	/*.................................................*/

	/*** Set the HeatDeficitGridName */
	public synchronized void setHeatDeficitGridName( String newName) {
		// Same rule as setAlbedoGridName, rebinding the cold-content grid.
		if (initialHeatDeficitGridName != null && newName != null && DataUtil.getNameComparator().compare(initialHeatDeficitGridName, newName) == 0)
			return;
		initialHeatDeficitGridName = newName;
		// Bind new Grid...
		reloadColdContentGrid( initialHeatDeficitGridName );
		notifyHeatDeficitGridName(initialHeatDeficitGridName);
	}

	/*.................................................*/

	/*** Get the Terrain Name */
	private synchronized String getTerrainName() {
		// A null or empty name triggers a lookup of the basin model extent's terrain name. Storing
		// it through setTerrainName notifies listeners on that first read. If the extent's name is
		// also empty, the field stays empty and every later read repeats the lookup.
		if (terrainName == null || terrainName.isEmpty()){
			// Set Initial Value from the basin model's terrain...
			setTerrainName( getSubbasin().getBasinModel().getExtent().getTerrainName());
		}
		return terrainName;
	}

	/*.................................................*/

	/*** Set the Terrain Name */
	public synchronized void setTerrainName( String newName) {
		// Equal non-null names under the project comparator return without notifying; any other
		// change is stored and announced.
		if (terrainName != null && newName != null && DataUtil.getNameComparator().compare(terrainName, newName) == 0)
			return;
		terrainName = newName;
		notifyTerrainName(terrainName);
	}

	/*.................................................*/

	/*** Get the Model Index */
	synchronized int getModelIndex() {
		return modelIndex;
	}

	/*.................................................*/

	/*** Set the Model Index */
	public synchronized void setModelIndex(int index) {
		// Setting the same index again sends no notification.
		if (modelIndex == index)
			return;
		modelIndex = index;
		notifyModelIndex(modelIndex);
	}

	/*.................................................*/

	/*** Get the UseDefaultInitialValues */
	public synchronized boolean isUseDefaultInitialValues() {
		return useDefaultInitialValues;
	}

	/*.................................................*/

	/*** Set the UseDefaultInitialValues */
	public synchronized void setUseDefaultInitialValues(boolean value) {
		// Listeners are told only when the flag actually changes.
		if (useDefaultInitialValues == value)
			return;
		useDefaultInitialValues = value;
		notifyUseDefaultInitialValues(useDefaultInitialValues);
	}

	/*-----------------------------------------------------------------------*/

	/**
	 * Sets the parameter block to default values.
	 *
	 * @param region The unit system; 2 selects the metric defaults, any other value the English ones.
	 */
	private void setDefaultParameters( int region ) {
		// The default branch is written first, but Java still routes 2 to case 2. The break after
		// the default block stops any other value from falling through into the metric set; for
		// example region 1 gives melt factor "0.00722" and base temperature "32.0".
		switch (region) {
			default: {
				processes.setMeltFactor( "0.00722");
				processes.setMaxNegativeMeltFactor( "0.011");
				processes.setWindFunction( "0.667");
				processes.setAtiDecayFactor( "0.800");
				processes.setLiquidWaterCapacity( "2.0");
				// The rain threshold 37.4 is above the snow threshold 30.2, so this default set
				// passes the threshold-order check in size.
				processes.setRainThresholdTemp( "37.4");
				processes.setSnowThresholdTemp( "30.2");
				processes.setBaseTemperature( "32.0");
			}
			break;
			case 2: {
				processes.setMeltFactor( "0.330");
				processes.setMaxNegativeMeltFactor( "0.500");
				processes.setWindFunction( "0.500");
				processes.setAtiDecayFactor( "0.800");
				processes.setLiquidWaterCapacity( "2.0");
				// The rain threshold 3.0 is above the snow threshold -1.0, so the metric defaults
				// pass the same check.
				processes.setRainThresholdTemp( "3.0");
				processes.setSnowThresholdTemp( "-1.0");
				processes.setBaseTemperature( "0.0");
			}
		}
	}

	/*-----------------------------------------------------------------------*/
	/*---------------------     Computation Methods     ---------------------*/
	/*-----------------------------------------------------------------------*/

	/**
	 * Get the rain threshold temperature.
	 * @return Parameter data.
	 */
	public ParameterValue getAlbedoData() {
		return getProcesses().getRainThresholdTemp();
	}

	/*.................................................*/

	/**
	 * Set the rain threshold temperature.
	 * @param value The new value.
	 * @return The status of the assignment.
	 */
	public int getAlbedoIndex( String value ) {
		// Each get...Index method here writes its string through the parameter block and returns
		// the block's assignment status unchanged.
		return getProcesses().setRainThresholdTemp( value);
	}

	/*-----------------------------------------------------------------------*/

	/**
	 * Get the snow threshold temperature.
	 * @return Parameter data.
	 */
	public ParameterValue getLiquidWaterData() {
		return getProcesses().getSnowThresholdTemp();
	}

	/*.................................................*/

	/**
	 * Set the snow threshold temperature.
	 * @param value The new value.
	 * @return The status of the assignment.
	 */
	public int getLiquidWaterIndex( String value ) {
		return getProcesses().setSnowThresholdTemp( value);
	}

	/*-----------------------------------------------------------------------*/

	/**
	 * Get the base temperature.
	 * @return Parameter data.
	 */
	public ParameterValue getSnowWaterData() {
		return getProcesses().getBaseTemperature();
	}

	/*.................................................*/

	/**
	 * Set the base temperature.
	 * @param value The new value.
	 * @return The status of the assignment.
	 */
	public int getSnowWaterIndex( String value ) {
		return getProcesses().setBaseTemperature( value);
	}

	/*-----------------------------------------------------------------------*/

	/**
	 * Get the liquid water capacity.
	 * @return Parameter data.
	 */
	public ParameterValue getTemperatureData() {
		return getProcesses().getLiquidWaterCapacity();
	}

	/*.................................................*/

	/**
	 * Set the liquid water capacity.
	 * @param value The new value.
	 * @return The status of the assignment.
	 */
	public int getTemperatureIndex( String value ) {
		return getProcesses().setLiquidWaterCapacity( value);
	}

	/*-----------------------------------------------------------------------*/

	/**
	 * Get the melt factor.
	 * @return Parameter data.
	 */
	public ParameterValue getColdContentData() {
		return getProcesses().getMeltFactor();
	}

	/*.................................................*/

	/**
	 * Set the melt factor.
	 * @param value The new value.
	 * @return The status of the assignment.
	 */
	public int getColdContentIndex( String value ) {
		return getProcesses().setMeltFactor( value);
	}

	/*-----------------------------------------------------------------------*/

	/**
	 * Get the maximum negative melt factor.
	 * @return Parameter data.
	 */
	public ParameterValue getRadiationData() {
		return getProcesses().getMaxNegativeMeltFactor();
	}

	/*.................................................*/

	/**
	 * Set the maximum negative melt factor.
	 * @param value The new value.
	 * @return The status of the assignment.
	 */
	public int getRadiationIndex( String value ) {
		return getProcesses().setMaxNegativeMeltFactor( value);
	}

	/*-----------------------------------------------------------------------*/

	/**
	 * Get the wind function.
	 * @return Parameter data.
	 */
	public ParameterValue getShadingData() {
		return getProcesses().getWindFunction();
	}

	/*.................................................*/

	/**
	 * Set the wind function.
	 * @param value The new value.
	 * @return The status of the assignment.
	 */
	public int getShadingIndex( String value ) {
		return getProcesses().setWindFunction( value);
	}

	/*-----------------------------------------------------------------------*/

	/**
	 * Get the ATI decay factor.
	 * @return Parameter data.
	 */
	public ParameterValue getDepthData() {
		return getProcesses().getAtiDecayFactor();
	}

	/*.................................................*/

	/**
	 * Set the ATI decay factor.
	 * @param value The new value.
	 * @return The status of the assignment.
	 */
	public int getDepthIndex( String value ) {
		return getProcesses().setAtiDecayFactor( value);
	}

	/*.................................................*/

	@Override
	public synchronized void setIndex(int value) {
		// The value is passed to the parameter block as its precision; nothing in this class reads
		// it back.
		getProcesses().setPrecision(value);
	}

	/*.................................................*/

	@Override
	public int size() {
		// Every ERROR-level problem adds one to the returned count. The undefined-area and
		// unknown-terrain-name WARNINGs are reported but not counted, so for example a missing
		// shortwave method plus a missing melt factor returns 2.
		int errors = 0;
		// Subbasin Model
		Subbasin subbasin = getSubbasin();
		// The subbasin name is the only message argument for every report except the two terrain
		// errors, which pass the terrain name instead.
		Object [] aArgs = new Object[1];
		aArgs[0] = subbasin.getName();

		// Confirm that the necessary parameters are consistent.
		MetModel met = getMetModel();

		// An undefined area only warns; the run is not blocked by it here.
		if ( ! subbasin.getArea().isDefined()) {
			reportError( 49205, aArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		// Precipitation
		PrecipMethodType precip = met.getPrecipMethodType();
		// Each meteorology method set to its none value is an error, because the snow computation
		// needs all six inputs.
		if (PrecipMethodType.NONE_PRECIP.equals( precip)){
			reportError( 49800, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		// Temperature
		AirTemperatureType temperature = met.getTemperatureType();
		if (AirTemperatureType.NO_TEMPERATURE.equals( temperature)){
			reportError( 49801, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		// Shortwave
		ShortwaveType shortWave = met.getShortwaveType();
		if (ShortwaveType.NO_SHORTWAVE.equals( shortWave)){
			reportError( 49802, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		// Longwave
		LongwaveMethod longWave = met.getLongwaveType();
		if (LongwaveMethod.NO_LONGWAVE.equals( longWave)){
			reportError( 49803, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		// Pressure
		PressureMethod pressure = met.getPressureType();
		if (PressureMethod.NO_PRESSURE.equals( pressure)){
			reportError( 49804, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		// Dew Point
		DewPointMethodType dewPoint = met.getDewPointType();
		if (DewPointMethodType.NO_DEW_POINT.equals( dewPoint)){
			reportError( 49805, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		// Liquid Water Capacity
		ParameterValue pValue = getProcesses().getLiquidWaterCapacity();
		// A parameter with no value gets one error, and a value with a nonzero status gets a
		// different one; the else keeps a single parameter from counting twice.
		if ( ! pValue.hasValue()){
			reportError( 49812, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		else if (pValue.getStatus() != 0) {
			reportError( 49813, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		// Melt Factor
		ParameterValue mFactor = getProcesses().getMeltFactor();
		if ( ! mFactor.hasValue()) {
			reportError( 49814, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		else if (mFactor.getStatus() != 0) {
			reportError( 49815, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		// Maximum Negative Melt
		ParameterValue mNegativeFactor = getProcesses().getMaxNegativeMeltFactor();
		if ( ! mNegativeFactor.hasValue()) {
			reportError( 49816, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		else if (mNegativeFactor.getStatus() != 0) {
			reportError( 49817, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		// Wind Function
		ParameterValue wFunction = getProcesses().getWindFunction();
		if ( ! wFunction.hasValue()) {
			reportError( 49818, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		else if (wFunction.getStatus() != 0) {
			reportError( 49819, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		// ATI Decay
		ParameterValue atiDecay = getProcesses().getAtiDecayFactor();
		if ( ! atiDecay.hasValue()) {
			reportError( 49820, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		else if (atiDecay.getStatus() != 0) {
			reportError( 49821, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		// Rain Threshold Temp
		ParameterValue rThreshold = getProcesses().getRainThresholdTemp();
		if ( ! rThreshold.hasValue()) {
			reportError( 49822, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		else if (rThreshold.getStatus() != 0) {
			reportError( 49823, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		// Snow Threshold Temp
		ParameterValue sThreshold = getProcesses().getSnowThresholdTemp();
		if ( ! sThreshold.hasValue()) {
			reportError( 49824, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		else if (sThreshold.getStatus() != 0) {
			reportError( 49825, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		// Check Rain against Snow 
		ParameterValue rCoeff = getProcesses().getRainThresholdTemp();
		ParameterValue sCoeff = getProcesses().getSnowThresholdTemp();
		// Runs apart from the checks above and only when both thresholds have values. Snow 30.2
		// with rain 37.4 passes, equal values pass, and snow 40.0 with rain 37.4 adds an error.
		if (rCoeff.hasValue() && sCoeff.hasValue()) {
			if (sCoeff.getValue().value() > rCoeff.getValue().value()) {
				reportError( 49828, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
		}
		// Base Temperature
		ParameterValue bTemperature = getProcesses().getBaseTemperature();
		if ( ! bTemperature.hasValue()) {
			reportError( 49826, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		else if (bTemperature.getStatus() != 0) {
			reportError( 49827, aArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			++errors;
		}
		// Check if TerrainName is Ascertainable...
		if ((getTerrainName() == null) || getTerrainName().isEmpty() ){
			reportError( 49829, aArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		else {
			// Is the terrain name defined in the Project?
			MathUtil mathUtil = ProjectDataRegistry.getSelection(terrainName);
			if (mathUtil == null ){
				Object [] linkedArgs = new Object[1];
				linkedArgs[0] = terrainName;
				reportError( 49830, linkedArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				++errors;
			}
			else {
				// Confirm that the terrain supports Snow.
				if ( ! mathUtil.hasAllSlopeFiles()){
					Object [] linkedArgs = new Object[1];
					linkedArgs[0] = terrainName;
					reportError( 49831, linkedArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					++errors;
				}
			}
		}
		// Zero means no errors were found; warnings do not change the count.
		return (errors);
	}	

	/*-----------------------------------------------------------------------*/

	@Override
	public void refresh() {
		// All output series share the same step count and output units before the cell state is
		// bound.
		int baseIndex = getBasin().getStepCount();
		// The cumulative series is left out here because getLength sets its step count and units
		// when it rebuilds it.
		getSweSeries().setStepCount(baseIndex);
		getCoveredAreaSeries().setStepCount(baseIndex);
		// The cumulative LWASS series is excluded here. `computeOutputs` sets its step count and
		// units itself.
		getOutputSeries().setStepCount(baseIndex);
		getAirTemperatureSeries().setStepCount(baseIndex);
		getEffectiveAlbedoSeries().setStepCount(baseIndex);
		getSnowLiquidWaterSeries().setStepCount(baseIndex);
		getAtiSeries().setStepCount(baseIndex);
		getHeatDeficitSeries().setStepCount(baseIndex);
		getRadiationTemperatureSeries().setStepCount(baseIndex);
		getCloudCoverSeries().setStepCount(baseIndex);
		getShadingSeries().setStepCount(baseIndex);
		// Every series formats its values in the simulation's chosen output unit system.
		getSweSeries().setOutputUnitSystem(getSimulation().getControl().getOutputUnits());
		getCoveredAreaSeries().setOutputUnitSystem(getSimulation().getControl().getOutputUnits());
		getOutputSeries().setOutputUnitSystem(getSimulation().getControl().getOutputUnits());
		getAirTemperatureSeries().setOutputUnitSystem(getSimulation().getControl().getOutputUnits());
		getEffectiveAlbedoSeries().setOutputUnitSystem(getSimulation().getControl().getOutputUnits());
		getSnowLiquidWaterSeries().setOutputUnitSystem(getSimulation().getControl().getOutputUnits());
		getAtiSeries().setOutputUnitSystem(getSimulation().getControl().getOutputUnits());
		getHeatDeficitSeries().setOutputUnitSystem(getSimulation().getControl().getOutputUnits());
		getRadiationTemperatureSeries().setOutputUnitSystem(getSimulation().getControl().getOutputUnits());
		getCloudCoverSeries().setOutputUnitSystem(getSimulation().getControl().getOutputUnits());
		getShadingSeries().setOutputUnitSystem(getSimulation().getControl().getOutputUnits());
		// Bind the cells and establish the shading coefficients.
		computeSnowState();
	}

	/*-----------------------------------------------------------------------*/

	@Override
	public void applyChange( TimeStep interval ) {
		// Only these seven series are zeroed at the given step; covered area, LWASS, air
		// temperature, shading and the cumulative series keep their values.
		getSweSeries().setValue(interval, 0.);
		getEffectiveAlbedoSeries().setValue(interval, 0.);
		getSnowLiquidWaterSeries().setValue(interval, 0.);
		getAtiSeries().setValue(interval, 0.);
		getHeatDeficitSeries().setValue(interval, 0.);
		getRadiationTemperatureSeries().setValue(interval, 0.);
		getCloudCoverSeries().setValue(interval, 0.);
	}

	/*.................................................*/

	@Override
	public void reset() {
		// Set model running state.
		handler = new SnowOutputs(this);
	}

	/*.................................................*/

	@Override
	public void assignText(String aPart, String aPart1, String aPart2) {
		// Set all of the Time Series Paths...
		getSweSeries().setPath(aPart, aPart1, DataUtil.getSweName(), aPart2);
		// Each series keeps the two leading path parts and the trailing part, with its own name in
		// the third slot; cloud cover gets no path here.
		getCoveredAreaSeries().setPath(aPart, aPart1, DataUtil.getSnowCoveredAreaPercent(), aPart2);
		getOutputSeries().setPath(aPart, aPart1, DataUtil.getLwassName(), aPart2);
		getCumulativeLwassSeries().setPath(aPart, aPart1, DataUtil.getCumulativeLwassName(), aPart2);
		getAirTemperatureSeries().setPath(aPart, aPart1, DataUtil.getAirTemperatureName(), aPart2);
		getEffectiveAlbedoSeries().setPath(aPart, aPart1, DataUtil.getSnowAlbedoName(), aPart2);
		getAtiSeries().setPath(aPart, aPart1, DataUtil.getAtiName(), aPart2);
		getHeatDeficitSeries().setPath(aPart, aPart1, DataUtil.getHeatDeficitName(), aPart2);
		getSnowLiquidWaterSeries().setPath(aPart, aPart1, DataUtil.getLiquidWaterName(), aPart2);
		getRadiationTemperatureSeries().setPath(aPart, aPart1, DataUtil.getRadiationTemperatureName(), aPart2);
		getShadingSeries().setPath(aPart, aPart1, DataUtil.getSolarShadingCoefficient(), aPart2);
	}

	/*.................................................*/

	@Override
	public void setPeriod(LocalDateTime aStartTime, LocalDateTime anEndTime, int anInterval) {
		// All twelve series share one time window, including cloud cover and the cumulative
		// series.
		getSweSeries().setTimeWindow(aStartTime, anEndTime, anInterval);
		getCoveredAreaSeries().setTimeWindow(aStartTime, anEndTime, anInterval);
		getOutputSeries().setTimeWindow(aStartTime, anEndTime, anInterval);
		getCumulativeLwassSeries().setTimeWindow(aStartTime, anEndTime, anInterval);
		getAirTemperatureSeries().setTimeWindow(aStartTime, anEndTime, anInterval);
		getEffectiveAlbedoSeries().setTimeWindow(aStartTime, anEndTime, anInterval);
		getSnowLiquidWaterSeries().setTimeWindow(aStartTime, anEndTime, anInterval);
		getHeatDeficitSeries().setTimeWindow(aStartTime, anEndTime, anInterval);
		getAtiSeries().setTimeWindow(aStartTime, anEndTime, anInterval);
		getRadiationTemperatureSeries().setTimeWindow(aStartTime, anEndTime, anInterval);
		getShadingSeries().setTimeWindow(aStartTime, anEndTime, anInterval);
		getCloudCoverSeries().setTimeWindow(aStartTime, anEndTime, anInterval);
	}

	/**
	 * Synchronize the initial model state between cells / subbasins.
	 *
	 * @param anInterval an interval to use for state propagation.
	 * @param syncBasins a value indicating whether to synchronize basins
	 */
	@Override
	public void applyWithFlag(TimeStep anInterval, boolean syncBasins) {
		// The cells must already be set by onBasinEvent, and each cell's snow model is cast to
		// GridCellHybrid, so a cell with any other snow model throws ClassCastException.
		List<BasinBase> subs = getSubBasins();
		// When true, each cell initializes itself from the interval; when false, this model pushes
		// starting values into the cells from defaults or grids at the step's date.
		if (syncBasins) {
			for (BasinBase sub : subs) {
				GridCellHybrid trialMethod = (GridCellHybrid) sub.getSnowModel();
				trialMethod.initialize(anInterval, syncBasins);
			}
		} else {
			// Initialize grid data
			initializeStates(anInterval.getDateTime());
		}
	}

	/*.................................................*/

	private void initializeStates(LocalDateTime aDateTime) {
		// With defaults on, the albedo starts at 0.38 and liquid water, SWE, temperature index,
		// heat deficit and snow depth start at zero.
		if (isUseDefaultInitialValues()) {
			// Set all grids to default values...
			setDefaultAlbedo();
			setDefaultLiquidWater();
			setDefaultSnowWater();
			setDefaultTemperatureIndex();
			setDefaultHeatDeficit();
			setDefaultColdContent();
		} else {
			// Load Initial Grids Values
			TimeStamp aGrid = this.getAlbedoGrid();
			TimeStamp bGrid = this.getLiquidWaterGrid();
			TimeStamp cGrid = this.getSnowWaterGrid();
			TimeStamp dGrid = this.getTemperatureGrid();
			TimeStamp eGrid = this.getColdContentGrid();
			// Confirm that all grids are ready.
			if ((aGrid == null) || (bGrid == null) || (cGrid == null) || (dGrid == null) || (eGrid == null)) {
				throw new ModelException2();
			} else {
				// The grids are loaded in a fixed order: albedo, liquid water, SWE, temperature
				// index, then heat deficit.
				int errors = loadAlbedoGrid(aDateTime, aGrid);
				if (errors < 0)
					throw new ModelException2();
				errors = loadLiquidWaterGrid(aDateTime, bGrid);
				if (errors < 0)
					throw new ModelException2();
				errors = loadSnowWaterGrid(aDateTime, cGrid);
				if (errors < 0)
					throw new ModelException2();
				errors = loadTemperatureGrid(aDateTime, dGrid);
				if (errors < 0)
					throw new ModelException2();
				errors = loadColdContentGrid(aDateTime, eGrid);
				if (errors < 0)
					throw new ModelException2();
			}
		}
	}

	/*.................................................*/

	private	void setDefaultAlbedo() {
		List<BasinBase> subs = getSubBasins();
		// All subBasins/cells must be set to the default value (0.38)...
		for (BasinBase sub : subs) {
			GridCellHybrid trialMethod = (GridCellHybrid) sub.getSnowModel();
			// The same constant 0.38 is used when a loaded albedo grid has missing cells.
			trialMethod.setSnowAlbedo(0.38);
		}
	}

	/*.................................................*/

	private void setDefaultLiquidWater() {
		List<BasinBase> subs = getSubBasins();
		// All subBasins/cells must be set to ZERO (0.)...
		for (BasinBase sub : subs) {
			GridCellHybrid trialMethod = (GridCellHybrid) sub.getSnowModel();
			trialMethod.setLiquidWater(0.);
		}
	}

	/*.................................................*/

	private void setDefaultSnowWater() {
		List<BasinBase> subs = getSubBasins();
		// All subBasins/cells must be set to ZERO (0.)...
		for (BasinBase sub : subs) {
			GridCellHybrid trialMethod = (GridCellHybrid) sub.getSnowModel();
			trialMethod.setSwe(0.);
		}
	}

	/*.................................................*/

	private void setDefaultTemperatureIndex() {
		List<BasinBase> subs = getSubBasins();
		// All subBasins/cells must be set to ZERO (0.)...
		for (BasinBase sub : subs) {
			GridCellHybrid trialMethod = (GridCellHybrid) sub.getSnowModel();
			trialMethod.setAntecedentTemperatureIndex(0.);
		}
	}

	/*.................................................*/

	private void setDefaultHeatDeficit() {
		List<BasinBase> subs = getSubBasins();
		// All subBasins/cells must be set to ZERO (0.)...
		for (BasinBase sub : subs) {
			GridCellHybrid trialMethod = (GridCellHybrid) sub.getSnowModel();
			trialMethod.setHeatDeficit(0.);
		}
	}

	/*.................................................*/

	private void setDefaultColdContent() {
		List<BasinBase> subs = getSubBasins();
		// All subBasins/cells must be set to ZERO (0.)...
		for (BasinBase sub : subs) {
			GridCellHybrid trialMethod = (GridCellHybrid) sub.getSnowModel();
			// This default writes the snow depth of each cell, to zero.
			trialMethod.setSnowDepth(0.);
		}
	}

	/*.................................................*/

	private	int loadAlbedoGrid( LocalDateTime getTime, TimeStamp sourceGrid) {
		// The step's local time is converted once and reused for every cell lookup.
		ZonedDateTime timeStampValue = DateFormatter.toZonedDateTime(getTime);
		List<BasinBase> subs = getSubBasins();
		// All subBasins/cells must be set...
		int cellCount = subs.size();
		int missingValues = 0;
		for (BasinBase sub : subs) {
			GridCellHybrid trialMethod = (GridCellHybrid) sub.getSnowModel();
			// Retrieve value from the grid
			double cellValue = sourceGrid.getValue( timeStampValue, sub.getCell(), 2);
			// A missing cell takes the default 0.38 instead of stopping the load, and it is
			// counted.
			if ( sourceGrid.isMissing( cellValue)) {
				++missingValues;
				cellValue = 0.38;
			}
			trialMethod.setSnowAlbedo(cellValue);
		}
		// One warning covers the whole grid rather than one per cell; for example 3 of 120 cells
		// missing gives the arguments "3", "120", the element name and 0.38.
		if (missingValues > 0){
			Object [] args = new Object[4];
			args[0] = Integer.toString( missingValues);
			args[1] = Integer.toString( cellCount);
			args[2] = getElementName();
			args[3] = 0.38;
			ErrorProcessor.notifyError( 49807, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		// Always returns 0, whether or not cells were missing.
		return 0;
	}

	/*.................................................*/

	private	int loadLiquidWaterGrid( LocalDateTime getTime, TimeStamp sourceGrid) {
		ZonedDateTime timeStampValue = DateFormatter.toZonedDateTime(getTime);
		List<BasinBase> subs = getSubBasins();
		// All subBasins/cells must be set...
		int cellCount = subs.size();
		int missingValues = 0;

		for (BasinBase sub : subs) {
			GridCellHybrid trialMethod = (GridCellHybrid) sub.getSnowModel();
			// Retrieve value from the grid
			double cellValue = sourceGrid.getValue( timeStampValue, sub.getCell(), 2);
			// A missing cell falls back to zero liquid water and is counted for the single warning
			// below.
			if ( sourceGrid.isMissing( cellValue)) {
				++missingValues;
				cellValue = 0.;
			}
			trialMethod.setLiquidWater(cellValue);
		}
		if (missingValues > 0){
			Object [] args = new Object[4];
			args[0] = Integer.toString( missingValues);
			args[1] = Integer.toString( cellCount);
			args[2] = getElementName();
			args[3] = 0.;
			ErrorProcessor.notifyError( 49806, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		return 0;
	}

	/*.................................................*/

	private int loadSnowWaterGrid( LocalDateTime getTime, TimeStamp sourceGrid) {
		ZonedDateTime timeStampValue = DateFormatter.toZonedDateTime(getTime);
		List<BasinBase> subs = getSubBasins();
		// All subBasins/cells must be set...
		int cellCount = subs.size();
		int missingValues = 0;

		for (BasinBase sub : subs) {
			GridCellHybrid trialMethod = (GridCellHybrid) sub.getSnowModel();
			// Retrieve value from the grid
			double cellValue = sourceGrid.getValue( timeStampValue, sub.getCell(), 2);
			// A missing cell starts with zero snow water equivalent and is counted.
			if ( sourceGrid.isMissing( cellValue)) {
				++missingValues;
				cellValue = 0.;
			}
			trialMethod.setSwe(cellValue);
		}
		if (missingValues > 0){
			Object [] args = new Object[4];
			args[0] = Integer.toString( missingValues);
			args[1] = Integer.toString( cellCount);
			args[2] = getElementName();
			args[3] = 0.;
			ErrorProcessor.notifyError( 49808, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		return 0;
	}

	/*.................................................*/

	private int loadTemperatureGrid( LocalDateTime getTime, TimeStamp sourceGrid) {
		ZonedDateTime timeStampValue = DateFormatter.toZonedDateTime(getTime);
		List<BasinBase> subs = getSubBasins();
		// All subBasins/cells must be set...
		int cellCount = subs.size();
		int missingValues = 0;

		for (BasinBase sub : subs) {
			GridCellHybrid trialMethod = (GridCellHybrid) sub.getSnowModel();
			// Retrieve value from the grid
			double cellValue = sourceGrid.getValue( timeStampValue, sub.getCell(), 2);
			// A missing cell starts with a zero temperature index and is counted.
			if ( sourceGrid.isMissing( cellValue)) {
				++missingValues;
				cellValue = 0.;
			}
			trialMethod.setAntecedentTemperatureIndex(cellValue);
		}
		if (missingValues > 0){
			Object [] args = new Object[4];
			args[0] = Integer.toString( missingValues);
			args[1] = Integer.toString( cellCount);
			args[2] = getElementName();
			args[3] = 0.;
			ErrorProcessor.notifyError( 49809, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		return 0;
	}

	/*.................................................*/

	private	int loadColdContentGrid( LocalDateTime getTime, TimeStamp sourceGrid) {
		// The values read here become each cell's heat deficit.
		ZonedDateTime timeStampValue = DateFormatter.toZonedDateTime(getTime);
		List<BasinBase> subs = getSubBasins();
		// All subBasins/cells must be set...
		int cellCount = subs.size();
		int missingValues = 0;

		for (BasinBase sub : subs) {
			GridCellHybrid trialMethod = (GridCellHybrid) sub.getSnowModel();
			// Retrieve value from the grid
			double cellValue = sourceGrid.getValue( timeStampValue, sub.getCell(), 2);
			// A missing cell starts with zero heat deficit and is counted.
			if ( sourceGrid.isMissing( cellValue)) {
				++missingValues;
				cellValue = 0.;
			}
			trialMethod.setHeatDeficit(cellValue);
		}
		if (missingValues > 0){
			Object [] args = new Object[4];
			args[0] = Integer.toString( missingValues);
			args[1] = Integer.toString( cellCount);
			args[2] = getElementName();
			args[3] = 0.;
			ErrorProcessor.notifyError( 49810, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
		return 0;
	}

	/*.................................................*/

	private void computeSnowState() {
		// Requires the cell list from onBasinEvent; the casts below assume every cell holds a
		// GridCellHybrid.
		List<BasinBase> subs = getSubBasins();
		/*
		* Retrieve model properties
		* .................................................
		*/
		BasinModel2 aModel = getSubbasin().getBasinModel();
		try {
			// Every cell receives its row, its column and the terrain record matched to its basin
			// info.
			ElementRecordMap aSet = aModel.getTerrainData();
			// Assign each cell its location and table...
			for (BasinBase sub : subs) {
				GridCellHybrid trialMethod = (GridCellHybrid) sub.getSnowModel();
				ErrorTable aTable = aSet.getRecord(sub.getBasinInfo());
				trialMethod.applyValue(
						sub.getRow(),
						sub.getColumn(),
						aTable );
			}
		}
		catch ( Exception e){
			// Any exception ends the assignment loop at the failing cell; it is logged and
			// reported as a warning, cells handled before it keep their records, and the shading
			// step below still runs.
			logger.log( Level.WARNING, e, e::getMessage);
			Object [] emptyArgs = new Object[1];
			emptyArgs[0] = getElementName();
			ErrorProcessor.notifyError( 49203, emptyArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}

		/*
		* Retrieve the terrain selection object.
		* .................................................
		*/
		MathUtil selection = ProjectDataRegistry.getSelection( aModel.getExtent().getTerrainName());
		// With no registered selection, the mathUtil field keeps any earlier value and no shading
		// is set.
		if (selection == null) {
			return;
		}
		mathUtil = selection;
		// Ensure the op requires computation
		if ( ! mathUtil.hasShadingFiles()) {
			return;
		}
		// Find the latest day, up to the simulation start day, that has shading data.
		int julianDay = getSimulation().getStartDate().dayOfYear();
		int newJulianDay = julianDay;
		// Example: a start on day 45 with shading only on day 40 steps down to 40 and calls
		// resetDay(40). If no day from 45 down to 1 has data, the counter stops at 0 and no day is
		// reset.
		while (( ! mathUtil.hasSolarShadingDay( newJulianDay)) && (newJulianDay > 0)) {
			newJulianDay--;
		}
		if (newJulianDay > 0) {
			julianDay = newJulianDay;
			resetDay(julianDay);
		}
	}

	/*.................................................*/

	// Establishes the shading coefficients of the cells for a day of the year.
	@Override
	void resetDay(int julianDay) {
		// The cell list is read before the null check, so onBasinEvent must have run even when no
		// terrain selection exists.
		List<BasinBase> subs = getSubBasins();
		// Returns until computeSnowState has stored a terrain selection.
		if (mathUtil == null)
			return;
		double latitude = getSubbasin().getLatitude().getDegrees();
		double longitude = getSubbasin().getLongitude().getDegrees();
		// The solar window is built from the day and the subbasin's own latitude and longitude.
		Window2 solarDay = new Window2(julianDay, latitude, longitude);

		// Only days with shading data are computed.
		if (mathUtil.hasSolarShadingDay(julianDay)) {
			solarDay.setLoaded(true);
			// Sunrise and sunset hours bound the window's first and last steps.
			int sunriseHour = Sol.sunriseHour(julianDay, latitude, longitude);
			int sunsetHour = Sol.sunsetHour(julianDay, latitude, longitude);
			solarDay.setFirstStep(sunriseHour);
			solarDay.setLastStep(sunsetHour);
		} else {
			return;
		}

		// Perform a loop for interval multiplier, sd + 1
		int intervalMultiplier = solarDay.getLastStep();
		intervalMultiplier = intervalMultiplier - solarDay.getFirstStep();
		// Both ends are inclusive; for example sunrise 6 and sunset 18 give 13 steps.
		++intervalMultiplier;
		// Now broadcast the shading coefficients...
		int startIndex = solarDay.getFirstStep();
		// The window's data is fetched once for the whole day; getCell is indexed from 1 by the
		// day index.
		hms.geo.TimeStep radiationValues = getSubbasin().getBasinModel().getDataSourceCache().getWindowData(solarDay);
		// Hours form the outer loop and cells the inner one, so each cell gets createShade on the
		// first hour, setShade for every hour (6 through 18 in the example) and applyShade after
		// the last. If sunset comes before sunrise the count is at most 0, the loop never runs,
		// and no cell gets a shading matrix.
		for (int dayIndex = 1; dayIndex <= intervalMultiplier; ++dayIndex) {
			for (BasinBase sub : subs) {
				// Retrieve the BasinInfo object.
				BasinInfo info = sub.getBasinInfo();
				GridCellHybrid trialMethod = (GridCellHybrid) sub.getSnowModel();
				if (dayIndex == 1) {
					// Establish the shading matrix.
					trialMethod.createShade(julianDay);
				}
				trialMethod.setShade(startIndex, radiationValues.getCell(dayIndex).get(info));
				if (dayIndex == intervalMultiplier)
					trialMethod.applyShade();
			}
			// startIndex tracks the hour of day, while dayIndex counts the steps from 1.
			++startIndex;
		}
	}

	/*-----------------------------------------------------------------------*/

	/*.................................................*/

	/**
	 * Returns the list of model input parameters.
	 *
	 * @return The parameter list.
	 */
	@Override
	public List<ModelParameter> getModelParameters() {
		// A fresh list each call, so callers can change it without touching the block's own list.
		List<ModelParameter> mList = new ArrayList<ModelParameter>();
		mList.addAll(processes.getParameterModels());
		return mList;
	}

	/*.................................................*/

	/**
	 * Returns a list of the model's function parameters.
	 *
	 * @return The parameter list.
	 */
	@Override
	public List<Parameter<?>> getParameters() {
		// A new list holding every parameter of the block, rebuilt on each call.
		List<Parameter<?>> list = new ArrayList<Parameter<?>>();
		list.addAll( processes.getAllParameters());
		return list;
	}

	/*.................................................*/

	/**
	 * Returns the list of model state variables.
	 *
	 * @return The parameter list.
	 */
	@Override
	public List<ModelParameter> getDependentParameters() {
		// Filled from the block's parameter model list, a separate source from the one used by
		// getModelParameters.
		List<ModelParameter> mList = new ArrayList<ModelParameter>();
		mList.addAll(processes.getParameterModelList());
		return mList;
	}

	/*-----------------------------------------------------------------------*/

	/**
	 * Returns a list of function output time series.
	 *
	 * @return The series list.
	 */
	@Override
	public List<HmsTimeSeries> getTimeSeries() {
		// Only series whose getTimeSeries returns non-null are added, in a fixed order starting
		// with LWASS, and each one is tagged with its SeriesType before it is added; cloud cover
		// is never included.
		List<HmsTimeSeries> list = new ArrayList<HmsTimeSeries>();
		HmsTimeSeries series = getOutputSeries().getTimeSeries();
		if (series != null) {
			series.setSeriesType( SeriesType.forKind( SeriesKind.LWASS));
			list.add(series);
		}
		series = getCumulativeLwassSeries().getTimeSeries();
		if (series != null) {
			series.setSeriesType( SeriesType.forKind( SeriesKind.CUMULATIVE_LWASS));
			list.add(series);
		}
		series = getAirTemperatureSeries().getTimeSeries();
		if (series != null) {
			series.setSeriesType( SeriesType.forKind( SeriesKind.AIR_TEMPERATURE));
			list.add(series);
		}
		series = getSweSeries().getTimeSeries();
		if (series != null) {
			series.setSeriesType( SeriesType.forKind( SeriesKind.SWE));
			list.add(series);
		}
		series = getCoveredAreaSeries().getTimeSeries();
		if (series != null) {
			series.setSeriesType( SeriesType.forKind( SeriesKind.SNOW_COVERED_AREA));
			list.add(series);
		}
		series = getEffectiveAlbedoSeries().getTimeSeries();
		if (series != null) {
			series.setSeriesType( SeriesType.forKind( SeriesKind.SNOW_EFFECTIVE_ALBEDO));
			list.add(series);
		}
		series = getSnowLiquidWaterSeries().getTimeSeries();
		if (series != null) {
			series.setSeriesType( SeriesType.forKind( SeriesKind.SNOW_LIQUID_WATER));
			list.add(series);
		}
		series = getAtiSeries().getTimeSeries();
		if (series != null) {
			series.setSeriesType( SeriesType.forKind( SeriesKind.ATI));
			list.add(series);
		}
		series = getHeatDeficitSeries().getTimeSeries();
		if (series != null) {
			series.setSeriesType( SeriesType.forKind( SeriesKind.SNOW_HEAT_DEFICIT));
			list.add(series);
		}
		series = getRadiationTemperatureSeries().getTimeSeries();
		if (series != null) {
			series.setSeriesType( SeriesType.forKind( SeriesKind.RADIATION_TEMPERATURE));
			list.add(series);
		}
		series = getShadingSeries().getTimeSeries();
		if (series != null) {
			series.setSeriesType( SeriesType.forKind( SeriesKind.SOLAR_SHADING_COEFFICIENT));
			list.add(series);
		}
		return list;
	}

	/*-----------------------------------------------------------------------*/

	/**
	 * Returns the types of time series the function can generate.
	 *
	 * @return The types.
	 */
	@Override
	public List<SeriesType> getDataSets() {
		// A fixed list of nine types, returned whether or not the matching series exist.
		List<SeriesType> list = new ArrayList<SeriesType>();
		list.add( SeriesType.forKind( SeriesKind.LWASS));
		list.add( SeriesType.forKind( SeriesKind.CUMULATIVE_LWASS));
		list.add( SeriesType.forKind( SeriesKind.SWE));
		list.add( SeriesType.forKind( SeriesKind.SNOW_ALBEDO));
		list.add( SeriesType.forKind( SeriesKind.SNOW_LIQUID_WATER));
		list.add( SeriesType.forKind( SeriesKind.ATI));
		list.add( SeriesType.forKind( SeriesKind.SNOW_HEAT_DEFICIT));
		list.add( SeriesType.forKind( SeriesKind.RADIATION_TEMPERATURE));
		list.add( SeriesType.forKind( SeriesKind.SOLAR_SHADING_COEFFICIENT));
		return list;
	}

	/*.................................................*/

	/**
	 * Compute function's output values.
	 *
	 * <p/>
	 *
	 * Results are written to the function's time series.
	 *
	 * @return Computation status.
	 */
	@Override
	public int getLength() {
		// The basin's step count serves as the compute index for every series stored below.
		int interval = getBasin().getStepCount();
		getEffectiveAlbedoSeries().setComputeIndex(interval);
		getEffectiveAlbedoSeries().store();
		getSnowLiquidWaterSeries().setComputeIndex(interval);
		getSnowLiquidWaterSeries().store();
		getAtiSeries().setComputeIndex(interval);
		getAtiSeries().store();
		getHeatDeficitSeries().setComputeIndex(interval);
		getHeatDeficitSeries().store();
		getRadiationTemperatureSeries().setComputeIndex(interval);
		getRadiationTemperatureSeries().store();
		getSweSeries().setComputeIndex(interval);
		getSweSeries().store();
		getCoveredAreaSeries().setComputeIndex(interval);
		getCoveredAreaSeries().store();
		getShadingSeries().setComputeIndex(interval);
		getShadingSeries().store();
		// The air temperature series only refreshes its statistics here; it is not stored.
		getAirTemperatureSeries().updateStatistics();
		// LWASS gets its index now but is stored last, after the cumulative series has read its
		// values.
		getOutputSeries().setComputeIndex(interval);
		// Compute cumulativeLWASS...
		if (getCumulativeLwassSeries().isEnabled()) {
			SimulationTimeSeries cmulSeries = getCumulativeLwassSeries();
			SimulationTimeSeries localSeries = getOutputSeries();
			// It takes its units from LWASS, and its step count and output units are set here
			// because refresh skips it.
			cmulSeries.setDataUnits(localSeries.getDataUnits());
			cmulSeries.setStepCount(interval);
			cmulSeries.setOutputUnitSystem(getSimulation().getControl().getOutputUnits());
			// The starting total is zero unless the cumulative series begins after the simulation
			// start; in that case its existing first value, when not missing, carries the running
			// sum forward.
			double previousValue = 0.;
			LocalDateTime startDate = getSimulation().getStartTime().getLocalDateTime();
			if (cmulSeries.getFirstTime().isAfter(startDate)) {
				double cmulValue = cmulSeries.getValueAt(TimeStep.of(cmulSeries.getFirstTime(), cmulSeries.getInterval()));
				// -3.4028234663852886E38 marks a missing value
				if (cmulValue != -3.4028234663852886E38)
					previousValue = cmulValue;
			}
			double[] lwassValues = localSeries.getValues();
			// One extra slot: index 0 holds the starting total and index i+1 the total after step
			// i.
			double[] cmulValues = new double[lwassValues.length + 1];
			cmulValues[0] = previousValue;
			// Example: a start of 0 with LWASS [1, 2, missing, 3] gives [0, 1, 3, 3, 6]; a missing
			// step repeats the previous total.
			for (int i = 0; i < lwassValues.length; ++i) {
				if (lwassValues[i] != -3.4028234663852886E38)
					previousValue += lwassValues[i];
				cmulValues[i + 1] = previousValue;
			}
			cmulSeries.setValues(cmulValues);
			cmulSeries.updateStatistics();
			cmulSeries.store();
		}
		// Stored after the cumulative pass, so both series are written from the same values.
		getOutputSeries().store();
		// Always returns 0.
		return 0;
	}

	/*.................................................*/

	/**
	 * Returns the snow water equivalent time series.
	 *
	 * @return The time series.
	 */
	@Override
	public SimulationTimeSeries getInputSeries() {
		// Reads the field once without locking. Only when it is null does the synchronized block
		// check again, so concurrent first calls create just one series.
		SimulationTimeSeries aSeries = sweSeries;
		if (aSeries != null) {
			return (aSeries);
		}
		synchronized (this) {
			if (sweSeries == null) {
				// Stored as MM and shown as IN, with the factor UnitConversion returns for the two
				// unit codes.
				double millimetersPerInch = UnitConversion.conversionFactor( 101, 201);
				this.sweSeries = new SimulationTimeSeries( DssDataType.INST_VAL, 2,
						new UnitConversion("MM", "IN", millimetersPerInch));
				sweSeries.setKind( SeriesKind.SWE);
			}
		}
		return sweSeries;
	}

	/*.................................................*/

	public SimulationTimeSeries getCoveredAreaSeries() {
		SimulationTimeSeries aSeries = coveredAreaSeries;
		if (aSeries != null) {
			return (aSeries);
		}
		synchronized (this) {
			if (coveredAreaSeries == null) {
				// Percent in both unit systems, with factor 1.
				this.coveredAreaSeries = new FlowSeries(	DssDataType.INST_VAL, 2, new UnitConversion("%","%",1.0));
				coveredAreaSeries.setKind( SeriesKind.SNOW_COVERED_AREA);
			}
		}
		return coveredAreaSeries;
	}

	/*.................................................*/

	private	SimulationTimeSeries getCumulativeLwassSeries() {
		SimulationTimeSeries aSeries = cumulativeLwassSeries;
		if (aSeries != null) {
			return (aSeries);
		}
		synchronized (this) {
			if (cumulativeLwassSeries == null) {
				double millimetersPerInch = UnitConversion.conversionFactor( 101, 201);
				// Cumulative type, with the same millimetre and inch labels as LWASS.
				this.cumulativeLwassSeries = new FlowSeries(	DssDataType.INST_CUM,	2, new UnitConversion("MM", "IN", millimetersPerInch) );
				cumulativeLwassSeries.setKind( SeriesKind.CUMULATIVE_LWASS);
			}
		}
		return cumulativeLwassSeries;
	}

	/*.................................................*/

	final SimulationTimeSeries getAirTemperatureSeries() {
		SimulationTimeSeries aSeries = airTempSeries;
		if (aSeries != null) {
			return (aSeries);
		}
		synchronized (this) {
			if (airTempSeries == null) {
				// Temperature series convert between Celsius and Fahrenheit through the boolean
				// form of UnitConversion instead of a factor.
				this.airTempSeries = new FlowSeries( DssDataType.PER_AVER, 2, new UnitConversion("DEG C", "DEG F", true ) );
				airTempSeries.setKind( SeriesKind.AIR_TEMPERATURE);
			}
		}
		return airTempSeries;
	}

	/*.................................................*/

	final SimulationTimeSeries getEffectiveAlbedoSeries() {
		SimulationTimeSeries aSeries = albedoSeries;
		if (aSeries != null) {
			return (aSeries);
		}
		synchronized (this) {
			if (albedoSeries == null) {
				// Dimensionless, so both labels are a single space and the factor is 1.
				this.albedoSeries = new FlowSeries( DssDataType.INST_VAL, 2, new UnitConversion(" ", " ", 1.0));
				albedoSeries.setKind( SeriesKind.SNOW_EFFECTIVE_ALBEDO);
			}
		}
		return albedoSeries;
	}

	/*.................................................*/

	final SimulationTimeSeries getSnowLiquidWaterSeries() {
		SimulationTimeSeries aSeries = liquidWaterSeries;
		if (aSeries != null) {
			return (aSeries);
		}
		synchronized (this) {
			if (liquidWaterSeries == null) {
				double millimetersPerInch = UnitConversion.conversionFactor( 101, 201);
				this.liquidWaterSeries = new FlowSeries( DssDataType.INST_VAL, 2, new UnitConversion("MM", "IN", millimetersPerInch) );
				liquidWaterSeries.setKind( SeriesKind.SNOW_LIQUID_WATER);
			}
		}
		return liquidWaterSeries;
	}

	/*.................................................*/

	final SimulationTimeSeries getAtiSeries() {
		SimulationTimeSeries aSeries = atiSeries;
		if (aSeries != null) {
			return (aSeries);
		}
		synchronized (this) {
			if (atiSeries == null) {
				this.atiSeries = new FlowSeries( DssDataType.PER_AVER, 2, new UnitConversion("DEG C", "DEG F", true ) );
				atiSeries.setKind( SeriesKind.ATI);
			}
		}
		return atiSeries;
	}

	/*.................................................*/

	final SimulationTimeSeries getRadiationTemperatureSeries() {
		SimulationTimeSeries aSeries = radiationTempSeries;
		if (aSeries != null) {
			return (aSeries);
		}
		synchronized (this) {
			if (radiationTempSeries == null) {
				this.radiationTempSeries = new FlowSeries(	DssDataType.PER_AVER,	2, new UnitConversion("DEG C", "DEG F", true ) );
				radiationTempSeries.setKind( SeriesKind.RADIATION_TEMPERATURE);
			}
		}
		return radiationTempSeries;
	}

	/*.................................................*/

	final SimulationTimeSeries getCloudCoverSeries() {
		SimulationTimeSeries aSeries = cloudCoverSeries;
		if (aSeries != null) {
			return (aSeries);
		}
		synchronized (this) {
			if (cloudCoverSeries == null) {
				// Unitless, with empty labels and factor 1; not returned by getTimeSeries.
				this.cloudCoverSeries = new FlowSeries( DssDataType.PER_AVER, 2, new UnitConversion("", "", 1.0 ) );
				cloudCoverSeries.setKind( SeriesKind.CLOUD_COVER);
			}
		}
		return cloudCoverSeries;
	}

	/*.................................................*/

	final SimulationTimeSeries getHeatDeficitSeries() {
		SimulationTimeSeries aSeries = heatDeficitSeries;
		if (aSeries != null) {
			return (aSeries);
		}
		synchronized (this) {
			if (heatDeficitSeries == null) {
				double millimetersPerInch = UnitConversion.conversionFactor( 101, 201);
				this.heatDeficitSeries = new FlowSeries(	DssDataType.INST_VAL, 2, new UnitConversion("MM", "IN", millimetersPerInch ) );
				heatDeficitSeries.setKind( SeriesKind.SNOW_HEAT_DEFICIT);
			}
		}
		return heatDeficitSeries;
	}

	/*.................................................*/

	@Override
	public SimulationTimeSeries getOutputSeries() {
		SimulationTimeSeries aSeries = lwassSeries;
		if (aSeries != null) {
			return (aSeries);
		}
		synchronized (this) {
			if (lwassSeries == null) {
				double millimetersPerInch = UnitConversion.conversionFactor( 101, 201);
				// Period-cumulative depth, built as a plain SimulationTimeSeries rather than a
				// FlowSeries.
				this.lwassSeries = new SimulationTimeSeries( DssDataType.PER_CUM, 2, new UnitConversion("MM", "IN", millimetersPerInch) );
				lwassSeries.setKind( SeriesKind.LWASS);
			}
		}
		return lwassSeries;
	}

	/*.................................................*/

	final SimulationTimeSeries getShadingSeries() {
		SimulationTimeSeries aSeries = shadingSeries;
		if (aSeries != null) {
			return (aSeries);
		}
		synchronized (this) {
			if (shadingSeries == null) {
				// Dimensionless coefficient series, with space labels and factor 1.
				this.shadingSeries = new FlowSeries(	DssDataType.INST_VAL, 2, new UnitConversion(" ", " ", 1.0) );
				shadingSeries.setKind( SeriesKind.SOLAR_SHADING_COEFFICIENT);
			}
		}
		return shadingSeries;
	}

	/*-----------------------------------------------------------------------*/
	/*---------------------     Subbasin Interface      ---------------------*/
	/*-----------------------------------------------------------------------*/

	/*.................................................*/

	private List<SnowListener> getSnowListeners() {
		// Builds a new list from getListenersCopy and keeps only SnowListener instances; other
		// listener kinds are skipped.
		List<SnowListener> listeners = new ArrayList<SnowListener>();
		for (EnergyBudgetHelper listener : getListenersCopy()) {
			if (listener instanceof SnowListener) {
				listeners.add((SnowListener) listener);
			}
		}
		return listeners;
	}

	/*.................................................*/

	private void notifyUseDefaultInitialValues(boolean value) {
		// Every notify method walks the filtered list, calling one callback per SnowListener in
		// list order.
		for (SnowListener listener : getSnowListeners()) {
			listener.useDefaultInitialValuesChanged(value);
		}
	}

	/*.................................................*/

	private void notifyAlbedoGridName(String name) {
		for (SnowListener listener : getSnowListeners()) {
			listener.albedoGridNameChanged(name);
		}
	}

	/*.................................................*/

	private void notifyLiquidWaterGridName(String name) {
		for (SnowListener listener : getSnowListeners()) {
			listener.liquidWaterGridNameChanged(name);
		}
	}

	/*.................................................*/

	private void notifyTemperatureIndexGridName(String name) {
		for (SnowListener listener : getSnowListeners()) {
			listener.temperatureIndexGridNameChanged(name);
		}
	}

	/*.................................................*/

	private void notifyHeatDeficitGridName(String name) {
		for (SnowListener listener : getSnowListeners()) {
			listener.heatDeficitGridNameChanged(name);
		}
	}

	/*.................................................*/

	private void notifySnowWaterSeries(String name) {
		for (SnowListener listener : getSnowListeners()) {
			listener.sweGridNameChanged(name);
		}
	}

	/*.................................................*/

	private void notifyModelIndex(int index) {
		for (SnowListener listener : getSnowListeners()) {
			listener.modelIndexChanged(index);
		}
	}

	/*.................................................*/

	private void notifyTerrainName(String name) {
		for (SnowListener listener : getSnowListeners()) {
			listener.terrainNameChanged(name);
		}
	}

	/*.................................................*/

	/*** ================Grid Dependencies  == */
	/*.................................................*/

	/**
	 * Get the Initial Albedo Grid.
	 *
	 * @return A pointer to the grid.  Null if not found.
	 */
	private TimeStamp getAlbedoGrid() {
		// Resolves the grid by name at call time, independently of the binding field.
		return loadGrid(this.getAlbedoGridName(), DataType.ALBEDO);
	}

	/*.................................................*/

	/**
	 * Get the Initial Liquid Water Grid.
	 *
	 * @return A pointer to the grid.  Null if not found.
	 */
	private TimeStamp getLiquidWaterGrid() {
		return loadGrid(this.getLiquidWaterGridName(), DataType.LIQUID_WATER_CONTENT);
	}

	/*.................................................*/

	/**
	 * Get the Initial Snow Water Equivalent Grid.
	 *
	 * @return A pointer to the grid.  Null if not found.
	 */
	private TimeStamp getSnowWaterGrid() {
		return loadGrid(this.getSnowWaterEquivalentGridName(), DataType.SNOW_WATER_EQUIVALENT);
	}

	/*.................................................*/

	/**
	 * Get the Temperature Index Grid.
	 *
	 * @return A pointer to the grid.  Null if not found.
	 */
	private TimeStamp getTemperatureGrid() {
		return loadGrid(this.getAntecedentTemperatureIndexGridName(), DataType.TEMPERATURE);
	}

	/*.................................................*/

	/**
	 * Get the Cold Content Grid.
	 *
	 * @return A pointer to the grid.  Null if not found.
	 */
	private TimeStamp getColdContentGrid() {
		return loadGrid(this.getHeatDeficitGridName(), DataType.COLD_CONTENT);
	}

	/*.................................................*/

	/**
	 * Find the grid for a dataType and a GridName.
	 *
	 * @param gridName  The name of the grid to return.
	 * @param dataType  The type of data for the grid.
	 * @return A pointer to the grid.  Null if not found.
	 */
	private TimeStamp loadGrid(String gridName, DataType dataType) {
		// A grid not found is reported as an ERROR carrying the data type and the grid name, then
		// returned as null; initializeStates turns that null into ModelException2.
		TimeStamp aSeries = ProjectDataRegistry.getGridData().getGridInfo(gridName, dataType);
		if (aSeries == null) {
			Object[] flowArgs = new Object[2];
			flowArgs[0] = dataType.toString();
			flowArgs[1] = gridName;
			ErrorProcessor.notifyError( 49833, flowArgs, ErrorLevel.ERROR,  ErrorDestination.DISPLAYLIST);
		}
		return aSeries;
	}

	/*.................................................*/

	/**
	 * Reload the Grid to match the new GridName.
	 */
	private	void reloadAlbedoGrid( String gridName ) {
		// The old binding is released before the new one is made; the new one is null when the
		// name is empty or unknown.
		if (initialAlbedoGrid != null){
			initialAlbedoGrid .unbind();
			initialAlbedoGrid = null;
		}
		// Bind new Grid...
		initialAlbedoGrid = createGridBinding( gridName, DataType.ALBEDO );
	}

	/*.................................................*/

	/**
	 * Reload the Grid to match the new GridName.
	 */
	private	void reloadLiquidWaterGrid( String gridName ) {
		// Same order as reloadAlbedoGrid: unbind, null, then rebind.
		if (initialLiquidWaterGrid != null){
			initialLiquidWaterGrid .unbind();
			initialLiquidWaterGrid = null;
		}
		// Bind new Grid...
		initialLiquidWaterGrid = createGridBinding( gridName, DataType.LIQUID_WATER_CONTENT );
	}

	/*.................................................*/

	/**
	 * Reload the Grid to match the new GridName.
	 */
	private	void reloadSnowWaterGrid( String gridName ) {
		// Same order as reloadAlbedoGrid, for the SWE grid.
		if (initialSweGrid != null){
			initialSweGrid .unbind();
			initialSweGrid = null;
		}
		// Bind new Grid...
		initialSweGrid = createGridBinding( gridName, DataType.SNOW_WATER_EQUIVALENT );
	}

	/*.................................................*/

	/**
	 * Reload the Grid to match the new GridName.
	 */
	private	void reloadTemperatureGrid( String gridName ) {
		// Same order as reloadAlbedoGrid, for the temperature-type grid.
		if (initialTempIndexGrid  != null){
			initialTempIndexGrid .unbind();
			initialTempIndexGrid  = null;
		}
		// Bind new Grid...
		initialTempIndexGrid  = createGridBinding( gridName, DataType.TEMPERATURE );
	}

	/*.................................................*/

	/**
	 * Reload the Grid to match the new GridName.
	 */
	private	void reloadColdContentGrid( String gridName ) {
		// Same order as reloadAlbedoGrid, for the cold-content grid.
		if (initialHeatDeficitGrid  != null){
			initialHeatDeficitGrid .unbind();
			initialHeatDeficitGrid = null;
		}
		// Bind new Grid...
		initialHeatDeficitGrid  = createGridBinding( gridName, DataType.COLD_CONTENT );
	}

	/*.................................................*/


	private GridBinding createGridBinding(String gridName, DataType dataType) {
		GridBinding grid = null;
		// A null or empty name skips the registry lookup. An unknown grid also gives null, and
		// unlike loadGrid no error is reported here.
		if (gridName != null && gridName.length() > 0) {
			CropGrid aSeries = ProjectDataRegistry.getGridData().getGrid(gridName, dataType);
			if ( aSeries != null){
				grid = new GridBinding( this, aSeries );
			}
		}
		return grid;
	}

	/*.................................................*/

	@Override
	public void assignValue(TimeStep interval, SpatialVariable aVariable, int baseIndex ) {
		// Copies the series value at the interval into slot baseIndex of the variable; any type
		// not listed leaves the variable untouched.
		switch( aVariable.getType() ){
			case AIR_TEMPERATURE:
				// AirTemperature Series.
				aVariable.setValue(baseIndex, getAirTemperatureSeries().getValue(interval));
				break;
			case ALBEDO:
				// Snow Albedo Series.
				aVariable.setValue(baseIndex, getEffectiveAlbedoSeries().getValue(interval));
				break;
			case LIQUID_WATER_CONTENT:
				// Snow Liquid Water Series.
				aVariable.setValue(baseIndex, getSnowLiquidWaterSeries().getValue(interval));
				break;
			case HEAT_DEFICIT:
				// Snow Heat Deficit Series.
				aVariable.setValue(baseIndex, getHeatDeficitSeries().getValue(interval));
				break;
			case ATI:
				// Snow ATI Series.
				aVariable.setValue(baseIndex, getAtiSeries().getValue(interval));
				break;
			case SWE:
				// Snow Snow Water Equivalent Series.
				aVariable.setValue(baseIndex, getSweSeries().getValue(interval));
				break;
			case SOLAR_SHADING_COEFFICIENT:
				// Snow Shading coefficient Series.
				aVariable.setValue(baseIndex, getShadingSeries().getValue(interval));
				break;
			default:
				break;
		}
	}

	/**
	 * A rename told through the subbasin (BasinRecordListener) reaches the grid names as the grid manager's own
	 * notice does: a model opened for the rename registers its listener after the notice went out.
	 */
	@Override
	public int renameGrid(String oldName, String newName, DataType type) {
		// The new grid is looked up by the new name and type before it reaches the store; the
		// store must not have been detached by dispose, and the method always returns 0.
		stateStore.onGridRenamed(oldName, ProjectDataRegistry.getGridData().getGrid(newName, type));
		return 0;
	}
}
