package hms.gui.g.meteorology;

import hms.gui.basin.ChangeNotifier;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.Disposable2;
import hms.gui.hypothetical.HypotheticalMetPanel;
import hms.model.met.gridded.GriddedPrecipComponent;
import hms.model.met.gridded.HypotheticalStorm;
import hms.model.met.gridded.PrecipMethod;
import hms.model.met.gridded.MetSimPrecipMethod;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base class of the editors for the precipitation method of a meteorologic
 * model. Each subclass provides the components for one precipitation method.
 */
public abstract class PrecipitationEditor implements ComponentProvider, ChangeNotifier, Disposable, Disposable2 {

    /**
     * Each editor owns its own listener list; panels register here to rebuild when the editor
     * fires.
     */
    private final PropertyChangeSupport source;
    final PropertyChangeListener listener;

    public PrecipitationEditor() {
        source = new PropertyChangeSupport(this);
        // Shared listener that turns any event it receives into a refresh notice for this editor's
        // own listeners.
        listener = e -> fireRefresh();
    }

    public void addListener(PropertyChangeListener listener) {
        source.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        source.removePropertyChangeListener(listener);
    }

    public void fireRefresh() {
        // Old and new values are both null, so PropertyChangeSupport never suppresses the event as
        // an unchanged value; every call reaches the listeners.
        source.firePropertyChange("Refresh", null, null);
    }

    /**
     * Picks the editor subclass from the runtime type of the method; an unknown type throws here,
     * while the radiation, temperature, pressure and wind factories return null instead. A null
     * method reaches the final branch and fails on toString.
     */
    public static PrecipitationEditor createEditor(PrecipMethod method) {
        if (method instanceof GriddedPrecipComponent component) {
            return new GridSettingsPanel(component);
        } else if (method instanceof MetSimPrecipMethod series) {
            return new PrecipitationPanel2(series);
        } else if (method instanceof HypotheticalStorm storm) {
            return new HypotheticalMetPanel(storm);
        } else {
            throw new IllegalArgumentException("Could not create precipitation editor panel for " + method.toString());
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
