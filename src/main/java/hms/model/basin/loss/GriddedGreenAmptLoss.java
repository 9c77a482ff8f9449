/*
 * Holds the gridded Green and Ampt loss settings for one subbasin. A ResultsManager stores six
 * soil parameters, and for each one it keeps a mode, an optional grid name and per-cell values.
 * The class also stores which initial-moisture variable is used and an optional percent-impervious
 * variation, which is an annual pattern or a time series given by name. Setters change the state
 * and then tell BasinLossAdapter listeners, marking the object modified; the locked setters make
 * their listener call only after the lock is released. Renames and clears of project data arrive
 * through the rename and clear methods, which match names with the collator and count each
 * reference they update. Setting a grid name switches that parameter's mode to STATE_GRID, so the
 * order in which modes and names are applied matters.
 */
package hms.model.basin.loss;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.PatternType;
import hms.geo.BasinFileLocator;
import app.grid.GridCell;
import hms.db.ColumnDef;
import hms.db.ParameterSet;
import hms.db.TableSchema;
import hms.model.DefaultOption;
import hms.model.Descriptor;
import hms.model.Element2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.basin.GridType;
import hms.model.basin.LossMethodType;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.basin.definition.GridCellIdentifier;
import hms.model.basin.grid.ResultsManager;
import hms.model.basin.grid.UnitConverters;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataUtil;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.entry.DataSourceFactory;
import hms.util.ParseUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * This class holds no model parameters of its own: the parameter-list getters return new empty
 * lists and value lookups return an empty ParameterValue. Per-cell data are read from the state
 * store instead.
 */
public class GriddedGreenAmptLoss extends HydrologyEvent implements LossMethodType {
    /**
     * Chooses which moisture lines printDetails writes: MOISTURE_DEFICIT prints the deficit, and
     * WATER_CONTENT prints initial and saturated content. While it is UNSPECIFIED_VARIABLE,
     * applyProperties sets it from the first content or deficit grid it reads.
     */
    private InitialVariable initialVariable;
    /**
     * Per-parameter mode, source grid name and per-cell values for the six parameters of
     * getStateParameters. It is built by initStateStore with one DOUBLE column per parameter,
     * keyed by grid cell identifier.
     */
    private ResultsManager stateStore;

    /**
     * Starts as SUCTION and is copied by the copy constructor; no method here changes it
     * afterwards.
     */
    private CapillarityMethod potentialType;
    /**
     * See {@link #getVariationType()}
     */
    private PatternType variationType;
    /**
     * See {@link #getVariationName()}
     */
    private String variationName;

    /**
     * Copies the state store through ResultsManager.copy and reads the other fields through the
     * source's locked getters. It then calls updateVariation so the inherited variation state
     * matches the copied type and name.
     */
    public GriddedGreenAmptLoss(GriddedGreenAmptLoss loss, Subbasin el) {
        super(loss, el);
        stateStore = ResultsManager.copy(loss.stateStore);

        initialVariable = loss.getInitialVariable();
        potentialType = loss.potentialType;
        variationType = loss.getVariationType();
        variationName = loss.getVariationName();
        updateVariation(variationType, variationName);
    }

    /**
     * Create a gridded Green and Ampt loss object
     *
     * @param el The associated subbasin
     */
    public GriddedGreenAmptLoss(Subbasin el) {
        super(el);
        // Builds the store from the subbasin, using its basin model's file location to name the
        // data set.
        initStateStore();

        int id = el.getUnitSystem();
        // The loss parameter starts undefined, in the subbasin's unit system, with a value of 0.0.
        lossParameter = new ModelParameter(DefaultOption.UNDEFINED, new ParameterValue());
        lossParameter.setUnitSystem(id);
        lossParameter.setValue(new HecDouble(0.0, -1));

        initialVariable = InitialVariable.UNSPECIFIED_VARIABLE;

        potentialType = CapillarityMethod.SUCTION;

        variationType = PatternType.NONE;
        // A NONE type with an empty name means registerSources adds no variation reference and
        // validate makes no variation checks.
        variationName = "";
    }

    @Override
    public void update() {
        // Re-initializes the state store. No other state is touched.
        stateStore.initialize();
    }

    @Override
    public void release() {
        // Closes everything the store holds open before the superclass releases its own resources.
        stateStore.closeAll();
        super.release();
    }

    @Override
    public boolean isDefined() {
        // Always reports defined, whatever grids or modes are set; missing data are reported by
        // validate instead.
        return true;
    }

