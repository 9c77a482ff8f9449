package hms.map;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 *  Updates title of the display whenever a watched property changes.
 */
class MapPropertyListener implements PropertyChangeListener {
    final MapFrame owner;
    /**
     * Every watched property change leads to a full title rebuild, whatever the property name or
     * value.
     */
    MapPropertyListener(MapFrame o) { owner = o; }
    /** Updates the title of the internal frame. */
    @Override public void propertyChange(PropertyChangeEvent e) {
        owner.updateTitle();
    }
}
