package hms.gui.basin.table;

import hec.heclib.util.HecDouble;

import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.gui.Disposable2;
import hms.model.BasinEditorBase;
import hms.model.basin.GridType;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.loss.GriddedDeficitConstant;
import hms.model.basin.loss.GriddedDeficitListener;
import hms.model.basin.loss.GriddedDeficitScale;
import hms.gui.dsspath.ComboBox;
import hms.util.NumberUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Provides access to the displayable values of the deficit and rate values of the {@code GriddedDeficitConstant} element.
 */
public class DeficitRateEditor implements Disposable2, ElementView, AttributeSetter {
    /**
     * Holds editable copies of four parameter groups (initial deficit, maximum deficit, constant
     * rate, percent impervious). Each group has a grid type, a grid name and a scale. dispose
     * writes back only the fields that differ from the element.
     */
    private final GriddedDeficitConstant element;
    final PropertyChangeSupport propertyChanges;
    private GridType initialDeficitType;
    private String initialDeficitGridName;
    private double initialDeficitScale;
    private GridType maximumDeficitType;
    private String maximumDeficitGridName;
    private double maximumDeficitScale;
    /**
     * The constant rate group maps to the element's percolation rate accessors.
     */
    private GridType constantRateType;
    private String constantRateGridName;
    private double constantRateScale;
    /**
     * The percent impervious group maps to the element's impervious area accessors.
     */
    private GridType percentImperviousType;
    private String percentImperviousGridName;
    private double percentImperviousScale;

    private final BasinEditorBase nameModel;
    private final GriddedDeficitListener listener;

    /**
     * Creates the deficit and rate value model
     *
     * @param element The {@code GriddedDeficitConstant} element to listen to and access the deficit and rate values of
     */
    public DeficitRateEditor(GriddedDeficitConstant element) {
        this.element = element;
        this.initialDeficitType = element.getInitialDeficitType();
        this.initialDeficitGridName = element.getInitialDeficitGrid();
        // The scales are copied as plain doubles from the element's parameter values, once at
        // construction.
        this.initialDeficitScale = element.getInitialDeficitScale().value();
        this.maximumDeficitType = element.getMaximumDeficitType();
        this.maximumDeficitGridName = element.getMaximumDeficitGrid();
        this.maximumDeficitScale = element.getMaximumDeficitScale().value();
        this.constantRateType = element.getPercolationRateType();
        this.constantRateGridName = element.getPercolationRateGrid();
        this.constantRateScale = element.getPercolationRateScale().value();
        this.percentImperviousType = element.getPercentImperviousType();
        this.percentImperviousGridName = element.getImperviousAreaGrid();
        this.percentImperviousScale = element.getImperviousAreaScale().value();

        // propertyChanges must exist before the relays below are created, because both fire events
        // through it.
        propertyChanges = new PropertyChangeSupport(this);
        nameModel = new DeficitRateNameRelay(this, element.getOwner());
        listener = new DeficitRateListener(this, element);
    }

    /**
     * Gets the name of the element that owns the loss method
     */
    @Override
    public String getName() {
        return element.getOwner().getName();
    }

    @Override
    public void setAttribute(String key, String value) {
        var attribute = GriddedDeficitScale.fromName(key);
        // Only the four scale attributes are handled; types and grid names are set through their
        // own setters. Other keys are ignored.
        switch (attribute) {
            case INITIAL_DEFICIT_SCALE -> setInitialDeficitScale(value);
            case MAXIMUM_DEFICIT_SCALE -> setMaximumDeficitScale(value);
            case PERCOLATION_RATE_SCALE -> setConstantRateScale(value);
            case IMPERVIOUS_AREA_SCALE -> setPercentImperviousScale(value);
            default -> { /* Nothing to process */ }
        }
    }

    @Override
    public BasinInfo getId() {
        // The id is the basin model's info, shared by every group.
        return BasinLookup.of(getName());
    }

    // --------------------------------------------------------- INITIAL DEFICIT ---------------------------------------------------------

    /**
     * Gets the name of the selected gridding scheme
     */
    String getInitialDeficitTypeName() {
        return initialDeficitType.getDisplayName();
    }

    /**
     * Sets the name of the selected gridding scheme
     *
     * @param initType The name of the selected gridding scheme
     */
    void setInitialDeficitType(String initType) {
        var oldType = this.initialDeficitType;
        // The type arrives as a display name. DeficitRateListener passes getDisplayName, so the
        // name must parse back through GridType.fromString.
        this.initialDeficitType = GridType.fromString(initType);
        propertyChanges.firePropertyChange("initialDeficitInitType", oldType, this.initialDeficitType);
    }

    /**
     * Checks to determine if the gridding scheme has been changed
     *
     * @return {@code true} if the selected gridding scheme is different than the one found in the model
     */
    boolean isInitialDeficitTypeChanged() {
        return initialDeficitType != element.getInitialDeficitType();
    }

