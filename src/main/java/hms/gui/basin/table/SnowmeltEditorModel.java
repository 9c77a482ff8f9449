/*
 * Holds an editable copy, as strings, of one gridded temperature-index snow element's parameters
 * and writes that copy back to the element. The constructor reads every value from the source into
 * String fields. After that, getters, setters and setAttribute change only those fields and fire a
 * property change for each, while the isXxxChanged methods compare each field with the source's
 * current value. Choosing a mode or method clears the fields that the choice does not use, and
 * several getters return an empty string or ComboBox.NO_SELECTION depending on the current choice.
 * Within this class, only dispose pushes the fields into the source: the source parses the text
 * there, and any field it gives a non-zero result for is blanked.
 */
package hms.gui.basin.table;

import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.gui.dsspath.ComboBox;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.snow.ParameterListener;
import hms.model.basin.snow.GriddedTemperatureIndexSnow;
import hms.model.basin.snow.GroundMeltMethod;
import hms.model.basin.snow.InitialValueMode;
import hms.model.basin.snow.ParameterName;
import hms.model.basin.snow.SnowMethodType;
import hms.model.basin.snow.WetMeltMethod;
import hms.model.basin.snow.GriddedTempIndexParameter;
import hms.model.basin.snow.EnergyBudgetHelper;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.DataListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * Implements ElementView and AttributeSetter over one source element, with all edit state kept in
 * the String fields below. The isXxxChanged methods call equals on those fields, so each field
 * must stay non-null for them to work.
 */
public class SnowmeltEditorModel implements ElementView, AttributeSetter {
    static final Logger logger = Logger.getLogger(SnowmeltEditorModel.class.getName());

    /**
     * Exact display strings of the two initial-value modes. The getters compare the stored type
     * text to these with plain string equality, so a type field holding any other text, even one
     * differing only in case, counts as neither mode.
     */
    private static final String initialGridCode = InitialValueMode.INITIAL_GRID.getDisplayString();
    private static final String constantValueCode = InitialValueMode.CONSTANT_VALUE.getDisplayString();

    /**
     * The element being edited. Within this class it is read by the constructor and the
     * isXxxChanged methods, and it is written only by dispose.
     */
    private final GriddedTemperatureIndexSnow source;
    /**
     * Holds the listeners registered through addPropertyChangeListener. Each setter fires one
     * event under its own property name, with this model as the event source.
     */
    private final PropertyChangeSupport changeSupport;

    String name;

    /**
     * Mode choices are kept as display strings rather than enum values, and each getter converts
     * them back through InitialValueMode.fromDisplayString.
     */
    private String initialSweType;
    private String initialCcType;
    private String initialLiquidType;
    private String initialCcAtiType;
    private String initialMeltAtiType;

    /**
     * Selected grid names per state, with package visibility. An empty string means no grid, and
     * the setters turn both null and ComboBox.NO_SELECTION into an empty string before storing.
     */
    String initialSweGrid;
    String initialCcGrid;
    String initialLiquidGrid;
    String initialCcAtiGrid;
    String initialMeltAtiGrid;

    /**
     * Constant initial values kept as unparsed text. They are parsed only when dispose hands them
     * to the source's FromText setters.
     */
    private String sweConstant;
    private String ccConstant;
    private String liquidConstant;
    private String ccAtiConstant;
    private String meltAtiConstant;

    /**
     * The remaining parameters, stored as text. Method choices are held as display strings, and
     * table or pattern names use an empty string for none.
     */
    private String rainVsSnowTemperature;
    private String baseTemperature;
    private String mrAtiDecayFactor;
    private String wetMeltMethod;
    private String rainMeltRate;
    private String wetMeltRatePatternName;
    private String dryMeltRainRateLimit;
    private String dryMeltMethod;
    private String mrAtiMeltRateTableName;
    private String dryMeltRatePatternName;
    private String dryMeltRateConstant;
    private String ccAtiSnowRateLimit;
    private String mrAtiColdRateTableName;
    private String ccAtiDecayFactor;
    private String liquidWaterHoldCapacity;
    private String groundMeltMethod;
    private String groundMeltConstant;
    private String groundMeltPatternName;
    
    /**
     * Helpers built once at the end of the constructor, each given this model; refresh detaches
     * all four of them.
     */
    private final BasinEditorBase sweHandler;
    private final EnergyBudgetHelper basinHandler;
    private final ParameterListener meltHandler;
    private final DataListener dataHandler;