    @Override
    public LossMethod getLossRateType() {
        return LossMethod.GRIDDED_GREEN_AMPT;
    }

    public InitialVariable getInitialVariable() {
        lock.lock();
        try {
            return initialVariable;
        } finally {
            lock.unlock();
        }
    }

    public CapillarityMethod getPotentialType() {
        lock.lock();
        try {
            return potentialType;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads the mode straight from the store, without taking the lock.
     */
    public GridType getStateType(GreenAmptParameter parameter) {
        return stateStore.getMode(parameter);
    }

    /**
     * These name getters read the store without the lock. registerSources treats a null or blank
     * result as meaning no grid.
     */
    public String getConductivityGrid() {
        return stateStore.getSourceName(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY);
    }

    public String getMoistureDeficitGrid() {
        return stateStore.getSourceName(GreenAmptParameter.MOISTURE_DEFICIT);
    }

    public String getInitialContentGrid() {
        return stateStore.getSourceName(GreenAmptParameter.INITIAL_CONTENT);
    }

    public String getMaximumContentGrid() {
        return stateStore.getSourceName(GreenAmptParameter.SATURATED_CONTENT);
    }

    public String getSuctionGrid() {
        return stateStore.getSourceName(GreenAmptParameter.WETTING_FRONT_SUCTION);
    }

    public String getImperviousGrid() {
        return stateStore.getSourceName(GreenAmptParameter.PERCENT_IMPERVIOUS);
    }

    /**
     * Gets the variation type.
     *
     * @return The variation type.
     */
    public PatternType getVariationType() {
        lock.lock();

        try {
            return variationType;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Gets the variation name.
     *
     * @return The variation name.
     */
    public String getVariationName() {
        lock.lock();

        try {
            return variationName;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Each grid setter returns setGrid's code: -1 when the name is null or unchanged, and 0 when
     * the grid was stored.
     */
    public int setImperviousGrid(String name) {
        return setGrid(GreenAmptParameter.PERCENT_IMPERVIOUS, name);
    }

    /**
     * Equal values return early with changed still false, so listeners hear only real changes. The
     * notification runs in finally, after unlock, so listener code never runs while this object's
     * lock is held.
     */
    public void setInitialVariable(InitialVariable initialVariable) {
        boolean changed = false;
        lock.lock();
        try {
            if (this.initialVariable.equals(initialVariable)) return;
            changed = true;
            this.initialVariable = initialVariable;
        } finally {
            lock.unlock();
            if (changed) notifyVariableChanged(this.initialVariable);
        }
    }

    public int setMoistureDeficitGrid(String name) {
        return setGrid(GreenAmptParameter.MOISTURE_DEFICIT, name);
    }

    public int setInitialContentGrid(String name) {
        return setGrid(GreenAmptParameter.INITIAL_CONTENT, name);
    }

    public int setMaximumContentGrid(String name) {
        return setGrid(GreenAmptParameter.SATURATED_CONTENT, name);
    }

    public int setConductivityGrid(String name) {
        return setGrid(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY, name);
    }

    public int setSuctionGrid(String name) {
        return setGrid(GreenAmptParameter.WETTING_FRONT_SUCTION, name);
    }

    @Override
    public void setPercentType(PatternType variationType) {
        boolean changed = false;
        lock.lock();
        try {
            if (this.variationType.equals(variationType)) return;
            this.variationType = variationType;
            updateVariation(this.variationType, variationName);
            changed = true;
        } finally {
            lock.unlock();
            if (changed) notifyVariationTypeChanged(this.variationType);
        }
    }

    @Override
    public void setPercentName(String variationName) {
        boolean changed = false;
        lock.lock();
        try {
            if (DataUtil.getCollator().equals(this.variationName, variationName))
                return;
            this.variationName = variationName;
            updateVariation(variationType, this.variationName);
            changed = true;
        } finally {
            lock.unlock();
            if (changed) notifyVariationNameChanged(this.variationName);
        }
    }

    /**
     * Each value getter looks up one parameter at the cell's location in the state store.
     */
    public double getImperviousValue(GridCell cell) {
        return getValue(stateStore, GreenAmptParameter.PERCENT_IMPERVIOUS, cell.getLocation());
    }

    public double getConductivityValue(GridCell cell) {
        return getValue(stateStore, GreenAmptParameter.HYDRAULIC_CONDUCTIVITY, cell.getLocation());
    }

    public double getSuctionValue(GridCell cell) {
        return getValue(stateStore, GreenAmptParameter.WETTING_FRONT_SUCTION, cell.getLocation());
    }

    public double getMaximumContentValue(GridCell cell) {
        return getValue(stateStore, GreenAmptParameter.SATURATED_CONTENT, cell.getLocation());
    }

    public double getInitialContentValue(GridCell cell) {
        return getValue(stateStore, GreenAmptParameter.INITIAL_CONTENT, cell.getLocation());
    }

    public double getMoistureDeficitValue(GridCell cell) {
        return getValue(stateStore, GreenAmptParameter.MOISTURE_DEFICIT, cell.getLocation());
    }

    @Override
    public void registerSources(DataSource2 source) {
        super.registerSources(source);

        for (GreenAmptParameter parameter : getStateParameters()) {
            var name = stateStore.getSourceName(parameter);
            if (name == null || name.isBlank()) continue;

            source.addReference(new GageReference(source, name, parameter.getFormat()));
        }

        var name = getVariationName();
        if (name == null || name.length() <= 0) return;

        switch (getVariationType()) {
            case ANNUAL_PATTERN:
                source.addReference(new GageReference(source, name, PairedDataType.PERCENT_PATTERN));
                break;

            case TIME_SERIES:
                source.addReference(new GageReference(source, name, GageType.PERCENT));
                break;

            default:
                break;
        }
    }

    @Override
    public int renameGridVariable(String oldName, String newName, DataType type) {
        int retVal = super.renameGridVariable(oldName, newName, type);

        if (type.equals(DataType.WATER_CONTENT)) {
            if (DataUtil.getCollator().equals(oldName, getInitialContentGrid())) {
                setInitialContentGrid(newName);
                ++retVal;
            }

            if (DataUtil.getCollator().equals(oldName, getMaximumContentGrid())) {
                setMaximumContentGrid(newName);
                ++retVal;
            }
        } else if (type.equals(DataType.WATER_POTENTIAL)) {
            if (DataUtil.getCollator().equals(oldName, getSuctionGrid())) {
                setSuctionGrid(newName);
                ++retVal;
            }
        } else if (type.equals(DataType.PERCOLATION_RATE)) {
            if (DataUtil.getCollator().equals(oldName, getConductivityGrid())) {
                setConductivityGrid(newName);
                ++retVal;
            }
        } else if (type.equals(DataType.IMPERVIOUS_AREA)) {
            if (DataUtil.getCollator().equals(oldName, getImperviousGrid())) {
                setImperviousGrid(newName);
                ++retVal;
            }
        }

        return retVal;
    }

    @Override
    public int clearGridVariable(String oldName, DataType type) {
        int retVal = super.clearGridVariable(oldName, type);

        if (type.equals(DataType.WATER_CONTENT)) {
            if (DataUtil.getCollator().equals(oldName, getInitialContentGrid())) {
                setInitialContentGrid("");
                ++retVal;
            }

            if (DataUtil.getCollator().equals(oldName, getMaximumContentGrid())) {
                setMaximumContentGrid("");
                ++retVal;
            }
        } else if (type.equals(DataType.WATER_POTENTIAL)) {
            if (DataUtil.getCollator().equals(oldName, getSuctionGrid())) {
                setSuctionGrid("");
                ++retVal;
            }
        } else if (type.equals(DataType.PERCOLATION_RATE)) {
            if (DataUtil.getCollator().equals(oldName, getConductivityGrid())) {
                setConductivityGrid("");
                ++retVal;
            }
        } else if (type.equals(DataType.IMPERVIOUS_AREA)) {
            if (DataUtil.getCollator().equals(oldName, getImperviousGrid())) {
                setImperviousGrid("");
                ++retVal;
            }
        }

        return retVal;
    }

    @Override
    public int renamePercentSeries(String oldName, String newName, GageType gageType) {
        int retVal = super.renamePercentSeries(oldName, newName, gageType);

        if (gageType.equals(GageType.PERCENT) && getVariationType().equals(PatternType.TIME_SERIES)) {
            String name = getVariationName();
            if (DataUtil.getCollator().equals(name, oldName)) {
                setPercentName(newName);
                ++retVal;
            }
        }

        return retVal;
    }

    @Override
    public int clearPercentSeries(String oldName, GageType gageType) {
        int retVal = super.clearPercentSeries(oldName, gageType);

        if (gageType.equals(GageType.PERCENT) && getVariationType().equals(PatternType.TIME_SERIES)) {
            String name = getVariationName();
            if (DataUtil.getCollator().equals(name, oldName)) {
                setPercentName("");
                ++retVal;
            }
        }

        return retVal;
    }

    @Override
    public int renamePercentPattern(String oldName, String newName, PairedDataType pattern) {
        int retVal = super.renamePercentPattern(oldName, newName, pattern);

        if (pattern.equals(PairedDataType.PERCENT_PATTERN) && getVariationType().equals(PatternType.ANNUAL_PATTERN)) {
            String name = getVariationName();
            if (DataUtil.getCollator().equals(name, oldName)) {
                setPercentName(newName);
                ++retVal;
            }
        }

        return retVal;
    }

    @Override
    public int clearPercentPattern(String oldName, PairedDataType pattern) {
        int retVal = super.clearPercentPattern(oldName, pattern);

        if (pattern.equals(PairedDataType.PERCENT_PATTERN) && getVariationType().equals(PatternType.ANNUAL_PATTERN)) {
            String name = getVariationName();
            if (DataUtil.getCollator().equals(name, oldName)) {
                setPercentName("");
                ++retVal;
            }
        }

        return retVal;
    }

    @Override
    public int validate() {
        int retVal = super.validate();

        // These two arguments serve only the empty-name errors. The named branch replaces them
        // with three arguments that lead with the variation name.
        Object[] objs = new Object[]{
                subbasin.getName(),
                subbasin.getBasinModel().name()
        };

        for (GreenAmptParameter parameter : getStateParameters()) {
            if (stateStore.getMode(parameter) != GridType.STATE_GRID) continue;

            Collection<String> messages = stateStore.getColumnNames(parameter);
            messages.forEach((msg) -> {
                ErrorProcessor.notifyError(msg, ErrorDestination.DISPLAYLIST);
            });

            retVal += messages.size();
        }

        PatternType variationType = getVariationType();
        if (variationType != PatternType.NONE) {
            String variationName = getVariationName();
            if (variationName != null && !variationName.isEmpty()) {
                objs = new Object[]{
                        variationName,
                        subbasin.getName(),
                        subbasin.getBasinModel().name()
                };

                switch (variationType) {
                    case ANNUAL_PATTERN:
                        AnnualPatternData variationData = ProjectDataRegistry.getAnnualPatternData(
                                variationName, PairedDataType.PERCENT_PATTERN);
                        if (variationData == null) {
                            reportError(
                                    40905, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                            ++retVal;
                        } else {
                            retVal += variationData.validate();

                            HecTimeArray dates = new HecTimeArray();
                            HecDoubleArray values = new HecDoubleArray();
                            variationData.getData(dates, values);

                            // A lastDefined of 0 or below counts as holding no pattern data and
                            // adds one error.
                            int numData = values.lastDefined();
                            if (numData < 1) {
                                reportError(40906, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                                ++retVal;
                            }
                        }
                        break;

                    case TIME_SERIES:
                        DataEntry dataEntry = ProjectDataRegistry.getGageData().get(
                                variationName, GageType.PERCENT);
                        if (dataEntry == null) {
                            ++retVal;
                            reportError(
                                    40907, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        } else {
                            // A positive index both reports an error and is added whole to the
                            // count; for example, 3 adds 3.
                            int ntotal =
                                    dataEntry.getIndex();
                            if (ntotal > 0) {
                                reportError(40908, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                                retVal += ntotal;
                            }
                        }
                        break;

                    default:
                        break;
                }
            } else {
                switch (variationType) {
                    case ANNUAL_PATTERN:
                        reportError(40903, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        ++retVal;
                        break;

                    case TIME_SERIES:
                        reportError(40904, objs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        ++retVal;
                        break;

                    default:
                        break;
                }
            }
        }

        return retVal;
    }

    @Override
    public synchronized void copyFrom(HydrologyEvent loss) {
        if (loss.getLossMethod().equals(LossMethod.GRIDDED_GREEN_AMPT)) {
            GriddedGreenAmptLoss swmmLoss = (GriddedGreenAmptLoss) loss;

            setInitialVariable(swmmLoss.getInitialVariable());
            // Types before grid names, so a parameter of specified (per-cell) values keeps its type.
            getStateParameters().forEach(p -> setStateType(p, swmmLoss.getStateType(p)));

            setImperviousGrid(swmmLoss.getImperviousGrid());

            setSuctionGrid(swmmLoss.getSuctionGrid());
            setMoistureDeficitGrid(swmmLoss.getMoistureDeficitGrid());
            setInitialContentGrid(swmmLoss.getInitialContentGrid());
            setMaximumContentGrid(swmmLoss.getMaximumContentGrid());
            setConductivityGrid(swmmLoss.getConductivityGrid());

            super.copyFrom(loss);
        }
    }

    @Override
    public void prepare() {
        // Each call replaces the accumulator with a new one tied to this loss.
        accumulator = new hms.model.basin.loss.BasinAccumulatorBase(this);
    }

    @Override
    public synchronized void setPercentIndex(int newHyd) {
        super.setPercentIndex(newHyd);

        this.stateStore.setHydrographCount(newHyd);
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void setSimulating(boolean large) {
        // No implementation
    }

    @Override
    public int readParameters(String fileName, List<ParsedLine> lines) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveState(TreeNode child) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void loadState(TreeNode child) {
        throw new UnsupportedOperationException();
    }

    /**
     * Collects one row set per grid cell location of the subbasin, in the order the subbasin lists
     * its cells. The count passed to the store comes from the subbasin's unit system.
     */
    public synchronized ParameterSet[] computeStates() {
        Element2[] locations = subbasin.getGridCells().stream()
                .map(GridCell::getLocation)
                .toArray(Element2[]::new);
        int numHyds = subbasin.getUnitSystem();

        return stateStore.collectRows(locations, numHyds);
    }

    /**
     * Hands the rows back to the store. This is the inverse of computeStates.
     */
    public synchronized void setStates(ParameterSet[] states) {
        stateStore.storeRows(states);
    }

    @Override
    public synchronized int printDetails(PrintWriter writer) {
        int retVal = super.printDetails(writer);
        // A nonzero result from the superclass ends the details early with that result. Grid names
        // are printed only for parameters of type STATE_GRID that have a name that is not blank.
        if (retVal != 0) return retVal;

        // Each of the impervious, suction and conductivity parameters always prints its mode, but
        // a grid name only under the rule in the comment above.
        writer.println("     Initial Variable: " + getInitialVariable());

        GridType type = stateStore.getMode(GreenAmptParameter.PERCENT_IMPERVIOUS);
        String name = stateStore.getSourceName(GreenAmptParameter.PERCENT_IMPERVIOUS);

        writer.println("     Impervious Initial Type: " + type);

        if (type == GridType.STATE_GRID && !name.isBlank()) {
            writer.println("     Impervious Grid: " + name);
        }

        type = stateStore.getMode(GreenAmptParameter.WETTING_FRONT_SUCTION);
        name = stateStore.getSourceName(GreenAmptParameter.WETTING_FRONT_SUCTION);

        writer.println("     Suction Initial Type: " + type);

        if (type == GridType.STATE_GRID && !name.isBlank()) {
            writer.println("     Suction Grid: " + name);
        }

        type = stateStore.getMode(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY);
        name = stateStore.getSourceName(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY);

        writer.println("     Conductivity Initial Type: " + type);

        if (type == GridType.STATE_GRID && !name.isBlank()) {
            writer.println("     Conductivity Grid: " + name);
        }

        // An UNSPECIFIED_VARIABLE prints neither the deficit lines nor the content lines.
        if (getInitialVariable().equals(InitialVariable.MOISTURE_DEFICIT)) {
            type = stateStore.getMode(GreenAmptParameter.MOISTURE_DEFICIT);
            name = stateStore.getSourceName(GreenAmptParameter.MOISTURE_DEFICIT);

            writer.println("     Moisture Deficit Initial Type: " + type);

            if (type == GridType.STATE_GRID && !name.isBlank()) {
                writer.println("     Moisture Deficit Grid: " + name);
            }
        } else if (getInitialVariable().equals(InitialVariable.WATER_CONTENT)) {
            type = stateStore.getMode(GreenAmptParameter.INITIAL_CONTENT);
            name = stateStore.getSourceName(GreenAmptParameter.INITIAL_CONTENT);

            writer.println("     Initial Content Initial Type: " + type);

            if (type == GridType.STATE_GRID && !name.isBlank()) {
                writer.println("     Initial Content Grid: " + name);
            }

            type = stateStore.getMode(GreenAmptParameter.SATURATED_CONTENT);
            name = stateStore.getSourceName(GreenAmptParameter.SATURATED_CONTENT);

            writer.println("     Maximum Content Initial Type: " + type);

            if (type == GridType.STATE_GRID && !name.isBlank()) {
                writer.println("     Maximum Content Grid: " + name);
            }
        }

        // Variation lines appear only for a type other than NONE. The name is printed even when it
        // is empty.
        if (!variationType.equals(PatternType.NONE)) {
            writer.println("     Percent Impervious Variation Type: " + variationType);
            writer.println("     Percent Impervious Variation Name: " + variationName);
        }

        return 0;
    }

    @Override
    public boolean applyProperties(List<ParsedLine> lines) {
        for (ParsedLine line : lines) {
            if (line.used) continue;

            if (line.key.equalsIgnoreCase("InitialVariable")) {
                setInitialVariable(InitialVariable.fromName(line.value));
                line.used = true;
            } else if (line.key.equalsIgnoreCase("ImperviousInitialType")) {
                setStateType(GreenAmptParameter.PERCENT_IMPERVIOUS, GridType.fromName(line.value));
                line.used = true;
            } else if (line.key.equalsIgnoreCase("SuctionInitialType")) {
                setStateType(GreenAmptParameter.WETTING_FRONT_SUCTION, GridType.fromName(line.value));
                line.used = true;
            } else if (line.key.equalsIgnoreCase("ConductivityInitialType")) {
                setStateType(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY, GridType.fromName(line.value));
                line.used = true;
            } else if (line.key.equalsIgnoreCase("MoistureDeficitInitialType")) {
                setStateType(GreenAmptParameter.MOISTURE_DEFICIT, GridType.fromName(line.value));
                line.used = true;
            } else if (line.key.equalsIgnoreCase("InitialContentInitialType")) {
                setStateType(GreenAmptParameter.INITIAL_CONTENT, GridType.fromName(line.value));
                line.used = true;
            } else if (line.key.equalsIgnoreCase("MaximumContentInitialType")) {
                setStateType(GreenAmptParameter.SATURATED_CONTENT, GridType.fromName(line.value));
                line.used = true;
            } else if (line.key.compareToIgnoreCase("ImperviousGrid") == 0) {
                line.used = true;
                setImperviousGrid(line.value);
            } else if (line.key.compareToIgnoreCase("SuctionGrid") == 0) {
                line.used = true;
                setSuctionGrid(line.value);
            } else if (line.key.compareToIgnoreCase("ConductivityGrid") == 0) {
                line.used = true;
                setConductivityGrid(line.value);
            } else if (line.key.compareToIgnoreCase("InitialContentGrid") == 0) {
                line.used = true;
                setInitialContentGrid(line.value);
                // A content grid read before any InitialVariable line fixes the variable as
                // WATER_CONTENT. A later explicit InitialVariable line still replaces it.
                if (getInitialVariable().equals(InitialVariable.UNSPECIFIED_VARIABLE))
                    setInitialVariable(InitialVariable.WATER_CONTENT);
            } else if (line.key.compareToIgnoreCase("MaximumContentGrid") == 0) {
                line.used = true;
                setMaximumContentGrid(line.value);
            } else if (line.key.equalsIgnoreCase("MoistureDeficitGrid")) {
                line.used = true;
                setMoistureDeficitGrid(line.value);
                if (getInitialVariable().equals(InitialVariable.UNSPECIFIED_VARIABLE))
                    setInitialVariable(InitialVariable.MOISTURE_DEFICIT);
            } else if (line.key.equalsIgnoreCase("PercentImperviousVariationType")) {
                setPercentType(PatternType.fromName(line.value));
                line.used = true;
            } else if (line.key.equalsIgnoreCase("PercentImperviousVariationName")) {
                setPercentName(line.value);
                line.used = true;
            } else if (ParseUtil.isEndKey(line.key)) {
                break;
            }
        }

        // Always returns false, whatever lines were applied.
        return false;
    }

    /**
     * Copies the listener list while synchronized on it, so callbacks run on a snapshot and the
     * list can change during them without affecting the loop.
     */
    private void notifyVariableChanged(InitialVariable variable) {
        markModified();

        List<?> listeners;
        synchronized (this.listeners) {
            listeners = new ArrayList<>(this.listeners);
        }

        listeners.stream()
                .filter(BasinLossAdapter.class::isInstance)
                .map(BasinLossAdapter.class::cast)
                .forEach((BasinLossAdapter listener) -> listener.onGriddedScsLossChanged(variable));
    }

    @Override
    protected void notifyParameterChange(Parameter<?> parameter) {
        super.onStateChange(parameter);
    }

    @Override
    protected void onParameterRemoved(Parameter<?> parameter) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void onParameterAdded(Parameter<?> parameter) {
        throw new UnsupportedOperationException();
    }

    /**
     * Marks the object modified, then passes the new variation type to every adapter listener.
     */
    private void notifyVariationTypeChanged(PatternType variationType) {
        markModified();

        for (BasinLossAdapter listener : getListeners()) {
            listener.onParameterChanged(variationType);
        }
    }

    /**
     * The same pattern is used for a variation name change.
     */
    private void notifyVariationNameChanged(String variationName) {
        markModified();

        for (BasinLossAdapter listener : getListeners()) {
            listener.onGridNameChanged(variationName);
        }
    }

    /**
     * Each getter returns a new empty list, so callers may change the list without touching this
     * object.
     */
    @Override
    public List<ModelParameter> getDisplayParameters() {
        return new ArrayList<>();
    }

    @Override
    public List<ModelParameter> getSummaryParameters() {
        return new ArrayList<>();
    }

    @Override
    public List<Parameter<?>> getAllParameters() {
        return new ArrayList<>();
    }

    @Override
    public List<ModelParameter> getInputParameters() {
        return new ArrayList<>();
    }

    @Override
    public List<ModelParameter> getOutputParameters() {
        return new ArrayList<>();
    }

    @Override
    public ParameterValue getParameterValue(Parameter<?> parameter) {
        return new ParameterValue();
    }

    /**
     * This method exposes no model parameters (see {@link #getAllParameters()}), so every name is
     * rejected.
     */
    public static Parameter<?> create(String name, int precision) {
        throw new IllegalArgumentException(name + " is not a valid GriddedGreenAmptLoss parameter");
    }

    @Override
    public ParameterOwner transform(ModelParameter parameter) {
        // Returns null for any parameter, because this loss exposes none to transform.
        return null;
    }

    @Override
    public int setParameterValue(Parameter<?> parameter, HecDouble value) {
        return 0;
    }

    /**
     * The store's data set is named from the basin file location. Its table has one DOUBLE column
     * per state parameter, and its converters pair each parameter's two units.
     */
    private void initStateStore() {
        var lossSet = createLossDataSet();
        var paramSet = createParameterSet();
        var stateSchema = createStateSchema();
        stateStore = ResultsManager.builder()
                .setBasin(subbasin)
                .setSource(lossSet, paramSet)
                .setConverters(stateSchema)
                .build();
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it stores the mode and notifies
     * listeners, which also marks the object modified. No lock is taken.
     */
    public void setStateType(GreenAmptParameter parameter, GridType type) {
        if (stateStore.getMode(parameter) == type) {
            return;
        }

        stateStore.setMode(parameter, type);
        notifyStateTypeChanged(parameter);
    }

    /**
     * Suppose the current name is "A" and "B" is requested while the parameter is in another mode.
     * The mode first becomes STATE_GRID, with a type notification. The grid "B" is then looked up
     * in the project grid data by the parameter's format and stored, a grid notification follows,
     * and the result is 0. Requesting "A" again returns -1 and notifies nobody.
     */
    private int setGrid(GreenAmptParameter parameter, String name) {
        var curName = stateStore.getSourceName(parameter);

        if (name == null || Objects.equals(curName, name)) {
            return -1;
        }

        if (stateStore.getMode(parameter) != GridType.STATE_GRID) {
            setStateType(parameter, GridType.STATE_GRID);
        }

        CropGrid grid = ProjectDataRegistry.getGridData().get(name, parameter.getFormat());
        stateStore.setStateGrid(parameter, grid);
        notifyGridChanged(parameter);
        return 0;
    }

    /**
     * Chooses one adapter callback for each parameter and passes it the new mode. The default case
     * is a no-op task, but notifyListeners still marks the object modified.
     */
    private void notifyStateTypeChanged(GreenAmptParameter parameter) {
        var type = stateStore.getMode(parameter);
        Consumer<BasinLossAdapter> task;

        switch (parameter) {
            case INITIAL_CONTENT:
                task = (a) -> a.onCurveNumberTypeCleared(type);
                break;

            case SATURATED_CONTENT:
                task = (a) -> a.onCurveNumberTypeRenamed(type);
                break;

            case MOISTURE_DEFICIT:
                task = (a) -> a.onCurveNumberTypeValidated(type);
                break;

            case WETTING_FRONT_SUCTION:
                task = (a) -> a.onCurveNumberTypeAdded(type);
                break;

            case HYDRAULIC_CONDUCTIVITY:
                task = (a) -> a.onCurveNumberTypeRemoved(type);
                break;

            case PERCENT_IMPERVIOUS:
                task = (a) -> a.onCurveNumberTypeLoaded(type);
                break;

            default:
                task = (a) -> {
                };
                break;
        }

        notifyListeners(task);
    }

    /**
     * Passes the new grid name to the adapter callback chosen for each parameter, following the
     * same scheme as the type notification above.
     */
    private void notifyGridChanged(GreenAmptParameter parameter) {
        var name = stateStore.getSourceName(parameter);
        Consumer<BasinLossAdapter> task;

        switch (parameter) {
            case INITIAL_CONTENT:
                task = (a) -> a.onCurveNumberGridCleared(name);
                break;

            case SATURATED_CONTENT:
                task = (a) -> a.onCurveNumberGridRenamed(name);
                break;

            case MOISTURE_DEFICIT:
                task = (a) -> a.onCurveNumberGridValidated(name);
                break;

            case WETTING_FRONT_SUCTION:
                task = (a) -> a.onCurveNumberGridAdded(name);
                break;

            case HYDRAULIC_CONDUCTIVITY:
                task = (a) -> a.onCurveNumberGridRemoved(name);
                break;

            case PERCENT_IMPERVIOUS:
                task = (a) -> a.onCurveNumberGridLoaded(name);
                break;

            default:
                task = (a) -> {
                };
                break;
        }

        notifyListeners(task);
    }

    /**
     * Maps cells to their locations in array order, so the returned values line up with the cells
     * given.
     */
    @Override
    public double[] getValues(Descriptor parameter, GridCell[] cells) {
        var locations = Arrays.stream(cells)
                .map(GridCell::getLocation)
                .toArray(Element2[]::new);

        return getValuesFor(stateStore, parameter, locations);
    }

    /**
     * Reports whether the store persists the given parameter.
     */
    public boolean supports(Descriptor parameter) {
        return stateStore.isPersisted(parameter);
    }

    /**
     * Ties the data set to the basin model's file location and a fixed table name.
     */
    private DataSourceFactory createLossDataSet() {
        return DataSourceFactory.create(getLossTypeName(), "gridded_green_ampt_loss");
    }

    private String getLossTypeName() {
        return BasinFileLocator.locate(subbasin.getBasinModel()).toString();
    }

    /**
     * Creates one DOUBLE column per state parameter, in the order getStateParameters lists them.
     */
    private static ColumnDef[] createParameters() {
        return getStateParameters().stream()
                .map(p -> ColumnDef.of(p, JDBCType.DOUBLE))
                .toArray(ColumnDef[]::new);
    }

    private static TableSchema createParameterSet() {
        return TableSchema.create(GridCellIdentifier.class,
                createParameters());
    }

    /**
     * Records a secondary unit and a primary unit for each state parameter, for use by the store's
     * converters.
     */
    private static UnitConverters createStateSchema() {
        var builder = UnitConverters.builder();
        for (var param : getStateParameters()) {
            builder.withSecondaryUnit(param, param.getUnit2());
            builder.withPrimaryUnit(param, param.getUsUnit());
        }

        return builder.build();
    }

    /**
     * Returns an immutable list with a fixed order. That order sets the column order and the
     * iteration order in registerSources, validate and copyFrom.
     */
    private static List<GreenAmptParameter> getStateParameters() {
        return List.of(
                GreenAmptParameter.INITIAL_CONTENT,
                GreenAmptParameter.SATURATED_CONTENT,
                GreenAmptParameter.MOISTURE_DEFICIT,
                GreenAmptParameter.WETTING_FRONT_SUCTION,
                GreenAmptParameter.HYDRAULIC_CONDUCTIVITY,
                GreenAmptParameter.PERCENT_IMPERVIOUS);
    }

    /**
     * Marks the object modified before running the task on each adapter listener.
     */
    private void notifyListeners(Consumer<BasinLossAdapter> task) {
        markModified();
        getListeners().forEach(task);
    }

    /**
     * Returns a new list holding only the listeners that are BasinLossAdapter instances, cast to
     * that type.
     */
    private List<BasinLossAdapter> getListeners() {
        return listeners.stream()
                .filter(BasinLossAdapter.class::isInstance)
                .map(BasinLossAdapter.class::cast)
                .toList();
    }
}
