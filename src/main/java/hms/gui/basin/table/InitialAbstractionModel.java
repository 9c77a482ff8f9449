package hms.gui.basin.table;

import hec.heclib.util.HecDouble;

import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.gui.Disposable2;
import hms.model.BasinEditorBase;
import hms.model.basin.GridType;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.loss.GriddedScsLoss;
import hms.model.basin.loss.GriddedScsListener;
import hms.model.basin.loss.ScsLossParameter;
import hms.gui.dsspath.ComboBox;
import hms.util.NumberUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Provides access to the displayable values of the initial abstraction values of the {@code GriddedScsLoss} element.
 */
public class InitialAbstractionModel implements Disposable2, ElementView, AttributeSetter {
    /**
     * Editable copies of the element's values live here. dispose writes back only the fields that
     * differ from the element.
     */
    private final GriddedScsLoss element;
    final PropertyChangeSupport propertyChanges;
    private GridType initType;
    private String gridName;
    private double initialAbstraction;
    private double potentialRetentionScale;

    private final BasinEditorBase nameModel;
    private final GriddedScsListener listener;

    /**
     * Creates the initial abstraction model
     *
     * @param element The {@code GriddedScsLoss} element to listen to and access the initial abstraction of
     */
    public InitialAbstractionModel(GriddedScsLoss element) {
        this.element = element;
        this.initType = element.getCurveNumberInitialType();
        this.gridName = element.getCurveNumberGrid();
        // The scale values are copied as plain doubles, taken from the element's parameter values
        // once at construction.
        this.initialAbstraction = element.getInitialAbstractionValue().value();
        potentialRetentionScale = element.getPotentialRetentionValue().value();

        // propertyChanges must exist before the relays below are created, because both of them
        // fire events through it.
        propertyChanges = new PropertyChangeSupport(this);
        nameModel = new InitialAbstractionNameRelay(this, element.getOwner());
        listener = new InitialAbstractionListener(this, element);
    }

    /**
     * Gets the name of the SCS Loss element
     */
    @Override
    public String getName() {
        return element.getOwner().getName();
    }

    @Override
    public void setAttribute(String key, String value) {
        var attribute = ScsLossParameter.forName(key);
        // Attributes other than the two scales are ignored.
        switch (attribute) {
            case INITIAL_ABSTRACTION -> setInitialAbstractionRatio(value);
            case POTENTIAL_RETENTION_SF -> setPotentialRetentionScale(value);
                        default -> { /* Nothing to process */ }
                    }
    }

    @Override
    public BasinInfo getId() {
        // The id is the basin model's info, not a grid cell id.
        return BasinLookup.of(getName());
    }

    /**
     * Gets the name of the selected gridding scheme
     */
    String getInitTypeName() {
        return initType.getDisplayName();
    }

    /**
     * Sets the name of the selected gridding scheme
     *
     * @param initType The name of the selected gridding scheme
     */
    void setInitType(String initType) {
        var oldType = this.initType;
        // The type arrives as a display name. InitialAbstractionListener passes getDisplayName, so
        // the name must parse back through fromString.
        this.initType = GridType.fromString(initType);
        propertyChanges.firePropertyChange("curveNumberInitType", oldType, this.initType);
    }

    /**
     * Checks to determine if the gridding scheme has been changed
     *
     * @return {@code true} if the selected gridding scheme is different than the one found in the model
     */
    boolean isInitTypeChanged() {
        return initType != element.getCurveNumberInitialType();
    }

    private boolean isStateGrid() {
        return initType == GridType.STATE_GRID;
    }

    /**
     * Gets the name of the grid when a state grid is selected, or an empty string otherwise
     *
     * @see GridType
     */
    String getGridNameOrDefault() {
        // For a type other than state grid the grid name shows as empty text. A blank name under a
        // state grid shows the NONE label instead.
        if (!isStateGrid()) {
            return "";
        }

        return gridName.isBlank() ? ComboBox.NONE_LABEL : gridName;
    }

    /**
     * Sets the name of the grid
     *
     * @param gridName The name of the grid
     */
    void setGridName(String gridName) {
        var oldValue = this.gridName;
        // Both null and the NONE label are stored as an empty string, so the placeholder never
        // reaches the element. The event carries the argument as it was passed.
        this.gridName = gridName == null || ComboBox.NONE_LABEL.equals(gridName) ? "" : gridName;
        propertyChanges.firePropertyChange("curveNumberGridName", oldValue, gridName);
    }

    /**
     * Tests for grid name changes
     *
     * @return {@code true} when the model's grid name is different from the selection in the interface
     */
    boolean isGridNameChanged() {
        return !this.gridName.equals(element.getCurveNumberGrid());
    }

    /**
     * Sets the initial abstraction parameter
     */
    void setInitialAbstractionRatio(String abs){
        var oldValue = this.initialAbstraction;
        this.initialAbstraction = NumberUtils.parseNumber(abs);
        propertyChanges.firePropertyChange("initialAbstractionRatio", oldValue, this.initialAbstraction);
    }

    /**
     * Sets the potential retention scale factor
     */
    void setPotentialRetentionScale(String retention){
        var oldValue = this.potentialRetentionScale;
        this.potentialRetentionScale = NumberUtils.parseNumber(retention);
        propertyChanges.firePropertyChange("potentialRetentionScale", oldValue, this.potentialRetentionScale);
    }

    /**
     * Builds a number string for the initial abstraction local variable
     */
    String getInitialAbstractionText() {
        return NumberUtils.formatDouble(initialAbstraction);
    }

    String getPotentialRetentionText() {
        return NumberUtils.formatDouble(potentialRetentionScale);
    }

    /**
     * Tests to determine if the initial abstraction has been changed
     */
    boolean isInitialAbstractionChanged() {
        // Doubles are compared exactly, so any difference at all counts as a change.
        return initialAbstraction != element.getInitialAbstractionValue().value();
    }

    /**
     * Tests to determine if the potential retention scaling factor has been changed
     */
    boolean isPotentialRetentionChanged() {
        return potentialRetentionScale != element.getPotentialRetentionValue().value();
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
        // After refresh this model no longer follows the element's events or name changes.
        nameModel.detach();
        listener.detach();
    }

    @Override
    public void dispose() {
        // The type is written first. The grid name is written only while the type is a state grid,
        // so a name picked under another type is dropped.
        if (isInitTypeChanged()) {
            element.setCurveNumberInitialType(initType);
        }

        if (isStateGrid() && isGridNameChanged()) {
            element.setCurveNumberGrid(gridName);
        }

        if (isInitialAbstractionChanged()) {
            // This HecDouble is built without a decimal count, unlike the scales written in
            // DeficitRateEditor.dispose.
            element.setInitialAbstractionValue(new HecDouble(initialAbstraction));
        }

        if (isPotentialRetentionChanged()) {
            element.setPotentialRetentionValue(new HecDouble(potentialRetentionScale));
        }
    }
}