    /**
     * Copies every editable value from the source into text fields, then builds the helpers. Each
     * state type, constant, parameter and method read here is dereferenced with toString or
     * getDisplayString, so a null one would throw. A null grid, table or pattern name is allowed
     * and becomes an empty string.
     */
    public SnowmeltEditorModel(GriddedTemperatureIndexSnow source) {
        this.source = source;
        this.changeSupport = new PropertyChangeSupport(this);

        this.name = source.getName();

        // For each of the five states, the mode is stored first and then the grid or constant
        // matching that mode is set. These setters fire events, but no listener can be registered
        // yet because changeSupport was only just created.
        InitialValueMode sweMode = source.getSweStateType();
        this.initialSweType = sweMode.getDisplayString();
        if (sweMode == InitialValueMode.INITIAL_GRID) {
            setSweGrid(source.getSweGridName());
        } else if (sweMode == InitialValueMode.CONSTANT_VALUE) {
            setSweConstant(source.getSweValue().toString());
        }
        
        InitialValueMode ccMode = source.getCcStateType();
        this.initialCcType = ccMode.getDisplayString();
        if (ccMode == InitialValueMode.INITIAL_GRID) {
            setCcGrid(source.getCcGridName());
        } else if (ccMode == InitialValueMode.CONSTANT_VALUE) {
            setCcConstant(source.getCcValue().toString());
        }

        InitialValueMode liquidMode = source.getLiquidStateType();
        this.initialLiquidType = liquidMode.getDisplayString();
        if (liquidMode == InitialValueMode.INITIAL_GRID) {
            setLiquidGrid(source.getLiquidGridName());
        } else if (liquidMode == InitialValueMode.CONSTANT_VALUE) {
            setLiquidConstant(source.getLiquidValue().toString());
        }
        
        InitialValueMode ccAtiMode = source.getCcAtiStateType();
        this.initialCcAtiType = ccAtiMode.getDisplayString();
        if (ccAtiMode == InitialValueMode.INITIAL_GRID) {
            setCcAtiGrid(source.getCcAtiGridName());
        } else if (ccAtiMode == InitialValueMode.CONSTANT_VALUE) {
            setCcAtiConstant(source.getCcAtiValue().toString());
        }

        InitialValueMode meltAtiMode = source.getMeltAtiStateType();
        this.initialMeltAtiType = meltAtiMode.getDisplayString();
        if (meltAtiMode == InitialValueMode.INITIAL_GRID) {
            setMeltAtiGrid(source.getMeltAtiGridName());
        } else if (meltAtiMode == InitialValueMode.CONSTANT_VALUE) {
            setMeltAtiConstant(source.getMeltAtiValue().toString());
        }

        // These reads run after the mode blocks and assign every grid and constant field again
        // from the source, whatever the mode, so each field ends up non-null. A null grid name
        // becomes an empty string.
        this.initialSweGrid = Objects.toString(source.getSweGridName(), "");
        this.initialCcGrid = Objects.toString(source.getCcGridName(), "");
        this.initialLiquidGrid = Objects.toString(source.getLiquidGridName(), "");
        this.initialCcAtiGrid = Objects.toString(source.getCcAtiGridName(), "");
        this.initialMeltAtiGrid = Objects.toString(source.getMeltAtiGridName(), "");

        this.sweConstant = source.getSweValue().toString();
        this.ccConstant = source.getCcValue().toString();
        this.liquidConstant = source.getLiquidValue().toString();
        this.ccAtiConstant = source.getCcAtiValue().toString();
        this.meltAtiConstant = source.getMeltAtiValue().toString();

        // Numeric parameters are stored in their toString form. The isXxxChanged methods compare
        // text, not numbers, so two different spellings of the same number count as a change.
        this.rainVsSnowTemperature = source.getPxTemperature().toString();
        this.baseTemperature = source.getBaseTemperature().toString();
        this.mrAtiDecayFactor = source.getMrAtiDecayFactor().toString();
        this.wetMeltMethod = source.getWetMeltMethod().getDisplayString();
        this.rainMeltRate = source.getWetMeltRate().toString();
        this.wetMeltRatePatternName = Objects.toString(source.getMeltParameters().getWetMeltPatternName(), "");
        this.dryMeltRainRateLimit = source.getDryMeltPrecipLimit().toString();
        this.dryMeltMethod = source.getDryMeltMethod().getDisplayString();
        this.mrAtiMeltRateTableName = Objects.toString(source.getMeltRateTableName(), "");
        this.dryMeltRatePatternName = Objects.toString(source.getMeltParameters().getDryMeltPatternName(), "");
        this.dryMeltRateConstant = source.getDryMeltRate().toString();
        this.ccAtiSnowRateLimit = source.getCcAtiSnowLimit().toString();
        this.mrAtiColdRateTableName = Objects.toString(source.getColdRateTableName(), "");
        this.ccAtiDecayFactor = source.getCcAtiDecayFactor().toString();
        this.liquidWaterHoldCapacity = source.getLiquidWaterCapacity().toString();
        // The ground melt method is stored by display string, converted from the source's integer
        // index through GroundMeltMethod.fromIndex. dispose and isGroundMeltMethodChanged convert
        // it back to an index with their own 1/2/0 mapping.
        this.groundMeltMethod = hms.model.basin.snow.GroundMeltMethod.fromIndex(source.getGroundMeltIndex()).getDisplayString();
        this.groundMeltConstant = source.getGroundMeltRate().toString();
        this.groundMeltPatternName = Objects.toString(source.getGroundMeltPatternName(), "");

        // Built last, after every field is set, so each helper receives a fully populated model.
        // The four fields are final and refresh does not rebuild them.
        sweHandler = createSweHandler();
        meltHandler = createMeltHandler();
        basinHandler = createBasinHandler();
        dataHandler = createDataHandler();
    }

    // region Factories

    private BasinEditorBase createSweHandler() {
        // Each factory pairs this model with the part of the source that its helper is built on.
        return new SweHandler(this, source.getElement());
    }

    private DataListener createDataHandler() {
        // Unlike the other three helpers, this one is built on the project-wide grid data from
        // ProjectDataRegistry rather than on the source.
        return new DataHandler(this, ProjectDataRegistry.getGridData());
    }

    private ParameterListener createMeltHandler(){
        return new MeltHandler(this, source.getMeltParameters());
    }

    private EnergyBudgetHelper createBasinHandler() {
        return new BasinHandler(this, source);
    }

    // endregion

    // region Methods for ElementView, AttributeSetter

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setAttribute(String attribute, String value) {
        // Routes a text value to its setter by comparing the attribute, ignoring case, with each
        // parameter label from getLabel(false); the first match wins. Fourteen labels are
        // accepted, covering nine numeric parameters and the five constant initial values. Method
        // choices, grid names and table names cannot be set this way.
        if (ParameterName.PX_TEMPERATURE.getLabel(false).equalsIgnoreCase(attribute)) {
            setRainVsSnowTemperature(value);
        } else if (ParameterName.BASE_TEMPERATURE.getLabel(false).equalsIgnoreCase(attribute)) {
            setBaseTemperature(value);
        } else if (ParameterName.MR_ATI_DECAY_FACTOR.getLabel(false).equalsIgnoreCase(attribute)) {
            setMrAtiDecayFactor(value);
        } else if (ParameterName.WET_MELT_RATE.getLabel(false).equalsIgnoreCase(attribute)) {
            setRainMeltRate(value);
        } else if (ParameterName.DRY_MELT_PRECIP_LIMIT.getLabel(false).equalsIgnoreCase(attribute)) {
            setDryMeltRainRateLimit(value);
        } else if (ParameterName.CC_ATI_SNOW_LIMIT.getLabel(false).equalsIgnoreCase(attribute)) {
            setCcAtiSnowRateLimit(value);
        } else if (ParameterName.CC_ATI_DECAY_FACTOR.getLabel(false).equalsIgnoreCase(attribute)) {
            setCcAtiDecayFactor(value);
        } else if (ParameterName.LIQUID_WATER_CAPACITY.getLabel(false).equalsIgnoreCase(attribute)) {
            setLiquidWaterHoldCapacity(value);
        } else if (ParameterName.GROUND_MELT_RATE.getLabel(false).equalsIgnoreCase(attribute)) {
            setGroundMeltConstant(value);
        } else if (GriddedTempIndexParameter.CONSTANT_SWE_VALUE.getLabel(false).equalsIgnoreCase(attribute)) {
            setSweConstant(value);
        } else if (GriddedTempIndexParameter.CONSTANT_CC_VALUE.getLabel(false).equalsIgnoreCase(attribute)) {
            setCcConstant(value);
        } else if (GriddedTempIndexParameter.CONSTANT_LIQUID_VALUE.getLabel(false).equalsIgnoreCase(attribute)) {
            setLiquidConstant(value);
        } else if (GriddedTempIndexParameter.CONSTANT_CCATI_VALUE.getLabel(false).equalsIgnoreCase(attribute)) {
            setCcAtiConstant(value);
        } else if (GriddedTempIndexParameter.CONSTANT_MELTATI_VALUE.getLabel(false).equalsIgnoreCase(attribute)) {
            setMeltAtiConstant(value);
        } else {
            // Any attribute not matched above is rejected with IllegalArgumentException and no
            // field changes. This includes null, because equalsIgnoreCase(null) is false.
            throw new IllegalArgumentException("Invalid parameter = " + attribute);
        }
    }

