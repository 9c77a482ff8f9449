/*
 * Holds the gridded SCS loss settings for one subbasin: a curve number source kept in a
 * ResultsManager, plus two scalar ModelParameters for the retention scale factor and the initial
 * abstraction ratio. Curve number setters go through setParameterInitialType and setParameterGrid.
 * These update curveNumberState, then mark the method modified and call every GriddedScsListener.
 * The scalar parameters are set through inherited setValue/setGrid. applyProperties fills the
 * parameters from parsed lines. validate, printDetails and registerSources then read the same
 * state, so a run depends on the grid name and mode stored in curveNumberState.
 */
package hms.model.basin.loss;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.geo.BasinFileLocator;
import app.grid.GridCell;
import hms.model.Descriptor;
import hms.model.DefaultOption;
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
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.DataUtil;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.entry.DataSourceFactory;
import hms.db.ColumnDef;
import hms.db.ParameterSet;
import hms.db.TableSchema;
import hms.util.ParseUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Logger;

import tech.units.indriya.AbstractUnit;

/**
 * Gridded SCS Loss - Loss Method. The curve number is taken from a grid,
 * scaled by the potential retention scale factor and the initial abstraction
 * ratio.
 */
public class GriddedScsLoss extends HydrologyEvent implements LossMethodType
{
    final private static Logger logger = Logger.getLogger(GriddedScsLoss.class.getName());
            
    /**
     * Shared templates, never changed after class load. The constructor and createParameterByName
     * build each instance's own ModelParameter from them.
     */
    private static final ModelParameter defaultInitialAbstraction =
            new ModelParameter(GriddedScsParameter.INITIAL_ABSTRACTION_RATIO,
                    new ParameterValue(0.0,
                            1.0,
                            4,
                            UnitDimension.NON_DIMENSIONAL,
                                    "",
                                    ""));
    private static final ModelParameter defaultPotentialRetention =
            new ModelParameter(GriddedScsParameter.POTENTIAL_RETENTION_SCALE_FACTOR,
                    new ParameterValue(0.0,
                            10.0,
                            4,
                            UnitDimension.NON_DIMENSIONAL,
                            "",
                            ""));
    /**
     * The only names createParameterByName accepts, searched in this order: initial abstraction,
     * then retention scale factor.
     */
    private static final List<Parameter<?>> defaultParameters = new ArrayList<>();
    static {
        defaultParameters.add(defaultInitialAbstraction);
        defaultParameters.add(defaultPotentialRetention);
    }

    /**
     * Potential retention scale factor.
     */
    protected ModelParameter potentialRetention;

    /**
     * Initial abstraction ratio.
     */
    protected ModelParameter initialAbstraction;

    /**
     * Curve number grid name and type of grid
     */
    private ResultsManager curveNumberState;

    /**
     * Constructor for the Gridded SCS Loss.  Initializes the member values.
     * 
     */
    public GriddedScsLoss(Subbasin sb)
    {
        super(sb);
        // Must run before any curve number getter or setter, since all of them read
        // curveNumberState. It runs after super(sb) because the builder reads the subbasin field.
        initCurveNumberState();
        // One precision taken from the subbasin is applied to both scalar parameters and the
        // inherited lossParameter.
        int id = sb.getPrecision();
        potentialRetention = new ModelParameter(defaultPotentialRetention);
        potentialRetention.setPrecision(id);
        initialAbstraction = new ModelParameter(defaultInitialAbstraction);
        initialAbstraction.setPrecision(id);
        this.lossParameter = new ModelParameter(DefaultOption.UNDEFINED, new ParameterValue());
        this.lossParameter.setPrecision(id);
        this.lossParameter.setValue(new HecDouble(0.0, -1));
        // Starting values: scale factor 1.0 and ratio 0.2. They are set on the ModelParameters
        // directly, not through the public setters.
        potentialRetention.setValue(new HecDouble(1.0, 1));
        initialAbstraction.setValue(new HecDouble(0.2, 1));
    }
    
