package hms.gui.g.meteorology;

import hms.gui.basin.ChangeNotifier;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.Disposable2;
import hms.model.met.radiation.shortwave.ReducedSolarConstantComponent;
import hms.model.met.radiation.shortwave.ShortwaveComponent;
import hms.model.met.radiation.shortwave.GridShortwaveComponent;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base class of the editors for the shortwave radiation method of a
 * meteorologic model. Each subclass provides the components for one shortwave
 * method.
 *
 */
public abstract class RadiationEditor implements ComponentProvider, ChangeNotifier, Disposable, Disposable2 {

    private final PropertyChangeSupport source;
    final PropertyChangeListener listener;

    public RadiationEditor() {
        source = new PropertyChangeSupport(this);
        listener = e -> fireRefresh();
    }

    public void addListener(PropertyChangeListener listener) {
        source.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        source.removePropertyChangeListener(listener);
    }

    /**
     * Old and new are both null, so every call reaches listeners; nothing in this class calls it
     * except the shared listener.
     */
    private void fireRefresh() {
        source.firePropertyChange("Refresh", null, null);
    }

    /**
     * Returns null for shortwave types other than the two handled; RadiationPanel then fails on
     * addListener.
     */
    public static RadiationEditor createEditor(ShortwaveComponent component) {
        if (component instanceof GridShortwaveComponent simple) {
            return new RadiationPanel2(simple);
        } else if (component instanceof ReducedSolarConstantComponent reduced) {
            return new ReducedSolarConstantPanel(reduced);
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