    @Override
    public BasinInfo getId() {
        // Looked up from the current local name, so the id follows any setName call.
        return BasinLookup.of(name);
    }

    // endregion

    // region Refresh, apply and listeners

    @Override
    public void refresh() {
        // Detaches the four helpers in a fixed order. No field is re-read from the source here.
        sweHandler.detach();
        meltHandler.detach();
        basinHandler.detach();
        dataHandler.detach();
    }

    @Override
    public void dispose() {
        // Writes the edited values into the source, one state at a time. For each state the mode
        // goes in first, and the constant is parsed only when that mode is the constant mode. The
        // grid name is written in every mode, so a cleared grid reaches the source as an empty
        // name.
        source.setSweStateType(InitialValueMode.fromDisplayString(initialSweType));
        // A non-zero result from a FromText setter blanks the matching field. For example, if
        // setSweValueFromText returns non-zero for the text "abc", sweConstant becomes "" and
        // listeners receive that change.
        if (initialSweType.equals(constantValueCode)) {
            if (source.setSweValueFromText(sweConstant) != 0)
                setSweConstant("");
        }
        source.setSweGridName(initialSweGrid);

        source.setCcStateType(InitialValueMode.fromDisplayString(initialCcType));
        if (initialCcType.equals(constantValueCode)) {
            if (source.setCcValueFromText(ccConstant) != 0)
                setCcConstant("");
        }
        source.setCcGridName(initialCcGrid);

        source.setLiquidStateType(InitialValueMode.fromDisplayString(initialLiquidType));
        if (initialLiquidType.equals(constantValueCode)) {
            if (source.setLiquidValueFromText(liquidConstant) != 0)
                setLiquidConstant("");
        }
        source.setLiquidGridName(initialLiquidGrid);

        source.setCcAtiStateType(InitialValueMode.fromDisplayString(initialCcAtiType));
        if (initialCcAtiType.equals(constantValueCode)) {
            if (source.setCcAtiValueFromText(ccAtiConstant) != 0)
                setCcAtiConstant("");
        }
        source.setCcAtiGridName(initialCcAtiGrid);

        source.setMeltAtiStateType(InitialValueMode.fromDisplayString(initialMeltAtiType));
        if (initialMeltAtiType.equals(constantValueCode)) {
            if (source.setMeltAtiValueFromText(meltAtiConstant) != 0)
                setMeltAtiConstant("");
        }
        source.setMeltAtiGridName(initialMeltAtiGrid);


        // Each numeric parameter is handed to the source as text, under the same rule that blanks
        // the field on a non-zero result.
        if (source.setPxTemperatureFromText(rainVsSnowTemperature) != 0)
            setRainVsSnowTemperature("");
        if (source.setBaseTemperatureFromText(baseTemperature) != 0)
            setBaseTemperature("");
        if (source.setMrAtiDecayFactorFromText(mrAtiDecayFactor) != 0)
            setMrAtiDecayFactor("");
        // The wet melt method is set without checking a result, so this step blanks nothing.
        source.setWetMeltMethod(WetMeltMethod.fromDisplayString(wetMeltMethod));
        if (source.setWetMeltRateFromText(rainMeltRate) != 0)
            setRainMeltRate("");
        // Pattern and table names are passed as stored, with an empty string standing for none.
        source.setWetMeltPatternName(wetMeltRatePatternName);
        if (source.setDryMeltPrecipLimitFromText(dryMeltRainRateLimit) != 0)
            setDryMeltRainRateLimit("");
        // A non-zero result from setting the dry melt method clears the dry melt method field.
        if (source.setDryMeltMethod(SnowMethodType.fromDisplayString(dryMeltMethod)) != 0)
            setDryMeltMethod("");
        source.setMeltRateTableName(mrAtiMeltRateTableName);
        source.setDryMeltPatternName(dryMeltRatePatternName);
        if (source.setDryMeltRateFromText(dryMeltRateConstant) != 0)
            setDryMeltRateConstant("");
        if (source.setCcAtiSnowLimitFromText(ccAtiSnowRateLimit) != 0)
            setCcAtiSnowRateLimit("");
        source.setColdRateTableName(mrAtiColdRateTableName);
        if (source.setCcAtiDecayFactorFromText(ccAtiDecayFactor) != 0)
            setCcAtiDecayFactor("");
        if (source.setLiquidWaterCapacityFromText(liquidWaterHoldCapacity) != 0)
            setLiquidWaterHoldCapacity("");

        // Ground melt index on the model: 1 = annual pattern, 2 = fixed value, 0 = otherwise
        GroundMeltMethod groundMode = GroundMeltMethod.fromDisplayString(groundMeltMethod);
        // Example: the fixed-value display string gives index 2, the annual pattern gives 1, and
        // an undefined or unmatched method gives 0.
        int groundIndex = 0;
        if (groundMode.equals(GroundMeltMethod.ANNUAL_PATTERN)) {
            groundIndex = 1;
        } else if (groundMode.equals(GroundMeltMethod.FIXED_VALUE)) {
            groundIndex = 2;
        }
        // The index is written before the ground melt rate and pattern name.
        source.setGroundMeltIndex(groundIndex);
        if (source.setGroundMeltRateFromText(groundMeltConstant) != 0)
            setGroundMeltConstant("");
        source.setGroundMeltPatternName(groundMeltPatternName);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // PropertyChangeSupport skips notification when the old and new values are equal and
        // non-null, so repeating a setter call with the same text fires nothing.
        this.changeSupport.addPropertyChangeListener(listener);
    }


