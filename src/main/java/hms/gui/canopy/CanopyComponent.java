/*
 * Abstract base for the canopy editors: it holds a PropertyChangeSupport that listeners join
 * through addListener, and subclasses call refresh to send them a "Refresh" event. The static
 * create method picks the concrete editor by the canopy's runtime type.
 */
package hms.gui.canopy;

import hms.gui.Disposable2;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.canopy.GriddedSimpleCanopy;
import hms.model.basin.canopy.SimpleCanopy;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

/**
 * Base class for the GUI components that edit a canopy method.
 */
public abstract class CanopyComponent implements ComponentProvider, Disposable, Disposable2 {
    private static final Logger LOGGER = Logger.getLogger(CanopyComponent.class.getName());

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);


    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void refresh() {
        // Old and new values are both null, so PropertyChangeSupport never drops the event as
        // unchanged, and every call reaches the listeners.
        changeSupport.firePropertyChange("Refresh", null, null);
    }


    /**
     * Returns the <code>CanopyComponent</code> for the given canopy, or null if the canopy is not supported.
     */
    public static CanopyComponent create(Canopy canopy) {
        // SimpleCanopy is checked first. A canopy matching neither type, null included, falls
        // through to the warning and null, so callers must handle a null result.
        if (canopy instanceof SimpleCanopy simpleCanopy) {
            return new CanopyMethodPanel(simpleCanopy);
        }

        if (canopy instanceof GriddedSimpleCanopy griddedCanopy) {
            return new StorageCapacityPanel(griddedCanopy);
        }
        LOGGER.warning("CanopyComponents is not supported for this Canopy");

        return null;
    }
}