    /**
     * Constructor used when subbasins are copied.
     * @param metric the Gridded SCS Loss on the subbasin being copied.
     */
    public GriddedScsLoss(GriddedScsLoss metric, Subbasin sb) {
        super(metric, sb);
        // The copy gets its own ResultsManager from ResultsManager.copy and new ModelParameter
        // wrappers, instead of sharing the source's objects.
        this.curveNumberState = ResultsManager.copy(metric.curveNumberState);
        potentialRetention = new ModelParameter(metric.getPotentialRetention());
        initialAbstraction = new ModelParameter(metric.getInitialAbstraction());
    }

    @Override
    public void update() {
        curveNumberState.prepare();
        
    }

    @Override
    public void reset()
    {
        // The curve number state is closed before the base reset runs.
        curveNumberState.closeAll();
        super.reset();
    }

    @Override
    public void prepare() {
        // Each call replaces the accumulator with a new BasinAccumulatorBase bound to this method.
        this.accumulator =
            new BasinAccumulatorBase(this);
        
    }

    /**
     * @return the potentialRetention model
     */
    private ModelParameter getPotentialRetention()
    {
        return this.potentialRetention;
    }

    /**
     * @return the initialAbstraction model
     */
    private ModelParameter getInitialAbstraction()
    {
        return this.initialAbstraction;
    }

    /**
     * @param cnType the Curve Number initial type to set
     */
    public void setCurveNumberInitialType(GridType cnType)
    {
        setParameterInitialType(ScsLossParameter.CURVE_NUMBER, cnType);
    }

    /**
     * @param gridName the curveNumberGridName to set
     */
    public void setCurveNumberGrid(String gridName)
    {
        // Besides setting the name, this switches the curve number mode to STATE_GRID when the
        // name changes (see setParameterGrid).
        setParameterGrid(ScsLossParameter.CURVE_NUMBER, gridName);
    }


    /**
     * @param groundRatioGrid grid for the potential retention scale factor
     * @return the status
     */
    public int setPotentialRetentionGrid(String groundRatioGrid)
    {
        return setGrid(getPotentialRetention(), groundRatioGrid);
    }

    /**
     * @param groundMoistureRatioValue potential retention scale factor
     * @return the status
     */
    public int setPotentialRetentionValue(HecDouble groundMoistureRatioValue)
    {
        return setValue(getPotentialRetention(), groundMoistureRatioValue);
    }

    /**
     * Set the grid for the initial abstraction ratio.
     *
     * @param retentionRatio grid name
     * @return the status
     */
    public int setInitialAbstractionGrid(String retentionRatio)
    {
        return setGrid(getInitialAbstraction(), retentionRatio);
    }

    /**
     * Set the initial abstraction ratio.
     *
     * @param retentionRatio initial abstraction ratio
     * @return the status
     */
    public int setInitialAbstractionValue(HecDouble retentionRatio)
    {
        return setValue(getInitialAbstraction(), retentionRatio);
    }

    @Override
    public synchronized void setPercentIndex(int precision) {
        // The new precision goes to both scalar parameters and the curve number state before the
        // base class handles it.
        getPotentialRetention().setPrecision(precision);
        getInitialAbstraction().setPrecision(precision);
        curveNumberState.setPrecision(precision);
        super.setPercentIndex(precision);
    }

    /**
     * @return the curveNumberInitialType
     */
    public GridType getCurveNumberInitialType()
    {
        return curveNumberState.getMode(ScsLossParameter.CURVE_NUMBER);
    }

    /**
     * @return the curveNumber raster grid name
     */
    public String getCurveNumberGrid()
    {
        return curveNumberState.getSourceName(ScsLossParameter.CURVE_NUMBER);
    }