    private boolean isInitialDeficitStateGrid() {
        return initialDeficitType == GridType.STATE_GRID;
    }

    /**
     * Gets the name of the grid when a state grid is selected, or an empty string otherwise
     *
     * @see GridType
     */
    String getInitialDeficitGridNameOrDefault() {
        // A type other than state grid shows empty text. A blank name under a state grid shows the
        // NONE label.
        if (!isInitialDeficitStateGrid()) {
            return "";
        }

        return initialDeficitGridName.isBlank() ? ComboBox.NONE_LABEL : initialDeficitGridName;
    }

    /**
     * Sets the name of the grid
     *
     * @param gridName The name of the grid
     */
    void setInitialDeficitGridName(String gridName) {
        var oldValue = this.initialDeficitGridName;
        // Both null and the NONE label are stored as an empty string, so the placeholder never
        // reaches the element. The event carries the argument as it was passed, not the stored
        // value.
        this.initialDeficitGridName = gridName == null || ComboBox.NONE_LABEL.equals(gridName) ? "" : gridName;
        propertyChanges.firePropertyChange("initialDeficitGridName", oldValue, gridName);
    }

    /**
     * Tests for grid name changes
     *
     * @return {@code true} when the model's grid name is different from the selection in the interface
     */
    boolean isInitialDeficitGridNameChanged() {
        return !this.initialDeficitGridName.equals(element.getInitialDeficitGrid());
    }

    /**
     * Sets the initial deficit scale
     */
    void setInitialDeficitScale(String scale) {
        var oldValue = this.initialDeficitScale;
        // The text goes through NumberUtils.parseNumber. Listeners receive the old and new values
        // as doubles.
        this.initialDeficitScale = NumberUtils.parseNumber(scale);
        propertyChanges.firePropertyChange("initialDeficitScale", oldValue, this.initialDeficitScale);
    }

    /**
     * Builds a number string for the initial deficit value
     */
    String getInitialDeficitText() {
        return NumberUtils.formatDouble(initialDeficitScale);
    }

    /**
     * Tests to determine if the initial deficit scale has been changed
     */
    boolean isInitialDeficitScaleChanged() {
        // Doubles are compared exactly, so any difference counts as a change.
        return initialDeficitScale != element.getInitialDeficitScale().value();
    }

    // --------------------------------------------------------- MAXIMUM DEFICIT ---------------------------------------------------------

    /**
     * Gets the name of the selected gridding scheme
     */
    String getMaximumDeficitTypeName() {
        return maximumDeficitType.getDisplayName();
    }

    /**
     * Sets the name of the selected gridding scheme
     *
     * @param initType The name of the selected gridding scheme
     */
    void setMaximumDeficitType(String initType) {
        var oldType = this.maximumDeficitType;
        // This follows the same display-name rule as the initial deficit type.
        this.maximumDeficitType = GridType.fromString(initType);
        propertyChanges.firePropertyChange("maximumDeficitInitType", oldType, this.maximumDeficitType);
    }

    /**
     * Checks to determine if the gridding scheme has been changed
     *
     * @return {@code true} if the selected gridding scheme is different than the one found in the model
     */
    boolean isMaximumDeficitTypeChanged() {
        return maximumDeficitType != element.getMaximumDeficitType();
    }

    private boolean isMaximumDeficitStateGrid() {
        return maximumDeficitType == GridType.STATE_GRID;
    }

    /**
     * Gets the name of the grid when a state grid is selected, or an empty string otherwise
     *
     * @see GridType
     */
    String getMaximumDeficitGridNameOrDefault() {
        // Blank names and other grid types follow the same rules as the initial deficit grid name.
        if (!isMaximumDeficitStateGrid()) {
            return "";
        }

        return maximumDeficitGridName.isBlank() ? ComboBox.NONE_LABEL : maximumDeficitGridName;
    }

    /**
     * Sets the name of the grid
     *
     * @param gridName The name of the grid
     */
    void setMaximumDeficitGridName(String gridName) {
        var oldValue = this.maximumDeficitGridName;
        // null and the NONE label are stored as an empty string; the event carries the raw
        // argument.
        this.maximumDeficitGridName = gridName == null || ComboBox.NONE_LABEL.equals(gridName) ? "" : gridName;
        propertyChanges.firePropertyChange("maximumDeficitGridName", oldValue, gridName);
    }

    /**
     * Tests for grid name changes
     *
     * @return {@code true} when the model's grid name is different from the selection in the interface
     */
    boolean isMaximumDeficitGridNameChanged() {
        return !this.maximumDeficitGridName.equals(element.getMaximumDeficitGrid());
    }

