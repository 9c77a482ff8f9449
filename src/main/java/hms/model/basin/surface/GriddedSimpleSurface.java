package hms.model.basin.surface;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitType;
import hms.db.ColumnDef;
import hms.db.ParameterSet;
import hms.db.TableSchema;
import hms.geo.BasinFileLocator;
import app.grid.GridCell;
import hms.util.ParseUtil;
import hms.util.ParsedLine;
import hms.model.Descriptor;
import hms.model.Element2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.GridType;
import hms.model.basin.LossMethodType;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.basin.definition.GridIdentifier;
import hms.model.basin.grid.ResultsManager;
import hms.model.basin.grid.UnitConverters;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.entry.DataSourceFactory;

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

import javax.measure.MetricPrefix;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 * Models the gridded simple surface method.
 */
public class GriddedSimpleSurface extends ComponentSource implements LossMethodType {

    // The class logger
    private static final Logger LOGGER = Logger.getLogger(GriddedSimpleSurface.class.getName());

    // Model parameters

    /**
     * Default storage parameter value.
     */
    private static final ModelParameter defaultStorageParameter =
            new ModelParameter(SurfaceParameterUsg.INITIAL_STORAGE,
                    new ParameterValue(0.0, 100.0, 2, UnitType.NON_DIMENSIONAL, "%", "%"));

    /**
     * Parameter definitions.
     */
    private static List<Parameter<?>> parameters = new ArrayList<>();

    /**
     * Initial storage parameter value.
     */
    private ModelParameter storageParameter;

    /**
     * Multi-column grid database access wrapper.
     */
    private ResultsManager storageGrid;

    /**
     * Initialize the static part of this class.
     */
    static {
        // add each parameter to the parameter list
        parameters.add(defaultStorageParameter);
    }

    /**
     * Creates a basin surface to do the grunt work of the basin element.
     *
     * @param owner the parent basin
     */
    public GriddedSimpleSurface(Subbasin owner) {
        super(owner);

        int basinUnits = owner.getUnitSystem();
        // The surface's parameter is built from the shared static default using the basin's unit
        // system.
        storageParameter = new ModelParameter(defaultStorageParameter, basinUnits);
        // Must run after super(owner), because the grid wrapper is built from getBasin() and the
        // project's data path.
        initializeStorageGrid();
    }

    /**
     * Sets up the grid database access wrapper.
     */
    private void initializeStorageGrid() {
        DataSourceFactory dataSourceFactory = createDataSourceFactory();
        TableSchema dataSchema = createStorageCapacityDataDefinition();
        UnitConverters converters = createStorageCapacityUnits();
        // The grid wrapper combines the project data source, a one-column schema keyed by
        // GridIdentifier, and the inch/millimetre converters.
        storageGrid = ResultsManager.builder()
                .setBasin(getBasin())
                .setSource(dataSourceFactory, dataSchema)
                .setConverters(converters)
                .build();
    }

    /**
     * Creates a collection of column definitions associated with the storage capacity grid
     * data.
     *
     * @return an array of database column definitions
     */
    private static ColumnDef[] createStorageCapacityDataTypes() {
        // Storage capacity is the only column the grid stores.
        return new ColumnDef[]{
                ColumnDef.of(SurfaceParameter.STORAGE_CAPACITY, JDBCType.DOUBLE),
        };
    }

    /**
     * Creates the database schema definition for the storage capacity grid.
     *
     * @return a database table definition
     */
    private static TableSchema createStorageCapacityDataDefinition() {
        ColumnDef[] defs = createStorageCapacityDataTypes();
        Class<?> baseEntity = GridIdentifier.class;
        // Rows are keyed by the GridIdentifier entity, with the capacity column added.
        return TableSchema.create(baseEntity, defs);
    }