    // endregion

    // region State, Constant, Grid - SWE

    public void setName(String name1) {
        String oldValue = name;
        name = name1;
        // Changes only the local name: dispose does not write it to the source, while getId
        // follows the new value.
        changeSupport.firePropertyChange("name", oldValue, name1);
    }

    public String getInitialSweType(){
        // Returns the enum's display string for the stored text rather than the stored text
        // itself.
        return InitialValueMode.fromDisplayString(initialSweType).getDisplayString();
    }

    private void applySweType(InitialValueMode type) {
        // Enum-typed entry point that forwards to setInitialSweType, so the same clearing and
        // event apply.
        setInitialSweType(type.getDisplayString());
    }

    /**
     * Stores the mode and clears whatever value that mode does not use. The constant mode blanks
     * the grid, the grid mode blanks the constant, and any other mode blanks both. The clearing
     * events fire before the initialSweType event, so a listener reacting to the type change
     * already sees the cleared fields.
     */
    public void setInitialSweType(String type) {
        String oldValue = initialSweType;
        initialSweType = type;

        InitialValueMode typeMode = InitialValueMode.fromDisplayString(type);
        if (typeMode.equals(InitialValueMode.CONSTANT_VALUE)) {
            setSweGrid("");
        } else if (typeMode.equals(InitialValueMode.INITIAL_GRID)) {
            setSweConstant("");
        } else {
            setSweConstant("");
            setSweGrid("");
        }

        changeSupport.firePropertyChange("initialSweType", oldValue, type);
    }

    public boolean isInitialSweTypeChanged() {
        // Compares display strings, so it is true whenever the stored text differs from the
        // display string of the source's mode.
        return !initialSweType.equals(source.getSweStateType().getDisplayString());
    }

    public String getSweConstant() {
        // Outside the constant mode the constant reads as empty, even though the field may still
        // hold text from the constructor.
        return initialSweType.equals(constantValueCode) ? this.sweConstant: "";
    }

    public void setSweConstant(String sweConstantValue) {
        String oldValue = sweConstant;
        sweConstant = sweConstantValue;
        // No validation happens here; the text is parsed only in dispose.
        changeSupport.firePropertyChange("sweConstant", oldValue, sweConstantValue);
    }

    public boolean isSweConstantChanged() {
        // A text comparison, so any edit counts as changed, even one the source would later return
        // non-zero for.
        return !sweConstant.equals(source.getSweValue().toString());
    }

    public String getSweGrid() {
        // Returns an empty string unless the mode is the grid mode. In grid mode with no grid
        // stored it returns ComboBox.NO_SELECTION, so the value matches the combo box's
        // no-selection entry.
        if (!Objects.equals(initialSweType, initialGridCode))
            return "";
        return initialSweGrid.isBlank() ? ComboBox.NO_SELECTION : initialSweGrid;
    }

    public void setSweGrid(String grid) {
        String oldValue = initialSweGrid;
        // Example: setSweGrid(ComboBox.NO_SELECTION) stores "" but the event carries NO_SELECTION
        // as its new value, so it fires even when the field was already empty.
        initialSweGrid = grid == null || (grid.equals(ComboBox.NO_SELECTION)) ? "" :grid;
        changeSupport.firePropertyChange("initialSweGrid", oldValue, grid);
    }

    public boolean isSweGridChanged() {
        // A null grid name on the source compares as an empty string, which matches how no grid is
        // stored here.
        String s = Objects.toString(source.getSweGridName(), "");
        return !initialSweGrid.equals(s);
    }
    
    // endregion

    // region State, Constant, Grid - Cold Content

    public String getCcType(){
        // Cold content follows the SWE pattern: the type is kept as text, the constant is shown
        // only in the constant mode, and the grid only in the grid mode.
        return InitialValueMode.fromDisplayString(initialCcType).getDisplayString();
    }

    private void applyCcType(InitialValueMode type) {
        setCcType(type.getDisplayString());
    }

    /**
     * Same clearing rule as setInitialSweType. The event name is initialCcType, although the
     * method name leaves out Initial.
     */
    public void setCcType(String type) {
        String oldValue = initialCcType;
        initialCcType = type;

        InitialValueMode typeMode = InitialValueMode.fromDisplayString(type);
        if (typeMode.equals(InitialValueMode.CONSTANT_VALUE)) {
            setCcGrid("");
        } else if (typeMode.equals(InitialValueMode.INITIAL_GRID)) {
            setCcConstant("");
        } else {
            setCcConstant("");
            setCcGrid("");
        }

        changeSupport.firePropertyChange("initialCcType", oldValue, type);
    }

    public boolean isCcTypeChanged() {
        return !initialCcType.equals(source.getCcStateType().getDisplayString());
    }

    public String getCcConstant() {
        return initialCcType.equals(constantValueCode) ? this.ccConstant: "";
    }

    public void setCcConstant(String constant) {
        String oldValue = ccConstant;
        ccConstant = constant;
        changeSupport.firePropertyChange("ccConstant", oldValue, constant);
    }

    public boolean isCcConstantChanged() {
        return !ccConstant.equals(source.getCcValue().toString());
    }

    /**
     * Empty unless the mode is the grid mode, and NO_SELECTION when that mode has no grid stored.
     */
    public String getCcGrid() {
        if (!Objects.equals(initialCcType, initialGridCode))
            return "";
        return initialCcGrid.isBlank() ? ComboBox.NO_SELECTION : initialCcGrid;
    }

    /**
     * null and NO_SELECTION are both stored as an empty grid name; the event still reports the
     * argument as given.
     */
    public void setCcGrid(String grid) {
        String oldValue = initialCcGrid;
        initialCcGrid = grid == null || (grid.equals(ComboBox.NO_SELECTION)) ? "" :grid;
        changeSupport.firePropertyChange("initialCcGrid", oldValue, grid);
    }

    public boolean isCcGridChanged() {
        String s = Objects.toString(source.getCcGridName(), "");
        return !initialCcGrid.equals(s);
    }