    /**
     * Sets the maximum deficit scale
     */
    void setMaximumDeficitScale(String abs){
        var oldValue = this.maximumDeficitScale;
        this.maximumDeficitScale = NumberUtils.parseNumber(abs);
        propertyChanges.firePropertyChange("maximumDeficitScale", oldValue, this.maximumDeficitScale);
    }

    /**
     * Builds a number string for the maximum deficit value
     */
    String getMaximumDeficitText() {
        return NumberUtils.formatDouble(maximumDeficitScale);
    }

    /**
     * Tests to determine if the maximum deficit value has been changed
     */
    boolean isMaximumDeficitScaleChanged() {
        // This is an exact double comparison against the element's current scale.
        return maximumDeficitScale != element.getMaximumDeficitScale().value();
    }

    // --------------------------------------------------------- CONSTANT RATE ---------------------------------------------------------

    /**
     * Gets the name of the selected gridding scheme
     */
    String getConstantRateTypeName() {
        return constantRateType.getDisplayName();
    }

    /**
     * Sets the name of the selected gridding scheme
     *
     * @param initType The name of the selected gridding scheme
     */
    void setConstantRateType(String initType) {
        var oldType = this.constantRateType;
        // The constant rate type is compared with and written to the element's percolation rate
        // type.
        this.constantRateType = GridType.fromString(initType);
        propertyChanges.firePropertyChange("constantRateInitType", oldType, this.constantRateType);
    }

    /**
     * Checks to determine if the gridding scheme has been changed
     *
     * @return {@code true} if the selected gridding scheme is different than the one found in the model
     */
    boolean isConstantRateTypeChanged() {
        return constantRateType != element.getPercolationRateType();
    }

    private boolean isConstantRateStateGrid() {
        return constantRateType == GridType.STATE_GRID;
    }

    /**
     * Gets the name of the grid when a state grid is selected, or an empty string otherwise
     */
    String getConstantRateGridNameOrDefault() {
        if (!isConstantRateStateGrid()) {
            return "";
        }

        // Blank names and other grid types follow the same rules as the initial deficit grid name.
        return constantRateGridName.isBlank() ? ComboBox.NONE_LABEL : constantRateGridName;
    }

    /**
     * Sets the name of the grid
     *
     * @param gridName The name of the grid
     */
    void setConstantRateGridName(String gridName) {
        var oldValue = this.constantRateGridName;
        // null and the NONE label are stored as an empty string; the event carries the raw
        // argument.
        this.constantRateGridName = gridName == null || ComboBox.NONE_LABEL.equals(gridName) ? "" : gridName;
        propertyChanges.firePropertyChange("constantRateGridName", oldValue, gridName);
    }

    /**
     * Tests for grid name changes
     *
     * @return {@code true} when the model's grid name is different from the selection in the interface
     */
    boolean isConstantRateGridNameChanged() {
        // The comparison is against the percolation rate grid, the element's name for this group.
        return !this.constantRateGridName.equals(element.getPercolationRateGrid());
    }

    /**
     * Sets the rate parameter
     */
    void setConstantRateScale(String rate){
        var oldValue = this.constantRateScale;
        this.constantRateScale = NumberUtils.parseNumber(rate);
        propertyChanges.firePropertyChange("constantRateScale", oldValue, this.constantRateScale);
    }

    /**
     * Builds a number string for the constant rate value
     */
    String getConstantRateText() {
        return NumberUtils.formatDouble(constantRateScale);
    }

    /**
     * Tests to determine if the constant rate has been changed
     */
    boolean isConstantRateScaleChanged() {
        // This is an exact comparison against the percolation rate scale.
        return constantRateScale != element.getPercolationRateScale().value();
    }

    // --------------------------------------------------------- PERCENT IMPERVIOUS ---------------------------------------------------------

    /**
     * Gets the name of the selected gridding scheme
     */
    String getPercentImperviousTypeName() {
        return percentImperviousType.getDisplayName();
    }

    /**
     * Sets the name of the selected gridding scheme
     *
     * @param initType The name of the selected gridding scheme
     */
    void setPercentImperviousType(String initType) {
        var oldType = this.percentImperviousType;
        // The percent impervious type is compared with the element's percent impervious type, but
        // its grid and scale use the impervious area accessors.
        this.percentImperviousType = GridType.fromString(initType);
        propertyChanges.firePropertyChange("percentImperviousInitType", oldType, this.percentImperviousType);
    }

    /**
     * Checks to determine if the gridding scheme has been changed
     *
     * @return {@code true} if the selected gridding scheme is different than the one found in the model
     */
    boolean isPercentImperviousTypeChanged() {
        return percentImperviousType != element.getPercentImperviousType();
    }

    private boolean isPercentImperviousStateGrid() {
        return percentImperviousType == GridType.STATE_GRID;
    }