    /**
     * Creates the unit converters associated with the primary and secondary storage capacity units.
     *
     * @return a set of unit converters
     */
    private static UnitConverters createStorageCapacityUnits() {
        // Capacity is held with inches as the primary unit and millimetres as the secondary, so 1
        // inch corresponds to 25.4 mm.
        return UnitConverters.builder()
                .withPrimaryUnit(SurfaceParameter.STORAGE_CAPACITY, USCustomary.INCH)
                .withSecondaryUnit(SurfaceParameter.STORAGE_CAPACITY, MetricPrefix.MILLI(Units.METRE))
                .build();
    }

    /**
     * Creates a copy of the given surface.
     *
     * @param source   the basin surface to copy
     * @param subbasin the new owner
     */
    public GriddedSimpleSurface(GriddedSimpleSurface source, Subbasin subbasin) {
        // The copy takes its own parameter object and a grid copy made by ResultsManager.copy.
        super(source, subbasin);

        // copy the storage parameter
        storageParameter = new ModelParameter(source.getStorageParameter());

        // create a copy of the storage grid details
        storageGrid = ResultsManager.copy(source.storageGrid);
    }

    /**
     * Resets the storage grid state.
     */
    @Override
    public void reset() {
        // Only the grid's basin state is cleared. The base class is not called and the initial
        // storage parameter is left as is.
        storageGrid.clearBasin();
    }

    /**
     * Closes the storage grid.
     */
    @Override
    public void dispose() {
        // Grid sources are closed first, then the base class disposes.
        storageGrid.closeAll();
        super.dispose();
    }

    /**
     * Gets the actual method name for this component.
     *
     * @return the component name
     */
    @Override
    public SurfaceMethod getMethod() {
        return SurfaceMethod.GRIDDED_SIMPLE;
    }

    /**
     * Does this component produce excess.
     *
     * @return true
     */
    @Override
    public boolean hasExcess() {
        return true;
    }

    /**
     * Gets the initial storage parameter.
     *
     * @return the basin's storage parameter value
     */
    private ModelParameter getStorageParameter() {
        return storageParameter;
    }


    // interface Simulation Methods

    @Override
    public void initAccumulator() {
        // Each call replaces the accumulator with a fresh handler whose totals start at 0.0.
        _accumulator = new GriddedSurfaceFluxHandler(this);
    }

    public GridType getStorageCapacityType() {
        // Unlike the grid name getter, this read is not taken under the lock.
        return storageGrid.getMode(SurfaceParameter.STORAGE_CAPACITY);
    }

    public String getStorageCapacityGrid() {

        // The grid source name is read under the component lock.
        _lock.lock();
        try {
            return storageGrid.getSourceName(SurfaceParameter.STORAGE_CAPACITY);
        } finally {
            _lock.unlock();
        }
    }

    public int updateFromString(String val) {
        return updateFromString(getStorageParameter(), val);
    }

    public int updateValue(HecDouble value) {
        return updateValue(getStorageParameter(), value);
    }

    /**
     * Returns the initial storage with units converted accordingly.
     *
     * @return a newly created parameter value
     */
    public ParameterValue getInitialStorage() {
        _lock.lock();
        try {
            // Returns a new ParameterValue built from the stored parameter's values rather than
            // the stored object itself.
            return new ParameterValue(getStorageParameter().getParams());
        } finally {
            _lock.unlock();
        }
    }

    public void setStorageCapacityType(GridType type) {
        // Goes through setMode, so listeners are notified only when the mode actually changes.
        setMode(SurfaceParameter.STORAGE_CAPACITY, type);
    }

    public void setStorageCapacityGrid(String storageGrid) {
        // Goes through setCapacityGrid, which may also switch the mode to STATE_GRID.
        setCapacityGrid(SurfaceParameter.STORAGE_CAPACITY, storageGrid);
    }