    // endregion

    // region State, Constant, Grid - Liquid

    public String getLiquidType(){
        // Liquid water state, with the same type, constant and grid rules as SWE and cold content.
        return InitialValueMode.fromDisplayString(initialLiquidType).getDisplayString();
    }

    private void applyLiquidType(InitialValueMode type) {
        setLiquidType(type.getDisplayString());
    }

    /**
     * Blanks the unused value before firing initialLiquidType; any mode other than constant or
     * grid blanks both the constant and the grid.
     */
    public void setLiquidType(String type) {
        String oldValue = initialLiquidType;
        initialLiquidType = type;

        InitialValueMode typeMode = InitialValueMode.fromDisplayString(type);
        if (typeMode.equals(InitialValueMode.CONSTANT_VALUE)) {
            setLiquidGrid("");
        } else if (typeMode.equals(InitialValueMode.INITIAL_GRID)) {
            setLiquidConstant("");
        } else {
            setLiquidConstant("");
            setLiquidGrid("");
        }

        changeSupport.firePropertyChange("initialLiquidType", oldValue, type);
    }

    public boolean isLiquidTypeChanged() {
        return !initialLiquidType.equals(source.getLiquidStateType().getDisplayString());
    }

    public String getLiquidConstant() {
        return initialLiquidType.equals(constantValueCode) ? this.liquidConstant : "";
    }

    public void setLiquidConstant(String constant) {
        String oldValue = liquidConstant;
        liquidConstant = constant;
        changeSupport.firePropertyChange("liquidConstant", oldValue, constant);
    }

    public boolean isLiquidConstantChanged() {
        return !liquidConstant.equals(source.getLiquidValue().toString());
    }

    /**
     * Hidden as an empty string outside the grid mode, even if a grid name is stored.
     */
    public String getLiquidGrid() {
        if (!Objects.equals(initialLiquidType, initialGridCode))
            return "";
        return initialLiquidGrid.isBlank() ? ComboBox.NO_SELECTION : initialLiquidGrid;
    }

    public void setLiquidGrid(String grid) {
        String oldValue = initialLiquidGrid;
        initialLiquidGrid = grid == null || (grid.equals(ComboBox.NO_SELECTION)) ? "" :grid;
        changeSupport.firePropertyChange("initialLiquidGrid", oldValue, grid);
    }

    public boolean isLiquidGridChanged() {
        String s = Objects.toString(source.getLiquidGridName(), "");
        return !initialLiquidGrid.equals(s);
    }

    // endregion

    // region State, Constant, Grid - Cold Content ATI

    public String getCcAtiType(){
        // Cold content ATI state, again following the SWE pattern.
        return InitialValueMode.fromDisplayString(initialCcAtiType).getDisplayString();
    }

    private void applyCcAtiType(InitialValueMode type) {
        setCcAtiType(type.getDisplayString());
    }

    /**
     * Constant mode keeps only the constant and grid mode keeps only the grid; any other mode
     * blanks both before initialCcAtiType fires.
     */
    public void setCcAtiType(String type) {
        String oldValue = initialCcAtiType;
        initialCcAtiType = type;

        InitialValueMode typeMode = InitialValueMode.fromDisplayString(type);
        if (typeMode.equals(InitialValueMode.CONSTANT_VALUE)) {
            setCcAtiGrid("");
        } else if (typeMode.equals(InitialValueMode.INITIAL_GRID)) {
            setCcAtiConstant("");
        } else {
            setCcAtiConstant("");
            setCcAtiGrid("");
        }

        changeSupport.firePropertyChange("initialCcAtiType", oldValue, type);
    }

    public boolean isCcAtiTypeChanged() {
        return !initialCcAtiType.equals(source.getCcAtiStateType().getDisplayString());
    }

    public String getCcAtiConstant() {
        return initialCcAtiType.equals(constantValueCode) ? this.ccAtiConstant: "";
    }

    public void setCcAtiConstant(String constant) {
        String oldValue = ccAtiConstant;
        ccAtiConstant = constant;
        changeSupport.firePropertyChange("ccAtiConstant", oldValue, constant);
    }

    public boolean isCcAtiConstantChanged() {
        return !ccAtiConstant.equals(source.getCcAtiValue().toString());
    }

    /**
     * An empty string outside grid mode; NO_SELECTION inside it when no grid is stored.
     */
    public String getCcAtiGrid() {
        if (!Objects.equals(initialCcAtiType, initialGridCode))
            return "";
        return initialCcAtiGrid.isBlank() ? ComboBox.NO_SELECTION : initialCcAtiGrid;
    }

    public void setCcAtiGrid(String grid) {
        String oldValue = initialCcAtiGrid;
        initialCcAtiGrid = grid == null || (grid.equals(ComboBox.NO_SELECTION)) ? "" :grid;
        changeSupport.firePropertyChange("initialCcAtiGrid", oldValue, grid);
    }

    public boolean isCcAtiGridChanged() {
        String s = Objects.toString(source.getCcAtiGridName(), "");
        return !initialCcAtiGrid.equals(s);
    }

    // endregion

    // region State, Constant, Grid - Melt ATI

    public String getMeltAtiType(){
        // Melt ATI state, the last of the five states, with the same rules as the others.
        return InitialValueMode.fromDisplayString(initialMeltAtiType).getDisplayString();
    }

    private void applyMeltAtiType(InitialValueMode type) {
        setMeltAtiType(type.getDisplayString());
    }

    /**
     * Clears the unused grid or constant, or both for any other mode, then fires
     * initialMeltAtiType.
     */
    public void setMeltAtiType(String type) {
        String oldValue = initialMeltAtiType;
        initialMeltAtiType = type;

        InitialValueMode typeMode = InitialValueMode.fromDisplayString(type);
        if (typeMode.equals(InitialValueMode.CONSTANT_VALUE)) {
            setMeltAtiGrid("");
        } else if (typeMode.equals(InitialValueMode.INITIAL_GRID)) {
            setMeltAtiConstant("");
        } else {
            setMeltAtiConstant("");
            setMeltAtiGrid("");
        }

        changeSupport.firePropertyChange("initialMeltAtiType", oldValue, type);
    }

    public boolean isMeltAtiTypeChanged() {
        return !initialMeltAtiType.equals(source.getMeltAtiStateType().getDisplayString());
    }

