package hms.model.basin.sediment;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.LapseRateMetMethod;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.util.ParsedLine;
import hms.model.Element2;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.LossMethodType;
import hms.model.basin.Subbasin;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesType;
import hms.model.data.SeriesKind;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.GridInfo;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Gridded RHEM erosion element of a subbasin. It holds four scalar parameters plus the names of a
 * flow length grid and a slope grid. Each grid and its listener are opened on first read and
 * released when the name changes or the element is disposed.
 */
public class GriddedRhemErosion extends AbstractErosion
                                implements LossMethodType, LapseRateMetMethod {

    /**
     * Splash, concentrated-flow and shear-stress parameters use this element as their unit
     * converter. Number of steps has no converter and keeps its unit system.
     */
    private final ParameterValue splashSheetFactor;

    private final ParameterValue concentratedFlowFactor;

    private final ParameterValue criticalShearStress;

    private final ParameterValue numberOfSteps;

    private String flowLengthGridName;

    private String slopeGridName;

    /**
     * Null until first read through getFlowLengthGrid. A non-null grid always has a listener, and
     * the two are released together.
     */
    private CropGrid flowLengthGrid;

    private CropGrid slopeGrid;

    private GriddedRhemGridListener flowLengthListener;

    private GriddedRhemGridListener slopeListener;

    /**
     * Created on first use by getSedimentLoadSeries. Read it only through that method.
     */
    private SimulationTimeSeries sedimentLoadData;

    /**
     * Construct an erosion element for the given subbasin.
     *
     * @param subbasin the subbasin that owns this erosion
     */

    public GriddedRhemErosion(Subbasin subbasin) {
        super(subbasin);

        // The bounds and decimal counts set here are the ones checkErrors tests through
        // checkRange.
        this.splashSheetFactor = new ParameterValue(RhemParameter2.KSS, 0.0, 20000.0, 2, UnitDimension.OTHER_DIMENSION, "", "");
        this.splashSheetFactor.setConverter(this);

        this.concentratedFlowFactor = new ParameterValue(RhemParameter2.KC, 0.0, 0.001, 5, UnitDimension.OTHER_DIMENSION, "S/M", "S/FT");
        this.concentratedFlowFactor.setConverter(this);

        this.criticalShearStress = new ParameterValue(RhemParameter2.TAU_C, 0.0, 3.0, 2, UnitDimension.OTHER_DIMENSION, "PA", "LB/FT2");
        this.criticalShearStress.setConverter(this);
        // The 1.12 default, with 2 decimals, is set in unit system 2, the system toEnglish
        // converts from. The subbasin unit system is applied below.
        this.criticalShearStress.setUnitSystem(2);
        this.criticalShearStress.setValue(new HecDouble(1.12, 2));

        // Dimensionless whole steps from 1 to 200, default 5.
        this.numberOfSteps = new ParameterValue(RhemParameter2.NUMBER_STEPS, 1.0, 200.0, 0, UnitDimension.NON_DIMENSIONAL,  "", "");
        this.numberOfSteps.setValue(new HecDouble(5.0));

        // Applied only after all converters are attached. numberOfSteps is not touched.
        setMethodIndex(subbasin.getUnitSystem());

        this.flowLengthGridName = "";
        this.slopeGridName = "";

        this.flowLengthGrid = null;
        this.slopeGrid = null;

        this.flowLengthListener = null;
        this.slopeListener = null;
    }

    /**
     * Construct a deep-copy initialized clone of the rhem erosion element
     * for the given subbasin.
     *
     * @param element an existing element to clone
     *
     * @pre element != null
     *
     * @param subbasin the subbasin this element will belong to
     *
     */

    public GriddedRhemErosion(GriddedRhemErosion element, Subbasin subbasin) {
        // Names are copied but grids are not shared. Each copy opens its own grid and listener on
        // first read.
        super(element,subbasin);

        this.splashSheetFactor = new ParameterValue(element.getSplashSheetFactor());
        this.splashSheetFactor.setConverter(this);

        this.concentratedFlowFactor = new ParameterValue(element.getConcentratedFlowFactor());
        this.concentratedFlowFactor.setConverter(this);

        this.criticalShearStress = new ParameterValue(element.getCriticalShearStress());
        this.criticalShearStress.setConverter(this);

        this.numberOfSteps = new ParameterValue(element.getNumberOfSteps());

        this.flowLengthGridName = element.getFlowLengthGridName();
        this.slopeGridName = element.getSlopeGridName();

        // These will be created lazily

        this.flowLengthGrid = null;
        this.slopeGrid = null;

        this.flowLengthListener = null;
        this.slopeListener = null;
    }

    /**
     * Release memory associated with this erosion element.
     */

    @Override
    public void dispose() {
        // Both grid pairs are released before the base dispose. clearGridListeners covers the flow
        // length pair and clearSlopeGrid the slope pair.
        clearGridListeners();
        clearSlopeGrid();
        super.dispose();
    }

    /**
     * Get the type of erosion method contained by this element.
     *
     * @return ErosionMethodType.GRIDDED_RHEM
     */

    @Override
    public ErosionMethodType getErosionMethod() {
        return ErosionMethodType.GRIDDED_RHEM;
    }

    /**
     * Check the erosion element for errors.  Errors are reported
     * through the owning subbasin.
     *
     * @param messageLog the log passed to the common checks
     *
     * @return the number of errors detected
     */

    @Override
    public int checkErrors(MessageLog messageLog) {

        // Check common Erosion parameters first

        int errorCount = super.checkErrors(messageLog);
        // Parameter messages carry the basin name. Grid messages use a two-item array with the
        // grid name first.
        Object details[] = new Object[1];
        details[0] = getBasin().getName();

        // Splash Sheet Erosion Factor is required and must be in range

        ParameterValue parameter = getSplashSheetFactor();
        // Each parameter yields at most one error. A missing value is reported, and the range is
        // checked only when the value is set.
        if (!parameter.isSet()) {
            getBasin().report(45350,details,ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else
        if (parameter.checkRange() != 0) {
            getBasin().report(45351,details,ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        // Concentrated Flow Erosion Factor is required and must be in range

        parameter = getConcentratedFlowFactor();
        if (!parameter.isSet()) {
            getBasin().report(45352,details,ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else
        if (parameter.checkRange() != 0) {
            getBasin().report(45353,details,ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        // Critical Shear Stress is required and must be in range

        parameter = getCriticalShearStress();
        if (!parameter.isSet()) {
            getBasin().report(45354,details,ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else
        if (parameter.checkRange() != 0) {
            getBasin().report(45355,details,ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        // Number of Steps is required and must be in range

        parameter = getNumberOfSteps();
        if (!parameter.isSet()) {
            getBasin().report(45356,details,ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else
        if (parameter.checkRange() != 0) {
            getBasin().report(45357,details,ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        }

        // Flow Length Grid Name is required, and must refer to an existing
        // and valid grid.

        String gridName = getFlowLengthGridName();
        if (gridName.length() == 0) {
            getBasin().report(45358,details,ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else {
            // Reading the grid here opens it and attaches a listener if it is not yet open.
            CropGrid grid = getFlowLengthGrid();
            // Null means the registry could not create a grid for this name. This is reported
            // apart from an invalid grid.
            if (grid == null) {
                Object[] details2 = new Object[2];
                details2[0] = gridName;
                details2[1] = getBasin().getName();
                getBasin().report(45360,details2,ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            } else
            if (!grid.isValid()) {
                Object[] details3 = new Object[2];
                details3[0] = gridName;
                details3[1] = getBasin().getName();
                getBasin().report(45359,details3,ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        }

        // Slope Grid Name is required, and must refer to an existing
        // and valid grid.

        gridName = getSlopeGridName();
        if (gridName.length() == 0) {
            getBasin().report(45361,details,ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else {
            // Same rules as the flow length grid, with their own message codes.
            CropGrid grid = getSlopeGrid();
            if (grid == null) {
                Object[] details2 = new Object[2];
                details2[0] = gridName;
                details2[1] = getBasin().getName();
                getBasin().report(45363,details2,ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            } else
            if (!grid.isValid()) {
                Object[] details3 = new Object[2];
                details3[0] = gridName;
                details3[1] = getBasin().getName();
                getBasin().report(45362,details3,ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            }
        }

        return errorCount;
    }

    /**
     * Set the unit system of the parameters of this element.
     *
     * @param index the index of the unit system
     */

    @Override
    public void setMethodIndex(int index) {
        // numberOfSteps is dimensionless and keeps its unit system.
        this.splashSheetFactor.setUnitSystem(index);
        this.concentratedFlowFactor.setUnitSystem(index);
        this.criticalShearStress.setUnitSystem(index);
    }

    /**
     * Copy the parameter values from the given rhem erosion element into this
     * element.  Other elements are ignored.
     *
     * @param element the element to copy from
     *
     */

    @Override
    public void attachTo(AbstractErosion element) {
        // Only the four parameter values are copied. Grid names are left untouched, and other
        // element types are ignored. Each setter notifies only on a real change.
        if (element instanceof GriddedRhemErosion) {
            GriddedRhemErosion exElement = (GriddedRhemErosion) element;

            setConcentratedFlowFactor(exElement.getConcentratedFlowFactor().getHecValue());
            setSplashSheetFactor(exElement.getSplashSheetFactor().getHecValue());
            setCriticalShearStress(exElement.getCriticalShearStress().getHecValue());
            setNumberOfSteps(exElement.getNumberOfSteps().getHecValue());
        }
    }

    /**
     * Not used by this element.
     *
     * @param records the parsed text lines
     *
     * @return zero
     */

    @Override
    public int computeFromRecords(List<ParsedLine> records) {
        return 0;
    }

    /**
     * This element does not allow independent activation or inactivation.
     *
     * @param state the new state (ignored)
     */

    @Override
    public void setActive(boolean state) {

    }

    /**
     * Update the computed series, applying the unit systems of the
     * subbasin and the project to the sediment load series.
     */

    @Override
    public void updateSeries() {
        // The load series takes its input units from the subbasin and its output units from the
        // project specification.
        super.updateSeries();
        int unitSystem = getBasin().getUnitSystem();
        SimulationTimeSeries sim = getSedimentLoadSeries();
        sim.setUnitSystem(unitSystem);
        sim.applyOutputUnitSystem(getProject().getSpecification().getUnitSystem());
    }

    /**
     * Compute the series held by this object from the sediment load
     * and the water loss of the subbasin.
     *
     * @return zero
     */

    @Override
    public int getCount() {

        Project2 project = getProject();

        // One slot per step plus one, indexed by the time step index.
        double valueArray[] = new double[project.getStepCount()+1];
        SimulationTimeSeries series = getSedimentLoadSeries();

        SimulationTimeSeries concentrationSeries = getConcentrationSeries();
        SimulationTimeSeries waterLossSeries = getBasin().getOutflowSeries();

        // Basic data for the computation

        double scale = 60.0;
        // Interval minutes to seconds: 15 minutes gives 900 s.
        double timeInSeconds = scale*project.getInterval();

        double kilogramsToTons = 0.001;
        double tonsPerSquareMileConversion = 1000.0;

        TimeStep trader = TimeStep.of(project);
        LocalDateTime projectEndTime = project.getEndTime().getLocalDateTime();

        double value;

        while(trader.getTime().isBefore(projectEndTime)) {

            // pull the sediment load, converting kg to tons

            value = series.getValueAfter(trader);
            // A load of 2500 kg is stored as 2.5.
            valueArray[trader.getIndex()] = kilogramsToTons*value;

            // The concentration is the load divided by the water volume
            // over the interval.

            double volume = 0.5*timeInSeconds*(waterLossSeries.getValueAt(trader) + waterLossSeries.getValueAfter(trader));
            // Zero or negative volume gives zero concentration instead of a division by zero. The
            // unscaled load is used here, then multiplied by 1000.
            double concentration = volume > 0.0 ? value/volume : 0.0;
            concentration *= tonsPerSquareMileConversion;
            concentrationSeries.setValueAfter(trader,concentration);
        }

        // Store the results
        storeValues(valueArray);

        // Applies the output unit system and invalidates the load series after the values are
        // stored.
        finishUpdate();
        return 0;
    }

    /*********************************************************************
     * Accessors
     *********************************************************************/

    public synchronized ParameterValue getSplashSheetFactor() {
        // The parameter accessors and setters lock this element. The grid getters and clear
        // methods do not.
        return this.splashSheetFactor;
    }

    private synchronized void setSplashSheetFactor(HecDouble splashSheetFactor) {
        // An equal value returns early, so listeners hear only real changes.
        if(this.splashSheetFactor.getHecValue().equals(splashSheetFactor)) {
            return;
        }
        this.splashSheetFactor.setValue(splashSheetFactor);
        notifySplashSheetFactorChanged(this.splashSheetFactor);
    }

    public synchronized ParameterValue getConcentratedFlowFactor() {
        return this.concentratedFlowFactor;
    }

    private synchronized void setConcentratedFlowFactor(HecDouble concentratedFlowFactor) {
        if(this.concentratedFlowFactor.getHecValue().equals(concentratedFlowFactor)) {
            return;
        }
        this.concentratedFlowFactor.setValue(concentratedFlowFactor);
        notifyConcentratedFlowFactorChanged(this.concentratedFlowFactor);
    }

    public synchronized ParameterValue getCriticalShearStress() {
        return this.criticalShearStress;
    }

    private synchronized void setCriticalShearStress(HecDouble criticalShearStress) {
        if(this.criticalShearStress.getHecValue().equals(criticalShearStress)) {
            return;
        }
        this.criticalShearStress.setValue(criticalShearStress);
        notifyCriticalShearStressChanged(this.criticalShearStress);
    }

    public synchronized ParameterValue getNumberOfSteps() {
        return this.numberOfSteps;
    }

    private synchronized void setNumberOfSteps(HecDouble numberOfSteps) {
        if(this.numberOfSteps.getHecValue().equals(numberOfSteps)) {
            return;
        }
        this.numberOfSteps.setValue(numberOfSteps);
        notifyNumberOfStepsChanged(this.numberOfSteps);
    }

    /*****************************************************************************
     * Abstract Method Implementation
     */

    /**
     * Not supported by this element.
     *
     * @return n/a
     */

    @Override
    ParameterValue computeDefault() {
        throw new UnsupportedOperationException();
    }

    /*****************************************************************************
     * Grid Data Accessors
     */

    private synchronized String getFlowLengthGridName() {
        return this.flowLengthGridName;
    }

    private synchronized void setFlowLengthGridName(String flowLengthGridName) {
        // The current name starts as "" or a copied name. An equal name keeps the open grid and
        // sends no notification.
        if(this.flowLengthGridName.equals(flowLengthGridName)) {
            return;
        }
        this.flowLengthGridName = flowLengthGridName;
        // Dropping the old grid makes the next read open the grid for the new name.
        clearGridListeners();
        notifyFlowLengthGridChanged(this.flowLengthGridName);
    }

    private void clearGridListeners() {
        if(this.flowLengthListener != null) {
            this.flowLengthListener.release();
            this.flowLengthListener = null;
        }
        if(this.flowLengthGrid != null) {
            this.flowLengthGrid.release();
            this.flowLengthGrid = null;
        }
    }

    private CropGrid getFlowLengthGrid() {
        if(this.flowLengthGrid == null) {
            // Null when the registry cannot create the grid. No listener is made then, and
            // creation is retried on the next call.
            this.flowLengthGrid = ProjectDataRegistry.getGridData().getOrCreateGrid(getFlowLengthGridName(), DataType.FLOW_LENGTH);
            if(this.flowLengthGrid != null) {
                this.flowLengthListener = new GriddedRhemGridListener(this,this.flowLengthGrid);
            }
        }
        return this.flowLengthGrid;
    }

    private synchronized String getSlopeGridName() {
        return this.slopeGridName;
    }

    private synchronized void setSlopeGridName(String slopeGridName) {
        if(this.slopeGridName.equals(slopeGridName)) {
            return;
        }
        this.slopeGridName = slopeGridName;
        clearSlopeGrid();
        notifySlopeGridChanged(this.slopeGridName);
    }

    private void clearSlopeGrid() {
        if(this.slopeListener != null) {
            this.slopeListener.release();
            this.slopeListener = null;
        }
        if(this.slopeGrid != null) {
            this.slopeGrid.release();
            this.slopeGrid = null;
        }
    }

    /** Follows a renamed flow-length or slope grid; returns the number of names changed. */
    @Override
    public int renameGrid(String oldName, String newName, DataType type) {
        int count = 0;
        if (DataType.FLOW_LENGTH.equals(type) && getFlowLengthGridName().equals(oldName)) {
            setFlowLengthGridName(newName);
            count++;
        }
        if (DataType.SLOPE.equals(type) && getSlopeGridName().equals(oldName)) {
            setSlopeGridName(newName);
            count++;
        }
        return count;
    }

    /** Clears the name of a removed flow-length or slope grid; returns the number cleared. */
    @Override
    public int removeGrid(String name, DataType type) {
        return renameGrid(name, "", type);
    }

    private CropGrid getSlopeGrid() {
        if(this.slopeGrid == null) {
            this.slopeGrid = ProjectDataRegistry.getGridData().getOrCreateGrid(getSlopeGridName(), DataType.SLOPE);
            if(this.slopeGrid != null) {
                this.slopeListener = new GriddedRhemGridListener(this,this.slopeGrid);
            }
        }
        return this.slopeGrid;
    }

    /**
     * Return the current value of the flow length grid for the given cell,
     * or -Float.MAX_VALUE if the value is missing or not available.
     *
     * @param cell the grid cell of interest
     *
     *
     * @return the flow length value of the underlying grid
     */

    public double getFlowLengthValue(Element2 cell) {
        CropGrid grid = getFlowLengthGrid();
        if(grid != null) {
            GridInfo info = grid.getInfo();
            double value = getValue(grid, cell);
            // -Float.MAX_VALUE marks both a no-data cell and a missing grid.
            return info.isNoData(value) ? -Float.MAX_VALUE : value;
        }
        return -Float.MAX_VALUE;
    }

    /**
     * Return the current value of the slope grid for the given cell,
     * or -Float.MAX_VALUE if the value is missing or not available.
     *
     * @param cell the grid cell of interest
     *
     *
     * @return the slope value of the underlying grid as a decimal
     */

    public double getSlopeValue(Element2 cell) {
        CropGrid grid = getSlopeGrid();
        if(grid != null) {
            GridInfo info = grid.getInfo();
            double value = getValue(grid, cell);
            if(info.isNoData(value)) {
                return -Float.MAX_VALUE;
            }

            // Handle unit conversion, Percent to Decimal

            if(grid.getInfo().getUnits().toString().equals("%")) {
                value /= 100.0;
            }
            return value;
        }
        return -Float.MAX_VALUE;
    }

    /*****************************************************************************
     * PrintWriter Output
     */

    /**
     * Write a summary of user-provided parameter values.
     *
     * @param writer the writer to fill
     *
     */

    @Override
    public synchronized void writeSummary(PrintWriter writer) {
        super.writeSummary(writer);
        writer.println("     Splash & Sheet Erosion Factor: " + getSplashSheetFactor().format(2));
        writer.println("     Concentrated Flow Erosion Factor: " + getConcentratedFlowFactor().format(2));
        writer.println("     Critical Shear Stress: " + getCriticalShearStress().format(2));
        // Number of steps prints as a whole number and the factors with 2 decimals.
        writer.println("     Number of Steps: " + getNumberOfSteps().intValue());
        writer.println("     Flow Length Grid Name: " + getFlowLengthGridName());
        writer.println("     Slope Grid Name: " + getSlopeGridName());
        writer.println("     End Erosion:");
    }



    /*****************************************************************************
     * Loading
     */

    /**
     * Set values of this element from a set of parsed line information.
     * Lines already used are skipped; recognized lines are marked used.
     *
     * @param records the lines to parse from
     *
     */

    @Override
    public void loadRecords(List<ParsedLine> records) {
        super.loadRecords(records);
        // One scratch value is reused for every numeric line, always parsed with 2 decimals.
        ParameterValue tempValue = new ParameterValue();

        int count = records.size();
        for(int i=0;i<count;++i) {
            ParsedLine parsedLine = records.get(i);
            // Consumed lines are skipped, and each recognized line is marked used, so a line is
            // applied once. Keys match case-insensitively.
            if(parsedLine.used) {
                continue;
            }
            if(parsedLine.key.equalsIgnoreCase("Splash&SheetErosionFactor")) {
                parsedLine.used = true;
                tempValue.parseValue(parsedLine.value, 2);
                setSplashSheetFactor(tempValue.getHecValue());
            }
            else
            if(parsedLine.key.equalsIgnoreCase("ConcentratedFlowErosionFactor")) {
                parsedLine.used = true;
                tempValue.parseValue(parsedLine.value, 2);
                setConcentratedFlowFactor(tempValue.getHecValue());
            }
            else
            if(parsedLine.key.equalsIgnoreCase("CriticalShearStress")) {
                parsedLine.used = true;
                tempValue.parseValue(parsedLine.value, 2);
                setCriticalShearStress(tempValue.getHecValue());
            }
            else
            if(parsedLine.key.equalsIgnoreCase("NumberofSteps")) {
                parsedLine.used = true;
                tempValue.parseValue(parsedLine.value, 2);
                setNumberOfSteps(tempValue.getHecValue());
            }
            else
            if(parsedLine.key.equalsIgnoreCase("FlowLengthGridName")) {
                parsedLine.used = true;
                setFlowLengthGridName(parsedLine.value);
            }
            else
            if(parsedLine.key.equalsIgnoreCase("SlopeGridName")) {
                parsedLine.used = true;
                setSlopeGridName(parsedLine.value);
            }
            else
            if(parsedLine.key.equalsIgnoreCase("EndErosion")) {
                // Consumed with no effect on the element.
                parsedLine.used = true;
            }
        }
    }

    /**
     * Update the given filter with project items used by this module.
     *
     * @param filter the data source of interest
     */

    @Override
    public void registerTable(DataSource2 filter) {
        super.registerTable(filter);

        String name;
        name = getFlowLengthGridName();
        // A null or empty name adds no reference.
        if(name != null && name.length() > 0) {
            filter.addItem(new GageReference(filter, name, DataType.FLOW_LENGTH));
        }

        name = getSlopeGridName();
        if(name != null && name.length() > 0) {
            filter.addItem(new GageReference(filter, name, DataType.SLOPE));
        }
    }

    /*****************************************************************************
     * Abstract Method Implementation
     */

    /**
     * Not supported by this element.
     * @param output the Parameter to attach to
     */

    @Override
    void attachOutput(Parameter<?> output) {
        throw new UnsupportedOperationException();
    }

    /*****************************************************************************
     * GriddedRhem Listener Support
     *****************************************************************************/

    private List<GriddedRhemListener> getListeners() {
        // Each notification builds a fresh list filtered to RHEM listeners. Other listener types
        // get no call.
        List<GriddedRhemListener> result = new ArrayList<>();
        for(ComponentListener2 listener : listeners) {
            if(listener instanceof GriddedRhemListener) {
                result.add((GriddedRhemListener) listener);
            }
        }
        return result;
    }

    private void notifyFlowLengthGridChanged(String flowLengthGridName) {
        for(GriddedRhemListener listener : getListeners()) {
            listener.onFlowLengthGridChanged(flowLengthGridName);
        }
    }

    private void notifySlopeGridChanged(String slopeGridName) {
        for(GriddedRhemListener listener : getListeners()) {
            listener.onSlopeGridChanged(slopeGridName);
        }
    }

    private void notifySplashSheetFactorChanged(ParameterValue splashSheetFactor) {
        for(GriddedRhemListener listener : getListeners()) {
            listener.onSplashSheetFactorChanged(splashSheetFactor);
        }
    }

    private void notifyConcentratedFlowFactorChanged(ParameterValue concentratedFlowFactor) {
        for(GriddedRhemListener listener : getListeners()) {
            listener.onConcentratedFlowFactorChanged(concentratedFlowFactor);
        }
    }

    private void notifyCriticalShearStressChanged(ParameterValue criticalShearStress) {
        for(GriddedRhemListener listener : getListeners()) {
            listener.onCriticalShearStressChanged(criticalShearStress);
        }
    }

    private void notifyNumberOfStepsChanged(ParameterValue numberOfSteps) {
        for(GriddedRhemListener listener : getListeners()) {
            listener.onNumberOfStepsChanged(numberOfSteps);
        }
    }

    /*****************************************************************************
     * Unit System Conversion
     *****************************************************************************/

    /**
     * Given a parameter value in the parameter's current unit system,
     * convert it to this object's English unit system.  Only values in
     * unit system 2 are converted.
     *
     * @param value the value to convert
     *
     * @return a new HecDouble with the value converted
     */

    @Override
    public HecDouble toEnglish(ParameterValue value) {
        // Works on a copy, so the input value is unchanged. Values outside unit system 2, or of
        // other parameters, come back unconverted.
        HecDouble u = new HecDouble(value.getHecValue());
        int systemInput = value.getUnitSystem();
        if(systemInput == 2) {
            if(value.getDescriptor().equals(RhemParameter2.KC)) {
                // 0.3048 m per ft, keeping one more decimal: 0.00012 at 5 decimals becomes
                // 0.000037 at 6.
                double convertedValue = value.doubleValue() * 0.3048;
                int precision = value.getHecValue().precision();
                u.set(convertedValue, precision + 1);
            }
            else
            if(value.getDescriptor().equals(RhemParameter2.KSS)) {
                double convertedValue = value.doubleValue() * .029046;
                int precision = value.getHecValue().precision();
                u.set(convertedValue, precision + 2);

            }
            else
            if(value.getDescriptor().equals(RhemParameter2.TAU_C)) {
                // 1.12 PA times 0.02088543 is about 0.0234, kept with two more decimals.
                double convertedValue = value.doubleValue() * 0.02088543;
                int precision = value.getHecValue().precision();
                u.set(convertedValue, precision + 2);
            }
        }
        return u;
    }

    /**
     * Given a parameter value in the parameter's current unit system,
     * convert it to this object's SI unit system.  Only values in
     * unit system 1 are converted.
     *
     * @param value the value to convert
     *
     * @return a new HecDouble with the value converted
     */

    @Override
    public HecDouble toSi(ParameterValue value) {
        HecDouble u = new HecDouble(value.getHecValue());
        int systemInput = value.getUnitSystem();
        if(systemInput == 1) {
            if(value.getDescriptor().equals(RhemParameter2.KC)) {
                // Inverse of toEnglish. Decimals drop by the same amount but never below zero.
                double convertedValue = value.doubleValue() / 0.3048;
                int precision = value.getHecValue().precision();
                u.set(convertedValue, Math.max(precision - 1,0));
            }
            else
            if(value.getDescriptor().equals(RhemParameter2.KSS)) {
                double convertedValue = value.doubleValue() / .029046;
                int precision = value.getHecValue().precision();
                u.set(convertedValue, Math.max(precision - 2,0));
            }
            else
            if(value.getDescriptor().equals(RhemParameter2.TAU_C)) {
                double convertedValue = value.doubleValue() / 0.02088543;
                int precision = value.getHecValue().precision();
                u.set(convertedValue, Math.max(precision - 2,0));
            }
        }
        return u;
    }

    /*****************************************************************************
     * Erosion Accessors
     *****************************************************************************/

    final SimulationTimeSeries getSedimentLoadSeries() {
        if(this.sedimentLoadData == null) {
            // Values are held in KG, with LB as the alternate unit.
            double multiplier = UnitConversion.getFactor(170, 270);
            UnitConversion conversion = new UnitConversion("KG", "LB", multiplier);
            this.sedimentLoadData = new SimulationTimeSeries(DssDataType.INST_VAL,2,conversion);
            this.sedimentLoadData.setRecordType(SeriesKind.SEDIMENT_LOAD);
        }
        return this.sedimentLoadData;
    }

    /*****************************************************************************
     * Series Methods
     ****************************************************************************/

    /**
     * Set the DSS location strings used when storing the contents of
     * time series.
     *
     * @param fPart the first part of the location
     * @param bPart the second part of the location
     * @param ePart the last part of the location
     *
     */

    @Override
    public void storeSeries(String fPart, String bPart, String ePart) {
        super.storeSeries(fPart, bPart, ePart);
        // Same location parts as the base series, with the erosion name from DataUtil in the third
        // position.
        getSedimentLoadSeries().setLocation(fPart,bPart, DataUtil.getErosion(),ePart);
    }

    /**
     * Set the desired time window.
     *
     * @param startTime the start of the time window of interest
     * @param endTime the end of the time window of interest
     * @param spacing the spacing of the time window
     */

    @Override
    public void updateTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int spacing) {
        super.updateTimeWindow(startTime, endTime, spacing);
        // Keeps the load series window matched to the base series window.
        getSedimentLoadSeries().setTimeWindow(startTime,endTime,spacing);
    }

    /**
     * Method called at the end of a series update.
     */

    @Override
    protected void finishUpdate() {
        super.finishUpdate();

        // Apply output unit system

        int systemInput = getProject().getSpecification().getUnitSystem();
        // Here the output units follow the project unit system.
        getSedimentLoadSeries().applyOutputUnitSystem(systemInput);

        getSedimentLoadSeries().invalidate();
    }

    /*****************************************************************************
     * Erosion Methods
     *****************************************************************************/

    /**
     * Reset this element for a simulation run by creating a new accumulator.
     */

    @Override
    public void reset() {
        // A new accumulator per run, so totals from an earlier run are not carried over.
        this.accumulator = new GriddedRhemAccumulator(this);
    }

}