    /**
     * Validates the parameter values.
     *
     * @return the number of issues found.
     */
    @Override
    public int getCode() {
        // Returns the number of problems found. Every problem is reported to the display list as
        // it is counted.
        int countIssues = 0;
        Object[] basinInfo = new Object[1];
        basinInfo[0] = getBasin().getName();

        ParameterValue params = getStorageParameter().getParams();

        // An undefined value and a defined value with non-zero status are reported separately and
        // never both.
        if (!params.isDefined()) {
            report(43123, basinInfo, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            countIssues++;
        } else {
            if (params.getStatus() != 0) {
                report(43124, basinInfo, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                countIssues++;
            }
        }

        // this will gather related grid issues
        if (storageGrid.getMode(SurfaceParameter.STORAGE_CAPACITY) == GridType.STATE_GRID) {
            // A blank grid name counts as one issue.
            if (getStorageCapacityGrid().isBlank()) {
                // storage configured as a grid but storage grid is missing
                report(43100, basinInfo, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                countIssues++;
            } else {
                // report each issue found with the grid
                Collection<String> problems = storageGrid.getColumnNames(SurfaceParameter.STORAGE_CAPACITY);
                // Each entry returned for the capacity column is reported and counted as its own
                // issue.
                problems.forEach(e -> ErrorProcessor.notifyError(e, ErrorDestination.DISPLAYLIST));
                countIssues += problems.size();
            }
        }

        return countIssues;
    }

    /**
     * Replaces the reference to a renamed data item.
     *
     * @param oldName    original reference name
     * @param newName    new reference name
     * @param targettype the type of the data item
     * @return the number of references changed
     */
    @Override
    public int setGridSeries(String oldName, String newName, DataType targettype) {
        // The base class renames its own references first. This adds one when the capacity grid
        // name matches under the data collator.
        int count = super.setGridSeries(oldName, newName, targettype);

        if (targettype.equals(DataType.STORAGE_CAPACITY)) {
            // check for the old reference
            if (DataUtil.getCollator().equals(oldName, getStorageCapacityGrid())) {
                // update with the new reference
                setStorageCapacityGrid(newName);
                count++;
            }
        }
        return count;
    }

    /**
     * Removes the reference to the data item defined by name and type.
     *
     * @param name the name
     * @param type the type of the data item
     * @return the number of references removed
     */
    @Override
    public int setGridValue(String name, DataType type) {
        // Matching a deleted capacity grid stores an empty name, which setCapacityGrid accepts
        // because it is not null.
        int count = super.setGridValue(name, type);

        if (type.equals(DataType.STORAGE_CAPACITY)) {
            if (DataUtil.getCollator().equals(name, getStorageCapacityGrid())) {
                // clear the reference
                setStorageCapacityGrid("");
                count++;
            }
        }
        return count;
    }

    public double valueAt(GridCell element) {
        // Reads the capacity value at the cell's location.
        return getValue(storageGrid, SurfaceParameter.STORAGE_CAPACITY, element.getLocation());
    }

    @Override
    public double[] getValues(Descriptor parameter, GridCell[] elements) {
        // Cells are reduced to their locations before the grid lookup.
        Element2[] cells = Arrays.stream(elements)
                .map(GridCell::getLocation)
                .toArray(Element2[]::new);
        return getValuesFor(storageGrid, parameter, cells);
    }

    /**
     * Checks the storage grid state for the given parameter.
     */
    public boolean isPersisted(Descriptor type) {
        return storageGrid.isPersisted(type);
    }

    /**
     * Copies the settings of another gridded simple surface.
     *
     * @param source the surface to copy from
     */
    @Override
    public synchronized void copyFrom(ComponentSource source) {
        // Only another gridded simple surface is copied from; any other method is silently
        // ignored.
        if (source.getMethod().equals(SurfaceMethod.GRIDDED_SIMPLE)) {
            GriddedSimpleSurface other = (GriddedSimpleSurface) source;
            // Setting a differing grid name forces STATE_GRID mode, so the type is copied after
            // the grid name; the order of these two calls matters.
            setStorageCapacityGrid(other.getStorageCapacityGrid());
            setStorageCapacityType(other.getStorageCapacityType());
            updateValue(other.getInitialStorage().toHecDouble());
        }
    }

    @Override
    public synchronized void applyTime(int unitSystem) {
        // The parameter and the grid are converted together so both use the same unit system.
        getStorageParameter().convertUnits(unitSystem);
        storageGrid.convertUnitSystem(unitSystem);
    }

    @Override
    public void initSeries() {
        super.initSeries();

        int unitType = getBasin().getUnitSystem();

        // Both result series take the basin unit system and the manager's output settings after
        // the base setup.
        getEvapotranspiration().setUnitSystem(unitType);
        getStorageSeries().setUnitSystem(unitType);
        getEvapotranspiration().setResultsManager(getBasin().getSimulation().getRunSettings().getOutputWriter());
        getStorageSeries().setResultsManager(getBasin().getSimulation().getRunSettings().getOutputWriter());
    }

    /**
     * Does nothing.
     *
     * @param isActive true to active
     */
    @Override
    public void setActive(boolean isActive) {
    }

    /**
     * Adds the storage capacity grid reference, if any.
     *
     * @param references the collected references
     */
    @Override
    public void setDataSource(DataSource2 references) {
        super.setDataSource(references);
        String gridName = getStorageCapacityGrid();
        // Null or empty names add no reference.
        if (gridName != null && gridName.length() > 0) {
            references.add(new GageReference(references, gridName, DataType.STORAGE_CAPACITY));
        }
    }

    /**
     * Not supported by this component; reports an error.
     *
     * @return -1
     */
    @Override
    public int step(LocalDateTime deuc, double tair, double rain, double ret) {
        // Stepping by rainfall is not supported here. Error 42492 is reported and -1 returned.
        ErrorProcessor.notifyError(42492, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        return -1;
    }

    /**
     * Not supported by this component; reports an error.
     *
     * @param rain - incoming precipitation.
     * @return -1
     */
    @Override
    public int addRainfall(double rain) {
        ErrorProcessor.notifyError(42492, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        return -1;
    }

    /**
     * Gathers the grid parameter rows for the basin's cells.
     *
     * @return a new array of parameter sets
     */
    public synchronized ParameterSet[] getRows() {
        // Rows are gathered for every grid cell of the basin.
        Element2[] cells = getBasin().getGridCells().stream()
                .map(GridCell::getLocation)
                .toArray(Element2[]::new);
        // The basin unit system is passed so rows come back in that system.
        int fromMetric = getBasin().getUnitSystem();
        return storageGrid.collectRows(cells, fromMetric);
    }

    /**
     * Replaces basin's initial grid parameter values with the records supplied.
     *
     * @param records an array of row data
     */
    public synchronized void setRows(ParameterSet[] records) {
        storageGrid.storeRows(records);
    }

    /**
     * Writes a short summary of the component's settings.
     *
     * @param sw the destination
     */
    @Override
    public synchronized void printSummary(PrintWriter sw) {
        // Always call super first
        super.printSummary(sw);

        // Export the initial storage value with units.
        getStorageParameter().writeSummary(sw);

        GridType type = storageGrid.getMode(SurfaceParameter.STORAGE_CAPACITY);
        String soilGrid = storageGrid.getSourceName(SurfaceParameter.STORAGE_CAPACITY);
        sw.println("     Surface Initial Type: " + type);
        // The grid name is printed only in STATE_GRID mode with a non-blank name.
        if (type == GridType.STATE_GRID && !soilGrid.isBlank()) {
            sw.println("     Surface Capacity Grid: " + soilGrid);
        }

        // Closes the summary block for this component.
        sw.println("     End Surface:");
    }

    /**
     * Reads settings from the parse file elements given.
     *
     * @param srcRecords the source elements
     */
    @Override
    public void readRecords(List<ParsedLine> srcRecords) {
        // One scratch value is reused for every storage record and never stored itself.
        ParameterValue params = new ParameterValue(); // Temp object - not stored.

        int lim = srcRecords.size();
        for (int i = 0; i < lim; ++i) {
            ParsedLine nextElement = srcRecords.get(i);
            // Records already taken by another reader are skipped. Unknown keys are left unused
            // for others.
            if (nextElement.used) {
                continue; // Already consumed.
            }

            // Check the element against what is expected.
            if (nextElement.key.equalsIgnoreCase("InitialSurfaceStoragePercent")) {
                nextElement.used = true;
                params.setFromString(nextElement.value, 2);
                // The parsed value goes through updateValue so the change reaches parameter
                // listeners.
                updateValue(params.toHecDouble());
                continue;
            }

            if (nextElement.key.equalsIgnoreCase("SurfaceInitialType")) {
                setStorageCapacityType(GridType.fromString(nextElement.value));
                nextElement.used = true;
                continue;
            }

            if (nextElement.key.equalsIgnoreCase("SurfaceCapacityGrid")) {
                // A grid name read after the type line forces STATE_GRID mode whenever the name
                // differs from the current one.
                setStorageCapacityGrid(nextElement.value);
                nextElement.used = true;
                continue;
            }

            if (nextElement.key.equalsIgnoreCase("EndSurface")) {
                nextElement.used = true;
                // EndSurface is consumed and ends this block.
                return; // Consume just this element then exit.
            }
            // Process keyword will signal the calling function to continue processing.
            if (ParseUtil.isEndKey(nextElement.key)) {
                // A process keyword is left unused so the caller can handle it.
                return;
            }
        }
    }

    /**
     * Updates the result time series locations.
     */
    @Override
    public void writeDss(String AppPart, String APred, String At) {
        // Always call super first.
        super.writeDss(AppPart, APred, At);

        // The result locations use the surface ET and surface storage parts.
        getEvapotranspiration().setLocation(AppPart, APred, DataUtil.getEtSurface(), At);
        getStorageSeries().setLocation(AppPart, APred, DataUtil.getStorageSurface(), At);
    }

    /**
     * Sets the time window of the result time series.
     */
    @Override
    public void writeSeries(LocalDateTime val, LocalDateTime stepSize, int endYear) {
        // Always call super first.
        super.writeSeries(val, stepSize, endYear);

        getEvapotranspiration().setTimeWindow(val, stepSize, endYear);
        getStorageSeries().setTimeWindow(val, stepSize, endYear);
    }

    /**
     * @return the available result time series
     */
    @Override
    public List<HmsTimeSeries> getTimeSeries() {
        List<HmsTimeSeries> series = new ArrayList<>();

        // A series is returned only when it is available and non-null, and each is tagged with its
        // kind.
        if (getEvapotranspiration().isAvailable()) {
            HmsTimeSeries ss = getEvapotranspiration().getSeries();
            if (ss != null) {
                ss.setDataState(SeriesType.create(SeriesKind.SURFACE_ET));
                series.add(ss);
            }
        }

        if (getStorageSeries().isAvailable()) {
            HmsTimeSeries ss = getStorageSeries().getSeries();
            if (ss != null) {
                ss.setDataState(SeriesType.create(SeriesKind.SURFACE_STORAGE));
                series.add(ss);
            }
        }

        return series;
    }

    @Override
    public List<SeriesType> getSeriesList() {
        // Both kinds are always listed, whether or not the series are available.
        List<SeriesType> list = new ArrayList<>();
        list.add(SeriesType.create(SeriesKind.SURFACE_ET));
        list.add(SeriesType.create(SeriesKind.SURFACE_STORAGE));
        return list;
    }

    @Override
    public SimulationTimeSeries getSeries(SeriesKind kind) {
        // Kinds other than these two return null.
        SimulationTimeSeries et = null;
        switch (kind) {
            case SURFACE_ET:
                et = getEvapotranspiration();
                break;
            case SURFACE_STORAGE:
                et = getStorageSeries();
                break;
            default:
                break;
        }
        return et;
    }

    @Override
    public void updateSeries() {
        // Always call super first
        super.finishSeries();

        int unitType = getBasin().getUnitSystem();

        getEvapotranspiration().applyOutputUnitSystem(unitType);
        getStorageSeries().applyOutputUnitSystem(unitType);
    }

    /**
     * Called when a parameter value changes.  This will update listeners with the relevant parameter values.
     *
     * @param source the parameter source
     */
    @Override
    protected void onParameterChanged(Parameter<?> source) {
        // Lets listeners know a parameter just changed
        super.notifyChange(source);

        // Gather all our listeners.
        List<?> listeners = copyListeners();

        // Convert the parameter so we can send that along as well.
        ParameterValue changed = new ParameterValue((ParameterValue) source.getValue());
        // Assumes every changed parameter is owned by SurfaceParameterUsg. Any other owner throws
        // ClassCastException.
        SurfaceParameterUsg param = (SurfaceParameterUsg) source.getOwner();

        // Filter the listeners and send along the specific update based on what kind of source
        listeners.stream()
                .filter(GriddedSimpleListener.class::isInstance)
                .map(GriddedSimpleListener.class::cast)
                .forEach(e -> {
                    // Only INITIAL_STORAGE produces a specific notice. Other kinds reach listeners
                    // only through notifyChange.
                    switch (param) {
                        case INITIAL_STORAGE:
                            e.onInitialStorage(changed);
                            break;
                        default:
                            break;
                    }
                });
    }

    /**
     * Does nothing for this component.
     */
    @Override
    public void zeroOutflow() {
    }

    /**
     * Does nothing for this component.
     */
    @Override
    public void accumulateOutflow() {
    }

    /**
     * Does nothing for this component.
     */
    @Override
    public void applyMethod(TimeStep execTime) {
    }


    /**
     * Not supported by this component.
     */
    @Override
    public double calculateFlux(double netRainfall, double outflow) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported by this component.
     */
    @Override
    public double calculate(double netRainfall, double gl) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not used.
     *
     * @return 0.0
     */
    @Override
    public double getDepth() {
        return 0.0;
    }


    /**
     * Reads nothing for this component.
     *
     * @param records the array of data lines to be read
     * @return 0
     */
    @Override
    public int readBlock(String name, List<ParsedLine> records) {
        return 0;
    }

    /**
     * Not supported by this component.
     *
     * @param rn
     */
    @Override
    public void saveState(TreeNode rn) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void loadState(TreeNode condition) {
        throw new UnsupportedOperationException();
    }

    /**
     * Finds the matching parameter and updates its value as requested.
     */
    @Override
    public int setParameterValue(Parameter<?> src, HecDouble value) {
        int count = 0;
        // Parameters owned by other descriptors are ignored and 0 is returned. UNDEFINED throws.
        if (src.getOwner() instanceof SurfaceParameterUsg) {
            SurfaceParameterUsg param = (SurfaceParameterUsg) src.getOwner();
            switch (param) {
                case INITIAL_STORAGE:
                    updateValue(value);
                    count++;
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + param);
            }
        }
        return count;
    }

    @Override
    public ParameterValue getValueOf(Parameter<?> src) {
        ParameterValue value = new ParameterValue();

        // Parameters owned by other descriptors get an empty ParameterValue.
        if (src.getOwner() instanceof SurfaceParameterUsg) {
            SurfaceParameterUsg param = (SurfaceParameterUsg) src.getOwner();
            switch (param) {
                case INITIAL_STORAGE:
                    value = getInitialStorage();
                    break;
                default:
                    throw new IllegalArgumentException("parameter type = " + param);
            }
        }

        return value;
    }

    /**
     * Returns this if the parameter belongs to this surface, otherwise null.
     *
     * @param parameter a parameter object
     * @return this or null
     */
    @Override
    public ParameterOwner transform(ModelParameter parameter) {
        ParameterOwner owner = null;
        // Ownership is decided only by the descriptor type, not by which surface's parameter it
        // is.
        if (parameter.getOwner() instanceof SurfaceParameterUsg) {
            owner = this;
        }
        return owner;
    }

    @Override
    public List<ModelParameter> getInputs() {
        List<ModelParameter> list = new ArrayList<>();
        list.add(getStorageParameter());
        return list;
    }

    @Override
    public List<ModelParameter> getOutputs() {
        List<ModelParameter> list = new ArrayList<>();

        list.add(getStorageParameter());

        return list;
    }

    @Override
    public List<Parameter<?>> getReferences() {
        List<Parameter<?>> list = new ArrayList<>();

        list.add(getStorageParameter());

        return list;
    }

    /**
     * @return a list holding the storage parameter
     */
    @Override
    public List<ModelParameter> getParents() {
        List<ModelParameter> list = new ArrayList<ModelParameter>();
        list.add(getStorageParameter());
        return list;
    }

    /**
     * @return an empty list
     */
    @Override
    public List<ModelParameter> getDependents() {
        List<ModelParameter> list = new ArrayList<ModelParameter>();
        return list;
    }


    /**
     * Creates a parameter based on the given name.
     *
     * @param name  the parameter name.
     * @param units the global unit settings for conversion
     * @return an empty parameter
     */
    public static Parameter<?> createParam(String name, int units) {
        // The lookup compares type names case-insensitively and copies the first match into the
        // given unit system. Unknown names throw.
        Parameter result = null;

        for (Parameter each : parameters) {
            if (each.getTypeName().equalsIgnoreCase(name) &&
                    each instanceof ModelParameter) {
                result = new ModelParameter((ModelParameter) each, units);
                break;
            }
        }

        if (result == null) {
            // invalid parameter name
            throw new IllegalArgumentException(name
                    + " is not a valid GriddedSimpleSurface parameter");
        }

        return result;
    }

    private String getGriddedSimpleDataPath() {
        return BasinFileLocator.locate(getBasin().getBasinModel()).toString();
    }

    private DataSourceFactory createDataSourceFactory() {
        String basePath = getGriddedSimpleDataPath();
        String extension = "gridded_simple_surface";
        return DataSourceFactory.create(basePath, extension);
    }

    private void setMode(SurfaceParameter n, GridType mode) {
        // Setting the current mode again is a no-op and sends no notice.
        if (storageGrid.getMode(n) == mode) {
            // no change
            return;
        }
        storageGrid.setMode(n, mode);
        notifyModeChanged(n);
    }

    private void setCapacityGrid(SurfaceParameter n, String sourceName) {
        String gridName = storageGrid.getSourceName(n);
        // A null or unchanged name does nothing and sends no notice. An empty name is accepted and
        // clears the reference.
        if (sourceName == null || Objects.equals(gridName, sourceName)) {
            return;
        }

        // load the grid itself
        if (storageGrid.getMode(n) != GridType.STATE_GRID) {
            // change type to grid
            setMode(n, GridType.STATE_GRID);
        }
        // set the grid reference
        CropGrid grid = ProjectDataRegistry.getGridData().findGrid(sourceName, n.getFormat());
        // The grid is looked up by name and by the parameter's data type.
        storageGrid.setStateGrid(n, grid);
        notifyCapacityGridChanged(n);
    }

    private void notifyModeChanged(SurfaceParameter n) {
        // The mode is read once, before the handlers run.
        GridType type = storageGrid.getMode(n);
        Consumer<GriddedSimpleListener> handler;
        switch (n) {
            case STORAGE_CAPACITY:
                handler = l -> l.onStorageCapacityType(type);
                break;
            default:
                handler = l -> {
                };
                break;
        }
        forEachListener(handler);
    }

    private void notifyCapacityGridChanged(SurfaceParameter n) {
        String gridName = storageGrid.getSourceName(n);
        Consumer<GriddedSimpleListener> handler;
        switch (n) {
            case STORAGE_CAPACITY:
                handler = l -> l.onStorageCapacityGrid(gridName);
                break;
            default:
                handler = l -> {
                };
                break;
        }
        forEachListener(handler);
    }

    private void forEachListener(Consumer<GriddedSimpleListener> handler) {
        // The general change notice goes out before the specific gridded simple callbacks.
        notifyListeners();
        copyListeners().stream()
                .filter(GriddedSimpleListener.class::isInstance)
                .map(GriddedSimpleListener.class::cast)
                .forEach(handler);
    }
}
