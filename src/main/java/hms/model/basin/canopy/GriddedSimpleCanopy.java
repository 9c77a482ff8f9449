/*
 * Keeps one initial storage percent parameter plus per-cell storage capacity and crop coefficient
 * values, held in a ResultsManager whose mode and source grid can be set separately for each of
 * the two values. Type and grid setters go through applyCapacityType and applyCapacityGrid, which
 * update the manager and then call back registered CanopyUpdater listeners; choosing a grid name
 * first switches that value's mode to state grid. getUptakeMethodIndex counts configuration
 * problems, readParameters and writeSummary handle the text form, and buildRecords and setRecords
 * move per-cell rows out of and into the manager. Routing, loss, and state save and load are not
 * carried out here: those methods report an error, throw, or return without reading.
 */
package hms.model.basin.canopy;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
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
import hms.model.basin.definition.GridCellIdentifier;
import hms.model.basin.grid.ResultsManager;
import hms.model.basin.grid.UnitConverters;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.entry.DataSourceFactory;

import java.io.PrintWriter;
import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.logging.Logger;

import javax.measure.MetricPrefix;

import systems.uom.common.USCustomary;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

/**
 * Canopy method whose storage capacity and crop coefficient can be taken from grids.
 */
public class GriddedSimpleCanopy extends Canopy implements LossMethodType {
    private static final Logger LOGGER = Logger.getLogger(GriddedSimpleCanopy.class.getName());

    /**
     * Shared template for the initial storage percent, a non-dimensional percent value; the
     * constructor and createParameter build per-subbasin parameters from it.
     */
    private static final ModelParameter INITIAL_STORAGE_PARAMETER = new ModelParameter(CanopyParameter.INITIAL_STORAGE, new ParameterValue(0.0, 100.0, 2, UnitDimension.NON_DIMENSIONAL, "%", "%"));

    /**
     * Searched by name in createParameter; the static block below puts the initial storage
     * template in it, and it holds nothing else.
     */
    private static List<Parameter<?>> parameterTemplates = new ArrayList<>();

    static {
        parameterTemplates.add(INITIAL_STORAGE_PARAMETER);
    }

    /**
     * This canopy's own initial storage parameter; every read and write in the class reaches it
     * through getStorageParameter.
     */
    private ModelParameter storageParameter;

    /**
     * Per-cell store for STORAGE_CAPACITY and CROP_COEFFICIENT, also holding each one's mode
     * (GridType) and source grid name; built by initCapacityModel or copied from another canopy.
     */
    private ResultsManager capacities;

    public GriddedSimpleCanopy(Subbasin subbasin) {
        super(subbasin);

        // The subbasin's getUnitSystem value is passed as the second ModelParameter argument, the
        // same value createParameter and buildRecords receive as the subbasin number.
        int canopyNumber = subbasin.getUnitSystem();

        this.storageParameter = new ModelParameter(INITIAL_STORAGE_PARAMETER, canopyNumber);

        // Must run after super(subbasin), because building the data path and the manager reads
        // getSubbasin().
        initCapacityModel();
    }

    /**
     * Copy constructor.
     */
    public GriddedSimpleCanopy(GriddedSimpleCanopy other, Subbasin subbasin) {
        super(other, subbasin);

        // A new ModelParameter is built from the other canopy's parameter rather than sharing the
        // same reference.
        this.storageParameter = new ModelParameter(other.getStorageParameter());

        // The manager comes from ResultsManager.copy instead of initCapacityModel, so this
        // constructor builds no new data path or table schema.
        this.capacities = ResultsManager.copy(other.capacities);
    }

    @Override
    public void reset() {
        capacities.clearBasin();
    }

    @Override
    public void clearListeners() {
        capacities.closeAll();

        super.clearListeners();
    }