    public String getMeltAtiConstant() {
        return initialMeltAtiType.equals(constantValueCode) ? this.meltAtiConstant: "";
    }

    public void setMeltAtiConstant(String constant) {
        String oldValue = meltAtiConstant;
        meltAtiConstant = constant;
        changeSupport.firePropertyChange("meltAtiConstant", oldValue, constant);
    }

    public boolean isMeltAtiConstantChanged() {
        return !meltAtiConstant.equals(source.getMeltAtiValue().toString());
    }

    /**
     * Gated on grid mode like the other four state grids.
     */
    public String getMeltAtiGrid() {
        if (!Objects.equals(initialMeltAtiType, initialGridCode))
            return "";
        return initialMeltAtiGrid.isBlank() ? ComboBox.NO_SELECTION : initialMeltAtiGrid;
    }

    public void setMeltAtiGrid(String grid) {
        String oldValue = initialMeltAtiGrid;
        initialMeltAtiGrid = grid == null || (grid.equals(ComboBox.NO_SELECTION)) ? "" :grid;
        changeSupport.firePropertyChange("initialMeltAtiGrid", oldValue, grid);
    }

    public boolean isMeltAtiGridChanged() {
        String s = Objects.toString(source.getMeltAtiGridName(), "");
        return !initialMeltAtiGrid.equals(s);
    }

    // endregion

    // region Temperature and decay factor
    
    public String getRainVsSnowTemperature() {
        // Returned as stored in every case, since no method or mode hides these parameters.
        return rainVsSnowTemperature;
    }

    public void setRainVsSnowTemperature(String temperature) {
        String oldValue = rainVsSnowTemperature;
        rainVsSnowTemperature = temperature;
        changeSupport.firePropertyChange("rainVsSnowTemperature", oldValue, temperature);
    }

    public boolean isRainVsSnowTemperatureChanged() {
        // Compares with the same getter the constructor read, so it is false right after
        // construction as long as the source has not changed.
        return !rainVsSnowTemperature.equals(source.getPxTemperature().toString());
    }

    public String getBaseTemperature() {
        return baseTemperature;
    }

    public void setBaseTemperature(String temperature) {
        String oldValue = baseTemperature;
        baseTemperature = temperature;
        changeSupport.firePropertyChange("baseTemperature", oldValue, temperature);
    }

    public boolean isBaseTemperatureChanged() {
        return !baseTemperature.equals(source.getBaseTemperatureParameter().toString());
    }
    
    public String getMrAtiDecayFactor() {
        return mrAtiDecayFactor;
    }

    public void setMrAtiDecayFactor(String factor) {
        String oldValue = mrAtiDecayFactor;
        mrAtiDecayFactor = factor;
        changeSupport.firePropertyChange("mrAtiDecayFactor", oldValue, factor);
    }

    public boolean isMrAtiDecayFactorChanged() {
        return !mrAtiDecayFactor.equals(source.getMrAtiDecayFactorParameter().toString());
    }

    // endregion

    // region Wet Melt - Wet Melt Method

    public String getWetMeltMethod(){
        // An undefined wet method is shown as the fixed-value method. The stored text is not
        // changed, so isWetMeltMethodChanged still compares the raw text.
        WetMeltMethod method = WetMeltMethod.fromDisplayString(wetMeltMethod);
        return (method == WetMeltMethod.UNDEFINED ? WetMeltMethod.FIXED_VALUE : method).getDisplayString();
    }

    /**
     * Enum-typed wrapper around setWetMeltMethod.
     */
    private void applyWetMeltMethod(WetMeltMethod method) {
        setWetMeltMethod(method.getDisplayString());
    }

    /**
     * Fixed value blanks the pattern name and annual pattern blanks the rate. Any other method,
     * undefined included, blanks neither, unlike the state types, where an unknown mode blanks
     * both.
     */
    public void setWetMeltMethod(String method) {
        String oldValue = wetMeltMethod;
        wetMeltMethod = method;

        WetMeltMethod wetMethod = WetMeltMethod.fromDisplayString(method);
        if (wetMethod.equals(WetMeltMethod.FIXED_VALUE)) {
            setWetMeltRatePatternName("");
        }
        if (wetMethod.equals(WetMeltMethod.ANNUAL_PATTERN)) {
            setRainMeltRate("");
        }

        changeSupport.firePropertyChange("wetMeltMethod", oldValue, method);
    }

    public boolean isWetMeltMethodChanged() {
        return !wetMeltMethod.equals(source.getWetMeltMethod().getDisplayString());
    }

    /**
     * Used by the pattern-name getter to decide whether the name is visible.
     */
    private boolean isAnnualPatternWet(){
        return WetMeltMethod.fromDisplayString(wetMeltMethod).equals(WetMeltMethod.ANNUAL_PATTERN);
    }

    public String getRainMeltRate() {
        return rainMeltRate;
    }

    public void setRainMeltRate(String rate) {
        String oldValue = rainMeltRate;
        rainMeltRate = rate;
        changeSupport.firePropertyChange("rainMeltRate", oldValue, rate);
    }
    
    public boolean isRainMeltRateChanged() {
        return !rainMeltRate.equals(source.getWetMeltRateParameter().toString());
    }

    /**
     * The pattern name is hidden, as an empty string, unless the wet method is the annual pattern.
     */
    public String getWetMeltRatePatternName() {
        if (!isAnnualPatternWet())
            return "";
        return wetMeltRatePatternName.isBlank() ? ComboBox.NO_SELECTION : wetMeltRatePatternName;
    }

    public void setWetMeltRatePatternName(String name) {
        String oldValue = wetMeltRatePatternName;
        // null and NO_SELECTION both become an empty pattern name.
        wetMeltRatePatternName = name == null || (name.equals(ComboBox.NO_SELECTION)) ? "" :name;
        changeSupport.firePropertyChange("wetMeltRatePatternName", oldValue, name);
    }

    public boolean isWetMeltRatePatternNameChanged() {
        String s = Objects.toString(source.getMeltParameters().getWetMeltPatternName(), "");
        return !wetMeltRatePatternName.equals(s);
    }

    /**
     * The rain rate limit is not tied to any wet method and is returned as stored.
     */
    public String getDryMeltRainRateLimit() {
        return dryMeltRainRateLimit;
    }

