/*
 * Holds one inventory table row as a copy of a basin element's name, type, description and total
 * area, kept current by an EntityRowBasinListener created in the constructor. The listener calls
 * refreshArea or refreshDescription, which re-read the element and notify property listeners. The
 * table model listens to each row and redraws on any event. Name changes arrive from outside
 * through setName.
 */
package hms.gui.inventory;

import hms.ParameterValue;
import hms.model.basin.BasinElement2;
import hms.model.basin.ComponentEventAdapter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Row that fills out the inventory table for each element in the basin.
 */
class EntityRow {

    private String name;
    private final String type;
    private String description;
    private ParameterValue area;
    private final BasinElement2 element;
    /**
     * Cleared by dispose, so dispose can run only once; a second call throws NullPointerException.
     */
    private ComponentEventAdapter listener;
    private final PropertyChangeSupport changeSupport;

    EntityRow(BasinElement2 element) {
        this.element = element;
        this.name = element.getName();
        this.type = element.getElementType().toString();
        this.description = element.getDescription();
        this.area = element.getTotalArea();
        createBasinListener();
        this.changeSupport = new PropertyChangeSupport(this);
    }

    private void createBasinListener() {
        listener = new EntityRowBasinListener(this, element);
    }

    String getName() {
        return name;
    }

    String getType() {
        return type;
    }

    String getArea() {
        return area.toString();
    }

    String getDescription() {
        return description;
    }

    void setName(final String name) {
        this.name = name;
        // Every event uses the same property name with a null old value, so PropertyChangeSupport
        // always delivers it; listeners learn that the row changed, not which field changed.
        changeSupport.firePropertyChange("entity changed", null, name);
    }

    final void refreshArea() {
        this.area = element.getTotalArea();
        changeSupport.firePropertyChange("entity changed", null, area);
    }

    final void refreshDescription() {
        this.description = element.getDescription();
        changeSupport.firePropertyChange("entity changed", null, "description");
    }

    void dispose() {
        listener.onUpdate();
        listener = null;
    }

    void addPropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    void removePropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

}
