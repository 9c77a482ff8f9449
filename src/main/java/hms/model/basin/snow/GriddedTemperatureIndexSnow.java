/*
 * Runs a gridded temperature index snow method for one subbasin. It keeps five starting snow
 * states: snow water equivalent, cold content, liquid water, cold content ATI and melt rate ATI.
 * Each state comes from a built-in default, a constant value or a named grid, and optional
 * elevation and interception grids sit beside them. onBasinEvent receives the subbasin's grid
 * cells, and applyToBasins hands this object to each cell's configureSnow. On every apply step the
 * states are written into each cell's GridCellTemperatureIndex model, and applyChange folds the
 * cells back into area-weighted averages for the output series. Setters for modes, grid names and
 * constants mark the method changed and push the change to every StateListener among its
 * listeners.
 */
package hms.model.basin.snow;

import hec.heclib.grid.HRAP;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.grid.FloatGrid;
import hms.grid.GridDefinition;
import hms.model.ChoiceParameter;
import hms.model.Choice;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.Basin2;
import hms.model.basin.BasinBase;
import hms.model.basin.Subbasin;
import hms.model.basin.SubbasinCellSet;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.model.met.MetModel;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.temperature.AirTemperatureType;
import hms.util.DateFormatter;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Logger;

public class GriddedTemperatureIndexSnow extends BandedSnowBase implements BasinParameters {
    private static final Logger LOGGER = Logger.getLogger(GriddedTemperatureIndexSnow.class.getName());
    /**
     * Shared mode templates, each starting at DEFAULT_VALUE. Instances build their own
     * ChoiceParameter from them in the constructors, so setting a mode on one subbasin works on
     * that subbasin's own object.
     */
    private static final ChoiceParameter sweInitialState
        = new ChoiceParameter(SnowParameterType.SWE_INITIAL_TYPE, InitialValueMode.DEFAULT_VALUE);
    private static final ChoiceParameter ccInitialState
        = new ChoiceParameter(SnowParameterType.CC_INITIAL_TYPE, InitialValueMode.DEFAULT_VALUE);
    private static final ChoiceParameter liquidInitialState
        = new ChoiceParameter(SnowParameterType.LIQUID_INITIAL_TYPE, InitialValueMode.DEFAULT_VALUE);
    private static final ChoiceParameter ccAtiInitialState
        = new ChoiceParameter(SnowParameterType.CC_ATI_INITIAL_TYPE, InitialValueMode.DEFAULT_VALUE);
    private static final ChoiceParameter meltAtiInitialState
        = new ChoiceParameter(SnowParameterType.MELT_ATI_INITIAL_TYPE, InitialValueMode.DEFAULT_VALUE);

    // Constant state values:
    private static final ModelParameter sweConstantValue =
            new ModelParameter(SnowParameterType.CONSTANT_SWE_VALUE,
                    new ParameterValue(0.0, 254000.0, 4, UnitDimension.LENGTH_SHORT,
                            "MM", "IN"));
    /**
     * Like the SWE template above, this is a class-wide template that each instance copies; the
     * first constructor tags its copy with the subbasin index.
     */
    private static final ModelParameter ccConstantValue =
            new ModelParameter(SnowParameterType.CONSTANT_CC_VALUE,
                    new ParameterValue(-254.0, 0.0, 4, UnitDimension.LENGTH_SHORT,
                            "MM", "IN"));
    private static final ModelParameter liquidConstantValue =
            new ModelParameter(SnowParameterType.CONSTANT_LIQUID_VALUE,
                    new ParameterValue(0.0, 10.0, 4, UnitDimension.NON_DIMENSIONAL,
                            "%", "%"));
    private static final ModelParameter ccAtiConstantValue =
            new ModelParameter(SnowParameterType.CONSTANT_CCATI_VALUE,
                    new ParameterValue(
                            -31.6667,
                            10.0, 4, UnitDimension.TEMPERATURE, "C", "F"));
    private static final ModelParameter meltAtiConstantValue =
            new ModelParameter(SnowParameterType.CONSTANT_MELTATI_VALUE,
                    new ParameterValue(
                            -17.7778,
                            1000.0, 4, UnitDimension.OTHER_DIMENSION, "DEG C-DAY", "DEG F-DAY"));
    /**
     * Lookup table for findParameter. The static block below fills it once at class load with the
     * constant-value templates and the mode choices, and findParameter returns a result only for
     * entries that are ModelParameter instances.
     */
    private static final List<Parameter<?>> PARAMETERS = new ArrayList<>();

    static {
        PARAMETERS.add(sweConstantValue);
        PARAMETERS.add(ccConstantValue);
        PARAMETERS.add(liquidConstantValue);
        PARAMETERS.add(ccAtiConstantValue);
        PARAMETERS.add(ccAtiConstantValue);
        PARAMETERS.add(meltAtiConstantValue);
        PARAMETERS.add(sweInitialState);
        PARAMETERS.add(ccInitialState);
        PARAMETERS.add(liquidInitialState);
        PARAMETERS.add(ccAtiInitialState);
        PARAMETERS.add(meltAtiInitialState);
    }

    /**
     * Per-instance mode of each state. updateForTime, validate, writeReport and the three
     * parameter-list methods all branch on these values.
     */
    private final ChoiceParameter sweState;
    private final ChoiceParameter ccState;
    private final ChoiceParameter liquidState;
    private final ChoiceParameter ccAtiState;
    private final ChoiceParameter meltAtiState;
    /**
     * Grid names as entered, read through the synchronized getters. Setting them through the
     * setters also rebinds the matching GridDataBinding field and notifies listeners, while the
     * copy constructor assigns these fields directly.
     */
    String sweGridName;
    String ccGridName;
    String liquidGridName;
    String ccAtiGridName;
    String meltAtiGridName;
    /**
     * Per-subbasin constant values built from the static templates. updateForTime uses each one
     * only when the matching mode is CONSTANT_VALUE.
     */
    private final ModelParameter sweConstant;
    private final ModelParameter ccConstant;
    private final ModelParameter liquidConstant;
    private final ModelParameter ccAtiConstant;
    private final ModelParameter meltAtiConstant;
    private String interceptionGridName;
    private String elevationGridName;
    /**
     * Bindings to the named grids. The grid name setters create one only when the registry finds a
     * grid of the right type, and release it in dispose or when the name changes. The state
     * loaders read grids through getGridInfo lookups, not through these bindings.
     */
    private GridDataBinding elevationGrid;
    private GridDataBinding ccGrid;
    private GridDataBinding ccAtiGrid;
    private GridDataBinding interceptionGrid;
    private GridDataBinding liquidGrid;
    private GridDataBinding meltAtiGrid;
    private GridDataBinding sweGrid;
    /**
     * Set by onBasinEvent. Every method that walks the cells reads it through getBasins, so until
     * onBasinEvent has run the list is null and those loops throw NullPointerException.
     */
    private List<BasinBase> basins; /* List of grid cells in the subbasin */
    private HRAP gridExtent = new HRAP();
    private HRAP gridOrigin = new HRAP();
    /**
     * Starts true so the first applyToBasins does its work. onBasinEvent raises it again, and a
     * fully successful applyToBasins clears it.
     */
    private boolean needsCompute = true;
    /**
     * Listener on the project grid data, created by initDataObserver in both constructors;
     * renameGrid forwards to it and dispose detaches it.
     */
    private DataListener dataObserver;

    /**
     * Builds a fresh method for a subbasin. Mode choices are copied from the static templates, and
     * each constant is tagged with the subbasin's index so every subbasin holds its own values.
     */
    public GriddedTemperatureIndexSnow(Subbasin subbasin) {
        super(subbasin);
        // The setup runs with initializing set, and the flag is cleared only after the grid data
        // listener exists.
        setInitializing(true);
        int index = subbasin.getIndex();
        sweState = new ChoiceParameter(sweInitialState);
        ccState = new ChoiceParameter(ccInitialState);
        liquidState = new ChoiceParameter(liquidInitialState);
        ccAtiState = new ChoiceParameter(ccAtiInitialState);
        meltAtiState = new ChoiceParameter(meltAtiInitialState);
        sweConstant = new ModelParameter(sweConstantValue, index);
        ccConstant = new ModelParameter(ccConstantValue, index);
        liquidConstant = new ModelParameter(liquidConstantValue, index);
        ccAtiConstant = new ModelParameter(ccAtiConstantValue, index);
        meltAtiConstant = new ModelParameter(meltAtiConstantValue, index);
        // Modes are set on the ChoiceParameter objects directly rather than through
        // setSweStateType and its siblings, so nothing is propagated to listeners during
        // construction.
        sweState.setValue(InitialValueMode.DEFAULT_VALUE);
        ccState.setValue(InitialValueMode.DEFAULT_VALUE);
        liquidState.setValue(InitialValueMode.DEFAULT_VALUE);
        ccState.setValue(InitialValueMode.DEFAULT_VALUE);
        meltAtiState.setValue(InitialValueMode.DEFAULT_VALUE);
        initDataObserver();
        setInitializing(false);
    }

    /**
     * Copies another instance's modes, constant values and grid names for a new subbasin. The grid
     * names go straight into the fields, so no GridDataBinding is created and no listener is told;
     * the constants are copied with the one-argument ModelParameter constructor, without the
     * subbasin index the other constructor passes.
     */
    public GriddedTemperatureIndexSnow(
            GriddedTemperatureIndexSnow other,
            Subbasin subbasin) {
        super(other, subbasin);
        sweState = new ChoiceParameter(other.getSweState());
        ccState = new ChoiceParameter(other.getCcState());
        liquidState = new ChoiceParameter(other.getLiquidState());
        ccAtiState = new ChoiceParameter(other.getCcAtiState());
        meltAtiState = new ChoiceParameter(other.getMeltAtiState());
        sweState.setValue(other.getSweStateType());
        ccState.setValue(other.getCcStateType());
        liquidState.setValue(other.getLiquidStateType());
        ccAtiState.setValue(other.getCcAtiStateType());
        meltAtiState.setValue(other.getMeltAtiStateType());
        sweConstant = new ModelParameter(other.getSweValueParam());
        ccConstant = new ModelParameter(other.getCcValueParam());
        liquidConstant = new ModelParameter(other.getLiquidValueParam());
        ccAtiConstant = new ModelParameter(other.getCcAtiValueParam());
        meltAtiConstant =
                new ModelParameter(other.getMeltAtiValueParam());
        sweGridName = other.getSweGridName();
        ccGridName = other.getCcGridName();
        liquidGridName = other.getLiquidGridName();
        ccAtiGridName = other.getCcAtiGridName();
        meltAtiGridName = other.getMeltAtiGridName();
        interceptionGridName = other.getInterceptionGridName();
        elevationGridName = other.getElevationGridName();
        initDataObserver();
    }

