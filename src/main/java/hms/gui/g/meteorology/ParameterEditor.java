package hms.gui.g.meteorology;

import hms.gui.basin.ChangeNotifier;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.Disposable2;
import hms.model.met.temperature.AbstractMetMethod;
import hms.model.met.temperature.GriddedTemperatureComponent;
import hms.model.met.temperature.MetSimTemperature2;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base class of the editors for the temperature method of a meteorologic
 * model. Each subclass provides the components for one temperature method.
 *
 */
public abstract class ParameterEditor implements ComponentProvider, ChangeNotifier, Disposable, Disposable2 {

    private final PropertyChangeSupport source;
    final PropertyChangeListener listener;

    public ParameterEditor() {
        source = new PropertyChangeSupport(this);
        // Shared listener that turns incoming events into this editor's refresh notices.
        listener = e -> fireRefresh();
    }

    public void addListener(PropertyChangeListener listener) {
        source.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        source.removePropertyChangeListener(listener);
    }

    void fireRefresh() {
        // Null old and new values mean the event is never dropped as unchanged.
        source.firePropertyChange("Refresh", null, null);
    }

    /**
     * Returns null for temperature methods other than gridded and point; ParameterPanel then fails
     * on addListener.
     */
    public static ParameterEditor createEditor(AbstractMetMethod method) {
        if (method instanceof GriddedTemperatureComponent component) {
            return new ModelPanel(component);
        } else if (method instanceof MetSimTemperature2 component) {
            return new TemperaturePanel(component);
        } else {
            return null;
        }

    }

    /**
     * Writes the edits to the model (the form the met panels call); the subclass's save does the work.
     */
    public void applyChanges() {
        save();
    }

    /**
     * Stops the editor listening to its model (the form the met panels call on disposal).
     */
    public void detachFromModel() {
        dispose();
    }
}