    public void setDryMeltRainRateLimit(String limit) {
        String oldValue = dryMeltRainRateLimit;
        dryMeltRainRateLimit = limit;
        changeSupport.firePropertyChange("dryMeltRainRateLimit", oldValue, limit);
    }
    
    public boolean isDryMeltRainRateLimitChanged() {
        return !dryMeltRainRateLimit.equals(source.getDryMeltPrecipLimitParameter().toString());
    }

    // endregion

    // region Dry Melt - Dry Melt Method

    public String getDryMeltMethod(){
        // An undefined dry method is shown as the ATI function method, unlike the fixed-value
        // default used for wet and ground melt.
        SnowMethodType method = SnowMethodType.fromDisplayString(dryMeltMethod);
        return (method == SnowMethodType.UNDEFINED ? SnowMethodType.ATI_FUNCTION : method).getDisplayString();
    }

    private void applyDryMeltMethod(SnowMethodType method) {
        setDryMeltMethod(method.getDisplayString());
    }

    /**
     * Each of the three known methods keeps only its own field. Fixed value keeps the rate
     * constant, the ATI function keeps the melt rate table, and the annual pattern keeps the
     * pattern name. Any other method clears nothing, and all clearing happens before the
     * dryMeltMethod event fires.
     */
    public void setDryMeltMethod(String method) {
        String oldValue = dryMeltMethod;
        dryMeltMethod = method;

        SnowMethodType snowMethod = SnowMethodType.fromDisplayString(method);

        if (snowMethod.equals(SnowMethodType.FIXED_VALUE)) {
            setDryMeltRatePatternName("");
            setMrAtiMeltRateTableName("");
        }
        if (snowMethod.equals(SnowMethodType.ATI_FUNCTION)) {
            setDryMeltRateConstant("");
            setDryMeltRatePatternName("");
        }
        if (snowMethod.equals(SnowMethodType.ANNUAL_PATTERN)) {
            setMrAtiMeltRateTableName("");
            setDryMeltRateConstant("");
        }

        changeSupport.firePropertyChange("dryMeltMethod", oldValue, method);
    }

    public boolean isDryMeltMethodChanged() {
        return !dryMeltMethod.equals(source.getDryMeltMethod().getDisplayString());
    }

    /**
     * These two checks gate the table getter and the pattern getter below.
     */
    private boolean isAtiFunctionDry(){
        return SnowMethodType.fromDisplayString(dryMeltMethod).equals(SnowMethodType.ATI_FUNCTION);
    }
    private boolean isAnnualPatternDry(){
        return SnowMethodType.fromDisplayString(dryMeltMethod).equals(SnowMethodType.ANNUAL_PATTERN);
    }

    /**
     * The table name is hidden unless the dry method is the ATI function, and it shows
     * NO_SELECTION when that method has no table stored.
     */
    public String getMrAtiMeltRateTableName() {
        if (!isAtiFunctionDry())
            return "";
        return mrAtiMeltRateTableName.isBlank() ? ComboBox.NO_SELECTION : mrAtiMeltRateTableName;
    }

    public void setMrAtiMeltRateTableName(String name) {
        String oldValue = mrAtiMeltRateTableName;
        mrAtiMeltRateTableName = name == null || (name.equals(ComboBox.NO_SELECTION)) ? "" :name;
        changeSupport.firePropertyChange("mrAtiMeltRateTableName", oldValue, name);
    }

    public boolean isMrAtiMeltRateTableNameChanged() {
        String s = Objects.toString(source.getMeltRateTableName(), "");
        return !mrAtiMeltRateTableName.equals(s);
    }

    /**
     * Hidden unless the dry method is the annual pattern.
     */
    public String getDryMeltRatePatternName() {
        if (!isAnnualPatternDry())
            return "";
        return dryMeltRatePatternName.isBlank() ? ComboBox.NO_SELECTION : dryMeltRatePatternName;
    }

    public void setDryMeltRatePatternName(String name) {
        String oldValue = dryMeltRatePatternName;
        dryMeltRatePatternName = name == null || (name.equals(ComboBox.NO_SELECTION)) ? "" :name;
        changeSupport.firePropertyChange("dryMeltRatePatternName", oldValue, name);
    }

    public boolean isDryMeltRatePatternNameChanged() {
        String s = Objects.toString(source.getMeltParameters().getDryMeltPatternName(), "");
        return !dryMeltRatePatternName.equals(s);
    }

    /**
     * Returned under every dry method, even though setDryMeltMethod blanks it for the ATI function
     * and the annual pattern.
     */
    public String getDryMeltRateConstant() {
        return dryMeltRateConstant;
    }

    public void setDryMeltRateConstant(String constant) {
        String oldValue = dryMeltRateConstant;
        dryMeltRateConstant = constant;
        changeSupport.firePropertyChange("dryMeltRateConstant", oldValue, constant);
    }
    
    public boolean isDryMeltRateConstantChanged() {
        return !dryMeltRateConstant.equals(source.getDryMeltRate().toString());
    }

    // endregion

    // region Cold Content

    public String getCcAtiSnowRateLimit() {
        // The cold content snow limit is returned as stored, with no mode gate.
        return ccAtiSnowRateLimit;
    }

    public void setCcAtiSnowRateLimit(String limit) {
        String oldValue = ccAtiSnowRateLimit;
        ccAtiSnowRateLimit = limit;
        changeSupport.firePropertyChange("ccAtiSnowRateLimit", oldValue, limit);
    }

    public boolean isCcAtiSnowRateLimitChanged() {
        return !ccAtiSnowRateLimit.equals(source.getCcAtiSnowLimitParameter().toString());
    }

    /**
     * Not gated by any method: it shows NO_SELECTION whenever no table is stored.
     */
    public String getMrAtiColdRateTableName() {
        return mrAtiColdRateTableName.isBlank() ? ComboBox.NO_SELECTION : mrAtiColdRateTableName;
    }

    public void setMrAtiColdRateTableName(String name) {
        String oldValue = mrAtiColdRateTableName;
        mrAtiColdRateTableName = name == null || (name.equals(ComboBox.NO_SELECTION)) ? "" :name;
        changeSupport.firePropertyChange("mrAtiColdRateTableName", oldValue, name);
    }

    /**
     * Package-private, unlike the other change checks.
     */
    boolean isMrAtiColdRateTableNameChanged() {
        String s = Objects.toString(source.getColdRateTableName(), "");
        return !mrAtiColdRateTableName.equals(s);
    }