    private ChoiceParameter getSweState() {
        return sweState;
    }

    private ChoiceParameter getCcState() {
        return ccState;
    }

    private ChoiceParameter getCcAtiState() {
        return ccAtiState;
    }

    private ChoiceParameter getLiquidState() {
        return liquidState;
    }

    private ChoiceParameter getMeltAtiState() {
        return meltAtiState;
    }

    private ModelParameter getSweValueParam() {
        return sweConstant;
    }

    private ModelParameter getCcValueParam() {
        return ccConstant;
    }

    private ModelParameter getLiquidValueParam() {
        return liquidConstant;
    }

    public ModelParameter getCcAtiValueParam() {
        return ccAtiConstant;
    }

    private ModelParameter getMeltAtiValueParam() {
        return meltAtiConstant;
    }

    /**
     * Each instance gets its own listener on the project grid data registry; dispose detaches it
     * again.
     */
    private void initDataObserver() {
        dataObserver = new GriddedTempIndexListener(this, ProjectDataRegistry.getGridData());
    }

    /**
     * Releases each grid binding that exists and detaches the grid data listener before the base
     * class cleanup. Each field is set to null afterwards, so a second call skips them.
     */
    @Override
    public void dispose() {
        if (ccAtiGrid != null) {
            ccAtiGrid.dispose();
            ccAtiGrid = null;
        }

        if (ccGrid != null) {
            ccGrid.dispose();
            ccGrid = null;
        }

        if (elevationGrid != null) {
            elevationGrid.dispose();
            elevationGrid = null;
        }

        if (interceptionGrid != null) {
            interceptionGrid.dispose();
            interceptionGrid = null;
        }

        if (liquidGrid != null) {
            liquidGrid.dispose();
            liquidGrid = null;
        }

        if (meltAtiGrid != null) {
            meltAtiGrid.dispose();
            meltAtiGrid = null;
        }

        if (sweGrid != null) {
            sweGrid.dispose();
            sweGrid = null;
        }

        if (dataObserver != null) {
            dataObserver.detach();
            dataObserver = null;
        }

        super.dispose();
    }

