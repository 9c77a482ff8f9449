package hms.gui.basin.table;

import hms.db.ParameterSet;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.Descriptor;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.loss.GriddedScsLoss;
import hms.model.basin.loss.ScsLossParameter;
import hms.util.NumberUtils;
import app.grid.GridCell;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

/**
 * Represents a row of data for the gridded loss editor. It holds the {@code GriddedScsLoss} element,
 * the {@code GridCell} that is associated with this row, and row data. Provides access to curve number
 * information.
 */
public class CurveNumberRow implements ParameterValueSetter, ElementView, AttributeSetter {
    /**
     * basin is the loss element whose stored curve number isModified compares against; parameter
     * is the grid cell this row edits.
     */
    private final GriddedScsLoss basin;
    private final GridCell parameter;
    private final PropertyChangeSupport propertyChanges;
    private String curveNumber;

    /**
     * Creates a row of data for the {@code TableModel} represented by the curve number grid table
     *
     * @param basin The {@code GriddedScsLoss} element
     * @param parameter The {@code GridCell} that represents the parameter values that are edited in this row
     * @param values The parameter values that correspond to this parameter
     */
    public CurveNumberRow(GriddedScsLoss basin, GridCell parameter, ParameterSet values) {
        this.basin = basin;
        this.parameter = parameter;
        this.propertyChanges = new PropertyChangeSupport(this);
        // The curve number is held as display text. Edits change only this text; the element keeps
        // its own value until the table model applies changes.
        this.curveNumber = NumberUtils.formatObject(values.getValue(ScsLossParameter.CURVE_NUMBER));
    }

    /**
     * Gets the name of the basin that is edited in this row
     */
    @Override
    public String getName() {
        return basin.getOwner().getName();
    }

    /**
     * Gets the value represented by column one, which is the {@code GridCell} i index used for this parameter value
     */
    int getIndexI() {
        return parameter.getIndexI();
    }

    /**
     * Gets the value represented by column two, which is the {@code GridCell} j index used for this value
     */
    int getIndexJ() {
        return parameter.getIndexJ();
    }

    /**
     * The id is the cell's basin info, and getDescriptor uses it as the key of the parameter set
     * it returns.
     */
    @Override
    public BasinInfo getId() {
        return parameter.getCell();
    }

    /**
     * Gets the value represented by column three, which is the curve number value of the {@code GriddedScsLoss} grid cell
     */
    String getCurveNumber() {
        return curveNumber;
    }

    /**
     * Sets the value represented by column three, which is the curve number value of the {@code GriddedScsLoss} grid cell
     *
     * @param curveNumber A number string
     */
    void setCurveNumber(String curveNumber) {
        // The normalized text, not the raw input, is what is stored and passed to listeners.
        var normalized = NumberUtils.normalizeNumberString(curveNumber);
        var oldValue = this.curveNumber;
        this.curveNumber = normalized;

        // PropertyChangeSupport sends no event when the old and new values are equal and non-null,
        // so re-entering the same text notifies nobody.
        propertyChanges.firePropertyChange("curveNumber", oldValue, normalized);
    }

    /**
     * The element's value is formatted with formatObject, as in the constructor, so an unedited
     * row compares equal and reports no change.
     */
    boolean isCurveNumberModified() {
        return !Objects.equals(curveNumber, NumberUtils.formatObject(basin.getCurveNumber(parameter)));
    }

    boolean isEditable(Descriptor descriptor) {
        return basin.isParameterEditable(descriptor);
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
    public void dispose() {
        // This always throws. Values reach the element only through the table model, never from a
        // single row.
        throw new IllegalStateException("Values are saved in GriddedScsLossTableModel");
    }

    @Override
    public void setAttribute(String key, String value) {
        // Keys whose parameter the element marks as not editable are dropped without an error.
        var property = ScsLossParameter.forName(key);

        if (!isEditable(property)) {
            return;
        }

        setValue(property, value);
    }

    @Override
    public void setValue(Descriptor descriptor, String value) {
        // CURVE_NUMBER is the only descriptor accepted; any other one that reaches here throws.
        if (descriptor == ScsLossParameter.CURVE_NUMBER) {
            // This should match the curve number column
            setCurveNumber(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + descriptor);
        }
    }

    @Override
    public ParameterSet getDescriptor() {
        // This rebuilds a parameter set from the edited text, keyed by this cell's id, for the
        // table model to write back to the element.
        var values = ParameterSet.of(getId());
        values.setValue(ScsLossParameter.CURVE_NUMBER, NumberUtils.parseNumber(curveNumber));
        return values;
    }
}
