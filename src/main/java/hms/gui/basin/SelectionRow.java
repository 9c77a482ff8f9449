package hms.gui.basin;

import hms.Messages;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Lightweight bean describing a single row in the depth-points selection
 * table.
 * <p>
 * The {@code label} field is the row's display caption and {@code elementName}
 * is the selected element or the localized "no element" placeholder. The
 * {@link #changeSupport} notifies listeners when {@code elementName} changes.
 */
public class SelectionRow implements ElementView {

    private String label;
    private String elementName;
    final PropertyChangeSupport changeSupport;

    SelectionRow(String label, String elementName) {
        this.label = label;
        this.elementName = elementName;

        // Events name this row as their source.
        changeSupport = new PropertyChangeSupport(this);
    }

    @Override
    public String getName() {
        return label;
    }

    void setLabel(String label) {
        this.label = label;
    }

    public String getElementName() {
        // An empty stored name is shown as the placeholder text, but the stored value stays empty.
        return elementName.isEmpty() ? Messages.getText("DepthPoints_NoElementSelected") : elementName;
    }

    void setElementName(String elementName) {
        String oldName = this.elementName;
        this.elementName = elementName;
        // PropertyChangeSupport skips the event when the old and new values are equal and
        // non-null. The table model reacts to each event by firing a full data change.
        changeSupport.firePropertyChange("elementName", oldName, this.elementName);
    }

    @Override
    public BasinInfo getId() {
        // Uses the raw stored name, never the placeholder text returned by getElementName.
        return BasinLookup.of(elementName);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void dispose() {}
}
