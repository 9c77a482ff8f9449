/*
 * Base of the wind speed editors: each one owns a PropertyChangeSupport, and its listener turns
 * any event it hears into a "Refresh" event for the panel that registered through addListener.
 * Since fireRefresh is private, the listener lambda is the only way a refresh is raised.
 * createEditor picks the subclass from the runtime type of the wind speed controller and returns
 * null for any type it does not handle.
 */
package hms.gui.g.meteorology;

import hms.gui.basin.ChangeNotifier;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.Disposable2;
import hms.model.met.windspeed.AbstractWindSpeedController;
import hms.model.met.windspeed.GridWindSource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base class of the editors for the wind speed method of a meteorologic
 * model. Each subclass provides the components for one wind speed method.
 *
 */
public abstract class SingleSourceEditor implements ComponentProvider, ChangeNotifier, Disposable, Disposable2 {

    private final PropertyChangeSupport source;
    /**
     * Subclasses can attach it to model sources so that any event on them becomes a refresh.
     */
    final PropertyChangeListener listener;

    public SingleSourceEditor() {
        source = new PropertyChangeSupport(this);
        listener = e -> fireRefresh();
    }

    public void addListener(PropertyChangeListener listener) {
        source.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        source.removePropertyChangeListener(listener);
    }

    private void fireRefresh() {
        // With both the old and the new value null, PropertyChangeSupport delivers the event on
        // every call.
        source.firePropertyChange("Refresh", null, null);
    }

    public static SingleSourceEditor createEditor(AbstractWindSpeedController controller) {
        if (controller instanceof GridWindSource component) {
            return new ProfilePanel(component);
        } else {
            // Any controller other than GridWindSource has no editor.
            return null;
        }
    }

}
