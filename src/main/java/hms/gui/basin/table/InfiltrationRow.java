package hms.gui.basin.table;

import hms.Messages;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.surface.InfiltrationHost;
import hms.model.basin.surface.InfiltrationType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Abstract base for all spreadsheet infiltration model rows.
 */
public abstract class InfiltrationRow implements ElementView, AttributeSetter {
    /** Name of subbasin. */
    private final String name;
    /** Supports change listeners. */
    final PropertyChangeSupport changeSupport;
    /** Infiltration loss limit. */
    String infiltrationLimit;

    /**
     * Constructs a spreadsheet row.
     * @param owner subbasin with infiltration method owner of this row
     */
    InfiltrationRow(final InfiltrationHost owner) {
        // The limit starts as the label of the owner's current infiltration method type, read once
        // at construction.
        infiltrationLimit = owner.getInfiltrationMethod().getType().getLabel();
        name = owner.getBasin().getName();
        changeSupport = new PropertyChangeSupport(this);
    }
    /** {@inheritDoc} */
    @Override
    public String getName() {
        return name;
    }
    /** {@inheritDoc} */
    @Override
    public BasinInfo getId() {
        // The id is looked up by name on every call rather than cached, so it reflects whatever
        // the lookup holds at that time.
        return BasinLookup.of(name);
    }
    /** {@inheritDoc} */
    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
    /** {@inheritDoc} */
    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
    /**
     * Sets the infiltration limit.
     * @param value new limit
     */
    void setInfiltrationLimit(final String value) {
        final String old = infiltrationLimit;
        infiltrationLimit = value;
        // PropertyChangeSupport fires no event when the old and new values are equal and non-null.
        changeSupport.firePropertyChange("infiltrationLimit", old, value);
    }
    /**
     * Retrieves the infiltration limit.
     * @return infiltration limit
     */
    String getInfiltrationLimit() {
        return infiltrationLimit;
    }
    /** Indicates whether the edited infiltration limit differs from the element's method. */
    abstract boolean isInfiltrationLimitChanged();
    /**
     * Convenience method for getting the corresponding {@link InfiltrationType} for a DSM method.
     * @param value string representation of method
     * @return corresponding infiltration type
     */
    static InfiltrationType parseDsmMethod(final String value) {
        if (value.equalsIgnoreCase(Messages.getString("DSM_Method_None"))) {
            return InfiltrationType.NONE;
        } else if (value.equalsIgnoreCase(Messages.getString("DSM_Method_PakLee"))) {
            return InfiltrationType.PAK_LEE;
        } else if (value.equalsIgnoreCase(Messages.getString("DSM_Method_TimeSeries"))) {
            return InfiltrationType.TIME_SERIES;
        } else {
            return InfiltrationType.UNDEFINED;
        }
    }
}