    /**
     * Gets the name of the grid when a state grid is selected, or an empty string otherwise
     *
     * @see GridType
     */
    String getPercentImperviousGridNameOrDefault() {
        if (!isPercentImperviousStateGrid()) {
            return "";
        }

        // Blank names and other grid types follow the same rules as the initial deficit grid name.
        return percentImperviousGridName.isBlank() ? ComboBox.NONE_LABEL : percentImperviousGridName;
    }

    /**
     * Sets the name of the grid
     *
     * @param gridName The name of the grid
     */
    void setPercentImperviousGridName(String gridName) {
        var oldValue = this.percentImperviousGridName;
        // null and the NONE label are stored as an empty string; the event carries the raw
        // argument.
        this.percentImperviousGridName = gridName == null || ComboBox.NONE_LABEL.equals(gridName) ? "" : gridName;
        propertyChanges.firePropertyChange("percentImperviousGridName", oldValue, gridName);
    }

    /**
     * Tests for grid name changes
     *
     * @return {@code true} when the model's grid name is different from the selection in the interface
     */
    boolean isPercentImperviousGridNameChanged() {
        // The comparison is against the element's impervious area grid.
        return !this.percentImperviousGridName.equals(element.getImperviousAreaGrid());
    }

    /**
     * Sets the percent impervious value
     */
    void setPercentImperviousScale(String percent){
        var oldValue = this.percentImperviousScale;
        this.percentImperviousScale = NumberUtils.parseNumber(percent);
        propertyChanges.firePropertyChange("percentImperviousScale", oldValue, this.percentImperviousScale);
    }

    /**
     * Builds a number string for the percent impervious value
     */
    String getPercentImperviousText() {
        return NumberUtils.formatDouble(percentImperviousScale);
    }

    /**
     * Tests to determine if the percent impervious value has been changed
     */
    boolean isPercentImperviousScaleChanged() {
        // This is an exact comparison against the impervious area scale.
        return percentImperviousScale != element.getImperviousAreaScale().value();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChanges.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChanges.removePropertyChangeListener(listener);
    }

    @Override
    public void refresh() {
        // After refresh this editor no longer follows element events or renames, and its values
        // stay as they were last set.
        nameModel.detach();
        listener.detach();
    }

    @Override
    public void dispose() {
        // In each group the type is written before the grid name. A grid name is written only
        // while that group's type is a state grid, so a name chosen under another type is dropped.
        if (isInitialDeficitTypeChanged()) {
            element.setInitialDeficitType(initialDeficitType);
            }

        if (isInitialDeficitStateGrid() && isInitialDeficitGridNameChanged()) {
            this.element.setInitialDeficitGrid(initialDeficitGridName);
        }

        if (isInitialDeficitScaleChanged()) {
            // The HecDouble carries the decimal count found in the value itself, which keeps the
            // precision of the scale that was entered.
            final int decimals = NumberUtils.countDecimals( this.initialDeficitScale );
            HecDouble hd = new HecDouble(this.initialDeficitScale, decimals);
            element.setInitialDeficitScale(hd);
        }

        if (isMaximumDeficitTypeChanged()) {
            element.setMaximumDeficitType(maximumDeficitType);
        }

        if (isMaximumDeficitStateGrid() && isMaximumDeficitGridNameChanged()) {
            element.setMaximumDeficitGrid(maximumDeficitGridName);
        }

        if (isMaximumDeficitScaleChanged()) {
            // This keeps the entered precision in the same way as the initial deficit scale.
            final int decimals = NumberUtils.countDecimals( this.maximumDeficitScale );
            HecDouble hd = new HecDouble(this.maximumDeficitScale, decimals);
            element.setMaximumDeficitScale(hd);
        }

        if (isConstantRateTypeChanged()) {
            element.setPercolationRateType(constantRateType);
        }

        if (isConstantRateStateGrid() && isConstantRateGridNameChanged()) {
            element.setPercolationRateGrid(constantRateGridName);
        }

        if (isConstantRateScaleChanged()) {
            // This keeps the entered precision; the value is written as the percolation rate
            // scale.
            final int decimals = NumberUtils.countDecimals( this.constantRateScale );
            HecDouble hd = new HecDouble(this.constantRateScale, decimals);
            element.setPercolationRateScale(hd);
        }

        if (isPercentImperviousTypeChanged()) {
            element.setPercentImperviousType(percentImperviousType);
        }

        if (isPercentImperviousStateGrid() && isPercentImperviousGridNameChanged()) {
            element.setImperviousAreaGrid(percentImperviousGridName);
        }

        if (isPercentImperviousScaleChanged()) {
            // This keeps the entered precision; the value is written as the impervious area scale.
            final int decimals = NumberUtils.countDecimals( this.percentImperviousScale );
            HecDouble hd = new HecDouble(this.percentImperviousScale, decimals);
            element.setImperviousAreaScale(hd);
        }
    }
}