    /**
     * @return a copy of the potential retention scale factor value
     */
    public ParameterValue getPotentialRetentionValue()
    {
        // Read under the shared lock so the value is not taken while another lock holder is
        // changing it.
        lock.lock();
        try
        {
            return new ParameterValue(getPotentialRetention().getParameterValue());
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * @return a copy of the initial abstraction ratio value
     */
    public ParameterValue getInitialAbstractionValue()
    {
        lock.lock();
        try
        {
            return new ParameterValue(getInitialAbstraction().getParameterValue());
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Return the method
     */
    @Override
    public LossMethod getLossRateType()
    {
        return LossMethod.GRIDDED_SCS_LOSS;
    }

    /**
     * Validates the parameters and the curve number grid before a run.
     * 
     * @return the number of errors found
     */
    @Override
    public int validate()
    {
        // Counting starts from the base class total. An unspecified parameter adds only a NOTE and
        // nothing to the count. A specified but invalid one adds an ERROR and 1. Example: base 0,
        // scale factor unspecified, ratio invalid, and a STATE_GRID mode with a blank grid name
        // gives 0 + 0 + 1 + 1 = 2.
        int sev = super.validate();
        Object[] args = {subbasin.getName()};
        ParameterValue pv_1 = getPotentialRetention().getParameterValue();
        if(!pv_1.isSpecified()) {
            reportError(40480, args, ErrorLevel.NOTE,
                    ErrorDestination.DISPLAYLIST);
        } else if (pv_1.validate() != 0) {
            reportError(40481, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            sev++;
        }
        pv_1 = getInitialAbstraction().getParameterValue();
        if(!pv_1.isSpecified()) {
            reportError(40482, args, ErrorLevel.NOTE,
                    ErrorDestination.DISPLAYLIST);
        } else if (pv_1.validate() != 0) {
            reportError(40483, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            sev++;
        }
        // The grid is checked only in STATE_GRID mode. With any other mode, the curve number
        // source is not checked here.
        if (getCurveNumberInitialType() == GridType.STATE_GRID) {
            if (getCurveNumberGrid().isBlank()) {
                reportError(40485, args, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                sev++;
            } else {
                // Each string returned for the curve number column is sent to the display list as
                // an error message and counted. For example, two strings add 2 to sev.
                Collection<String> errors = curveNumberState.getColumnNames(ScsLossParameter.CURVE_NUMBER);
                errors.forEach(msg -> ErrorProcessor.notifyError(msg, ErrorDestination.DISPLAYLIST));
                sev += errors.size();
            }
        }
        return sev;
    }

    /**
     * @return true
     */
    @Override
    public boolean isDefined()
    {
        return true;
    }

    @Override
    public int renameGridVariable(String oldName, String newName,DataType dataType) {
        // The base class count goes up by one only when the data type is SCS curve number and
        // DataUtil's collator matches the old name to the current grid. The grid is then renamed
        // through setCurveNumberGrid, which notifies listeners.
        int result = super.renameGridVariable(oldName, newName, dataType);
        if(dataType.equals(DataType.SCS_CURVE_NUMBER) &&
                DataUtil.getCollator().equals(oldName, getCurveNumberGrid())) {
            setCurveNumberGrid(newName);
            result++;
        }
        return result;
    }

    @Override
    public int clearGridVariable(String name, DataType dataType) {
        // A matching curve number grid is cleared by setting an empty name. This goes through
        // setParameterGrid, so listeners are notified whenever the stored name was different.
        int result = super.clearGridVariable(name, dataType);
        if(dataType.equals(DataType.SCS_CURVE_NUMBER) &&
                DataUtil.getCollator().equals(name, getCurveNumberGrid())) {
            setCurveNumberGrid("");
            result++;
        }
        return result;
    }

    @Override
    public void clearState() {
        super.clearState();
    }

    @Override
    public void setSimulating(boolean importing) {
        // Intentionally does nothing
    }

    /**
     * Registers the curve number grid as a dependency.
     * 
     */
    @Override
    public void registerSources(DataSource2 dataAssistant) {
        // A dependency is added only for a non-blank curve number grid name. The base class
        // registers its own sources first.
        super.registerSources(dataAssistant);
        String curveNumber = getCurveNumberGrid();
        if(!curveNumber.isBlank()) {
            dataAssistant.addDependency(new GageReference(dataAssistant, curveNumber,
                    DataType.SCS_CURVE_NUMBER));
        }
    }
    
    /**
     * Looks up the curve number at the cell's location in curveNumberState.
     */
    public double getCurveNumber(GridCell cell) {
        return getValue(curveNumberState, ScsLossParameter.CURVE_NUMBER,
                cell.getLocation());
    }

	@Override
    public synchronized void copyFrom(HydrologyEvent method) {
		// Runs only when the source method is a gridded SCS loss; otherwise nothing is copied and
		// super.copyFrom is not called. The mode is copied before the grid name. If the names
		// differ, setCurveNumberGrid then forces STATE_GRID, so a copied name can replace a copied
		// non-grid mode.
		if (method.getMethod().equals(LossMethod.GRIDDED_SCS_LOSS)) {
			GriddedScsLoss gescsLossMethod = (GriddedScsLoss) method;
			setCurveNumberInitialType(gescsLossMethod.getCurveNumberInitialType());
			setCurveNumberGrid(gescsLossMethod.getCurveNumberGrid());
			setPotentialRetentionValue(gescsLossMethod.getPotentialRetentionValue().toHecDouble());
			setInitialAbstractionValue(gescsLossMethod.getInitialAbstractionValue().toHecDouble());
			super.copyFrom(method);
		}

	}

    public synchronized ParameterSet[] getCurveNumberRecords() {
        // Rows are collected for the locations of all the subbasin's grid cells, in the order
        // getGridCells returns them.
        Element2[] elements = subbasin.getGridCells().stream() //
                        .map(GridCell::getLocation) //
                        .toArray(Element2[]::new);
        int precision = subbasin.getPrecision();
        return curveNumberState.collectRows(elements, subbasin.getUnitSystem());
    }
    
    public synchronized void setCurveNumberRecords(ParameterSet[] records){
    	curveNumberState.storeRows(records);
    }
    
    /**
     * Writes the curve number settings and the parameters.
     */
    @Override
    public synchronized int printDetails(PrintWriter hmsWriter)
    {
        // A non-zero result from the base class is returned at once and nothing more is written.
        // Otherwise this writes the mode, writes the grid name only in STATE_GRID mode with a
        // non-blank name, writes both parameters, and returns 0.
        int retVal = super.printDetails(hmsWriter);
        if (retVal != 0)
        {
            return retVal;
        }

        GridType type = curveNumberState.getMode(ScsLossParameter.CURVE_NUMBER);
        String curveNumber = curveNumberState.getSourceName(ScsLossParameter.CURVE_NUMBER);
        hmsWriter.println("     Curve Number Initial Type: " + type);        
        if (type == GridType.STATE_GRID && !curveNumber.isBlank()) {
            hmsWriter.println("     Curve Number Grid: " + curveNumber);
        }
        getPotentialRetention().write(hmsWriter);
        getInitialAbstraction().write(hmsWriter);
        return 0;

    }

    @Override
    public int readParameters(String path, List<ParsedLine> content) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void saveState(TreeNode parentNode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void loadState(TreeNode parentNode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean applyProperties(List<ParsedLine> methodLines) {
        // One ParameterValue is reused for the older keys below. Lines already marked used are
        // skipped. A key is first matched case-insensitively against each GriddedScsParameter
        // no-blanks name. A key that matches none gives UNDEFINED, which has no case and falls
        // through to the literal keys.
        ParameterValue value = new ParameterValue();
        for (ParsedLine line : methodLines) {
            if(line.used)
                continue;
            switch(GriddedScsParameter.fromNoBlanksName(line.key)) {
                case INITIAL_ABSTRACTION_RATIO:
                {
                    setInitialAbstractionValue(ModelParameter.parseValue(line.value));
                    line.used = true;
                    break;
                }
                case POTENTIAL_RETENTION_SCALE_FACTOR:
                {
                    setPotentialRetentionValue(ModelParameter.parseValue(line.value));
                    line.used = true;
                    break;
                }
            }
            if(line.used)
                continue;
            // Example: key "CurveNumberGrid" gives UNDEFINED above, then matches here. It sets the
            // grid name, which also forces STATE_GRID mode.
            if(line.key.compareToIgnoreCase("CurveNumberGrid") == 0) {
                line.used = true;
                setCurveNumberGrid(line.value);
                continue;
            }
            if(line.key.equalsIgnoreCase("CurveNumberInitialType")) {
                setCurveNumberInitialType(GridType.fromName(line.value));
                line.used = true;
                continue;
            }
            // Older key names are mapped onto the same setters as the enum names: the potential
            // abstraction key to the retention scale factor, and the initial abstraction factor
            // key to the ratio.
            if (line.key.compareToIgnoreCase("PotentialAbstractionScaleFactor") == 0)
            {
                line.used = true;
                value.setValue(line.value, 2);
                setPotentialRetentionValue(value.toHecDouble());
                continue;
            }
            if (line.key.compareToIgnoreCase("InitialAbstractionFactor") == 0)
            {
                line.used = true;
                value.setValue(line.value, 2);
                setInitialAbstractionValue(value.toHecDouble());
                continue;
            }
            // Percent impervious is stored through the inherited setter, not as a parameter of
            // this method.
            if (line.key.compareToIgnoreCase("PercentImperviousArea") == 0)
            {
                line.used = true;
                value.setValue(line.value, 2);
                setPercentImpervious(value.toHecDouble());
                continue;
            }
            // An end key stops parsing. Both this exit and the normal end of the loop return
            // false.
            if (ParseUtil.isEndKey(line.key)) {
                return false;
            }
        }
        return false;
    }

    @Override
    protected void notifyParameterChange(Parameter<?> parameter) {
        // The base state change handling runs first. Listeners are then copied under the listener
        // lock, so callbacks work on a fixed list.
        super.onStateChange(parameter);
        List<Object> snapshot;
        synchronized (this.listeners) {
            snapshot = new ArrayList<>(this.listeners);
        }
        // The value is copied once and the same copy goes to every listener. The descriptor must
        // be a GriddedScsParameter, otherwise the cast throws ClassCastException. UNDEFINED
        // matches no case, so no callback runs.
        ParameterValue value = new ParameterValue((ParameterValue) parameter.getValue());
        GriddedScsParameter type = (GriddedScsParameter) parameter.getDescriptor();
        snapshot.stream().filter(GriddedScsListener.class::isInstance) //
                            .map(GriddedScsListener.class::cast)
                            .forEach(l -> {
                                switch (type) {
                                    case INITIAL_ABSTRACTION_RATIO:
                                    {
                                        l.onInitialAbstractionChanged(value);
                                        break;
                                    }
                                    case POTENTIAL_RETENTION_SCALE_FACTOR:
                                    {
                                        l.onPotentialRetentionChanged(value);
                                        break;
                                    }
                                }
                            });
        
    }

    @Override
    protected void onParameterRemoved(Parameter<?> parameter) {
        
    }

    @Override
    protected void onParameterAdded(Parameter<?> parameter) {
       
    }

    @Override
    public int setParameterValue(Parameter<?> parameter, HecDouble value) {
        // Returns 1 when one of the two known parameters is set, and 0 when the descriptor is not
        // a GriddedScsParameter. UNDEFINED reaches the default case and throws.
        int result = 0;
        if (parameter.getDescriptor() instanceof GriddedScsParameter type) {
            switch (type) {
                case INITIAL_ABSTRACTION_RATIO:
                {
                    setInitialAbstractionValue(value);
                    ++result;
                    break;
                }
                case POTENTIAL_RETENTION_SCALE_FACTOR:
                {
                    setPotentialRetentionValue(value);
                    ++result;
                    break;
                }
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
            }
        }
        return result;
    }

    @Override
    public ParameterValue getParameterValue(Parameter<?> parameter) {
        // A descriptor of another type gives a new empty ParameterValue. UNDEFINED throws, as in
        // setParameterValue.
        ParameterValue result = new ParameterValue();
        if (parameter.getDescriptor() instanceof GriddedScsParameter type) {
            ParameterValue value;
            switch (type) {
                case INITIAL_ABSTRACTION_RATIO:
                {
                    value = getInitialAbstractionValue();
                    break;
                }
                case POTENTIAL_RETENTION_SCALE_FACTOR:
                {
                    value = getPotentialRetentionValue();
                    break;
                }
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
            }
            result = value;
        }
        return result;
    }

    @Override
    public ParameterOwner transform(ModelParameter parameter) {
        // Returns this only when the indexes match and the descriptor is a GriddedScsParameter; in
        // every other case it returns null.
        GriddedScsLoss result = null;
        if (this.getIndex() == parameter.getIndex() && parameter.getDescriptor() instanceof GriddedScsParameter) {
            result = this;
        }
        return result;
    }

    @Override
    public List<ModelParameter> getSummaryParameters() {
        // This list and the three methods below it return a new list with the same two parameters,
        // initial abstraction first. Changing a returned list does not change this method.
        List<ModelParameter> parameters = new ArrayList<>();
        parameters.add(getInitialAbstraction());
        parameters.add(getPotentialRetention());
        return parameters;
    }
  
    @Override
    public List<ModelParameter> getInputParameters() {
        List<ModelParameter> parameters = new ArrayList<>();
        parameters.add(getInitialAbstraction());
        parameters.add(getPotentialRetention());
        return parameters;
    }

    @Override
    public List<Parameter<?>> getAllParameters() {
        List<Parameter<?>> parameters = new ArrayList<>();
        parameters.add(getInitialAbstraction());
        parameters.add(getPotentialRetention());
        return parameters;
    }

    @Override
    public List<ModelParameter> getDisplayParameters() {
        List<ModelParameter> parameters = new ArrayList<>();
        parameters.add(getInitialAbstraction());
        parameters.add(getPotentialRetention());
        return parameters;
    }

    @Override
    public List<ModelParameter> getOutputParameters() {
        // This method exposes no output parameters, so an empty list is returned.
        return new ArrayList<>();
    }

    public static Parameter<?> createParameterByName(String name, int precision) {
        // The name is compared case-insensitively with getName of each template. A match returns a
        // new ModelParameter with the given precision. An unknown name throws
        // IllegalArgumentException.
        for (Parameter<?> parameter : defaultParameters) {
            if(parameter.getName().equalsIgnoreCase(name)) {
                if (parameter instanceof ModelParameter) {
                    return new ModelParameter((ModelParameter) parameter, precision);
                }
            }
        }
        throw new IllegalArgumentException(name
                + " is not a valid GriddedScsLoss parameter");
    }

    private void initCurveNumberState() {
        // The state is bound to this subbasin. It reads from a source keyed by the basin file
        // location. Its table holds one DOUBLE curve number column per grid cell identifier, and
        // its converters use the unit ONE for both primary and secondary units.
        DataSourceFactory dataSourceFactory = createDataKey();
        TableSchema specification = createSpecification();
        UnitConverters stateDefinition = createStateDefinition();
        curveNumberState = ResultsManager.builder() //
                .setBasin(subbasin) //
                .setSource(dataSourceFactory, specification) //
                .setConverters(stateDefinition) //
                .build();
    }

    private void setParameterInitialType(ScsLossParameter parameter, GridType type) {
        // Setting the same mode again returns early, so it neither marks the method modified nor
        // notifies listeners.
        if (curveNumberState.getMode(parameter) == type) {
            return;
        }
        curveNumberState.setMode(parameter, type);
        notifyInitialTypeChanged(parameter);
    }

    private void setParameterGrid(ScsLossParameter parameter, String name) {
        String oldName = curveNumberState.getSourceName(parameter);
        // A null or unchanged name leaves everything as it is. Otherwise the mode is forced to
        // STATE_GRID first, then the grid is fetched from the project registry in the parameter's
        // format, stored, and announced. Example: mode not STATE_GRID and a new name gives a type
        // event, then a grid event, each marking the method modified.
        if (name == null || name.equals(oldName)) {
            return;
        }
        if (curveNumberState.getMode(parameter) != GridType.STATE_GRID) {
            setParameterInitialType(parameter, GridType.STATE_GRID);
        }
        CropGrid grid = ProjectDataRegistry.getGridData().getGrid(
                name, parameter.getFormat());
        curveNumberState.setStateGrid(parameter, grid);
        notifyGridChanged(parameter);
    }

    private void notifyInitialTypeChanged(ScsLossParameter parameter) {
        GridType type = curveNumberState.getMode(parameter);
        // The type is read once, so every listener gets the same value. Only CURVE_NUMBER sends a
        // callback; other constants give a no-op, but notifyListeners still marks the method
        // modified.
        Consumer<GriddedScsListener> notifier = switch(parameter) {
            case CURVE_NUMBER -> c -> c.onCurveNumberTypeChanged(type);
            default -> c -> {};
        };
        notifyListeners(notifier);
    }

    private void notifyGridChanged(ScsLossParameter parameter) {
        String name = curveNumberState.getSourceName(parameter);
        Consumer<GriddedScsListener> notifier = switch(parameter) {
            case CURVE_NUMBER -> c -> c.onCurveNumberGridChanged(name);
            default -> c -> {};
        };
        notifyListeners(notifier);
    }

    private void notifyListeners(Consumer<GriddedScsListener> notifier) {
        // The method is marked modified before, and whether or not, any listener is present.
        markModified();
        getListeners().forEach(notifier);
    }

    private List<GriddedScsListener> getListeners() {
        return listeners.stream() //
                .filter(GriddedScsListener.class::isInstance) //
                .map(GriddedScsListener.class::cast) //
                .toList();
    }

    private DataSourceFactory createDataKey() {
        // The source key joins the basin file location with a fixed method tag, so each basin
        // model file has its own gridded SCS data.
        return DataSourceFactory.create(getBasinKeyString(), "gridded_scs_loss");
    }
    
    private String getBasinKeyString() {
        return BasinFileLocator.locate(subbasin.getBasinModel()).toString();
    }

    private static ColumnDef[] getParameterDefinitions() {
        return new ColumnDef[]{
                ColumnDef.of(ScsLossParameter.CURVE_NUMBER, JDBCType.DOUBLE),
            };
    }
    private static TableSchema createSpecification() {
        return TableSchema.create(
                GridCellIdentifier.class,
                getParameterDefinitions());
    }

    private static UnitConverters createStateDefinition() {
        return UnitConverters.builder() //
                .withPrimaryUnit(ScsLossParameter.CURVE_NUMBER, AbstractUnit.ONE) //
                .withSecondaryUnit(ScsLossParameter.CURVE_NUMBER, AbstractUnit.ONE) //
                .build();
    }


    
    public boolean isValidFor(Descriptor descriptor) {
        // True when curveNumberState reports stored values for the descriptor.
        return curveNumberState.isPersisted(descriptor);
    }
    
    @Override
    public double[] getValues(Descriptor descriptor, GridCell[] cells) {
        // Cells are turned into locations in array order before the lookup in curveNumberState.
        Element2[] locations = Arrays.stream(cells)//
                .map(GridCell::getLocation)//
                .toArray(Element2[]::new);
        return getValuesFor(curveNumberState, descriptor, locations);

    }
    
    

    /** A parameter is editable when the grid state holds values for it. */
    public boolean isParameterEditable(Descriptor descriptor) {
        return isValidFor(descriptor);
    }
}