    @Override
    public CanopyMethod getMethod() {
        return CanopyMethod.GRIDDED_SIMPLE;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Returns the mutable storage parameter.
     */
    private ModelParameter getStorageParameter() {
        return storageParameter;
    }

    public GridType getCapacityType() {
        return capacities.getMode(CanopyParameter2.STORAGE_CAPACITY);
    }

    public GridType getCropCoefficientType() {
        return capacities.getMode(CanopyParameter2.CROP_COEFFICIENT);
    }

    public String getCapacityGrid() {
        return capacities.getSourceName(CanopyParameter2.STORAGE_CAPACITY);
    }

    public String getCropCoefficientGrid() {
        return capacities.getSourceName(CanopyParameter2.CROP_COEFFICIENT);
    }

    public int setStoragePercentText(String valueText) {
        return applyStringParameter(getStorageParameter(), valueText);
    }

    public int setStoragePercent(HecDouble valueDouble) {
        return applyDoubleParameter(getStorageParameter(), valueDouble);
    }

    /** The value of the initial storage parameter, as the per-cell transform reads it. */
    public ParameterValue getDefaultParameter() {
        return getStorageParameter().getParameterValue();
    }

    /**
     * The gridded method reads and writes no initial storage scale factor, so the per-cell canopies
     * start from the unscaled initial storage.
     */
    public double getInitialStorageScaleFactor() {
        return 1.0;
    }

    /**
     * Reads the stored value while holding the lock and returns it wrapped in a new
     * ParameterValue.
     */
    public ParameterValue getStorageRange() {
        lock.lock();

        try {
            return new ParameterValue(getStorageParameter().getStoredValue());
        } finally {
            lock.unlock();
        }
    }

    public void setCapacityType(GridType conduitType) {
        applyCapacityType(CanopyParameter2.STORAGE_CAPACITY, conduitType);
    }

    public void setCapacityGrid(String gridName) {
        applyCapacityGrid(CanopyParameter2.STORAGE_CAPACITY, gridName);
    }

    public void setCropCoefficientType(GridType conduitType) {
        applyCapacityType(CanopyParameter2.CROP_COEFFICIENT, conduitType);
    }

    public void setCropCoefficientGrid(String gridName) {
        applyCapacityGrid(CanopyParameter2.CROP_COEFFICIENT, gridName);
    }

    /**
     * True when the crop coefficient mode is NONE, or is STATE_GRID with a blank grid name; for
     * example STATE_GRID with grid "" gives true. calcCropCoefficient and buildRecords then use
     * 1.0 in place of grid values.
     */
    private boolean usesUnitCropCoefficient() {
        GridType cropCoefficientType = getCropCoefficientType();

        return (cropCoefficientType == GridType.NONE)
                || (cropCoefficientType == GridType.STATE_GRID
                    && getCropCoefficientGrid().isBlank());
    }

    /**
     * Returns a problem count: the base class count, plus one for each error found here and one
     * for each message from the manager. For example, a capacity mode of STATE_GRID with a blank
     * grid and an unset storage percent adds 2.
     */
    @Override
    public int getUptakeMethodIndex() {
        int errorCount = super.getUptakeMethodIndex();

        Subbasin subbasin = getSubbasin();

        Object[] args = {subbasin.getName()};

        if (capacities.getMode(CanopyParameter2.STORAGE_CAPACITY) == GridType.STATE_GRID) {
            if (getCapacityGrid().isBlank()) {
                reportError(43100, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

                errorCount++;
            } else {
                // Each entry the manager returns here is shown in the display list and counted as
                // one error.
                Collection<String> messages = capacities.getColumnNames(CanopyParameter2.STORAGE_CAPACITY);

                messages.forEach(message -> ErrorProcessor.notifyError(message, ErrorDestination.DISPLAYLIST));

                errorCount += messages.size();
            }
        }

        if (capacities.getMode(CanopyParameter2.CROP_COEFFICIENT) == GridType.STATE_GRID) {
            if (getCropCoefficientGrid().isBlank()) {
                // Only a warning, not counted, because a blank crop coefficient grid makes
                // usesUnitCropCoefficient true and the coefficient falls back to 1.0.
                reportError(43105, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            } else {
                Collection<String> messages = capacities.getColumnNames(CanopyParameter2.CROP_COEFFICIENT);

                messages.forEach(message -> ErrorProcessor.notifyError(message, ErrorDestination.DISPLAYLIST));

                errorCount += messages.size();
            }
        }

        ParameterValue parameterValue = getStorageParameter().getStoredValue();

        if (!parameterValue.hasValue()) {
            reportError(43103, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

            errorCount++;
        } else if (parameterValue.getValueType() != 0) {
            reportError(43104, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

            errorCount++;
        }

        return errorCount;
    }

    /**
     * When a data object is renamed and the old name matches the current grid for that data type,
     * the grid is re-pointed to the new name, which reloads it and notifies listeners. Each match
     * adds one to the count.
     */
    @Override
    public int validateDataTextChange(String oldName, String newName, DataType dataType) {
        int changeCount = super.validateDataTextChange(oldName, newName, dataType);

        if (dataType.equals(DataType.STORAGE_CAPACITY)) {
            if (DataUtil.getInstance().equals(oldName, this.getCapacityGrid())) {
                this.setCapacityGrid(newName);

                changeCount++;
            }
        } else if (dataType.equals(DataType.CROP_COEFFICIENT)) {
            if (DataUtil.getInstance().equals(oldName, this.getCropCoefficientGrid())) {
                this.setCropCoefficientGrid(newName);

                changeCount++;
            }
        }

        return changeCount;
    }

    @Override
    public int validateDataText(String dataText, DataType dataType) {
        int changeCount = super.validateDataText(dataText, dataType);

        // Only the storage capacity grid is checked; a matching name is replaced with "", and
        // applyCapacityGrid keeps or switches the mode to STATE_GRID.
        if (dataType.equals(DataType.STORAGE_CAPACITY)) {
            if (DataUtil.getInstance().equals(dataText, this.getCapacityGrid())) {
                this.setCapacityGrid("");

                changeCount++;
            }
        }

        return changeCount;
    }

    /**
     * Unlike the crop coefficient, there is no fallback value: the result always comes from the
     * manager at the cell's location.
     */
    public double calcStorageCapacity(GridCell gridCell) {
        return getValue(capacities, CanopyParameter2.STORAGE_CAPACITY, gridCell.getLocation());
    }

    public double calcCropCoefficient(GridCell gridCell) {
        if (usesUnitCropCoefficient()) {
            return 1.0;
        }

        return getValue(capacities, CanopyParameter2.CROP_COEFFICIENT, gridCell.getLocation());
    }

    @Override
    public double[] getValues(Descriptor descriptor, GridCell[] gridCells) {
        // Locations are built in the same order as gridCells before the lookup.
        Element2[] locations = Arrays.stream(gridCells).map(GridCell::getLocation).toArray(Element2[]::new);

        return getValuesFor(capacities, descriptor, locations);
    }

    public boolean hasParameterValue(Descriptor key) {
        return capacities.isPersisted(key);
    }

    @Override
    public synchronized void copyFrom(Canopy other) {
        // Other canopy methods leave this canopy unchanged.
        if (other.getMethod().equals(CanopyMethod.GRIDDED_SIMPLE)) {
            GriddedSimpleCanopy gridded = (GriddedSimpleCanopy) other;

            // Grid names are copied before types, because setting a grid name also forces its type
            // to state grid.
            setCapacityGrid(gridded.getCapacityGrid());
            setCropCoefficientGrid(gridded.getCropCoefficientGrid());
            setCapacityType(gridded.getCapacityType());
            setCropCoefficientType(gridded.getCropCoefficientType());

            // The storage percent is copied last, through the other canopy's locked
            // getStorageRange.
            setStoragePercent(gridded.getStorageRange().toHecDouble());
        }
    }

    @Override
    public synchronized void setDigits(int storagePercent) {
        getStorageParameter().setDigits(storagePercent);

        capacities.setPercent(storagePercent);
    }

    @Override
    public void resetParameters() {
        super.resetParameters();
    }

    @Override
    public void computeCanopyStorage(boolean active) {
    }

    @Override
    public void setDataSource(DataSource2 dataSource) {
        super.setDataSource(dataSource);

        // Only the storage capacity grid is registered as a reference, and only when its name is
        // non-null and non-empty.
        String capacityGridName = getCapacityGrid();

        if ((capacityGridName != null) && (capacityGridName.length() > 0)) {
            dataSource.addReference(new GageReference(dataSource, capacityGridName, DataType.STORAGE_CAPACITY));
        }
    }

    @Override
    public int routeWater(double value0, double value1, double value2) {
        // Reports error 42492 and returns -1; routeInflow below does the same.
        ErrorProcessor.notifyError(42492, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

        return -1;
    }

    @Override
    public int routeInflow(double value0, double value1) {
        ErrorProcessor.notifyError(42492, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

        return -1;
    }

    /**
     * Grid names are printed only for a STATE_GRID mode with a non-blank name, so a blank grid
     * prints only its type line.
     */
    @Override
    public synchronized void writeSummary(PrintWriter destination) {
        super.writeSummary(destination);

        getStorageParameter().print(destination);

        GridType capacityType = capacities.getMode(CanopyParameter2.STORAGE_CAPACITY);
        String capacityGrid = capacities.getSourceName(CanopyParameter2.STORAGE_CAPACITY);

        destination.println("     Capacity Initial Type: " + capacityType);

        if ((capacityType == GridType.STATE_GRID) && !capacityGrid.isBlank()) {
            destination.println("     Canopy Capacity Grid: " + capacityGrid);
        }

        capacityType = capacities.getMode(CanopyParameter2.CROP_COEFFICIENT);
        capacityGrid = capacities.getSourceName(CanopyParameter2.CROP_COEFFICIENT);

        destination.println("     Crop Coefficient Initial Type: " + capacityType);

        if ((capacityType == GridType.STATE_GRID) && !capacityGrid.isBlank()) {
            destination.println("     Crop Coefficient Grid: " + capacityGrid);
        }

        destination.println("     End Canopy:");
    }

    /**
     * Lines already used by the base class are skipped. The initial storage percent is matched
     * through CanopyParameter2, and the type and grid keys are matched case-insensitively. A grid
     * line with no type line still leaves the mode at STATE_GRID, because setting a grid name
     * forces it. Keys that are not recognized stay unused.
     */
    @Override
    public void readParameters(List<ParsedLine> lines) {
        super.readParameters(lines);

        for (ParsedLine line : lines) {
            if (line.used) {
                continue;
            }

            switch (CanopyParameter2.fromName(line.key)) {
                case INITIAL_STORAGE_PERCENT: {
                    setStoragePercent(ModelParameter.parseValue(line.value));

                    line.used = true;
                    break;
                }
                default:
                    break;
            }

            // The empty branch keeps a line already used for the storage percent from being tested
            // against the keys below.
            if (line.used) {

            } else if (line.key.equalsIgnoreCase("CapacityInitialType")) {
                setCapacityType(GridType.fromString(line.value));

                line.used = true;
            } else if (line.key.equalsIgnoreCase("CropCoefficientInitialType")) {
                setCropCoefficientType(GridType.fromString(line.value));

                line.used = true;
            } else if (line.key.equalsIgnoreCase("CanopyCapacityGrid")) {
                setCapacityGrid(line.value);

                line.used = true;
            } else if (line.key.equalsIgnoreCase("CropCoefficientGrid")) {
                setCropCoefficientGrid(line.value);

                line.used = true;
            } else if (line.key.equalsIgnoreCase("EndCanopy")) {
                line.used = true;
                // This break leaves the for loop, not a switch. EndCanopy is consumed, while other
                // end keys stop the loop unused so the caller can still see them.
                break;
            } else if (ParseUtil.isEndKey(line.key)) {
                break;
            }
        }
    }

    @Override
    protected void propagateParameter(Parameter<?> parameter) {
        // The base notification runs before the CanopyUpdater callbacks.
        super.notifyParameter(parameter);

        // All listeners receive this same new ParameterValue instance.
        ParameterValue parameterValue = new ParameterValue((ParameterValue) parameter.getValue());

        Consumer<CanopyUpdater> updaterConsumer;

        // The descriptor must be a CanopyParameter; any other descriptor type fails this cast.
        // UNDEFINED gets a no-op consumer.
        switch ((CanopyParameter) parameter.getDescriptor()) {
            case INITIAL_STORAGE: {
                updaterConsumer = (CanopyUpdater k) -> k.onStorageRange(parameterValue);
                break;
            }
            default: {
                updaterConsumer = (CanopyUpdater k) -> {
                };
            }
        }

        notifyListeners(updaterConsumer);
    }

    @Override
    public double limitInfiltration(double value0, double value1) {
        throw new UnsupportedOperationException();
    }

    @Override
    public double limitOutflow(double value0, double value1) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int readState(String methodKey, List<ParsedLine> methodTable) {
        // Returns 0 without reading any lines from methodTable.
        return 0;
    }

    @Override
    public void saveState(TreeNode treeNode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void loadState(TreeNode treeNode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int setParameterValue(Parameter<?> parameter, HecDouble doubleValue) {
        int changeCount = 0;

        // Parameters not described by CanopyParameter2 leave things unchanged and return 0;
        // unsupported constants of that enum throw.
        if (parameter.getDescriptor() instanceof CanopyParameter2) {
            CanopyParameter2 cp = (CanopyParameter2) parameter.getDescriptor();

            switch (cp) {
                case INITIAL_STORAGE_PERCENT: {
                    setStoragePercent(doubleValue);

                    // One change is counted whenever the storage percent is set, whether or not
                    // the value differed.
                    changeCount++;
                    break;
                }
                default: {
                    throw new IllegalArgumentException("parameter type = " + cp);
                }
            }
        }

        return changeCount;
    }

    @Override
    public ParameterValue getParameterValue(Parameter<?> parameter) {
        // Descriptors that are not CanopyParameter get this empty ParameterValue; UNDEFINED
        // throws.
        ParameterValue parameterValue = new ParameterValue();

        if (parameter.getDescriptor() instanceof CanopyParameter) {
            CanopyParameter cp = (CanopyParameter) parameter.getDescriptor();

            switch (cp) {
                case INITIAL_STORAGE: {
                    parameterValue = getStorageRange();
                    break;
                }
                default: {
                    throw new IllegalArgumentException("parameter type = " + cp);
                }
            }
        }

        return parameterValue;
    }

    @Override
    public ParameterOwner transform(ModelParameter modelParameter) {
        ParameterOwner foundOwner = null;

        // Claims ownership of any CanopyParameter descriptor and returns null for all others.
        if (modelParameter.getDescriptor() instanceof CanopyParameter) {
            foundOwner = this;
        }

        return foundOwner;
    }

    @Override
    public List<ModelParameter> getTimeSeriesKeys() {
        // Each of these series lists is new on every call and holds only the storage parameter, so
        // callers can change the list without touching this canopy.
        List<ModelParameter> keys = new ArrayList<>();

        keys.add(getStorageParameter());

        return keys;
    }

    @Override
    public List<ModelParameter> getOutputSeries() {
        List<ModelParameter> outputList = new ArrayList<>();

        outputList.add(getStorageParameter());

        return outputList;
    }

    @Override
    public List<Parameter<?>> getInputSeries() {
        List<Parameter<?>> inputList = new ArrayList<>();

        inputList.add(getStorageParameter());

        return inputList;
    }

    @Override
    public List<ModelParameter> getTimeSeriesParams() {
        List<ModelParameter> paramList = new ArrayList<>();
        paramList.add(getStorageParameter());

        return paramList;
    }

    @Override
    public List<ModelParameter> getSubbasinSeries() {
        // No subbasin series is contributed, so this returns an empty list.
        return new ArrayList<>();
    }

    /**
     * Creates a new parameter object based on a template identified by
     * the input name.
     *
     * @param name The name of the parameter to be created.
     * @param subbasinNumber The subbasin for which the parameter should be created.
     * @return A new parameter object.
     */
    public static Parameter<?> createParameter(String name, int subbasinNumber) {
        for (Parameter<?> template : parameterTemplates) {
            // Names match case-insensitively, and only ModelParameter templates are copied; an
            // unknown name reaches the throw below.
            if (template.getName().equalsIgnoreCase(name) && (template instanceof ModelParameter)) {
                return new ModelParameter((ModelParameter) template, subbasinNumber);
            }
        }

        throw new IllegalArgumentException(name + " is not a valid GriddedSimpleCanopy parameter");
    }

    @Override
    public double computeLoss(TimeStep timeStep) {
        throw new UnsupportedOperationException();
    }

    //-------------------------------------------------
    // storage
    //-------------------------------------------------

    private String getElementId() {
        // The element id comes from locating the subbasin's basin model file, and getDataPath
        // pairs it with the fixed table name for this method.
        return BasinFileLocator.locate(getSubbasin().getBasinModel()).toString();
    }

    private DataSourceFactory getDataPath() {
        return DataSourceFactory.create(getElementId(), "gridded_simple_canopy");
    }

    private static ColumnDef[] createColumnDefinitions() {
        // One DOUBLE column for each per-cell value; createTableDefinition keys the rows by
        // GridCellIdentifier.
        return new ColumnDef[] {
                ColumnDef.of(CanopyParameter2.STORAGE_CAPACITY, JDBCType.DOUBLE),
                ColumnDef.of(CanopyParameter2.CROP_COEFFICIENT, JDBCType.DOUBLE)
        };
    }

    private static TableSchema createTableDefinition() {
        return TableSchema.create(GridCellIdentifier.class, createColumnDefinitions());
    }

    private static UnitConverters createUnitMap() {
        // Storage capacity has inch as its primary unit and millimetre as its secondary unit; the
        // crop coefficient is dimensionless in both.
        return UnitConverters.builder()
                .withPrimaryUnit(CanopyParameter2.STORAGE_CAPACITY, USCustomary.INCH)
                .withPrimaryUnit(CanopyParameter2.CROP_COEFFICIENT, AbstractUnit.ONE)
                .withSecondaryUnit(CanopyParameter2.STORAGE_CAPACITY, MetricPrefix.MILLI(Units.METRE))
                .withSecondaryUnit(CanopyParameter2.CROP_COEFFICIENT, AbstractUnit.ONE)
                .build();
    }

    private void initCapacityModel() {
        DataSourceFactory dataSourceFactory = getDataPath();
        TableSchema tableDefinition = createTableDefinition();
        UnitConverters unitMap = createUnitMap();

        // The manager is bound to the subbasin, the data source and table schema, and the unit
        // converters built above.
        this.capacities = ResultsManager.builder()
                .setBasin(getSubbasin())
                .setSource(dataSourceFactory, tableDefinition)
                .setConverters(unitMap)
                .build();
    }

    private void applyCapacityType(CanopyParameter2 parameter, GridType conduitType) {
        // An unchanged mode returns early, so setting the same type again fires no listener
        // callbacks.
        if (this.capacities.getMode(parameter) == conduitType) {
            return;
        }

        this.capacities.setMode(parameter, conduitType);

        notifyCapacityType(parameter);
    }

    private void applyCapacityGrid(CanopyParameter2 parameter, String gridName) {
        String initialStateGrid = this.capacities.getSourceName(parameter);

        // A null name or the current name is ignored. Otherwise, if the mode was NONE,
        // setCapacityGrid("G") first fires onCapacityType(STATE_GRID) and then onCapacityGrid.
        if ((gridName == null) || Objects.equals(initialStateGrid, gridName)) {
            return;
        }

        if (this.capacities.getMode(parameter) != GridType.STATE_GRID) {
            applyCapacityType(parameter, GridType.STATE_GRID);
        }

        String gridDssPath = gridName;

        // The grid is looked up in the project grid registry using the parameter's own format.
        CropGrid cropGrid = ProjectDataRegistry.getGridData().getGrid(gridDssPath, parameter.getFormat());

        this.capacities.setStateGrid(parameter, cropGrid);

        // Listeners are given the source name read back from the manager, not the gridName
        // argument.
        notifyCapacityGrid(parameter);
    }

    private void notifyCapacityType(CanopyParameter2 parameter) {
        // The mode is read back from the manager after it was stored, so listeners see the value
        // the manager actually holds.
        GridType conduitType = this.capacities.getMode(parameter);
        Consumer<CanopyUpdater> consumer;

        switch (parameter) {
            case STORAGE_CAPACITY: {
                consumer = k -> k.onCapacityType(conduitType);
                break;
            }
            case CROP_COEFFICIENT: {
                consumer = k -> k.onCropCoefficientType(conduitType);
                break;
            }
            default: {
                consumer = k -> {
                };
            }
        }

        notifyListeners(consumer);
    }

    private void notifyCapacityGrid(CanopyParameter2 parameter) {
        String capacityGrid = this.capacities.getSourceName(parameter);
        Consumer<CanopyUpdater> consumer;

        switch (parameter) {
            case STORAGE_CAPACITY: {
                consumer = k -> k.onCapacityGrid(capacityGrid);
                break;
            }
            case CROP_COEFFICIENT: {
                consumer = k -> k.onCropCoefficientGrid(capacityGrid);
                break;
            }
            default: {
                consumer = k -> {
                };
            }
        }

        notifyListeners(consumer);
    }

    private void notifyListeners(Consumer<CanopyUpdater> consumer) {
        // All listeners are notified through the base call first; then only CanopyUpdater
        // instances receive the specific callback, and other listener types are filtered out.
        notifyListeners();

        getListeners().stream()
                .filter(CanopyUpdater.class::isInstance)
                .map(CanopyUpdater.class::cast)
                .forEach(consumer);
    }

    public synchronized ParameterSet[] buildRecords() {
        // One row is collected for each grid cell of the subbasin, in the subbasin's cell order,
        // and tagged with the subbasin number.
        Element2[] locations = getSubbasin()
                .getGridCells()
                .stream()
                .map(GridCell::getLocation)
                .toArray(Element2[]::new);

        int subbasinNumber = getSubbasin().getUnitSystem();

        ParameterSet[] records = this.capacities.collectRows(locations, subbasinNumber);

        // When usesUnitCropCoefficient is true, each row's crop coefficient is overwritten with
        // 1.0, matching what calcCropCoefficient returns.
        if (usesUnitCropCoefficient()) {
            for (ParameterSet record : records) {
                record.setValue(CanopyParameter2.CROP_COEFFICIENT, 1.0);
            }
        }

        return records;
    }

    public synchronized void setRecords(ParameterSet[] records) {
        // Rows are stored in the manager without any listener notification.
        this.capacities.storeRows(records);
    }
}