    public String getCcAtiDecayFactor() {
        return ccAtiDecayFactor;
    }

    public void setCcAtiDecayFactor(String factor) {
        String oldValue = ccAtiDecayFactor;
        ccAtiDecayFactor = factor;
        changeSupport.firePropertyChange("ccAtiDecayFactor", oldValue, factor);
    }
    
    public boolean isCcAtiDecayFactorChanged() {
        return !ccAtiDecayFactor.equals(source.getCcAtiDecayFactor().toString());
    }

    // endregion

    // region Liquid Water Holding Capacity

    public String getLiquidWaterHoldCapacity() {
        // The liquid water holding capacity has no mode gate, and setAttribute reaches its setter
        // through the capacity label.
        return liquidWaterHoldCapacity;
    }

    public void setLiquidWaterHoldCapacity(String capacity) {
        String oldValue = liquidWaterHoldCapacity;
        liquidWaterHoldCapacity = capacity;
        // The event name string is used exactly as written, so a listener that filters by property
        // name must use the same text.
        changeSupport.firePropertyChange("liquidWaterHoldValueingCapacity", oldValue, capacity);
    }
    
    public boolean isLiquidWaterHoldCapacityChanged() {
        return !liquidWaterHoldCapacity.equals(source.getLiquidWaterCapacity().toString());
    }

    // endregion

    // region Ground Melt - Ground Melt Method, Constant, Pattern Name

    public String getGroundMeltMethod(){
        // An undefined ground method is shown as fixed value, matching the wet melt default.
        GroundMeltMethod method = GroundMeltMethod.fromDisplayString(groundMeltMethod);
        return (method == GroundMeltMethod.UNDEFINED ? GroundMeltMethod.FIXED_VALUE : method).getDisplayString();
    }

    /**
     * Converts a source-style integer index through GroundMeltMethod.fromIndex, so the same
     * clearing rules run as for a display string.
     */
    private void applyGroundMeltIndex(int index){
        applyGroundMeltMethod(GroundMeltMethod.fromIndex(index));
    }

    private void applyGroundMeltMethod(GroundMeltMethod method) {
        setGroundMeltMethod(method.getDisplayString());
    }

    /**
     * The field is assigned before any clearing because setGroundMeltConstant reads
     * groundMeltMethod to decide what to store. Annual pattern blanks the constant, fixed value
     * blanks the pattern, and anything else blanks both.
     */
    public void setGroundMeltMethod(String method) {
        String oldValue = groundMeltMethod;
        groundMeltMethod = method;

        GroundMeltMethod groundMethod = GroundMeltMethod.fromDisplayString(groundMeltMethod);
        if (groundMethod.equals(GroundMeltMethod.ANNUAL_PATTERN)) {
            setGroundMeltConstant("");
        } else if (groundMethod.equals(GroundMeltMethod.FIXED_VALUE)) {
            setGroundMeltPatternName("");
        } else {
            setGroundMeltConstant("");
            setGroundMeltPatternName("");
        }

        changeSupport.firePropertyChange("groundMeltMethod", oldValue, method);
    }
    
    /**
     * Uses the same mapping as dispose, so it reports whether dispose would write a different
     * index. For example, the annual pattern gives 1, and if the source index is also 1 the result
     * is false.
     */
    public boolean isGroundMeltMethodChanged() {
        GroundMeltMethod groundMode = GroundMeltMethod.fromDisplayString(groundMeltMethod);
        int groundIndex = 0;
        if (groundMode.equals(GroundMeltMethod.ANNUAL_PATTERN)) {
            groundIndex = 1;
        } else if (groundMode.equals(GroundMeltMethod.FIXED_VALUE)) {
            groundIndex = 2;
        }
        return groundIndex != source.getGroundMeltIndex();
    }

    private boolean isAnnualPatternGround() {
        return GroundMeltMethod.fromDisplayString(groundMeltMethod).equals(GroundMeltMethod.ANNUAL_PATTERN);
    }

    /**
     * Empty unless the method is fixed value. The field itself can still hold the rate the
     * constructor read directly, without going through the setter.
     */
    public String getGroundMeltConstant() {
        if (!GroundMeltMethod.fromDisplayString(groundMeltMethod).equals(GroundMeltMethod.FIXED_VALUE))
            return "";
        return groundMeltConstant;
    }

    /**
     * Stores the text only while the method is fixed value, and an empty string otherwise, yet the
     * event always carries the argument. With the annual pattern selected,
     * setGroundMeltConstant("0.5") stores "" but reports "0.5" as the new value. setAttribute also
     * reaches this setter, so the same gate applies there.
     */
    public void setGroundMeltConstant(String constant) {
        String oldValue = groundMeltConstant;
        if (!GroundMeltMethod.fromDisplayString(groundMeltMethod).equals(GroundMeltMethod.FIXED_VALUE))
            groundMeltConstant = "";
        else
            groundMeltConstant = constant;
        changeSupport.firePropertyChange("groundMeltConstant", oldValue, constant);
    }
    
    public boolean isGroundMeltConstantChanged() {
        // Compares the stored field, not the gated getter. Under a non-fixed method, a constant
        // blanked by the setter therefore counts as changed when the source rate is non-empty.
        return !groundMeltConstant.equals(source.getGroundMeltRate().toString());
    }

    /**
     * Hidden unless the ground method is the annual pattern; shows NO_SELECTION when that method
     * has no pattern stored.
     */
    public String getGroundMeltPatternName() {
        if (!isAnnualPatternGround())
            return "";
        return groundMeltPatternName.isBlank() ? ComboBox.NO_SELECTION : groundMeltPatternName;
    }

    public void setGroundMeltPatternName(String name) {
        String oldValue = groundMeltPatternName;
        // null and NO_SELECTION both become an empty pattern name.
        groundMeltPatternName = name == null || (name.equals(ComboBox.NO_SELECTION)) ? "" :name;
        changeSupport.firePropertyChange("groundMeltPatternName", oldValue, name);
    }

    /**
     * A null pattern name on the source compares as an empty string.
     */
    public boolean isGroundMeltPatternNameChanged() {
        String s = Objects.toString(source.getGroundMeltPatternName(), "");
        return !groundMeltPatternName.equals(s);
    }

    // endregion
}