    /**
     * Counts configuration errors and reports each one to the display list; the base class's count
     * is added at the end. For each of the five states, CONSTANT_VALUE mode checks the stored
     * value, INITIAL_GRID mode checks that a grid name is set and that the registry has a valid
     * grid for it, and DEFAULT_VALUE needs nothing. For example, a SWE grid name the registry
     * cannot find adds 1 to the count but yields two messages: 21469 from getSweGrid and 21481
     * here.
     */
    @Override
    public int validate() {
        int errorCount = 0;
        Subbasin subbasin = getSubbasin();
        Object[] errData = {subbasin.getName()};
        MetModel met = subbasin.getMetModel();

        // Snow computation needs both precipitation and air temperature from the meteorologic
        // model; either one set to none counts as an error.
        if (met.getPrecip().getMethodType().equals(PrecipMethodType.NONE_PRECIP)) {
            reportError(21451,
                    errData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        if (met.getTemperatureType().equals(AirTemperatureType.NO_TEMPERATURE)) {
            reportError(21453,
                    errData, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCount++;
        }

        Choice sweCh = sweState.getValue();

        if (sweCh == InitialValueMode.CONSTANT_VALUE) {
            ParameterValue pv = getSweValue();

            // An invalid value gets the first message. A valid value with a nonzero error code
            // gets the second, so each state adds at most one error in constant mode.
            if (!pv.isValid()) {
                reportError(21520,
                        new Object[]{subbasin.getName()}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                errorCount++;
            } else if (pv.getErrorCode() != 0) {
                reportError(21521,
                        new Object[]{subbasin.getName()}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                errorCount++;
            }
        } else if (sweCh == InitialValueMode.INITIAL_GRID) {
            String set = getSweGridName();

            // A blank name is reported without looking up a grid, so only one message results in
            // that case.
            if (set == null || set.isBlank()) {
                reportError(21459,
                        null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            } else {
                // getSweGrid reports its own error when it returns null. The check below also
                // catches a grid that was found but is not valid.
                TimeStamp gr = getSweGrid();

                if (gr == null || !gr.isValid()) {
                    reportError(21481,
                            new Object[]{set}, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
            }
        }

        Choice ccCh = ccState.getValue();

        // Same checks as for SWE, here for cold content. The invalid-value message carries no
        // subbasin name, unlike the error-code message.
        if (ccCh == InitialValueMode.CONSTANT_VALUE) {
            ParameterValue pv = getCcValue();

            if (!pv.isValid()) {
                reportError(21522,
                        null, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                errorCount++;
            } else if (pv.getErrorCode() != 0) {
                reportError(21523,
                        new Object[]{subbasin.getName()}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                errorCount++;
            }
        } else if (ccCh == InitialValueMode.INITIAL_GRID) {
            String ccgns = getCcGridName();

            if (ccgns == null || ccgns.isBlank()) {
                reportError(21454,
                        null, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                errorCount++;
            } else {
                TimeStamp ccgr = getColdContentGrid();

                if (ccgr == null || !ccgr.isValid()) {
                    reportError(21476,
                            new Object[]{ccgns}, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
            }
        }

        Choice liquidCh = liquidState.getValue();

        // Liquid water follows the same pattern; the blank-name case uses its own message.
        if (liquidCh == InitialValueMode.CONSTANT_VALUE) {
            ParameterValue pv = getLiquidValue();

            if (!pv.isValid()) {
                reportError(
                        21524, null, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                errorCount++;
            } else if (pv.getErrorCode() != 0) {
                reportError(
                        21525, new Object[]{subbasin.getName()},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            }
        } else if (liquidCh == InitialValueMode.INITIAL_GRID) {
            String lqgns = getLiquidGridName();

            if (lqgns == null || lqgns.isBlank()) {
                reportError(
                        21457, null,
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            } else {
                TimeStamp lqgr = getLiquidWaterGrid();

                if (lqgr == null || !lqgr.isValid()) {
                    reportError(21479,
                            new Object[]{lqgns}, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
            }
        }

        Choice ccAtiCh = ccAtiState.getValue();

        // Cold content ATI follows the same pattern.
        if (ccAtiCh == InitialValueMode.CONSTANT_VALUE) {
            ParameterValue pv = getCcAtiValue();

            if (!pv.isValid()) {
                reportError(21526,
                        null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            } else if (pv.getErrorCode() != 0) {
                reportError(21527,
                        new Object[]{subbasin.getName()}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                errorCount++;
            }
        } else if (ccAtiCh == InitialValueMode.INITIAL_GRID) {
            String ccagns = getCcAtiGridName();

            if (ccagns == null || ccagns.isBlank()) {
                reportError(
                        21455, null,
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            } else {
                TimeStamp ccagr = getColdContentAtiGrid();

                if (ccagr == null || !ccagr.isValid()) {
                    reportError(21477,
                            new Object[]{ccagns}, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
            }
        }

        Choice meltAtiCh = meltAtiState.getValue();

        // Melt rate ATI follows the same pattern, the last of the five states.
        if (meltAtiCh == InitialValueMode.CONSTANT_VALUE) {
            ParameterValue pv = getMeltAtiValue();

            if (!pv.isValid()) {
                reportError(21528,
                        null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            } else if (pv.getErrorCode() != 0) {
                reportError(21529,
                        new Object[]{subbasin.getName()}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                errorCount++;
            }
        } else if (meltAtiCh == InitialValueMode.INITIAL_GRID) {
            String mtgns = getMeltAtiGridName();

            if (mtgns == null || mtgns.isBlank()) {
                reportError(21458, null,
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCount++;
            } else {
                TimeStamp mtgr = getMeltRateAtiGrid();

                if (mtgr == null || !mtgr.isValid()) {
                    reportError(21480,
                            new Object[]{mtgns}, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    errorCount++;
                }
            }
        }

        return (errorCount + super.validate());
    }

    @Override
    public SnowMethod getElementType() {
        return (SnowMethod.GRIDDED_TEMPERATURE_INDEX);
    }

    @Override
    public boolean isActive() {
        return (false);
    }

    @Override
    public boolean isValid() {
        return (true);
    }

    /**
     * Registers a GageReference for each grid name that is set, tagged with that grid's data type,
     * after the base class adds its own paths. Names that are null or empty add nothing.
     * Objects.requireNonNull throws NullPointerException for a null dataSource, but only once at
     * least one name is set.
     */
    @Override
    public void addInputPaths(
            DataSource2 dataSource) {
        super.addInputPaths(dataSource);
        String gridName = getCcAtiGridName();

        if (gridName != null && gridName.length() > 0) {
            Objects.requireNonNull(dataSource).addRecord(
                    new GageReference(dataSource, gridName,
                            DataType.COLD_CONTENT_ATI));
        }

        gridName = getCcGridName();

        if (gridName != null && gridName.length() > 0) {
            Objects.requireNonNull(dataSource).addRecord(
                    new GageReference(dataSource, gridName,
                            DataType.COLD_CONTENT));
        }

        gridName = getElevationGridName();

        if (gridName != null && gridName.length() > 0) {
            Objects.requireNonNull(dataSource).addRecord(
                    new GageReference(dataSource, gridName,
                            DataType.ELEVATION));
        }

        gridName = getInterceptionGridName();

        if (gridName != null && gridName.length() > 0) {
            Objects.requireNonNull(dataSource).addRecord(
                    new GageReference(dataSource, gridName,
                            DataType.STORAGE_CAPACITY));
        }

        gridName = getLiquidGridName();

        if (gridName != null && gridName.length() > 0) {
            Objects.requireNonNull(dataSource).addRecord(
                    new GageReference(dataSource, gridName,
                            DataType.LIQUID_WATER_CONTENT));
        }

        gridName = getMeltAtiGridName();

        if (gridName != null && gridName.length() > 0) {
            Objects.requireNonNull(dataSource).addRecord(
                    new GageReference(dataSource, gridName,
                            DataType.MELT_RATE_ATI));
        }

        gridName = getSweGridName();

        if (gridName != null && gridName.length() > 0) {
            Objects.requireNonNull(dataSource).addRecord(
                    new GageReference(dataSource, gridName,
                            DataType.SNOW_WATER_EQUIVALENT));
        }
    }

    /**
     * Takes the subbasin's cell set and configures the cells. The fields are assigned before the
     * check, so basins already holds the new list when the check throws.
     */
    @Override
    public void onBasinEvent(SubbasinCellSet inputs) {
        basins = inputs.getCells();
        int basin_size = basins.size();
        double v = inputs.getTotalCellValue();
        gridExtent = inputs.getMinCorner();
        gridOrigin = inputs.getMaxCorner();

        // A set with no cells, or with a total cell value of exactly zero, cannot be configured
        // and throws ModelException2.
        if (basin_size == 0 || v == 0) {
            throw new ModelException2();
        }

        // Raised so that applyToBasins reruns even after an earlier successful pass.
        needsCompute = true;
        applyToBasins();
    }

    private List<BasinBase> getBasins() {
        return (basins);
    }

    /**
     * Hands this method to each cell's configureSnow, once per needsCompute cycle. If a cell
     * throws ModelException2, error 21501 is reported with this method's name and the exception is
     * rethrown. The flag then stays true, so the next call starts again from the first cell.
     */
    public void applyToBasins() {
        if (!needsCompute) {
            return;
        }

        List<BasinBase> bl = getBasins();

        try {
            for (BasinBase bb : bl) {
                if (needsCompute) {
                    bb.configureSnow(this);
                }
            }
        } catch (
                ModelException2 mce) {
            Object[] errArr = {getName()};
            ErrorProcessor.notifyError(21501,
                    errArr, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw (mce);
        }

        // Reached only when every cell succeeded; later calls return at once until onBasinEvent
        // raises the flag again.
        needsCompute = false;
    }

    /**
     * Default cold content is 0 in every cell's snow model. Each cell's snow model must be a
     * GridCellTemperatureIndex, or the cast throws ClassCastException.
     */
    private void setCcDefault() {
        List<BasinBase> bl = getBasins();

        for (BasinBase bb : bl) {
            GridCellTemperatureIndex ti = (GridCellTemperatureIndex) bb.getSnowModel();
            ti.setColdContent(0);
        }
    }

    /**
     * Samples the cold content grid at the given time and writes each cell's value into its snow
     * model. Cells whose value is no-data get 0 and are counted. If any were counted, it returns
     * -1 after error 21513 when the meteorologic model is not usable, and otherwise returns 0
     * after warning 21503. For example, 3 no-data cells out of 40 produce a warning with the
     * arguments "3", "40" and the method name.
     */
    private int loadColdContent(LocalDateTime dt, TimeStamp grid) {
        List<BasinBase> bl = getBasins();
        int cw = bl.size();
        int errCount = 0;
        // The grid is sampled once for the whole pass, and each cell's element is then located in
        // the sample's grid definition.
        FloatGrid fgr = grid.samplesAt(DateFormatter.toZonedDateTime(dt), 1);
        GridDefinition hd = fgr.getGrid();

        for (BasinBase bb : bl) {
            GridCellTemperatureIndex ti = (GridCellTemperatureIndex) bb.getSnowModel();
            hms.model.Element2 el = bb.getElement();
            int i = hd.indexOfLocation(el);
            double cc = fgr.getValue(i, 1);

            if (fgr.isNoData(cc)) {
                errCount++;
                cc = 0;
            }

            ti.setColdContent(cc);

            // A Basin2 cell also holds a reach model of the same type, and it receives the same
            // value as the snow model.
            if (bb instanceof Basin2 kb) {
                ti = (GridCellTemperatureIndex) kb.getReachModel();
                ti.setColdContent(cc);
            }
        }

        if (errCount > 0) {
            // Missing cells become fatal only when the meteorologic model reports itself not
            // usable; otherwise they are tolerated and the zero fill stands.
            if (!getSubbasin().getMetModel().isUsable()) {
                ErrorProcessor.notifyError(21513,
                        new Object[]{getName()}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                return (-1);
            }

            Object[] eo = {
                    (Integer.toString(errCount)), (Integer.toString(cw)),
                    getName()
            };
            ErrorProcessor.notifyError(21503,
                    eo, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        return (0);
    }

    /**
     * Default cold content ATI is 32 rather than 0. loadColdContentAti also puts 32 in no-data
     * cells, so a gap in that grid yields the default value.
     */
    private void setCcAtiDefault() {
        List<BasinBase> bl = getBasins();

        for (BasinBase bb : bl) {
            GridCellTemperatureIndex ti = (GridCellTemperatureIndex) bb.getSnowModel();
            ti.setColdContentAti(32);
        }
    }

    /**
     * Same sampling, Basin2 handling and fallback as loadColdContent, with 32 for no-data cells
     * and messages 21514 and 21504.
     */
    private int loadColdContentAti(LocalDateTime dt, TimeStamp stamp) {
        List<BasinBase> bl = getBasins();
        int cw = bl.size();
        int errCount = 0;
        FloatGrid fgr = stamp.samplesAt(DateFormatter.toZonedDateTime(dt), 1);
        GridDefinition hd = fgr.getGrid();

        for (BasinBase bb : bl) {
            GridCellTemperatureIndex ti = (GridCellTemperatureIndex) bb.getSnowModel();
            hms.model.Element2 el = bb.getElement();
            int i = hd.indexOfLocation(el);
            double temp = fgr.getValue(i, 1);

            if (fgr.isNoData(temp)) {
                errCount++;
                temp = 32;
            }

            ti.setColdContentAti(temp);

            if (bb instanceof Basin2 kb) {
                ti = (GridCellTemperatureIndex) kb.getReachModel();
                ti.setColdContentAti(temp);
            }
        }

        if (errCount > 0) {
            if (!getSubbasin().getMetModel().isUsable()) {
                ErrorProcessor.notifyError(21514,
                        new Object[]{getName()}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                return (-1);
            }

            Object[] eo = {
                    (Integer.toString(errCount)), (Integer.toString(cw)),
                    getName()
            };
            ErrorProcessor.notifyError(21504,
                    eo, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        return (0);
    }

    /**
     * Zeroes interception in every cell. updateForTime calls this just before loadInterception,
     * which then writes every cell again.
     */
    private void setInterceptionDefault() {
        List<BasinBase> bl = getBasins();

        for (BasinBase bb : bl) {
            GridCellTemperatureIndex ti = (GridCellTemperatureIndex) bb.getSnowModel();
            ti.setInterception(0);
        }
    }

    /**
     * Interception is the one loader that accepts a null grid. In that case no sample is taken,
     * every cell gets 0 and no message is sent, because the reporting block runs only for a
     * non-null grid. With a grid, cells holding the sentinel get 0 and are counted, and the usable
     * check then chooses between error 21515 with -1 and warning 21505 with 0.
     */
    private int loadInterception(LocalDateTime dt, TimeStamp grid) {
        List<BasinBase> bl = getBasins();
        int cw = bl.size();
        int errCount = 0;
        ZonedDateTime stamp = DateFormatter.toZonedDateTime(dt);
        // Optional turns a missing grid into a null sample instead of calling samplesAt on null.
        FloatGrid fgr = Optional.ofNullable(grid)
                .map(tStamp -> tStamp.samplesAt(stamp, 1))
                .orElse(null);

        for (BasinBase bb : bl) {
            GridCellTemperatureIndex ti = (GridCellTemperatureIndex) bb.getSnowModel();
            hms.model.Element2 el = bb.getElement();
            // Starts at the sentinel, so a cell that is never read because there is no grid falls
            // into the zero branch below. Here no-data is recognised only as exactly
            // -Float.MAX_VALUE, not through isNoData.
            double cc = -Float.MAX_VALUE;

            if (fgr != null) {
                GridDefinition hd = fgr.getGrid();
                int i = hd.indexOfLocation(el);
                cc = fgr.getValue(i, 1);
            }

            if (cc == -Float.MAX_VALUE) {
                cc = 0;
                errCount++;
            }

            ti.setInterception(cc);

            if (bb instanceof Basin2 kb) {
                ti = (GridCellTemperatureIndex) kb.getReachModel();
                ti.setInterception(cc);
            }
        }

        if (grid != null && errCount > 0) {
            if (!getSubbasin().getMetModel().isUsable()) {
                ErrorProcessor.notifyError(21515,
                        new Object[]{getName()}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                return (-1);
            }

            Object[] eo = {
                    (Integer.toString(errCount)), (Integer.toString(cw)),
                    getName()
            };
            ErrorProcessor.notifyError(21505,
                    eo, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        return (0);
    }

    /**
     * Default liquid water is 0 in every cell.
     */
    private void setLiquidDefault() {
        List<BasinBase> bl = getBasins();

        for (BasinBase bb : bl) {
            GridCellTemperatureIndex ti = (GridCellTemperatureIndex) bb.getSnowModel();
            ti.setLiquidWater(0);
        }
    }

    /**
     * Same pattern as loadColdContent: no-data cells become 0, with messages 21516 or 21506.
     */
    private int loadLiquidWater(LocalDateTime dt, TimeStamp stamp) {
        List<BasinBase> bl = getBasins();
        int cw = bl.size();
        int errCount = 0;
        FloatGrid fgr = stamp.samplesAt(DateFormatter.toZonedDateTime(dt), 1);
        GridDefinition hd = fgr.getGrid();

        for (BasinBase bb : bl) {
            GridCellTemperatureIndex ti = (GridCellTemperatureIndex) bb.getSnowModel();
            hms.model.Element2 el = bb.getElement();
            int i = hd.indexOfLocation(el);
            double lq = fgr.getValue(i, 1);

            if (fgr.isNoData(lq)) {
                errCount++;
                lq = 0;
            }

            ti.setLiquidWater(lq);

            if (bb instanceof Basin2 kb) {
                ti = (GridCellTemperatureIndex) kb.getReachModel();
                ti.setLiquidWater(lq);
            }
        }

        if (errCount > 0) {
            if (!getSubbasin().getMetModel().isUsable()) {
                ErrorProcessor.notifyError(21516,
                        new Object[]{getName()}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                return (-1);
            }

            Object[] eo = {
                    (Integer.toString(errCount)), (Integer.toString(cw)),
                    getName()
            };
            ErrorProcessor.notifyError(21506,
                    eo, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        return (0);
    }

    /**
     * Default melt rate ATI is 0 in every cell.
     */
    private void setMeltAtiDefault() {
        List<BasinBase> bl = getBasins();

        for (BasinBase bb : bl) {
            GridCellTemperatureIndex ti = (GridCellTemperatureIndex) bb.getSnowModel();
            ti.setMeltRateAti(0);
        }
    }

    /**
     * Same pattern as loadColdContent: no-data cells become 0, with messages 21517 or 21507.
     */
    private int loadMeltAti(LocalDateTime dt, TimeStamp stamp) {
        List<BasinBase> bl = getBasins();
        int cw = bl.size();
        int errCount = 0;
        FloatGrid fgr = stamp.samplesAt(DateFormatter.toZonedDateTime(dt), 1);
        GridDefinition hd = fgr.getGrid();

        for (BasinBase bb : bl) {
            GridCellTemperatureIndex ti = (GridCellTemperatureIndex) bb.getSnowModel();
            hms.model.Element2 el = bb.getElement();
            int i = hd.indexOfLocation(el);
            double temp = fgr.getValue(i, 1);

            if (fgr.isNoData(temp)) {
                errCount++;
                temp = 0;
            }

            ti.setMeltRateAti(temp);

            if (bb instanceof Basin2 kb) {
                ti = (GridCellTemperatureIndex) kb.getReachModel();
                ti.setMeltRateAti(temp);
            }
        }

        if (errCount > 0) {
            if (!getSubbasin().getMetModel().isUsable()) {
                ErrorProcessor.notifyError(21517,
                        new Object[]{getName()}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                return (-1);
            }

            Object[] eo = {
                    (Integer.toString(errCount)), (Integer.toString(cw)),
                    getName()
            };
            ErrorProcessor.notifyError(21507,
                    eo, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        return (0);
    }

    /**
     * Default snow water equivalent is 0 in every cell.
     */
    private void setSweDefault() {
        List<BasinBase> bl = getBasins();

        for (BasinBase bb : bl) {
            GridCellTemperatureIndex ti = (GridCellTemperatureIndex) bb.getSnowModel();
            ti.setSwe(0);
        }
    }

    /**
     * Same pattern as loadColdContent: no-data cells become 0, with messages 21518 or 21508.
     */
    private int loadSwe(LocalDateTime dt, TimeStamp grid) {
        List<BasinBase> bl = getBasins();
        int cw = bl.size();
        int errCount = 0;
        FloatGrid fgr = grid.samplesAt(DateFormatter.toZonedDateTime(dt), 1);
        GridDefinition hd = fgr.getGrid();

        for (BasinBase bb : bl) {
            GridCellTemperatureIndex ti = (GridCellTemperatureIndex) bb.getSnowModel();
            hms.model.Element2 el = bb.getElement();
            int i = hd.indexOfLocation(el);
            double sw = fgr.getValue(i, 1);

            if (fgr.isNoData(sw)) {
                errCount++;
                sw = 0;
            }

            ti.setSwe(sw);

            if (bb instanceof Basin2 kb) {
                ti = (GridCellTemperatureIndex) kb.getReachModel();
                ti.setSwe(sw);
            }
        }

        if (errCount > 0) {
            if (!getSubbasin().getMetModel().isUsable()) {
                ErrorProcessor.notifyError(21518,
                        new Object[]{getName()}, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                return (-1);
            }

            Object[] eo = {
                    (Integer.toString(errCount)), (Integer.toString(cw)),
                    getName()
            };
            ErrorProcessor.notifyError(21508,
                    eo, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        return (0);
    }

    /**
     * Writes one value into every cell's snow model; updateForTime calls it with the constant in
     * CONSTANT_VALUE mode. Unlike loadSwe, it does not touch the reach model of Basin2 cells.
     */
    public void setAllSwe(double swe) {
        List<BasinBase> bl = getBasins();
        int cw = bl.size();

        for (int i = 0; i < cw; i++) {
            BasinBase bb = bl.get(i);
            GridCellTemperatureIndex ti = (GridCellTemperatureIndex) bb.getSnowModel();
            ti.setSwe(swe);
        }
    }

    /**
     * Cold content counterpart of setAllSwe; it sets the snow model only.
     */
    public void setAllCc(double cc) {
        List<BasinBase> bl = getBasins();
        int cw = bl.size();

        for (int i = 0; i < cw; i++) {
            BasinBase bb = bl.get(i);
            GridCellTemperatureIndex ti = (GridCellTemperatureIndex) bb.getSnowModel();
            ti.setColdContent(cc);
        }
    }

    /**
     * Liquid water counterpart of setAllSwe; it sets the snow model only.
     */
    public void setAllLiquid(double liquid) {
        List<BasinBase> bl = getBasins();
        int cw = bl.size();

        for (int i = 0; i < cw; i++) {
            BasinBase bb = bl.get(i);
            GridCellTemperatureIndex ti = (GridCellTemperatureIndex) bb.getSnowModel();
            ti.setLiquidWater(liquid);
        }
    }

    /**
     * Cold content ATI counterpart of setAllSwe; it sets the snow model only.
     */
    public void setAllCcAti(double ccAti) {
        List<BasinBase> bl = getBasins();
        int cw = bl.size();

        for (int i = 0; i < cw; i++) {
            BasinBase bb = bl.get(i);
            GridCellTemperatureIndex ti = (GridCellTemperatureIndex) bb.getSnowModel();
            ti.setColdContentAti(ccAti);
        }
    }

    /**
     * Melt rate ATI counterpart of setAllSwe; it sets the snow model only.
     */
    public void setAllMeltAti(double mti) {
        List<BasinBase> bl = getBasins();
        int cw = bl.size();

        for (int i = 0; i < cw; i++) {
            BasinBase bb = bl.get(i);
            GridCellTemperatureIndex ti = (GridCellTemperatureIndex) bb.getSnowModel();
            ti.setMeltRateAti(mti);
        }
    }

    /**
     * With setDefaults, each cell's snow model initializes itself from the time step and no grid
     * or constant is read. Otherwise the configured states are written for the step's time by
     * updateForTime. The onValuesChanged hook runs last in both cases, and an exception from
     * updateForTime skips it.
     */
    @Override
    public void applyWithFlag(TimeStep used, boolean setDefaults) {
        // Go through basins and update the appropriate state variable
        if (setDefaults) {
            List<BasinBase> bl = getBasins();

            for (BasinBase bb : bl) {
                GridCellTemperatureIndex ti = (GridCellTemperatureIndex) bb.getSnowModel();
                ti.initialize(used, setDefaults);
            }
        } else {
            updateForTime(used.getTime());
        }

        onValuesChanged();
    }

    public void onValuesChanged() {
        // Hook for subclasses; does nothing here.
    }

    /**
     * A watched grid changed: the subbasin is marked modified so its results are recomputed.
     */
    void onGridChanged() {
        getBasin().refresh();
    }

    /**
     * Writes the five states and then interception into every cell for one time, in a fixed order:
     * SWE, cold content, liquid water, cold content ATI, melt rate ATI, interception. For each
     * state, DEFAULT_VALUE uses the built-in value, CONSTANT_VALUE uses the stored constant, and
     * any other mode reads the named grid. A missing grid or a loader returning -1 throws
     * ModelException2 at once, so states later in the order keep whatever values the cells held
     * before.
     */
    private void updateForTime(LocalDateTime time) {
        // SNOW
        if (sweState.getValue() == InitialValueMode.DEFAULT_VALUE) {
            setSweDefault();
        } else if (sweState.getValue() == InitialValueMode.CONSTANT_VALUE) {
            setAllSwe(sweConstant.getValue().getDoubleValue());
        } else {
            // getSweGrid has already reported a missing grid, so the exception thrown below
            // carries no message of its own.
            TimeStamp sn = getSweGrid();

            if (sn == null) {
                throw new ModelException2();
            }

            // A negative result means no-data cells were found while the meteorologic model was
            // not usable.
            if (loadSwe(time, sn) < 0) {
                throw new ModelException2();
            }
        }

        // COLD CONTENT
        if (ccState.getValue() == InitialValueMode.DEFAULT_VALUE) {
            setCcDefault();
        } else if (ccState.getValue() == InitialValueMode.CONSTANT_VALUE) {
            setAllCc(ccConstant.getValue().getDoubleValue());
        } else {
            // Cold content grid mode: lookup and loader failures are handled the same way as for
            // SWE.
            TimeStamp st = getColdContentGrid();

            if (st == null) {
                throw new ModelException2();
            }

            if (loadColdContent(time, st) < 0) {
                throw new ModelException2();
            }
        }

        // LIQUID WATER
        if (liquidState.getValue() == InitialValueMode.DEFAULT_VALUE) {
            setLiquidDefault();
        } else if (liquidState.getValue() == InitialValueMode.CONSTANT_VALUE) {
            setAllLiquid(liquidConstant.getValue().getDoubleValue());
        } else {
            // Liquid water grid mode, handled as for SWE.
            TimeStamp lw = getLiquidWaterGrid();

            if (lw == null) {
                throw new ModelException2();
            }

            if (loadLiquidWater(time, lw) < 0) {
                throw new ModelException2();
            }
        }

        // COLD CONTENT ATI
        if (ccAtiState.getValue() == InitialValueMode.DEFAULT_VALUE) {
            setCcAtiDefault();
        } else if (ccAtiState.getValue() == InitialValueMode.CONSTANT_VALUE) {
            setAllCcAti(ccAtiConstant.getValue().getDoubleValue());
        } else {
            // Cold content ATI grid mode, handled as for SWE.
            TimeStamp ccat = getColdContentAtiGrid();

            if (ccat == null) {
                throw new ModelException2();
            }

            if (loadColdContentAti(time, ccat) < 0) {
                throw new ModelException2();
            }
        }

        // MELT RATE ATI
        if (meltAtiState.getValue() == InitialValueMode.DEFAULT_VALUE) {
            setMeltAtiDefault();
        } else if (meltAtiState.getValue() == InitialValueMode.CONSTANT_VALUE) {
            setAllMeltAti(meltAtiConstant.getValue().getDoubleValue());
        } else {
            // Melt rate ATI grid mode, handled as for SWE.
            TimeStamp match = getMeltRateAtiGrid();

            if (match == null) {
                throw new ModelException2();
            }

            if (loadMeltAti(time, match) < 0) {
                throw new ModelException2();
            }
        }

        // INTERCEPTION (STORAGE) CAPACITY
        setInterceptionDefault();
        // A null lookup is passed on as it is; loadInterception then leaves every cell at 0 and
        // reports nothing.
        TimeStamp in = getInterceptionGrid();

        if (loadInterception(time, in) < 0) {
            throw new ModelException2();
        }

    }

    /**
     * After the base step, sums each state over the cells weighted by cell area, divides by the
     * total area, and stores the average in that state's output series for this step. With an
     * empty cell list every sum and the total area are 0, and 0.0 / 0.0 gives NaN in every series.
     */
    @Override
    public void applyChange(TimeStep ts) {
        super.applyChange(ts);
        double interception_sum = 0;
        double cold_content_sum = 0;
        double cold_content_ati_sum = 0;
        double liquid_sum = 0;
        double melt_ati_sum = 0;
        double swe_sum = 0;
        List<BasinBase> bl = getBasins();

        for (BasinBase bb : bl) {
            double area = bb.getArea();
            GridCellTemperatureIndex ti = (GridCellTemperatureIndex) bb.getSnowModel();
            swe_sum += area * ti.getSwe();
            interception_sum += area * ti.getInterception();
            cold_content_sum += area * ti.getColdContent();
            cold_content_ati_sum += area * ti.getColdContentAti();
            liquid_sum += area * ti.getLiquidWater();
            melt_ati_sum += area * ti.getMeltRateAti();
        }

        // Each state sum is the area-weighted total of all cells divided by the summed cell area.
        // With two cells of area 2 and 3 and SWE 10 and 20, the sum is 2*10 + 3*20 = 80, which
        // divided by 5 gives 16.
        double total_area = bl.stream().mapToDouble(BasinBase::getArea).sum();
        swe_sum /= total_area;
        getSweSeries().setValue(ts, swe_sum);

        interception_sum /= total_area;
        getInterceptionSeries().setValue(ts, interception_sum);

        cold_content_sum /= total_area;
        getColdContentSeries().setValue(ts, cold_content_sum);

        cold_content_ati_sum /= total_area;
        getColdContentAtiSeries().setValue(ts, cold_content_ati_sum);

        liquid_sum /= total_area;
        getLiquidWaterSeries().setValue(ts, liquid_sum);

        melt_ati_sum /= total_area;
        getMeltRateAtiSeries().setValue(ts, melt_ati_sum);
    }

    /**
     * Retags the SWE, cold content and both ATI constants with the new unit index after the base
     * class has updated.
     */
    @Override
    public synchronized void setIndex(int i) {
        super.setIndex(i);
        sweConstant.setUnitIndex(i);
        ccConstant.setUnitIndex(i);
        ccAtiConstant.setUnitIndex(i);
        meltAtiConstant.setUnitIndex(i);
    }

    /**
     * Prints the settings in a fixed layout. First comes the elevation grid, then each state's
     * grid name in INITIAL_GRID mode or its value in CONSTANT_VALUE mode, then the interception
     * grid, the temperature index parameters and the closing line. param_cnt tracks whether a
     * group printed anything, and a blank line follows each group that did. A state in
     * DEFAULT_VALUE mode prints nothing.
     */
    @Override
    public synchronized void writeReport(PrintWriter writer) {
        super.writeReport(writer);
        int param_cnt = 0;

        if (elevationGridName != null && elevationGridName.length() > 0) {
            writer.println("     Elevation Grid Name: " + elevationGridName);

            param_cnt++;
        }

        if (param_cnt > 0) {
            writer.println();
            // Reset so the blank line after the state group depends only on what that group
            // printed.
            param_cnt = 0;
        }

        if (getSweStateType() == InitialValueMode.INITIAL_GRID) {
            writer.println("     Snow Water Equivalent Grid Name: " + sweGridName);
            param_cnt++;
        } else if (getSweStateType() == InitialValueMode.CONSTANT_VALUE) {
            // The count grows by whatever printValue returns, rather than by a fixed 1 as for a
            // grid name.
            param_cnt += getSweValueParam().printValue(writer);
        }

        if (getCcStateType() == InitialValueMode.INITIAL_GRID) {
            writer.println("     Cold Content Grid Name: " + ccGridName);
            param_cnt++;
        } else if (getCcStateType() == InitialValueMode.CONSTANT_VALUE) {
            param_cnt += getCcValueParam().printValue(writer);
        }

        if (getLiquidStateType() == InitialValueMode.INITIAL_GRID) {
            writer.println("     Liquid Water Grid Name: " + liquidGridName);
            param_cnt++;
        } else if (getLiquidStateType() == InitialValueMode.CONSTANT_VALUE) {
            param_cnt += getLiquidValueParam().printValue(writer);
        }

        if (getCcAtiStateType() == InitialValueMode.INITIAL_GRID) {
            writer.println("     Cold Content ATI Grid Name: " + ccAtiGridName);
            param_cnt++;
        } else if (getCcAtiStateType() == InitialValueMode.CONSTANT_VALUE) {
            param_cnt += getCcAtiValueParam().printValue(writer);
        }

        if (getMeltAtiStateType() == InitialValueMode.INITIAL_GRID) {
            writer.println("     Melt Rate ATI Grid Name: " + meltAtiGridName);
            param_cnt++;
        } else if (getMeltAtiStateType() == InitialValueMode.CONSTANT_VALUE) {
            param_cnt += getMeltAtiValueParam().printValue(writer);
        }

        if (interceptionGridName != null && interceptionGridName.length() > 0) {
            writer.println("     Interception Grid Name: " + interceptionGridName);

            param_cnt++;
        }

        if (param_cnt > 0) {
            writer.println();
        }

        // The temperature index parameters print their own block before the closing line.
        getTemperatureIndexParameters().write(writer);

        writer.println("     End Snow:");
    }

    /**
     * Reads saved settings from parsed key-value lines and marks each line it consumes as used.
     * Constant value keys set the value and switch that state to CONSTANT_VALUE; grid name keys
     * set the name and switch to INITIAL_GRID. Lines apply in order, so a later
     * UseDefaultInitialValues line resets all five modes: a constant SWE line followed by
     * UseDefaultInitialValues yes leaves SWE in DEFAULT_VALUE.
     */
    @Override
    public void loadData(List<ParsedLine> list) {
        setInitializing(true);
        int size = list.size();

        for (int i = 0; i < size; i++) {
            ParsedLine pl = list.get(i);

            if (!pl.used) {
                // Keys that map to a constant value are handled first. Any other key reaches the
                // default case and is then matched, ignoring case, against the named keys below.
                switch (SnowParameterType.fromKey(pl.key)) {
                    case CONSTANT_SWE_VALUE:
                        // The value is stored before the mode is switched, so listeners told of
                        // the new mode see the value already in place.
                        setSweValue(ModelParameter.fromString(pl.value));
                        setSweStateType(InitialValueMode.CONSTANT_VALUE);
                        pl.used = true;
                        break;

                    case CONSTANT_CC_VALUE:
                        setCcValue(ModelParameter.fromString(pl.value));
                        setCcStateType(InitialValueMode.CONSTANT_VALUE);
                        pl.used = true;
                        break;

                    case CONSTANT_LIQUID_VALUE:
                        setLiquidValue(ModelParameter.fromString(pl.value));
                        setLiquidStateType(InitialValueMode.CONSTANT_VALUE);
                        pl.used = true;
                        break;

                    case CONSTANT_CCATI_VALUE:
                        setCcAtiValue(ModelParameter.fromString(pl.value));
                        setCcAtiStateType(InitialValueMode.CONSTANT_VALUE);
                        pl.used = true;
                        break;

                    case CONSTANT_MELTATI_VALUE:
                        setMeltAtiValue(ModelParameter.fromString(pl.value));
                        setMeltAtiStateType(InitialValueMode.CONSTANT_VALUE);
                        pl.used = true;
                        break;

                    default:
                        break;
                }

                if (!pl.used) {
                    if (pl.key.compareToIgnoreCase("GridTimeShift") == 0) {
                        // Grid time shift is accepted but ignored.
                        pl.used = true;
                    } else if (pl.key.compareToIgnoreCase("TemperatureGridName") == 0) {
                        // TemperatureGridName lines are consumed without storing anything.
                        pl.used = true;
                    } else if (pl.key.compareToIgnoreCase("ColdContentGridName") == 0) {
                        // Reading a grid name also binds the grid, if the registry has it, and
                        // propagates the name through the setter.
                        setCcGridName(pl.value);
                        setCcStateType(InitialValueMode.INITIAL_GRID);
                        pl.used = true;
                    } else if (pl.key.compareToIgnoreCase("ColdContentATIGridName") == 0) {
                        setCcAtiGridName(pl.value);
                        setCcAtiStateType(InitialValueMode.INITIAL_GRID);
                        pl.used = true;
                    } else if (pl.key.compareToIgnoreCase("LiquidWaterGridName") == 0) {
                        setLiquidGridName(pl.value);
                        setLiquidStateType(InitialValueMode.INITIAL_GRID);
                        pl.used = true;
                    } else if (pl.key.compareToIgnoreCase("MeltRateATIGridName") == 0) {
                        setMeltAtiGridName(pl.value);
                        setMeltAtiStateType(InitialValueMode.INITIAL_GRID);
                        pl.used = true;
                    } else if (pl.key.compareToIgnoreCase("SnowWaterEquivalentGridName") == 0) {
                        setSweGridName(pl.value);
                        setSweStateType(InitialValueMode.INITIAL_GRID);
                        pl.used = true;
                    } else if (pl.key.compareToIgnoreCase("ElevationGridName") == 0) {
                        // Elevation and interception grid names have no mode, so reading them
                        // changes no state mode.
                        setElevationGridName(pl.value);
                        pl.used = true;
                    } else if (pl.key.compareToIgnoreCase("InterceptionGridName") == 0) {
                        setInterceptionGridName(pl.value);
                        pl.used = true;
                    } else if (pl.key.compareToIgnoreCase("UseDefaultInitialValues") == 0) {
                        // Only yes, in any letter case, selects defaults. Any other text selects
                        // INITIAL_GRID for all five states.
                        setUseDefaults((pl.value.compareToIgnoreCase("yes") == 0) ? true : false);
                        pl.used = true;
                    }
                }

                getTemperatureIndexParameters().loadParameters(list);
                setInitializing(false);
            } // if (!pl.used)
        }
    }

    /**
     * Returns the ground melt pattern function only when a pattern name is set, and null
     * otherwise. The getters below follow the same rule, each with its own name and function pair
     * from the temperature index parameters.
     */
    @Override
    public AnnualPatternData getSublimationSeries() {
        String key = getTemperatureIndexParameters().getGroundMeltPatternName();
        AnnualPatternData bcdr = null;

        // A null or empty name skips the function lookup entirely, so callers must handle null.
        if (key != null && key.length() > 0) {
            bcdr = getTemperatureIndexParameters().getGroundMeltPatternFunction(true);
        }

        return (bcdr);
    }

    @Override
    public AnnualPatternData getDryPatternSeries() {
        String key = getTemperatureIndexParameters().getDryMeltRatePatternName();
        AnnualPatternData bcdr = null;

        if (key != null && key.length() > 0) {
            bcdr = getTemperatureIndexParameters().getDryMeltRatePatternFunction(true);
        }

        return (bcdr);
    }

    @Override
    public AnnualPatternData getWetPatternSeries() {
        String key = getTemperatureIndexParameters().getWetMeltPattern();
        AnnualPatternData bcdr = null;

        if (key != null && key.length() > 0) {
            bcdr = getTemperatureIndexParameters().getWetMeltPatternFunction(true);
        }

        return (bcdr);
    }

    /**
     * Same rule as the pattern getters above, returning a DataObserver for the named table.
     */
    @Override
    public DataObserver getInterceptSeries() {
        String key = getTemperatureIndexParameters().getElevationEvaporationTableName();
        DataObserver bcdr = null;

        if (key != null && key.length() > 0) {
            bcdr = getTemperatureIndexParameters().getElevationEvaporationFunction(true);
        }

        return (bcdr);
    }

    @Override
    public DataObserver getAtiSeries() {
        String key = getTemperatureIndexParameters().getMrAtiMeltRateName();
        DataObserver bcdr = null;

        if (key != null && key.length() > 0) {
            bcdr = getTemperatureIndexParameters().getAtiMeltRateFunction(true);
        }

        return (bcdr);
    }

    @Override
    public DataObserver getProportionSeries() {
        String key = getTemperatureIndexParameters().getPrecipEvaporationName();
        DataObserver bcdr = null;

        if (key != null && key.length() > 0) {
            bcdr = getTemperatureIndexParameters().getPrecipEvaporationFunction(true);
        }

        return (bcdr);
    }

    @Override
    public DataObserver getPrecipSeries() {
        String key = getTemperatureIndexParameters().getTemperatureEvaporationName();
        DataObserver bcdr = null;

        if (key != null && key.length() > 0) {
            bcdr = getTemperatureIndexParameters().getTemperatureEvaporationFunction(true);
        }

        return (bcdr);
    }

    @Override
    public DataObserver getAtiWetSeries() {
        String key = getTemperatureIndexParameters().getMrAtiColdRateName();
        DataObserver bcdr = null;

        if (key != null && key.length() > 0) {
            bcdr = getTemperatureIndexParameters().getAtiColdRateFunction(true);
        }

        return (bcdr);
    }

    // The temperature index values the grid cells' snow packs read (BasinParameters); a gridded
    // method has no bands, so each is the method's own value.

    @Override
    public ParameterValue getBaseTemp() {
        return getTemperatureIndexParameters().getBaseTemperature();
    }

    @Override
    public ParameterValue getRainTemp() {
        return getTemperatureIndexParameters().getPxTemperature();
    }

    @Override
    public ParameterValue getWetMeltLimit() {
        return getTemperatureIndexParameters().getDryMeltPrecipLimit();
    }

    @Override
    public ParameterValue getMeltLimit() {
        return getTemperatureIndexParameters().getCcAtiSnowLimit();
    }

    @Override
    public ParameterValue getHeatExchangeRate() {
        return getTemperatureIndexParameters().getCcAtiDecayFactor();
    }

    @Override
    public ParameterValue getAtiDecay() {
        return getTemperatureIndexParameters().getMrAtiDecayFactor();
    }

    @Override
    public ParameterValue getFreezeThreshold() {
        return getTemperatureIndexParameters().getTreeLineElev();
    }

    @Override
    public ParameterValue getColdTimeOffset() {
        return getTemperatureIndexParameters().getInterceptionCapacity();
    }

    @Override
    public ParameterValue getRetentionPct() {
        return getTemperatureIndexParameters().getLiquidWaterCapacity();
    }

    @Override
    public int getSublimationMethod() {
        return getTemperatureIndexParameters().getGroundMeltMethodCode();
    }

    @Override
    public ParameterValue getDryDefault() {
        return getTemperatureIndexParameters().getGroundMeltRate();
    }

    @Override
    public ParameterValue getDryFixedRate() {
        return getTemperatureIndexParameters().getDryMeltRate();
    }

    /**
     * Grid name getters share the instance monitor with the synchronized setters, so a reader
     * waits for a running setter to finish, including its rebinding and propagation.
     */
    public synchronized String getSweGridName() {
        return (sweGridName);
    }

    public synchronized String getCcGridName() {
        return (ccGridName);
    }

    public synchronized String getCcAtiGridName() {
        return (ccAtiGridName);
    }

    public synchronized String getLiquidGridName() {
        return (liquidGridName);
    }

    public synchronized String getMeltAtiGridName() {
        return (meltAtiGridName);
    }

    public synchronized String getInterceptionGridName() {
        return (interceptionGridName);
    }

    public synchronized String getElevationGridName() {
        return (elevationGridName);
    }

    public InitialValueMode getSweStateType() {
        return ((InitialValueMode) getSweState().getValue());
    }

    /**
     * Does nothing when the mode is unchanged, so listeners hear only real changes. Otherwise it
     * stores the mode and propagates it.
     */
    public void setSweStateType(InitialValueMode state) {
        if (getSweState().getValue() == state) {
            return;
        }

        getSweState().setValue(state);
        propagateSweState(getSweStateType());
    }

    public InitialValueMode getCcStateType() {
        return ((InitialValueMode) getCcState().getValue());
    }

    /**
     * Same no-op check and propagation as setSweStateType, for cold content.
     */
    public void setCcStateType(InitialValueMode state) {
        if (getCcState().getValue() == state) {
            return;
        }

        getCcState().setValue(state);
        propagateCcState(getCcStateType());
    }

    public InitialValueMode getLiquidStateType() {
        return ((InitialValueMode) getLiquidState().getValue());
    }

    /**
     * Same no-op check and propagation as setSweStateType, for liquid water.
     */
    public void setLiquidStateType(InitialValueMode state) {
        if (getLiquidState().getValue() == state) {
            return;
        }

        getLiquidState().setValue(state);
        propagateLiquidState(getLiquidStateType());
    }

    public InitialValueMode getCcAtiStateType() {
        return ((InitialValueMode) getCcAtiState().getValue());
    }

    /**
     * Same no-op check and propagation as setSweStateType, for cold content ATI.
     */
    public void setCcAtiStateType(InitialValueMode state) {
        if (getCcAtiState().getValue() == state) {
            return;
        }

        getCcAtiState().setValue(state);
        propagateCcAtiState(getCcAtiStateType());
    }

    public InitialValueMode getMeltAtiStateType() {
        return ((InitialValueMode) getMeltAtiState().getValue());
    }

    /**
     * Same no-op check and propagation as setSweStateType, for melt rate ATI.
     */
    public void setMeltAtiStateType(InitialValueMode state) {
        if (getMeltAtiState().getValue() == state) {
            return;
        }

        getMeltAtiState().setValue(state);
        propagateMeltAtiState(getMeltAtiStateType());
    }

    /**
     * Sets all five modes at once: true gives DEFAULT_VALUE, and false gives INITIAL_GRID even for
     * states with no grid name, which validate then reports. Each change propagates separately, so
     * listeners can receive up to five notices.
     */
    public synchronized void setUseDefaults(boolean b) {
        InitialValueMode st = b ? InitialValueMode.DEFAULT_VALUE : InitialValueMode.INITIAL_GRID;
        setSweStateType(st);
        setCcStateType(st);
        setCcAtiStateType(st);
        setLiquidStateType(st);
        setMeltAtiStateType(st);
    }

    /**
     * Returns early when the project name comparator finds the new name equal to the current one;
     * a null on either side always goes through. Otherwise the name is stored, the old binding is
     * disposed, and a new binding is made only if the registry has a grid of this name and type.
     * The name is propagated to listeners even when no grid was found.
     */
    public synchronized void setSweGridName(String name) {
        if (sweGridName != null && name != null) {
            if (DataUtil.getNameComparator().compare(sweGridName, name) == 0) {
                return;
            }
        }

        sweGridName = name;

        // The old binding is released before the lookup, so a failed lookup leaves no binding
        // rather than a binding to the previous grid.
        if (sweGrid != null) {
            sweGrid.dispose();
            sweGrid = null;
        }

        CropGrid series = ProjectDataRegistry.getGridData().getGrid(sweGridName,
                DataType.SNOW_WATER_EQUIVALENT);

        if (series != null) {
            sweGrid = new GridDataBinding(this, series);
        }

        propagateSweGridName(sweGridName);
    }

    /**
     * Same steps as setSweGridName, using the COLD_CONTENT_ATI grid type.
     */
    public synchronized void setCcAtiGridName(String name) {
        if (ccAtiGridName != null && name != null) {
            if (DataUtil.getNameComparator().compare(ccAtiGridName, name) == 0) {
                return;
            }
        }

        ccAtiGridName = name;

        if (ccAtiGrid != null) {
            ccAtiGrid.dispose();
            ccAtiGrid = null;
        }

        CropGrid series = ProjectDataRegistry.getGridData().getGrid(ccAtiGridName,
                DataType.COLD_CONTENT_ATI);

        if (series != null) {
            ccAtiGrid = new GridDataBinding(this, series);
        }

        propagateCcAtiGridName(ccAtiGridName);
    }

    /**
     * Same steps as setSweGridName, using the COLD_CONTENT grid type.
     */
    public synchronized void setCcGridName(String name) {
        if (ccGridName != null && name != null) {
            if (DataUtil.getNameComparator().compare(ccGridName, name) == 0) {
                return;
            }
        }

        ccGridName = name;

        if (ccGrid != null) {
            ccGrid.dispose();
            ccGrid = null;
        }

        CropGrid series = ProjectDataRegistry.getGridData().getGrid(ccGridName, DataType.COLD_CONTENT);

        if (series != null) {
            ccGrid = new GridDataBinding(this, series);
        }

        propagateCcGridName(ccGridName);
    }

    /**
     * Same steps as setSweGridName, using the LIQUID_WATER_CONTENT grid type.
     */
    public synchronized void setLiquidGridName(String name) {
        if (liquidGridName != null && name != null) {
            if (DataUtil.getNameComparator().compare(liquidGridName, name) == 0) {
                return;
            }
        }

        liquidGridName = name;

        if (liquidGrid != null) {
            liquidGrid.dispose();
            liquidGrid = null;
        }

        CropGrid series = ProjectDataRegistry.getGridData().getGrid(liquidGridName,
                DataType.LIQUID_WATER_CONTENT);

        if (series != null) {
            liquidGrid = new GridDataBinding(this, series);
        }

        propagateLiquidGridName(liquidGridName);
    }

    /**
     * Same steps as setSweGridName, using the MELT_RATE_ATI grid type.
     */
    public synchronized void setMeltAtiGridName(String name) {
        if (meltAtiGridName != null && name != null) {
            if (DataUtil.getNameComparator().compare(meltAtiGridName, name) == 0) {
                return;
            }
        }

        meltAtiGridName = name;

        if (meltAtiGrid != null) {
            meltAtiGrid.dispose();
            meltAtiGrid = null;
        }

        CropGrid series = ProjectDataRegistry.getGridData().getGrid(meltAtiGridName, DataType.MELT_RATE_ATI);

        if (series != null) {
            meltAtiGrid = new GridDataBinding(this, series);
        }

        propagateMeltAtiGridName(meltAtiGridName);
    }

    /**
     * Same steps as setSweGridName, using the ELEVATION grid type.
     */
    public synchronized void setElevationGridName(String name) {
        if (elevationGridName != null && name != null) {
            if (DataUtil.getNameComparator().compare(elevationGridName, name) == 0) {
                return;
            }
        }

        elevationGridName = name;

        if (elevationGrid != null) {
            elevationGrid.dispose();
            elevationGrid = null;
        }

        CropGrid series = ProjectDataRegistry.getGridData().getGrid(elevationGridName, DataType.ELEVATION);

        if (series != null) {
            elevationGrid = new GridDataBinding(this, series);
        }

        propagateElevationGridName(elevationGridName);
    }

    /**
     * Same steps as setSweGridName, using the STORAGE_CAPACITY grid type.
     */
    public synchronized void setInterceptionGridName(String name) {
        if (interceptionGridName != null && name != null) {
            if (DataUtil.getNameComparator().compare(interceptionGridName, name) == 0) {
                return;
            }
        }

        interceptionGridName = name;

        if (interceptionGrid != null) {
            interceptionGrid.dispose();
            interceptionGrid = null;
        }

        CropGrid series = ProjectDataRegistry.getGridData().getGrid(interceptionGridName,
                DataType.STORAGE_CAPACITY);

        if (series != null) {
            interceptionGrid = new GridDataBinding(this, series);
        }

        propagateInterceptionGridName(interceptionGridName);
    }

    /**
     * Parses text into the SWE constant through the base class helper and returns that helper's
     * result. The mode is not changed, so the value takes effect only in CONSTANT_VALUE mode.
     */
    public int setSweValueFromText(String txt) {
        return (setParameterFromText(getSweValueParam(), txt));
    }

    /**
     * Stores the value through the base class helper without changing the mode. loadData switches
     * the mode to CONSTANT_VALUE right after calling this.
     */
    public void setSweValue(HecDouble val) {
        storeParameterValue(getSweValueParam(), val);
    }

    /**
     * Reads the constant while holding the shared lock and returns it wrapped in a new
     * ParameterValue; validate checks constant-mode states through this getter.
     */
    public ParameterValue getSweValue() {
        lock.lock();

        try {
            return (new ParameterValue(getSweValueParam().getValue()));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Cold content counterparts of the SWE value methods, with the same mode rule.
     */
    public int setCcValueFromText(String txt) {
        return (setParameterFromText(getCcValueParam(), txt));
    }

    public void setCcValue(HecDouble val) {
        storeParameterValue(getCcValueParam(), val);
    }

    public ParameterValue getCcValue() {
        lock.lock();

        try {
            return (new ParameterValue(getCcValueParam().getValue()));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Liquid water counterparts of the SWE value methods.
     */
    public int setLiquidValueFromText(String txt) {
        return (setParameterFromText(getLiquidValueParam(), txt));
    }

    public void setLiquidValue(HecDouble val) {
        storeParameterValue(getLiquidValueParam(), val);
    }

    public ParameterValue getLiquidValue() {
        lock.lock();

        try {
            return (new ParameterValue(getLiquidValueParam().getValue()));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Cold content ATI counterparts of the SWE value methods.
     */
    public int setCcAtiValueFromText(String txt) {
        return (setParameterFromText(getCcAtiValueParam(), txt));
    }

    public void setCcAtiValue(HecDouble val) {
        storeParameterValue(getCcAtiValueParam(), val);
    }

    public ParameterValue getCcAtiValue() {
        lock.lock();

        try {
            return (new ParameterValue(getCcAtiValueParam().getValue()));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Melt rate ATI counterparts of the SWE value methods.
     */
    public int setMeltAtiValueFromText(String txt) {
        return (setParameterFromText(getMeltAtiValueParam(), txt));
    }

    public void setMeltAtiValue(HecDouble val) {
        storeParameterValue(getMeltAtiValueParam(), val);
    }

    public ParameterValue getMeltAtiValue() {
        lock.lock();

        try {
            return (new ParameterValue(getMeltAtiValueParam().getValue()));
        } finally {
            lock.unlock();
        }
    }

    /**
     * Builds a new list holding only the base class listeners that are StateListener instances.
     * Other EnergyBudgetHelper listeners receive no mode, name or constant updates from this
     * class.
     */
    private List<StateListener> getStateListeners() {
        List<StateListener> gl = new ArrayList<>();
        List<EnergyBudgetHelper> cl = super.getListenersCopy();

        for (EnergyBudgetHelper c : cl) {
            if (c instanceof StateListener sl) {
                gl.add(sl);
            }
        }

        return (gl);
    }

    /**
     * Marks the method changed before telling each StateListener, so the change notice goes out
     * even when there are no StateListeners. Every propagate method below keeps this same order.
     */
    private void propagateSweState(InitialValueMode state) {
        notifyChanged();
        List<StateListener> gl = getStateListeners();

        for (StateListener sl : gl) {
            sl.setSweStateType(state);
        }
    }

    private void propagateCcState(InitialValueMode state) {
        notifyChanged();
        List<StateListener> gl = getStateListeners();

        for (StateListener sl : gl) {
            sl.setCcStateType(state);
        }
    }

    private void propagateLiquidState(InitialValueMode state) {
        notifyChanged();
        List<StateListener> gl = getStateListeners();

        for (StateListener sl : gl) {
            sl.setLiquidStateType(state);
        }
    }

    private void propagateCcAtiState(InitialValueMode state) {
        notifyChanged();
        List<StateListener> gl = getStateListeners();

        for (StateListener sl : gl) {
            sl.setCcAtiStateType(state);
        }
    }

    private void propagateMeltAtiState(InitialValueMode state) {
        notifyChanged();
        List<StateListener> gl = getStateListeners();

        for (StateListener sl : gl) {
            sl.setMeltAtiStateType(state);
        }
    }

    private void propagateSweGridName(String name) {
        notifyChanged();
        List<StateListener> gl = getStateListeners();

        for (StateListener sl : gl) {
            sl.setSweGridName(name);
        }
    }

    private void propagateCcAtiGridName(String name) {
        notifyChanged();
        List<StateListener> gl = getStateListeners();

        for (StateListener sl : gl) {
            sl.setCcAtiGridName(name);
        }
    }

    private void propagateCcGridName(String name) {
        notifyChanged();
        List<StateListener> gl = getStateListeners();

        for (StateListener sl : gl) {
            sl.setCcGridName(name);
        }
    }

    private void propagateLiquidGridName(String name) {
        notifyChanged();
        List<StateListener> gl = getStateListeners();

        for (StateListener sl : gl) {
            sl.setLiquidGridName(name);
        }
    }

    private void propagateMeltAtiGridName(String name) {
        notifyChanged();
        List<StateListener> gl = getStateListeners();

        for (StateListener sl : gl) {
            sl.setMeltAtiGridName(name);
        }
    }

    private void propagateElevationGridName(String name) {
        notifyChanged();
        List<StateListener> gl = getStateListeners();

        for (StateListener sl : gl) {
            sl.setElevationGridName(name);
        }
    }

    private void propagateInterceptionGridName(String name) {
        notifyChanged();
        List<StateListener> gl = getStateListeners();

        for (StateListener sl : gl) {
            sl.setInterceptionGridName(name);
        }
    }

    /**
     * For snow parameter kinds, marks the method changed and pushes one ParameterValue, built from
     * the new value, to every StateListener, choosing the setter by kind. Kinds with no case here
     * reach no listener, and any other kind goes to the base class.
     */
    @Override
    protected void applyParameter(Parameter<?> param) {
        if (param.getKind() instanceof SnowParameterType type) {
            super.notifyChanged();
            List<StateListener> list = getStateListeners();
            // One ParameterValue is built before the loop, and the same object is handed to every
            // listener.
            ParameterValue v = new ParameterValue((ParameterValue) param.getValue());
            list.forEach(p -> {
                switch (type) {
                    case CONSTANT_SWE_VALUE -> p.setSweValue(v);
                    case CONSTANT_CC_VALUE -> p.setCcValue(v);
                    case CONSTANT_LIQUID_VALUE -> p.setLiquidValue(v);
                    case CONSTANT_CCATI_VALUE -> p.setCcAtiValue(v);
                    case CONSTANT_MELTATI_VALUE -> p.setMeltAtiValue(v);
                    default -> {
                    }
                }
            });
        } else {
            super.applyParameter(param);
        }
    }// applyParameter

    /**
     * Looks up a parameter by name, ignoring case. Temperature index names are delegated to
     * TemperatureIndexParameters; otherwise the first PARAMETERS entry with that name that is a
     * ModelParameter is returned as a new ModelParameter tagged with tag. An entry of another type
     * is skipped, and a name with no returned match throws IllegalArgumentException.
     */
    public static Parameter<?> findParameter(String name, int tag) {
        if (TemperatureIndexParameters.isParameterName(name)) {
            return (TemperatureIndexParameters.findParameter(name, tag));
        }

        for (Parameter p : PARAMETERS) {
            if (p.getName().equalsIgnoreCase(name)) {
                if (p instanceof ModelParameter mp) {
                    return new ModelParameter(mp, tag);
                }
            }
        }

        throw (new IllegalArgumentException(name + " is not a valid GriddedTemperatureIndexSnow parameter"));
    }// findParameter

    /**
     * Looks up grid info by name with the COLD_CONTENT type, but only when a name is set. Any null
     * result, from a blank name or an unknown grid, is reported as error 21463 and returned, and
     * callers then throw or count an error.
     */
    private TimeStamp getColdContentGrid() {
        TimeStamp cc = null;
        String set = getCcGridName();

        if (set != null && set.length() > 0) {
            cc = ProjectDataRegistry.getGridData().getGridInfo(set, DataType.COLD_CONTENT);
        }

        if (cc == null) {
            ErrorProcessor.notifyError(21463,
                    new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return (cc);
    }

    /**
     * Same lookup and reporting as getColdContentGrid, with the COLD_CONTENT_ATI type and error
     * 21464.
     */
    private TimeStamp getColdContentAtiGrid() {
        TimeStamp cc = null;
        String set = getCcAtiGridName();

        if (set != null && set.length() > 0) {
            cc = ProjectDataRegistry.getGridData().getGridInfo(set, DataType.COLD_CONTENT_ATI);
        }

        if (cc == null) {
            ErrorProcessor.notifyError(21464,
                    new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return (cc);
    }

    /**
     * Unlike the other grid lookups, a null result is returned without any report, since
     * loadInterception accepts null.
     */
    private TimeStamp getInterceptionGrid() {
        TimeStamp st = null;
        String set = getInterceptionGridName();

        if (set != null && set.length() > 0) {
            st = ProjectDataRegistry.getGridData().getGridInfo(set, DataType.STORAGE_CAPACITY);
        }

        return (st);
    }

    /**
     * Same lookup and reporting as getColdContentGrid, with the LIQUID_WATER_CONTENT type and
     * error 21467.
     */
    private TimeStamp getLiquidWaterGrid() {
        TimeStamp lq = null;
        String set = getLiquidGridName();

        if (set != null && set.length() > 0) {
            lq = ProjectDataRegistry.getGridData().getGridInfo(set, DataType.LIQUID_WATER_CONTENT);
        }

        if (lq == null) {
            ErrorProcessor.notifyError(21467,
                    new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return (lq);
    }

    /**
     * Same lookup and reporting as getColdContentGrid, with the MELT_RATE_ATI type and error
     * 21468.
     */
    private TimeStamp getMeltRateAtiGrid() {
        TimeStamp mr = null;
        String set = getMeltAtiGridName();

        if (set != null && set.length() > 0) {
            mr = ProjectDataRegistry.getGridData().getGridInfo(set, DataType.MELT_RATE_ATI);
        }

        if (mr == null) {
            ErrorProcessor.notifyError(21468,
                    new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return (mr);
    }

    /**
     * Same lookup and reporting as getColdContentGrid, with the SNOW_WATER_EQUIVALENT type and
     * error 21469.
     */
    private TimeStamp getSweGrid() {
        TimeStamp sn = null;
        String set = getSweGridName();

        if (set != null && set.length() > 0) {
            sn = ProjectDataRegistry.getGridData().getGridInfo(set, DataType.SNOW_WATER_EQUIVALENT);
        }

        if (sn == null) {
            ErrorProcessor.notifyError(21469,
                    new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return (sn);
    }

    /**
     * Applies a numeric value after the base class has handled it. A ParameterName value object
     * goes to its text setter and a SnowParameterType value object to the matching constant text
     * setter, each adding one to the returned count. A value object of either type without a case
     * here throws IllegalArgumentException, and any other value object leaves the base result as
     * it is.
     */
    @Override
    public int setNumericValue(Parameter<?> p, HecDouble v) {
        int errs = super.setNumericValue(p, v);

        // The number is passed on as text through toString, so it goes through the same parsing
        // path as typed input.
        if (p.getValueObject() instanceof ParameterName name) {
            switch (name) {
                case PX_TEMPERATURE -> {
                    setPxTemperature(v.toString());
                    errs++;
                }
                case BASE_TEMPERATURE -> {
                    setBaseTemperature(v.toString());
                    errs++;
                }
                case MR_ATI_DECAY_FACTOR -> {
                    setMrAtiDecayFactor(v.toString());
                    errs++;
                }
                case WET_MELT_RATE -> {
                    setWetMeltRate(v.toString());
                    errs++;
                }
                case DRY_MELT_RATE -> {
                    setDryMeltRate(v.toString());
                    errs++;
                }
                case DRY_MELT_PRECIP_LIMIT -> {
                    setDryMeltPrecipLimit(v.toString());
                    errs++;
                }
                case CC_ATI_SNOW_LIMIT -> {
                    setCcAtiSnowLimit(v.toString());
                    errs++;
                }
                case CC_ATI_DECAY_FACTOR -> {
                    setCcAtiDecayFactor(v.toString());
                    errs++;
                }
                case LIQUID_WATER_CAPACITY -> {
                    setLiquidWaterCapacity(v.toString());
                    errs++;
                }
                case GROUND_MELT_RATE -> {
                    setGroundMeltRate(v.toString());
                    errs++;
                }
                default -> throw new IllegalArgumentException("parameter type = " + name);
            }
        }

        // Constant values set here go through the text setters, which leave the state's mode as it
        // is.
        if (p.getValueObject() instanceof SnowParameterType type) {
            switch (type) {
                case CONSTANT_SWE_VALUE -> {
                    setSweValueFromText(v.toString());
                    errs++;
                }
                case CONSTANT_CC_VALUE -> {
                    setCcValueFromText(v.toString());
                    errs++;
                }
                case CONSTANT_LIQUID_VALUE -> {
                    setLiquidValueFromText(v.toString());
                    errs++;
                }
                case CONSTANT_CCATI_VALUE -> {
                    setCcAtiValueFromText(v.toString());
                    errs++;
                }
                case CONSTANT_MELTATI_VALUE -> {
                    setMeltAtiValueFromText(v.toString());
                    errs++;
                }
                default -> throw new IllegalArgumentException("parameter type = " + type);
            }
        }

        return (errs);
    }// setParameterValue

    /**
     * Appends the constant of each state in CONSTANT_VALUE mode to the base list, in the order
     * SWE, cold content, liquid water, cold content ATI, melt rate ATI. A state in grid or default
     * mode contributes nothing.
     */
    @Override
    public List<ModelParameter> getModelParameters() {
        List<ModelParameter> pl = super.getModelParameters();

        if (getSweStateType() == InitialValueMode.CONSTANT_VALUE) {
            pl.add(getSweValueParam());
        }

        if (getCcStateType() == InitialValueMode.CONSTANT_VALUE) {
            pl.add(getCcValueParam());
        }

        if (getLiquidStateType() == InitialValueMode.CONSTANT_VALUE) {
            pl.add(getLiquidValueParam());
        }

        if (getCcAtiStateType() == InitialValueMode.CONSTANT_VALUE) {
            pl.add(getCcAtiValueParam());
        }

        if (getMeltAtiStateType() == InitialValueMode.CONSTANT_VALUE) {
            pl.add(getMeltAtiValueParam());
        }

        return (pl);
    }

    /**
     * Same rule and order as getModelParameters, added to the base class's general parameter list.
     */
    @Override
    public List<Parameter<?>> getParameters() {
        List<Parameter<?>> pl = super.getParameters();

        if (getSweStateType() == InitialValueMode.CONSTANT_VALUE) {
            pl.add(getSweValueParam());
        }

        if (getCcStateType() == InitialValueMode.CONSTANT_VALUE) {
            pl.add(getCcValueParam());
        }

        if (getLiquidStateType() == InitialValueMode.CONSTANT_VALUE) {
            pl.add(getLiquidValueParam());
        }

        if (getCcAtiStateType() == InitialValueMode.CONSTANT_VALUE) {
            pl.add(getCcAtiValueParam());
        }

        if (getMeltAtiStateType() == InitialValueMode.CONSTANT_VALUE) {
            pl.add(getMeltAtiValueParam());
        }

        return (pl);
    }

    /**
     * Same rule and order as getModelParameters, added to the base class's dependent parameter
     * list.
     */
    @Override
    public List<ModelParameter> getDependentParameters() {
        List<ModelParameter> mp = super.getDependentParameters();

        if (getSweStateType() == InitialValueMode.CONSTANT_VALUE) {
            mp.add(getSweValueParam());
        }

        if (getCcStateType() == InitialValueMode.CONSTANT_VALUE) {
            mp.add(getCcValueParam());
        }

        if (getLiquidStateType() == InitialValueMode.CONSTANT_VALUE) {
            mp.add(getLiquidValueParam());
        }

        if (getCcAtiStateType() == InitialValueMode.CONSTANT_VALUE) {
            mp.add(getCcAtiValueParam());
        }

        if (getMeltAtiStateType() == InitialValueMode.CONSTANT_VALUE) {
            mp.add(getMeltAtiValueParam());
        }

        return (mp);
    }

    /**
     * A rename told through the subbasin (BasinRecordListener) reaches the grid names as the grid manager's own
     * notice does: a model opened for the rename registers its listener after the notice went out.
     */
    @Override
    public int renameGrid(String oldName, String newName, DataType type) {
        // The new name is resolved through the registry with the given type before the listener
        // sees it, and the method returns 0 in every case.
        dataObserver.onGridRenamed(oldName, ProjectDataRegistry.getGridData().getGrid(newName, type));
        return 0;
    }
}

// GriddedTemperatureIndexSnow
