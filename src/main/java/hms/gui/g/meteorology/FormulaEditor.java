/*
 * Base of the atmospheric pressure editors: each one owns a PropertyChangeSupport, and its
 * listener turns any event it hears into a "Refresh" event for the panel that registered through
 * addListener. The panels respond by rebuilding their view of the editor. createEditor picks the
 * subclass from the runtime type of the pressure method and returns null for any type it does not
 * handle, so callers must check for null.
 */
package hms.gui.g.meteorology;

import hms.gui.basin.ChangeNotifier;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.Disposable2;
import hms.model.met.pressure.AtmosphericPressureMethod;
import hms.model.met.pressure.PressureGridController;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base class of the editors for the atmospheric pressure method of a
 * meteorologic model. Each subclass provides the components for one pressure
 * method.
 *
 */
public abstract class FormulaEditor implements ComponentProvider, ChangeNotifier, Disposable, Disposable2 {

    private final PropertyChangeSupport source;
    /**
     * Shared lambda that subclasses can attach to model sources; any event it receives, whatever
     * its content, becomes a refresh.
     */
    final PropertyChangeListener listener;

    public FormulaEditor() {
        source = new PropertyChangeSupport(this);
        listener = e -> fireRefresh();
    }

    public void addListener(PropertyChangeListener listener) {
        source.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
        source.removePropertyChangeListener(listener);
    }

    void fireRefresh() {
        // With both the old and the new value null, PropertyChangeSupport does not treat the event
        // as unchanged, so every call is delivered.
        source.firePropertyChange("Refresh", null, null);
    }

    public static FormulaEditor createEditor(AtmosphericPressureMethod method) {
        if (method instanceof PressureGridController controller) {
            return new LapseRateMetView(controller);
        } else {
            // Any pressure method other than PressureGridController has no editor.
            return null;
        }
    }

}
